/*
 * Checks which store, web or settings intent BaseMainActivity starts for reviews, the game center
 * and app settings, by reading the next started intent. The URI follows the package name, so an
 * activity reporting an Amazon package is expected to get the amzn scheme. checkActivities(true)
 * makes Robolectric refuse intents that no installed activity can handle.
 */
package com.qualedex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StorePagesTest extends AppTest {
    // An app published on the Amazon appstore.
    public static class AmazonActivity extends BaseMainActivity {
        @Override
        public String getPackageName() {
            return "com.amazon.game";
        }
    }

    @Test
    public void reviewsPageUsesTheStoreOfThePackage() {
        BaseMainActivity.openReviewsPage();
        assertEquals(Uri.parse("market://details?id=com.qualedex.utils"), nextStarted().getData());

        // Creating it runs onCreate, which sets the static context to this activity, so the next
        // static call is expected to use com.amazon.game.
        Robolectric.buildActivity(AmazonActivity.class).create();
        BaseMainActivity.openReviewsPage();
        assertEquals(Uri.parse("amzn://apps/android?p=com.amazon.game"), nextStarted().getData());

        // No app for the store's scheme: nothing opens and the game goes on.
        shadowOf(app).checkActivities(true);
        BaseMainActivity.openReviewsPage();
        assertNull(nextStarted());
    }

    @Test
    public void gameCenterFallsBackToTheWebWithoutAStore() {
        BaseMainActivity.openGameCenter();
        assertEquals(Uri.parse("market://details?id=com.qualedex.utils"), nextStarted().getData());

        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        // A browser handling VIEW with the http scheme is registered, so with activity checks on,
        // the market URI fails and the http web URL is expected instead.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(app).checkActivities(true);
        BaseMainActivity.openGameCenter();
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=com.qualedex.utils"), nextStarted().getData());
    }

    @Test
    public void settingsOpenThisAppsDetails() {
        BaseMainActivity.openSettings();
        Intent intent = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals(Uri.parse("package:com.qualedex.utils"), intent.getData());
    }

    @Test
    public void reviewFlowEndsQuietlyWithoutTheStore() {
        BaseMainActivity.startReviewManager();
        // Idling runs any posted work; with no assertion, the test passes if no exception escapes.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
