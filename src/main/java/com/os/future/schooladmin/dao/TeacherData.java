/*
 * Wraps a single user record under data, for one teacher or student fetched by id. The record
 * carries no id or uuid itself, so callers have to keep track of which user they asked for.
 */
package com.os.future.schooladmin.dao;

/**
 * One teacher or student by id.
 */
public class TeacherData {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * The user; extra_fields is JSON text keyed by custom-field uuid.
     */
    public static class DataBean {

        private String first_name;
        private String last_name;
        private String email;
        private String phone_number;
        private String logo;
        private String roll_number;
        /**
         * Raw JSON text; the value of each custom field is found under that field's uuid, as held
         * in CustomObjectData.
         */
        private String extra_fields;

        public String getFirst_name() {
            return first_name;
        }

        public String getLast_name() {
            return last_name;
        }

        public String getEmail() {
            return email;
        }

        public String getPhone_number() {
            return phone_number;
        }

        public String getLogo() {
            return logo;
        }

        public String getRoll_number() {
            return roll_number;
        }

        public String getExtra_fields() {
            return extra_fields;
        }
    }
}
