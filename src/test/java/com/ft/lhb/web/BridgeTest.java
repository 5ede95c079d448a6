/*
 * Robolectric tests of the page-to-app bridge. They call the JSInteractive object registered on a
 * second-level web screen directly, as the page's script would. Bridge methods post their work to
 * the main thread, so each check idles the looper first. They then inspect the started activities,
 * dialogs, toasts, preferences, the shared user in MyApplication, and the last script evaluated
 * back into the page. setUp resets the user before each test, because the application object is
 * shared across tests.
 */
package com.ft.lhb.web;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.app.common.JSInteractive;
import com.ft.lhb.app.common.entity.JsJump;
import com.ft.lhb.app.group.*;
import com.ft.lhb.app.image.ShowBigActivity;
import com.ft.lhb.app.trackRetail.TrackRetailActivity;
import com.ft.lhb.app.web.*;
import com.ft.lhb.login.AccountLoginActivity;
import com.ft.lhb.utils.PreferencesUtils;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The page's calls into the app (window.JSInteractive.*) and what each one does natively. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BridgeTest {
    /**
     * The second-level web screen opened in setUp; it is the source of started intents.
     */
    private Activity page;
    /**
     * The bridge object taken from the screen's WebView, called as the page would call it.
     */
    private JSInteractive js;

    @Before
    public void setUp() {
        MyApplication.getInstance().setUser(new com.ft.lhb.often.UserEntriy());  // the app object outlives a test
        page = Web.open(TwoLevelActivity.class, "https://page.app.example/w10/web/a.html", "A");
        js = Web.bridge(page);
    }

    /**
     * Idles first so posted replies have been evaluated, then returns the last script sent to the
     * page.
     */
    private String lastJs() {
        Web.idle();
        return Web.js(page);
    }

    /**
     * Idles first, then consumes the next started intent, so each call sees only the activity
     * started after the previous one.
     */
    private Intent next() {
        Web.idle();
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void navigation() throws Exception {
        Class<?> two = TwoLevelActivity.class;  // index = jumpType; unknown types open the second-level page
        // want[type] is the activity expected for each jumpType from 0 to 12.
        Class<?>[] want = {two, SalesDetailsActivity.class, StockActivity.class, GroupSettingActivity.class, two,
                GroupDetailsActivity.class, ArticleActivity.class, two, two, two, two, TrackRetailActivity.class,
                SectionActivity.class};
        for (int type = 0; type < want.length; type++) {
            // Each jump carries the page URL x.html, which has to come through as the JsJump
            // action.
            js.jumpActvity("{\"url\":\"x.html\",\"title\":\"t\",\"jumpType\":" + type + "}");
            Intent i = next();
            assertEquals(want[type].getName(), i.getComponent().getClassName());
            assertEquals("x.html", ((JsJump) i.getSerializableExtra("jump")).getAction());
        }
        js.jumpActvity("{\"url\":\"\",\"title\":\"\",\"jumpType\":13}");  // PC login needs a user
        Web.idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Two image URLs separated by a comma, opened at index 1.
        js.startShowImageActivity("{\"url\":\"http://h/a.png,http://h/b.png\",\"index\":1}");
        Intent show = next();
        assertEquals(ShowBigActivity.class.getName(), show.getComponent().getClassName());
        ShowBigActivity big = Web.open(ShowBigActivity.class, show);
        // The counter shows index + 1 over the number of URLs: 1 + 1 = 2 of 2.
        assertEquals("2/2", ((TextView) big.findViewById(R.id.image_show_all)).getText().toString());
        // Malformed JSON makes the image screen show a toast and close.
        ShowBigActivity bad = Web.open(ShowBigActivity.class, new Intent().putExtra("urls", "{\"url\":"));
        assertEquals(bad.getString(R.string.get_pic_url_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(bad.isFinishing());
        assertTrue(Web.open(ShowBigActivity.class, new Intent()).isFinishing());  // no list at all

        // A nonzero user id makes the app count as logged in.
        MyApplication.getInstance().getUserInfo().setUserId("7");
        js.loginInvalid("登录已失效");
        Web.idle();
        // Confirming the "login expired" dialog logs the user out and opens the login screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_two_yes).performClick();
        assertFalse(MyApplication.getInstance().isLoggedIn());
        assertEquals(AccountLoginActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void dialogsAnswerThePage() {
        // The dialog's buttons take the page's labels; confirming answers with the ok label.
        js.showDialog("{\"content\":\"删除?\",\"cancle\":\"no1\",\"ok\":\"ok1\"}");
        Web.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_two_yes).performClick();
        // The page receives the ok label through AppJSBack.
        assertEquals("AppJSBack('ok1')", lastJs());
        js.showTip("已复制");
        Web.idle();
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dataPrefsAndTitle() throws Exception {
        // Keys and values are split on commas and paired by position, so a=1 and b=2 go to the
        // "info" preferences.
        js.setPreferences("{\"key\":\"a,b\",\"val\":\"1,2\"}");
        assertEquals("2", PreferencesUtils.getString("info", page, "b", ""));
        js.getPreferences("{\"key\":\"a,b\",\"succkey\":\"k\"}");
        // The reply passes the succkey first, then an object mapping each asked key to its stored
        // value.
        assertEquals("AppJSBack(\"k\",{\"a\":\"1\",\"b\":\"2\"})", lastJs());
        js.getKPAttrSort();
        // The attribute order comes back to the page through reSetListAttr.
        assertEquals("reSetListAttr([0,1,2,3,4,5])", lastJs());
        js.saveSubscribeId();
        assertTrue(PreferencesUtils.getBoolean("info", page, "isSubUpdate", false));

        MyApplication.getInstance().getUserInfo().setUserId("7");
        MyApplication.getInstance().getUserInfo().setToken("tok");
        // getUserData returns a JSON string directly, so no idle is needed.
        JSONObject user = new JSONObject(js.getUserData());
        assertEquals("7", user.getString("UserID"));
        assertEquals("tok", user.getString("Token"));
        MyApplication.getInstance().getUserInfo().setLongHuB("100");
        // The page reports a new balance of 120 (it was 100), and the shared user takes it after
        // the posted update runs.
        js.webMeonyChange("120");
        Web.idle();
        assertEquals("120", MyApplication.getInstance().getUserInfo().getLongHuB());

        // The page title replaces the native title bar text.
        js.setTitle("新标题");
        Web.idle();
        assertEquals("新标题", ((TextView) page.findViewById(R.id.activity_title)).getText().toString());
    }
}
