/*
 * Holds one parsed attendance reply, with app update settings beside totals for all students and,
 * for each class, a list of per-day figures. The types are nested in the shape of the reply:
 * DataBean owns the class details, and each class owns its days. Nothing in the shown code assigns
 * the fields, so each one keeps its default (null, 0 or false) unless it is filled from outside.
 */
package com.os.future.teacher.dao;

import java.util.List;

/**
 * Attendance statistics with the app update settings.
 */
public class AttendanceListData {

    private AndroidAppSettingsBean android_app_settings;
    private DataBean data;

    public AndroidAppSettingsBean getAndroid_app_settings() {
        return android_app_settings;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Whether an update is forced, and the latest version.
     */
    public static class AndroidAppSettingsBean {

        /**
         * Defaults to false, so a reply without this value does not force an update.
         */
        private boolean force_update;
        /**
         * Compared with the installed versionName through Util.isLaterVersion, which compares part
         * by part, so "1.10" is later than "1.9".
         */
        private String version;

        public boolean isForce_update() {
            return force_update;
        }

        public String getVersion() {
            return version;
        }
    }

    /**
     * Totals and per-class details.
     */
    public static class DataBean {

        /**
         * Nothing here checks that total_present plus total_absent equals total_students.
         */
        private int total_students;
        private int total_present;
        private int total_absent;
        /**
         * Null when it is never filled, so callers check it before they iterate.
         */
        private List<DetailsBean> details;

        public int getTotal_students() {
            return total_students;
        }

        public int getTotal_present() {
            return total_present;
        }

        public int getTotal_absent() {
            return total_absent;
        }

        public List<DetailsBean> getDetails() {
            return details;
        }

        /**
         * One class with its daily statistics.
         */
        public static class DetailsBean {

            private int class_id;
            private List<DailyStatsBean> daily_stats;

            public int getClass_id() {
                return class_id;
            }

            public List<DailyStatsBean> getDaily_stats() {
                return daily_stats;
            }

            /**
             * One day; timestamp is epoch milliseconds.
             */
            public static class DailyStatsBean {

                /**
                 * This value can be passed straight to Util.getDateFromTimeStamp, which takes
                 * epoch milliseconds.
                 */
                private long timestamp;
                private int total_present;
                private int total_absent;
                private int total_students;

                public long getTimestamp() {
                    return timestamp;
                }

                public int getTotal_present() {
                    return total_present;
                }

                public int getTotal_absent() {
                    return total_absent;
                }

                public int getTotal_students() {
                    return total_students;
                }
            }
        }
    }
}
