package com.nc.rac;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.nc.rac.activity.HomeActivity;
import com.nc.rac.activity.LoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Starts the backend stand-in once for the test run, on the port of the app's asset perproty,
 * runs the main looper until an answer has arrived, and drives the screens as a user would.
 */
public final class Backend {
    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "test1234";
    private static BackendServer server;

    private Backend() {
    }

    public static synchronized BackendServer get() throws Exception {
        if (server == null) {
            File project = new File(".").getAbsoluteFile();
            server = new BackendServer(new File(project, "stubs/server"));
            server.start(BackendServer.appPort(project));
        }
        resetEventBus();
        // Robolectric empties the main looper between tests, which stops nineoldandroids' frame
        // loop while its static list still holds the last test's animators; no new animation would
        // then run.
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
        return server;
    }

    /** Subscribers left by earlier tests' activities would hear this test's events. */
    private static void resetEventBus() throws Exception {
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** The next screen the activity starts, once it has. */
    public static Intent next(final Activity activity) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the screen the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Lets the screen's animations run to their end, as time passing would. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    /** Asks the backend stand-in directly, as another client would. */
    public static JsonObject post(String pathAndQuery, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:"
                + BackendServer.appPort(new File(".").getAbsoluteFile()) + pathAndQuery).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(json.getBytes("UTF-8"));
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Logs in through the login screen and returns the home screen it opens. */
    public static HomeActivity login(String phone, String password) throws Exception {
        get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_phone, phone);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.login_button).performClick();
        return open(next(login));
    }

    public static HomeActivity login() throws Exception {
        return login(PHONE, PASSWORD);
    }
}
