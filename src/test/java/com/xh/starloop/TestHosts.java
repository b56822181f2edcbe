package com.xh.starloop;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.xh.starloop.model.UserModel;
import com.xh.starloop.net.Network;
import com.xh.starloop.util.Encryption;
import com.xh.starloop.util.SharedPreferencesUtils;
import com.xh.starloop.util.WifiManagerUtils;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.Backend;

/**
 * What the tests share: the stand-ins of this test JVM (the backend and video API on 127.0.0.1, the speaker in
 * its own network namespace at DEVICE), and running the main looper until a result arrives.
 */
public final class TestHosts {
    /** The stand-in speaker's address (stubs/device/netns.sh). */
    public static final String DEVICE = "10.231.7.2";
    private static final String DEVICE_LOG = "target/device.log";
    private static Backend backend;
    private static boolean device;

    private TestHosts() {
    }

    /** The backend and video API stand-in, started once. */
    public static synchronized Backend backend() throws Exception {
        if (backend == null) {
            backend = Backend.start(apiPort());
            System.setProperty("starloop.video.url", backend.url());
        }
        return backend;
    }

    /** Stops the backend stand-in, so that a test may serve its port itself; the next backend() starts a fresh one. */
    public static synchronized void stopBackend() {
        if (backend != null) {
            backend.stop();
            backend = null;
        }
    }

    /** The stand-in speaker, started once in its namespace and stopped when the JVM ends; returns its log so far. */
    public static synchronized List<String> device() throws Exception {
        if (!device) {
            netns("start", DEVICE_LOG, System.getProperty("java.class.path"));
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    netns("stop", DEVICE_LOG);
                    netns("down");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }));
            device = true;
        }
        return Files.readAllLines(new File(DEVICE_LOG).toPath(), StandardCharsets.UTF_8);
    }

    /** Logs the seed user 13800138000 in as LoginStepTwoActivity does: the login reply's user is stored as USER_MODEL. */
    public static UserModel login() throws Exception {
        backend();
        long time = System.currentTimeMillis();
        HashMap<String, String> map = new HashMap<>();
        map.put("app_key", "starloop_android_phone");
        map.put("time", "" + time);
        map.put("sign", Encryption.getMd5("type=phone&value=13800138000&password=123456", time));
        UserModel user = Network.INSTANCE.getService().login("phone", "13800138000", "123456", map).blockingFirst().getData();
        SharedPreferencesUtils.putObject("USER_MODEL", user);
        return user;
    }

    /** Binds the stand-in speaker to the current Wi-Fi as tapping its row on the home screen does. */
    public static void connectDevice() throws Exception {
        device();
        Context context = RuntimeEnvironment.getApplication();
        String wifi = WifiManagerUtils.getWifiName(context);
        SharedPreferencesUtils.putString(wifi, "send_address", DEVICE);
        SharedPreferencesUtils.putBoolean(wifi, "IS_CONNECT", true);
        SharedPreferencesUtils.putString(wifi, "connect_name", "StarLoop");
    }

    /** Waits until the device has logged a line containing text. */
    public static boolean deviceLogged(String text) throws Exception {
        return idleUntil(() -> device().stream().anyMatch(line -> line.contains(text)));
    }

    private static void netns(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = "stubs/device/netns.sh";
        System.arraycopy(args, 0, command, 1, args.length);
        ProcessBuilder builder = new ProcessBuilder(command).inheritIO();
        // Robolectric's clock restarts with every test, so the device takes the app's frames in any time order.
        builder.environment().put("STARLOOP_DEVICE_OPTS", "-Dstarloop.device.timeCheck=false");
        if (builder.start().waitFor() != 0) {
            throw new IllegalStateException("netns.sh " + args[0] + " failed");
        }
    }

    /** net.Network reads starloop.api.url once, so every test of this JVM serves the backend on this port. */
    public static synchronized int apiPort() throws Exception {
        String url = System.getProperty("starloop.api.url");
        if (url == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                url = "http://127.0.0.1:" + socket.getLocalPort() + "/";
            }
            System.setProperty("starloop.api.url", url);
        }
        return Integer.parseInt(url.replaceAll(".*:(\\d+)/$", "$1"));
    }

    /** Runs action while the io scheduler holds its tasks back; they run once action has returned. */
    public static void withIoHeld(Runnable action) {
        CountDownLatch release = new CountDownLatch(1);
        ExecutorService io = Executors.newSingleThreadExecutor();
        io.execute(() -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(io));
        try {
            action.run();
        } finally {
            RxJavaPlugins.reset();
            release.countDown();
        }
    }

    /** Runs the main looper until done is true or 10 s have passed; returns done's last answer. */
    public static boolean idleUntil(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return done.call();
    }

    /** Builds an activity from an intent, as the app would start it, and runs what it posted. */
    public static <T extends Activity> T build(Intent intent, Class<T> type) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The intent of the activity the given one started last. */
    public static Intent next(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /** Clicks a view and returns the intent of the activity that opens. */
    public static Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return next(activity);
    }

    /** The text of a TextView. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
