package com.os.future.schooladmin.dao;

/**
 * Server reply: a message and, for deletes, whether it is only a warning.
 */
public class GenericData {

    private String message;
    private boolean warning;

    public String getMessage() {
        return message;
    }

    public boolean isWarning() {
        return warning;
    }
}
