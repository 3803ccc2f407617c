package com.seltatia.timeandattendance;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The host's part: the stand-in server on loopback, and what a device has. */
public final class AppHost {

    static StubServer server;

    /** Starts the stand-in server with fresh seed data and points the app at it. */
    public static StubServer start() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("tna.base_url", server.baseUrl());
        } else {
            int port = server.port();
            server.stop();
            server = StubServer.start(port);
        }
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "robolectric-device-1");
        return server;
    }

    /** Runs the main looper until the condition holds (background HTTP tasks post back to it). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
