/*
 * Static wrappers around one FirebaseAnalytics instance: initTrackingFirebase must run first, and
 * after that, screen views, category-named events, collection switching and the AB user property
 * all go through that shared instance. Every event ends in sendBundle, which logs the bundle under
 * the given name.
 */
package com.qualedex.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsFirebaseSupport {
    /**
     * Null until initTrackingFirebase runs; each other method dereferences it, so calling them
     * earlier throws NullPointerException.
     */
    private static FirebaseAnalytics firebaseAnalytics;

    public static void initTrackingFirebase(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public static void trackScreenFirebase(String screenName) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        sendBundle(bundle, FirebaseAnalytics.Event.SCREEN_VIEW);
    }

    // The event is named by category and carries the fields that startTrackEventAmplitude sends
    // for the same call: "value" is the AB test number, the value argument goes as "status".
    public static void trackEventFirebase(String category, String action, String label, String value, String paywallVer, String placement, String groupTestAB, int ABTest, Activity activity) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("label", label);
        bundle.putString("value", Integer.toString(ABTest));
        bundle.putString("status", value);
        bundle.putString("bundle", activity.getPackageName());
        // Read through the encrypted store, so an absent or unreadable campaign id arrives as an
        // empty string.
        bundle.putString("campaignId", NativeUtilsUserDefault.getEncryptedStringForKey("UDEF_CAMPAIGN_ID", ""));
        bundle.putString("paywallVer", paywallVer);
        bundle.putString("placement", placement);
        bundle.putString("groupTestAB", groupTestAB);
        sendBundle(bundle, category);
    }

    public static void sendBundle(Bundle bundle, String name) {
        firebaseAnalytics.logEvent(name, bundle);
    }

    public static boolean setFirebaseAutoTracking(boolean enable) {
        firebaseAnalytics.setAnalyticsCollectionEnabled(enable);
        // Echoes the argument, so the caller gets back the setting just applied.
        return enable;
    }

    public static void setFirebaseUserTestAB(int ABTest) {
        // Sent as a decimal string: ABTest 2 becomes "2".
        firebaseAnalytics.setUserProperty("ABTest", Integer.toString(ABTest));
    }
}
