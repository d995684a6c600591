/*
 * Holds one attendance submission, a class id plus two Integer arrays of present and absent ids,
 * and is the body of RxService.attendance; getters return the stored arrays themselves.
 */
package com.os.future.teacher.dao;

public class AttendanceData {

    private int class_id;
    private Integer[] present;
    private Integer[] absent;

    public int getClass_id() {
        return class_id;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public Integer[] getPresent() {
        return present;
    }

    public void setPresent(Integer[] present) {
        this.present = present;
    }

    public Integer[] getAbsent() {
        return absent;
    }

    public void setAbsent(Integer[] absent) {
        this.absent = absent;
    }
}
