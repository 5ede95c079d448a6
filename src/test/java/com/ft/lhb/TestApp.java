package com.ft.lhb;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The application of every test (robolectric.properties): each test is a fresh process on a
 * phone, so the app's process-wide singletons start empty and MyApplication.onCreate runs whole.
 */
public class TestApp extends MyApplication {

    private static final String[] SINGLETONS = {"com.ft.lhb.MyApplication", "com.ft.lhb.often.DBHelper",
            "com.ft.lhb.app.common.DialogHelper", "com.ft.lhb.app.common.IndexManager", "com.ft.lhb.report.ReportHelper",
            "com.ft.lhb.network.cache.ACache", "com.ft.lhb.often.crash.AndroidCrash", "com.ft.lhb.push.MyPushManager",
            "com.ft.lhb.push.MyPushNotify", "com.ft.lhb.app.common.db.DBCacheHelper"};

    @Override
    public void onCreate() {
        try {
            for (String name : SINGLETONS) {
                Class<?> c = Class.forName(name);
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == c) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
