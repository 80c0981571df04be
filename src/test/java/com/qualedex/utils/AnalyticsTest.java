/*
 * Checks the analytics calls the game makes through BaseMainActivity: Firebase screens, events and
 * settings; Amplitude start-up with a custom user id; dropping events before Amplitude starts; and
 * sending, then clearing, pending purchase and attribution data. Recorders in ServiceShadows
 * replace Firebase and Amplitude, so each test reads back names, bundles and JSON events.
 */
package com.qualedex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;

import com.amplitude.api.Amplitude;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class AnalyticsTest extends AppTest {
    /**
     * The Cocos2d-x preferences file, written directly to set a plain flag.
     */
    private static final String USER_DEFAULT = "Cocos2dxPrefsFile";

    @Test
    public void firebaseGetsScreensEventsAndSettings() {
        BaseMainActivity.startInitTrackingFirebase();
        BaseMainActivity.startTrackScreenFirebase("Menu");
        // Stored encrypted before the event, so campaignId "42" in the bundle shows that the
        // Firebase path decrypts it.
        NativeUtilsUserDefault.setEncryptedStringForKey("UDEF_CAMPAIGN_ID", "42");
        BaseMainActivity.startTrackEventFirebase("Shop", "buy", "pack1", "ok", "v2", "home", "B", 3);
        assertTrue(BaseMainActivity.startSetFirebaseAutoTracking(true));
        BaseMainActivity.startSetFirebaseUserTestAB(2);

        assertEquals("[screen_view, Shop]", ServiceShadows.Firebase.names.toString());
        assertEquals("Menu", ServiceShadows.Firebase.bundles.get(0).getString(FirebaseAnalytics.Param.SCREEN_NAME));
        Bundle event = ServiceShadows.Firebase.bundles.get(1);
        // Traced: value "3" is the ABTest argument, status "ok" is the value argument, and bundle
        // is the test app's package.
        assertEquals("buy|pack1|3|ok|com.qualedex.utils|42|v2|home|B", String.join("|", event.getString("action"),
                event.getString("label"), event.getString("value"), event.getString("status"), event.getString("bundle"),
                event.getString("campaignId"), event.getString("paywallVer"), event.getString("placement"), event.getString("groupTestAB")));
        assertEquals(Boolean.TRUE, ServiceShadows.Firebase.collectionEnabled);
        assertEquals("2", ServiceShadows.Firebase.userProperties.get("ABTest"));
    }

    @Test
    public void amplitudeWithACustomUserIdWaitsForTheId() {
        // Amplitude caches its instances statically; clearing the cache makes getInstance build a
        // fresh client for this test.
        ReflectionHelpers.<Map<?, ?>>getStaticField(Amplitude.class, "instances").clear();
        BaseMainActivity.startInitTrackingFirebase();
        app.getSharedPreferences(USER_DEFAULT, Context.MODE_PRIVATE).edit().putBoolean("UDEF_ENABLE_CUSTOM_AMPLTITUDE_ID", true).commit();

        BaseMainActivity.startInitTrackingAmplitude("api-key");
        // With the custom-id flag set and no stored id, start-up stops and reports "User empty" as
        // a Firebase event.
        assertFalse(BaseMainActivity.getIsAmplitudeInitialized());
        assertEquals("User empty", ServiceShadows.Firebase.bundles.get(0).getString("label"));

        NativeUtilsUserDefault.setEncryptedStringForKey("UDEF_USER_ID_AMPLITUDE", "player-7");
        BaseMainActivity.startInitTrackingAmplitude("api-key");
        assertTrue(BaseMainActivity.getIsAmplitudeInitialized());
        HandlerThread logThread = ReflectionHelpers.getField(Amplitude.getInstance(), "logThread");
        // The user id is applied on Amplitude's log thread; idling its looper runs that work
        // before the check.
        shadowOf(logThread.getLooper()).idle();
        assertEquals("player-7", Amplitude.getInstance().getUserId());
        // Start-up also turns on COPPA control.
        assertTrue(ReflectionHelpers.<Boolean>getField(Amplitude.getInstance(), "coppaControlEnabled"));
    }

    @Test
    public void amplitudeEventsAreSentOnlyOnceInitialized() throws Exception {
        BaseMainActivity.startTrackEventAmplitude("Shop", "buy", "pack1", "ok", "v2", "home", "B", 3);
        // Before start-up the event is dropped, not queued: after start-up the list holds only the
        // second call.
        assertTrue(ServiceShadows.Amplitude.types.isEmpty());

        BaseMainActivity.startInitTrackingAmplitude("api-key");
        NativeUtilsUserDefault.setEncryptedStringForKey("UDEF_CAMPAIGN_ID", "42");
        BaseMainActivity.startTrackEventAmplitude("Shop", "buy", "pack1", "ok", "v2", "home", "B", 3);
        assertEquals("[Shop]", ServiceShadows.Amplitude.types.toString());
        JSONObject event = ServiceShadows.Amplitude.events.get(0);
        assertEquals("3", event.getString("value"));
        assertEquals("ok", event.getString("status"));
        assertEquals("42", event.getString("campaignId"));
    }

    @Test
    public void pendingPurchaseAndAttributionDataAreSentAndCleared() throws Exception {
        // Pending purchase values sit unencrypted in the Cocos2d-x store.
        Cocos2dxHelper.setStringForKey("UDEF_PENDING_PURCHASE_ACTION", "buy");
        Cocos2dxHelper.setStringForKey("UDEF_PENDING_PURCHASE_DATA", "pack1");
        BaseMainActivity.startSendPendingPurchaseData("Shop", "buy", "pack1", "v2", "home", "B");
        // The category goes out as the event's "action", and both pending keys are emptied after
        // sending.
        assertEquals("Shop", ServiceShadows.Amplitude.events.get(0).getString("action"));
        assertEquals("", Cocos2dxHelper.getStringForKey("UDEF_PENDING_PURCHASE_ACTION", null));
        assertEquals("", Cocos2dxHelper.getStringForKey("UDEF_PENDING_PURCHASE_DATA", null));

        Cocos2dxHelper.setStringForKey("UDEF_PENDING_ATTRIBUTION_DATA", "{\"action\":\"ADS_DATA\"}");
        BaseMainActivity.startSendPendingAttributionData();
        Cocos2dxHelper.setStringForKey("UDEF_PENDING_ATTRIBUTION_DATA", "{broken");
        BaseMainActivity.startSendPendingAttributionData();
        // The valid attribution entry adds one ADS event and the malformed one adds none, yet the
        // key is emptied either way.
        assertEquals("[Purchase, ADS]", ServiceShadows.Amplitude.types.toString());
        assertEquals("", Cocos2dxHelper.getStringForKey("UDEF_PENDING_ATTRIBUTION_DATA", null));
    }
}
