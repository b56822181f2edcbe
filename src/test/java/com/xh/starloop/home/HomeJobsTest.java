/*
 * Robolectric tests of the launcher flow: the splash screen with and without a network, the home
 * screen's shortcut buttons and double back-press exit, the tab host, the web page screen and the
 * floating remote button. Each test builds real activities, moves the main looper's clock by hand
 * and reads the intents the shadows recorded. An activity started by a click is checked through
 * its intent and then built again from that same intent. The private helpers at the bottom idle
 * the main looper before they inspect anything, so posted work and fragment transactions have run.
 */
package com.xh.starloop.home;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.xh.starloop.R;
import com.xh.starloop.StarLoopApplication;
import com.xh.starloop.TestHosts;
import com.xh.starloop.common.activity.WebViewActivity;
import com.xh.starloop.home.ui.activity.HomeActivity;
import com.xh.starloop.home.ui.activity.NewMainActivity;
import com.xh.starloop.home.ui.activity.WelcomeActivity;
import com.xh.starloop.model.UserModel;
import com.xh.starloop.mvp.app.ui.activity.AppSearchActivity;
import com.xh.starloop.mvp.app.ui.activity.StoreActivity;
import com.xh.starloop.mvp.app.ui.fragment.AppFragment;
import com.xh.starloop.mvp.hardware.ui.activity.HardwareControlActivity;
import com.xh.starloop.mvp.login.ui.activity.LoginActivity;
import com.xh.starloop.mvp.music.ui.activity.MusicSearchActivity;
import com.xh.starloop.mvp.music.ui.fragment.MusicFragment;
import com.xh.starloop.mvp.usercenter.ui.fragment.SmartHomeFragment;
import com.xh.starloop.mvp.usercenter.ui.fragment.UserCenterFragment;
import com.xh.starloop.mvp.video.ui.activity.VideoSearchActivity;
import com.xh.starloop.mvp.video.ui.fragment.VideoFragment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The start, the home screen's shortcuts and back key, the tab host, the web page and the floating remote button. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Runs before every test. The return value is dropped here; floatButtonLogs calls
     * TestHosts.backend() again to read the logs it collects.
     */
    @Before
    public void backend() throws Exception {
        TestHosts.backend();
    }

    // S1
    @Test
    public void startOpensTheHomeScreenThreeSecondsAfterTheSplash() {
        // The application object must be the app's own class and be the one
        // StarLoopApplication.getContext() hands out.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof StarLoopApplication);
        assertSame(app, StarLoopApplication.getContext());
        // Resolving the launch intent through the package manager checks that the manifest's
        // launcher entry is WelcomeActivity, not only that the class exists.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());

        // The splash is built from the real launch intent, so it starts exactly as the launcher
        // would start it.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        // The clock moves in two steps to pin the delay: at 2900 ms nothing may have started yet.
        idle(2900);
        assertNull(shadowOf(welcome).getNextStartedActivity());
        // The last 100 ms reach 3000 ms, and by then NewMainActivity must be started and the
        // splash must be finishing.
        idle(100);
        assertStarted(welcome, NewMainActivity.class);
        assertTrue(welcome.isFinishing());
    }

    // S1: no network
    @Test
    public void withoutNetworkTheSplashOffersTheSettingsOrCloses() {
        // Marking the active network as disconnected makes the splash show its network dialog
        // instead of the timed start.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        WelcomeActivity settings = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The negative button must carry the first label and open the system settings, while the
        // splash stays open.
        clickDialog("网络设置", DialogInterface.BUTTON_NEGATIVE, "确定");
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
        assertFalse(settings.isFinishing());

        // A second splash is needed because the first one stays open after its dialog choice.
        WelcomeActivity close = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // On this splash the positive button, with the other label, must finish the activity.
        clickDialog("网络设置", DialogInterface.BUTTON_POSITIVE, "取消");
        assertTrue(close.isFinishing());
        // After a full 3000 ms neither splash may have started anything. The dialog path replaces
        // the delayed home start, including for the splash that stayed open.
        idle(3000);
        assertNull(shadowOf(close).getNextStartedActivity());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    // S4
    @Test
    public void homeShortcutsOpenTheirTabsTheTutorialTheStoreAndTheRemote() {
        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // Each pair maps a home button to the tab id it must pass as the int extra "btnId". The
        // default of 0 in the check below makes a missing extra fail.
        int[][] shortcuts = {{R.id.btnSmartHome, R.id.navigation_smart_home}, {R.id.btnMovieZone, R.id.navigation_video},
                {R.id.btnMusicZone, R.id.navigation_music}, {R.id.btnAppStore, R.id.navigation_app}, {R.id.btnHomePage, R.id.navigation_user}};
        // Holds the fragments expected for the first four pairs only. The fifth pair is the user
        // page, and with nobody logged in it leads elsewhere.
        Class<?>[] pages = {SmartHomeFragment.class, VideoFragment.class, MusicFragment.class, AppFragment.class};
        for (int i = 0; i < shortcuts.length; i++) {
            home.findViewById(shortcuts[i][0]).performClick();
            Intent intent = assertStarted(home, HomeActivity.class);
            assertEquals(shortcuts[i][1], intent.getIntExtra("btnId", 0));
            // HomeActivity is built from the captured intent, so the tab choice reaches it only
            // through the extra.
            HomeActivity tabs = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
            if (i < pages.length) {
                assertEquals(pages[i], shown(tabs).getClass());
            } else {
                // nobody is logged in: the user's page is the login screen
                assertStarted(tabs, LoginActivity.class);
            }
        }

        home.findViewById(R.id.btnTeach).performClick();
        // The tutorial address travels inside the bundle extra "BUNDLE", under a key that is also
        // "BUNDLE".
        assertEquals("http://support.vendor.example/",
                assertStarted(home, WebViewActivity.class).getBundleExtra("BUNDLE").getString("BUNDLE"));
        home.findViewById(R.id.btnStore).performClick();
        assertStarted(home, StoreActivity.class);
        home.findViewById(R.id.newHomeControl).performClick();
        // The remote is opened with control_type 0. The default of -1 makes an absent extra fail.
        assertEquals(0, assertStarted(home, HardwareControlActivity.class).getIntExtra("control_type", -1));
    }

    // S6
    @Test
    public void backTwiceWithinTwoSecondsLeavesAndClearsTheAppFolder() throws Exception {
        // A one-byte file in the starloop folder on external storage gives the exit something to
        // delete. Checking for it after each press shows that the folder is cleared only on the
        // second press.
        File folder = new File(Environment.getExternalStorageDirectory(), "starloop");
        folder.mkdirs();
        File log = new File(folder, "log.txt");
        Files.write(log.toPath(), new byte[] {1});
        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class).setup().get();

        // The first press only shows the toast: the activity neither finishes nor deletes
        // anything.
        home.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        assertTrue(log.exists());
        // The second press follows at once on the paused clock, well within the two-second window,
        // so no clock advance is needed.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertFalse(log.exists());
    }

    // S7
    @Test
    public void tabHostShowsEachTabItsSearchAndTheUserPageOnceLoggedIn() throws Exception {
        // The music tab is chosen only through the "btnId" extra, the same way the home shortcuts
        // choose it.
        HomeActivity tabs = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("btnId", R.id.navigation_music)).setup().get();
        assertEquals(MusicFragment.class, shown(tabs).getClass());
        // The same home_search view opens a different search screen depending on the tab shown, so
        // it is tapped again after each tab switch.
        tabs.findViewById(R.id.home_search).performClick();
        assertStarted(tabs, MusicSearchActivity.class);
        tab(tabs, R.id.navigation_video, VideoFragment.class);
        tabs.findViewById(R.id.home_search).performClick();
        assertStarted(tabs, VideoSearchActivity.class);
        tab(tabs, R.id.navigation_app, AppFragment.class);
        tabs.findViewById(R.id.home_search).performClick();
        assertStarted(tabs, AppSearchActivity.class);
        tab(tabs, R.id.navigation_smart_home, SmartHomeFragment.class);

        // With no login, the user tab starts LoginActivity and leaves the smart-home page shown
        // instead of switching to it.
        tabs.findViewById(R.id.navigation_user).performClick();
        assertStarted(tabs, LoginActivity.class);
        assertEquals(SmartHomeFragment.class, shown(tabs).getClass());

        // After TestHosts.login() the user page appears only once asynchronous work completes. It
        // is therefore awaited with idleUntil rather than a single idle.
        TestHosts.login();
        tabs.findViewById(R.id.navigation_user).performClick();
        assertTrue(TestHosts.idleUntil(() -> shown(tabs) instanceof UserCenterFragment));
        // Switching back afterwards checks that the user page is hidden again by a normal tab
        // change.
        tab(tabs, R.id.navigation_music, MusicFragment.class);
    }

    // S8
    @Test
    public void webPageLoadsItsAddressShowsThePageTitleAndBackCloses() {
        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        home.findViewById(R.id.btnTeach).performClick();
        // The web screen is built from the intent the tutorial button produced, so it receives the
        // bundled address.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, assertStarted(home, WebViewActivity.class)).setup().get();
        WebView page = web.findViewById(R.id.common_webview);
        // The shadow records the last URL handed to the WebView, which proves that the address
        // from the bundle reached loadUrl.
        assertEquals("http://support.vendor.example/", shadowOf(page).getLastLoadedUrl());
        // Calling the WebChromeClient's onReceivedTitle directly plays a page reporting its title.
        // The screen must copy that title into the toolbar.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "使用教程");
        assertEquals("使用教程", ((TextView) web.findViewById(R.id.toolbar_layout_title)).getText().toString());

        web.findViewById(R.id.toolbar_layout_back_img).performClick();
        assertTrue(web.isFinishing());
    }

    // S9
    @Test
    public void floatingRemoteButtonOpensTheRemoteAndLogsTheTap() throws Exception {
        // The user must be logged in, because the log entry counted below carries the user's id.
        UserModel user = TestHosts.login();
        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        home.findViewById(R.id.btnStore).performClick();
        // The floating button is reached on StoreActivity, opened from home's btnStore and built
        // from that intent.
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, assertStarted(home, StoreActivity.class)).setup().get();

        // The count is taken before the tap, so the check only needs one more matching entry,
        // however many earlier taps were logged.
        long logged = floatButtonLogs(user);
        store.findViewById(R.id.newHomeControl).performClick();
        assertEquals(0, assertStarted(store, HardwareControlActivity.class).getIntExtra("control_type", -1));
        // The log reaches the backend asynchronously, so this waits until the count is exactly one
        // higher.
        assertTrue(TestHosts.idleUntil(() -> floatButtonLogs(user) == logged + 1));
    }

    /**
     * Counts backend log entries whose page, action, target and user_id fields all match. The user
     * id is turned into text with "" +, so it compares equal to the stored field value.
     */
    private static long floatButtonLogs(UserModel user) throws Exception {
        return TestHosts.backend().logs().stream().filter(log -> "BaseAppCompatActivity".equals(log.get("page"))
                && "click_float_button".equals(log.get("action")) && "HardwareControlActivity".equals(log.get("target"))
                && ("" + user.getId()).equals(log.get("user_id"))).count();
    }

    /**
     * Taps a bottom navigation item and runs the pending fragment transaction. It then checks the
     * exact class, not a subclass, of the single visible fragment.
     */
    private static void tab(HomeActivity tabs, int id, Class<?> page) {
        tabs.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(page, shown(tabs).getClass());
    }

    /**
     * Returns the one visible fragment of the support fragment manager, or null when none is
     * visible. It fails if two are visible at once, which happens when a tab switch adds a page
     * without hiding the old one.
     */
    private static Fragment shown(FragmentActivity activity) {
        shadowOf(getMainLooper()).idle();
        Fragment shown = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                assertNull("one tab at a time", shown);
                shown = fragment;
            }
        }
        return shown;
    }

    /**
     * Pops the next started intent from the shadow's queue, so each call consumes one start. If
     * nothing was started, getComponent() is called on null and the test fails there.
     */
    private static Intent assertStarted(Activity from, Class<?> screen) {
        shadowOf(getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Takes the latest alert dialog and checks its title and the chosen button's label before
     * clicking, so a swapped button fails. It then idles so the work posted by the click handler
     * runs.
     */
    private static void clickDialog(String title, int which, String label) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertEquals(label, dialog.getButton(which).getText().toString());
        dialog.getButton(which).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Moves the main looper's paused clock forward by ms, running each delayed post that falls due
     * within that span.
     */
    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
