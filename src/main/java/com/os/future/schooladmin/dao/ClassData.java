/*
 * Holds the class list reply: the server's total and the class entries. DataBean is Serializable
 * so a class can travel in an Intent bundle, under "class_details", to its details screen.
 */
package com.os.future.schooladmin.dao;

import java.io.Serializable;
import java.util.List;

/**
 * List of classes: total count and the classes.
 */
public class ClassData {

    /**
     * Reported apart from data, so it need not equal the list's size.
     */
    private int total;
    private List<DataBean> data;

    public int getTotal() {
        return total;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * A class; teacher_id is -1 when no teacher is assigned.
     */
    public static class DataBean implements Serializable {

        private int id;
        private String uuid;
        private String name;
        private long created_date;
        private int teacher_id;

        public int getId() {
            return id;
        }

        public String getUuid() {
            return uuid;
        }

        /**
         * ClassAdapter shows this name as the row's only text.
         */
        public String getName() {
            return name;
        }

        public long getCreated_date() {
            return created_date;
        }

        public int getTeacher_id() {
            return teacher_id;
        }
    }
}
