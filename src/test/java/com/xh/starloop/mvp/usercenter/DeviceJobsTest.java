/*
 * Runs the device jobs as a logged-in seed user against the backend store that TestHosts shares
 * for the whole JVM, a local VoiceRelay, and Robolectric's Bluetooth, GATT and Wi-Fi shadows.
 * setUp snapshots the store's bindings and default devices and trims them to a known seed state,
 * and tearDown writes the snapshot back in place. The helpers walk the screens in the app's order:
 * the user center to the device list to settings to the voice record, and the device type choice
 * to QR scanning or Bluetooth setup. Each step taps a view and builds the next screen from the
 * intent that was started. For Bluetooth, advertise puts a box into the LE scanner, connected
 * supplies its GATT service, notify plays back its reply, and frame checks the bytes the app wrote
 * before decoding its Action.
 */
package com.xh.starloop.mvp.usercenter;

import static com.xh.starloop.TestHosts.build;
import static com.xh.starloop.TestHosts.next;
import static com.xh.starloop.TestHosts.tap;
import static com.xh.starloop.TestHosts.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.xh.starloop.R;
import com.xh.starloop.StarLoopApplication;
import com.xh.starloop.TestHosts;
import com.xh.starloop.UdpSingleton;
import com.xh.starloop.home.ui.activity.HomeActivity;
import com.xh.starloop.mvp.usercenter.adapter.DeviceAdapter;
import com.xh.starloop.mvp.usercenter.adapter.DeviceTypeAdapter;
import com.xh.starloop.mvp.usercenter.model.dto.Action;
import com.xh.starloop.mvp.usercenter.model.dto.DataInfo;
import com.xh.starloop.mvp.usercenter.model.dto.DeviceEntity;
import com.xh.starloop.mvp.usercenter.model.dto.DeviceInfo;
import com.xh.starloop.mvp.usercenter.model.dto.DeviceTypeEntity;
import com.xh.starloop.mvp.usercenter.ui.activity.ChooseDeviceActivity;
import com.xh.starloop.mvp.usercenter.ui.activity.DeviceActivity;
import com.xh.starloop.mvp.usercenter.ui.activity.DeviceSettingActivity;
import com.xh.starloop.mvp.usercenter.ui.activity.KugouLoginActivity;
import com.xh.starloop.mvp.usercenter.ui.activity.NetworkConnectActivity;
import com.xh.starloop.mvp.usercenter.ui.activity.NetworkLoadingActivity;
import com.xh.starloop.mvp.usercenter.ui.activity.NetworkingModeActivity;
import com.xh.starloop.mvp.usercenter.ui.activity.ScanBindDeviceActivity;
import com.xh.starloop.mvp.usercenter.ui.activity.VoiceRecordActivity;
import com.xh.starloop.mvp.usercenter.ui.fragment.UserCenterFragment;
import com.xh.starloop.util.ToastUtils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.backend.Store;
import stubs.relay.VoiceRelay;

/** The device jobs D1–D5 with the seed user logged in, from the user center's device entry on. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    private static final int USER_TAB = R.id.navigation_user;
    /**
     * Serials of the seed's devices: the Sbar and Sbox start bound, while the Sbar-x and the new
     * box start unbound.
     */
    private static final String SBAR = "SB2023A0001", SBAR_X = "SBX2024B0002", SBOX = "SBOX2024C0003", NEW_BOX = "SBOX2024C0004";
    /**
     * FFF0 is used both as the service UUID and as its one characteristic's UUID.
     */
    private static final UUID FFF0 = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    /**
     * The standard 0x2902 Client Characteristic Configuration descriptor, which the app writes to
     * turn on notifications.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Started once, lazily, by relay(), and shared by every test in the JVM.
     */
    private static VoiceRelay relay;
    /**
     * Id of the logged-in user, written into each binding a test adds and used to filter store
     * rows.
     */
    private int userId;
    /**
     * Row-by-row copy of the store's bindings taken before the test, written back in tearDown.
     */
    private List<Map<String, Object>> bindings;
    private Map<Integer, String> defaults;

    @Before
    public void setUp() throws Exception {
        // Logs in before every test, so the device screens always have a user.
        userId = TestHosts.login().getId();
        // The backend lives for the whole JVM: every test here gives back the devices it changed.
        bindings = store(s -> copy(s.bindings));
        defaults = store(s -> new LinkedHashMap<>(s.defaultDevices));
        // The seed's devices: the Sbar and the Sbox bound, the Sbar-x and the new box not, no default.
        store(s -> s.bindings.removeIf(b -> SBAR_X.equals(b.get("device_sn")) || NEW_BOX.equals(b.get("device_sn"))));
        store(s -> {
            // With no default device the default row reads "否" in the settings tests.
            s.defaultDevices.clear();
            return null;
        });
        // Sets ToastUtils' static toast field to null, so each test starts with no toast kept from
        // an earlier screen.
        java.lang.reflect.Field toast = ToastUtils.class.getDeclaredField("toast");
        toast.setAccessible(true);
        toast.set(null, null);
        // Both update flags start false, so d2 and d3 can check that they get set and d3's unknown
        // code can check that the first one stays false.
        StarLoopApplication.DEVICEUPDATE = false;
        StarLoopApplication.USER__DEVICE_UPDATE = false;
    }

    @After
    public void tearDown() throws Exception {
        // Restores in place with clear and addAll, so the store keeps the same list and map
        // objects.
        store(s -> {
            s.bindings.clear();
            s.bindings.addAll(bindings);
            s.defaultDevices.clear();
            s.defaultDevices.putAll(defaults);
            return null;
        });
    }

    @Test
    public void d1MyDevicesListRefreshUnfollowAndOpen() throws Exception {
        HomeActivity home = build(new Intent().putExtra("btnId", USER_TAB), HomeActivity.class);
        // The tap needs UserCenterFragment's view, which exists only after the fragment has been
        // created.
        assertTrue(TestHosts.idleUntil(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments())
                if (f instanceof UserCenterFragment && f.getView() != null) return true;
            return false;
        }));
        // TestHosts.tap returns the intent the tap started; here it must open DeviceActivity.
        Intent open = tap(home, R.id.user_center_layout_devices);
        assertEquals(DeviceActivity.class.getName(), open.getComponent().getClassName());
        DeviceActivity devices = build(open, DeviceActivity.class);
        RecyclerView list = devices.findViewById(R.id.device_rv);
        // Two rows: the Sbar and the Sbox that setUp leaves bound.
        assertTrue(TestHosts.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2));
        // Rows are found by serial through the adapter's list, because their order comes from the
        // backend.
        View sbar = row(devices, list, indexOf(list, SBAR));
        assertEquals("客厅回音壁", rowText(sbar, R.id.device_collect_name));
        assertEquals(devices.getString(R.string.device_online), rowText(sbar, R.id.device_collect_no));

        // Another phone binds the Sbar-x: pulling the list shows it.
        store(s -> s.bindings.add(binding(SBAR_X, "书房音箱", "1")));
        // Calls the refresh listener without setting the spinner, which is enough to make the
        // screen reload.
        refresh(devices.findViewById(R.id.device_refresh));
        assertTrue(TestHosts.idleUntil(() -> list.getAdapter().getItemCount() == 3));
        assertEquals("书房音箱", rowText(row(devices, list, indexOf(list, SBAR_X)), R.id.device_collect_name));

        row(devices, list, indexOf(list, SBOX)).performClick();
        Intent settings = next(devices);
        assertEquals(DeviceSettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(SBOX, ((DeviceEntity.MyDevice) settings.getSerializableExtra("data")).getDevice_sn());
        // The settings screen also receives the whole list of three devices under "list".
        assertEquals(3, ((List<?>) settings.getSerializableExtra("list")).size());

        // The row's collect button unbinds the device, after which the list reloads with 2 rows.
        row(devices, list, indexOf(list, SBAR_X)).findViewById(R.id.device_btn_collect).performClick();
        assertTrue(TestHosts.idleUntil(() -> list.getAdapter().getItemCount() == 2));
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, indexOf(list, SBAR_X));
        // The binding is gone from the store, not only from the screen.
        assertFalse(bound(SBAR_X));
    }

    @Test
    public void d2SettingsRowsRenameDefaultVoiceDialogueAndUnbind() throws Exception {
        DeviceSettingActivity settings = settings(SBOX);
        RecyclerView rows = settings.findViewById(R.id.device_setting_list);
        // The Sbox has 10 setting rows; the Sbar has 8.
        assertTrue(TestHosts.idleUntil(() -> rows.getAdapter().getItemCount() == 10));
        // Row values in order; empty strings are rows that only open another screen.
        assertEquals(Arrays.asList("卧室盒子", "Home-WiFi", "", "", "否", "", "3.1.0", SBOX, "3.1.0", ""), values(settings, rows));
        assertEquals(settings.getString(R.string.device_name), rowText(row(settings, rows, 0), R.id.device_setting_item_title));

        row(settings, rows, 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_name)).setText(" 书房盒子 ");
        dialog.findViewById(R.id.sure).performClick();
        assertTrue(TestHosts.idleUntil(() -> "书房盒子".equals(rowText(row(settings, rows, 0), R.id.device_setting_item_name))));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("书房盒子", store(s -> find(s, SBOX).get("nickname")));

        // Row 4 is the default-device row; one tap makes it "是" and stores the Sbox as this user's
        // default.
        row(settings, rows, 4).performClick();
        assertTrue(TestHosts.idleUntil(() -> "是".equals(rowText(row(settings, rows, 4), R.id.device_setting_item_name))));
        assertEquals(settings.getString(R.string.setting_success), ShadowToast.getTextOfLatestToast());
        assertEquals(SBOX, store(s -> s.defaultDevices.get(userId)));
        // A second tap on an existing default only toasts already_default_device.
        row(settings, rows, 4).performClick();
        assertEquals(settings.getString(R.string.already_default_device), ShadowToast.getTextOfLatestToast());
        // Setting a default raises both update flags.
        assertTrue(StarLoopApplication.DEVICEUPDATE && StarLoopApplication.USER__DEVICE_UPDATE);

        // Row 2 opens the voice record screen with the device under "device".
        row(settings, rows, 2).performClick();
        Intent voice = next(settings);
        assertEquals(VoiceRecordActivity.class.getName(), voice.getComponent().getClassName());
        assertEquals(SBOX, ((DeviceEntity.MyDevice) voice.getSerializableExtra("device")).getDevice_sn());

        settings.findViewById(R.id.device_setting_unbind).performClick();
        // Unbinding from settings closes the screen once the reply is in.
        assertTrue(TestHosts.idleUntil(settings::isFinishing));
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        assertFalse(bound(SBOX));
    }

    @Test
    public void d2VoiceDialogueIsRefusedForSbarAndOfflineDevicesAndEmptyNames() throws Exception {
        DeviceSettingActivity sbar = settings(SBAR);
        RecyclerView rows = sbar.findViewById(R.id.device_setting_list);
        assertTrue(TestHosts.idleUntil(() -> rows.getAdapter().getItemCount() == 8));
        // The Sbar does not support voice dialogue: the tap toasts device_not_support and starts
        // nothing.
        row(sbar, rows, 2).performClick();
        assertEquals(sbar.getString(R.string.device_not_support), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(sbar).getNextStartedActivity());
        row(sbar, rows, 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_name)).setText("  ");
        dialog.findViewById(R.id.sure).performClick();
        assertEquals(sbar.getString(R.string.cant_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // The new box is bound just now and reads as offline, so its voice row toasts
        // device_not_online instead of opening a screen.
        store(s -> s.bindings.add(binding(NEW_BOX, "办公室盒子", "1")));
        DeviceSettingActivity offline = settings(NEW_BOX);
        RecyclerView offlineRows = offline.findViewById(R.id.device_setting_list);
        assertTrue(TestHosts.idleUntil(() -> offlineRows.getAdapter().getItemCount() == 10));
        row(offline, offlineRows, 2).performClick();
        assertEquals(offline.getString(R.string.device_not_online), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(offline).getNextStartedActivity());
    }

    @Test
    public void d2MusicServiceLoginRowOpensItsLoginScreen() throws Exception {
        DeviceSettingActivity settings = settings(SBOX);
        RecyclerView rows = settings.findViewById(R.id.device_setting_list);
        assertTrue(TestHosts.idleUntil(() -> rows.getAdapter().getItemCount() == 10));
        // Row 3 of the Sbox is the music service login row.
        assertEquals(settings.getString(R.string.kg_login), rowText(row(settings, rows, 3), R.id.device_setting_item_title));
        row(settings, rows, 3).performClick();
        Intent login = next(settings);
        assertEquals(KugouLoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen receives a DeviceInfo.MyDeviceInfo under "data", not the list row's
        // MyDevice.
        assertEquals(SBOX, ((DeviceInfo.MyDeviceInfo) login.getSerializableExtra("data")).getDevice_sn());
    }

    @Test
    public void d3ScannedCodeBindsTheDeviceAndItIsListed() throws Exception {
        // Type 1 is the Sbar-x card, which opens the scan-and-bind screen.
        ScanBindDeviceActivity scan = build(chooseType(1), ScanBindDeviceActivity.class);
        // The scanned code carries the serial after "login="; binding it toasts "登录成功".
        assertEquals("登录成功", scanCode(scan, "http://box.example/bind?login=" + SBAR_X));
        assertTrue(scan.isFinishing());
        assertTrue(StarLoopApplication.DEVICEUPDATE && StarLoopApplication.USER__DEVICE_UPDATE);
        assertTrue(bound(SBAR_X));
        DeviceActivity devices = build(new Intent(), DeviceActivity.class);
        RecyclerView list = devices.findViewById(R.id.device_rv);
        assertTrue(TestHosts.idleUntil(() -> list.getAdapter() != null && indexOf(list, SBAR_X) >= 0));
        // A device bound by scanning is listed under the name "星环 Sbar-x".
        assertEquals("星环 Sbar-x", rowText(row(devices, list, indexOf(list, SBAR_X)), R.id.device_collect_name));
    }

    @Test
    public void d3UnknownCodeIsRefusedAndTheScreenStays() throws Exception {
        ScanBindDeviceActivity scan = build(chooseType(0), ScanBindDeviceActivity.class);
        // A serial the backend does not know gives "二维码无效"; the screen stays open and the update
        // flag stays false.
        assertEquals("二维码无效", scanCode(scan, "http://box.example/bind?login=NOSUCHBOX"));
        assertFalse(scan.isFinishing());
        assertFalse(StarLoopApplication.DEVICEUPDATE);
    }

    @Test
    public void d4VoiceRecordPagesHistorySendsTextThroughTheRelayAndAppendsTheAnswer() throws Exception {
        ActivityController<VoiceRecordActivity> controller = voiceRecord(SBOX);
        // The finally block destroys the voice screen even when an assertion fails.
        try {
            VoiceRecordActivity voice = controller.get();
            RecyclerView records = voice.findViewById(R.id.voice_record_recy);
            // The first page holds 10 records, and record 9 is the latest.
            assertTrue(TestHosts.idleUntil(() -> records.getAdapter().getItemCount() == 10));
            assertEquals("已暂停播放", bubble(records, 9));
            refresh(voice.findViewById(R.id.swiperefreshlayout));
            // A pull adds 2 older records at the top, so index 0 becomes the oldest.
            assertTrue(TestHosts.idleUntil(() -> records.getAdapter().getItemCount() == 12));
            assertEquals("今天天气怎么样", bubble(records, 0));

            ((EditText) voice.findViewById(R.id.voice_record_edit)).setText("打开客厅灯");
            voice.findViewById(R.id.voice_record_send_bt).performClick();
            // The sent text is listed at once at index 12, before any answer arrives.
            assertEquals("打开客厅灯", bubble(records, 12));
            assertTrue(TestHosts.idleUntil(() -> records.getAdapter().getItemCount() == 14));
            // The answer from the relay is appended after it, at index 13.
            assertEquals("好的，打开客厅灯", bubble(records, 13));
            // The relay logs each forwarded message as "TEXT <serial>" followed by its JSON, whose
            // fields are checked here.
            assertTrue(relay().log().stream().anyMatch(l -> l.startsWith("TEXT " + SBOX) && l.contains("\"action\":1000")
                    && l.contains("\"obj\":\"打开客厅灯\"") && l.contains("\"arg1\":7") && l.contains("\"minVersion\":2")));
            // The voice screen also sends heartbeats for the device, which the relay logs.
            assertTrue(TestHosts.idleUntil(() -> relay().log().contains("HEARTBEAT " + SBOX)));
            // The input field is cleared after sending.
            assertEquals("", ((EditText) voice.findViewById(R.id.voice_record_edit)).getText().toString());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void d4DeviceSwitchPopupRefusesSbarAndSwitchesTheRecord() throws Exception {
        // Binding the Sbar-x gives the popup a second device that can take voice.
        store(s -> s.bindings.add(binding(SBAR_X, "书房音箱", "1")));
        ActivityController<VoiceRecordActivity> controller = voiceRecord(SBOX);
        try {
            VoiceRecordActivity voice = controller.get();
            RecyclerView records = voice.findViewById(R.id.voice_record_recy);
            assertTrue(TestHosts.idleUntil(() -> records.getAdapter().getItemCount() == 10));
            ((EditText) voice.findViewById(R.id.voice_record_edit)).setText("");
            voice.findViewById(R.id.voice_record_send_bt).performClick();
            assertEquals(voice.getString(R.string.cant_empty), ShadowToast.getTextOfLatestToast());
            assertEquals(10, records.getAdapter().getItemCount());

            // Tapping the title opens a popup listing this user's devices.
            voice.findViewById(R.id.voice_record_title).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            RecyclerView devices = popup.getContentView().findViewById(R.id.pop_window_recy);
            // The popup must be laid out before its rows exist.
            lay(popup.getContentView(), 1920);
            // Row positions are taken from the store's binding order for this user, which the
            // popup is expected to follow.
            List<String> order = store(s -> sns(s));
            // The icon marks the current device.
            assertEquals(View.VISIBLE, devices.getChildAt(order.indexOf(SBOX)).findViewById(R.id.pop_device_item_icon).getVisibility());
            devices.getChildAt(order.indexOf(SBAR)).performClick();
            // Picking the Sbar is refused with device_not_support, so the record stays on the
            // Sbox.
            assertEquals(voice.getString(R.string.device_not_support), ShadowToast.getTextOfLatestToast());
            devices.getChildAt(order.indexOf(SBAR_X)).performClick();
            // Switching to the Sbar-x empties the record, since that device has none yet.
            assertEquals(0, records.getAdapter().getItemCount());
            lay(popup.getContentView(), 1920);
            assertEquals(View.VISIBLE, devices.getChildAt(order.indexOf(SBAR_X)).findViewById(R.id.pop_device_item_icon).getVisibility());
            assertEquals(View.INVISIBLE, devices.getChildAt(order.indexOf(SBOX)).findViewById(R.id.pop_device_item_icon).getVisibility());

            ((EditText) voice.findViewById(R.id.voice_record_edit)).setText("声音小一点");
            voice.findViewById(R.id.voice_record_send_bt).performClick();
            // One sent line plus its answer makes 2 records for the Sbar-x.
            assertTrue(TestHosts.idleUntil(() -> records.getAdapter().getItemCount() == 2));
            assertEquals("好的，声音小一点", bubble(records, 1));
            assertTrue(relay().log().stream().anyMatch(l -> l.startsWith("TEXT " + SBAR_X) && l.contains("声音小一点")));
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void d4TwoAnswersArrivingTogetherAreBothListed() throws Exception {
        ActivityController<VoiceRecordActivity> controller = voiceRecord(SBOX);
        try {
            VoiceRecordActivity voice = controller.get();
            RecyclerView records = voice.findViewById(R.id.voice_record_recy);
            assertTrue(TestHosts.idleUntil(() -> records.getAdapter().getItemCount() == 10));
            // Counts replies already logged, because the relay's log is shared by every test.
            long replies = replies();
            for (String text : new String[] {"打开客厅灯", "关上客厅灯"}) {
                ((EditText) voice.findViewById(R.id.voice_record_edit)).setText(text);
                voice.findViewById(R.id.voice_record_send_bt).performClick();
            }
            // Both answers reach the phone before its main thread lists the first.
            for (long end = System.currentTimeMillis() + 10000; replies() < replies + 2 && System.currentTimeMillis() < end; ) Thread.sleep(10);
            // The extra half second lets both answers reach the phone before the main looper runs,
            // so they are handled together.
            Thread.sleep(500);
            // 14 = 10 earlier records + 2 sent lines + 2 answers.
            assertTrue(TestHosts.idleUntil(() -> records.getAdapter().getItemCount() == 14));
            // Compared as a set, because the two answers may be listed in either order.
            assertEquals(new HashSet<>(Arrays.asList("好的，打开客厅灯", "好的，关上客厅灯")), new HashSet<>(Arrays.asList(bubble(records, 12), bubble(records, 13))));
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void d5BluetoothSetupWritesTheWifiFrameOverGattAndBindsTheBox() throws Exception {
        // Skew 0 gives the box a correct check byte.
        BluetoothDevice box = advertise(NEW_BOX, 0);
        // Type 2, the Sbox, opens Bluetooth networking mode.
        NetworkingModeActivity mode = build(chooseType(2), NetworkingModeActivity.class);
        RecyclerView found = openScanList(mode);
        assertEquals("Sbox", rowText(found.getChildAt(0), R.id.device_name));
        assertEquals(NEW_BOX, rowText(found.getChildAt(0), R.id.device_sn));
        // Location is granted before the box is picked, so the pick connects to it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        found.getChildAt(0).performClick();
        BluetoothGatt gatt = connected(box);
        // Two seconds of looper time let the work after connection run, up to the start of the
        // Wi-Fi form.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent form = next(mode);
        assertEquals(NetworkConnectActivity.class.getName(), form.getComponent().getClassName());

        NetworkConnectActivity connect = wifiForm(form);
        ((EditText) connect.findViewById(R.id.network_wifi_psw_value)).setText("starhome88");
        connect.findViewById(R.id.network_wifi_connect).performClick();
        Intent loading = next(connect);
        assertEquals(NetworkLoadingActivity.class.getName(), loading.getComponent().getClassName());
        // frame verifies the length, digest and check byte of the last bytes written over GATT
        // before decoding the Action.
        Action sent = frame(shadowOf(gatt).getLatestWrittenBytes());
        assertEquals(1200, sent.action);
        assertEquals("StarHome", sent.obj);
        assertEquals("starhome88", sent.obj2);
        // The form sends action 1200 with the current SSID, the typed password and arg1 3 for the
        // StarHome network.
        assertEquals(3, sent.arg1);

        NetworkLoadingActivity wait = build(loading, NetworkLoadingActivity.class);
        // After 2.7 s the loading text reads has_send formatted with 10.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2700));
        assertEquals(String.format(wait.getString(R.string.has_send), 10), text(wait, R.id.network_loading_value));
        // arg1 0 is the box's reply for having joined the Wi-Fi.
        notify(gatt, mode, 0);
        assertTrue(TestHosts.idleUntil(() -> wait.getString(R.string.bind_ble_success).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(wait.getString(R.string.device_net_connect_success), text(wait, R.id.network_loading_value));
        // Success also closes the form and the mode screen.
        assertTrue(TestHosts.idleUntil(() -> connect.isFinishing() && mode.isFinishing()));
    }

    @Test
    public void d5BadAdvertsAreSkippedTheFormChecksThePasswordAndOpenNetworksSendNone() throws Exception {
        BluetoothDevice box = advertise(NEW_BOX, 0);
        // Skew 1 spoils the check byte, so this advert is skipped and only one box is listed.
        advertise("SBOX2024C0009", 1);
        NetworkingModeActivity mode = build(chooseType(2), NetworkingModeActivity.class);
        assertEquals(1, openScanList(mode).getAdapter().getItemCount());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        openScanList(mode).getChildAt(0).performClick();
        BluetoothGatt gatt = connected(box);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        NetworkConnectActivity connect = wifiForm(next(mode));
        EditText password = connect.findViewById(R.id.network_wifi_psw_value);
        // Seven characters are too few: the form toasts wifi_psw_not_enough and sends nothing.
        password.setText("1234567");
        connect.findViewById(R.id.network_wifi_connect).performClick();
        assertEquals(connect.getString(R.string.wifi_psw_not_enough), ShadowToast.getTextOfLatestToast());
        // The last bytes written are still the notification enable, which shows that no Wi-Fi
        // frame went out.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());

        ((androidx.appcompat.widget.AppCompatSpinner) connect.findViewById(R.id.network_wifi_name_value)).setSelection(1);
        layout(connect);
        // Layout and idle let the spinner's selection listener run before the field is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(password.isEnabled());
        // For an open network the field is disabled and shows the no_password text.
        assertEquals(connect.getString(R.string.no_password), password.getText().toString());
        connect.findViewById(R.id.network_wifi_connect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Action sent = frame(shadowOf(gatt).getLatestWrittenBytes());
        assertEquals("Guest", sent.obj);
        assertEquals("", sent.obj2);
        // The open network is sent with an empty password and arg1 4.
        assertEquals(4, sent.arg1);

        // The box never answers: the countdown ends in the failure state after about 30 s.
        NetworkLoadingActivity wait = build(next(connect), NetworkLoadingActivity.class);
        // Thirty seconds pass without a reply from the box.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(wait.getString(R.string.device_net_connect_fail), text(wait, R.id.network_loading_value));
        // On failure the mode screen is not finished.
        assertFalse(mode.isFinishing());
    }

    @Test
    public void d5TheBoxIsAskedToNotifyItsAnswers() throws Exception {
        BluetoothDevice box = advertise(NEW_BOX, 0);
        NetworkingModeActivity mode = build(chooseType(2), NetworkingModeActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        openScanList(mode).getChildAt(0).performClick();
        BluetoothGatt gatt = connected(box);
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothGattDescriptor config = gatt.getService(FFF0).getCharacteristic(FFF0).getDescriptor(CCCD);
        // The app set the descriptor's value to enable notifications and also wrote it over GATT.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, config.getValue());
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
    }

    @Test
    public void d5WithBluetoothStillComingOnTheScanStartsOnceItIsOn() throws Exception {
        advertise(NEW_BOX, 0);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ContentResolver settings = RuntimeEnvironment.getApplication().getContentResolver();
        // Bluetooth is off and comes on a moment after the screen has asked: the stand-in adapter has no
        // scanner in airplane mode, whatever enable() did.
        shadowOf(adapter).setEnabled(false);
        Settings.Global.putInt(settings, Settings.Global.AIRPLANE_MODE_ON, 1);
        NetworkingModeActivity mode = build(chooseType(2), NetworkingModeActivity.class);
        // Opening the screen turned the adapter on.
        assertTrue(adapter.isEnabled());
        // Next stays disabled while no box has been found.
        assertFalse(mode.findViewById(R.id.network_mode_next).isEnabled());
        Settings.Global.putInt(settings, Settings.Global.AIRPLANE_MODE_ON, 0);
        // Once airplane mode is off, ten seconds of looper time let the scan start and find the
        // box.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(NEW_BOX, rowText(openScanList(mode).getChildAt(0), R.id.device_sn));
    }

    @Test
    public void d5LocationIsAskedForAsTheScreenOpens() throws Exception {
        advertise(NEW_BOX, 0);
        NetworkingModeActivity mode = build(chooseType(2), NetworkingModeActivity.class);
        // The only permission asked for as the screen opens is coarse location.
        ShadowActivity.PermissionsRequest asked = shadowOf(mode).getLastRequestedPermission();
        assertNotNull(asked);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION), Arrays.asList(asked.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // The grant is delivered to the activity the way the system would.
        mode.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        // No box was picked yet: the grant scans again and connects to nothing.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(NEW_BOX, rowText(openScanList(mode).getChildAt(0), R.id.device_sn));
    }

    // ---- helpers ----

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    /** The laid-out row at position, scrolled into view. */
    private static View row(Activity activity, RecyclerView list, int position) {
        // Lays out, scrolls the position into view, and lays out again, so a holder exists for any
        // position.
        layout(activity);
        list.scrollToPosition(position);
        layout(activity);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of a record: the device's bubble on the left, the phone's on the right. */
    private static String bubble(RecyclerView records, int position) {
        // Creates and binds a separate holder of view type 0 for the position rather than reading
        // the one on screen, so any record can be read without scrolling.
        RecyclerView.ViewHolder holder = records.getAdapter().createViewHolder(records, 0);
        records.getAdapter().bindViewHolder(holder, position);
        View left = holder.itemView.findViewById(R.id.record_item_left_rl);
        // The device's side is shown by the left container being visible; otherwise the right text
        // is read.
        return rowText(holder.itemView, left.getVisibility() == View.VISIBLE ? R.id.record_item_left : R.id.record_item_right);
    }

    /**
     * Unlike MusicJobsTest's pull, this calls the listener without showing the spinner first.
     */
    private static void refresh(SwipeRefreshLayout layout) throws Exception {
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    private static int indexOf(RecyclerView list, String sn) {
        List<DeviceEntity.MyDevice> devices = ((DeviceAdapter) list.getAdapter()).getList();
        // Returns -1 when no row has the serial.
        for (int i = 0; i < devices.size(); i++) if (devices.get(i).getDevice_sn().equals(sn)) return i;
        return -1;
    }

    private static List<String> values(Activity activity, RecyclerView rows) {
        List<String> values = new ArrayList<>();
        // Scrolls to each row in turn, so all rows are read even when they do not fit on screen.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) values.add(rowText(row(activity, rows, i), R.id.device_setting_item_name));
        return values;
    }

    /** DeviceActivity's row of the device, tapped: its settings screen. */
    private static DeviceSettingActivity settings(String sn) throws Exception {
        DeviceActivity devices = build(new Intent(), DeviceActivity.class);
        RecyclerView list = devices.findViewById(R.id.device_rv);
        // Waits until the list holds the serial, because rows arrive in a backend reply.
        assertTrue(TestHosts.idleUntil(() -> list.getAdapter() != null && indexOf(list, sn) >= 0));
        row(devices, list, indexOf(list, sn)).performClick();
        // Builds the settings screen from the intent the row tap started.
        return build(next(devices), DeviceSettingActivity.class);
    }

    /** The settings screen's voice dialogue row, with the relay stand-in as the relay, once a remote screen has run. */
    private static ActivityController<VoiceRecordActivity> voiceRecord(String sn) throws Exception {
        // UdpSingleton now holds UDP 44654 on every address.
        assertNotNull(UdpSingleton.SINGLETON);
        // The relay's host and port are set as system properties before any screen is built; the
        // port is the one the relay actually bound.
        System.setProperty("starloop.relay.host", "127.0.0.1");
        System.setProperty("starloop.relay.port", "" + relay().port());
        DeviceSettingActivity settings = settings(sn);
        RecyclerView rows = settings.findViewById(R.id.device_setting_list);
        // Row 2, the voice row, exists only once more than 2 rows are listed.
        assertTrue(TestHosts.idleUntil(() -> rows.getAdapter().getItemCount() > 2));
        row(settings, rows, 2).performClick();
        ActivityController<VoiceRecordActivity> controller = Robolectric.buildActivity(VoiceRecordActivity.class, next(settings)).setup();
        // Idles once so the voice screen's start-up work runs before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The answers the relay has sent for the Sbox so far. */
    private static long replies() throws Exception {
        // Counts "REPLY <Sbox serial>" lines in the relay's log.
        return relay().log().stream().filter(l -> l.startsWith("REPLY " + SBOX)).count();
    }

    /**
     * Synchronized so only one relay is started; port 0 lets the system pick a free port, which
     * port() reports.
     */
    private static synchronized VoiceRelay relay() throws Exception {
        if (relay == null) relay = VoiceRelay.start(0);
        return relay;
    }

    /** ChooseDeviceActivity's card of the type (2, Sbox, is built but not listed there) tapped: the screen it opens. */
    private static Intent chooseType(int type) {
        ChooseDeviceActivity choose = build(new Intent(), ChooseDeviceActivity.class);
        RecyclerView cards = choose.findViewById(R.id.choose_device_rl);
        // For type 2 the cards are replaced by a single Sbox card, so its position becomes 0.
        if (type == 2) cards.setAdapter(new DeviceTypeAdapter(Collections.singletonList(new DeviceTypeEntity("Sbox", R.mipmap.a_box_icon, 2)), choose));
        View card = row(choose, cards, type == 2 ? 0 : type);
        // Checks that the card at the position is the expected type before tapping its button.
        assertEquals(Arrays.asList("Sbar", "Sbar-x", "Sbox").get(type), rowText(card, R.id.choose_device_type_name));
        card.findViewById(R.id.choose_device_type_btn).performClick();
        return next(choose);
    }

    /** Next, then the scanner stand-in with the typed code; returns the toast of the bind request. */
    private static String scanCode(ScanBindDeviceActivity scan, String code) throws Exception {
        // All four permissions are granted first, so Next goes straight to the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        scan.findViewById(R.id.scan_bind_device_next).performClick();
        ShadowActivity.IntentForResult started = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        // The scanner activity is built from the for-result intent; its edit field and button1
        // enter the code.
        CaptureActivity capture = build(started.intent, CaptureActivity.class);
        ((EditText) capture.findViewById(android.R.id.edit)).setText(code);
        capture.findViewById(android.R.id.button1).performClick();
        // The scanner's result is handed back to the scan screen as an activity result.
        shadowOf(scan).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertTrue(TestHosts.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        return ShadowToast.getTextOfLatestToast();
    }

    /** A box in Bluetooth range advertising sn in its manufacturer record (0E 0D, the serial, its XOR), the XOR off by skew. */
    private static BluetoothDevice advertise(String sn, int skew) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The last MAC byte comes from the serial's hash, so each serial gets its own address on
        // the adapter.
        BluetoothDevice device = adapter.getRemoteDevice(String.format("00:11:22:33:44:%02X", sn.hashCode() & 0xff));
        shadowOf(device).setName("Sbox");
        byte[] serial = sn.getBytes(StandardCharsets.US_ASCII);
        ByteBuffer advert = ByteBuffer.allocate(3 + 2 + 3 + serial.length + 1);
        // Byte 3 is the record length: for a 13-character serial it is 17, covering the 0xFF type,
        // 0E 0D, the 13 serial bytes and the check byte.
        advert.put(new byte[] {2, 1, 6, (byte) (serial.length + 4), (byte) 0xFF, 0x0E, 0x0D}).put(serial);
        byte check = 0;
        // The check byte is the XOR of the serial bytes, with skew added so that 1 makes it wrong.
        for (byte b : serial) check ^= b;
        advert.put((byte) (check + skew));
        // The scan result uses RSSI -50 and timestamp 0.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(advert.array()), -50, 0));
        return device;
    }

    /** "Next" (enabled once a box was found) and the popup of the boxes found. */
    private static RecyclerView openScanList(NetworkingModeActivity mode) {
        // Fails unless a box has been found, since Next is enabled only then.
        assertTrue(mode.findViewById(R.id.network_mode_next).isEnabled());
        mode.findViewById(R.id.network_mode_next).performClick();
        View root = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup list is laid out at most 600 px high.
        lay(root, 600);
        return root.findViewById(R.id.bluetooth_pop_recy);
    }

    /** Lays a popup's content out 1080 px wide and at most height high. */
    private static void lay(View root, int height) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        // Lays out at whatever height the measure produced, up to the given limit.
        root.layout(0, 0, 1080, root.getMeasuredHeight());
    }

    /** The box's GATT side: the fff0 service (its characteristic notifies through a client configuration descriptor), then the link comes up (services, MTU 250 follow). */
    private static BluetoothGatt connected(BluetoothDevice box) {
        // Idling first lets the app make its GATT connection, which is then taken as the first one
        // on the device.
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothGatt gatt = shadowOf(box).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(FFF0, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(FFF0,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        shadowOf(gatt).addDiscoverableService(service);
        // Allows notifications on the characteristic, so the app's request to enable them can take
        // effect.
        shadowOf(gatt).allowCharacteristicNotification(characteristic);
        // Reports the link as connected; the app's callbacks then go on to discover services and
        // set the MTU.
        shadowOf(gatt).notifyConnection(box.getAddress());
        return gatt;
    }

    /** The box's notification: a 1200 reply (arg1 0 = joined the Wi-Fi) in the same frame layout. */
    private static void notify(BluetoothGatt gatt, NetworkingModeActivity mode, int result) {
        Action reply = new Action();
        reply.action = 1200;
        reply.arg1 = result;
        reply.time = System.currentTimeMillis();
        BluetoothGattCharacteristic characteristic = gatt.getService(FFF0).getCharacteristic(FFF0);
        // The reply is encoded with the app's own getByte for the new box's serial, so it uses the
        // same frame layout the app reads.
        characteristic.setValue(mode.getByte(reply, NEW_BOX));
        // Calls the app's GATT callback directly, as a notification from the box would.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
    }

    /** NetworkConnectActivity with the phone on StarHome (WPA2) and an open Guest network in range. */
    private static NetworkConnectActivity wifiForm(Intent intent) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The phone reports StarHome as the current network.
        shadowOf(info).setSSID("StarHome");
        shadowOf(wifi).setConnectionInfo(info);
        android.net.wifi.ScanResult guest = new android.net.wifi.ScanResult(), home = new android.net.wifi.ScanResult();
        guest.SSID = "Guest";
        guest.capabilities = "[ESS]";
        home.SSID = "StarHome";
        home.capabilities = "[WPA2-PSK-CCMP][ESS]";
        // Guest is open (no security flags) and StarHome is WPA2, which makes the form's two
        // cases.
        shadowOf(wifi).setScanResults(Arrays.asList(guest, home));
        NetworkConnectActivity connect = build(intent, NetworkConnectActivity.class);
        layout(connect);
        // Layout and idle let the form fill its network spinner before the test uses it.
        shadowOf(Looper.getMainLooper()).idle();
        return connect;
    }

    /** The action of a frame written over GATT, once its SHA-1 (salt "starloop") and XOR byte check out. */
    private static Action frame(byte[] bytes) {
        assertNotNull(bytes);
        // Bytes 1–4 hold the JSON length n as a big-endian int.
        int n = ByteBuffer.wrap(bytes, 1, 4).getInt();
        // Frame size is n + 71: for n = 100 the JSON takes bytes 50–149, the 20-byte digest
        // 150–169, and the check byte 170.
        assertEquals(n + 71, bytes.length);
        byte[] json = Arrays.copyOfRange(bytes, 50, 50 + n);
        byte[] salted = ByteBuffer.allocate(8 + n).put("starloop".getBytes(StandardCharsets.UTF_8)).put(json).array();
        // The digest is SHA-1 over "starloop" followed by the JSON.
        assertArrayEquals(DigestUtils.sha1(salted), Arrays.copyOfRange(bytes, 50 + n, 70 + n));
        byte check = 0;
        // The last byte is the XOR of every byte before it.
        for (int i = 0; i < bytes.length - 1; i++) check ^= bytes[i];
        assertEquals(check, bytes[bytes.length - 1]);
        // DataInfo decodes the whole frame into the Action that is returned.
        return new DataInfo(bytes).getAction();
    }

    private static <T> T store(Function<Store, T> read) throws Exception {
        Store store = TestHosts.backend().store();
        // Every read and write of the store holds its lock, the same one MusicJobsTest takes.
        synchronized (store) {
            return read.apply(store);
        }
    }

    private static List<Map<String, Object>> copy(List<Map<String, Object>> rows) {
        List<Map<String, Object>> out = new ArrayList<>();
        // One new map per row, so later changes to the store's maps leave the copies alone.
        for (Map<String, Object> row : rows) out.add(new LinkedHashMap<>(row));
        return out;
    }

    private Map<String, Object> binding(String sn, String nickname, String isLogin) {
        Map<String, Object> b = new LinkedHashMap<>();
        // Bindings belong to the logged-in user, so find, bound and sns all see them.
        b.put("user_id", userId);
        b.put("device_sn", sn);
        b.put("nickname", nickname);
        b.put("created_at", "2024-06-03 10:00:00");
        b.put("is_bind", "1");
        b.put("is_login", isLogin);
        return b;
    }

    private Map<String, Object> find(Store s, String sn) {
        // Matches on both user and serial; null when this user has no such binding.
        for (Map<String, Object> b : s.bindings) if (((Number) b.get("user_id")).intValue() == userId && sn.equals(b.get("device_sn"))) return b;
        return null;
    }

    private boolean bound(String sn) throws Exception {
        return store(s -> find(s, sn) != null);
    }

    private List<String> sns(Store s) {
        List<String> out = new ArrayList<>();
        // This user's serials in the store's binding order, which d4 matches against the popup
        // rows.
        for (Map<String, Object> b : s.bindings) if (((Number) b.get("user_id")).intValue() == userId) out.add((String) b.get("device_sn"));
        return out;
    }
}
