package com.xh.starloop;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

/** What the tests share: the one backend port of this test JVM, and running the main looper until a result arrives. */
public final class TestHosts {
    private TestHosts() {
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

    /** Runs the main looper until done is true or 10 s have passed; returns done's last answer. */
    public static boolean idleUntil(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return done.call();
    }
}
