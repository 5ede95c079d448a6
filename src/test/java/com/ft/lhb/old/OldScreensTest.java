/*
 * Robolectric tests for the index tab shell and the stock, two-level and sales detail web screens,
 * plus push settings, all run against the TestSupport server. The WebViews are checked through
 * ShadowWebView: the last URL each page loaded and the last JavaScript the activity evaluated in
 * it. Started activities and data read back from the server with TestSupport.post are checked too.
 * The small helpers build activities, reach their WebViews and build "jump" intents carrying a
 * JsJump. Login state is shared through MyApplication, so each test logs in or out itself, and
 * steps inside a test depend on their order.
 */
package com.ft.lhb.old;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.TestSupport;
import com.ft.lhb.app.common.entity.JsJump;
import com.ft.lhb.index.IndexActivity;
import com.ft.lhb.index.PushSettingActivity;
import com.ft.lhb.index.SalesDetailsActivity;
import com.ft.lhb.index.StockActivity;
import com.ft.lhb.index.TwoLevelActivity;
import com.ft.lhb.index.pager.IndexPagerController;
import com.ft.lhb.login.AccountLoginActivity;
import com.ft.lhb.network.HttpMap;
import com.ft.lhb.push.dao.PushInfo;
import com.ft.lhb.view.UISwitchButton;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import static com.ft.lhb.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The other version's five-tab web shell and its screens (index.*), jobs #54 and #55. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OldScreensTest {

    /**
     * Prepares the TestSupport server before every test; the server-side assertions below read it
     * back with TestSupport.post.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    /**
     * Logs in through TestSupport with the single test account the tests here share.
     */
    private static void login() throws Exception {
        TestSupport.login("secret1");
    }

    /**
     * Reaches the WebView of pager page number page; the tests use 0 for home, 2 for the LHB tab
     * and 3 for subscriptions.
     */
    private static ShadowWebView web(IndexPagerController pc, int page) {
        return shadowOf(pc.getPages().get(page).getWebContainer().getWebView());
    }

    /**
     * Detail screens hold their WebView under R.id.include_content; the cast throws if that id
     * holds some other view.
     */
    private static ShadowWebView web(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.include_content));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * setup() runs create, start and resume; draining the main looper afterwards makes work posted
     * during start-up finish before the caller asserts.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Detail screens read the address from the JsJump action and their title or name from its
     * params; params may be null, as the sales screen test passes.
     */
    private static Intent jump(String url, String name) {
        JsJump jump = new JsJump();
        jump.setAction(url);
        jump.setParams(name);
        return new Intent().putExtra("jump", jump);
    }

    @Test
    public void indexShellPagesSubscribeGuardEditModeNewsAndPush() throws Exception {
        // Starts logged out so the subscribe tab is guarded by the login screen.
        MyApplication.getInstance().logout();
        TestSupport.bindReportService();
        ActivityController<IndexActivity> c = Robolectric.buildActivity(IndexActivity.class, new Intent()).setup();
        IndexActivity a = c.get();
        IndexPagerController pc = a.getPageController();
        // Page 0 loads the home page as soon as the shell is set up, before any tab is clicked.
        assertEquals("https://app.example/w10/web/index.html", web(pc, 0).getLastLoadedUrl());
        assertEquals("首页", text(a, R.id.index_title));

        // Clicking the LHB tab selects pager index 2, loads its page and changes the title.
        a.findViewById(R.id.index_lhb).performClick();
        assertEquals(2, pc.getCurrentIndex());
        assertEquals("https://app.example/w10/web/lhb.html", web(pc, 2).getLastLoadedUrl());
        assertEquals("龙虎榜", text(a, R.id.index_title));

        // subscribe needs a login: the login screen opens, the LHB tab stays; back logged in, subscribe shows
        a.findViewById(R.id.index_subscribe).performClick();
        // Only the login screen starts; the current page is still index 2 until the shell resumes
        // with a user.
        assertEquals(AccountLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, pc.getCurrentIndex());
        login();
        // The pending switch to subscriptions happens on resume, so without this pause and resume
        // the index would still be 2.
        c.pause().resume();
        assertEquals(3, pc.getCurrentIndex());
        assertEquals("https://app.example/w10/web/subscribe.html", web(pc, 3).getLastLoadedUrl());

        // subscription edit mode drives the page's script and hides the tabs until it ends
        a.findViewById(R.id.index_img_right).performClick();
        // Each edit-mode button only evaluates a script in page 3; the native side changes just
        // the tab bar and the edit bar.
        assertEquals("intoSubEdit()", web(pc, 3).getLastEvaluatedJavascript());
        assertEquals(View.GONE, a.findViewById(R.id.index_radiogroup).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.index_sub_edit_layout).getVisibility());
        a.findViewById(R.id.index_sub_del).performClick();
        assertEquals("delSubSelect()", web(pc, 3).getLastEvaluatedJavascript());
        a.findViewById(R.id.index_left_txt).performClick();
        assertEquals("exitSubEdit()", web(pc, 3).getLastEvaluatedJavascript());
        // The tab bar comes back only after delayed main-looper work, so 300 ms of looper time is
        // run before checking it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, a.findViewById(R.id.index_radiogroup).getVisibility());

        // new-subscription count
        a.sendBroadcast(new Intent("com.ft.lhb.http.subnewnum").putExtra("num", 3));
        // The broadcast is delivered on the main looper, so it must be idled before the count text
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", text(a, R.id.index_sub_news_text));
        assertEquals(View.VISIBLE, a.findViewById(R.id.actvity_sub_new_layout).getVisibility());

        // a push of type 20 opens the LHB tab
        PushInfo push = new PushInfo();
        push.setType(20);
        // A push with type 20 delivered through onNewIntent moves the pager to index 2.
        c.newIntent(new Intent().putExtra("push", push));
        assertEquals(2, pc.getCurrentIndex());
        // the first visit home after it, its page loaded: the home title
        web(pc, 0).getWebViewClient().onPageFinished(pc.getPages().get(0).getWebContainer().getWebView(), "https://app.example/w10/web/index.html");
        a.findViewById(R.id.index_home).performClick();
        assertEquals("updataIndex('down')", web(pc, 0).getLastEvaluatedJavascript());
        assertEquals("首页", text(a, R.id.index_title));
    }

    @Test
    public void detailPagesOpenAndSalesPageSubscribesOnServer() throws Exception {
        login();
        // The stock number "600519" comes from the SID in the address, the name from the jump
        // params.
        StockActivity s = open(StockActivity.class, jump("https://page.app.example/w10/web/StockDetails.html?SID=600519", "贵州茅台"));
        assertEquals("https://page.app.example/w10/web/StockDetails.html?SID=600519", web(s).getLastLoadedUrl());
        assertEquals("600519", text(s, R.id.stock_number));
        assertEquals("贵州茅台", text(s, R.id.stock_name));

        TwoLevelActivity t = open(TwoLevelActivity.class, jump("https://page.app.example/web/ReleDep.html?BID=B01", "相关部门"));
        assertEquals("https://page.app.example/web/ReleDep.html?BID=B01", web(t).getLastLoadedUrl());
        assertEquals("相关部门", text(t, R.id.two_level_title));

        String url = "https://page.app.example/w10/web/DepkDetails.html?DID=B01&Name=x";
        final SalesDetailsActivity d = open(SalesDetailsActivity.class, jump(url, null));
        assertEquals(url, web(d).getLastLoadedUrl());
        // The subscribe button appears only after the screen has asked the server for this
        // branch's state, so the test waits for it.
        waitFor(() -> d.findViewById(R.id.salesdetails_text).isShown());
        assertEquals("订阅", text(d, R.id.salesdetails_text));
        d.findViewById(R.id.salesdetails_text).performClick();
        waitFor(() -> "取消订阅".equals(text(d, R.id.salesdetails_text)));
        // The server confirms it: querying branch B01 now reports IsDY 1.
        assertEquals(1, TestSupport.post(HttpMap.businessAction(1, "B01")).getInt("IsDY"));

        // the stock page hears of it when it shows again
        ActivityController<StockActivity> sc = Robolectric.buildActivity(StockActivity.class,
                jump("https://page.app.example/w10/web/StockDetails.html?SID=600519", "贵州茅台")).setup();
        // A newly set-up stock screen relays the change to its page as subStatusChage with the
        // branch id and action 1.
        assertEquals("subStatusChage('{\"id\":\"B01\",\"action\":1}')",
                web(sc.get()).getLastEvaluatedJavascript());

        // from a push the page's address is the push's
        PushInfo push = new PushInfo();
        push.setUrl(url);
        // With a push extra and no jump, the screen loads the push's URL.
        assertEquals(url, web(open(SalesDetailsActivity.class, new Intent().putExtra("push", push))).getLastLoadedUrl());
    }

    @Test
    public void pushSettingsAreSavedOnServer() throws Exception {
        // logged out, the screen opens with every notice off
        PushSettingActivity out = open(PushSettingActivity.class, new Intent());
        // Nothing logs out here, so the screen is opened in whatever login state the test starts
        // with.
        assertTrue(!((UISwitchButton) out.findViewById(R.id.pushsetting_setting_open_btn)).isChecked());
        login();
        PushSettingActivity p = open(PushSettingActivity.class, new Intent());
        final UISwitchButton voice = (UISwitchButton) p.findViewById(R.id.pushsetting_setting_voice_btn);
        final UISwitchButton shock = (UISwitchButton) p.findViewById(R.id.pushsetting_setting_shock_btn);
        assertTrue(voice.isChecked());
        // Clicking the row, not the switch, sends the change; the switch turns off only after the
        // request completes, hence the wait.
        p.findViewById(R.id.pushsetting_setting_voice).performClick();
        waitFor(() -> !voice.isChecked());
        p.findViewById(R.id.pushsetting_setting_shock).performClick();
        // The shock row's progress bar disappears when its request finishes, so the assertion that
        // follows reads a settled switch.
        waitFor(() -> p.findViewById(R.id.pushsetting_setting_shock_bar).getVisibility() == View.GONE);
        assertTrue(!shock.isChecked());
        // Reading the user's message settings back from the server shows both voice and shock at
        // "0", and the local user info follows.
        JSONObject set = TestSupport.post(HttpMap.userAction(3, null, 0)).getJSONObject("MessageSettingVal");
        assertEquals("0", set.getString("voice"));
        assertEquals("0", set.getString("shock"));
        assertEquals("0", MyApplication.getInstance().getUserInfo().getVoice());
    }
}
