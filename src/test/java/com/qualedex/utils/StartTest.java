/*
 * Checks start-up. The package's launch intent must target MainActivity, and creating the activity
 * must make it the Cocos2dx context and put the GL view first in the content view.
 * BaseMainActivity must hold the single AppGroupProvider name.
 */
package com.qualedex.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class StartTest extends AppTest {
    @Test
    public void launcherCreatesMainActivityWithTheGroupProviders() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertSame(activity, Cocos2dxActivity.getContext());
        assertSame(activity.getGLSurfaceView(), ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertArrayEquals(new String[]{"com.qualedex.utils.AppGroupProvider"},
                ReflectionHelpers.getStaticField(BaseMainActivity.class, "currentAppProviders"));
    }
}
