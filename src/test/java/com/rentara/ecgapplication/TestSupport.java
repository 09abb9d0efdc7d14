package com.rentara.ecgapplication;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import ecgcloud.CloudServer;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * Shared by the tests: the server stand-in at the app's server URL, and waiting for work that
 * ends on the main thread.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static CloudServer server() throws Exception {
        return CloudServer.start(RuntimeEnvironment.getApplication().getString(R.string.server_base_url));
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
