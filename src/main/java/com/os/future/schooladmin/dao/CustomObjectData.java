/*
 * Describes one custom form field: its type, label, uuid key and whether it must be filled. Unlike
 * the reply types, it is a mutable holder filled through setters.
 */
package com.os.future.schooladmin.dao;

/**
 * Describes one custom form field; kept as the tag of its views.
 */
public class CustomObjectData {

    private String datatype;
    private String label;
    /**
     * The key under which this field's value sits in a user's extra_fields JSON.
     */
    private String uuid;
    /**
     * Stays false until setRequired is called.
     */
    private boolean required;

    public void setDatatype(String datatype) {
        this.datatype = datatype;
    }

    public String getDatatype() {
        return datatype;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isRequired() {
        return required;
    }
}
