/*
 * Drives HomeActivity's user tab and each screen it leads to under Robolectric: profile, region
 * and avatar edits, device strip, collections, messages, update and about, logout, signed web
 * pages, Wi-Fi provisioning and login by scanned code. Every result is checked both on screen and
 * in the backend's Store, read under its lock through store(). setUp logs in and clears static
 * state that an earlier test may have left; tearDown resets RxJavaPlugins, because holdRequests
 * and the crash test replace the IO scheduler and the error handler. The tests start screens from
 * intents, wait with TestHosts.idleUntil for asynchronous answers, and call layout() so
 * RecyclerView rows exist before they are clicked.
 */
package com.xh.starloop.mvp.usercenter;

import static com.xh.starloop.TestHosts.build;
import static com.xh.starloop.TestHosts.next;
import static com.xh.starloop.TestHosts.tap;
import static com.xh.starloop.TestHosts.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.xh.starloop.R;
import com.xh.starloop.StarLoopApplication;
import com.xh.starloop.TestHosts;
import com.xh.starloop.common.activity.WebViewActivity;
import com.xh.starloop.home.ui.activity.HomeActivity;
import com.xh.starloop.model.UserModel;
import com.xh.starloop.model.dto.TypeListDto;
import com.xh.starloop.mvp.login.ui.activity.LoginActivity;
import com.xh.starloop.mvp.login.ui.activity.LoginStepTwoActivity;
import com.xh.starloop.mvp.music.ui.activity.CollectionMusicSpecialActivity;
import com.xh.starloop.mvp.usercenter.adapter.CollectionMusicAdapter;
import com.xh.starloop.mvp.usercenter.adapter.MessageAdapter;
import com.xh.starloop.mvp.usercenter.model.dto.CollectionListDto;
import com.xh.starloop.mvp.usercenter.model.dto.DeviceEntity;
import com.xh.starloop.mvp.usercenter.model.dto.MessageDto;
import com.xh.starloop.mvp.usercenter.model.dto.UserInfoDto;
import com.xh.starloop.mvp.usercenter.ui.activity.AboutActivity;
import com.xh.starloop.mvp.usercenter.ui.activity.AreaActivity;
import com.xh.starloop.mvp.usercenter.ui.activity.ChooseDeviceActivity;
import com.xh.starloop.mvp.usercenter.ui.activity.CityActivity;
import com.xh.starloop.mvp.usercenter.ui.activity.DeviceSettingActivity;
import com.xh.starloop.mvp.usercenter.ui.activity.ProvinceActivity;
import com.xh.starloop.mvp.usercenter.ui.activity.UserCollectionActivity;
import com.xh.starloop.mvp.usercenter.ui.activity.UserProfileActivity;
import com.xh.starloop.mvp.usercenter.ui.activity.UserProfileEditNameActivity;
import com.xh.starloop.mvp.usercenter.ui.fragment.UserCenterFragment;
import com.xh.starloop.mvp.usercenter.ui.fragment.UserCollectionMusicFragment;
import com.xh.starloop.mvp.usercenter.ui.message.activity.IntelligenActivity;
import com.xh.starloop.mvp.usercenter.ui.message.activity.MessageActivity;
import com.xh.starloop.mvp.usercenter.ui.message.activity.MessageDetailsActivity;
import com.xh.starloop.mvp.video.ui.activity.VideoDetailsActivity;
import com.xh.starloop.net.Network;
import com.xh.starloop.util.Encryption;
import com.xh.starloop.util.SharedPreferencesUtils;
import com.xh.starloop.util.ToastUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import stubs.backend.Store;

/** The user-center jobs U1–U12 from HomeActivity's user tab (btnHomePage's btnId) with the seed user logged in. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterJobsTest {
    /**
     * The btnId extra that selects the user page; logout must start HomeActivity again with this
     * same value.
     */
    private static final int USER_TAB = R.id.navigation_user;
    /**
     * Key of the logged-in user in the store's users map, and the number the reset-password screen
     * must receive.
     */
    private static final String PHONE = "13800138000";
    /**
     * The logged-in model; its id builds read marks as "id|message" and filters the store's
     * bindings and collections.
     */
    private UserModel user;

    @Before
    public void setUp() throws Exception {
        user = TestHosts.login();
        // Process-wide state another test may have left: ToastUtils' one toast, FileProvider's roots (each test
        // has its own folders), the reload flag of the strip.
        for (String field : new String[] {"toast", "oldMsg"}) {
            java.lang.reflect.Field f = ToastUtils.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        }
        // sCache is FileProvider's static map of path strategies per authority; clearing it makes
        // the next getUriForFile build its roots from this test's folders.
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        StarLoopApplication.USER__DEVICE_UPDATE = false;
    }

    @After
    public void tearDown() {
        // Without this reset a held IO scheduler or a custom error handler would carry over into
        // the next test.
        RxJavaPlugins.reset();
    }

    @Test
    public void u1HeaderShowsTheProfileAvatarAndUnreadDot() throws Exception {
        // All of this user's read marks are removed, so every message is unread and the red dot
        // must show.
        store(s -> s.readMarks.removeIf(m -> m.startsWith(user.getId() + "|")));
        HomeActivity home = userTab();
        assertEquals(store(s -> s.users.get(PHONE).name), text(home, R.id.user_center_layout_name));
        assertEquals(store(s -> s.users.get(PHONE).signature), text(home, R.id.user_center_layout_signature));
        assertEquals(store(s -> s.users.get(PHONE).introduction), text(home, R.id.user_center_personal_desc));
        assertEquals(View.VISIBLE, home.findViewById(R.id.user_center_message_red).getVisibility());
        assertEquals("1.0", text(home, R.id.version_name_text));
        assertTrue(avatarShown(home));
    }

    @Test
    public void u1DotStaysHiddenOnceEveryMessageIsRead() throws Exception {
        // Marking messages 1, 2 and 3 read covers every message the list shows, so the dot stays
        // invisible.
        store(s -> s.readMarks.addAll(Arrays.asList(user.getId() + "|1", user.getId() + "|2", user.getId() + "|3")));
        HomeActivity home = userTab();
        assertEquals(View.INVISIBLE, home.findViewById(R.id.user_center_message_red).getVisibility());
    }

    @Test
    public void u2DeviceStripOpensAddOrTheDevicesSettings() throws Exception {
        HomeActivity home = userTab();
        RecyclerView strip = home.findViewById(R.id.user_center_recy);
        List<String> devices = devices();
        // The strip always has one tile more than the bound devices: tile 0 adds a device and tile
        // 1 is the first device in the backend's order.
        assertTrue(TestHosts.idleUntil(() -> strip.getAdapter().getItemCount() == devices.size() + 1));
        // Rows exist only after measure and layout, so the decor view is laid out before
        // getChildAt.
        layout(home);
        assertEquals(home.getString(R.string.add_device), ((TextView) strip.getChildAt(0).findViewById(R.id.user_center_device_item_name)).getText().toString());
        strip.getChildAt(0).performClick();
        assertEquals(ChooseDeviceActivity.class.getName(), next(home).getComponent().getClassName());
        strip.getChildAt(1).performClick();
        Intent settings = next(home);
        assertEquals(DeviceSettingActivity.class.getName(), settings.getComponent().getClassName());
        // The settings screen gets the tapped device as data and the whole list as list.
        assertEquals(devices.get(0), ((DeviceEntity.MyDevice) settings.getSerializableExtra("data")).getDevice_sn());
        assertEquals(devices.size(), ((List<?>) settings.getSerializableExtra("list")).size());
    }

    @Test
    public void u2StripListsEachDeviceOnceWhenRefreshesOverlapOrFail() throws Exception {
        HomeActivity home = userTab();
        RecyclerView strip = home.findViewById(R.id.user_center_recy);
        List<String> devices = devices();
        assertTrue(TestHosts.idleUntil(() -> strip.getAdapter().getItemCount() == devices.size() + 1));
        // Two refreshes are held, then sent one after the other, so their answers overlap; the
        // strip must still list each device once.
        List<Runnable> held = holdRequests();
        pull(home);
        pull(home);
        // A null handler puts back the default IO scheduler for requests made from here on.
        RxJavaPlugins.setIoSchedulerHandler(null);
        // Iterating a copy, since a held task that schedules more IO work adds it to held while
        // the loop runs.
        for (Runnable request : new ArrayList<>(held)) request.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(devices.size() + 1, strip.getAdapter().getItemCount());
        // No network: the strip keeps its devices and a tile still opens its own.
        TestHosts.stopBackend();
        pull(home);
        assertTrue(TestHosts.idleUntil(() -> "网络状态不稳定,请稍后再试".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(devices.size() + 1, strip.getAdapter().getItemCount());
        layout(home);
        strip.getChildAt(1).performClick();
        assertEquals(devices.get(0), ((DeviceEntity.MyDevice) next(home).getSerializableExtra("data")).getDevice_sn());
    }

    @Test
    public void u2LeavingBeforeTheStripArrivesCrashesNothing() throws Exception {
        // Built through a controller rather than build(), so the test can destroy the activity
        // itself.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("btnId", USER_TAB)).setup();
        HomeActivity home = controller.get();
        assertTrue(TestHosts.idleUntil(() -> userPage(home) != null && userPage(home).getView() != null
                && text(home, R.id.user_center_layout_name).length() > 0));
        List<Runnable> held = holdRequests();
        pull(home);
        pull(home);
        // The activity is destroyed while both refreshes are still held.
        controller.pause().stop().destroy();
        RxJavaPlugins.setIoSchedulerHandler(null);
        List<Throwable> crashes = new ArrayList<>();
        // Errors Rx cannot deliver go to this list instead of the thread's uncaught handler, so a
        // crash shows as a non-empty list.
        RxJavaPlugins.setErrorHandler(crashes::add);
        // One refresh is answered, the other finds no network.
        held.get(0).run();
        TestHosts.stopBackend();
        held.get(1).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void u3EditNicknameGenderAndBirthday() throws Exception {
        UserProfileActivity profile = profile(userTab());
        assertEquals(store(s -> s.users.get(PHONE).name), text(profile, R.id.user_profile_nickname));
        UserProfileEditNameActivity edit = editor(profile, R.id.user_profile_nickname_rl, 0);
        EditText field = edit.findViewById(R.id.user_center_edit_profile_edit_name);
        assertEquals(store(s -> s.users.get(PHONE).name), field.getText().toString());
        // The suffix makes the new name differ from the stored one, so the save is seen in both
        // the store and USER_INFO.
        String name = "星环" + System.nanoTime() % 1000;
        field.setText(name);
        edit.findViewById(R.id.toolbar_layout_commplent).performClick();
        assertTrue(TestHosts.idleUntil(edit::isFinishing));
        assertEquals(name, store(s -> s.users.get(PHONE).name));
        assertEquals(name, SharedPreferencesUtils.getObject("USER_INFO", UserInfoDto.UserInfo.class).getName());

        profile.findViewById(R.id.user_profile_sex_rl).performClick();
        Dialog sex = ShadowDialog.getLatestDialog();
        ((NumberPicker) sex.findViewById(R.id.options1)).setValue(1);
        sex.findViewById(R.id.tv_finish).performClick();
        assertTrue(TestHosts.idleUntil(() -> "女".equals(text(profile, R.id.user_profile_sex))));
        assertEquals("female", store(s -> s.users.get(PHONE).gender));

        profile.findViewById(R.id.user_profile_birthday_rl).performClick();
        Dialog birthday = ShadowDialog.getLatestDialog();
        ((NumberPicker) birthday.findViewById(R.id.year)).setValue(2000);
        ((NumberPicker) birthday.findViewById(R.id.month)).setValue(2);
        ((NumberPicker) birthday.findViewById(R.id.day)).setValue(29);
        birthday.findViewById(R.id.tv_finish).performClick();
        assertTrue(TestHosts.idleUntil(() -> "2000-02-29".equals(text(profile, R.id.user_profile_birthday))));
        assertEquals("2000-02-29", store(s -> s.users.get(PHONE).birthday));
        // The name from the first edit survives the gender and birthday saves.
        assertEquals(name, store(s -> s.users.get(PHONE).name));
    }

    @Test
    public void u3EditRefusesEmptyTextAndNicknamesOverTwentyCharacters() throws Exception {
        UserProfileActivity profile = profile(userTab());
        String name = store(s -> s.users.get(PHONE).name);
        UserProfileEditNameActivity edit = editor(profile, R.id.user_profile_nickname_rl, 0);
        EditText field = edit.findViewById(R.id.user_center_edit_profile_edit_name);
        // 21 characters, one over the 20 allowed for a nickname.
        field.setText("一二三四五六七八九十一二三四五六七八九十一");
        edit.findViewById(R.id.toolbar_layout_commplent).performClick();
        assertEquals("用户名最长不能超过20个字符", ShadowToast.getTextOfLatestToast());
        // The delete icon empties the field, and saving empty gives its own toast.
        edit.findViewById(R.id.user_profile_edit_delet_img).performClick();
        assertEquals("", field.getText().toString());
        edit.findViewById(R.id.toolbar_layout_commplent).performClick();
        assertEquals("修改资料不能为空", ShadowToast.getTextOfLatestToast());
        // After a second the editor is still open and the stored name unchanged, so neither
        // refused save went out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(edit.isFinishing());
        assertEquals(name, store(s -> s.users.get(PHONE).name));
        // The limit is the nickname's only: a longer introduction is saved.
        UserProfileEditNameActivity intro = editor(profile, R.id.user_profile_introduce_rl, 1);
        String text = "一二三四五六七八九十一二三四五六七八九十一二三" + System.nanoTime() % 1000;
        ((EditText) intro.findViewById(R.id.user_center_edit_profile_edit_name)).setText(text);
        intro.findViewById(R.id.toolbar_layout_commplent).performClick();
        assertTrue(TestHosts.idleUntil(intro::isFinishing));
        assertEquals(text, store(s -> s.users.get(PHONE).introduction));
    }

    @Test
    public void u4RegionThroughProvinceAreaAndCity() throws Exception {
        UserProfileActivity profile = profile(userTab());
        profile.findViewById(R.id.user_profile_area_rl).performClick();
        AreaActivity area = build(next(profile), AreaActivity.class);
        // Row 1 of the area list leads to 浙江省, its row 0 to 杭州市, and that city's row 1 gives 西湖区.
        row(area, R.id.area_rv, 1).performClick();
        ProvinceActivity province = build(next(area), ProvinceActivity.class);
        assertEquals("浙江省", text(province, R.id.toolbar_layout_title));
        row(province, R.id.area_rv, 0).performClick();
        CityActivity city = build(next(province), CityActivity.class);
        assertEquals("杭州市", text(city, R.id.toolbar_layout_title));
        row(city, R.id.area_rv, 1).performClick();
        assertTrue(TestHosts.idleUntil(city::isFinishing));
        // The region is saved as the three names joined by single spaces.
        assertEquals("浙江省 杭州市 西湖区", store(s -> s.users.get(PHONE).region));
        assertEquals("浙江省 杭州市 西湖区", SharedPreferencesUtils.getObject("USER_INFO", UserInfoDto.UserInfo.class).getRegion());
        Intent back = next(city);
        assertEquals(UserProfileActivity.class.getName(), back.getComponent().getClassName());
        // The city screen returns to the profile with FLAG_ACTIVITY_CLEAR_TOP, which drops the
        // area, province and city screens above it.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void u5AvatarFromTheGalleryIsUploadedAndShown() throws Exception {
        HomeActivity home = userTab();
        assertTrue(avatarShown(home));
        // The current drawable is kept to show later that the header picked up the new picture.
        Drawable old = ((ImageView) home.findViewById(R.id.user_center_layout_head_img)).getDrawable();
        ShadowActivity.IntentForResult pick = photo(home, R.id.btn_choose_img, Intent.ACTION_GET_CONTENT);
        Uri image = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        byte[] png = Files.readAllBytes(Paths.get("stubs/data/placeholder.png"));
        // The content URI is given the png's bytes, so the app reads a real image when it resolves
        // the pick.
        shadowOf(home.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png));
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertUploaded(home, old, png);
    }

    @Test
    public void u6CollectionsOpenThePlaylistOrTheVideo() throws Exception {
        // The two collections are made through the app's own network service before the page
        // opens.
        collect("music_special", "1");
        collect("video", "mv001");
        HomeActivity home = userTab();
        UserCollectionActivity collection = build(tap(home, R.id.user_center_lyout_collection), UserCollectionActivity.class);
        collected(collection, 0, "music_special", "1").performClick();
        Intent playlist = next(collection);
        assertEquals(CollectionMusicSpecialActivity.class.getName(), playlist.getComponent().getClassName());
        // The playlist tile hands its id on as a TypeList in the bundle.
        assertEquals(Integer.valueOf(1), ((TypeListDto.TypeList) playlist.getBundleExtra("BUNDLE").getSerializable("BUNDLE")).getId());
        collection.findViewById(R.id.user_collection_video).performClick();
        collected(collection, 1, "video", "mv001").performClick();
        Intent video = next(collection);
        assertEquals(VideoDetailsActivity.class.getName(), video.getComponent().getClassName());
        // A video opened from the collection carries INT_TYPE 4 and its value.
        assertEquals(4, video.getBundleExtra("BUNDLE").getInt("INT_TYPE"));
        assertEquals("mv001", ((CollectionListDto.CollectionList) video.getBundleExtra("BUNDLE").getSerializable("BUNDLE")).getValue());
    }

    @Test
    public void u6ARecycledTileShowsOnlyItsOwnPictureAndText() throws Exception {
        Gson gson = new Gson();
        String cover = TestHosts.backend().url() + "img/1.png";
        List<CollectionListDto.CollectionList> items = Arrays.asList(
                gson.fromJson("{type:'video',value:'v1',video:{title:'无封面'}}", CollectionListDto.CollectionList.class),
                gson.fromJson("{type:'video',value:'v2',video:{title:'星河',sub_title:'第一集',pic_url:'" + cover + "'}}", CollectionListDto.CollectionList.class),
                gson.fromJson("{type:'music_special',value:'1',music_special:{title:'晨曲',description:'轻音乐',img_style:0,img:'" + cover + "'}}",
                        CollectionListDto.CollectionList.class));
        // The adapter is driven directly, so one view holder can be bound several times in a
        // chosen order.
        CollectionMusicAdapter adapter = new CollectionMusicAdapter(RuntimeEnvironment.getApplication(), items);
        CollectionMusicAdapter.ViewHolder tile = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        View view = tile.itemView;
        // One tile is bound in turn to a video without a cover, one with a cover, a playlist and the video again.
        adapter.bindViewHolder(tile, 0);
        // A video with a cover, bound after one without, must show its title and description
        // again.
        adapter.bindViewHolder(tile, 1);
        assertEquals(View.VISIBLE, view.findViewById(R.id.item_common_adapter_title1).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.item_common_adapter_desc1).getVisibility());
        // A playlist with img_style 0 shows img1 and hides img_y1; binding the video again must
        // reverse both.
        adapter.bindViewHolder(tile, 2);
        assertEquals(View.VISIBLE, view.findViewById(R.id.item_common_adapter_img1).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.item_common_adapter_img_y1).getVisibility());
        adapter.bindViewHolder(tile, 1);
        assertEquals(View.GONE, view.findViewById(R.id.item_common_adapter_img1).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.item_common_adapter_img_y1).getVisibility());
    }

    @Test
    public void u7ARecycledMessageRowShowsItsOwnReadMark() {
        Gson gson = new Gson();
        List<MessageDto.Message> messages = Arrays.asList(gson.fromJson("{id:1,message_title:'已读',is_read:1}", MessageDto.Message.class),
                gson.fromJson("{id:2,message_title:'未读',is_read:0}", MessageDto.Message.class));
        MessageAdapter adapter = new MessageAdapter(RuntimeEnvironment.getApplication(), messages);
        MessageAdapter.ViewHolder row = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.bindViewHolder(row, 0);
        // The row was bound to a read message first; after binding the unread one, its mark must
        // be the unread colour 0xFFFF3B30.
        adapter.bindViewHolder(row, 1);
        Drawable mark = row.itemView.findViewById(R.id.message_read_icon).getBackground();
        assertTrue(mark instanceof ColorDrawable);
        assertEquals(0xFFFF3B30, ((ColorDrawable) mark).getColor());
    }

    @Test
    public void u7MessagesMarkReadAndOpenTheLinkOrTheText() throws Exception {
        store(s -> s.readMarks.removeIf(m -> m.startsWith(user.getId() + "|")));
        MessageActivity messages = build(tap(userTab(), R.id.user_center_lyout_message), MessageActivity.class);
        RecyclerView list = messages.findViewById(R.id.message_rv);
        assertTrue(TestHosts.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3));
        // Row 1 is message 2, a link: opening it marks it read in the store and loads its URL in
        // the web view.
        row(messages, R.id.message_rv, 1).performClick();
        assertTrue(TestHosts.idleUntil(() -> store(s -> s.readMarks.contains(user.getId() + "|2"))));
        MessageDetailsActivity link = build(next(messages), MessageDetailsActivity.class);
        assertEquals("星环 2.1.0 版本更新", text(link, R.id.toolbar_layout_title));
        assertEquals(TestHosts.backend().url() + "web/update", shadowOf((WebView) link.findViewById(R.id.message_details_webview)).getLastLoadedUrl());
        // Row 0 is message 1, HTML text: it is loaded as data, not as a URL.
        row(messages, R.id.message_rv, 0).performClick();
        MessageDetailsActivity html = build(next(messages), MessageDetailsActivity.class);
        assertTrue(shadowOf((WebView) html.findViewById(R.id.message_details_webview)).getLastLoadData().data.contains("欢迎使用星环"));
        assertTrue(TestHosts.idleUntil(() -> store(s -> s.readMarks.contains(user.getId() + "|1"))));
    }

    @Test
    public void u8AboutChecksDownloadsAndInstallsTheUpdate() throws Exception {
        AboutActivity about = build(tap(userTab(), R.id.user_center_lyout_version), AboutActivity.class);
        // Signed and not yet granted, so the download has to ask for permissions and for
        // installing unknown apps.
        String apk = updateHost(true, false);
        assertEquals("V1.0", text(about, R.id.tvCurrentVersion));
        // The update dialog's negative button is the one that starts the download.
        updateDialog(about).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The host asks for the missing permissions and the user allows them.
        ShadowActivity.PermissionsRequest asked = shadowOf(about).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // The result array is all zeros, which is PERMISSION_GRANTED for each permission.
        about.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Downloaded: installing unknown apps is not allowed yet, the user allows it in the setting it opens.
        ShadowActivity.IntentForResult setting = startedForResult(about, Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        shadowOf(about.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(about).receiveResult(setting.intent, Activity.RESULT_OK, null);
        Intent install = next(about);
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        // The downloaded file is 48 KiB, and the install intent opens it through the app's
        // FileProvider as an APK.
        assertEquals(48 * 1024, new File(apk).length());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.xh.starloop.fileprovider", install.getData().getAuthority());
        assertEquals(FileProvider.getUriForFile(about, "com.xh.starloop.fileprovider", new File(apk)), install.getData());

        about.findViewById(R.id.itemMessage).performClick();
        assertEquals(MessageActivity.class.getName(), next(about).getComponent().getClassName());
        about.findViewById(R.id.itemTeach).performClick();
        // The teach row opens a web page with the support address in its bundle.
        assertEquals("http://support.vendor.example/", next(about).getBundleExtra("BUNDLE").getString("BUNDLE"));
        about.findViewById(R.id.itemContact).performClick();
        // The contact row asks first; confirming it dials.
        ShadowAlertDialogButton.positive();
        Intent dial = next(about);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }

    @Test
    public void u8AnUpdateNotSignedLikeTheAppIsDeletedAndNotInstalled() throws Exception {
        AboutActivity about = build(tap(userTab(), R.id.user_center_lyout_version), AboutActivity.class);
        // Not signed like the app, with everything granted already, so nothing else stands in the
        // way of the signature check.
        String apk = updateHost(false, true);
        updateDialog(about).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(TestHosts.idleUntil(() -> "安装包校验失败".equals(ShadowToast.getTextOfLatestToast())));
        // The refused file is deleted from storage and no installer starts.
        assertFalse(new File(apk).exists());
        assertNull(shadowOf(about).getNextStartedActivity());
    }

    @Test
    public void u8AFailedDownloadClosesTheProgressAndSaysSo() throws Exception {
        AboutActivity about = build(tap(userTab(), R.id.user_center_lyout_version), AboutActivity.class);
        // Everything is granted, so the download starts straight from the dialog.
        updateHost(true, true);
        AlertDialog update = updateDialog(about);
        // The connection drops before the download: nothing serves the update.
        TestHosts.stopBackend();
        update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(TestHosts.idleUntil(() -> !progress.isShowing()));
        // A failed download closes the progress dialog and shows the network error string.
        assertEquals(about.getString(R.string.net_error_info), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void u9LogoutShowsTheLoginScreenAndChangePasswordOpensTheReset() throws Exception {
        HomeActivity home = userTab();
        // Changing the password opens the reset step with IS_REST_PSW and the user's number.
        Intent reset = tap(home, R.id.user_center_lyout_change_pwd);
        assertEquals(LoginStepTwoActivity.class.getName(), reset.getComponent().getClassName());
        assertTrue(reset.getBooleanExtra("IS_REST_PSW", false));
        assertEquals(PHONE, reset.getStringExtra("PHONE_NUMBER"));

        home.findViewById(R.id.btnLogout).performClick();
        ShadowAlertDialogButton.positive();
        // Logout removes USER_MODEL, finishes home and starts the user tab again.
        assertNull(SharedPreferencesUtils.getObject("USER_MODEL", UserModel.class));
        assertTrue(home.isFinishing());
        Intent again = next(home);
        assertEquals(HomeActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(USER_TAB, again.getIntExtra("btnId", 0));
        HomeActivity loggedOut = build(again, HomeActivity.class);
        // The new user tab, with nobody logged in, sends the user to the login screen.
        assertEquals(LoginActivity.class.getName(), next(loggedOut).getComponent().getClassName());
    }

    @Test
    public void u10StarIntelligenceSmartHomeAndPluginPagesAreSigned() throws Exception {
        HomeActivity home = userTab();
        // The star intelligence row passes a signed URL in its bundle.
        assertSigned(tap(home, R.id.user_center_lyout_star_intelligence).getBundleExtra("BUNDLE").getString("BUNDLE"),
                "https://user.app-host.example/api/v1/IntelligentDevice/index");

        HomeActivity smart = build(new Intent().putExtra("btnId", R.id.navigation_smart_home), HomeActivity.class);
        WebView web = smart.findViewById(R.id.smart_webview);
        // The page-load callbacks run, then 600 ms pass, since the smart page loads half a second
        // after it opens.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertSigned(shadowOf(web).getLastLoadedUrl(), "https://user.app-service.example/smart/IntelligentDevice/index");
        // The smart page's web view has file access turned off.
        assertFalse(web.getSettings().getAllowFileAccess());
        assertEquals(View.GONE, smart.findViewById(R.id.mHomeBack_IV).getVisibility());
        // A link on the page: once it has loaded, the page can go back and setBack shows the arrow.
        shadowOf(web).setCanGoBack(true);
        web.loadUrl("http://user.app-service.example/smart/device/1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, smart.findViewById(R.id.mHomeBack_IV).getVisibility());

        IntelligenActivity plugins = build(new Intent(), IntelligenActivity.class);
        View first = row(plugins, R.id.intelligen_rv, 0);
        assertEquals("离线下载", ((TextView) first.findViewById(R.id.item_intelligen_title)).getText().toString());
        first.performClick();
        Intent page = next(plugins);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // Plugin pages are signed the same way as the other pages.
        assertSigned(page.getBundleExtra("BUNDLE").getString("BUNDLE"), "http://user.example/api/v1/IntelligentDevice/index");
    }

    @Test
    public void u10PluginPageAsksALoggedOutUserToLogIn() throws Exception {
        // Without USER_MODEL the plugin page only shows a toast and starts nothing.
        SharedPreferencesUtils.remove("USER_MODEL");
        IntelligenActivity plugins = build(new Intent(), IntelligenActivity.class);
        row(plugins, R.id.intelligen_rv, 0).performClick();
        assertEquals("请登录后再操作", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(plugins).getNextStartedActivity());
    }

    @Test
    public void u10SmartHomeLeftWithinHalfASecondCrashesNothing() {
        ActivityController<HomeActivity> smart = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("btnId", R.id.navigation_smart_home)).setup();
        // The activity is destroyed before its half-second set-up runs.
        smart.pause().stop().destroy();
        // The page's set-up comes half a second after it opened and finds no view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(smart.get().isDestroyed());
    }

    @Test
    public void u11WifiProvisioningShowsProgressThenTheResult() throws Exception {
        HomeActivity home = wifi("StarHome");
        // A valid password closes the input dialog and opens the progress dialog with the SSID in
        // quotes.
        Dialog dialog = wifiDialog(home, "12345678");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertFalse(dialog.isShowing());
        assertTrue(progress.isShowing());
        assertEquals("WiFi:\"StarHome\"", ((TextView) progress.findViewById(R.id.wifi_name)).getText().toString());
        // No speaker answers the stand-in's broadcast: the round ends with its 60 s time-out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertFalse(progress.isShowing());
        assertEquals("智能音箱网络连接失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void u11WifiPasswordNeedsEightCharacters() throws Exception {
        HomeActivity home = wifi("StarHome");
        // The SSID field is filled from the connection; an empty password gives its toast.
        Dialog dialog = wifiDialog(home, "");
        assertEquals("StarHome", ((EditText) dialog.findViewById(R.id.wifi_name)).getText().toString());
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.wifi_password)).setText("1234567");
        dialog.findViewById(R.id.wifi_connect_dialog_sure).performClick();
        assertEquals("请输入8位以上的密码", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void u11WifiDialogOpensOffWifi() throws Exception {
        // Not on Wi-Fi: the connection has no BSSID.
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(ShadowWifiInfo.newInstance());
        // Off Wi-Fi the dialog still opens and offers a password field.
        HomeActivity home = userTab();
        home.findViewById(R.id.user_center_lyout_connectnet).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.wifi_password));
    }

    @Test
    public void u12ScannedLoginCodeLogsTheBoxIn() throws Exception {
        HomeActivity home = userTab();
        scan(home, "http://box.example/bind?login=SBX2024B0002");
        assertTrue(TestHosts.idleUntil(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast())));
        List<String> devices = devices();
        // Plus one for the add tile, so at is the device's adapter position in the strip;
        // indexOf's −1 would give 0 and fail.
        int at = devices.indexOf("SBX2024B0002") + 1;
        assertTrue(at > 0);
        RecyclerView strip = home.findViewById(R.id.user_center_recy);
        assertTrue(TestHosts.idleUntil(() -> strip.getAdapter().getItemCount() == devices.size() + 1));
        // The strip is scrolled and laid out, so the holder at that position exists.
        strip.scrollToPosition(at);
        layout(home);
        View tile = strip.findViewHolderForAdapterPosition(at).itemView;
        // The tile must show the nickname the backend stored for this user's binding of the box.
        String nickname = store(s -> (String) s.bindings.stream().filter(b -> ((Number) b.get("user_id")).intValue() == user.getId()
                && "SBX2024B0002".equals(b.get("device_sn"))).findFirst().get().get("nickname"));
        assertEquals(nickname, ((TextView) tile.findViewById(R.id.user_center_device_item_name)).getText().toString());
    }

    @Test
    public void u12AnUnknownCodeIsRefused() throws Exception {
        HomeActivity home = userTab();
        scan(home, "http://box.example/bind?login=NOSUCHBOX");
        assertTrue(TestHosts.idleUntil(() -> "二维码无效".equals(ShadowToast.getTextOfLatestToast())));
        // A refused code adds no binding for that serial.
        assertFalse(store(s -> s.bindings.stream().anyMatch(b -> "NOSUCHBOX".equals(b.get("device_sn")))));
    }

    // ---- helpers ----

    /** HomeActivity as NewMainActivity's btnHomePage opens it, once the user page has its profile. */
    private HomeActivity userTab() throws Exception {
        HomeActivity home = build(new Intent().putExtra("btnId", USER_TAB), HomeActivity.class);
        // Ready once the user fragment has its view and the name, loaded from the backend, is on
        // screen.
        assertTrue(TestHosts.idleUntil(() -> {
            Fragment f = userPage(home);
            return f != null && f.getView() != null && text(home, R.id.user_center_layout_name).length() > 0;
        }));
        return home;
    }

    /** Holds the app's next requests: they go out only when the test runs them. */
    private static List<Runnable> holdRequests() {
        List<Runnable> held = new ArrayList<>();
        // Schedulers.from over held::add gives a scheduler that only queues tasks, so no IO
        // request runs until the test calls run().
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.from(held::add));
        return held;
    }

    /** Pulls the user page down, as the user refreshes the device strip. */
    private static void pull(HomeActivity home) throws Exception {
        // The refresh listener is private in SwipeRefreshLayout, so it is read through reflection
        // and called directly, without a gesture.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(home.findViewById(R.id.user_center_refresh))).onRefresh();
    }

    private static UserCenterFragment userPage(HomeActivity home) {
        // The first UserCenterFragment among the fragments, or null if the page is not attached
        // yet.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof UserCenterFragment) return (UserCenterFragment) f;
        return null;
    }

    private static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // An exact 1080 × 1920 measure and layout, so that lists create their rows.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    private static View row(Activity activity, int list, int index) throws Exception {
        RecyclerView rv = activity.findViewById(list);
        // Waits for the adapter to have the row, then lays out; child index equals adapter
        // position only while the list is unscrolled.
        assertTrue(TestHosts.idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > index));
        layout(activity);
        return rv.getChildAt(index);
    }

    private static <T> T store(Function<Store, T> read) throws Exception {
        Store store = TestHosts.backend().store();
        // The read runs under the store's own lock, since the backend changes it from other
        // threads.
        synchronized (store) {
            return read.apply(store);
        }
    }

    /** The header shows the user's avatar: the backend serves stubs/data/placeholder.png, 16 px wide, for each. */
    private static boolean avatarShown(HomeActivity home) throws Exception {
        ImageView head = home.findViewById(R.id.user_center_layout_head_img);
        // The check succeeds once the header holds a bitmap 16 px wide.
        return TestHosts.idleUntil(() -> head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 16);
    }

    private UserProfileActivity profile(HomeActivity home) {
        Intent intent = tap(home, R.id.user_center_edit_profile);
        // The edit button opens the profile screen; the check fails on any other target.
        assertEquals(UserProfileActivity.class.getName(), intent.getComponent().getClassName());
        return build(intent, UserProfileActivity.class);
    }

    private UserProfileEditNameActivity editor(UserProfileActivity profile, int row, int type) {
        Intent intent = tap(profile, row);
        // type −1 is returned when the extra is missing, so the editor's type must be set.
        assertEquals(type, intent.getIntExtra("type", -1));
        return build(intent, UserProfileEditNameActivity.class);
    }

    /** Opens the photo sheet and taps one of its two buttons; returns what HomeActivity started for the photo. */
    private static ShadowActivity.IntentForResult photo(HomeActivity home, int button, String action) throws Exception {
        home.findViewById(R.id.user_center_take_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // A permission request appears only for the camera; when it does, it is granted and its
        // result delivered.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        if (asked != null) {
            // The host asks for the camera and the user allows it.
            assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(asked.requestedPermissions));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        }
        return startedForResult(home, action);
    }

    /** What the app started for a result with this action (the permission requests and others before it are passed). */
    private static ShadowActivity.IntentForResult startedForResult(Activity activity, String action) throws Exception {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        assertTrue(TestHosts.idleUntil(() -> {
            // Drains the started-for-result queue until the action matches; entries before the
            // match are taken off and dropped.
            for (ShadowActivity.IntentForResult i; found[0] == null && (i = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
                if (action.equals(i.intent.getAction())) found[0] = i;
            }
            return found[0] != null;
        }));
        return found[0];
    }

    private void assertUploaded(HomeActivity home, Drawable old, byte[] png) throws Exception {
        // The first wait's result is not checked; the assertion after it gives the clear failure
        // message.
        TestHosts.idleUntil(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("头像修改成功", ShadowToast.getTextOfLatestToast());
        String avatar = store(s -> s.users.get(PHONE).avatar);
        // The stored avatar URL holds /avatar/<user id>- and is also saved in USER_MODEL.
        assertTrue(avatar, avatar.contains("/avatar/" + user.getId() + "-"));
        assertEquals(avatar, SharedPreferencesUtils.getObject("USER_MODEL", UserModel.class).getAvatar());
        // The backend must serve exactly the uploaded bytes at that URL.
        try (InputStream in = new URL(avatar).openStream()) {
            assertTrue(Arrays.equals(png, in.readAllBytes()));
        }
        ImageView head = home.findViewById(R.id.user_center_layout_head_img);
        assertTrue(TestHosts.idleUntil(() -> head.getDrawable() != old));
    }

    /** The serials bound to the user, in the backend's order. */
    private List<String> devices() throws Exception {
        return store(s -> {
            List<String> sn = new java.util.ArrayList<>();
            // Bindings are filtered by user_id, keeping the store's order, which the strip shows
            // after its add tile.
            for (java.util.Map<String, Object> b : s.bindings) if (((Number) b.get("user_id")).intValue() == user.getId()) sn.add((String) b.get("device_sn"));
            return sn;
        });
    }

    private void collect(String type, String value) throws Exception {
        long time = System.currentTimeMillis();
        HashMap<String, String> map = new HashMap<>();
        map.put("app_key", "starloop_android_phone");
        map.put("time", "" + time);
        // The sign is the MD5 of the query string with the time, as the app's requests use.
        map.put("sign", Encryption.getMd5("user_id=" + user.getId() + "&type=" + type + "&value=" + value, time));
        // blockingFirst waits for the answer, so the collection exists before the page opens.
        Network.INSTANCE.getService().collect("" + user.getId(), type, value, map).blockingFirst();
    }

    /** The row of value on the collection page with argument BUNDLE = page, once the page lists the user's collections of type (newest first). */
    private View collected(UserCollectionActivity activity, int page, String type, String value) throws Exception {
        List<String> values = store(s -> {
            List<String> v = new java.util.ArrayList<>();
            for (java.util.Map<String, Object> c : s.collections) {
                // Adding at index 0 reverses the store's order, giving newest first, as the page
                // lists them.
                if (((Number) c.get("user_id")).intValue() == user.getId() && type.equals(c.get("type"))) v.add(0, (String) c.get("value"));
            }
            return v;
        });
        RecyclerView[] rv = new RecyclerView[1];
        assertTrue(TestHosts.idleUntil(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // The page is found by its BUNDLE argument and must have its view before its list
                // is read.
                if (f instanceof UserCollectionMusicFragment && f.getArguments().getInt("BUNDLE") == page && f.getView() != null) {
                    rv[0] = f.getView().findViewById(R.id.user_collection_music_rv);
                }
            }
            return rv[0] != null && rv[0].getAdapter() != null && rv[0].getAdapter().getItemCount() == values.size();
        }));
        // Scrolled to the row and laid out, so findViewHolderForAdapterPosition returns a holder.
        int at = values.indexOf(value);
        rv[0].scrollToPosition(at);
        layout(activity);
        return rv[0].findViewHolderForAdapterPosition(at).itemView;
    }

    /** The host's side of the update: storage mounted, the app signed; signed: the download is signed alike; granted: the permissions and installs are allowed already. */
    private static String updateHost(boolean signed, boolean granted) {
        Context app = RuntimeEnvironment.getApplication();
        // The download needs external storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(granted);
        // The app's package info is given this signer; the archive at the APK path reports the
        // same signer only when signed.
        Signature[] signer = {new Signature("5374617231")};
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = signer;
        // The app saves the update under external storage as starloop/2.1.0starloop.apk.
        String apk = Environment.getExternalStorageDirectory() + "/starloop/2.1.0starloop.apk";
        if (signed) {
            PackageInfo archive = new PackageInfo();
            archive.packageName = app.getPackageName();
            archive.signatures = signer;
            shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk, archive);
        }
        return apk;
    }

    private static AlertDialog updateDialog(AboutActivity about) throws Exception {
        // The update check runs after the screen opens, so the dialog is waited for; version 2.1.0
        // and the dot must then show.
        assertTrue(TestHosts.idleUntil(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals("2.1.0", text(about, R.id.tvVersion));
        assertEquals(View.VISIBLE, about.findViewById(R.id.dot).getVisibility());
        return org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void assertSigned(String url, String page) {
        Uri uri = Uri.parse(url);
        // Everything before the query must be the expected page; a URL without ? fails with an
        // index exception.
        assertEquals(page, url.substring(0, url.indexOf('?')));
        assertEquals("1", uri.getQueryParameter("userId"));
        // time comes from the URL itself, so the sign is recomputed for that very time.
        assertEquals(Encryption.getMd5("userId=1", Long.parseLong(uri.getQueryParameter("time"))), uri.getQueryParameter("sign"));
    }

    /** The user tab while the phone is on Wi-Fi ssid. */
    private HomeActivity wifi(String ssid) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // The BSSID makes the connection count as Wi-Fi; without one the phone is off Wi-Fi.
        shadowOf(info).setBSSID("02:00:00:00:01:00");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        return userTab();
    }

    private static Dialog wifiDialog(HomeActivity home, String password) {
        home.findViewById(R.id.user_center_lyout_connectnet).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.wifi_password)).setText(password);
        dialog.findViewById(R.id.wifi_connect_dialog_sure).performClick();
        // Clicking sure posts work to the main looper, which is idled before the caller checks the
        // dialogs.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Taps home_scan, types text into the scanner stand-in and hands its result back to HomeActivity. */
    private static void scan(HomeActivity home, String text) {
        home.findViewById(R.id.home_scan).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        // The scanner screen takes the code as typed text; its result is handed back to
        // HomeActivity as the platform would.
        CaptureActivity capture = build(started.intent, CaptureActivity.class);
        ((EditText) capture.findViewById(android.R.id.edit)).setText(text);
        capture.findViewById(android.R.id.button1).performClick();
        shadowOf(home).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    /** The positive button of the latest AlertDialog, platform or AppCompat. */
    private static final class ShadowAlertDialogButton {
        static void positive() {
            Dialog dialog = ShadowDialog.getLatestDialog();
            View button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE)
                    : ((androidx.appcompat.app.AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
            button.performClick();
            // The click's work is posted to the main looper, so it is idled before the caller
            // checks the result.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
