package com.ft.lhb;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;

/**
 * Shared by the tests: the API server replacement on this machine, and waiting for its replies.
 */
public final class TestSupport {

    /** Starts the API server replacement once per JVM and points the app's lhb.server setting at it. */
    public static synchronized String server() throws Exception {
        String url = System.getProperty("lhb.server");
        if (url == null) {
            url = "http://127.0.0.1:" + server.ApiServer.start(0);
            System.setProperty("lhb.server", url);
        }
        return url;
    }

    /** Runs the main looper until cond holds: replies come back on network threads. */
    public static void waitFor(Callable<Boolean> cond) throws Exception {
        for (int i = 0; !cond.call(); i++) {
            if (i > 1000)
                throw new AssertionError("timed out waiting");
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
