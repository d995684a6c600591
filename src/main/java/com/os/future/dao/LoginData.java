/*
 * Holds the reply of the login call as plain nested types: the signed-in user and role, plus a
 * list of candidate accounts. Every type has only private fields and getters, with no setters.
 * Values can therefore arrive only through reflection-based filling, such as the Gson converter of
 * App's Retrofit client, which matches the fields by their snake_case names.
 */
package com.os.future.dao;

import java.util.List;

/**
 * Response of the login call: session token, role, user and, when the credentials match
 * several accounts, the accounts to choose from.
 */
public class LoginData {

    private String token;
    private String message;
    private RoleBean role;
    private UserBean user;
    /**
     * Null when the reply has no such key; each entry carries its own role, so a chooser can show
     * the role for each account.
     */
    private List<UsersBean> users;

    public String getToken() {
        return token;
    }

    public String getMessage() {
        return message;
    }

    public RoleBean getRole() {
        return role;
    }

    public UserBean getUser() {
        return user;
    }

    public List<UsersBean> getUsers() {
        return users;
    }

    /**
     * A role: numeric id and name such as "admin".
     */
    public static class RoleBean {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * The signed-in user. extra_fields is JSON text.
     */
    public static class UserBean {
        /**
         * An int, so an absent id reads as 0, not the -1 that Config uses to mean no session.
         */
        private int id;
        private String uuid;
        private String email;
        private String first_name;
        private String last_name;
        /**
         * A primitive, so a reply without this key reads as false rather than unknown.
         */
        private boolean active;
        private String type;
        /**
         * Kept as raw text; callers parse it themselves.
         */
        private String extra_fields;
        private String phone_number;
        private String logo;

        public int getId() {
            return id;
        }

        public String getUuid() {
            return uuid;
        }

        public String getEmail() {
            return email;
        }

        public String getFirst_name() {
            return first_name;
        }

        public String getLast_name() {
            return last_name;
        }

        public boolean getActive() {
            return active;
        }

        public String getType() {
            return type;
        }

        public String getExtra_fields() {
            return extra_fields;
        }

        public String getPhone_number() {
            return phone_number;
        }

        public String getLogo() {
            return logo;
        }
    }

    /**
     * One of several accounts that share the credentials.
     */
    public static class UsersBean {
        private int id;
        private String first_name;
        private String last_name;
        /**
         * Reuses RoleBean, so every candidate account has the same id and name shape as the
         * signed-in role.
         */
        private RoleBean role;

        public int getId() {
            return id;
        }

        public String getFirst_name() {
            return first_name;
        }

        public String getLast_name() {
            return last_name;
        }

        public RoleBean getRole() {
            return role;
        }
    }
}
