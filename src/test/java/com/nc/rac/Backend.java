package com.nc.rac;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Starts the backend stand-in once for the test run, on the port of the app's asset perproty,
 * and runs the main looper until an answer has arrived.
 */
public final class Backend {
    private static BackendServer server;

    private Backend() {
    }

    public static synchronized BackendServer get() throws Exception {
        if (server == null) {
            File project = new File(".").getAbsoluteFile();
            server = new BackendServer(new File(project, "stubs/server"));
            server.start(BackendServer.appPort(project));
        }
        return server;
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
}
