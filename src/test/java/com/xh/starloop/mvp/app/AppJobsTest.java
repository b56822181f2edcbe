/*
 * Robolectric tests of the app store tab: the category strip and recommendation rows, and the
 * detail screen reached from a tile, a category list or a search. They also cover installing on a
 * connected device, search history, and what happens with no device or an unknown app. Activities
 * opened with open() are collected in opened and torn down after each test. Pages are found by
 * walking HomeActivity's fragments down to AppFragment's child fragments. Lists are measured and
 * laid out by hand at 1080×1920, because their item views exist only after a layout pass. Waiting
 * goes through TestHosts.idleUntil; poll also advances the looper clock by five seconds per round.
 */
package com.xh.starloop.mvp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.lemon.view.RefreshRecyclerView;

import com.xh.starloop.R;
import com.xh.starloop.TestHosts;
import com.xh.starloop.home.ui.activity.HomeActivity;
import com.xh.starloop.model.dto.TypeDto;
import com.xh.starloop.model.dto.TypeListDto;
import com.xh.starloop.mvp.app.model.dto.AppRecommendationDto;
import com.xh.starloop.mvp.app.ui.activity.AppDetailActivity;
import com.xh.starloop.mvp.app.ui.activity.AppSearchActivity;
import com.xh.starloop.mvp.app.ui.fragment.AppFragment;
import com.xh.starloop.mvp.app.ui.fragment.AppRecFragment;
import com.xh.starloop.mvp.hardware.ui.activity.HardwareControlActivity;
import com.xh.starloop.util.SharedPreferencesUtils;
import com.xh.starloop.view.SearchView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The app-store jobs A1–A4, from HomeActivity's app tab as NewMainActivity's btnAppStore opens it. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    /** R.id.navigation_app, the literal btnAppStore passes as btnId. */
    private static final int APP_TAB = R.id.navigation_app;
    /**
     * Holds the controllers of every activity built with open(), so that closeScreens can take
     * each one through the end of its lifecycle after the test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Set only by openAppTab. child, rows, tile, categoryItem and poll read it, so they need
     * openAppTab to have run first.
     */
    private HomeActivity home;

    @After
    public void closeScreens() {
        // Steps through pause, stop and destroy in lifecycle order. Activities built directly with
        // Robolectric.buildActivity, like the one inside withIoHeld, are not in the list.
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void appTabShowsRecommendationAndOnePagePerAppType() throws Exception {
        openAppTab();
        // Reads the label of each strip entry in order. The strip has a fixed first entry followed
        // by one entry per app type the backend returns.
        LinearLayout tabs = home.findViewById(R.id.app_ll);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(text(tabs.getChildAt(i), R.id.common_text));
        }
        assertEquals(Arrays.asList("推荐", "影音娱乐", "教育学习", "实用工具"), titles);
        // Waits until the recommendation page has been created and laid out and its adapter holds
        // three rows.
        assertTrue(until(() -> rows() != null && rows().getAdapter().getItemCount() == 3));
        assertEquals("装机必备", text(rows().findViewHolderForAdapterPosition(0).itemView, R.id.adapter_app_recommend_name));
        // Tapping the fourth strip entry must turn the pager to index 3.
        tabs.getChildAt(3).performClick();
        assertEquals(3, ((ViewPager) home.findViewById(R.id.app_viewPager)).getCurrentItem());
        // The category page for type id 33 must then show the expected app name at its second
        // position.
        assertEquals("网速测试", text(categoryItem(33, 1), R.id.app_type_name));
    }

    @Test
    public void recommendationTileOpensTheDetailAndInstallsOnTheDevice() throws Exception {
        // The device is connected first, so install goes to the device instead of opening the
        // remote.
        TestHosts.connectDevice();
        openAppTab();
        // tile(0, 0) is the first app of the first recommendation row. A tap on it starts the
        // detail with INT_TYPE 1.
        View tile = tile(0, 0);
        assertEquals("星环影视", text(tile, R.id.app_type_name));
        tile.performClick();
        AppDetailActivity detail = openDetail(home, 1);
        assertEquals("星环影视", text(detail, R.id.app_detail_name));
        // The detail's banner must hold one page per screenshot, three here.
        assertEquals(3, screenshots(detail));

        TextView install = tile.findViewById(R.id.app_type_install);
        // The install label changes at once. The device log must then hold the package and name
        // pair in obj2.
        install.performClick();
        assertEquals("安装中", install.getText().toString());
        assertTrue(TestHosts.deviceLogged("\"obj2\":\"com.starloop.tv.video/星环影视\""));
        // the 501 replies move the tile through 等待下载 and 已下载N% to 启动
        assertTrue(poll(() -> "启动".equals(text(tile(0, 0), R.id.app_type_install))));
    }

    @Test
    public void detailFromACategoryListShowsTheAppAndItsDownload() throws Exception {
        TestHosts.connectDevice();
        openAppTab();
        ((LinearLayout) home.findViewById(R.id.app_ll)).getChildAt(2).performClick();
        categoryItem(32, 0).performClick();
        // A detail started from a category list carries INT_TYPE 2, and its content arrives later,
        // hence the wait on its name.
        AppDetailActivity detail = openDetail(home, 2);
        assertTrue(until(() -> "少儿英语乐园".equals(text(detail, R.id.app_detail_name))));
        assertEquals(3, screenshots(detail));
        // The more button must hide itself, and the description must then show its full text.
        detail.findViewById(R.id.app_detail_abstract_more).performClick();
        assertEquals(View.GONE, detail.findViewById(R.id.app_detail_abstract_more).getVisibility());
        assertTrue(text(detail, R.id.app_detail_txt).startsWith("三到十二岁儿童英语启蒙"));

        TextView button = detail.findViewById(R.id.app_detail_download_button);
        // Records the thread of every text change on the download button. A CopyOnWriteArrayList
        // is used because the listener could be called from another thread while the loop below
        // reads it.
        List<Thread> changedOn = new CopyOnWriteArrayList<>();
        button.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                changedOn.add(Thread.currentThread());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The download goes to the connected device, which logs the package and name pair.
        button.performClick();
        assertTrue(TestHosts.deviceLogged("\"obj2\":\"com.starloop.tv.kidsenglish/少儿英语乐园\""));
        assertTrue(poll(() -> "点击启动".equals(button.getText().toString())));
        // Every progress change must have been made on the main looper's thread, even though the
        // status comes from the device over the network.
        for (Thread thread : changedOn) {
            assertEquals(Looper.getMainLooper().getThread(), thread);
        }
    }

    @Test
    public void detailClosedBeforeItsContentOrWithoutItStaysQuiet() throws Exception {
        TestHosts.connectDevice();
        TestHosts.backend();
        // closed while its content is still on the way: the reply no longer reaches it
        TestHosts.withIoHeld(() -> Robolectric.buildActivity(AppDetailActivity.class, categoryDetail("4")).setup().pause().stop().destroy());
        int toasts = ShadowToast.shownToastCount();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts, ShadowToast.shownToastCount());

        // an app the backend does not know: more and download find no content and do nothing
        AppDetailActivity detail = open(AppDetailActivity.class, categoryDetail("999"));
        assertTrue(until(() -> "应用不存在".equals(ShadowToast.getTextOfLatestToast())));
        // These taps must not throw even though no content was loaded, and the name field stays
        // empty.
        detail.findViewById(R.id.app_detail_abstract_more).performClick();
        detail.findViewById(R.id.app_detail_download_button).performClick();
        assertEquals("", text(detail, R.id.app_detail_name));
    }

    @Test
    public void searchKeepsHistoryAndOpensTheDetail() throws Exception {
        openAppTab();
        // The app tab's search starts AppSearchActivity. The same intent is reused below to open a
        // second search screen.
        home.findViewById(R.id.home_search).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        AppSearchActivity search = open(AppSearchActivity.class, intent);
        search(search, "K歌");
        RecyclerView results = search.findViewById(R.id.music_search_recyclerview);
        assertTrue(until(() -> results.getAdapter() != null));
        // The searched word must be stored under "apphistory" as soon as the search runs.
        assertEquals("K歌", SharedPreferencesUtils.getString("apphistory"));
        assertEquals("K歌之夜", text(item(search, results, 0), R.id.app_type_name));
        item(search, results, 0).performClick();
        // A result tap passes the app object in the bundle, and app() reads it back to compare the
        // title.
        assertEquals("K歌之夜", app(openDetail(search, 1)).getTitle());

        // A fresh search screen must show the history list, and tapping its first entry must run
        // that search again, finding one result.
        AppSearchActivity again = open(AppSearchActivity.class, intent);
        RecyclerView history = again.findViewById(R.id.music_search_history_recyclerview);
        assertEquals(View.VISIBLE, history.getVisibility());
        item(again, history, 0).performClick();
        RecyclerView found = again.findViewById(R.id.music_search_recyclerview);
        assertTrue(until(() -> found.getAdapter() != null && found.getAdapter().getItemCount() == 1));
        // The toolbar back image must finish the search screen.
        again.findViewById(R.id.toolbar_music_search_layout_back_img).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void withoutADeviceInstallAndDownloadOpenTheRemote() throws Exception {
        // No device is connected here, so both install on a tile and download on the detail open
        // the remote with control_type 0 instead.
        openAppTab();
        View tile = tile(0, 1);
        tile.findViewById(R.id.app_type_install).performClick();
        assertRemote(home);
        tile.performClick();
        AppDetailActivity detail = openDetail(home, 1);
        detail.findViewById(R.id.app_detail_download_button).performClick();
        assertRemote(detail);
    }

    @Test
    public void searchWithoutMatchShowsNoListKeepsWholeEntriesAndHistoryCanBeCleared() throws Exception {
        TestHosts.backend();
        AppSearchActivity search = open(AppSearchActivity.class, new Intent());
        // A search with no match must hide the result list rather than show it empty.
        search(search, "没有这个应用");
        assertTrue(until(() -> search.findViewById(R.id.music_search_recyclerview).getVisibility() == View.GONE));
        // History keeps whole entries joined by commas, newest first. A word that is a prefix of
        // an older entry is still stored as its own entry.
        search(search, "没有"); // part of an older entry, still a new one
        assertEquals("没有,没有这个应用", SharedPreferencesUtils.getString("apphistory"));
        AppSearchActivity again = open(AppSearchActivity.class, new Intent());
        // The delete image must empty the stored history and hide the history list.
        again.findViewById(R.id.music_search_delete_img).performClick();
        assertEquals("", SharedPreferencesUtils.getString("apphistory"));
        assertEquals(View.GONE, again.findViewById(R.id.music_search_history_recyclerview).getVisibility());
    }

    /**
     * Opens HomeActivity on the app tab. It waits for four strip entries, which exist only once
     * the app types have loaded.
     */
    private void openAppTab() throws Exception {
        TestHosts.backend();
        home = open(HomeActivity.class, new Intent().putExtra("btnId", APP_TAB));
        assertTrue(until(() -> ((LinearLayout) home.findViewById(R.id.app_ll)).getChildCount() == 4));
    }

    /**
     * setup() drives the activity through creation, start and resume. The controller is recorded
     * so closeScreens can destroy the activity later.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The detail screen the last tap started, with the INT_TYPE it was given. */
    private AppDetailActivity openDetail(Activity from, int type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), intent.getComponent().getClassName());
        // INT_TYPE lives inside the bundle extra "BUNDLE". In these tests it is 1 for a tile or
        // search result and 2 for a category list.
        assertEquals(type, intent.getBundleExtra("BUNDLE").getInt("INT_TYPE"));
        return open(AppDetailActivity.class, intent);
    }

    /** The detail of the app with this id as a category list opens it (INT_TYPE 2). */
    private static Intent categoryDetail(String id) {
        Bundle bundle = new Bundle();
        bundle.putInt("INT_TYPE", 2);
        // Only the fifth constructor argument, the id, is set. The detail is expected to load
        // everything else by that id.
        bundle.putSerializable("BUNDLE", new TypeListDto.TypeList(null, null, null, null, id, null, null, null, null, null));
        return new Intent(RuntimeEnvironment.getApplication(), AppDetailActivity.class).putExtra("BUNDLE", bundle);
    }

    /**
     * Reads the app object back from the detail's intent. This works only for details opened with
     * an App, which here means INT_TYPE 1.
     */
    private static AppRecommendationDto.AppRecommendation.App app(AppDetailActivity detail) {
        Bundle bundle = detail.getIntent().getBundleExtra("BUNDLE");
        return (AppRecommendationDto.AppRecommendation.App) bundle.getSerializable("BUNDLE");
    }

    private static void assertRemote(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(HardwareControlActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("control_type", -1));
    }

    private static int screenshots(AppDetailActivity detail) {
        ViewGroup banner = detail.findViewById(R.id.app_detail_banner);
        // The banner's first child is a ViewPager, and its adapter count is the number of
        // screenshots.
        return ((ViewPager) banner.getChildAt(0)).getAdapter().getCount();
    }

    /**
     * Relies on SearchView's child order: child 0 is the text box and child 1 is the view that
     * starts the search.
     */
    private static void search(AppSearchActivity activity, String word) {
        SearchView box = activity.findViewById(R.id.common_searchview);
        ((EditText) box.getChildAt(0)).setText(word);
        box.getChildAt(1).performClick();
    }

    /**
     * Looks through AppFragment's child fragments for one of the given type that already has a
     * view. When typeId is not null, the fragment's BUNDLE argument must also have that id; the
     * Integer unboxes for the compare. Returns null while no such page exists yet.
     */
    private Fragment child(Class<?> type, Integer typeId) {
        for (Fragment app : home.getSupportFragmentManager().getFragments()) {
            if (!(app instanceof AppFragment)) continue;
            for (Fragment page : app.getChildFragmentManager().getFragments()) {
                if (type.isInstance(page) && page.getView() != null && (typeId == null
                        || ((TypeDto.Type) page.requireArguments().getSerializable("BUNDLE")).getId() == typeId)) {
                    return page;
                }
            }
        }
        return null;
    }

    /** The recommendation rows as laid out (null until the page is made). */
    private RecyclerView rows() {
        // The layout comes first so the ViewPager creates its pages before they are looked up.
        layout(home);
        Fragment page = child(AppRecFragment.class, null);
        return page == null ? null : ((RefreshRecyclerView) page.requireView().findViewById(R.id.app_recommend_rv)).getRecyclerView();
    }

    private View tile(int row, int column) throws Exception {
        // Waits until the row's holder is bound after layout. Each row holds its own nested list,
        // and the tiles are the items of that list.
        assertTrue(until(() -> rows() != null && rows().findViewHolderForAdapterPosition(row) != null));
        RecyclerView apps = rows().findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.adapter_app_recommend_rv);
        return item(home, apps, column);
    }

    /** Item position of the category page of the app type typeId, once loaded. */
    private View categoryItem(int typeId, int position) throws Exception {
        // Each round lays out again and checks, because the page for typeId is created only after
        // the pager lays it out.
        assertTrue(until(() -> {
            layout(home);
            return child(Fragment.class, typeId) != null;
        }));
        RefreshRecyclerView list = child(Fragment.class, typeId).requireView().findViewById(R.id.common_type_rv);
        return item(home, list.getRecyclerView(), position);
    }

    /**
     * Lays out until the holder at this position is bound, then returns its item view. If that
     * never happens, until returns false and the assert fails.
     */
    private static View item(Activity activity, RecyclerView list, int position) throws Exception {
        assertTrue(until(() -> {
            layout(activity);
            return list.findViewHolderForAdapterPosition(position) != null;
        }));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Measures the window's decor view at exactly 1080×1920 and lays it out. RecyclerView binds
     * its holders and ViewPager adds its pages during this pass.
     */
    private static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    private static boolean until(Callable<Boolean> done) throws Exception {
        return TestHosts.idleUntil(done);
    }

    /** Lets the screens' status polls run (one round of their clock at a time) until done; the device's download runs on real time. */
    private boolean poll(Callable<Boolean> done) throws Exception {
        // Each round moves the main looper forward five seconds of paused time so the status
        // timers fire, and lays out home so rebound views show new text. It then sleeps 200 ms of
        // real time, because the device side runs on the wall clock.
        return TestHosts.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            layout(home);
            Thread.sleep(200);
            return done.call();
        });
    }
}
