/*
 * Robolectric tests that each web screen loads the URL its code builds and that its native parts
 * react. Activities open through Web.open with a JsJump or an intent; fragments are hosted by tab
 * in a fresh FragmentActivity. Each test then drives bridge calls, the back key, header buttons,
 * popup menus or configuration changes, and reads results from the WebView shadow, the activity
 * result and started intents. Some tests change the shared user in MyApplication or the
 * preferences, and later URLs depend on that state.
 */
package com.ft.lhb.web;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.*;
import android.view.*;
import android.widget.TextView;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.app.common.db.bean.Stock;
import com.ft.lhb.app.common.entity.Group;
import com.ft.lhb.app.group.*;
import com.ft.lhb.app.main.*;
import com.ft.lhb.app.search.HolderSearchActivity;
import com.ft.lhb.app.web.*;
import com.ft.lhb.login.AccountLoginActivity;
import com.ft.lhb.utils.PreferencesUtils;
import com.ft.lhb.view.webview.SystemWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.util.ArrayList;

import static com.ft.lhb.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Each web screen opens on the URL its code builds, and its native parts work. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WebScreensTest {
    /**
     * Prefix of the portal pages, used both as input and as the expected URL.
     */
    private static final String W = "https://page.portal.example/w10/web/";
    /**
     * One key-down event for the back key, reused wherever a test presses back.
     */
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    /**
     * Hosts the fragment in a new FragmentActivity. commitNow creates the fragment's view before
     * the WebView is looked up.
     */
    private static ShadowWebView tab(Fragment f) {
        Robolectric.setupActivity(FragmentActivity.class).getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, f).commitNow();
        return shadowOf((SystemWebView) f.getView().findViewById(R.id.include_content));
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void homeAndReadTapeTabs() {
        IndexFragment index = new IndexFragment();
        ShadowWebView web = tab(index);
        // The first load carries newuser until the guide preference is set.
        assertEquals("https://app.example/w10/web/index.html?newuser=newuser", web.getLastLoadedUrl());
        index.autoRefresh();  // pull to refresh asks the page to refresh itself
        assertEquals("updataIndex('down')", web.getLastEvaluatedJavascript());
        // With Index_Guide set in LHDS_PREFS, a new home tab loads without newuser.
        PreferencesUtils.putBoolean("LHDS_PREFS", RuntimeEnvironment.getApplication(), "Index_Guide", true);
        assertEquals("https://app.example/w10/web/index.html", tab(new IndexFragment()).getLastLoadedUrl());
        assertEquals("https://app.example/w10/web/MainTrack.html", tab(new ReadTapeFragment()).getLastLoadedUrl());
    }

    @Test
    public void comboDetailsTurnsToLandscape() {
        GroupDetailsActivity a = Web.open(GroupDetailsActivity.class, W + "Group.html?GID=3&NDate=2024-01-05", "组合一");
        assertEquals(W + "Group.html?GID=3&NDate=2024-01-05", Web.url(a));
        // The page first has to allow landscape; the header button then turns the screen.
        Web.bridge(a).setSrceenCanLand();  // the page allows the big chart
        a.findViewById(R.id.activity_webview_img).performClick();
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, a.getRequestedOrientation());
    }

    @Test
    public void comboEditingReturnsTheGroupAndAsksThePageOnBack() {
        GroupSettingActivity a = Web.open(GroupSettingActivity.class, W + "BuildGroup.html?DID=B01&DName=x", "创建组合");
        assertEquals(W + "BuildGroup.html?DID=B01&DName=x", Web.url(a));
        // The page reports the saved group through the bridge.
        Web.bridge(a).updataGroupListData("{\"GroupID\":\"9\",\"Name\":\"g\",\"Num\":2,\"IsAdd\":true}");
        Web.idle();
        // The screen returns result code 109 with the group, whose id 9 is kept from the page's
        // GroupID.
        assertEquals(109, shadowOf(a).getResultCode());
        assertEquals("9", ((Group) shadowOf(a).getResultIntent().getSerializableExtra("group")).getId());
        // Marks the page as loaded; after this, back is passed to the page instead of closing the
        // screen.
        Web.bridge(a).pageLoadEnd();
        Web.idle();
        a.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);  // the page decides
        assertEquals("backKeyClick()", Web.js(a));
        // The page closes the screen itself through the bridge.
        Web.bridge(a).exitActivity();  // and closes it
        Web.idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void stockDetailStepsThroughTheList() {
        ArrayList<Stock> list = new ArrayList<>();
        list.add(new Stock("600001", "甲"));
        list.add(new Stock("000002", "乙"));
        // Position 1 opens the second stock, 000002, for the given date.
        StockActivity a = Web.open(StockActivity.class, new Intent().putParcelableArrayListExtra("stock_list", list)
                .putExtra("stock_list_position", 1).putExtra("stock_list_date", "2024-01-05"));
        // Only the first load carries newuser.
        assertEquals(W + "StockDetails.html?SID=000002&Date=2024-01-05&newuser=newuser", Web.url(a));
        // Next from the last of two stocks goes back to index 0.
        a.findViewById(R.id.stock_quotation_iv_next).performClick();  // wraps round to the first
        assertEquals(W + "StockDetails.html?SID=600001&Date=2024-01-05", Web.url(a));
        assertEquals("600001", text(a, R.id.stock_number));
        // turning the phone redraws the header from the stock shown
        RuntimeEnvironment.setQualifiers("+land");
        a.onConfigurationChanged(a.getResources().getConfiguration());
        // In landscape the header shows "name(code)"; in portrait only the code.
        assertEquals("甲(600001)", text(a, R.id.stock_name));
        RuntimeEnvironment.setQualifiers("+port");
        a.onConfigurationChanged(a.getResources().getConfiguration());
        assertEquals("600001", text(a, R.id.stock_number));

        // the page's new-user guide is drawn at the box it sends (dp below the 45dp header)
        Web.bridge(a).newUserGuide("{\"type\":\"stock\",\"x1\":10,\"y1\":100,\"w1\":200,\"h1\":30,"
                + "\"x2\":20,\"y2\":300,\"w2\":61,\"h2\":40}");
        Web.idle();
        float dp = a.getResources().getDisplayMetrics().density;
        // Expected heights are dp values times the screen density, rounded.
        assertEquals(Math.round(138 * dp), a.findViewById(R.id.index_guide_top).getLayoutParams().height);
        assertEquals(Math.round(84 * dp), a.findViewById(R.id.index_guide_content).getLayoutParams().height);
    }

    private static View menuItem(int i) {
        // Reads the rows of the latest popup menu; each row holds its label under pupop_head_txt.
        ViewGroup items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_head_layut);
        return items.getChildAt(i).findViewById(R.id.pupop_head_txt);
    }

    @Test
    public void branchDetailMenuSubscribesAndAddsToACombo() throws Exception {
        // Subscribing needs a logged-in user.
        Web.login();
        SalesDetailsActivity a = Web.open(SalesDetailsActivity.class, W + "DepkDetails.html?DID=B02&Name=x", "x");
        View more = a.findViewById(R.id.activity_webview_img);
        // The more button appears only after the screen's data arrives.
        waitFor(() -> more.getVisibility() == View.VISIBLE);
        more.performClick();
        menuItem(0).performClick();  // 订阅
        // The subscription list is filled in asynchronously once the subscribe request answers.
        waitFor(() -> MyApplication.getInstance().getSaleSub() != null);
        assertEquals(1, MyApplication.getInstance().getSaleSub().getCount());
        more.performClick();
        menuItem(1).performClick();  // 添加到组合
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(AddGroupActvity.class.getName(), next.intent.getComponent().getClassName());
        // The activity starts the picker itself, so the request code needs no masking.
        assertEquals(112, next.requestCode);
    }

    @Test
    public void secondLevelAndSystemMessagePages() {
        TwoLevelActivity a = Web.open(TwoLevelActivity.class, W + "Shareholder.html", "一点仓位");
        assertEquals(W + "Shareholder.html", Web.url(a));
        // On a second-level page the header button opens holder search.
        a.findViewById(R.id.activity_webview_img).performClick();
        assertEquals(HolderSearchActivity.class.getName(), Web.next(a));
        PushWebActivity p = Web.open(PushWebActivity.class, W + "intePacking.html", "积分");
        assertEquals(W + "intePacking.html", Web.url(p));
        assertEquals(View.GONE, p.findViewById(R.id.activity_webview_img).getVisibility());  // no share here
        TwoLevelActivity plain = Web.open(TwoLevelActivity.class, "https://page.app.example/w10/notice", "公告");  // a link without .html
        assertEquals("https://page.app.example/w10/notice", Web.url(plain));
        PushWebActivity none = Web.open(PushWebActivity.class, new Intent());  // no page: it closes, offering no share
        assertEquals(View.GONE, none.findViewById(R.id.activity_webview_img).getVisibility());
    }

    @Test
    public void articleDeepLink() {
        // Param carries URI-encoded JSON with the title and the page URL.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("lhb://article?Param="
                + Uri.encode("{\"title\":\"文章\",\"url\":\"web/a.html\"}")));
        // The manifest routes the lhb article link to ArticleActivity.
        assertEquals(ArticleActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // A user id of "0" counts as logged out.
        MyApplication.getInstance().getUserInfo().setUserId("0");
        ArticleActivity out = Web.open(ArticleActivity.class, new Intent(view));  // logged out: login first
        assertEquals(AccountLoginActivity.class.getName(), Web.next(out));
        MyApplication.getInstance().getUserInfo().setUserId("7");
        ArticleActivity a = Web.open(ArticleActivity.class, new Intent(view));
        // The relative url from the link is joined to the portal host.
        assertEquals("https://page.portal.example/w10/web/a.html", Web.url(a));
    }

    @Test
    public void sectionFilterAndTopicBack() {
        SectionActivity s = Web.open(SectionActivity.class, new Intent());
        assertEquals(W + "SectionList.html", Web.url(s));
        Web.bridge(s).pageLoadEnd();
        Web.idle();
        // Tapping filter asks the page to filter and flips the button text to "cancel filter".
        s.findViewById(R.id.activity_section_text).performClick();
        assertEquals("FiltrateNStock(true)", Web.js(s));
        assertEquals("取消筛选", text(s, R.id.activity_section_text));
        TopicDeatilsActivity t = Web.open(TopicDeatilsActivity.class, "https://page.app.example/w10/a.html?View=1", "");
        // Two history entries give the WebView something to go back to.
        Web.web(t).pushEntryToHistory("https://page.app.example/w10/a.html?View=1");
        Web.web(t).pushEntryToHistory("https://page.app.example/w10/b.html");
        t.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);  // back walks the page history first
        // Back goes back in the WebView once and leaves the screen open.
        assertEquals(1, Web.web(t).getGoBackInvocations());
        assertFalse(t.isFinishing());
    }
}
