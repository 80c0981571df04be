/*
 * Checks that a value set through the app group providers is read back, and that unknown keys
 * return the given default.
 */
package com.qualedex.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class AppGroupTest extends AppTest {
    @Test
    public void aValueSetInTheGroupIsGotBack() {
        BaseMainActivity.SetAppGroupPref("level", "7");
        assertEquals("7", BaseMainActivity.GetAppGroupPref("level", "0"));
        assertEquals("0", BaseMainActivity.GetAppGroupPref("unknown", "0"));
    }

    @Test
    public void aProviderThatIsNotThereIsSkipped() {
        // The first provider belongs to no installed package; both calls pass over it and reach
        // the app's own provider.
        ReflectionHelpers.setStaticField(BaseMainActivity.class, "currentAppProviders",
                new String[]{"com.example.missing.AppGroupProvider", "com.qualedex.utils.AppGroupProvider"});
        BaseMainActivity.SetAppGroupPref("level", "7");
        assertEquals("7", BaseMainActivity.GetAppGroupPref("level", "0"));
        assertEquals("0", BaseMainActivity.GetAppGroupPref("unknown", "0"));
    }
}
