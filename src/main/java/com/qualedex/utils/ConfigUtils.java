/*
 * Fixed settings: the app group name and whether Amplitude tracking is used.
 */
package com.qualedex.utils;

public class ConfigUtils {
    // The app group whose providers share preferences: one of the names onCreate compares.
    public static final String APP_GROUP_PROVIDER = "MagisterAppPlus";
    public static final boolean USE_AMPLITUDE = true;
}
