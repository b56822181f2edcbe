/*
 * Robolectric tests of device discovery and the remote control against the device TestHosts
 * provides. They cover NSD discovery on the home screen and the LAN device list, key and joystick
 * events, voice streaming, pushed media, the tool popup and the Kugou login. The NsdManager shadow
 * is driven by hand: report plays a found service and its resolve, so rows appear without a real
 * network. What reaches the device is read back from TestHosts.device(), a growing list of lines.
 * mark() records its size, and sent, actions, lines and logged look only past that mark.
 * Connection choices are stored in SharedPreferences under the current Wi-Fi name.
 */
package com.xh.starloop.mvp.hardware;

import static com.xh.starloop.TestHosts.DEVICE;
import static com.xh.starloop.TestHosts.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.xh.starloop.R;
import com.xh.starloop.TestHosts;
import com.xh.starloop.UdpSingleton;
import com.xh.starloop.home.ui.activity.NewMainActivity;
import com.xh.starloop.mvp.hardware.model.FeedBackDto;
import com.xh.starloop.mvp.hardware.ui.activity.DeviceCollectActivity;
import com.xh.starloop.mvp.hardware.ui.activity.HardwareControlActivity;
import com.xh.starloop.mvp.login.ui.activity.LoginActivity;
import com.xh.starloop.mvp.usercenter.ui.activity.KugouLoginActivity;
import com.xh.starloop.mvp.usercenter.ui.activity.SimpleVoiceActivity;
import com.xh.starloop.mvp.usercenter.ui.activity.VoiceActivity;
import com.xh.starloop.mvp.video.model.dto.VideoPushDto;
import com.xh.starloop.util.SharedPreferencesUtils;
import com.xh.starloop.util.WifiManagerUtils;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.shadows.ShadowToast;

/** The remote control and device jobs (S3, R1-R8) against the stand-in speaker. */
@RunWith(RobolectricTestRunner.class)
public class RemoteJobsTest {
    /**
     * The NSD service type. discoveries, report and resolve look up listeners by it, so it must
     * equal the type the screens discover.
     */
    private static final String TYPE = "_starloop._tcp.";
    /**
     * The address of a second device, distinct from DEVICE.
     */
    private static final String OTHER = "10.231.7.1";

    @Test
    public void s3_homeListsFoundDevicesAndATapBindsOneAndOpensTheRemote() throws Exception {
        // The same name and address reported twice must give one row. A second name adds a second
        // row after it, in the order found.
        TestHosts.backend();
        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        ShadowNsdManager nsd = nsd(home);
        ViewGroup rows = home.findViewById(R.id.devicesList);
        report(nsd, "StarLoop-Box", DEVICE);
        report(nsd, "StarLoop-Box", DEVICE);
        report(nsd, "Bedroom", OTHER);
        assertEquals(2, rows.getChildCount());
        assertEquals("StarLoop-Box", text(rows.getChildAt(0), R.id.itemName));
        assertTrue(text(rows.getChildAt(0), R.id.itemStatus).endsWith(DEVICE));
        assertEquals("Bedroom", text(rows.getChildAt(1), R.id.itemName));

        // The refresh listener is called directly. Rows must clear and discovery must stop at
        // once, and it must still not be running after 1900 ms.
        refreshListener(home.findViewById(R.id.swipeRefreshLayout)).onRefresh();
        assertEquals(0, rows.getChildCount());
        assertEquals(0, discoveries(nsd));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(0, discoveries(nsd));
        // Only once 2000 ms have passed does a new discovery start, which report needs as its
        // first listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        report(nsd, "StarLoop-Box", DEVICE);
        assertEquals(1, rows.getChildCount());

        // Tapping a row stores address, connection flag and name under the Wi-Fi name. It then
        // opens the remote with control_type 0.
        rows.getChildAt(0).performClick();
        assertEquals(DEVICE, pref("send_address"));
        assertTrue(SharedPreferencesUtils.getBoolean(wifi(), "IS_CONNECT"));
        assertEquals("StarLoop-Box", pref("connect_name"));
        Intent remote = next(home, HardwareControlActivity.class);
        assertEquals(0, remote.getIntExtra("control_type", -1));
    }

    @Test
    public void s3_resolvesRefusedWhileAnotherRunsAreAskedAgainAndLeavingDuringARefreshIsSafe() throws Exception {
        TestHosts.backend();
        ActivityController<NewMainActivity> home = Robolectric.buildActivity(NewMainActivity.class).setup();
        // After a resolve fails with FAILURE_ALREADY_ACTIVE, the screen must ask again, so two
        // resolves are counted. The single row shows the second one succeeded.
        assertEquals(2, refusedThenResolved(nsd(home.get()), "Bedroom", OTHER));
        assertEquals(1, ((ViewGroup) home.get().findViewById(R.id.devicesList)).getChildCount());
        // The screen is destroyed right after a refresh, while the delayed restart of discovery is
        // still pending. That pending work must not fail the test when it comes due.
        refreshListener(home.get().findViewById(R.id.swipeRefreshLayout)).onRefresh();
        home.pause().stop().destroy();

        // The same retry rule is checked on DeviceCollectActivity, reached through the remote's
        // heart button.
        HardwareControlActivity remote = remote(0, "");
        remote.findViewById(R.id.toolbar_layout_heart).performClick();
        DeviceCollectActivity list = Robolectric.buildActivity(DeviceCollectActivity.class,
                next(remote, DeviceCollectActivity.class)).setup().get();
        assertEquals(2, refusedThenResolved(nsd(list), "Kitchen", OTHER));
        assertEquals(Arrays.asList("Kitchen 连接"), rows(list));
    }

    @Test
    public void r1_keysSendTheirKeycodeDownThenUp() throws Exception {
        TestHosts.connectDevice();
        HardwareControlActivity remote = remote(0, "");
        // Each button must send action 100 with its listed keycode, arg2 0 on touch down and 1 on
        // release. For example, back gives "100/4/0" then "100/4/1"; all 18 keys must appear in
        // this order.
        int from = mark();
        int[][] keys = {{R.id.hw_btn_back, 4}, {R.id.hw_btn_home, 3}, {R.id.hw_btn_source, 170}, {R.id.hw_btn_menu, 82},
                {R.id.hw_btn_power, 26}, {R.id.vol_down, 25}, {R.id.vol_up, 24}, {R.id.vol_mute, 164},
                {R.id.control_virtual_surround, 222}};
        List<String> expected = new ArrayList<>();
        for (int[] key : keys) {
            View button = remote.findViewById(key[0]);
            touch(button, MotionEvent.ACTION_DOWN, 1, 1);
            touch(button, MotionEvent.ACTION_UP, 1, 1);
            expected.add("100/" + key[1] + "/0");
            expected.add("100/" + key[1] + "/1");
        }
        assertTrue(sent(from, expected.toArray(new String[0])));
    }

    @Test
    public void r2_joystickSendsDirectionsWithRepeatAndATapSendsOk() throws Exception {
        TestHosts.connectDevice();
        HardwareControlActivity remote = remote(0, "");
        View stick = remote.findViewById(R.id.joystick_control);
        // This is the stick's centre in laid-out pixels. cx > 0 proves that the layout in remote()
        // gave the view a size.
        float cx = stick.getWidth() / 2f;
        float cy = stick.getHeight() / 2f;
        assertTrue(cx > 0);
        float far = 150;
        int from = mark();
        // Down and up at the centre with no move is a tap, which must send 23 down then up.
        touch(stick, MotionEvent.ACTION_DOWN, cx, cy);
        touch(stick, MotionEvent.ACTION_UP, cx, cy);
        assertTrue(sent(from, "100/23/0", "100/23/1"));

        from = mark();
        // A held drag to the right must repeat its down event during the 2000 ms of clock. It then
        // releases with a single 22/1.
        touch(stick, MotionEvent.ACTION_DOWN, cx, cy);
        touch(stick, MotionEvent.ACTION_MOVE, cx + far, cy);
        touch(stick, MotionEvent.ACTION_MOVE, cx + far, cy);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        touch(stick, MotionEvent.ACTION_UP, cx + far, cy);
        assertTrue(sent(from, "100/22/0", "100/22/0", "100/22/1"));
        // No 23 event may appear anywhere in the drag, so a drag is never also read as a tap.
        assertFalse("a drag is no tap", actions(from).stream().anyMatch(a -> a.get("arg1").getAsInt() == 23));

        from = mark();
        // Up, down and left drags in this order must send 19, 20 and 21, each as a down and up
        // pair.
        float[][] ends = {{cx, cy - far}, {cx, cy + far}, {cx - far, cy}};
        for (float[] end : ends) {
            touch(stick, MotionEvent.ACTION_DOWN, cx, cy);
            touch(stick, MotionEvent.ACTION_MOVE, end[0], end[1]);
            touch(stick, MotionEvent.ACTION_UP, end[0], end[1]);
        }
        assertTrue(sent(from, "100/19/0", "100/19/1", "100/20/0", "100/20/1", "100/21/0", "100/21/1"));
    }

    @Test
    public void r3_holdingTheMicStreamsPcmBetweenVoiceStartAndEnd() throws Exception {
        TestHosts.connectDevice();
        // RECORD_AUDIO is granted among the other permissions, and MIC feeds the recorder. The
        // source is static, so it is cleared in finally to keep it out of later tests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowAudioRecord.setSource(MIC);
        try {
            HardwareControlActivity remote = remote(0, "");
            View mic = remote.findViewById(R.id.control_voice);
            int from = mark();
            // Pressing must show the voice panel and send 101/7/0. A "PCM " line in the device log
            // shows that audio arrived.
            touch(mic, MotionEvent.ACTION_DOWN, 1, 1);
            assertEquals(View.VISIBLE, remote.findViewById(R.id.control_bottom_rl2).getVisibility());
            assertTrue(sent(from, "101/7/0"));
            assertTrue(logged(from, "PCM "));
            // Releasing must send 101/7/1 after the start event and hide the panel again.
            touch(mic, MotionEvent.ACTION_UP, 1, 1);
            assertTrue(sent(from, "101/7/0", "101/7/1"));
            assertEquals(View.GONE, remote.findViewById(R.id.control_bottom_rl2).getVisibility());
        } finally {
            ShadowAudioRecord.clearSource();
        }
    }

    @Test
    public void r3_aTapShorterThanTheRecorderStartStreamsNothing() throws Exception {
        TestHosts.connectDevice();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(MIC);
        HardwareControlActivity remote = remote(0, "");
        View mic = remote.findViewById(R.id.control_voice);
        try {
            // a tap lifted before the io thread has made the recorder
            int from = mark();
            // withIoHeld keeps the io thread from running while both down and up are dispatched,
            // so the release lands before any recorder exists.
            TestHosts.withIoHeld(() -> {
                touch(mic, MotionEvent.ACTION_DOWN, 1, 1);
                touch(mic, MotionEvent.ACTION_UP, 1, 1);
            });
            // The start and end events are still sent. After a second of real time, no PCM line
            // may have appeared.
            assertTrue(sent(from, "101/7/0", "101/7/1"));
            Thread.sleep(1000);
            assertFalse(lines(from).stream().anyMatch(line -> line.startsWith("PCM ")));
        } finally {
            // A second release is sent in finally, so a failed assertion cannot leave the
            // microphone held before the source is cleared.
            touch(mic, MotionEvent.ACTION_UP, 1, 1);
            ShadowAudioRecord.clearSource();
        }
    }

    @Test
    public void r4_pushedVideoOrMusicGoesToTheDeviceOnOpen() throws Exception {
        TestHosts.connectDevice();
        // control_type 2 with a video push makes opening send action 400. Its obj must be exactly
        // the pushed JSON string.
        String video = new VideoPushDto.VideoPush("", "4021").coverToJson();
        int from = mark();
        remote(2, video);
        assertTrue(sent(from, "400/0/0"));
        assertEquals(video, action(from, 400).get("obj").getAsString());

        from = mark();
        // control_type 5 with music JSON must send 301 and then 300, and the 300 action carries
        // the JSON in obj.
        remote(5, "{\"title\":\"Song\"}");
        assertTrue(sent(from, "301/0/0", "300/0/0"));
        assertEquals("{\"title\":\"Song\"}", action(from, 300).get("obj").getAsString());
    }

    @Test
    public void r5_toolPopupSendsItsCommandsAndOpensTheToolScreens() throws Exception {
        // Login and a connected device are both needed, or these entries divert to other screens,
        // as the last remote test shows.
        TestHosts.login();
        TestHosts.connectDevice();
        HardwareControlActivity remote = remote(0, "");
        int from = mark();
        tool(remote, R.id.btnCutScreen);
        tool(remote, R.id.btnFileManager);
        tool(remote, R.id.btnApplications);
        // Cut screen sends a single 101/5/0. File manager and applications send keys 64 and 207 as
        // down and up pairs.
        assertTrue(sent(from, "101/5/0", "100/64/0", "100/64/1", "100/207/0", "100/207/1"));

        // The other entries only open screens. Kugou and advanced tuning must pass their own
        // boolean extras, isFromHard and isFromhd.
        tool(remote, R.id.kg_login);
        assertTrue(next(remote, KugouLoginActivity.class).getBooleanExtra("isFromHard", false));
        tool(remote, R.id.btnAdvancedTuning);
        assertTrue(next(remote, VoiceActivity.class).getBooleanExtra("isFromhd", false));
        tool(remote, R.id.btnSimpleTuning);
        next(remote, SimpleVoiceActivity.class);
    }

    @Test
    public void r6_connectedRemoteShowsTheDeviceAndKeepsItsSoundConfigForTuning() throws Exception {
        TestHosts.login();
        TestHosts.connectDevice();
        int from = mark();
        HardwareControlActivity remote = remote(0, "");
        // With a device connected, the title shows the name the connection stored.
        assertEquals("StarLoop", ((TextView) remote.findViewById(R.id.toolbar_layout_title)).getText().toString());
        // Opening the remote sends 204, and the device replies with a 201 line. substring(6) drops
        // the six-character "REPLY " prefix before the JSON is parsed.
        assertTrue(sent(from, "204/0/0"));
        assertTrue(logged(from, "REPLY {\"action\":201"));
        String reply = lines(from).stream().filter(l -> l.startsWith("REPLY {\"action\":201")).findFirst().get();
        JsonObject config = new Gson().fromJson(reply.substring(6), JsonObject.class);
        // the reply reaches the remote on its receive thread; the advanced tuning screen gets it
        Intent[] tuning = new Intent[1];
        // The 201 reply reaches the remote on its receive thread. Each round therefore reopens
        // advanced tuning until voicepztype differs from the default 10, and each round consumes
        // one started intent.
        assertTrue(idleUntil(() -> {
            tool(remote, R.id.btnAdvancedTuning);
            tuning[0] = next(remote, VoiceActivity.class);
            return tuning[0].getIntExtra("voicepztype", 10) != 10;
        }));
        // arg1 of the reply must become voicepztype, and its obj must become the obj of the
        // FeedBackDto passed as "data".
        assertEquals(config.get("arg1").getAsInt(), tuning[0].getIntExtra("voicepztype", 10));
        FeedBackDto data = (FeedBackDto) tuning[0].getSerializableExtra("data");
        assertEquals(config.get("obj").getAsString(), data.getObj());
    }

    @Test
    public void r7_lanDeviceListTogglesTheConnectionPerRowAndRefreshes() throws Exception {
        // No device is connected here, so every row starts with the unconnected label, and the
        // duplicate report still gives one row.
        HardwareControlActivity remote = remote(0, "");
        remote.findViewById(R.id.toolbar_layout_heart).performClick();
        DeviceCollectActivity list = Robolectric.buildActivity(DeviceCollectActivity.class,
                next(remote, DeviceCollectActivity.class)).setup().get();
        ShadowNsdManager nsd = nsd(list);
        report(nsd, "StarLoop-Box", DEVICE);
        report(nsd, "StarLoop-Box", DEVICE);
        report(nsd, "Bedroom", OTHER);
        RecyclerView rows = list.findViewById(R.id.device_collect_rv);
        assertEquals(Arrays.asList("StarLoop-Box 连接", "Bedroom 连接"), rows(list));

        // Tapping a row's button connects that row and stores its address and name. Tapping the
        // other row moves the connection there.
        button(rows, 0).performClick();
        assertEquals(Arrays.asList("StarLoop-Box 已连接", "Bedroom 连接"), rows(list));
        assertEquals(DEVICE, pref("send_address"));
        assertEquals("StarLoop-Box", pref("connect_name"));
        assertTrue(SharedPreferencesUtils.getBoolean(wifi(), "IS_CONNECT"));
        button(rows, 1).performClick();
        assertEquals(Arrays.asList("StarLoop-Box 连接", "Bedroom 已连接"), rows(list));
        assertEquals(OTHER, pref("send_address"));
        // Tapping the connected row again disconnects it, clearing address and name to "" and the
        // connection flag to false.
        button(rows, 1).performClick();
        assertEquals(Arrays.asList("StarLoop-Box 连接", "Bedroom 连接"), rows(list));
        assertEquals("", pref("send_address"));
        assertEquals("", pref("connect_name"));
        assertFalse(SharedPreferencesUtils.getBoolean(wifi(), "IS_CONNECT"));

        // The toolbar refresh must clear the rows and start exactly one discovery right away,
        // which then finds only the reported device.
        list.findViewById(R.id.toolbar_layout_commplent).performClick();
        assertEquals(0, rows(list).size());
        assertEquals(1, discoveries(nsd));
        report(nsd, "Bedroom", OTHER);
        assertEquals(Arrays.asList("Bedroom 连接"), rows(list));
    }

    @Test
    public void r8_kugouLoginSendsPhoneThenCodeAndShowsTheReplies() throws Exception {
        TestHosts.connectDevice();
        HardwareControlActivity remote = remote(0, "");
        tool(remote, R.id.kg_login);
        KugouLoginActivity kugou = kugou(next(remote, KugouLoginActivity.class));
        EditText phone = kugou.findViewById(R.id.kg_login_phone);
        Button getCode = kugou.findViewById(R.id.kg_login_get_code);
        Button authorize = kugou.findViewById(R.id.kg_login_authorize);
        int from = mark();
        // A ten-digit number is rejected with a toast and leaves authorize disabled.
        phone.setText("1380013800");
        getCode.performClick();
        assertEquals(kugou.getString(R.string.please_input_right_phonnumber), ShadowToast.getTextOfLatestToast());
        assertFalse(authorize.isEnabled());

        // An eleven-digit number disables get-code at once and starts its countdown at 30.
        // Authorize turns on only when the device's reply arrives.
        phone.setText("13800138000");
        getCode.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(getCode.isEnabled());
        assertEquals("重新发送(30)", getCode.getText().toString());
        assertTrue(idleUntil(authorize::isEnabled));
        assertEquals("验证码已发送至13800138000", ShadowToast.getTextOfLatestToast());
        ((EditText) kugou.findViewById(R.id.kg_login_code)).setText("246810");
        authorize.performClick();
        assertTrue(idleUntil(kugou::isFinishing));
        assertEquals("酷狗音乐授权成功", ShadowToast.getTextOfLatestToast());
        // Action 1100 carries the phone number with an empty obj2, so summary ends with its
        // separating space. Action 1101 carries the phone number and the code.
        assertEquals("13800138000 ", summary(action(from, 1100)));
        assertEquals("13800138000 246810", summary(action(from, 1101)));
        // Finishing must start the remote again.
        next(kugou, HardwareControlActivity.class);
    }

    @Test
    public void remoteWithoutUserOrDeviceAsksForLoginOrADevice() throws Exception {
        // With neither a login nor a device, the title keeps its default. The Kugou entry only
        // toasts and starts nothing.
        HardwareControlActivity remote = remote(0, "");
        assertEquals("遥控器", ((TextView) remote.findViewById(R.id.toolbar_layout_title)).getText().toString());
        tool(remote, R.id.kg_login);
        assertEquals("请先连接设备!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(remote).getNextStartedActivity());
        // Advanced tuning without a login must start LoginActivity and finish the remote.
        tool(remote, R.id.btnAdvancedTuning);
        next(remote, LoginActivity.class);
        assertTrue(remote.isFinishing());

        // Logged in but with no device, both tuning entries must open the device list instead.
        TestHosts.login();
        remote = remote(0, "");
        tool(remote, R.id.btnAdvancedTuning);
        next(remote, DeviceCollectActivity.class);
        tool(remote, R.id.btnSimpleTuning);
        next(remote, DeviceCollectActivity.class);
    }

    @Test
    public void aListenerThatThrowsDoesNotStopLaterReplies() throws Exception {
        TestHosts.login();
        TestHosts.connectDevice();
        // a listener that fails on the receive thread, as one touching views from it does
        UdpSingleton.ReturnDatagramPacketListener failing = packet -> {
            throw new IllegalStateException("Only the original thread that created a view hierarchy can touch its views.");
        };
        UdpSingleton.SINGLETON.registListener(1100, failing);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), KugouLoginActivity.class);
            KugouLoginActivity kugou = kugou(intent);
            ((EditText) kugou.findViewById(R.id.kg_login_phone)).setText("13900139000");
            kugou.findViewById(R.id.kg_login_get_code).performClick();
            assertTrue(idleUntil(kugou.findViewById(R.id.kg_login_authorize)::isEnabled));
            ((EditText) kugou.findViewById(R.id.kg_login_code)).setText("1357");
            kugou.findViewById(R.id.kg_login_authorize).performClick();
            assertTrue(idleUntil(kugou::isFinishing));
        } finally {
            // UdpSingleton.SINGLETON outlives the test, so the failing listener is removed in
            // finally.
            UdpSingleton.SINGLETON.unregistListener(1100, failing);
        }
    }

    // ---- helpers ----

    /** The microphone: 20 ms of a 16 kHz 16-bit tone per read. */
    private static final ShadowAudioRecord.AudioRecordSource MIC = new ShadowAudioRecord.AudioRecordSource() {
        // Each read sleeps 20 ms of real time and fills at most 640 bytes, which is 0.02 s × 16000
        // samples × 2 bytes, with a repeating ramp from 0 to 124 in steps of 4. An interrupt
        // returns 0 without filling anything.
        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return 0;
            }
            int n = Math.min(size, 640);
            for (int i = 0; i < n; i++) {
                data[offset + i] = (byte) (i % 32 * 4);
            }
            return n;
        }
    };

    /**
     * Builds the remote with the control_type and push_data_string extras. It then lays it out, so
     * touch coordinates fall inside sized views.
     */
    private static HardwareControlActivity remote(int type, String push) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HardwareControlActivity.class);
        intent.putExtra("control_type", type);
        intent.putExtra("push_data_string", push);
        HardwareControlActivity remote = Robolectric.buildActivity(HardwareControlActivity.class, intent).setup().get();
        layout(remote);
        return remote;
    }

    /** Opens the Kugou screen and waits until it has pointed the UDP link at the current device. */
    private static KugouLoginActivity kugou(Intent intent) throws Exception {
        // Waits until UdpSingleton.SINGLETON.ip holds DEVICE's address, so the phone and code
        // actions go to that device.
        KugouLoginActivity kugou = Robolectric.buildActivity(KugouLoginActivity.class, intent).setup().get();
        assertTrue(idleUntil(() -> UdpSingleton.SINGLETON.ip != null
                && DEVICE.equals(UdpSingleton.SINGLETON.ip.getHostAddress())));
        return kugou;
    }

    /** Opens the tool popup and taps one of its entries. */
    private static void tool(HardwareControlActivity remote, int id) {
        // Opens the popup first, because its entries exist only in the popup's content view. It
        // then idles so the entry's work runs.
        remote.findViewById(R.id.control_tool).performClick();
        remote.getPopupWindow().getContentView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    /**
     * Builds an event with down time, event time and meta state all 0, recycles it after dispatch,
     * and idles so work posted by the handler runs.
     */
    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Consumes one started intent from the shadow's queue and checks its target class.
     */
    private static Intent next(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static ShadowNsdManager nsd(Activity activity) {
        return shadowOf((NsdManager) activity.getSystemService(Context.NSD_SERVICE));
    }

    /**
     * The shadow returns null when no discovery listener is registered for TYPE, which counts as 0
     * running discoveries.
     */
    private static int discoveries(ShadowNsdManager nsd) {
        List<NsdManager.DiscoveryListener> listeners = nsd.getDiscoveryListeners(TYPE);
        return listeners == null ? 0 : listeners.size();
    }

    /** Plays the network: the running discovery finds the service, and its resolve gives the address. */
    private static void report(ShadowNsdManager nsd, String name, String address) throws Exception {
        NsdServiceInfo found = new NsdServiceInfo();
        found.setServiceName(name);
        found.setServiceType(TYPE);
        nsd.getDiscoveryListeners(TYPE).get(0).onServiceFound(found);
        resolve(nsd, found, address);
    }

    /**
     * Plays a resolve that the platform refuses because another is still running, then resolves the
     * next request of the service; returns how many resolves the screen asked for.
     */
    private static int refusedThenResolved(ShadowNsdManager nsd, String name, String address) throws Exception {
        NsdServiceInfo found = new NsdServiceInfo();
        found.setServiceName(name);
        found.setServiceType(TYPE);
        nsd.getDiscoveryListeners(TYPE).get(0).onServiceFound(found);
        // The screen's first resolve is failed with FAILURE_ALREADY_ACTIVE. Unless the screen asks
        // again, resolve() answers this same listener a second time.
        nsd.getResolveListeners(found).get(0).onResolveFailed(found, NsdManager.FAILURE_ALREADY_ACTIVE);
        return resolve(nsd, found, address);
    }

    /** Resolves the service's latest resolve request to the address; returns how many were asked for. */
    private static int resolve(ShadowNsdManager nsd, NsdServiceInfo found, String address) throws Exception {
        // Answers only the latest resolve listener, with the given host and port 44654. It returns
        // how many resolve requests this service has seen in total.
        List<NsdManager.ResolveListener> resolves = nsd.getResolveListeners(found);
        NsdServiceInfo resolved = new NsdServiceInfo();
        resolved.setServiceName(found.getServiceName());
        resolved.setServiceType(TYPE);
        resolved.setHost(InetAddress.getByName(address));
        resolved.setPort(44654);
        resolves.get(resolves.size() - 1).onServiceResolved(resolved);
        shadowOf(Looper.getMainLooper()).idle();
        return resolves.size();
    }

    /** The listener that a pull past the spinner's threshold calls (the pull's animation does not run here). */
    private static SwipeRefreshLayout.OnRefreshListener refreshListener(SwipeRefreshLayout layout) throws Exception {
        // Reads SwipeRefreshLayout's private mListener field by reflection, so this depends on
        // that field name in the library.
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) field.get(layout);
    }

    /** The rows of the LAN device list as "name button-label". */
    private static List<String> rows(DeviceCollectActivity list) {
        // Lays out first so the RecyclerView has attached its children. Only attached children are
        // read, which covers the few rows used here.
        layout(list);
        RecyclerView rows = list.findViewById(R.id.device_collect_rv);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(text(rows.getChildAt(i), R.id.device_collect_name) + " " + button(rows, i).getText());
        }
        return texts;
    }

    private static Button button(RecyclerView rows, int row) {
        return rows.getChildAt(row).findViewById(R.id.device_btn_collect);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String wifi() {
        return WifiManagerUtils.getWifiName(RuntimeEnvironment.getApplication());
    }

    private static String pref(String key) {
        return SharedPreferencesUtils.getString(wifi(), key);
    }

    /**
     * The current length of the device log. Later readers take only the lines from this index on.
     */
    private static int mark() throws Exception {
        return TestHosts.device().size();
    }

    private static List<String> lines(int from) throws Exception {
        List<String> all = TestHosts.device();
        // Math.min keeps the start within the list when from is past its end.
        return all.subList(Math.min(from, all.size()), all.size());
    }

    private static boolean logged(int from, String text) throws Exception {
        return idleUntil(() -> lines(from).stream().anyMatch(line -> line.startsWith(text)));
    }

    /** The actions the device logged since from. */
    private static List<JsonObject> actions(int from) throws Exception {
        List<JsonObject> actions = new ArrayList<>();
        for (String line : lines(from)) {
            if (line.startsWith("ACTION ")) {
                // substring(7) drops the seven-character "ACTION " prefix before the JSON is
                // parsed.
                actions.add(new Gson().fromJson(line.substring(7), JsonObject.class));
            }
        }
        return actions;
    }

    /** The first action of this number that the device logged since from. */
    private static JsonObject action(int from, int number) throws Exception {
        // get() throws NoSuchElementException when no action with this number was logged, which
        // fails the calling test.
        return actions(from).stream().filter(a -> a.get("action").getAsInt() == number).findFirst().get();
    }

    private static String summary(JsonObject action) {
        return action.get("obj").getAsString() + " " + action.get("obj2").getAsString();
    }

    /** Waits until the device has logged these "action/arg1/arg2" in this order since from. */
    private static boolean sent(int from, String... keys) throws Exception {
        // Matches keys as an ordered subsequence, skipping unrelated or repeated actions in
        // between. For example, actions 22/0, 22/0, 22/0, 22/1 against keys 22/0, 22/0, 22/1 move
        // k through 1, 2, 2, 3, which returns true.
        return idleUntil(() -> {
            int k = 0;
            for (JsonObject a : actions(from)) {
                String key = a.get("action").getAsInt() + "/" + a.get("arg1").getAsInt() + "/" + a.get("arg2").getAsInt();
                if (k < keys.length && key.equals(keys[k])) {
                    k++;
                }
            }
            return k == keys.length;
        });
    }
}
