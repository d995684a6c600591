/*
 * Stand-in for the com.abdeveloper.library multi-select dialog's API, written for this project
 * because the library is not served by any repository reachable here.
 */
package com.abdeveloper.library;

/**
 * One choice of a MultiSelectDialog: the id handed back when it is picked, and the name shown.
 */
public class MultiSelectModel {

    private Integer id;
    private String name;

    public MultiSelectModel(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
