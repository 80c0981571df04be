/*
 * Facebook helpers: an installed-app check through BaseMainActivity, and a flag for while the app
 * runs.
 */
package com.qualedex.utils;

public class NativeUtilsSocial {
    // Set while the Facebook app is in front; BaseMainActivity.onPause restores the orientation.
    public static boolean facebookAppStarted = false;

    public static boolean facebookAppExist() {
        return BaseMainActivity.isAppInstalled("com.facebook.katana");
    }
}
