package com.ft.lhb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Environment;
import android.view.View;

import com.ft.lhb.login.dao.LoginDao;
import com.ft.lhb.network.CallBack;
import com.ft.lhb.network.HttpMap;
import com.ft.lhb.network.HttpUtils;
import com.ft.lhb.often.Config;
import com.ft.lhb.report.ReportService;
import com.ft.lhb.utils.CalculateUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shared by the tests: the API server replacement on this machine, and waiting for its replies.
 */
public final class TestSupport {

    /**
     * Starts the API server replacement (once per Robolectric sandbox, so tests can read its state)
     * and points the app's lhb.server setting at it.
     */
    public static synchronized String server() throws Exception {
        String url = "http://127.0.0.1:" + server.ApiServer.start(0);
        System.setProperty("lhb.server", url);
        return url;
    }

    /** Posts a request the app builds and returns the server's answer, or "code msg" for an error. */
    public static Object reply(Map<String, String> map) throws Exception {
        final Object[] out = new Object[1];
        HttpUtils.getInstance().postToServer(MyApplication.getInstance(), map, new CallBack() {
            @Override
            public void onSuccess(JSONObject json) {
                out[0] = json;
            }

            @Override
            protected void showError(Context c, int code, String msg, boolean dialog) {
                out[0] = code + " " + msg;
            }
        });
        waitFor(() -> out[0] != null);
        return out[0];
    }

    /** The server's answer to a request that succeeds. */
    public static JSONObject post(Map<String, String> map) throws Exception {
        return (JSONObject) reply(map);
    }

    /** Registers a new phone user on the server and logs them in as the login screen does; returns the phone. */
    public static String login(String password) throws Exception {
        server();
        String phone = "13" + (100000000 + new Random().nextInt(900000000));
        post(HttpMap.sendVerify(phone, CalculateUtils.md5(Config.deviceId + phone + "SIGNATURE_SALT")));
        post(HttpMap.register(phone, "u" + phone.substring(7), server.Store.lastCode(phone), password, null));
        LoginDao.saveLoginResult(Robolectric.buildActivity(Activity.class).setup().get(), post(HttpMap.login(phone, password, null)));
        return phone;
    }

    /** The host's part for MainActivity: the service it binds connects with its binder, as on a phone. */
    public static void bindReportService() {
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), ReportService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.setupService(ReportService.class).onBind(bind));
    }

    /**
     * The host's part for an update: a phone with storage, whose installed app is signed by the key
     * that signs the update the server offers (the build's target/update.jks).
     */
    public static void signInstalledApp() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/update.jks")) {
            keys.load(in, "lhbupdate".toCharArray());
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(keys.getCertificate("lhb").getEncoded())};
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Measures and lays out a window's root view as a 480x800 screen shows it. */
    public static void layOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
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
