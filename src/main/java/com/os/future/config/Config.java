/*
 * Keeps the signed-in user's session as key-value pairs in one private SharedPreferences file,
 * reached through the App context. Every accessor reopens the file through prefs(), and each
 * setter commits its own edit with apply(). The in-memory values therefore change at once, and the
 * disk write happens later.
 */
package com.os.future.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.os.future.application.App;

/**
 * Session store in SharedPreferences. A user id of -1 means no session.
 */
public class Config {

    /**
     * Renaming this file starts every install with an empty store, that is with no session.
     */
    private static final String PREFS_NAME = "future_prefs";

    /**
     * These are the stored key names; changing one makes values written under the old name
     * unreadable.
     */
    private static final String TOKEN = "token";
    private static final String ROLE_ID = "role_id";
    private static final String ROLE_NAME = "role_name";
    private static final String USER_ID = "user_id";
    private static final String USER_UUID = "user_uuid";
    private static final String EMAIL = "email";
    private static final String FIRST_NAME = "first_name";
    private static final String LAST_NAME = "last_name";
    private static final String MOBILE_NUMBER = "mobile_number";
    private static final String LOGO_IMG = "logo_img";
    private static final String USER_STATUS = "user_status";
    private static final String LOGIN_TYPE = "login_type";
    private static final String EXTRA_FIELDS = "extra_fields";

    private Config() {
    }

    /**
     * App.getContext() is only set in App.onCreate, so every accessor needs the application to be
     * created first; before that, the call fails with a NullPointerException.
     */
    private static SharedPreferences prefs() {
        return App.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A null value removes the key, as SharedPreferences treats it, so a later read gives the
     * empty string.
     */
    private static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * A missing key reads as the empty string, so callers cannot tell an unset value from a stored
     * "".
     */
    private static String getString(String key) {
        return prefs().getString(key, "");
    }

    public static void setToken(String token) {
        putString(TOKEN, token);
    }

    public static String getToken() {
        return getString(TOKEN);
    }

    public static void setRoleId(int roleId) {
        prefs().edit().putInt(ROLE_ID, roleId).apply();
    }

    public static void setRoleName(String roleName) {
        putString(ROLE_NAME, roleName);
    }

    public static String getRoleName() {
        return getString(ROLE_NAME);
    }

    /**
     * The id is stored as an int; writing -1 here looks exactly like having no session.
     */
    public static void setUserId(int userId) {
        prefs().edit().putInt(USER_ID, userId).apply();
    }

    /**
     * The signed-in user's id, or -1 when there is no session.
     */
    public static int getUserId() {
        return prefs().getInt(USER_ID, -1);
    }

    public static void setUserUuid(String uuid) {
        putString(USER_UUID, uuid);
    }

    public static String getUserUuid() {
        return getString(USER_UUID);
    }

    public static void setEmail(String email) {
        putString(EMAIL, email);
    }

    public static String getEmail() {
        return getString(EMAIL);
    }

    public static void setFirstName(String firstName) {
        putString(FIRST_NAME, firstName);
    }

    public static String getFirstName() {
        return getString(FIRST_NAME);
    }

    public static void setLastName(String lastName) {
        putString(LAST_NAME, lastName);
    }

    public static void setMobileNumber(String mobileNumber) {
        putString(MOBILE_NUMBER, mobileNumber);
    }

    public static void setLogoImg(String logoImg) {
        putString(LOGO_IMG, logoImg);
    }

    /**
     * The logo URL of the last sign-in, empty when none.
     */
    public static String getLogoImg() {
        return getString(LOGO_IMG);
    }

    /**
     * Only the flag is kept; there is no getter here, so it is written but never read back by this
     * class.
     */
    public static void setUserStatus(boolean active) {
        prefs().edit().putBoolean(USER_STATUS, active).apply();
    }

    public static void setLoginType(String loginType) {
        putString(LOGIN_TYPE, loginType);
    }

    /**
     * Stores the user's extra_fields JSON text (holds "custom_fields_customization").
     */
    public static void setExtra_fields(String extraFields) {
        putString(EXTRA_FIELDS, extraFields);
    }

    public static String getExtra_fields() {
        return getString(EXTRA_FIELDS);
    }

    /**
     * Removes the whole session; afterwards getUserId() returns -1.
     */
    public static void clearPreferences() {
        prefs().edit().clear().apply();
    }
}
