/*
 * Robolectric tests for push handling: Getui and Xiaomi registration sending their client ids to
 * ApiServer, incoming messages becoming notifications or in-app dialogs, and taps on those notices
 * routing to the splash, the main screen or the index screen. They also cover the older receivers
 * and the PushService poller. setUp makes the shared user logged in with notices on, and single
 * tests flip those fields. inFront fakes foreground or background through the shadow
 * ActivityManager, and topActivity registers a screen in IndexManager. Those two inputs decide
 * where each push goes. runGetuiService runs the queued Getui intents by hand, because Robolectric
 * does not start services itself.
 */
package com.ft.lhb.push;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.TestSupport;
import com.ft.lhb.app.MainActivity;
import com.ft.lhb.app.SplashActivity;
import com.ft.lhb.app.common.IndexManager;
import com.ft.lhb.app.message.dialog.PushScoreDialog;
import com.ft.lhb.app.message.dialog.PushScoreReceiveDialog;
import com.ft.lhb.index.IndexActivity;
import com.ft.lhb.often.DBHelper;
import com.ft.lhb.often.UserEntriy;
import com.ft.lhb.push.dao.PushInfo;
import com.ft.lhb.push.getui.GIntentService;
import com.ft.lhb.utils.PreferencesUtils;
import com.igexin.sdk.PushManager;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(sdk = 35)
public class PushTest {

    /**
     * The application of the current Robolectric run; services, notifications and started
     * activities are all read through its shadow.
     */
    private Application app;
    /**
     * The shared user object from MyApplication; tests change its id and noRemind fields directly.
     */
    private UserEntriy user;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        user = MyApplication.getInstance().getUserInfo();
        user.setUserId("7");      // logged in
        user.setNoRemind("1");     // notices on (noRemind)
    }

    /**
     * Replaces the running-process list with one entry for this package, marked foreground or
     * cached; the push code sees whichever importance is set here.
     */
    private void inFront(boolean front) {
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
        p.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
    }

    /** Runs the Getui intent service as the system would for each intent the stand-in SDK sent it. */
    private void runGetuiService() {
        // Drains every queued started service, running only those aimed at GIntentService; other
        // queued intents are discarded. startCommand(0, 1) uses no flags and start id 1.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (GIntentService.class.getName().equals(i.getComponent().getClassName()))
                Robolectric.buildService(GIntentService.class, i).create().startCommand(0, 1);
    }

    private List<Notification> notices() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * The notice body is a RemoteViews, so it is inflated into a real view before a TextView in it
     * can be read.
     */
    private static String text(Notification n, int id) {
        return ((TextView) n.contentView.apply(RuntimeEnvironment.getApplication(), null).findViewById(id)).getText().toString();
    }

    /** A Getui message of this type arrives in the background; returns its notice. */
    private Notification getuiNotice(int type) throws Exception {
        // Snapshotting the list first lets the new notice be told apart from earlier ones. For
        // Type 20 the Title is "标题20,副": the notice shows only "标题20", while the stock dialog at
        // type 24 shows the whole string.
        List<Notification> before = notices();
        PushManager.deliver(app, ("{\"Type\":" + type + ",\"Title\":\"标题" + type + ",副\",\"Content\":\"内容\",\"GiveLhbID\":\"G1\"}").getBytes("UTF-8"));
        runGetuiService();
        TestSupport.waitFor(() -> notices().size() > before.size());
        List<Notification> now = notices();
        now.removeAll(before);
        return now.get(0);
    }

    private static void tap(Notification n) throws Exception {
        // Fires the notice's PendingIntent, then runs 200 ms of main-looper time so routing that
        // was posted with a delay has run.
        n.contentIntent.send();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    private static void topActivity() {
        // Puts a plain activity under the key "MainActivity" in IndexManager; routing treats that
        // as the app's UI being open.
        IndexManager.getInstance().putActivity("MainActivity", Robolectric.buildActivity(Activity.class).setup().get());
    }

    private String started() {
        // Consumes the next started activity, so calling it twice reads two different starts.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void getuiClientIdReachesServer() throws Exception {
        runGetuiService();           // MyApplication started Getui push
        String cid = MyPushManager.getInstance().getClientId(app);
        assertNotNull(cid);
        TestSupport.waitFor(() -> ApiServer.pushDevice(cid) != null);
        // The server stores token type "3" for a Getui id, against "2" for a Xiaomi id below, and
        // the id is also saved under push_id in the "device" preferences.
        assertEquals("3", new JSONObject(ApiServer.pushDevice(cid)).getString("TokenType"));
        assertEquals(cid, PreferencesUtils.getString("device", app, "push_id"));
    }

    @Test
    public void xiaomiRegIdReachesServer() throws Exception {
        // With the manufacturer set to Xiaomi, initPush takes the MiPush path; the looper is idled
        // so its registration callback runs.
        ShadowBuild.setManufacturer("Xiaomi");
        MyPushManager.getInstance().initPush(app);
        shadowOf(Looper.getMainLooper()).idle();
        String regId = MyPushManager.getInstance().getClientId(app);
        assertNotNull(regId);
        TestSupport.waitFor(() -> ApiServer.pushDevice(regId) != null);
        assertEquals("2", new JSONObject(ApiServer.pushDevice(regId)).getString("TokenType"));
        assertEquals(regId, PreferencesUtils.getString("device", app, "push_id"));
    }

    @Test
    public void getuiMessageBecomesNoticeAndTapOpensItsScreen() throws Exception {
        inFront(false);
        // no screen open: the app starts at the splash with the push
        Notification n = getuiNotice(20);
        assertEquals("标题20", text(n, R.id.notify_title));
        assertEquals("内容", text(n, R.id.notify_content));
        tap(n);
        Intent next = shadowOf(app).getNextStartedActivity();
        // With no activity registered and the app in the background, the tap starts the splash,
        // carrying the push on to it.
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(20, ((PushInfo) next.getParcelableExtra("push")).getType());

        topActivity();
        // Once an activity is registered, the same type 20 notice opens MainActivity; types 26, 30
        // and 24 open dialogs over it instead.
        tap(getuiNotice(20));        // LHB list: the main screen with the push
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(20, ((PushInfo) next.getParcelableExtra("push")).getType());
        tap(getuiNotice(26));        // points gift
        assertTrue(ShadowDialog.getLatestDialog() instanceof PushScoreReceiveDialog);
        tap(getuiNotice(30));        // points / coupon
        assertTrue(ShadowDialog.getLatestDialog() instanceof PushScoreDialog);
        tap(getuiNotice(24));        // stock notice: the push dialog
        assertEquals("标题24,副", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_two_title)).getText().toString());

        user.setNoRemind("0");        // notices off: nothing shown
        int count = notices().size();
        PushManager.deliver(app, "{\"Type\":20,\"Title\":\"t\"}".getBytes("UTF-8"));
        runGetuiService();
        // Nothing is expected to happen, so there is nothing to wait for; a short sleep gives the
        // service a chance to post before the count is compared.
        Thread.sleep(300);
        assertEquals(count, notices().size());
    }

    @Test
    public void inFrontAPushIsBroadcastInsteadOfNotified() throws Exception {
        inFront(true);
        topActivity();
        PushInfo info = new PushInfo();
        info.setType(26);
        info.setTitle("礼包");
        // In front, types 26 and 22 post no notice: a dialog opens or a counter in the "info"
        // preferences goes from 0 to 1.
        MyPushNotify.getInstance().showNotification(info, app);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(notices().isEmpty());
        assertTrue(ShadowDialog.getLatestDialog() instanceof PushScoreReceiveDialog);
        assertEquals(1, PreferencesUtils.getInt("info", app, "user_unread_num", 0));     // counted from none
        info.setType(22);            // a system message
        MyPushNotify.getInstance().showNotification(info, app);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(1, PreferencesUtils.getInt("info", app, "system_unread_num", 0));
        info.setType(21);            // subscriptions: always a notice
        // Type 21 is notified even while the app is in front, so one notice appears.
        MyPushNotify.getInstance().showNotification(info, app);
        assertEquals(1, notices().size());
    }

    @Test
    public void xiaomiNoticeTapRestartsOrRoutes() throws Exception {
        ShadowBuild.setManufacturer("Xiaomi");
        MyPushManager.getInstance().initPush(app);
        inFront(false);
        Map<String, String> extra = new HashMap<>();
        MiPushMessage msg = new MiPushMessage("涨停,x", "今日涨停", "{\"Type\":20}", extra);
        // A message without the mrt and mat extras is left to MIUI, so the app posts nothing; with
        // both set to "1" it builds its own notice.
        MiPushClient.notificationArrived(app, msg);   // without mrt/mat: MIUI shows it itself
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notices().isEmpty());
        extra.put("mrt", "1");
        extra.put("mat", "1");
        MiPushClient.notificationArrived(app, new MiPushMessage("涨停,x", "今日涨停", "{\"Type\":20}", extra));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("今日涨停", text(notices().get(0), R.id.notify_content));
        tap(notices().get(0));       // app not running: restarted at the splash
        // No activity has been registered in this test yet, so the tap restarts the app at the
        // splash.
        assertEquals(SplashActivity.class.getName(), started());

        topActivity();               // tapped in MIUI's own bar: straight to the receiver
        // A click MIUI reports from its own bar goes through the receiver; with an activity
        // registered it opens MainActivity.
        MiPushClient.notificationClicked(app, msg);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), started());
    }

    @Test
    public void oldReceiversOpenTheOldIndexOrTheSplash() {
        PushInfo info = new PushInfo();
        info.setType(20);
        Intent push = new Intent().putExtra("push", info);
        // Each receiver gets its own copy of the intent, since the same push extra is reused three
        // times.
        new PushProcssReciver().onReceive(app, new Intent(push));   // app not running: restarted at the splash
        assertEquals(SplashActivity.class.getName(), started());
        topActivity();
        // User id "0" counts as logged out for PushReciver, which sends the push to the splash.
        user.setUserId("0");
        new PushReciver().onReceive(app, new Intent(push));          // logged out: the splash
        assertEquals(SplashActivity.class.getName(), started());
        user.setUserId("7");
        new PushReciver().onReceive(app, new Intent(push));          // logged in: a fresh old index screen
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(20, ((PushInfo) next.getParcelableExtra("push")).getType());
    }

    @Test
    public void oldPollerShowsNoticeBarMessages() throws Exception {
        // Logging in a new user leaves a gift, a coupon and an activity on the server for the
        // poller to find.
        TestSupport.login("secret1");  // a new user: a gift, a coupon and an activity wait in the notice bar
        inFront(false);

        // The service is started with the stored push account from DBHelper under the "entriy"
        // extra.
        Intent start = new Intent(app, PushService.class).putExtra("entriy", DBHelper.getInstance(app).getPushAccount());
        Robolectric.buildService(PushService.class, start).create().startCommand(0, 1);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Starting the service schedules a repeating alarm every 60000 ms.
        assertEquals(60000, shadowOf(am).getNextScheduledAlarm().interval);
        // Sixty seconds of looper time reaches the first poll.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);       // the first poll
        TestSupport.waitFor(() -> {                              // the new user's coupon, gift and activity
            // Results come back off the main thread, so each pass also runs 1 ms of looper time to
            // deliver what was posted.
            ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
            return notices().size() == 3;
        });
        String titles = "";
        for (int i = 0; i < 3; i++)
            titles += text(notices().get(i), R.id.notify_title);
        assertTrue(titles, titles.contains("订阅券") && titles.contains("新手礼包") && titles.contains("新手活动"));
        // The second poll must add nothing; the sleep and the final idle flush any late post
        // before the count is checked.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);       // polled again: nothing new
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(3, notices().size());
    }
}
