package com.realtek.simpleconfiglib;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

/**
 * Plain stand-in for the Realtek SimpleConfig library (a vendor SDK broadcasting the Wi-Fi profile to a
 * speaker, a device protocol that cannot be had here). It keeps the settings and the profile it is given;
 * rtk_sc_start cannot reach any device, so when TotalConfigTimeMs has passed without an answer it reports
 * failure, message what = -1, to TreadMsgHandler (what = 0 would be a configured device). Stop, reset and
 * exit end the round without a report.
 */
public class SCLibrary {
    public static int TotalConfigTimeMs = 120000;
    public static int OldModeConfigTimeMs = 0;
    public static byte ProfileSendRounds = 1;
    public static int ProfileSendTimeIntervalMs = 1000;
    public static int PacketSendTimeIntervalMs = 0;
    public static byte EachPacketSendCounts = 1;
    private static final int MSG_FAIL = -1;

    public Handler TreadMsgHandler;
    private WifiManager wifiManager;
    private boolean packetType;
    private String defaultPin = "", pin = "", ssid = "", bssid = "", password = "";

    public void rtk_sc_init() {
        rtk_sc_reset();
    }

    public void WifiInit(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void rtk_sc_set_packet_type(boolean packetType) {
        this.packetType = packetType;
    }

    public void rtk_sc_reset() {
        rtk_sc_stop();
        pin = ssid = bssid = password = "";
    }

    public void rtk_sc_set_default_pin(String defaultPin) {
        this.defaultPin = defaultPin;
    }

    public void rtk_sc_set_pin(String pin) {
        this.pin = pin;
    }

    public void rtk_sc_set_ssid(String ssid) {
        this.ssid = ssid;
    }

    public void rtk_sc_set_bssid(String bssid) {
        this.bssid = bssid;
    }

    public void rtk_sc_set_password(String password) {
        this.password = password;
    }

    /** Starts a round for the set profile; the two strings are the extra device name and pin fields. */
    public void rtk_sc_start(String deviceName, String devicePin) {
        rtk_sc_stop();
        Log.i("SCLibrary", "stand-in: profile for \"" + ssid + "\" (" + bssid + ") not sent, no device can answer; failing after "
                + TotalConfigTimeMs + " ms");
        TreadMsgHandler.sendEmptyMessageDelayed(MSG_FAIL, TotalConfigTimeMs);
    }

    public void rtk_sc_stop() {
        if (TreadMsgHandler != null) TreadMsgHandler.removeMessages(MSG_FAIL);
    }

    public void rtk_sc_exit() {
        rtk_sc_reset();
        wifiManager = null;
    }
}
