/*
 * Robolectric tests of the app shell, run against the local API server replacement: start-up and
 * the splash's sync, the stored user, tab switching and push handling, the home guide's geometry,
 * the once-a-day dialogs, the report service's broadcasts and crash-log upload. Before each test,
 * setUp starts the server and gives ReportService a binder. login signs a user in with a QQ
 * request and stores them both on the application and in the database, as LoginDao does. main then
 * opens MainActivity with the home guide already marked as seen. idle moves the main looper's
 * clock forward so delayed posts run, while waitFor polls until replies from network threads
 * arrive, so a test that needs a signed-in screen calls login before main.
 */
package com.ft.lhb.app;

import static com.ft.lhb.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.TestSupport;
import com.ft.lhb.app.main.IndexFragment;
import com.ft.lhb.app.main.ReadTapeFragment;
import com.ft.lhb.app.main.lhb.LHBFragment;
import com.ft.lhb.app.main.subscribe.SubscribeFragment;
import com.ft.lhb.app.message.dialog.PushScoreDialog;
import com.ft.lhb.app.message.dialog.PushScoreReceiveDialog;
import com.ft.lhb.app.ui.dialog.LoginDialog;
import com.ft.lhb.app.ui.dialog.UnLoginTipDialog;
import com.ft.lhb.app.ui.dialog.UserSignDialog;
import com.ft.lhb.login.AccountLoginActivity;
import com.ft.lhb.network.CallBack;
import com.ft.lhb.network.HttpUtils;
import com.ft.lhb.network.ParamsHelper;
import com.ft.lhb.often.CoreService;
import com.ft.lhb.often.DBHelper;
import com.ft.lhb.often.UserEntriy;
import com.ft.lhb.often.crash.AndroidCrash;
import com.ft.lhb.often.crash.http.CrashHttpReporter;
import com.ft.lhb.push.dao.PushInfo;
import com.ft.lhb.report.ReportService;
import com.ft.lhb.utils.DateUtils;
import com.ft.lhb.utils.PreferencesUtils;
import com.ft.lhb.utils.UpLoadCarsh;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ShellTest {

    /**
     * The application singleton; the tests read and replace the current user through it.
     */
    private MyApplication app;

    @Before
    public void setUp() throws Exception {
        // The server starts first, which also sets lhb.server so every request built after this
        // reaches it. Then ReportService's binder is registered, so that MainActivity's
        // bindService gets a connection.
        TestSupport.server();
        app = MyApplication.getInstance();
        TestSupport.bindReportService();
    }

    /**
     * Moves the main looper's clock ahead by ms and runs every task that comes due. postDelayed
     * work such as the splash timer therefore runs at once, with no real waiting.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A user signed in on the API server (QQ sign-in: no code needed), stored as LoginDao stores it. */
    private UserEntriy login(String openid) throws Exception {
        // Built with the app's own ParamsHelper, so the request carries the same common fields as
        // a real one. The reply supplies UserID, Token and, when present, LongHuB.
        Map<String, String> map = ParamsHelper.getInstance().createParams("QQOAuth2", "Login");
        map.put("openid", openid);
        map.put("access_token", "t");
        // A one-element array lets the anonymous callback, which is called back from the network
        // side, hand its reply to the test thread, which polls it with waitFor.
        final JSONObject[] out = new JSONObject[1];
        HttpUtils.getInstance().postToServer(app, map, new CallBack() {
            @Override
            public void onSuccess(JSONObject json) {
                out[0] = json;
            }
        });
        waitFor(() -> out[0] != null);
        UserEntriy user = new UserEntriy();
        user.setUserId(out[0].getString("UserID"));
        user.setToken(out[0].getString("Token"));
        // LongHuB may be missing from the reply. The "0" default keeps the Integer.parseInt in the
        // reward test from failing on null.
        user.setLongHuB(out[0].optString("LongHuB", "0"));
        app.setUser(user);
        DBHelper.getInstance(app).insertUser(user);
        idle(10);
        return user;
    }

    private MainActivity main() {
        // With the home guide marked as shown, its overlay does not cover the tabs. The 100 ms
        // idle then runs what MainActivity posts while starting, including the login-tip or reward
        // dialog checked later.
        PreferencesUtils.putBoolean("LHDS_PREFS", app, "Index_Guide", true);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idle(100);
        return c.get();
    }

    /**
     * Title and description carry the push type, so a test can tell which push a dialog shows; for
     * example, type 22 gives "title22" and "text22".
     */
    private static Intent push(int type) {
        PushInfo info = new PushInfo();
        info.setType(type);
        info.setTitle("title" + type);
        info.setDescription("text" + type);
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("push", info);
    }

    /** Job 1, 2, 44: the application starts whole, the splash starts the sync and sends a new user to login, back from which is the main screen. */
    @Test
    public void startRunsSplashSyncAndOpensMain() throws Exception {
        assertNotNull(app);
        // Starting the application installs AndroidCrash as the thread's default
        // uncaught-exception handler.
        assertSame(AndroidCrash.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StringBuilder sync = new StringBuilder();
        // Drains every service start the splash recorded and keeps only CoreService actions, in
        // start order, each followed by a space.
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; )
            if (s.getComponent().getClassName().equals(CoreService.class.getName()))
                sync.append(s.getAction()).append(' ');
        assertEquals("com.ft.lhb.splash.initdata com.ft.lhb.splash.init.nouser.date ", sync.toString());
        // 1500 ms on the looper clock lets the splash's delayed hand-off to the next screen run.
        idle(1500);
        // no login yet: the login screen, and back from it the main screen
        assertEquals(AccountLoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Robolectric only records a started activity, so the login screen is built here to test
        // its back key.
        AccountLoginActivity first = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        first.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        // initdata: the stored user is loaded, and their profile comes back from the server
        UserEntriy user = login("core");
        // Clearing the in-memory user means the next assert only passes if initdata reloaded the
        // user from the database that login wrote.
        app.setUser(new UserEntriy());
        Intent init = new Intent(app, CoreService.class).setAction("com.ft.lhb.splash.initdata");
        // handleIntent runs the service's work on the test thread. The profile request it sends
        // answers later, hence the waitFor on the name.
        Robolectric.buildIntentService(CoreService.class, init).create().handleIntent();
        assertEquals(user.getUserId(), app.getUserID());
        waitFor(() -> app.getUserInfo().getName() != null);
        assertTrue(app.getUserInfo().getName().startsWith("QQ用户"));
    }

    /** The database keeps one user: the one saved last is read back. */
    @Test
    public void theUserSavedLastIsTheStoredOne() throws Exception {
        // Two QQ sign-ins with different openids give two users; queryUser must return the second.
        login("first");
        UserEntriy second = login("second");
        assertEquals(second.getUserId(), DBHelper.getInstance(app).queryUser().getUserId());
    }

    /** Job 3: each tab opens its fragment, back goes home, and each push kind lands where handlePushIntent sends it. */
    @Test
    public void tabsBackAndPushDispatch() throws Exception {
        MainActivity a = main();
        RadioGroup tabs = a.findViewById(R.id.index_radiogroup);
        // Parallel arrays of tab button, fragment tag and fragment type. Home comes last, so the
        // loop ends on the home tab.
        int[] ids = {R.id.index_read_tab, R.id.index_lhb, R.id.index_subscribe, R.id.index_home};
        String[] tags = {"readtab", "lhb", "sub", "index"};
        Class<?>[] types = {ReadTapeFragment.class, LHBFragment.class, SubscribeFragment.class, IndexFragment.class};
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            idle(100);
            Fragment f = a.getSupportFragmentManager().findFragmentByTag(tags[i]);
            assertTrue(types[i].isInstance(f));
            assertFalse(f.isHidden());
            // Matches i = 0 (read-tape) and i = 3 (home), the two tabs with a header and a page.
            if (i % 3 == 0) {
                // home and read-tape tabs: a 48dp header at the top, the page filling the rest
                TestSupport.layOut(a.getWindow().getDecorView());
                ViewGroup page = (ViewGroup) f.getView();
                // 48dp rounded to pixels: 48 px at density 1.0, 96 px at 2.0.
                int header = Math.round(48 * a.getResources().getDisplayMetrics().density);
                assertEquals(tags[i], header, page.getChildAt(0).getHeight());
                assertEquals(tags[i], page.getHeight() - header, page.getChildAt(1).getHeight());
                assertTrue(tags[i], page.getHeight() > 500);
            }
            if (ids[i] == R.id.index_subscribe) {
                // the first visit shows the subscribe guide: back is swallowed until its four taps
                View guide = (View) a.findViewById(R.id.subscribe_guide_menu).getParent();
                a.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
                assertEquals(R.id.index_subscribe, tabs.getCheckedRadioButtonId());
                for (int t = 0; t < 4; t++)
                    guide.performClick();
                assertEquals(View.GONE, guide.getVisibility());
                assertTrue(PreferencesUtils.getBoolean("LHDS_PREFS", app, "Subscribe_Guide", false));
            }
        }
        // Back from a non-home tab returns to home. A second back, from home, only shows the
        // press-again-to-exit toast.
        a.findViewById(R.id.index_lhb).performClick();
        a.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertEquals(R.id.index_home, tabs.getCheckedRadioButtonId());
        a.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertEquals(a.getString(R.string.exit_once_again), ShadowToast.getTextOfLatestToast());

        // Pairs of push type and the tab that push must select: 20 selects LHB, 125 selects
        // read-tape, and 21 and 129 both select subscribe. Home is clicked before each push, so
        // the selected tab proves the push's routing.
        int[] tabPushes = {20, R.id.index_lhb, 125, R.id.index_read_tab, 21, R.id.index_subscribe, 129, R.id.index_subscribe};
        for (int i = 0; i < tabPushes.length; i += 2) {
            a.findViewById(R.id.index_home).performClick();
            a.onNewIntent(push(tabPushes[i]));
            idle(100);
            assertEquals("push " + tabPushes[i], tabPushes[i + 1], tabs.getCheckedRadioButtonId());
        }
        // Type 22 shows the two-line dialog filled from the push's title and description.
        a.onNewIntent(push(22));
        idle(100);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("title22", ((TextView) d.findViewById(R.id.dialog_two_title)).getText().toString());
        assertEquals("text22", ((TextView) d.findViewById(R.id.dialog_two_text)).getText().toString());
        a.onNewIntent(push(26));
        idle(200);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PushScoreReceiveDialog);
        a.onNewIntent(push(30));
        idle(200);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PushScoreDialog);
    }

    /** The home page's new-user guide: its first box sits the page's y (dp) below the 45dp header. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void indexGuideBoxAtThePagesHeight() throws Exception {
        MainActivity a = main();
        // The home fragment's WebView. Its JS bridge, registered under
        // SystemWebView.JS_INTERFACE_NAME, is called directly in place of page script.
        View web = a.getSupportFragmentManager().findFragmentByTag("index").getView().findViewById(R.id.include_content);
        com.ft.lhb.app.common.JSInteractive bridge = (com.ft.lhb.app.common.JSInteractive)
                shadowOf((android.webkit.WebView) web).getJavascriptInterface(com.ft.lhb.view.webview.SystemWebView.JS_INTERFACE_NAME);
        // The bridge is told the page finished loading before the guide call, as the page's script
        // would tell it.
        bridge.pageLoadEnd();
        idle(10);
        // Two boxes in page dp. Only the first box's y1 of 100 enters the assert below.
        bridge.newUserGuide("{\"type\":\"index\",\"x1\":10,\"y1\":100,\"w1\":200,\"h1\":30,"
                + "\"x2\":20,\"y2\":300,\"w2\":61,\"h2\":40}");
        idle(10);
        float dp = a.getResources().getDisplayMetrics().density;
        // Expected top spacer is round((100 + 45) dp) minus round(7 dp). At xhdpi, with density
        // 2.0, that is 290 - 14 = 276 px.
        assertEquals(Math.round(145 * dp) - Math.round(7 * dp), a.findViewById(R.id.index_guide_top).getLayoutParams().height);
    }

    /** Job 4: a guest gets the login tip and a user the daily reward, each once a day. */
    @Test
    public void loginTipAndDailyRewardOncePerDay() throws Exception {
        // A guest (no stored user) gets UnLoginTipDialog from main, and today's time is stored
        // under unlogin_show_time_.
        MainActivity guest = main();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(tip) + " " + ShadowDialog.getShownDialogs(), tip instanceof UnLoginTipDialog);
        assertTrue(DateUtils.isSameDay(PreferencesUtils.getLong("LHDS_PREFS", app, "unlogin_show_time_", 0)));
        guest.findViewById(R.id.index_lhb).performClick();
        idle(100);
        // A tab change shows no new tip: the same dialog is still the latest.
        assertSame(tip, ShadowDialog.getLatestDialog());
        tip.findViewById(R.id.dialog_unlogin_btn).performClick();
        assertFalse(tip.isShowing());
        // The tip's button and LoginDialog's yes button both start AccountLoginActivity, which the
        // application's started-activity queue records.
        assertEquals(AccountLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        LoginDialog login = new LoginDialog(guest);
        login.show();
        login.findViewById(R.id.dialog_two_yes).performClick();
        assertEquals(AccountLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The guest screen is finished so the next main builds a fresh MainActivity for the
        // signed-in user.
        guest.finish();

        UserEntriy user = login("sign");
        MainActivity a = main();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UserSignDialog);
        Dialog sign = ShadowDialog.getLatestDialog();
        // LongHuB from the login reply must be positive and appear in the reward text. The shown
        // time is stored under user_sign_time_ plus the user id.
        int points = Integer.parseInt(user.getLongHuB());
        assertTrue(points > 0);
        assertTrue(((TextView) sign.findViewById(R.id.user_sign_text)).getText().toString().contains(String.valueOf(points)));
        assertTrue(DateUtils.isSameDay(PreferencesUtils.getLong("LHDS_PREFS", app, "user_sign_time_" + user.getUserId(), 0)));
        idle(10);
        // After idling, the database's copy of the user holds the same LongHuB.
        assertEquals(user.getLongHuB(), DBHelper.getInstance(app).queryUser().getLongHuB());
        a.findViewById(R.id.index_lhb).performClick();
        idle(500);
        // Changing tab does not show the reward again that day.
        assertSame(sign, ShadowDialog.getLatestDialog());
    }

    /** Job 45: the bound report service tells the home page the unread message counts, the subscribe tab its news. */
    @Test
    public void reportServiceBroadcastsUnreadCountsAndSubscriptionNews() throws Exception {
        login("report");
        TestSupport.post(com.ft.lhb.network.HttpMap.businessAction(3, "B01"));  // trades on the latest day
        MainActivity a = main();
        final Intent[] got = new Intent[1];
        // Registered before the service starts below, so the first unread-news broadcast is
        // caught.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got[0] = intent;
            }
        }, new IntentFilter("com.ft.lhb.index.unread.news"));
        // Creates and starts a ReportService here, after the receiver exists, so its report
        // reaches the receiver.
        Robolectric.setupService(ReportService.class);
        waitFor(() -> got[0] != null);
        // a new user has two unread gifts and an activity
        assertEquals(3, got[0].getIntExtra("unread_user", -1));
        // The count is also saved in the "info" prefs under user_unread_num.
        assertEquals(3, PreferencesUtils.getInt("info", app, "user_unread_num", -1));
        View dot = a.findViewById(R.id.index_subscribe_news);
        waitFor(() -> dot.getVisibility() == View.VISIBLE);
        a.findViewById(R.id.index_subscribe).performClick();
        // Opening the subscribe tab hides the news dot as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, dot.getVisibility());
    }

    /** Job 49: a reported exception is written to a log, uploaded, kept in allLog.log and removed. */
    @Test
    public void crashLogIsUploadedAndArchived() throws Exception {
        // Installs AndroidCrash with the HTTP reporter on this application, so reported exceptions
        // are written under filesDir/crash.
        AndroidCrash.getInstance().setReporter(new CrashHttpReporter()).init(app);
        File dir = new File(app.getFilesDir(), "crash");
        UpLoadCarsh.reportCrash(new IllegalStateException("boom"), "ShellTest");
        File all = new File(dir, "allLog.log");
        // The upload and archiving happen off the test thread, so the test waits until allLog.log
        // exists and has content.
        waitFor(() -> all.exists() && all.length() > 0);
        assertTrue(new String(Files.readAllBytes(all.toPath()), "UTF-8").contains("boom"));
        // Only allLog.log is left, so the single crash log was deleted after it was archived.
        assertEquals(1, dir.list().length);
    }
}
