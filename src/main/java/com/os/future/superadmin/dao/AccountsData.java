/*
 * Holds the school account list reply: the server's total and one entry per school with its
 * contact details and logo. DataBean is Serializable, so an entry can be put into a Bundle.
 */
package com.os.future.superadmin.dao;

import java.io.Serializable;
import java.util.List;

/**
 * List of school accounts: total count and the schools.
 */
public class AccountsData {

    private int total;
    private List<DataBean> data;

    public int getTotal() {
        return total;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * A school account.
     */
    public static class DataBean implements Serializable {

        /**
         * No id or uuid is carried, so an entry can only be told apart by fields such as its
         * email.
         */
        private String name;
        private String email;
        private String phone_number;
        private String logo;
        /**
         * Kept as a raw number; any formatting is left to the caller.
         */
        private long created_date;

        public String getName() {
            return name;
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

        public long getCreated_date() {
            return created_date;
        }
    }
}
