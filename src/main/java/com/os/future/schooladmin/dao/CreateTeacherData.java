package com.os.future.schooladmin.dao;

/**
 * Server reply carrying a message.
 */
public class CreateTeacherData {

    private String message;

    public String getMessage() {
        return message;
    }
}
