package com.xh.starloop.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class WifiPreferencesTest {
    @Test
    public void eachWifiKeepsItsOwnDeviceBinding() {
        Context context = RuntimeEnvironment.getApplication();
        joinWifi(context, "home");
        String home = WifiManagerUtils.getWifiName(context);
        assertEquals("home", home);
        SharedPreferencesUtils.putString(home, "send_address", "10.231.7.2");
        SharedPreferencesUtils.putBoolean(home, "IS_CONNECT", true);

        joinWifi(context, "office");
        String office = WifiManagerUtils.getWifiName(context);
        assertEquals("", SharedPreferencesUtils.getString(office, "send_address"));
        assertFalse(SharedPreferencesUtils.getBoolean(office, "IS_CONNECT"));
        assertEquals("", SharedPreferencesUtils.getString("send_address"));

        assertEquals("10.231.7.2", SharedPreferencesUtils.getString(home, "send_address"));
        assertTrue(SharedPreferencesUtils.getBoolean(home, "IS_CONNECT"));
    }

    private static void joinWifi(Context context, String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"" + ssid + "\"");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }
}
