/*
 * Drives the activity through Robolectric to check orientation flips, browser and store links,
 * openPlus links and the pause after a Facebook launch. Each test calls a static BaseMainActivity
 * method or a controller lifecycle step. It then checks the requested orientation, the next
 * started intent, or the type/result strings that ShadowUtilActivity recorded.
 */
package com.qualedex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class OrientationAndLinksTest extends AppTest {
    @Test
    public void orientationFlipsAndTheChangeIsAnsweredOnce() {
        BaseMainActivity.changeDeviceOrientation();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // The same configuration is delivered twice, yet only one 8/701 is expected, so an
        // unchanged orientation must not be answered again.
        controller.configurationChange(landscape);
        assertEquals("[8/701]", ShadowUtilActivity.answers.toString());

        // With landscape qualifiers the device reports landscape, so the next flip is expected to
        // request sensor portrait.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(activity.getResources().getConfiguration());
        // Runs any work pending on the main looper before flipping again.
        shadowOf(Looper.getMainLooper()).idle();
        BaseMainActivity.changeDeviceOrientation();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void openUrlOpensTheBrowser() {
        BaseMainActivity.openURL("https://example.com/page");
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/page"), intent.getData());
    }

    @Test
    public void openStoreLaunchesAnInstalledAppElseOpensTheUrl() {
        // With com.example.game installed, openStore is expected to launch that app with link_type
        // openPlus instead of opening the store URL.
        installApp("com.example.game", "com.example.game.Main");
        BaseMainActivity.openStore("https://play.google.com/store/apps/details?id=com.example.game");
        Intent launch = nextStarted();
        assertEquals("com.example.game", launch.getComponent().getPackageName());
        assertEquals("openPlus", launch.getStringExtra("link_type"));

        String other = "https://play.google.com/store/apps/details?id=com.example.other";
        // This package is not installed, so the URL itself is opened.
        BaseMainActivity.openStore(other);
        assertEquals(Uri.parse(other), nextStarted().getData());
    }

    @Test
    public void anOpenPlusLinkIsAnswered() {
        controller.newIntent(new Intent().putExtra("link_type", "other"));
        // Only the openPlus extra is answered, so the list holds a single 8/702.
        controller.newIntent(new Intent().putExtra("link_type", "openPlus"));
        assertEquals("[8/702]", ShadowUtilActivity.answers.toString());
    }

    @Test
    public void facebookOpensTheAppSchemeOnlyWhenInstalled() {
        BaseMainActivity.openFacebookUrlScheme("fb://page/1", "https://facebook.com/1");
        assertEquals(Uri.parse("https://facebook.com/1"), nextStarted().getData());
        installApp("com.facebook.katana", null);
        BaseMainActivity.openFacebookUrlScheme("fb://page/1", "https://facebook.com/1");
        assertEquals(Uri.parse("fb://page/1"), nextStarted().getData());
    }

    @Test
    public void pauseRestoresPortraitAfterFacebook() {
        // The flag is set directly to mimic a Facebook launch; pause must then restore sensor
        // portrait and reset the flag.
        NativeUtilsSocial.facebookAppStarted = true;
        controller.pause();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(NativeUtilsSocial.facebookAppStarted);
    }
}
