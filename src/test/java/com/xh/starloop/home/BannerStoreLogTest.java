/*
 * Drives three home-screen flows against the backend from TestHosts. They cover the banner's Glide
 * URL and the WebViewActivity its tap opens, the four store rows, and the log entry that a tap in
 * the third video category sends. Each next activity is built from the intent started() finds.
 * layout() is forced inside each wait because RecyclerView rows appear only after a measure and
 * layout pass.
 */
package com.xh.starloop.home;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.xh.starloop.R;
import com.xh.starloop.TestHosts;
import com.xh.starloop.common.activity.WebViewActivity;
import com.xh.starloop.home.ui.activity.HomeActivity;
import com.xh.starloop.home.ui.activity.NewMainActivity;
import com.xh.starloop.mvp.app.ui.activity.StoreActivity;
import com.xh.starloop.mvp.video.ui.activity.VideoDetailsActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import cn.lemon.view.RefreshRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** S2 the home banner and its tap, S5 the store list, S10 the operation log reaching the server. */
@RunWith(RobolectricTestRunner.class)
public class BannerStoreLogTest {
    @Before
    public void backend() throws Exception {
        // Starts the backend on first use only; later calls return the running one, so its logs
        // may already hold entries from earlier tests.
        TestHosts.backend();
    }

    // S2
    @Test
    public void bannerShowsTheFirstImageAndItsTapOpensItsPage() throws Exception {
        String server = TestHosts.backend().url();
        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        ImageView banner = home.findViewById(R.id.bannerImage);
        assertTrue(TestHosts.idleUntil(() -> banner.getDrawable() != null));
        // Glide keeps its request in this view tag, and the private model field holds what was
        // loaded, here a URL built on the backend's base.
        Object request = banner.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        assertEquals(server + "img/banner/summer.png", model.get(request));

        banner.performClick();
        Intent page = started(home, WebViewActivity.class);
        // The page URL arrives as the string BUNDLE inside a bundle extra of the same name.
        assertEquals(server + "web/summer", page.getBundleExtra("BUNDLE").getString("BUNDLE"));
    }

    // S5
    @Test
    public void storeListsTheStoreItems() throws Exception {
        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        home.findViewById(R.id.btnStore).performClick();
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, started(home, StoreActivity.class)).setup().get();
        RecyclerView list = store.findViewById(R.id.store_list);
        // Exactly four rows are expected; layout() is rerun each round so that rows bound after
        // the data arrives get created.
        assertTrue(TestHosts.idleUntil(() -> layout(store) && list.getChildCount() == 4));
        String[] titles = {"星环 Sbar 回音壁", "星环 Sbar-x 旗舰回音壁", "星环 Sbox 智能盒子", "无线低音炮 SW-10"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], text(list.getChildAt(i), R.id.store_item_title));
        }
        assertEquals("2024-03-01 10:00:00", text(list.getChildAt(0), R.id.store_item_created_at));
    }

    // S10
    @Test
    public void categoryTapIsLoggedOnTheServerWithTheUser() throws Exception {
        // Logging in first stores the user, whose id the log entry must carry.
        int user = TestHosts.login().getId();
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        main.findViewById(R.id.btnMovieZone).performClick();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, started(main, HomeActivity.class)).setup().get();
        LinearLayout tabs = home.findViewById(R.id.video_ll);
        // Tabs come from the backend, so more than two means a third exists to click.
        assertTrue(TestHosts.idleUntil(() -> tabs.getChildCount() > 2));
        tabs.getChildAt(2).performClick();
        Fragment category = ((FragmentPagerAdapter) ((ViewPager) home.findViewById(R.id.video_viewpager)).getAdapter()).getItem(2);
        assertTrue(TestHosts.idleUntil(() -> layout(home) && category.getView() != null
                && ((RefreshRecyclerView) category.getView().findViewById(R.id.common_type_rv)).getRecyclerView().getChildCount() > 0));
        // The backend's log list outlives a test, so only entries after this count belong to the
        // tap.
        int before = categoryLogs().size();

        ((RefreshRecyclerView) category.getView().findViewById(R.id.common_type_rv)).getRecyclerView().getChildAt(0).performClick();
        started(home, VideoDetailsActivity.class);
        // The log reaches the backend asynchronously, hence the wait after the start is asserted.
        assertTrue(TestHosts.idleUntil(() -> categoryLogs().size() > before));
        Map<String, String> log = categoryLogs().get(before);
        assertEquals("VideoDetailsActivity", log.get("action"));
        assertEquals("0", log.get("target"));
        assertEquals("" + user, log.get("user_id"));
    }

    private static List<Map<String, String>> categoryLogs() throws Exception {
        // Logs are maps of field to string; only entries whose page is this name count.
        return TestHosts.backend().logs().stream().filter(l -> "CommonTypeViewHolder_click_video".equals(l.get("page"))).collect(Collectors.toList());
    }

    private static boolean layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        // Always true, so it can sit inside a condition and lay the screen out again each time it
        // is polled.
        return true;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Intent started(Activity from, Class<?> screen) {
        // Idling first runs posted work; getNextStartedActivity then removes the oldest recorded
        // start, so each call checks the following one.
        shadowOf(getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
