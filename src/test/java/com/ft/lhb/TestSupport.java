package com.ft.lhb;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ft.lhb.report.ReportService;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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

    /** The host's part for MainActivity: the service it binds connects with its binder, as on a phone. */
    public static void bindReportService() {
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), ReportService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.setupService(ReportService.class).onBind(bind));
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
