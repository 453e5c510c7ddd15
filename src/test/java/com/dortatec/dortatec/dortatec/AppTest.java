package com.dortatec.dortatec.dortatec;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.dortatec.backend.BackendServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Base of the app's tests: the backend replacement on a free localhost port, and the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static BackendServer server;

    private static int device;

    @Before
    public void startServer() {
        // the device's id, which Android has and Robolectric leaves unset: one per test, as if each ran on its own
        // phone, so that questionnaires two tests send in the same second (questid = id + time) stay apart
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                String.format("9774d56d%08x", ++device));
        if (server == null) {
            server = new BackendServer(0);
            server.start();
            System.setProperty("dortatec.server", server.getBaseUrl());
        }
    }

    /** Runs the main looper until the condition holds: Volley's replies arrive from its own threads. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
