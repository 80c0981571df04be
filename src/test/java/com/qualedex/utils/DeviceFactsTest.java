/*
 * Checks the device and app facts BaseMainActivity reports to the game, each read from
 * Robolectric's emulated system after the test sets the source value.
 */
package com.qualedex.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplay;

public class DeviceFactsTest extends AppTest {
    @Test
    public void appAndDeviceFactsComeFromTheSystem() {
        // Changes the version name in the package manager's own record, which the bridge reads.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "3.4";
        assertEquals("3.4", BaseMainActivity.startGetAppVersion());
        assertEquals("com.qualedex.utils", BaseMainActivity.startGetBundleID());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", BaseMainActivity.startGetAndroidID());
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Phone 9");
        // Manufacturer and model are joined by one space.
        assertEquals("Acme Phone 9", BaseMainActivity.startGetDeviceModel());
        assertEquals(35, BaseMainActivity.startGetAndroidVersion());
    }

    @Test
    public void deviceNameFallsBackToTheBluetoothName() {
        Settings.Secure.putString(app.getContentResolver(), "bluetooth_name", "Blue");
        assertEquals("Blue", BaseMainActivity.startGetDeviceName());
        Settings.Global.putString(app.getContentResolver(), Settings.Global.DEVICE_NAME, "Living room tablet");
        // The global device name, once set, wins over the Bluetooth name.
        assertEquals("Living room tablet", BaseMainActivity.startGetDeviceName());
    }

    @Test
    public void countryComesFromTheNetworkThenTheLocale() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkCountryIso("it");
        // The network's ISO code "it" comes back as the country's English name.
        assertEquals("Italy", BaseMainActivity.startGetCountry());
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        // On a CDMA phone the network code is passed over, and the default locale gives the
        // country.
        assertEquals("United States", BaseMainActivity.startGetCountry());
    }

    @Test
    public void connectionStatusFollowsTheActiveNetwork() {
        assertEquals(1, BaseMainActivity.startGetConnectionStatus());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // 1 while an active network exists, 0 when there is none.
        assertEquals(0, BaseMainActivity.startGetConnectionStatus());
    }

    @Test
    public void screenInchesIsTheTrueDiagonal() {
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        ShadowDisplay shadowDisplay = shadowOf(display);
        shadowDisplay.setWidth(1080);
        shadowDisplay.setHeight(2400);
        shadowDisplay.setDensityDpi(420);
        // Traced: 1080 / 420 = 2.571 in and 2400 / 420 = 5.714 in, and the square root of their
        // summed squares is 6.266 in.
        assertEquals(6.27, BaseMainActivity.getScreenInches(), 0.01);
    }
}
