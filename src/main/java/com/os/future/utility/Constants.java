/*
 * Shared string constants: four role name values and the app's host base URL, which ends in a
 * slash.
 */
package com.os.future.utility;

public final class Constants {

    // Role
    public static final String ROLE_SUPER_ADMIN     = "super-admin";
    public static final String ROLE_ADMIN     = "admin";
    public static final String ROLE_Student  = "student";
    public static final String ROLE_Teacher  = "teacher";

    // app host
    public static final String Main_BASE_URL = "https://future-apps.example/";

}
