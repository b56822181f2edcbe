/*
 * Drives HomeActivity, opened on its music tab through Robolectric against the backend from
 * TestHosts, through the music jobs: type tabs that move a ViewPager, recommendation rows and
 * their paging, category tiles, search with its stored history, the playlist screen with collect
 * and cancel, and a tile pushed to the device control screen. The helpers build the home screen
 * and record each controller in the static opened list, which closeScreens tears down after every
 * test. They also force a 1080×1920 layout so RecyclerViews create their child rows, run a pull by
 * calling the swipe layout's listener, and read the next started intent. Replies come back
 * asynchronously, so most checks poll with TestHosts.idleUntil. The backend store, the
 * "musichistory" preference and the opened list all outlive a single test.
 */
package com.xh.starloop.mvp.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import cn.lemon.view.RefreshRecyclerView;

import com.google.gson.Gson;
import com.xh.starloop.R;
import com.xh.starloop.TestHosts;
import com.xh.starloop.common.adapter.CommendFragmentAdapter;
import com.xh.starloop.home.ui.activity.HomeActivity;
import com.xh.starloop.model.dto.TypeDto;
import com.xh.starloop.model.dto.TypeListDto;
import com.xh.starloop.mvp.hardware.ui.activity.HardwareControlActivity;
import com.xh.starloop.mvp.login.ui.activity.LoginActivity;
import com.xh.starloop.mvp.music.model.dto.MusicSpecialContentDto;
import com.xh.starloop.mvp.music.ui.activity.CollectionMusicSpecialActivity;
import com.xh.starloop.mvp.music.ui.activity.MusicSearchActivity;
import com.xh.starloop.mvp.music.ui.fragment.MusicRecommendFragment;
import com.xh.starloop.mvp.video.ui.fragment.CommonTypeFragment;
import com.xh.starloop.util.ScreenUtils;
import com.xh.starloop.util.SharedPreferencesUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Store;

/** The music tab's jobs M1-M6, from HomeActivity's music tab as NewMainActivity's btnMusicZone opens it. */
@RunWith(RobolectricTestRunner.class)
public class MusicJobsTest {
    /** NewMainActivity's btnMusicZone passes this literal view id as btnId. */
    private static final int MUSIC_TAB = R.id.navigation_music;
    /** Home screens still open; their category pages would otherwise lay out replies in the next test. */
    private static final List<ActivityController<HomeActivity>> opened = new ArrayList<>();

    /**
     * Runs after every test, so page fragments left from one test cannot lay out late replies in
     * the next.
     */
    @After
    public void closeScreens() {
        for (ActivityController<HomeActivity> controller : opened) {
            // A test may already have destroyed its own screen (the last test here does), so only
            // live screens are driven through pause, stop and destroy.
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        // Emptied so the static list does not hand the same controllers to the next test.
        opened.clear();
    }

    @Test
    public void m1_musicTypesBecomeTabsThatMoveThePager() throws Exception {
        HomeActivity home = home();
        LinearLayout strip = home.findViewById(R.id.music_ll);
        ViewPager pager = home.findViewById(R.id.music_viewPager);
        List<String> titles = new ArrayList<>();
        // Reads each tab's label through its common_text view, in strip order.
        for (int i = 0; i < strip.getChildCount(); i++) titles.add(tab(strip, i).getText().toString());
        // The first tab is the recommendation page; the other three come from the seed's music
        // types.
        assertEquals(List.of("推荐", "华语经典", "轻音乐", "影视原声"), titles);
        CommendFragmentAdapter pages = (CommendFragmentAdapter) pager.getAdapter();
        assertTrue(pages.getItem(0) instanceof MusicRecommendFragment);
        // The page at index 2 (轻音乐) gets its TypeDto.Type as the "BUNDLE" argument, and the seed
        // gives that type the id 12.
        assertEquals(12, ((TypeDto.Type) pages.getItem(2).getArguments().getSerializable("BUNDLE")).getId());
        assertSelected(strip, 0);

        strip.getChildAt(2).performClick();
        // Idling the main looper runs the pager and strip work the tap posted before anything is
        // checked.
        shadowOf(home.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertSelected(strip, 2);

        pager.setCurrentItem(3); // where a swipe ends: the pager's page listener restyles the strip
        shadowOf(home.getMainLooper()).idle();
        assertSelected(strip, 3);
    }

    @Test
    public void m2_recommendationRowsAndPullForTheNextPage() throws Exception {
        HomeActivity home = home();
        RefreshRecyclerView rv = home.findViewById(R.id.music_recommend_rv);
        // Three rows is the whole first page of recommendations in the seed.
        assertTrue(TestHosts.idleUntil(() -> rv.getAdapter().getData().size() == 3));
        // Without a forced measure and layout the RecyclerView has no child views to read.
        layout(home);
        View row = rv.getRecyclerView().getChildAt(0);
        assertEquals("今日推荐", text(row, R.id.adapter_music_recomm_title));
        RecyclerView tiles = row.findViewById(R.id.adapter_music_recomm_rv);
        // Each recommendation row holds its own nested RecyclerView of tiles; the first row has 4.
        assertEquals(4, tiles.getAdapter().getItemCount());
        assertEquals("华语金曲精选", text(tiles.getChildAt(0), R.id.item_video_recommend_title));

        // the seed has one page of rows: pulling asks for page 2, which adds nothing
        pull(rv);
        // The end of refreshing shows the page-2 reply has been handled, so the size check that
        // follows is not racing it.
        assertTrue(TestHosts.idleUntil(() -> !rv.isRefreshing()));
        assertEquals(3, rv.getAdapter().getData().size());
    }

    @Test
    public void m3_categoryPageShowsSquareTilesAndOpensThePlaylist() throws Exception {
        HomeActivity home = home();
        // Taps the 华语经典 tab and waits for that page's first tiles to be laid out.
        RefreshRecyclerView rv = category(home, 1);
        View tile = rv.getRecyclerView().getChildAt(0);
        assertEquals("华语金曲精选", text(tile, R.id.item_common_adapter_title));
        ImageView square = tile.findViewById(R.id.item_common_adapter_img); // img_style 0 of every music type
        assertEquals(View.VISIBLE, square.getVisibility());
        // Expected side: screen width minus 58.965 dp in pixels, split three ways with integer
        // division; for example 1080 px and 177 px give (1080 − 177) / 3 = 301 px.
        int width = (ScreenUtils.INSTANCE.getScreenWidth(home) - ScreenUtils.INSTANCE.dip2px(home, 58.965f)) / 3;
        assertEquals(width, square.getLayoutParams().width);
        assertEquals(width, square.getLayoutParams().height);
        // The second image view of the tile stays hidden when the type uses image style 0.
        assertEquals(View.GONE, tile.findViewById(R.id.item_common_adapter_img_y).getVisibility());

        tile.performClick();
        // The tile starts CollectionMusicSpecialActivity with a nested Bundle under "BUNDLE" that
        // holds the TypeList and its image style.
        Intent intent = next(home, CollectionMusicSpecialActivity.class);
        Bundle bundle = intent.getBundleExtra("BUNDLE");
        assertEquals("1", ((TypeListDto.TypeList) bundle.getSerializable("BUNDLE")).getValue());
        // The default of -1 makes a missing "imgStyle" fail the check instead of reading as 0.
        assertEquals(0, bundle.getInt("imgStyle", -1));
    }

    @Test
    public void m4_searchKeepsHistoryShowsResultsAndOpensThePlaylist() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.home_search).performClick();
        Intent open = next(home, MusicSearchActivity.class);
        // The search screen is built from the intent the home screen actually fired, so whatever
        // extras it carries are used.
        MusicSearchActivity search = Robolectric.buildActivity(MusicSearchActivity.class, open).setup().get();
        RecyclerView results = search.findViewById(R.id.music_search_recyclerview);

        search(search, "晚风");
        // firstText lays out the screen on every poll, so the first result row appears as soon as
        // the reply is bound.
        assertTrue(TestHosts.idleUntil(() -> "华语金曲精选".equals(firstText(search, results, R.id.item_music_search_layout_name))));
        search(search, "民谣");
        // History is one comma-joined string with the newest search first.
        assertEquals("民谣,晚风", SharedPreferencesUtils.getString("musichistory"));
        assertTrue(TestHosts.idleUntil(() -> "民谣时光".equals(firstText(search, results, R.id.item_music_search_layout_name))));
        // 民谣 matches exactly one playlist in the seed.
        assertEquals(1, results.getAdapter().getItemCount());
        results.getChildAt(0).performClick();
        Intent playlist = next(search, CollectionMusicSpecialActivity.class);
        // The tapped result opens the playlist whose value is "2", not the "1" that 晚风 found.
        assertEquals("2", ((TypeListDto.TypeList) playlist.getBundleExtra("BUNDLE").getSerializable("BUNDLE")).getValue());

        // the next visit lists the history, newest first; a tap searches it again
        MusicSearchActivity again = Robolectric.buildActivity(MusicSearchActivity.class, open).setup().get();
        // A fresh search screen reads the history the previous one saved, so it lists both earlier
        // searches.
        RecyclerView history = again.findViewById(R.id.music_search_history_recyclerview);
        layout(again);
        assertEquals(2, history.getChildCount());
        // Row 1 is the older search, 晚风, because row 0 holds the newest.
        assertEquals("晚风", text(history.getChildAt(1), R.id.item_music_history_layout_name));
        history.getChildAt(1).performClick();
        RecyclerView found = again.findViewById(R.id.music_search_recyclerview);
        // The results list may get its adapter only when the first reply arrives, hence the null
        // check before reading it.
        assertTrue(TestHosts.idleUntil(() -> found.getAdapter() != null
                && "华语金曲精选".equals(firstText(again, found, R.id.item_music_search_layout_name))));

        // The delete icon empties the stored history to "" and hides the history list.
        again.findViewById(R.id.music_search_delete_img).performClick();
        assertEquals("", SharedPreferencesUtils.getString("musichistory"));
        assertEquals(View.GONE, history.getVisibility());
        again.findViewById(R.id.toolbar_music_search_layout_back_img).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void m5_playlistHeaderTracksByPageAndHeartCollectsAndCancels() throws Exception {
        // Logging in first makes the heart call the collection endpoints; collected() expects the
        // user id 1.
        TestHosts.login();
        Store store = TestHosts.backend().store();
        // Synchronizes on the same store that collected() locks, and removes any earlier
        // collection of playlist "1" so the heart starts off.
        synchronized (store) {
            store.collections.removeIf(c -> "music_special".equals(c.get("type")) && "1".equals(c.get("value")));
        }
        CollectionMusicSpecialActivity playlist = playlistFromCategory();
        assertEquals("华语金曲精选", ((TextView) playlist.findViewById(R.id.music_detail_name)).getText().toString());
        assertEquals("那些年一起唱过的华语好歌", ((TextView) playlist.findViewById(R.id.music_detail_msg)).getText().toString());
        assertEquals("华语金曲精选", ((TextView) playlist.findViewById(R.id.toolbar_layout_title)).getText().toString());
        ImageView background = playlist.findViewById(R.id.music_bg);
        // The cover image loads asynchronously, so the background becomes a BitmapDrawable only
        // after a wait.
        assertTrue(TestHosts.idleUntil(() -> background.getDrawable() instanceof BitmapDrawable));

        RefreshRecyclerView rv = playlist.findViewById(R.id.music_spical_detail_rv);
        @SuppressWarnings("unchecked")
        List<MusicSpecialContentDto.MusicSpecialContent> tracks = (List<MusicSpecialContentDto.MusicSpecialContent>) rv.getAdapter().getData();
        // The first page of the playlist holds 12 tracks.
        assertTrue(TestHosts.idleUntil(() -> tracks.size() == 12));
        pull(rv);
        // The second page adds 3, so the list grows from 12 to 15.
        assertTrue(TestHosts.idleUntil(() -> tracks.size() == 15));
        assertEquals("晴天日记", tracks.get(14).getTitle());
        // Positions are 1-based: the item at index 14 reports position 15.
        assertEquals(15, tracks.get(14).getPos());

        ImageView heart = playlist.findViewById(R.id.toolbar_layout_heart);
        heart.performClick();
        // Reading the drawable's source resource through its shadow tells heart_on from heart_off.
        assertTrue(TestHosts.idleUntil(() -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.mipmap.heart_on));
        assertTrue(collected(store));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        heart.performClick();
        assertTrue(TestHosts.idleUntil(() -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.mipmap.heart_off));
        assertFalse(collected(store));
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void m6_musicTilePushedToTheSpeaker() throws Exception {
        TestHosts.connectDevice();
        HomeActivity home = home();
        RefreshRecyclerView rv = home.findViewById(R.id.music_recommend_rv);
        assertTrue(TestHosts.idleUntil(() -> rv.getAdapter().getData().size() == 3));
        assertTrue(TestHosts.idleUntil(() -> tile(home, rv, 3) != null));
        View song = tile(home, rv, 3);
        assertEquals("晚风", text(song, R.id.item_video_recommend_title));
        song.performClick();
        Intent intent = next(home, HardwareControlActivity.class);
        assertEquals(2, intent.getIntExtra("control_type", -1));
        String push = intent.getStringExtra("push_data_string");
        assertEquals("晚风", new Gson().fromJson(push, Map.class).get("title"));

        Robolectric.buildActivity(HardwareControlActivity.class, intent).setup();
        String sent = "\"obj\":" + new Gson().toJson(push);
        assertTrue(TestHosts.idleUntil(() -> TestHosts.device().stream()
                .anyMatch(line -> line.startsWith("ACTION {\"action\":400") && line.contains(sent))));
    }

    @Test
    public void searchRules_emptyIgnoredWholeEntriesKeptNoResultsShown() throws Exception {
        TestHosts.backend();
        MusicSearchActivity search = Robolectric.buildActivity(MusicSearchActivity.class).setup().get();
        // An empty query stores no history and sets no results adapter at all.
        search(search, "");
        assertEquals("", SharedPreferencesUtils.getString("musichistory"));
        assertNull(((RecyclerView) search.findViewById(R.id.music_search_recyclerview)).getAdapter());

        search(search, "无此歌曲");
        TextView heading = search.findViewById(R.id.music_search_history_tv);
        // When nothing matches, the heading switches to the search_result text and the results
        // list is hidden.
        assertTrue(TestHosts.idleUntil(() -> search.getString(R.string.search_result).equals(heading.getText().toString())));
        assertEquals(View.GONE, search.findViewById(R.id.music_search_recyclerview).getVisibility());

        // History trace: 无此歌曲 → 晚风,无此歌曲 → 晚,晚风,无此歌曲; repeating 晚风 then neither adds a copy nor
        // moves it to the front.
        search(search, "晚风");
        search(search, "晚"); // part of an older entry, still a new one
        search(search, "晚风");
        assertEquals("晚,晚风,无此歌曲", SharedPreferencesUtils.getString("musichistory"));
    }

    @Test
    public void playlistRules_loggedOutPullPagesHeartOpensLoginAndUnknownPlaylistToastsTheError() throws Exception {
        CollectionMusicSpecialActivity playlist = playlistFromCategory();
        RefreshRecyclerView rv = playlist.findViewById(R.id.music_spical_detail_rv);
        // No login takes place in this test; the first page is still 12 tracks.
        assertTrue(TestHosts.idleUntil(() -> rv.getAdapter().getData().size() == 12));
        pull(rv);
        assertTrue(TestHosts.idleUntil(() -> rv.getAdapter().getData().size() == 15 && !rv.isRefreshing()));
        // Past the last page there is nothing to add, but the spinner must still stop.
        pull(rv); // past the last page
        assertTrue(TestHosts.idleUntil(() -> !rv.isRefreshing()));
        // With the backend down the pull fails, and refreshing must still end.
        TestHosts.stopBackend();
        pull(rv);
        assertTrue(TestHosts.idleUntil(() -> !rv.isRefreshing()));
        // The backend is restarted before the heart is tapped; without a login the tap opens
        // LoginActivity instead of calling the backend.
        TestHosts.backend();
        playlist.findViewById(R.id.toolbar_layout_heart).performClick();
        Intent login = next(playlist, LoginActivity.class);
        // Masks the flags so that only CLEAR_TOP is required, whatever other flags the intent
        // carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Bundle bundle = new Bundle();
        // A playlist value of "99" matches nothing in the seed, so the screen shows the backend's
        // "歌单不存在" message as a toast.
        bundle.putSerializable("BUNDLE", new TypeListDto.TypeList(99, "无", "music_special", "1", "99", "", "x.png", "", "", 0));
        Intent intent = new Intent().putExtra("BUNDLE", bundle);
        Robolectric.buildActivity(CollectionMusicSpecialActivity.class, intent).setup();
        assertTrue(TestHosts.idleUntil(() -> "歌单不存在".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void recommendationRepliesAfterAFailedPullOrAGonePageAndTheStripScrollAfterLeaving() throws Exception {
        ActivityController<HomeActivity> controller = homeController();
        HomeActivity home = controller.get();
        RefreshRecyclerView rv = home.findViewById(R.id.music_recommend_rv);
        assertTrue(TestHosts.idleUntil(() -> rv.getAdapter().getData().size() == 3));
        ViewPager pager = home.findViewById(R.id.music_viewPager);
        TestHosts.stopBackend();
        pull(rv);
        // A pull that fails with the backend down must still end the spinner.
        assertTrue(TestHosts.idleUntil(() -> !rv.isRefreshing()));
        // the pager drops the page's view before the failure comes back
        int toasts = ShadowToast.shownToastCount();
        pull(rv);
        // Switching pages without animation lets the pager drop the recommendation page's view
        // before the failing reply comes back; the reply must still toast.
        pager.setCurrentItem(3, false);
        assertTrue(TestHosts.idleUntil(() -> ShadowToast.shownToastCount() > toasts));
        // back on the page its new view starts again from page 1; then a reply that finds the view gone
        TestHosts.backend();
        pager.setCurrentItem(0, false);
        RefreshRecyclerView again = home.findViewById(R.id.music_recommend_rv);
        // The recreated view asks for page 1 again and shows three rows.
        assertTrue(TestHosts.idleUntil(() -> again.getAdapter().getData().size() == 3));
        int shown = ShadowToast.shownToastCount();
        pull(again);
        pager.setCurrentItem(3, false);
        // The real sleep lets the reply arrive off the main thread, and the idle then runs its
        // delivery; an unchanged toast count shows that a reply finding its view gone shows
        // nothing.
        Thread.sleep(500);
        shadowOf(home.getMainLooper()).idle();
        assertEquals(shown, ShadowToast.shownToastCount());
        // the tab strip scrolls 200 ms after a page change; the screen is gone by then
        pager.setCurrentItem(2, false);
        controller.pause().stop().destroy();
        // Idling 300 ms runs past the 200 ms strip scroll that was posted before destroy; the test
        // passes if that late scroll does not throw.
        shadowOf(home.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    // HomeActivity on the music tab, once its tabs are built
    private static HomeActivity home() throws Exception {
        return homeController().get();
    }

    private static ActivityController<HomeActivity> homeController() throws Exception {
        // Makes sure the backend is running before the screen asks for its types.
        TestHosts.backend();
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("btnId", MUSIC_TAB);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        // Recorded so closeScreens destroys this screen after the test.
        opened.add(controller);
        LinearLayout strip = controller.get().findViewById(R.id.music_ll);
        // Four tabs (recommendation plus three types) means the type reply has been turned into
        // the strip.
        assertTrue(TestHosts.idleUntil(() -> strip.getChildCount() == 4));
        return controller;
    }

    // the category page behind tab i, once its first items are laid out
    private static RefreshRecyclerView category(HomeActivity home, int i) throws Exception {
        ((LinearLayout) home.findViewById(R.id.music_ll)).getChildAt(i).performClick();
        ViewPager pager = home.findViewById(R.id.music_viewPager);
        CommonTypeFragment page = (CommonTypeFragment) ((CommendFragmentAdapter) pager.getAdapter()).getItem(i);
        // The page fragment has no view until the pager creates it after the tap.
        assertTrue(TestHosts.idleUntil(() -> page.getView() != null));
        RefreshRecyclerView rv = page.getView().findViewById(R.id.common_type_rv);
        // Waits for the first reply of the category list before laying it out.
        assertTrue(TestHosts.idleUntil(() -> rv.getAdapter().getData().size() > 0));
        layout(home);
        return rv;
    }

    // the playlist of the first tile of 华语经典, opened with the intent the tile starts
    private static CollectionMusicSpecialActivity playlistFromCategory() throws Exception {
        HomeActivity home = home();
        // Taps the first tile of 华语经典, the playlist with value "1".
        category(home, 1).getRecyclerView().getChildAt(0).performClick();
        Intent intent = next(home, CollectionMusicSpecialActivity.class);
        CollectionMusicSpecialActivity playlist = Robolectric.buildActivity(CollectionMusicSpecialActivity.class, intent).setup().get();
        layout(playlist);
        return playlist;
    }

    private static boolean collected(Store store) {
        synchronized (store) {
            // Counts only a music_special collection of value "1" that belongs to user 1.
            return store.collections.stream().anyMatch(c -> "music_special".equals(c.get("type")) && "1".equals(c.get("value"))
                    && ((Number) c.get("user_id")).intValue() == 1);
        }
    }

    private static void search(MusicSearchActivity activity, String text) {
        // The search box's child 0 is the text field and child 1 is the button that starts the
        // search.
        ViewGroup box = activity.findViewById(R.id.common_searchview);
        ((EditText) box.getChildAt(0)).setText(text);
        box.getChildAt(1).performClick();
    }

    // a pull on the list: the swipe layout runs its refresh listener while it shows the spinner
    private static void pull(RefreshRecyclerView rv) throws Exception {
        // SwipeRefreshLayout keeps its listener in a private field; it is read by reflection and
        // called directly rather than through a touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Showing the spinner first matches a real pull, so isRefreshing() later tells when the
        // screen has handled the reply.
        rv.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(rv)).onRefresh();
    }

    private static Intent next(Activity from, Class<?> to) {
        // Consumes the next started intent, so a second call returns the one after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(to.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // A fixed 1080×1920 exact measure makes layout independent of the emulated display.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        // Runs the work that layout posted, such as RecyclerView item binding, before the caller
        // reads views.
        shadowOf(activity.getMainLooper()).idle();
    }

    /** The i-th tile of the first recommendation row, once laid out. */
    private static View tile(Activity activity, RefreshRecyclerView rv, int i) {
        layout(activity);
        View row = rv.getRecyclerView().getChildAt(0);
        // Returns null while the first row is not laid out yet, so idleUntil can keep polling.
        return row == null ? null : ((ViewGroup) row.findViewById(R.id.adapter_music_recomm_rv)).getChildAt(i);
    }

    private static String firstText(Activity activity, RecyclerView list, int id) {
        layout(activity);
        // null, rather than an exception, when the list has no rows yet, which lets idleUntil
        // poll.
        return list.getChildCount() == 0 ? null : text(list.getChildAt(0), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static TextView tab(LinearLayout strip, int i) {
        return strip.getChildAt(i).findViewById(R.id.common_text);
    }

    private static void assertSelected(LinearLayout strip, int selected) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            // The selected tab's text is white and every other tab uses color99999; the message
            // names the tab that fails.
            assertEquals("tab " + i, i == selected ? Color.WHITE : strip.getResources().getColor(R.color.color99999),
                    tab(strip, i).getCurrentTextColor());
        }
    }
}
