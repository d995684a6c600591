/*
 * Holds the teacher list reply: the server's total and the teacher entries. TeacherAdapter shows
 * each entry's full name and logo. Because DataBean is Serializable, the adapter passes the entry
 * under "teacher_details" to the details screen.
 */
package com.os.future.schooladmin.dao;

import java.io.Serializable;
import java.util.List;

/**
 * List of teachers: total count and the teachers.
 */
public class TeacherListData {

    private int total;
    private List<DataBean> data;

    public int getTotal() {
        return total;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * A teacher in the list.
     */
    public static class DataBean implements Serializable {

        private int id;
        private String uuid;
        /**
         * The row joins first and last name with one space; for example, "Ana" and "Lee" give "Ana
         * Lee".
         */
        private String first_name;
        private String last_name;
        private String email;
        private String phone_number;
        /**
         * A null or empty logo skips image loading and keeps the layout's default picture.
         */
        private String logo;

        public int getId() {
            return id;
        }

        public String getUuid() {
            return uuid;
        }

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
    }
}
