/*
 * Checks the install referrer lookup: installStore makes a Play Store package whose referrer
 * service answers a fixed string, and each lookup idles the main looper so the binding and the
 * reply run. The tests trace the stored campaign id, the ADS events to Amplitude and Firebase, the
 * pending copy kept when Amplitude is not started, and the failure labels.
 */
package com.qualedex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;
import org.junit.Test;

public class AttributionTest extends AppTest {
    private static final ComponentName SERVICE = new ComponentName("com.android.vending",
            "com.google.android.finsky.externalreferrer.GetInstallReferrerService");

    // Plays the Play Store's part: an installed store whose referrer service answers referrer.
    private void installStore(String referrer) {
        PackageInfo store = new PackageInfo();
        store.packageName = SERVICE.getPackageName();
        store.versionCode = 80837300;
        shadowOf(app.getPackageManager()).installPackage(store);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(SERVICE);
        shadowOf(app.getPackageManager()).addIntentFilterForService(SERVICE, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        // A real unbind does not report a disconnection.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        shadowOf(app).setComponentNameAndServiceForBindService(SERVICE, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle details = new Bundle();
                details.putString("install_referrer", referrer);
                details.putLong("referrer_click_timestamp_seconds", 100);
                details.putLong("install_begin_timestamp_seconds", 200);
                return details;
            }
        });
    }

    private void getAttributionData() {
        BaseMainActivity.getAttributionData();
        // The service connection is reported on the main looper, so the lookup finishes only after
        // idling it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCampaignIsStoredAndSentToAmplitudeAndFirebase() throws Exception {
        BaseMainActivity.startInitTrackingFirebase();
        BaseMainActivity.startInitTrackingAmplitude("api-key");
        installStore("utm_source=news&utm_medium=banner&utm_campaign=123&utm_term=red car&anid=admob");
        getAttributionData();

        assertEquals("123", NativeUtilsUserDefault.getEncryptedStringForKey("UDEF_CAMPAIGN_ID", ""));
        // The raw stored string lacks "123", so the id is kept encrypted.
        assertFalse(Cocos2dxHelper.getStringForKey("UDEF_CAMPAIGN_ID", "").contains("123"));
        assertEquals("[ADS]", ServiceShadows.Amplitude.types.toString());
        JSONObject ads = ServiceShadows.Amplitude.events.get(0);
        // Traced from the referrer: utm_source, utm_medium and utm_campaign map across; utm_term
        // "red car" is split on the space into a keyword list; anid becomes adnetwork; and
        // clicktime is the click timestamp.
        assertEquals("news|banner|123|[red, car]|admob|100", String.join("|", ads.getString("source"), ads.getString("medium"),
                ads.getString("campaignId"), ads.getString("keywords"), ads.getString("adnetwork"), ads.getString("clicktime")));
        assertEquals("[ADS]", ServiceShadows.Firebase.names.toString());
        assertEquals("[red, car]", ServiceShadows.Firebase.bundles.get(0).getString("keywords"));

        // A second lookup adds no Amplitude event.
        getAttributionData();
        assertEquals(1, ServiceShadows.Amplitude.types.size());
    }

    @Test
    public void aGclidIsKeptPendingUntilAmplitudeStarts() throws Exception {
        BaseMainActivity.startInitTrackingFirebase();
        installStore("utm_source=news&gclid=abc");
        getAttributionData();

        // A gclid without utm_campaign stores "999999999" and sends the source as "google-ads".
        assertEquals("999999999", NativeUtilsUserDefault.getEncryptedStringForKey("UDEF_CAMPAIGN_ID", ""));
        // Amplitude is not started, so the event waits as JSON under the pending key instead of
        // being sent.
        JSONObject pending = new JSONObject(Cocos2dxHelper.getStringForKey("UDEF_PENDING_ATTRIBUTION_DATA", ""));
        assertEquals("google-ads", pending.getString("source"));
        assertTrue(ServiceShadows.Amplitude.types.isEmpty());
    }

    @Test
    public void noCampaignOrNoReferrerApiEndsTheLookup() {
        BaseMainActivity.startInitTrackingFirebase();
        // No store is installed: the referrer API is unsupported, "-1" is stored, and one Firebase
        // event names the reason.
        getAttributionData();
        assertEquals("-1", NativeUtilsUserDefault.getEncryptedStringForKey("UDEF_CAMPAIGN_ID", ""));
        assertEquals("FEATURE_NOT_SUPPORTED", ServiceShadows.Firebase.bundles.get(0).getString("label"));

        // Empties the raw entry, so the next lookup starts with no stored id.
        Cocos2dxHelper.setStringForKey("UDEF_CAMPAIGN_ID", "");
        installStore("utm_source=news");
        getAttributionData();
        assertEquals("-1", NativeUtilsUserDefault.getEncryptedStringForKey("UDEF_CAMPAIGN_ID", ""));
        // A referrer without utm_campaign also stores "-1" and adds no Firebase event.
        assertEquals(1, ServiceShadows.Firebase.names.size());
    }

    @Test
    public void anUnavailableServiceIsTrackedAndRetried() {
        BaseMainActivity.startInitTrackingFirebase();
        installStore("utm_campaign=123");
        shadowOf(app).declareComponentUnbindable(SERVICE);
        getAttributionData();
        // When the service cannot be bound, nothing is stored, which leaves the lookup to run
        // again later.
        assertEquals("", Cocos2dxHelper.getStringForKey("UDEF_CAMPAIGN_ID", ""));
        assertEquals("SERVICE_UNAVAILABLE", ServiceShadows.Firebase.bundles.get(0).getString("label"));
    }
}
