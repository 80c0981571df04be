package com.qualedex.utils;

import android.os.Bundle;

import com.amplitude.api.AmplitudeClient;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// Stand in for the analytics servers: each keeps what reached its SDK.
public class AnalyticsShadows {
    @Implements(FirebaseAnalytics.class)
    public static class Firebase {
        public static final List<String> names = new ArrayList<>();
        public static final List<Bundle> bundles = new ArrayList<>();
        public static final Map<String, String> userProperties = new HashMap<>();
        public static Boolean collectionEnabled;

        @Implementation
        protected void logEvent(String name, Bundle params) {
            names.add(name);
            bundles.add(params);
        }

        @Implementation
        protected void setUserProperty(String name, String value) {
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
            types.add(eventType);
            events.add(eventProperties);
        }
    }

    static void clear() {
        Firebase.names.clear();
        Firebase.bundles.clear();
        Firebase.userProperties.clear();
        Firebase.collectionEnabled = null;
        Amplitude.types.clear();
        Amplitude.events.clear();
    }
}
