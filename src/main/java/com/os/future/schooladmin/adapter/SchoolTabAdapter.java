package com.os.future.schooladmin.adapter;

/**
 * Placeholder for a tab adapter. TeacherHomeActivity only declares a field of this type and never
 * creates or uses it.
 */
public class SchoolTabAdapter {
}
