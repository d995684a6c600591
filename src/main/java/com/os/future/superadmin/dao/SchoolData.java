package com.os.future.superadmin.dao;

/**
 * Server reply carrying a message.
 */
public class SchoolData {

    private String message;

    public String getMessage() {
        return message;
    }
}
