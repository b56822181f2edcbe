/*
 * Robolectric tests that drive the sound bag list screen against the backend and device log
 * reached through TestHosts. Each test logs in, connects the device and opens the screen, then
 * finds list rows with row(), clicks them and checks two things: the backend's bag store through
 * bag(), and the device log through mark() and logged(). mark() must be called before the action
 * so that logged() only searches lines written after it. tearDown closes whichever controller is
 * current, then sends action 203 and waits for it to reach the device log.
 */
package com.xh.starloop.mvp.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.xh.starloop.R;
import com.xh.starloop.TestHosts;
import com.xh.starloop.UdpSingleton;
import com.xh.starloop.model.UserModel;
import com.xh.starloop.mvp.hardware.model.ActionDto;
import com.xh.starloop.mvp.hardware.ui.activity.HardwareControlActivity;
import com.xh.starloop.mvp.usercenter.ui.activity.VoiceActivity;
import com.xh.starloop.mvp.usercenter.ui.activity.VoiceBagActivity;
import com.xh.starloop.net.Network;
import com.xh.starloop.util.SharedPreferencesUtils;
import com.xh.starloop.util.WifiManagerUtils;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** T4: my bags and all bags, applied to the stand-in speaker, deleted, and 新增. */
@RunWith(RobolectricTestRunner.class)
public class SoundBagJobsTest {
    /**
     * The logged-in user; its id is used to create a bag directly on the backend, bypassing the
     * screen.
     */
    private UserModel user;
    /**
     * Replaced by the load-failure test, so tearDown always closes the latest controller.
     */
    private ActivityController<VoiceBagActivity> controller;
    private VoiceBagActivity bags;

    @Before
    public void setUp() throws Exception {
        // Login and device connection come first because setup() runs the activity up to resume,
        // and the failure test shows the list load starts then.
        user = TestHosts.login();
        TestHosts.connectDevice();
        controller = Robolectric.buildActivity(VoiceBagActivity.class).setup();
        bags = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        controller.close();
        // an applied bag stays on the speaker: give it back its default profile (203)
        int from = mark();
        // The shared UDP sender is pointed at the device host explicitly before the reset is sent.
        UdpSingleton.SINGLETON.setIp(InetAddress.getByName(TestHosts.DEVICE));
        UdpSingleton.SINGLETON.sendMessage(new ActionDto(203), null);
        assertNotNull(logged(from, "ACTION {\"action\":203"));
    }

    @Test
    public void myBagsApplyRefreshAndDelete() throws Exception {
        // The list loads asynchronously, so the test idles until the row exists instead of reading
        // it straight away.
        assertTrue(TestHosts.idleUntil(() -> row("夜间模式(5.1)") != null));
        View night = row("夜间模式(5.1)");
        assertEquals("2024-05-10 22:10:00", text(night, R.id.voice_bag_time));
        assertEquals("应用", text(night, R.id.device_btn_collect));
        int from = mark();
        // Clicking the row opens a confirm dialog, and its positive button applies the bag.
        night.findViewById(R.id.voice_rl).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The bag's stored data string must equal the obj field of the JSON in the logged action
        // line.
        assertEquals(bag("夜间模式").get("data"), obj(logged(from, "ACTION {\"action\":201")));
        assertEquals("已应用", text(row("夜间模式(5.1)"), R.id.device_btn_collect));

        // a bag saved from another phone shows after a pull
        HashMap<String, String> query = new HashMap<>();
        query.put("app_key", "starloop_android_phone");
        // blockingFirst makes sure the bag exists on the backend before the refresh below asks for
        // it.
        Network.INSTANCE.getService().createBag(user.getId(), "客厅", (String) bag("夜间模式").get("data"), "0", query).blockingFirst();
        // The private listener of SwipeRefreshLayout is read by reflection and called directly,
        // which triggers the same reload as a pull gesture without simulating touch.
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(bags.findViewById(R.id.voice_bag_refresh_layout))).onRefresh();
        assertTrue(TestHosts.idleUntil(() -> row("客厅(3.1)") != null));

        // Delete counts as done only when both the backend record and the list row are gone.
        row("客厅(3.1)").findViewById(R.id.btnDelete).performClick();
        assertTrue(TestHosts.idleUntil(() -> bag("客厅") == null && row("客厅(3.1)") == null));
    }

    @Test
    public void allBagsShowTheirPublisherAndApply() throws Exception {
        // r2 switches the screen to the all-bags list.
        bags.findViewById(R.id.r2).performClick();
        assertTrue(TestHosts.idleUntil(() -> row("影院环绕(7.1)") != null));
        View cinema = row("影院环绕(7.1)");
        // In this list the time field holds the publisher's name, with fbr as its label.
        assertEquals("发布: ", text(cinema, R.id.fbr));
        assertEquals("调音师小周", text(cinema, R.id.voice_bag_time));
        int from = mark();
        cinema.findViewById(R.id.device_btn_collect).performClick();
        AlertDialog apply = ShadowAlertDialog.getLatestAlertDialog();
        // In this dialog the confirming text sits on the negative button, so checking the text
        // first keeps the next click on the right button.
        assertEquals("确定", apply.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        apply.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(bag("影院环绕").get("data"), obj(logged(from, "ACTION {\"action\":201")));
        assertEquals("已应用", text(row("影院环绕(7.1)"), R.id.device_btn_collect));
    }

    @Test
    public void bagListsThatFailToLoadStopTheSpinnerAndSaySo() throws Exception {
        // The default screen is closed and rebuilt after the backend stops, so its very first load
        // fails.
        controller.close();
        TestHosts.stopBackend();
        controller = Robolectric.buildActivity(VoiceBagActivity.class).setup();
        bags = controller.get();
        assertTrue(TestHosts.idleUntil(() -> "网络状态不稳定,请稍后再试".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(((SwipeRefreshLayout) bags.findViewById(R.id.voice_bag_refresh_layout)).isRefreshing());
        // All bags, a second later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowToast.reset();
        bags.findViewById(R.id.r2).performClick();
        assertTrue(TestHosts.idleUntil(() -> "网络状态不稳定,请稍后再试".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(((SwipeRefreshLayout) bags.findViewById(R.id.voice_bag_refresh_layout)).isRefreshing());
    }

    @Test
    public void addOpensTuningWhenConnectedAndTheRemoteOtherwise() {
        // With the device marked connected, the add button opens VoiceActivity with voicepztype
        // 10.
        bags.findViewById(R.id.toolbar_layout_heart).performClick();
        Intent tuning = shadowOf(bags).getNextStartedActivity();
        assertEquals(VoiceActivity.class.getName(), tuning.getComponent().getClassName());
        assertEquals(10, tuning.getIntExtra("voicepztype", 0));

        // Storing IS_CONNECT false under the current wifi name's key makes the same click open the
        // remote screen instead.
        SharedPreferencesUtils.putBoolean(WifiManagerUtils.getWifiName(bags), "IS_CONNECT", false);
        bags.findViewById(R.id.toolbar_layout_heart).performClick();
        Intent remote = shadowOf(bags).getNextStartedActivity();
        assertEquals(HardwareControlActivity.class.getName(), remote.getComponent().getClassName());
        assertEquals(0, remote.getIntExtra("control_type", -1));
    }

    /** The list row whose name reads name, after laying the screen out; null if none. */
    private View row(String name) {
        // The RecyclerView only has child views after a layout pass, and getChildCount counts
        // attached rows only; an exact 1080 by 6000 layout gives room for many rows at once.
        View decor = bags.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 6000);
        RecyclerView list = bags.findViewById(R.id.voice_bag_recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.item_voice_bag_name))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Throws if the id is missing from the row or is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Map<String, Object> bag(String name) throws Exception {
        // Lock on the store while scanning the bags list; the map returned is the stored entry
        // itself.
        synchronized (TestHosts.backend().store()) {
            for (Map<String, Object> bag : TestHosts.backend().store().bags) {
                if (name.equals(bag.get("bag_name"))) {
                    return bag;
                }
            }
        }
        // Null once a bag is deleted, which the delete test waits for.
        return null;
    }

    private static String obj(String line) {
        // A null line means logged() timed out, so the test fails here with a clear assertion.
        assertNotNull(line);
        // Parses from the first brace to the end of the line and returns the obj member as a
        // string.
        return new Gson().fromJson(line.substring(line.indexOf('{')), JsonObject.class).get("obj").getAsString();
    }

    private static int mark() throws Exception {
        // The current log length, which is the index of the first line written afterwards.
        return TestHosts.device().size();
    }

    /** The first speaker log line after line from that holds text, waiting up to 10 s; null if none. */
    private static String logged(int from, String text) throws Exception {
        // One-element array so the lambda can pass the match out.
        String[] found = new String[1];
        // The wait's result is ignored; a timeout simply leaves found[0] null.
        TestHosts.idleUntil(() -> {
            List<String> log = TestHosts.device();
            // Math.min keeps subList valid if the log is now shorter than from, e.g. from 12 with
            // 10 lines searches nothing.
            for (String line : log.subList(Math.min(from, log.size()), log.size())) {
                if (line.contains(text)) {
                    found[0] = line;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
