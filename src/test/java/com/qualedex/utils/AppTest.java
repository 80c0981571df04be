/*
 * The base for every test: shadows stand in for the native bridge, printing, asset packs, Firebase
 * and Amplitude. Before each test the recorders and the bridge's static flags are reset, then
 * MainActivity is launched. Subclasses work through app, controller and activity, plus helpers
 * that install other packages and read started intents.
 */
package com.qualedex.utils;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

// Starts the app as the launcher does; the game's calls follow in each test.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowUtilActivity.class, ServiceShadows.Print.class, ServiceShadows.AssetPacks.class,
        ServiceShadows.Firebase.class, ServiceShadows.Amplitude.class})
public abstract class AppTest {
    protected Application app;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startApp() {
        // The recorders are static, so without clearing, earlier tests' answers and events would
        // leak in.
        ShadowUtilActivity.answers.clear();
        ServiceShadows.clear();
        // The bridge's flags are static and outlive an activity, as in the game's process.
        ReflectionHelpers.setStaticField(BaseMainActivity.class, "requestChangeOrientation", false);
        ReflectionHelpers.setStaticField(BaseMainActivity.class, "isUsingAssetPacks", false);
        ReflectionHelpers.setStaticField(BaseMainActivity.class, "isAmplitudeInitialized", false);
        app = RuntimeEnvironment.getApplication();
        // The package's launch intent, so the activity starts with the same action and category as
        // from the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup drives the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
    }

    // Installs another app; with a launcher activity when launcherActivity is set.
    protected void installApp(String packageName, String launcherActivity) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The package alone counts as installed; the launcher filter is what makes it startable.
        shadowOf(app.getPackageManager()).installPackage(info);
        if (launcherActivity != null) {
            ComponentName component = new ComponentName(packageName, launcherActivity);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        }
    }

    protected Intent nextStarted() {
        // Removes and returns the oldest started intent, or null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }
}
