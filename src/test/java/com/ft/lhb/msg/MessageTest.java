/*
 * Checks the message centre's system and personal tabs, and the gift and coupon dialogs their rows
 * open, with a user logged in before each test. open() builds MessageActivity, sets a page size on
 * the first fragment by reflection, and then shows the activity. list() switches the pager to a
 * tab and finds that tab's fragment by title. row() and click() scroll a row into view, then read
 * its text or click it and return the next started activity. Server-side results are awaited with
 * waitFor, while view work runs by idling the main looper.
 */
package com.ft.lhb.msg;

import static com.ft.lhb.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.TestSupport;
import com.ft.lhb.app.common.base.NewBaseFragment;
import com.ft.lhb.app.common.entity.JsJump;
import com.ft.lhb.app.web.TwoLevelActivity;
import com.ft.lhb.app.message.MessageActivity;
import com.ft.lhb.app.message.MessageBean;
import com.ft.lhb.app.message.MessageFragment;
import com.ft.lhb.app.message.dialog.PushScoreDialog;
import com.ft.lhb.app.web.StockActivity;
import com.ft.lhb.login.AccountLoginActivity;
import com.ft.lhb.login.dao.LoginDao;
import com.ft.lhb.network.ParamsHelper;
import com.ft.lhb.often.Config;
import com.ft.lhb.push.dao.PushInfo;
import com.ft.lhb.utils.PreferencesUtils;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs #28 (message centre) and #29 (points gift, subscription coupon) against the API server replacement. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(sdk = 35)
public class MessageTest {

    /** A new user registered on the server and logged in through the app's LoginDao. */
    @Before
    public void login() throws Exception {
        TestSupport.login("secret1");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MessageActivity open(int systemPageSize) throws Exception {
        // create() alone makes the fragments list exist, so the size can be changed before start()
        // brings the fragments up.
        ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class).create();
        Field f = MessageActivity.class.getDeclaredField("fragments"), size = MessageFragment.class.getDeclaredField("pageSize");
        f.setAccessible(true);
        size.setAccessible(true);
        // Only the fragment at index 0 of that list gets the new page size.
        size.setInt(((List<?>) f.get(c.get())).get(0), systemPageSize);
        return c.start().resume().visible().get();
    }

    private static RecyclerView list(MessageActivity a, int tab) {
        ((ViewPager) a.findViewById(R.id.message_viewpager)).setCurrentItem(tab);
        idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (((NewBaseFragment) f).getTitle().equals(tab == 0 ? "系统消息" : "个人消息"))
                return f.getView().findViewById(R.id.message_detail_recyclerview);
        throw new AssertionError();
    }

    /** Row texts: a header's day, a message's type label and content. */
    private static String row(RecyclerView rv, int pos) {
        // Scrolling first makes the RecyclerView bind a holder for pos; otherwise
        // findViewHolderForAdapterPosition returns null for rows off screen.
        rv.scrollToPosition(pos);
        idle();
        android.view.View v = rv.findViewHolderForAdapterPosition(pos).itemView;
        // Header rows are plain TextViews holding a day. Message rows join the type label and the
        // content, with ideographic spaces removed from the content.
        if (v instanceof TextView)
            return ((TextView) v).getText().toString();
        return ((TextView) v.findViewById(R.id.message_list_type)).getText() + ((TextView) v.findViewById(R.id.message_list_content)).getText().toString().replace("　", "");
    }

    private static Intent click(RecyclerView rv, int pos) {
        // row() is called first so the holder exists. The method then returns the activity the
        // click started, or null when the row opened a dialog instead.
        row(rv, pos);
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
        idle();
        return shadowOf((Activity) rv.getContext()).getNextStartedActivity();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void centreListsPagesAndOpensEachKind() throws Exception {
        // A page size of 2 splits the four system messages across two pages.
        MessageActivity a = open(2);
        RecyclerView sys = list(a, 0);
        // first page: the 2 newest; the list's end loads the next page (Index counts messages, not headers)
        waitFor(() -> sys.getAdapter().getItemCount() == 9 && "没有更多了".equals(row(sys, 8)));
        String[] rows = {"2026-12-17", "看 盘查看今日主力资金动向。", "2026-12-16", "行 情拉萨天团合计买入4400万元。",
                "2026-12-15", "详 情三家营业部合计净买入1.01亿元。", "2026-12-14", "系 统每个交易日收盘后更新当日龙虎榜。", "没有更多了"};
        for (int i = 0; i < rows.length; i++)
            assertEquals(rows[i], row(sys, i));

        // Row 1 opens its screen with the message passed as a PushInfo of type 125.
        assertEquals(125, ((PushInfo) click(sys, 1).getParcelableExtra("push")).getType());
        Intent stock = click(sys, 3);
        assertEquals(StockActivity.class.getName(), stock.getComponent().getClassName());
        assertTrue(((JsJump) stock.getSerializableExtra("jump")).getAction().endsWith("/StockDetails2.html?SID=000725"));
        assertTrue(((JsJump) click(sys, 5).getSerializableExtra("jump")).getAction().endsWith("/StockDetails.html?SID=300750"));
        click(sys, 7); // no URL: the content in a dialog
        assertEquals("每个交易日收盘后更新当日龙虎榜。", text(ShadowDialog.getLatestDialog(), R.id.dialog_two_text));
        ShadowDialog.getLatestDialog().dismiss();

        RecyclerView mine = list(a, 1);
        // Waits for all five personal rows before reading them.
        waitFor(() -> mine.getAdapter().getItemCount() == 5);
        assertEquals("积 分注册成功，送您30积分", row(mine, 1));
        assertEquals("赠 送送您7天订阅券，可延长订阅期", row(mine, 2));
        // claiming the gift adds the server's points to the user and its database row
        click(mine, 1);
        Dialog gift = ShadowDialog.getLatestDialog();
        assertEquals("领取积分", text(gift, R.id.dialog_one_btn));
        gift.findViewById(R.id.dialog_one_btn).performClick();
        waitFor(() -> "已领取".equals(text(gift, R.id.dialog_one_btn)));
        assertEquals("30", MyApplication.getInstance().getUserInfo().getLongHuB());
        assertEquals("+30积分", text(gift, R.id.dialog_receive_add_txt));
        gift.dismiss();
        // a claim marks the other unused gifts of the list as expired
        click(mine, 2);
        assertEquals("已过期", text(ShadowDialog.getLatestDialog(), R.id.dialog_two_yes));
        ShadowDialog.getLatestDialog().dismiss();
        // an activity opens its page
        Intent page = click(mine, 3);
        assertEquals(TwoLevelActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://page.app.example/w10/web/activity.html", ((JsJump) page.getSerializableExtra("jump")).getAction());
        // The page opened from row 3 stays open when built from that Intent.
        assertFalse(Robolectric.buildActivity(TwoLevelActivity.class, page).setup().get().isFinishing());
    }

    @Test
    public void couponFromListAndGiftFromPushBox() throws Exception {
        // A page size of 30 keeps the system tab to a single page, and only the personal tab is
        // used here.
        MessageActivity a = open(30);
        RecyclerView mine = list(a, 1);
        waitFor(() -> mine.getAdapter().getItemCount() == 5);
        // Row 2 is the coupon. Using it sets isSubUpdate in the info preferences, which is awaited
        // before the server is queried.
        click(mine, 2);
        Dialog coupon = ShadowDialog.getLatestDialog();
        assertEquals("立即使用", text(coupon, R.id.dialog_two_yes));
        coupon.findViewById(R.id.dialog_two_yes).performClick();
        waitFor(() -> PreferencesUtils.getBoolean("info", a, "isSubUpdate", false));
        // Queries UserNews2 directly to check the server state: item 1 is the coupon and item 2 is
        // the gift whose GiveLhbID is reused below.
        JSONArray news = TestSupport.post(ParamsHelper.getInstance().createUserParams("UserInfo", "UserNews2")).getJSONArray("List");
        JSONObject coupon31 = news.getJSONObject(1), gift = news.getJSONObject(2);
        assertEquals(31, coupon31.getInt("Type"));
        assertEquals("1", coupon31.getString("IsGet")); // used on the server

        // the pushed box (type 30) claims the gift by its GiveLhbID
        PushInfo push = new PushInfo();
        push.setType(30);
        // The gift id goes into the PushInfo url field.
        push.setUrl(gift.getString("GiveLhbID"));
        PushScoreDialog box = new PushScoreDialog(a);
        box.showPushInfo(push);
        box.findViewById(R.id.push_score_box_btn).performClick();
        waitFor(() -> "已领取".equals(text(box, R.id.push_score_box_btn)));
        assertEquals("恭喜你获得了30积分!\n赶紧去订阅营业部组合吧", text(box, R.id.push_score_box_tip1));
        assertEquals("30", MyApplication.getInstance().getUserInfo().getLongHuB());
    }

    @Test
    public void giftsWithoutAClaimStateOpenTheirDialogs() throws Exception {
        RecyclerView mine = list(open(30), 1);
        waitFor(() -> mine.getAdapter().getItemCount() == 5);
        // Reaches the wrapped adapter's messages list by reflection through the fields inner and
        // messages, so isGet can be cleared on rows 1 and 2 before each is clicked.
        Field inner = mine.getAdapter().getClass().getDeclaredField("inner");
        inner.setAccessible(true);
        Object adapter = inner.get(mine.getAdapter());
        Field messages = adapter.getClass().getDeclaredField("messages");
        messages.setAccessible(true);
        for (int i : new int[]{1, 2}) { // the points gift (26) and the coupon (31)
            ((MessageBean) ((List<?>) messages.get(adapter)).get(i)).setIsGet(null);
            click(mine, i);
        }
        // The coupon dialog, opened last, shows an empty label on its yes button.
        assertEquals("", text(ShadowDialog.getLatestDialog(), R.id.dialog_two_yes));
    }

    @Test
    public void loggedOutPersonalTabAsksToLogIn() throws Exception {
        // Logs out before opening, so the personal tab never receives an adapter.
        MyApplication.getInstance().logout();
        MessageActivity a = open(30);
        assertEquals(null, list(a, 1).getAdapter()); // nothing requested
        // The tab's login tip is the way to AccountLoginActivity.
        a.findViewById(R.id.login_sub_tip).performClick();
        assertEquals(AccountLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
