/*
 * Drives advanced tuning (VoiceActivity), its channel detail page (VoiceDetailsActivity) and
 * simple tuning (SimpleVoiceActivity) under Robolectric, checking both what the screens show and
 * which frames reach the device in TestHosts. Each check follows one pattern: mark() records the
 * device log's length, the screen is driven, and logged() waits for a later log line holding the
 * expected JSON fragments. Replies come either from a real exchange (speakerReply) or are handed
 * straight to a screen's listener by answer() once openSilent or the simple-tuning test has stored
 * SILENT as the send address. Every controller made by open() is kept in opened so tearDown can
 * close it before it restores the device's default profile.
 */
package com.xh.starloop.mvp.usercenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.xh.starloop.R;
import com.xh.starloop.TestHosts;
import com.xh.starloop.UdpSingleton;
import com.xh.starloop.mvp.hardware.model.ActionDto;
import com.xh.starloop.mvp.hardware.ui.activity.HardwareControlActivity;
import com.xh.starloop.mvp.usercenter.ui.activity.SimpleVoiceActivity;
import com.xh.starloop.mvp.usercenter.ui.activity.VoiceActivity;
import com.xh.starloop.mvp.usercenter.ui.activity.VoiceBagActivity;
import com.xh.starloop.mvp.usercenter.ui.activity.VoiceDetailsActivity;
import com.xh.starloop.util.ScreenUtils;
import com.xh.starloop.util.SharedPreferencesUtils;
import com.xh.starloop.util.WifiManagerUtils;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** T1-T3: advanced tuning, channel detail and simple tuning against the stand-in speaker. */
@RunWith(RobolectricTestRunner.class)
public class TuningJobsTest {
    /** The host end of the speaker's link: nothing answers there. */
    private static final String SILENT = "10.231.7.1";
    /**
     * Every controller made by open(), closed in tearDown; a test that closes one itself also
     * removes it here so it is not closed a second time.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Each test starts logged in and connected, so the log read by mark() and logged() and the
        // store read by savedBag() are ready before any screen opens.
        TestHosts.login();
        TestHosts.connectDevice();
    }

    @After
    public void tearDown() throws Exception {
        // Activities of one test would otherwise stay alive into the next and keep listening on
        // the shared UdpSingleton.
        for (ActivityController<?> controller : opened) {
            controller.close();
        }
        // the 204s sent where nothing answers came back to the app's own socket stamped with this test's
        // advanced clock: the speaker's replies of the next tests must not look older than them
        UdpSingleton.SINGLETON.lastTime = 0;
        // a saved profile stays on the speaker: give it back its default one (203)
        int from = mark();
        // The shared sender is pointed back at the device, because a test may have aimed the
        // screens at SILENT, and the 203 below must reach the device for logged() to find its
        // line.
        UdpSingleton.SINGLETON.setIp(InetAddress.getByName(TestHosts.DEVICE));
        UdpSingleton.SINGLETON.sendMessage(new ActionDto(203), null);
        // Asserting the log line makes tearDown wait until the device has taken the 203, so the
        // next test starts from the default profile.
        assertNotNull(logged(from, "ACTION {\"action\":203"));
    }

    @Test
    public void advancedTuningFromTheRemoteLaysOutTheReplyResetsAndGoesBack() throws Exception {
        int from = mark();
        // The remote control screen opened with an empty push_data_string and control_type 0, the
        // extras every remote in these tests gets.
        HardwareControlActivity remote = open(HardwareControlActivity.class,
                new Intent().putExtra("push_data_string", "").putExtra("control_type", 0)).get();
        // the remote keeps its own 201 reply and hands it on
        Field kept = HardwareControlActivity.class.getDeclaredField("feedBackDto");
        kept.setAccessible(true);
        assertTrue(TestHosts.idleUntil(() -> kept.get(remote) != null));
        remote.findViewById(R.id.control_tool).performClick();
        remote.getPopupWindow().getContentView().findViewById(R.id.btnAdvancedTuning).performClick();
        Intent intent = shadowOf(remote).getNextStartedActivity();
        assertEquals(VoiceActivity.class.getName(), intent.getComponent().getClassName());
        // voicepztype 2 is the value the remote passes when it starts advanced tuning.
        assertEquals(2, intent.getIntExtra("voicepztype", -1));

        // A fresh mark, so that logged() matches only the 204 sent by VoiceActivity and not the
        // remote's earlier traffic.
        from = mark();
        VoiceActivity voice = open(VoiceActivity.class, intent).get();
        assertNotNull(logged(from, "ACTION {\"action\":204"));
        // The screen is ready when isGetInfos() is set and the device's default profile has laid
        // out as 5.1; the progress dialog must be gone by then.
        assertTrue(TestHosts.idleUntil(() -> voice.isGetInfos() && "5.1调音".equals(text(voice, R.id.toolbar_layout_title))));
        assertFalse(voice.getPd().isShowing());

        voice.findViewById(R.id.voice_reset).performClick();
        // The reset is looked up from the same mark as the 204, since the reset's 203 can only
        // come after it.
        assertNotNull(logged(from, "ACTION {\"action\":203"));

        voice.findViewById(R.id.toolbar_layout_back_img).performClick();
        // Back does not just finish: it starts the remote again and finishes itself.
        assertEquals(HardwareControlActivity.class.getName(), shadowOf(voice).getNextStartedActivity().getComponent().getClassName());
        assertTrue(voice.isFinishing());
    }

    @Test
    public void eachSpeakerLayoutShowsItsChannels() throws Exception {
        // One real reply is fetched once and reused for all six layouts, changing only its arg1.
        String reply = speakerReply();
        String[] titles = {"3.1调音", "3.1Max调音", "5.1调音", "5.1Max调音", "7.1调音", "7.1Max调音"};
        // Expected top margin of the subwoofer button, in dp, for layouts 0 to 5; for example
        // layout 4 (7.1) expects dip2px(280).
        int[] subwooferTopDp = {320, 320, 300, 320, 280, 330};
        for (int layout = 0; layout < 6; layout++) {
            VoiceActivity voice = openSilent();
            // replaceFirst swaps only the first "arg1": number, the one that selects the layout;
            // for layout 3 the reply then carries "arg1":3 and the title must read 5.1Max调音.
            answer(voice.getListener(), reply.replaceFirst("\"arg1\":\\d+", "\"arg1\":" + layout));
            // The reply is handled on the main looper, so it is idled briefly before the views are
            // read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Odd layouts are the Max variants: 1, 3 and 5.
            boolean max = layout % 2 == 1;
            assertEquals(titles[layout], text(voice, R.id.toolbar_layout_title));
            assertEquals(max, voice.isMax());
            // Visibility rules checked per layout: zz3 is hidden in Max layouts, the sdhr speaker
            // shows only in Max, the hr pair from 5.1 on (layout 2 and up) and the hhr pair only
            // for 7.1 (layout 4 and up).
            assertEquals(max ? View.GONE : View.VISIBLE, voice.findViewById(R.id.zz3).getVisibility());
            assertEquals(max ? View.VISIBLE : View.INVISIBLE, voice.findViewById(R.id.voice_sdhr_left).getVisibility());
            assertEquals(layout >= 2 ? View.VISIBLE : View.INVISIBLE, voice.findViewById(R.id.voice_hr_left).getVisibility());
            assertEquals(layout >= 4 ? View.VISIBLE : View.INVISIBLE, voice.findViewById(R.id.voice_hhr_left).getVisibility());
            RelativeLayout.LayoutParams sub = (RelativeLayout.LayoutParams) voice.findViewById(R.id.voic_dyp).getLayoutParams();
            assertEquals(ScreenUtils.INSTANCE.dip2px(voice, subwooferTopDp[layout]), sub.topMargin);
        }
    }

    @Test
    public void channelDetailReachesTheSpeakerAndTheSavedBag() throws Exception {
        // The bag list's heart button starts VoiceActivity, and that started intent is what opens
        // tuning here, as saving a bag needs this path.
        ActivityController<VoiceBagActivity> bags = open(VoiceBagActivity.class, null);
        bags.get().findViewById(R.id.toolbar_layout_heart).performClick();
        ActivityController<VoiceActivity> tuning = open(VoiceActivity.class, shadowOf(bags.get()).getNextStartedActivity());
        VoiceActivity voice = tuning.get();
        assertTrue(TestHosts.idleUntil(() -> voice.isGetInfos() && "5.1调音".equals(text(voice, R.id.toolbar_layout_title))));
        // The profile as the device sent it, decoded to ints; indexes 40, 41 and 44 are the ones
        // this test changes and checks later.
        int[] profile = ints(voice.getFeedBackDto().getObj());

        voice.findViewById(R.id.voic_dyp).performClick();
        // The subwoofer button starts the detail page for a result, with INT_TYPE 2.
        Intent intent = shadowOf(voice).getNextStartedActivityForResult().intent;
        assertEquals(2, intent.getIntExtra("INT_TYPE", 0));
        // Tuning is paused while the detail page is in front and resumed after it closes, as the
        // platform would do.
        tuning.pause();
        ActivityController<VoiceDetailsActivity> details = open(VoiceDetailsActivity.class, intent);
        VoiceDetailsActivity detail = details.get();
        LinearLayout bands = detail.findViewById(R.id.dyll);
        assertEquals(8, bands.getChildCount());
        int from = mark();
        // Band child 2 is sent with arg4 3 (and child 3 with arg4 4 in the next test), so arg4 is
        // the child index plus one.
        drag(bands.getChildAt(2).findViewById(R.id.item_seekbar), 35);
        assertEquals("-3db", ((TextView) bands.getChildAt(2).findViewById(R.id.item_button_text)).getText().toString());
        // Both gain expectations fit gain = progress − 38: band progress 35 gives −3 and ddp
        // progress 30 gives −8 (arg2 0).
        drag(detail.findViewById(R.id.ddp_seekBar), 30);
        // Distance progress 9 is expected on the device as arg2 2 with arg3 45, and as 45 in
        // profile[40] of the saved bag, so the value sent is progress × 5.
        drag(detail.findViewById(R.id.distance_seekbar), 9);
        // The noise button toggles: on turns its label to 关闭噪音 and sends 202 with arg2 1 arg3 1;
        // leaving the page sends 202 with arg2 0 arg3 1.
        detail.findViewById(R.id.txt_open_noise).performClick();
        assertEquals("关闭噪音", text(detail, R.id.txt_open_noise));
        assertNotNull(logged(from, "\"action\":200", "\"arg1\":4,\"arg2\":1,\"arg3\":-3,\"arg4\":3"));
        assertNotNull(logged(from, "\"action\":200", "\"arg1\":4,\"arg2\":0,\"arg3\":-8"));
        assertNotNull(logged(from, "\"action\":200", "\"arg1\":4,\"arg2\":2,\"arg3\":45"));
        assertNotNull(logged(from, "\"action\":202", "\"arg1\":4,\"arg2\":1,\"arg3\":1"));
        detail.findViewById(R.id.toolbar_layout_back_img).performClick();
        assertTrue(detail.isFinishing());
        details.close();
        // This controller is closed here, so it leaves opened and tearDown does not close it
        // again.
        opened.remove(details);
        assertNotNull(logged(from, "\"action\":202", "\"arg1\":4,\"arg2\":0,\"arg3\":1"));
        tuning.resume();

        // The commplent button opens the rename dialog; the save is on its negative button.
        voice.findViewById(R.id.toolbar_layout_commplent).performClick();
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) name.findViewById(R.id.rename_edit)).setText("低音加强");
        from = mark();
        name.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The bag is saved on the backend asynchronously, so the store is polled until a bag of
        // this name appears.
        assertTrue(TestHosts.idleUntil(() -> savedBag("低音加强") != null));
        Map<String, Object> bag = savedBag("低音加强");
        // The model of a bag saved from advanced tuning is stored as the string "2".
        assertEquals("2", bag.get("model"));
        // The saved data must equal the opening profile with exactly the three changes made on the
        // detail page: distance at 40, ddp at 41 and band 2 at 44.
        profile[40] = 45;
        profile[41] = -8;
        profile[44] = -3;
        assertArrayEquals(profile, ints((String) bag.get("data")));
        // The 201 sent to the device carries the same base64 obj as the saved bag.
        assertEquals(bag.get("data"), obj(logged(from, "ACTION {\"action\":201")));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void centreButtonOfTheMainLayoutOpensCentreTuning() throws Exception {
        VoiceActivity voice = tuning();
        voice.findViewById(R.id.voice_sbar).performClick();
        // voice_sbar starts the same detail activity, for a result, with INT_TYPE 1 and the centre
        // title.
        Intent intent = shadowOf(voice).getNextStartedActivityForResult().intent;
        assertEquals(VoiceDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("INT_TYPE", 0));
        assertEquals("中置调音", intent.getStringExtra("title_name"));
    }

    @Test
    public void aBandTouchedWithoutAChangeKeepsItsOwnGain() throws Exception {
        VoiceActivity voice = tuning();
        int[] profile = ints(voice.getFeedBackDto().getObj());
        VoiceDetailsActivity detail = subwoofer(voice);
        LinearLayout bands = detail.findViewById(R.id.dyll);
        int from = mark();
        // Band 2 is changed first so that a later mistake would show up as band 3 sending band 2's
        // −3.
        drag(bands.getChildAt(2).findViewById(R.id.item_seekbar), 35);
        SeekBar next = bands.getChildAt(3).findViewById(R.id.item_seekbar);
        // A touch on band 3 that starts and stops without moving must still send band 3's own
        // gain, profile[45], with arg4 4.
        shadowOf(next).getOnSeekBarChangeListener().onStartTrackingTouch(next);
        shadowOf(next).getOnSeekBarChangeListener().onStopTrackingTouch(next);
        assertNotNull(logged(from, "\"action\":200", "\"arg1\":4,\"arg2\":1,\"arg3\":" + profile[45] + ",\"arg4\":4"));
        detail.findViewById(R.id.toolbar_layout_back_img).performClick();
        // saved() is read after back, which is when the detail page writes the settings for the
        // current Wi-Fi.
        assertEquals(-3, saved()[44]);
        assertEquals(profile[45], saved()[45]);
    }

    @Test
    public void resetGivesTheSpeakerAndTheSavedSettingsTheOpeningValuesAgain() throws Exception {
        VoiceActivity voice = tuning();
        int[] profile = ints(voice.getFeedBackDto().getObj());
        VoiceDetailsActivity detail = subwoofer(voice);
        LinearLayout bands = detail.findViewById(R.id.dyll);
        drag(bands.getChildAt(2).findViewById(R.id.item_seekbar), 35);
        drag(detail.findViewById(R.id.ddp_seekBar), 30);
        int from = mark();
        // The detail page's commplent is its reset: it puts every changed value back to the
        // opening profile, updates the label and sends each one to the device.
        detail.findViewById(R.id.toolbar_layout_commplent).performClick();
        assertEquals(profile[44] + "db", ((TextView) bands.getChildAt(2).findViewById(R.id.item_button_text)).getText().toString());
        assertNotNull(logged(from, "\"action\":200", "\"arg1\":4,\"arg2\":1,\"arg3\":" + profile[44] + ",\"arg4\":3"));
        // The trailing comma keeps the match exact, so for example −8 cannot match −80.
        assertNotNull(logged(from, "\"action\":200", "\"arg1\":4,\"arg2\":0,\"arg3\":" + profile[41] + ","));
        detail.findViewById(R.id.toolbar_layout_back_img).performClick();
        int[] saved = saved();
        assertEquals(profile[44], saved[44]);
        assertEquals(profile[41], saved[41]);
    }

    @Test
    public void noReplyOffersToAskAgain() throws Exception {
        // With SILENT as the address the 204 gets no answer, so the progress dialog stays up.
        VoiceActivity voice = openSilent();
        assertTrue(voice.getPd().isShowing());
        // After four seconds without a reply the retry dialog shows and the progress dialog
        // closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否重新获取音效配置?", shadowOf(retry).getMessage().toString());
        assertFalse(voice.getPd().isShowing());

        // The positive button asks again and shows progress again; with no reply a second,
        // separate retry dialog comes after five seconds, and its negative button only closes it.
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(voice.getPd().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(retry, again);
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isShowing());
    }

    @Test
    public void replyAskingForAPasswordIsLaidOutOnlyAfterTheRightOne() throws Exception {
        // arg3 set to 1 marks the reply as one that asks for a password before it is laid out.
        String reply = speakerReply().replaceFirst("\"arg3\":\\d+", "\"arg3\":1");
        VoiceActivity voice = openSilent();
        shadowOf(Looper.getMainLooper()).idle();
        answer(voice.getListener(), reply);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请输入验证密码!", shadowOf(password).getMessage().toString());
        // Until the password is given the title still reads 7.1Max调音; the reply's own 5.1 layout
        // appears only after the right one.
        assertEquals("7.1Max调音", text(voice, R.id.toolbar_layout_title));

        // An empty entry and a wrong one each give their toast and leave the dialog open; only
        // ADMIN_PASSWORD closes it.
        enterPassword(password, "");
        assertEquals("请输入密码!", ShadowToast.getTextOfLatestToast());
        enterPassword(password, "123456");
        assertEquals("密码错误!", ShadowToast.getTextOfLatestToast());
        assertTrue(password.isShowing());
        enterPassword(password, "ADMIN_PASSWORD");
        assertFalse(password.isShowing());
        assertEquals("5.1调音", text(voice, R.id.toolbar_layout_title));
    }

    @Test
    public void simpleTuningFromTheRemoteSetsCentreAndSidesResetsAndSaves() throws Exception {
        HardwareControlActivity remote = open(HardwareControlActivity.class,
                new Intent().putExtra("push_data_string", "").putExtra("control_type", 0)).get();
        remote.findViewById(R.id.control_tool).performClick();
        remote.getPopupWindow().getContentView().findViewById(R.id.btnSimpleTuning).performClick();
        int from = mark();
        SimpleVoiceActivity simple = open(SimpleVoiceActivity.class, shadowOf(remote).getNextStartedActivity()).get();
        // The profile is taken from the device's REPLY line for the 201 that simple tuning asked
        // for, logged after the mark.
        int[] profile = ints(obj(logged(from, "REPLY {\"action\":201")));
        SeekBar centre = simple.findViewById(R.id.ddp_seekBar);
        SeekBar sides = simple.findViewById(R.id.ddp_seekBar2);
        // Each slider shows its value plus 20: centre from profile[15], sides from profile[2]; so
        // progress 25 means 5db.
        assertTrue(TestHosts.idleUntil(() -> centre.getProgress() == profile[15] + 20 && sides.getProgress() == profile[2] + 20));

        from = mark();
        drag(centre, 25);
        // One sides drag to 17 (−3) is sent twice, once for arg1 1 and once for arg1 3, while the
        // centre goes as arg1 2.
        drag(sides, 17);
        assertEquals("5db", text(simple, R.id.ddp_buttom_text));
        assertNotNull(logged(from, "\"action\":200", "\"arg1\":2,\"arg2\":0,\"arg3\":5,"));
        assertNotNull(logged(from, "\"action\":200", "\"arg1\":1,\"arg2\":0,\"arg3\":-3,"));
        assertNotNull(logged(from, "\"action\":200", "\"arg1\":3,\"arg2\":0,\"arg3\":-3,"));

        from = mark();
        // Reset puts the centre slider back to its opening progress and resends the sides from
        // profile[2] as arg1 3.
        simple.findViewById(R.id.toolbar_layout_commplent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(profile[15] + 20, centre.getProgress());
        assertNotNull(logged(from, "\"action\":200", "\"arg1\":3,\"arg2\":0,\"arg3\":" + profile[2] + ","));

        // setProgress without a finished drag sends nothing; back then asks whether to save.
        centre.setProgress(25);
        simple.onBackPressed();
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        from = mark();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The saved 201 holds 39 ints: the centre's 5 lands at index 2, the sides' opening value
        // at index 15, and index 26 holds 3.
        int[] saved = ints(obj(logged(from, "ACTION {\"action\":201")));
        assertEquals(39, saved.length);
        assertEquals(5, saved[2]);
        assertEquals(profile[2], saved[15]);
        assertEquals(3, saved[26]);
        assertTrue(simple.isFinishing());
    }

    @Test
    public void simpleTuningReportsABadReplyAndAsksForTheReplysPassword() throws Exception {
        String reply = speakerReply();
        // The profile is read from the same reply that is later handed over with its password flag
        // set.
        int[] profile = ints(new Gson().fromJson(reply, JsonObject.class).get("obj").getAsString());
        // The send address goes to SILENT, so the screen's own request gets no answer and only the
        // frames from answer() arrive.
        SharedPreferencesUtils.putString(WifiManagerUtils.getWifiName(RuntimeEnvironment.getApplication()), "send_address", SILENT);
        SimpleVoiceActivity simple = open(SimpleVoiceActivity.class, null).get();
        // A 201 with no obj is reported as a failed read.
        answer(simple.getListener(), "{\"action\":201}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("获取音效配置失败", ShadowToast.getTextOfLatestToast());

        answer(simple.getListener(), reply.replaceFirst("\"arg3\":\\d+", "\"arg3\":1"));
        shadowOf(Looper.getMainLooper()).idle();
        androidx.appcompat.app.AlertDialog password = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(password.isShowing());
        // The AppCompat dialog's entry has no known id here, so the first EditText under its decor
        // view is taken.
        EditText entry = editText(password.getWindow().getDecorView());
        entry.setText("ADMIN_PASSWORD");
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(password.isShowing());
        // After the right password the reply is laid out: the centre slider shows profile[15] +
        // 20.
        assertEquals(profile[15] + 20, ((SeekBar) simple.findViewById(R.id.ddp_seekBar)).getProgress());
    }

    private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // setup() runs create, start, post-create, resume and visible, so the activity is on
        // screen when returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller;
    }

    /** Advanced tuning as the bag list's 新增 opens it, once the speaker's profile is laid out. */
    private VoiceActivity tuning() throws Exception {
        ActivityController<VoiceBagActivity> bags = open(VoiceBagActivity.class, null);
        // The heart button of the bag list is its 新增, which starts advanced tuning.
        bags.get().findViewById(R.id.toolbar_layout_heart).performClick();
        VoiceActivity voice = open(VoiceActivity.class, shadowOf(bags.get()).getNextStartedActivity()).get();
        assertTrue(TestHosts.idleUntil(() -> voice.isGetInfos() && "5.1调音".equals(text(voice, R.id.toolbar_layout_title))));
        return voice;
    }

    /** The subwoofer's detail page, opened from advanced tuning. */
    private VoiceDetailsActivity subwoofer(VoiceActivity voice) {
        voice.findViewById(R.id.voic_dyp).performClick();
        // The detail page opens from the intent tuning started for a result.
        return open(VoiceDetailsActivity.class, shadowOf(voice).getNextStartedActivityForResult().intent).get();
    }

    /** The settings the detail pages saved for the current Wi-Fi. */
    private static int[] saved() {
        // The settings are stored under the current Wi-Fi name, key save_base64_data, as base64
        // ints.
        return ints(SharedPreferencesUtils.getString(WifiManagerUtils.getWifiName(RuntimeEnvironment.getApplication()), "save_base64_data"));
    }

    /** Advanced tuning as 新增 opens it, with the speaker's address pointing where nothing answers. */
    private VoiceActivity openSilent() throws Exception {
        SharedPreferencesUtils.putString(WifiManagerUtils.getWifiName(RuntimeEnvironment.getApplication()), "send_address", SILENT);
        // isFromhd false and voicepztype 10 are the extras 新增 starts advanced tuning with.
        return open(VoiceActivity.class, new Intent().putExtra("isFromhd", false).putExtra("voicepztype", 10)).get();
    }

    /** The speaker's 201 answer to advanced tuning's 204, as JSON. */
    private String speakerReply() throws Exception {
        int from = mark();
        // A null intent is enough for VoiceActivity to send its 204; the controller goes into
        // opened and is closed in tearDown.
        open(VoiceActivity.class, null);
        String line = logged(from, "REPLY {\"action\":201");
        assertNotNull(line);
        // The log line is prefixed, so everything before the first brace is cut off.
        return line.substring(line.indexOf('{'));
    }

    /** Hands a reply frame (header, JSON, trailer) to a screen's 201 listener as UdpSingleton does. */
    private static void answer(UdpSingleton.ReturnDatagramPacketListener listener, String json) {
        // Frame layout: byte 0 is 7, bytes 1 to 4 hold the body length as a big-endian int, the
        // JSON starts at offset 50, and 21 zero bytes follow; a 100-byte JSON makes a 171-byte
        // packet.
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ByteBuffer frame = ByteBuffer.allocate(body.length + 71);
        frame.put((byte) 7).putInt(body.length);
        frame.position(50);
        frame.put(body);
        listener.returnData(new DatagramPacket(frame.array(), frame.capacity()));
    }

    private static void enterPassword(AlertDialog dialog, String password) {
        ((EditText) shadowOf(dialog).getView()).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves a slider as a finished drag does. */
    private static void drag(View bar, int progress) {
        SeekBar seekBar = (SeekBar) bar;
        // setProgress alone reports onProgressChanged with fromUser false; the listener's
        // onStopTrackingTouch is called after it to finish the drag.
        seekBar.setProgress(progress);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    /**
     * Depth-first search in child order; returns the first EditText found, or null when the tree
     * has none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int[] ints(String base64) {
        // ByteBuffer reads big-endian by default; bytes past the last whole int are dropped, so
        // 156 decoded bytes give 39 ints.
        ByteBuffer bytes = ByteBuffer.wrap(Base64.decode(base64, Base64.DEFAULT));
        int[] ints = new int[bytes.remaining() / 4];
        bytes.asIntBuffer().get(ints);
        return ints;
    }

    private static String obj(String line) {
        assertNotNull(line);
        // Fails the test at once when logged() found no line.
        return new Gson().fromJson(line.substring(line.indexOf('{')), JsonObject.class).get("obj").getAsString();
    }

    private static Map<String, Object> savedBag(String name) throws Exception {
        // The store is iterated under its own lock, since the backend writes bags from other
        // threads.
        synchronized (TestHosts.backend().store()) {
            for (Map<String, Object> bag : TestHosts.backend().store().bags) {
                if (name.equals(bag.get("bag_name"))) {
                    return bag;
                }
            }
        }
        return null;
    }

    private static int mark() throws Exception {
        // The current length of the device log, the index logged() starts searching from.
        return TestHosts.device().size();
    }

    /** The first speaker log line after line from that holds every part, waiting up to 10 s; null if none. */
    private static String logged(int from, String... parts) throws Exception {
        String[] found = new String[1];
        // The single-element array carries the matching line out of the lambda.
        TestHosts.idleUntil(() -> {
            List<String> log = TestHosts.device();
            // The start is clamped with Math.min so a log shorter than the mark gives an empty
            // sublist.
            for (String line : log.subList(Math.min(from, log.size()), log.size())) {
                boolean all = true;
                for (String part : parts) {
                    all &= line.contains(part);
                }
                if (all) {
                    found[0] = line;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
