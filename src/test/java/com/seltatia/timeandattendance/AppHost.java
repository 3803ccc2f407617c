package com.seltatia.timeandattendance;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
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

    /**
     * Waits for the app's server calls still running (they run one after another), so that
     * their answers are dropped with this test and can't reach the next test's screens.
     */
    public static void drain() throws Exception {
        FutureTask<Void> done = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(done);
        done.get(20, TimeUnit.SECONDS);
    }

    /** The text of the app's latest custom toast. */
    public static String toastText() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvidcustomtoastlayoutmessage)).getText().toString();
    }

    /** Types the credentials into a new login screen and taps login; returns the screen. */
    public static LoginActivity login(String employeeId, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etidloginemployeeId)).setText(employeeId);
        ((EditText) login.findViewById(R.id.etidloginpassword)).setText(password);
        login.findViewById(R.id.cvidloginlogin).performClick();
        idleUntil(() -> login.isFinishing() || toastText() != null);
        return login;
    }

    /** The activity the given one started last, created and resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
