/*
 * Robolectric tests for the app's update flow. UpdataApp.checkUpdate shows a dialog or toast,
 * resumes a partial download and checks the downloaded package against the installed app before
 * starting the install, and DownApkService downloads a package asked for by a web page. setUp
 * writes a reproducible 200 KB package to a temp file served through the lhb.server.apk property,
 * mounts external storage, and gives the installed app a known signature. local is the path the
 * download is written to; tests fill it in advance to model a partial or finished download.
 * tearDown clears the property and deletes the temp file, since system properties outlive a test.
 */
package com.ft.lhb.updata;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.ft.lhb.R;
import com.ft.lhb.TestSupport;
import com.ft.lhb.app.MainActivity;
import com.ft.lhb.app.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs #42 (update check, resumable download, package check, install) and #43 (download asked by a web page). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class UpdateTest {
    /**
     * 200 × 1024 = 204800 bytes of package body. setUp fills it from a Random seeded with 7, so
     * every run serves the same bytes.
     */
    private final byte[] apk = new byte[200 * 1024];
    /**
     * served is the temp file the server sends; local is where the app saves version 1.1.0.
     */
    private File served, local;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        // The fixed seed makes the bytes repeatable, so a byte comparison can tell a complete file
        // from a broken one.
        new Random(7).nextBytes(apk);
        served = File.createTempFile("lhb", ".apk");
        Files.write(served.toPath(), apk);
        System.setProperty("lhb.server.apk", served.getPath()); // the package the server replacement serves
        // The download target is on external storage, which must report mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The file name is the app name plus the offered version 1.1.0, under lhds/download.
        local = new File(Environment.getExternalStorageDirectory(),
                "lhds/download/" + activity.getString(R.string.app_name) + "1.1.0.apk");
        // Creates the folder so tests can write a partial or complete file before the check.
        local.getParentFile().mkdirs();
        // A downloaded package has to carry this same signature to be installed.
        installed().signatures = new Signature[]{new Signature("0a0b0c")};
    }

    @After
    public void tearDown() {
        // System properties are JVM-wide, so leaving this set would change what the next test's
        // server sends.
        System.clearProperty("lhb.server.apk");
        served.delete();
    }

    /**
     * The shadow's mutable record, so changes here alter what the app reads about itself, such as
     * signatures and versionCode.
     */
    private PackageInfo installed() {
        return shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
    }

    /** What the system's package parser reads from the downloaded file. */
    private void archive(String pkg, String signature) {
        // Sets what the package manager reports when asked to parse the file at local. This lets a
        // test choose the package name and signature of the download.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.signatures = new Signature[]{new Signature(signature)};
        shadowOf(activity.getPackageManager()).setPackageArchiveInfo(local.getAbsolutePath(), info);
    }

    private AlertDialog updateDialog(int mode) throws Exception {
        // Clears earlier dialogs so the wait below can only end on this check's dialog.
        ShadowAlertDialog.reset();
        // checkUpdate answers asynchronously, so the dialog is polled for. The manual-check test
        // passes mode 2.
        new UpdataApp(activity).checkUpdate(mode);
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newerVersionOpensDialogResumesDownloadAndInstallsMatchingPackage() throws Exception {
        // Clearing the property makes the server offer the real built package instead of the
        // random bytes.
        System.clearProperty("lhb.server.apk"); // the build's signed package, as the server offers it
        byte[] apk = Files.readAllBytes(new File("target/update.apk").toPath());
        TestSupport.signInstalledApp();
        // Keeps only the first 70 × 1024 = 71680 bytes, as if an earlier download had stopped
        // there.
        Files.write(local.toPath(), Arrays.copyOf(apk, 70 * 1024)); // a download stopped part way
        AlertDialog dialog = updateDialog(1);
        String msg = shadowOf(dialog).getMessage().toString();
        // The message has to name the installed version 1.0.0, the offered 1.1.0 and the update's
        // description.
        assertTrue(msg, msg.contains("1.0.0") && msg.contains("1.1.0") && msg.contains("优化龙虎榜加载"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The download and the package check run off the main thread, and the install intent is
        // their last step.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.parse("file://" + local), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // resumed with Range from 70 KB: a restart from 0 would have left a longer, different file
        assertArrayEquals(apk, Files.readAllBytes(local.toPath()));
    }

    /** The automatic check is the main screen's, once a day: its prompt stays there, not on the splash. */
    @Test
    public void dailyPromptShowsOnTheMainScreenOnce() throws Exception {
        TestSupport.bindReportService();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Runs the splash's work delayed up to 1.5 s, so the splash has its chance to show a
        // prompt.
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's context wraps the main screen, so the prompt belongs to MainActivity and
        // not to the splash.
        assertSame(main, ((ContextWrapper) prompt.getContext()).getBaseContext());
        assertTrue(prompt.isShowing());
        // A second main screen on the same day must not prompt again.
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        // The latest dialog is still the first prompt, so no new one was made.
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void downloadedPackageNotMatchingTheInstalledAppIsRefused() throws Exception {
        // Two mismatches are tried: the same package with another signature, and another package
        // with the installed signature. Each has to be refused.
        String[][] others = {{activity.getPackageName(), "ffff"}, {"com.other.app", "0a0b0c"}};
        for (String[] other : others) {
            Files.write(local.toPath(), apk); // already fully downloaded: the dialog offers to install
            archive(other[0], other[1]);
            updateDialog(2).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            // Confirms the install in the app's two-button dialog.
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_two_yes).performClick();
            // A refused package is deleted, so the test waits for the file to go.
            TestSupport.waitFor(() -> !local.exists());
            // No install intent is started for a refused package.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    /** A version answer without a description, and a server that ignores Range and answers 200 with the whole file. */
    @Test
    public void plainServerWithoutDescriptionOrRangesStillUpdates() throws Exception {
        // Port 0 lets the system choose a free port. The handler sends the package for paths
        // ending in .apk and a version answer otherwise, always with status 200 and the whole
        // body.
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + plain.getAddress().getPort();
        plain.createContext("/", ex -> {
            // The version answer has no description field and offers version code 2 with the
            // package size and download URL.
            byte[] body = ex.getRequestURI().getPath().endsWith(".apk") ? apk
                    : ("{\"errcode\":0,\"VersionCode\":2,\"VersionNumber\":\"1.1.0\",\"AppSize\":" + apk.length
                    + ",\"DownloadUrl\":\"" + base + "/a.apk\"}").getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        plain.start();
        try {
            // Points the app's server address at this plain server.
            System.setProperty("lhb.server", base);
            // Matching package name and signature, so the check passes and the install intent is
            // the sign of success.
            archive(activity.getPackageName(), "0a0b0c");
            updateDialog(2).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            // The file must equal the full package even though the server ignored Range.
            assertArrayEquals(apk, Files.readAllBytes(local.toPath()));
        } finally {
            plain.stop(0);
        }
    }

    @Test
    public void manualCheckWithoutNewerVersionSaysSo() throws Exception {
        // With the installed versionCode equal to the offered 2, there is nothing newer.
        installed().versionCode = 2; // the installed app already is the server's newest
        new UpdataApp(activity).checkUpdate(2);
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.newest_version), ShadowToast.getTextOfLatestToast());
        // The manual check only shows a toast; no dialog is shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void webPageDownloadShowsProgressNoticeThenInstalls() throws Exception {
        Application app = activity.getApplication();
        // Builds the service without starting it. onHandleIntent is then called on the test
        // thread, so the download finishes before the call returns.
        DownApkService service = Robolectric.setupService(DownApkService.class);
        // name appears in the notification text, apkName names the saved file, and url is the
        // download address.
        service.onHandleIntent(new Intent(app, DownApkService.class).putExtra("name", "龙虎宝")
                .putExtra("apkName", "web.apk")
                .putExtra("url", System.getProperty("lhb.server") + "/download/" + served.getName()));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted for the download.
        assertEquals(1, shadowOf(nm).size());
        File file = new File(Environment.getExternalStorageDirectory(), "lhds/download/web.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath())); // downloaded before the service stops

        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        service.onDestroy();                                       // the service stops once the intent is handled
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.parse("file://" + file), install.getData());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // Inflates the notification's RemoteViews so its texts can be read.
        View v = n.contentView.apply(app, null);
        assertEquals("龙虎宝下载成功点击安装", ((TextView) v.findViewById(R.id.notify_title)).getText().toString());
        assertEquals("100%", ((TextView) v.findViewById(R.id.notify_time)).getText().toString());
        // Once finished, the notification can be cleared.
        assertFalse((n.flags & Notification.FLAG_NO_CLEAR) != 0);
    }
}
