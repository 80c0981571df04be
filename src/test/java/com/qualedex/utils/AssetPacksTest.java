/*
 * Checks asset pack downloads and state answers through BaseMainActivity, with the fetch call
 * recorded by a shadow and pack states pushed straight into the manager's listener register.
 * Answers that reach the game are read from ShadowUtilActivity as type/result/text.
 */
package com.qualedex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class AssetPacksTest extends AppTest {
    // Play core keeps one manager for the process; each test's app gets its own.
    @Before
    public void newManager() throws Exception {
        ReflectionHelpers.setStaticField(Class.forName("com.google.android.play.core.assetpacks.db"), "a", null);
    }

    @Test
    public void aMissingPackIsFetchedOnlyWhenAsked() {
        BaseMainActivity.initializeAssetPackManager();
        assertFalse(BaseMainActivity.downloadAssetPack("forest", false));
        assertTrue(ServiceShadows.AssetPacks.fetched.isEmpty());
        // A download is requested only with the fetch flag, under the "asset_" name; the call
        // returns false either way while the pack is absent.
        assertFalse(BaseMainActivity.downloadAssetPack("forest", true));
        assertEquals("[asset_forest]", ServiceShadows.AssetPacks.fetched.toString());
        // An absent pack has no path, so the given default comes back.
        assertEquals("", BaseMainActivity.getAbsoluteAssetPath("asset_forest", ""));
    }

    @Test
    public void packStatesAreAnsweredWhileTheAppIsInFront() {
        BaseMainActivity.initializeAssetPackManager();
        // The manager's register of state listeners, which the Play Store's updates reach.
        Object register = ReflectionHelpers.getField(AssetPackManagerFactory.getInstance(app), "d");
        Set<?> listeners = ReflectionHelpers.getField(register, "b");
        hand(register, AssetPackStatus.COMPLETED, 0);
        hand(register, AssetPackStatus.FAILED, -10);
        hand(register, AssetPackStatus.FAILED, -6);
        hand(register, AssetPackStatus.CANCELED, 0);
        hand(register, AssetPackStatus.DOWNLOADING, 0);
        // Traced: COMPLETED answers result 0 with the name less its prefix, error -10 answers
        // "low_space", other failures answer their code, cancel answers "0", and DOWNLOADING
        // answers nothing, so five states give four answers.
        assertEquals("[7/0/forest, 7/1/low_space, 7/1/-6, 7/1/0]", ShadowUtilActivity.answers.toString());

        controller.pause();
        // Pausing unregisters the listener, and resuming adds exactly one back.
        assertTrue(listeners.isEmpty());
        controller.resume();
        assertEquals(1, listeners.size());
    }

    private static void hand(Object register, int status, int errorCode) {
        AssetPackState state = AssetPackState.b("asset_forest", status, errorCode, 50, 100, 0.5, 0);
        ReflectionHelpers.callInstanceMethod(register, "i", ClassParameter.from(Object.class, state));
    }
}
