/*
 * Robolectric shadows replace Firebase Analytics, Amplitude, the print manager and the asset-pack
 * fetch with methods that store their arguments in public static fields. Tests can then read what
 * the app sent without any service. Because the fields are static they outlive a test; clear()
 * resets the analytics records and the fetched packs.
 */
package com.qualedex.utils;

import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import com.amplitude.api.AmplitudeClient;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// Stand in for the services that are not here: each keeps what reached it.
public class ServiceShadows {
    @Implements(FirebaseAnalytics.class)
    public static class Firebase {
        public static final List<String> names = new ArrayList<>();
        public static final List<Bundle> bundles = new ArrayList<>();
        public static final Map<String, String> userProperties = new HashMap<>();
        /**
         * Boxed so that null means setAnalyticsCollectionEnabled was never called; clear()
         * restores null.
         */
        public static Boolean collectionEnabled;

        @Implementation
        protected void logEvent(String name, Bundle params) {
            // names and bundles grow in step, so one index gives one event's name and its
            // parameters.
            names.add(name);
            bundles.add(params);
        }

        @Implementation
        protected void setUserProperty(String name, String value) {
            // A later value for the same name replaces the earlier one.
            userProperties.put(name, value);
        }

        @Implementation
        protected void setAnalyticsCollectionEnabled(boolean enabled) {
            collectionEnabled = enabled;
        }
    }

    @Implements(AmplitudeClient.class)
    public static class Amplitude {
        public static final List<String> types = new ArrayList<>();
        public static final List<JSONObject> events = new ArrayList<>();

        @Implementation
        protected void logEvent(String eventType, JSONObject eventProperties) {
            // Paired by index with events, as in the Firebase shadow.
            types.add(eventType);
            events.add(eventProperties);
        }
    }

    // The system's print service.
    @Implements(PrintManager.class)
    public static class Print {
        public static String jobName;
        public static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            jobName = printJobName;
            adapter = documentAdapter;
            // No PrintJob is made, so the caller receives null, while the job name and adapter
            // stay for the test to read.
            return null;
        }
    }

    // The Play Store's delivery of asset packs, behind play core's AssetPackManager.
    @Implements(className = "com.google.android.play.core.assetpacks.j")
    public static class AssetPacks {
        public static final List<String> fetched = new ArrayList<>();

        @Implementation
        protected Task<AssetPackStates> fetch(List<String> packNames) {
            fetched.addAll(packNames);
            // The task is null, so nothing ever completes; names are kept in request order,
            // duplicates included.
            return null;
        }
    }

    /**
     * Package-private, so tests in this package can wipe earlier calls before checking new ones.
     */
    static void clear() {
        AssetPacks.fetched.clear();
        Firebase.names.clear();
        Firebase.bundles.clear();
        Firebase.userProperties.clear();
        Firebase.collectionEnabled = null;
        Amplitude.types.clear();
        Amplitude.events.clear();
    }
}
