package com.ft.lhb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ft.lhb.app.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric is the host. It starts the app as a phone does (the application and the
 * launcher activity from the manifest), runs the main looper past the splash, follows the
 * activities and services the app starts, prints each activity it reaches and saves a PNG of each
 * screen in target/screens. The API server replacement runs first (the one lhb.server names, or
 * one started here). README: mvn -q test-compile exec:java ... -Dexec.args=com.ft.lhb.Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    private final List<Class<?>> reached = new ArrayList<>();

    @Test
    public void start() throws Exception {
        String server = System.getProperty("lhb.server");
        System.out.println("API server: " + (server != null ? server : TestSupport.server()));
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.bindReportService();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch);
        for (int round = 0; round < 80; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                Service s = (Service) Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                        .asSubclass(Service.class), service).create().startCommand(0, round).get();
                System.out.println("Service: " + s.getClass().getName() + " " + service.getAction());
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null)
                open(next);
        }
        assertTrue("the splash opens the main screen: " + reached, reached.contains(MainActivity.class));
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        reached.add(cls);
        System.out.println("Reached: " + cls.getName());
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, reached.size() + "-" + cls.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getPath());
    }
}
