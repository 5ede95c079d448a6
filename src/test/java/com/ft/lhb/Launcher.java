package com.ft.lhb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.ft.lhb.app.MainActivity;
import com.ft.lhb.app.SplashActivity;
import com.ft.lhb.login.AccountLoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: Robolectric is the host. It starts the app as a phone does (the application and the
 * launcher activity from the manifest), runs the main looper past the splash, follows the
 * activities and services the app starts, prints each activity it reaches and saves a PNG of each
 * screen in target/screens. As a first-time user it leaves the login screen with back, takes the
 * daily update on the main screen, looks at the home and read-tape tabs, then starts the app
 * again. The API server replacement runs first (the one lhb.server names, or
 * one started here). README: mvn -q test-compile exec:java ... -Dexec.args=com.ft.lhb.Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    private final List<Activity> activities = new ArrayList<>();
    private Intent install;
    private int shots;

    @Test
    public void start() throws Exception {
        String server = System.getProperty("lhb.server");
        System.out.println("API server: " + (server != null ? server : TestSupport.server()));
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.bindReportService();
        TestSupport.signInstalledApp();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        follow(launch);
        assertEquals("a first start: splash, login, back to the main screen",
                Arrays.asList(SplashActivity.class, AccountLoginActivity.class, MainActivity.class), reached());
        MainActivity main = (MainActivity) activities.get(2);

        // the daily update prompt, on the main screen: 立即更新 downloads the package and installs it
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("the update prompt shows on the main screen", prompt != null && prompt.isShowing());
        shoot(prompt.getWindow().getDecorView(), "UpdatePrompt");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        System.out.println("Clicked: " + prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        for (int round = 0; round < 200 && install == null; round++)
            step(app, round);
        assertTrue("the download ends in the install intent", install != null);
        System.out.println("Install: " + install.getData());
        byte[] served = Files.readAllBytes(Paths.get("target/update.apk"));
        assertArrayEquals(served, Files.readAllBytes(Paths.get(install.getData().getPath())));

        // the home and read-tape tabs
        for (int tab : new int[]{R.id.index_read_tab, R.id.index_home}) {
            main.findViewById(tab).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            shoot(main.getWindow().getDecorView(), main.getResources().getResourceEntryName(tab));
        }

        // a second start the same day: no update prompt
        Object last = ShadowAlertDialog.getLatestAlertDialog();
        activities.clear();
        follow(launch);
        assertTrue(reached().contains(MainActivity.class));
        assertSame("no second prompt the same day", last, ShadowAlertDialog.getLatestAlertDialog());
    }

    private List<Class<?>> reached() {
        List<Class<?>> classes = new ArrayList<>();
        for (Activity a : activities)
            classes.add(a.getClass());
        return classes;
    }

    /** Starts the intent and follows the activities and services the app starts; back leaves the login screen. */
    private void follow(Intent launch) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        open(launch);
        for (int round = 0; round < 80; round++)
            step(app, round);
    }

    private void step(Application app, int round) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(25);
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            Service s = (Service) Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                    .asSubclass(Service.class), service).create().startCommand(0, round).get();
            System.out.println("Service: " + s.getClass().getName() + " " + service.getAction());
        }
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null && next.getComponent() == null)
            install = next;
        else if (next != null)
            open(next);
        Activity top = activities.get(activities.size() - 1);
        if (top instanceof AccountLoginActivity && !top.isFinishing()) {
            System.out.println("Back: the user leaves the login screen");
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activities.add(activity);
        System.out.println("Reached: " + cls.getName());
        shoot(activity.getWindow().getDecorView(), cls.getSimpleName());
    }

    /** Saves a PNG of the view as a 480x800 screen shows it. */
    private void shoot(View root, String name) throws Exception {
        TestSupport.layOut(root);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, ++shots + "-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getPath());
    }
}
