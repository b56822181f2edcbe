/*
 * Drives the launcher activity under Robolectric with native graphics on a 360x640dp xhdpi screen,
 * printing what it shows and saving PNGs. It screenshots the splash, advances the main looper 3 s,
 * builds the activity the splash started and waits for the banner. It then feeds the home screen's
 * NSD discovery and resolve listeners one service at TestHosts.DEVICE, waits for device rows,
 * prints every visible text and screenshots the result.
 */
package com.xh.starloop;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * README's start (src/build/start.sh runs it alone, so it may draw natively on its own screen size): the app
 * launched from the manifest's launcher under Robolectric, the host, with the stand-ins already running. It
 * shows the splash, lets 3 s pass, follows to the screen the splash opens, waits for its banner, plays the
 * LAN's NSD part for the stand-in speaker, prints what the home screen shows and saves each screen as a PNG
 * under target/screens/. Named so that `mvn test` does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * Must equal the type the home screen passes to discoverServices, or the loop below finds no
     * listeners and the device list stays empty.
     */
    private static final String SERVICE_TYPE = "_starloop._tcp.";

    @Test
    public void start() throws Exception {
        // Prints null for a property that is not set.
        System.out.println("backend " + System.getProperty("starloop.api.url") + ", video API " + System.getProperty("starloop.video.url"));
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = launch(launch);
        screenshot(splash, "1-splash");

        // idleFor moves the main looper's clock forward 3 s and runs the tasks due in that time,
        // such as a delayed start posted by the splash.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        // getNextStartedActivity takes the intent the splash handed to startActivity.
        Activity home = launch(shadowOf(splash).getNextStartedActivity());
        ImageView banner = home.findViewById(R.id.bannerImage);
        System.out.println("banner " + (idleUntil(() -> banner.getDrawable() != null) ? "shown" : "not shown"));

        // The LAN's part: the stand-in speaker is found as a service of the type the screen asks for and resolves to its address.
        NsdManager nsd = (NsdManager) home.getSystemService(Context.NSD_SERVICE);
        for (NsdManager.DiscoveryListener discovery : shadowOf(nsd).getDiscoveryListeners(SERVICE_TYPE)) {
            NsdServiceInfo found = new NsdServiceInfo();
            found.setServiceName("StarLoop");
            found.setServiceType(SERVICE_TYPE);
            discovery.onServiceFound(found);
            // Resolve listeners exist only if the screen called resolveService from the
            // onServiceFound just above, so resolution is fed inside the discovery loop.
            for (NsdManager.ResolveListener resolve : shadowOf(nsd).getResolveListeners(found)) {
                NsdServiceInfo resolved = new NsdServiceInfo();
                resolved.setServiceName("StarLoop");
                resolved.setServiceType(SERVICE_TYPE);
                resolved.setHost(InetAddress.getByName(TestHosts.DEVICE));
                resolved.setPort(44654);
                resolve.onServiceResolved(resolved);
            }
        }
        ViewGroup devices = home.findViewById(R.id.devicesList);
        // The result is not checked; the run goes on and prints whatever rows exist.
        idleUntil(() -> devices.getChildCount() > 0);

        System.out.println("home screen " + home.getClass().getSimpleName() + " shows:");
        printTexts(home.getWindow().getDecorView());
        for (int i = 0; i < devices.getChildCount(); i++) {
            System.out.println("  device row: " + ((TextView) devices.getChildAt(i).findViewById(R.id.itemName)).getText()
                    + " " + ((TextView) devices.getChildAt(i).findViewById(R.id.itemStatus)).getText());
        }
        screenshot(home, "2-home");
    }

    private static Activity launch(Intent intent) throws Exception {
        // Loads the class the intent names; setup then runs create, start and resume and makes the
        // activity visible.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("screen " + screen.getSimpleName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static boolean idleUntil(Callable<Boolean> done) throws Exception {
        // At most 1000 rounds of idling plus a 10 ms sleep, so roughly 10 s or more, giving
        // background threads time to post results that the next idle runs.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        return done.call();
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // An unattached decor has size 0. The fallback 720x1280 equals the configured 360x640dp at
        // the xhdpi factor of 2.
        int w = decor.getWidth() > 0 ? decor.getWidth() : 720;
        int h = decor.getHeight() > 0 ? decor.getHeight() : 1280;
        // Exact measure and layout make the views draw at the bitmap's size even if the window
        // never laid them out.
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill keeps transparent areas from coming out transparent in the PNG.
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        // The path is relative to the working directory; mkdirs creates target/screens when it is
        // absent.
        File out = new File("target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("saved " + out);
    }
}
