/*
 * Robolectric tests drive the app's video screens (home video tab, recommendation rows, the
 * channel list with its catalog filters, the special grid, the details screen, and search) and
 * check their views, the intents they start and the backend's stored state. In setUp every test
 * routes RxJava's io scheduler through run(). run() either parks each task in HELD while hold is
 * true, or gives it to POOL and counts it in PENDING. settle() waits for PENDING to reach zero and
 * drains the main looper, repeating until nothing is outstanding, so assertions see every reply.
 * Parking requests lets a test choose the order of replies, or deliver them after a page's view is
 * gone.
 */
package com.xh.starloop.mvp.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.xh.starloop.R;
import com.xh.starloop.TestHosts;
import com.xh.starloop.home.ui.activity.HomeActivity;
import com.xh.starloop.model.dto.TypeDto;
import com.xh.starloop.model.dto.TypeListDto;
import com.xh.starloop.mvp.hardware.ui.activity.HardwareControlActivity;
import com.xh.starloop.mvp.login.ui.activity.LoginActivity;
import com.xh.starloop.mvp.video.model.dto.VideoDto;
import com.xh.starloop.mvp.video.model.dto.VideoRecommendDto;
import com.xh.starloop.mvp.video.model.dto.VideoSearchDto;
import com.xh.starloop.mvp.video.model.dto.VideoSpecialDto;
import com.xh.starloop.mvp.video.ui.activity.VideoDetailsActivity;
import com.xh.starloop.mvp.video.ui.activity.VideoSearchActivity;
import com.xh.starloop.mvp.video.ui.activity.VideoSpecialActivity;
import com.xh.starloop.mvp.video.ui.fragment.CommonTypeFragment;
import com.xh.starloop.util.SharedPreferencesUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import cn.lemon.view.RefreshRecyclerView;
import cn.lemon.view.adapter.RecyclerAdapter;
import io.reactivex.Scheduler;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The video jobs V1–V6 from HomeActivity's video tab, against the backend, video API and speaker stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
    // The app's requests run on Schedulers.io(); counting them tells when every reply has been delivered.
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    /**
     * Number of tasks handed to POOL that have not finished yet; settle() treats zero as "all
     * replies delivered".
     */
    private static final AtomicInteger PENDING = new AtomicInteger();
    /**
     * Parked io tasks in arrival order; synchronized so adds from run() and removes by the test
     * cannot interleave badly.
     */
    private static final List<Runnable> HELD = Collections.synchronizedList(new ArrayList<>());
    /**
     * While true, run() parks new io tasks instead of starting them; volatile because run() may be
     * reached from pool threads.
     */
    private static volatile boolean hold;

    /**
     * Each test starts with TestHosts.backend() and the counting io scheduler in place.
     */
    @Before
    public void setUp() throws Exception {
        TestHosts.backend();
        // Schedulers.from treats the method reference as an Executor, so every io task passes
        // through run().
        Scheduler io = Schedulers.from(VideoJobsTest::run);
        // The handler ignores the default scheduler it is given and always returns the counting
        // one.
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
    }

    /**
     * Undoes setUp so a later test does not start with parked tasks or the replaced scheduler.
     */
    @After
    public void tearDown() {
        hold = false;
        // Parked tasks are dropped without running, so their replies never arrive.
        HELD.clear();
        // A null handler restores RxJava's own io scheduler.
        RxJavaPlugins.setIoSchedulerHandler(null);
    }

    /**
     * The video tab has five category tabs in a fixed order. Tapping the fourth tab (index 3)
     * moves the pager there, turns that tab's text white and leaves the first tab in another
     * colour. The page is a CommonTypeFragment whose BUNDLE argument names the same category, and
     * whose list holds 5 items.
     */
    @Test
    public void v1CategoriesGiveRecommendTencentAndOnePagePerType() throws Exception {
        HomeActivity home = videoTab();
        LinearLayout tabs = home.findViewById(R.id.video_ll);
        assertEquals(5, tabs.getChildCount());
        String[] titles = {"推荐", "腾讯视频", "电影", "电视剧", "少儿"};
        for (int i = 0; i < titles.length; i++) assertEquals(titles[i], tab(tabs, i).getText().toString());
        // Layout and settle let the newly shown page create its view and receive its first list
        // reply before the checks.
        tabs.getChildAt(3).performClick();
        layout(home);
        settle();
        ViewPager pager = home.findViewById(R.id.video_viewpager);
        assertEquals(3, pager.getCurrentItem());
        // 0xFFFFFFFF is opaque white as an int colour, which is what getCurrentTextColor returns
        // for the selected tab.
        assertEquals(0xFFFFFFFF, tab(tabs, 3).getCurrentTextColor());
        assertFalse(0xFFFFFFFF == tab(tabs, 0).getCurrentTextColor());
        Fragment page = page(home, 3);
        assertTrue(page instanceof CommonTypeFragment);
        assertEquals("电视剧", ((TypeDto.Type) page.getArguments().getSerializable("BUNDLE")).getTitle());
        assertEquals(5, adapter(page.getView(), R.id.common_type_rv).getData().size());
    }

    /**
     * The recommendation list has 3 rows. The first tile of row 0 starts VideoDetailsActivity with
     * INT_TYPE 9 and the tile's item in BUNDLE. The first tile of row 1 starts
     * VideoSpecialActivity instead.
     */
    @Test
    public void v2RecommendRowsOpenDetailsOrSpecial() throws Exception {
        HomeActivity home = videoTab();
        assertEquals(3, adapter(home.getWindow().getDecorView(), R.id.video_recommend_rv).getData().size());
        Intent details = recommendTap(home, 0);
        assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(9, details.getBundleExtra("BUNDLE").getInt("INT_TYPE"));
        assertEquals("mv001", ((VideoRecommendDto.VideoRecommend.Video) details.getBundleExtra("BUNDLE").getSerializable("BUNDLE")).getValue());
        Intent special = recommendTap(home, 1);
        assertEquals(VideoSpecialActivity.class.getName(), special.getComponent().getClassName());
        assertEquals("1", ((VideoRecommendDto.VideoRecommend.Video) special.getBundleExtra("BUNDLE").getSerializable("BUNDLE")).getValue());
    }

    /**
     * The channel list, its catalog of filter rows, paging at the list's end, filtering by a chip,
     * switching channel, and opening a title from the list.
     */
    @Test
    public void v3TencentChannelsFiltersMoreCatalogAndPoster() throws Exception {
        HomeActivity home = videoTab();
        LinearLayout catalog = home.findViewById(R.id.video_tx_ll);
        RefreshRecyclerView list = home.findViewById(R.id.video_tx_rv);
        // channels the app knows (游戏 is left out), then the 电影 filter rows in the app's order
        assertEquals("电影,电视剧,少儿,综艺,动漫,纪录片,体育", chips(catalog, 0));
        // Seven catalog rows for the first channel; after switching channel the count drops to
        // six.
        assertEquals(7, catalog.getChildCount());
        assertEquals("全部,金鸡奖,百花奖", chips(catalog, 2));
        // the list's end loads the next page, then shows there is no more
        toEnd(home, list);
        // One load-more brings the list to 22 items; the second toEnd finds no more items and
        // shows the footer text.
        assertEquals(22, adapter(list).getData().size());
        toEnd(home, list);
        // With 22 data items the footer sits at adapter position 22, right after the last item.
        RecyclerView.ViewHolder footer = list.getRecyclerView().findViewHolderForAdapterPosition(22);
        assertEquals("没有更多了", ((TextView) footer.itemView).getText().toString());
        // The catalog toggle shows the filter rows; an up event on a chip in row 5 applies it,
        // hides the catalog and replaces the list with the two matching titles.
        home.findViewById(R.id.video_tx_catalog).performClick();
        assertEquals(View.VISIBLE, catalog.getVisibility());
        up(chip(catalog, 5, "香港"));
        settle();
        assertEquals(View.GONE, catalog.getVisibility());
        assertEquals("午夜列车,江湖再见", titles(adapter(list).getData()));
        // another channel: its own filter rows and list
        home.findViewById(R.id.video_tx_catalog).performClick();
        // A chip in the channel row switches channel: the title updates, the catalog is rebuilt
        // with that channel's rows and the list reloads.
        up(chip(catalog, 0, "电视剧"));
        settle();
        assertEquals("电视剧", ((TextView) home.findViewById(R.id.video_tx_title)).getText().toString());
        assertEquals(6, catalog.getChildCount());
        assertEquals("山河故人,大理寺探案,都市奋斗记,首尔恋人,港湾警探", titles(adapter(list).getData()));
        layout(home);
        // The first list row opens details with INT_TYPE 1, passing the video whose id is checked
        // below.
        list.getRecyclerView().getChildAt(0).performClick();
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(1, details.getBundleExtra("BUNDLE").getInt("INT_TYPE"));
        assertEquals("tv001", ((VideoDto.Videos.Video) details.getBundleExtra("BUNDLE").getSerializable("BUNDLE")).getId());
    }

    /**
     * The special grid loads 20 items. Its refresh listener adds one more, so there are 21. Its
     * first cell opens details with INT_TYPE 2, and the back image finishes the screen.
     */
    @Test
    public void v4SpecialGridPagesAndOpensDetails() throws Exception {
        VideoSpecialActivity special = Robolectric.buildActivity(VideoSpecialActivity.class, recommendTap(videoTab(), 1)).setup().get();
        settle();
        assertEquals("华语电影大全", ((TextView) special.findViewById(R.id.video_spical_title)).getText().toString());
        RefreshRecyclerView grid = special.findViewById(R.id.video_spical_rv);
        assertEquals(20, adapter(grid).getData().size());
        // The listener is read by reflection because the swipe layout offers no getter for it;
        // here it is called without first setting the spinner on.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(grid)).onRefresh();
        settle();
        assertEquals(21, adapter(grid).getData().size());
        layout(special);
        grid.getRecyclerView().getChildAt(0).performClick();
        Intent details = shadowOf(special).getNextStartedActivity();
        assertEquals(2, details.getBundleExtra("BUNDLE").getInt("INT_TYPE"));
        assertEquals("mv001", ((VideoSpecialDto.VideoSpical) details.getBundleExtra("BUNDLE").getSerializable("BUNDLE")).getVideo_id());
        special.findViewById(R.id.video_spical_back_img).performClick();
        assertTrue(special.isFinishing());
    }

    /**
     * The details screen starts two io requests at setup. With hold on, both are parked so the
     * test controls their order. The first is released to fill in the cover basics, then the
     * episode dialog is opened while the second is still parked. The second then fills in the
     * dialog. Episode cells, the play button and quick episodes each push a video to the speaker.
     */
    @Test
    public void v5DetailsShowTheCoverAndPushPlayQuickAndDialogEpisodes() throws Exception {
        // A speaker device must be connected for the pushes that assertPushed waits on.
        TestHosts.connectDevice();
        Intent intent = categoryTap(videoTab(), 3);
        // the cover basics come first; the episode row opens the dialog before the cover videos arrive
        hold = true;
        VideoDetailsActivity details = Robolectric.buildActivity(VideoDetailsActivity.class, intent).setup().get();
        // Exactly two requests are parked; the first one removed produces the cover basics checked
        // next.
        assertEquals(2, HELD.size());
        execute(HELD.remove(0));
        settle();
        assertEquals("山河故人", text(details, R.id.activity_video_details_title));
        assertEquals("8.7", text(details, R.id.activity_video_details_score));
        assertEquals("导演:方知秋", text(details, R.id.activity_video_details_director));
        assertEquals("(全40集)", text(details, R.id.activity_video_details_update_count));
        assertEquals("从战火年代到改革开放，一个家族三代人的命运沉浮。", text(details, R.id.activity_video_details_desc));
        // Ten quick-episode entries and three actors come from the cover basics alone.
        assertEquals(10, ((ViewGroup) details.findViewById(R.id.activity_video_details_xj_ll)).getChildCount());
        ViewGroup stars = details.findViewById(R.id.activity_video_details_star_ll);
        assertEquals(3, stars.getChildCount());
        assertEquals("苏晚晴", ((TextView) stars.getChildAt(1).findViewById(R.id.item_video_detail_star_name)).getText().toString());
        details.findViewById(R.id.activity_video_details_update_count_ll).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog opens empty, because the reply that lists the episodes is still parked.
        assertEquals(0, ((ViewGroup) dialog.findViewById(R.id.item_video_details_show_dialog_ll)).getChildCount());
        // hold is cleared before releasing the second request, so any request its reply starts
        // runs at once instead of being parked.
        hold = false;
        execute(HELD.remove(0));
        settle();
        ViewGroup cells = dialog.findViewById(R.id.item_video_details_show_dialog_ll);
        // All 40 episodes fill the dialog, and its range label covers 1 to 40.
        assertEquals(40, cells.getChildCount());
        assertEquals("1-40", ((TextView) dialog.findViewById(R.id.video_count)).getText().toString());
        // An up event on the fifth cell (index 4) closes the dialog and pushes episode 5.
        up(cells.getChildAt(4).findViewById(R.id.item_video_detail_video_count_text));
        assertFalse(dialog.isShowing());
        assertPushed(details, "tv001e5");
        details.findViewById(R.id.activity_video_details_play).performClick();
        assertPushed(details, "tv001e1");
        // The third quick-episode entry (index 2) pushes episode 3.
        up(((ViewGroup) ((ViewGroup) details.findViewById(R.id.activity_video_details_xj_ll)).getChildAt(2)).getChildAt(0));
        assertPushed(details, "tv001e3");
    }

    /**
     * Logged out, the heart starts LoginActivity. After TestHosts.login(), toggleHeart collects
     * and cancels for that user from two entry points, expecting 0 and 10 quick episodes and 3
     * actors each time.
     */
    @Test
    public void v5HeartCollectsAndCancelsForTheUserElseLogsIn() throws Exception {
        HomeActivity home = videoTab();
        VideoDetailsActivity loggedOut = details(recommendTap(home, 0));
        loggedOut.findViewById(R.id.activity_video_deatils_layout_heart).performClick();
        Intent login = shadowOf(loggedOut).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        int user = TestHosts.login().getId();
        // from a recommendation row (INT_TYPE 9) and from a category list (INT_TYPE 5)
        toggleHeart(details(recommendTap(home, 0)), user, "mv001", 0, 3);
        toggleHeart(details(categoryTap(home, 3)), user, "tv001", 10, 3);
    }

    /**
     * A search stores its word in the videohistory preference, lists one result, and opens details
     * with INT_TYPE 3 carrying the cover id. A second search screen built from the same intent
     * shows the history; tapping an entry searches again, and the delete image clears the stored
     * history to an empty string.
     */
    @Test
    public void v6SearchKeepsHistoryShowsResultsAndOpensDetails() throws Exception {
        HomeActivity home = videoTab();
        home.findViewById(R.id.home_search).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        VideoSearchActivity search = Robolectric.buildActivity(VideoSearchActivity.class, open).setup().get();
        ViewGroup box = search.findViewById(R.id.common_searchview);
        ((EditText) box.getChildAt(0)).setText("山河");
        // The search box's second child acts as the search button for the text typed into its
        // first child.
        box.getChildAt(1).performClick();
        settle();
        assertEquals("山河", SharedPreferencesUtils.getString("videohistory"));
        layout(search);
        RecyclerView results = search.findViewById(R.id.music_search_recyclerview);
        assertEquals(1, results.getAdapter().getItemCount());
        results.getChildAt(0).performClick();
        Intent details = shadowOf(search).getNextStartedActivity();
        assertEquals(3, details.getBundleExtra("BUNDLE").getInt("INT_TYPE"));
        assertEquals("tv001", ((VideoSearchDto.VideoSearch.Video) details.getBundleExtra("BUNDLE").getSerializable("BUNDLE")).getCover_id());
        search.findViewById(R.id.toolbar_music_search_layout_back_img).performClick();
        assertTrue(search.isFinishing());
        // the next search screen offers the history; an entry searches again
        search = Robolectric.buildActivity(VideoSearchActivity.class, open).setup().get();
        layout(search);
        RecyclerView history = search.findViewById(R.id.music_search_history_recyclerview);
        assertEquals(View.VISIBLE, history.getVisibility());
        history.getChildAt(0).performClick();
        settle();
        assertEquals(View.VISIBLE, search.findViewById(R.id.music_search_recyclerview).getVisibility());
        search.findViewById(R.id.music_search_delete_img).performClick();
        assertEquals("", SharedPreferencesUtils.getString("videohistory"));
    }

    /**
     * With the backend stopped, pulls on the recommendation list and on the special grid fail,
     * stop both spinners and hide the loading view. Once TestHosts.backend() is called again, the
     * grid's next pull gives 21 items, the same as a first successful pull after the initial 20,
     * so the failed pull did not move the paging forward.
     */
    @Test
    public void failedPullsStopTheSpinnerAndTheNextPullAsksTheSamePage() throws Exception {
        HomeActivity home = videoTab();
        RefreshRecyclerView rows = home.findViewById(R.id.video_recommend_rv);
        VideoSpecialActivity special = Robolectric.buildActivity(VideoSpecialActivity.class, recommendTap(home, 1)).setup().get();
        settle();
        RefreshRecyclerView grid = special.findViewById(R.id.video_spical_rv);
        TestHosts.stopBackend();
        pull(rows);
        pull(grid);
        settle();
        assertFalse(rows.isRefreshing());
        assertFalse(grid.isRefreshing());
        assertEquals(View.GONE, special.findViewById(R.id.loadingview).getVisibility());
        TestHosts.backend();
        pull(grid);
        settle();
        assertEquals(21, adapter(grid).getData().size());
    }

    /**
     * Replies that arrive after the pager has dropped their page's view. A late recommendation
     * reply shows no toast. A late failure on the category page still shows the network toast, and
     * the page's new view loads its first page again. Finally the activity is destroyed while a
     * delayed tab-strip scroll is still due, and the test passes if running past that delay throws
     * nothing.
     */
    @Test
    public void repliesThatFindTheirPageGoneAndThePageBuiltAgain() throws Exception {
        // The controller is kept, not just the activity, so the screen can be destroyed at the
        // end.
        ActivityController<HomeActivity> controller = videoTabController();
        HomeActivity home = controller.get();
        ViewPager pager = home.findViewById(R.id.video_viewpager);
        // a recommendation pull whose reply comes once the pager has dropped that page's view
        hold = true;
        pull(home.findViewById(R.id.video_recommend_rv));
        // Passing false switches page without animation, so the switch takes effect before the
        // parked reply is released.
        pager.setCurrentItem(3, false);
        int shown = ShadowToast.shownToastCount();
        release();
        // An unchanged toast count shows the late reply was dropped silently.
        assertEquals(shown, ShadowToast.shownToastCount());
        RefreshRecyclerView list = page(home, 3).getView().findViewById(R.id.common_type_rv);
        pull(list); // the second page is empty
        settle();
        // After one more pull the list still holds the 5 items from its first page.
        assertEquals(5, adapter(list).getData().size());
        // a failed pull on the category page, its view dropped before the failure comes back
        TestHosts.stopBackend();
        hold = true;
        pull(list);
        pager.setCurrentItem(1, false);
        release();
        assertEquals("网络状态不稳定,请稍后再试", ShadowToast.getTextOfLatestToast());
        // back on the category page, its new view lists the first page again
        TestHosts.backend();
        pager.setCurrentItem(3, false);
        settle();
        assertEquals(5, adapter(page(home, 3).getView(), R.id.common_type_rv).getData().size());
        // the tab strip scrolls 200 ms after a page change; the screen is gone by then
        pager.setCurrentItem(2, false);
        controller.pause().stop().destroy();
        // Idling 300 ms passes the 200 ms delay after the screen has been destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    // --- helpers ---

    /** Sends the held requests and waits for their replies. */
    private static void release() throws Exception {
        // hold is cleared first, so requests started by the released replies run at once rather
        // than being parked again; removing from the front keeps arrival order.
        hold = false;
        while (!HELD.isEmpty()) execute(HELD.remove(0));
        settle();
    }

    /** A pull on the list: the swipe layout runs its refresh listener while it shows the spinner. */
    private static void pull(RefreshRecyclerView list) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is switched on before the listener runs, as a real swipe would do, so tests
        // can check that a reply or failure switches it off.
        list.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list)).onRefresh();
    }

    /**
     * The Executor behind the io scheduler: parks the task while hold is set, otherwise starts it
     * counted.
     */
    private static void run(Runnable task) {
        if (hold) {
            HELD.add(task);
            return;
        }
        execute(task);
    }

    /**
     * The count goes up before the task is submitted, so settle() never sees zero while a task is
     * queued but not yet started.
     */
    private static void execute(Runnable task) {
        PENDING.incrementAndGet();
        POOL.execute(() -> {
            try {
                task.run();
            } finally {
                // Decrementing in finally keeps the count right even when a task throws.
                PENDING.decrementAndGet();
            }
        });
    }

    /** Runs the main looper until every request, and each request its replies start, has been answered. */
    private static void settle() throws Exception {
        // Idling the main looper can deliver replies that start new io requests, so waiting and
        // idling repeat until nothing is pending after an idle pass.
        do {
            // The test fails when TestHosts.idleUntil reports false instead of reaching zero
            // pending tasks.
            assertTrue(TestHosts.idleUntil(() -> PENDING.get() == 0));
            shadowOf(Looper.getMainLooper()).idle();
        } while (PENDING.get() > 0);
    }

    /** HomeActivity on the video tab, as NewMainActivity's btnMovieZone opens it, with its first pages loaded. */
    private static HomeActivity videoTab() throws Exception {
        return videoTabController().get();
    }

    private static ActivityController<HomeActivity> videoTabController() throws Exception {
        // The btnId extra set to R.id.navigation_video makes HomeActivity open on its video tab.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), HomeActivity.class);
        intent.putExtra("btnId", R.id.navigation_video);
        // setup() takes the activity through creation and resume; settle, layout and settle again
        // let views that only appear after layout load their own data.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        settle();
        layout(controller.get());
        settle();
        return controller;
    }

    /**
     * Measures and lays out the whole window at exactly 1080 by 1920, so the RecyclerViews and
     * pager bind the child views that getChildAt and findViewHolderForAdapterPosition look up.
     */
    private static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    /** Scrolls the list to its footer, which runs the load-more action. */
    private static void toEnd(Activity activity, RefreshRecyclerView list) throws Exception {
        // The last adapter position is the footer, after the data items; bringing it on screen is
        // what starts a load-more.
        list.getRecyclerView().scrollToPosition(list.getRecyclerView().getAdapter().getItemCount() - 1);
        layout(activity);
        settle();
        // A second layout binds the rows that the load-more reply added.
        layout(activity);
    }

    /**
     * index is the pager position, the same as the category tab index.
     */
    private static Fragment page(HomeActivity home, int index) {
        return ((androidx.fragment.app.FragmentPagerAdapter) ((ViewPager) home.findViewById(R.id.video_viewpager)).getAdapter()).getItem(index);
    }

    /**
     * Each tab child holds its label in a common_text view.
     */
    private static TextView tab(LinearLayout tabs, int index) {
        return tabs.getChildAt(index).findViewById(R.id.common_text);
    }

    /**
     * Assumes the view with that id is a RefreshRecyclerView whose adapter is a RecyclerAdapter; a
     * different type fails with a ClassCastException.
     */
    private static RecyclerAdapter<?> adapter(View root, int id) {
        return adapter((RefreshRecyclerView) root.findViewById(id));
    }

    private static RecyclerAdapter<?> adapter(RefreshRecyclerView list) {
        return (RecyclerAdapter<?>) list.getRecyclerView().getAdapter();
    }

    /** Taps the first tile of a recommendation row; returns the screen it starts. */
    private static Intent recommendTap(HomeActivity home, int row) {
        layout(home);
        RefreshRecyclerView rows = home.findViewById(R.id.video_recommend_rv);
        // row is the position of a visible row among the list's laid-out children, and each row
        // holds its own horizontal tile list.
        RecyclerView tiles = rows.getRecyclerView().getChildAt(row).findViewById(R.id.video_commend_rv);
        tiles.getChildAt(0).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /** Shows the category tab and taps its first item; returns the screen it starts. */
    private static Intent categoryTap(HomeActivity home, int tab) throws Exception {
        ((LinearLayout) home.findViewById(R.id.video_ll)).getChildAt(tab).performClick();
        // The first layout shows the chosen page, settle delivers its list reply, and the second
        // layout binds those rows so the first row can be tapped.
        layout(home);
        settle();
        layout(home);
        RefreshRecyclerView list = page(home, tab).getView().findViewById(R.id.common_type_rv);
        list.getRecyclerView().getChildAt(0).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Every category-list tap is expected to start details with INT_TYPE 5 and a TypeList item
        // that has a value.
        assertEquals(5, intent.getBundleExtra("BUNDLE").getInt("INT_TYPE"));
        assertNotNull(((TypeListDto.TypeList) intent.getBundleExtra("BUNDLE").getSerializable("BUNDLE")).getValue());
        return intent;
    }

    private static VideoDetailsActivity details(Intent intent) throws Exception {
        // Settling after setup lets the details screen's requests reply before the caller checks
        // it.
        VideoDetailsActivity details = Robolectric.buildActivity(VideoDetailsActivity.class, intent).setup().get();
        settle();
        return details;
    }

    /** Collect, then cancel; each tap fetches the cover again, which must not add its quick episodes or actors twice. */
    private static void toggleHeart(VideoDetailsActivity details, int user, String cover, int quick, int actors) throws Exception {
        ImageView heart = details.findViewById(R.id.activity_video_deatils_layout_heart);
        // The first tap collects: the backend store gains a matching row, the heart shows heart_on
        // and a success toast appears.
        heart.performClick();
        settle();
        assertTrue(collected(user, cover));
        assertEquals(R.mipmap.heart_on, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // The second tap cancels: the row is gone and a cancel toast appears.
        heart.performClick();
        settle();
        assertFalse(collected(user, cover));
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
        // After two refetches the quick-episode and actor counts still equal the expected numbers,
        // so nothing was added twice.
        assertEquals(quick, ((ViewGroup) details.findViewById(R.id.activity_video_details_xj_ll)).getChildCount());
        assertEquals(actors, ((ViewGroup) details.findViewById(R.id.activity_video_details_star_ll)).getChildCount());
    }

    private static boolean collected(int user, String cover) throws Exception {
        // The store is locked while its collections are scanned; a row matches on user_id, a type
        // of video and a value equal to the cover id.
        synchronized (TestHosts.backend().store()) {
            for (Map<String, Object> row : TestHosts.backend().store().collections)
                if (((Number) row.get("user_id")).intValue() == user && "video".equals(row.get("type")) && cover.equals(row.get("value")))
                    return true;
        }
        // No matching row means the cover is not collected for that user.
        return false;
    }

    /** The push the details screen started reaches the speaker as action 400 with the VideoPush JSON. */
    private static void assertPushed(Activity from, String video) throws Exception {
        // Takes the next started activity, so each push must be checked in the order the screen
        // started them.
        Intent push = shadowOf(from).getNextStartedActivity();
        assertEquals(HardwareControlActivity.class.getName(), push.getComponent().getClassName());
        assertEquals(1, push.getIntExtra("control_type", 0));
        // The JSON is compared as an exact string, so the cover_id field must come before
        // video_id.
        assertEquals("{\"cover_id\":\"tv001\",\"video_id\":\"" + video + "\"}", push.getStringExtra("push_data_string"));
        // Starting HardwareControlActivity with the push intent is what sends the action toward
        // the connected device.
        Robolectric.buildActivity(HardwareControlActivity.class, push).setup();
        assertTrue(TestHosts.idleUntil(() -> TestHosts.device().stream()
                .anyMatch(line -> line.startsWith("ACTION") && line.contains("\"action\":400") && line.contains(video))));
    }

    /**
     * Assumes the view with that id is a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The option texts of one catalog row. */
    private static String chips(LinearLayout catalog, int row) {
        // Each catalog row keeps its option views in activity_t_ll, and every option is a
        // TextView.
        ViewGroup chips = catalog.getChildAt(row).findViewById(R.id.activity_t_ll);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < chips.getChildCount(); i++) texts.add(((TextView) chips.getChildAt(i)).getText().toString());
        return String.join(",", texts);
    }

    /**
     * Returns the first option in the row whose text matches exactly.
     */
    private static View chip(LinearLayout catalog, int row, String text) {
        ViewGroup chips = catalog.getChildAt(row).findViewById(R.id.activity_t_ll);
        for (int i = 0; i < chips.getChildCount(); i++)
            if (text.equals(((TextView) chips.getChildAt(i)).getText().toString())) return chips.getChildAt(i);
        // The failure message lists the row's options, to show what was there instead.
        throw new AssertionError("no chip " + text + " in row " + row + ": " + chips(catalog, row));
    }

    private static void up(View view) {
        // Dispatches a single ACTION_UP at (0,0) with no ACTION_DOWN first, so only handling that
        // reacts to the up event will fire.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * Every list item must be a VideoDto.Videos.Video; titles are joined with commas in list
     * order.
     */
    private static String titles(List<?> videos) {
        List<String> texts = new ArrayList<>();
        for (Object video : videos) texts.add(((VideoDto.Videos.Video) video).getTitle());
        return String.join(",", texts);
    }
}
