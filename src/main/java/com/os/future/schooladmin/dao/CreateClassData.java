package com.os.future.schooladmin.dao;

/**
 * Server reply carrying a message.
 */
public class CreateClassData {

    private String message;

    public String getMessage() {
        return message;
    }
}
