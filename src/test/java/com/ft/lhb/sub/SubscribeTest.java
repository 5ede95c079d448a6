/*
 * Robolectric tests of the subscribe tab and of the screens reached from it, run against the API
 * server from TestSupport. openTab hosts a SubscribeFragment in a plain FragmentActivity and
 * stores it in sub; list then selects a pager page and waits for its rows. Each test compares
 * those rows, reduced to parent titles, with the server's reply to the same request sent through
 * api as the logged-in user. Other tests drive the note dialog, the add-to-combo screen and the
 * unlock calls of the JavaScript bridge, and one sets a user's points inside server.ApiServer by
 * reflection.
 */
package com.ft.lhb.sub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.TestSupport;
import com.ft.lhb.app.common.JSInteractive;
import com.ft.lhb.app.common.entity.JsJump;
import com.ft.lhb.app.group.AddGroupActvity;
import com.ft.lhb.app.main.subscribe.SubscribeFragment;
import com.ft.lhb.app.main.subscribe.bean.BaseBean;
import com.ft.lhb.app.main.subscribe.bean.ChildBean;
import com.ft.lhb.app.main.subscribe.bean.ParentBean;
import com.ft.lhb.app.main.subscribe.child.SubscribeExpandAdapter;
import com.ft.lhb.app.main.subscribe.holder.ChildHolder;
import com.ft.lhb.app.web.TwoLevelActivity;
import com.ft.lhb.often.Config;
import com.ft.lhb.utils.PreferencesUtils;
import com.ft.lhb.view.webview.SystemWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.ft.lhb.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The subscribe tab, notes, adding a branch to a combo, unlocking and sharing, against the API server replacement. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(sdk = 35)
public class SubscribeTest {
    /**
     * Index i is the request whose reply page i of the pager must show.
     */
    private static final String[] FEEDS = {"GetZhuangGu", "GetYiXian", "GetUserBusiness"};
    private SubscribeFragment sub;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        PreferencesUtils.putBoolean("LHDS_PREFS", MyApplication.getInstance(), "Subscribe_Guide", true);
        PreferencesUtils.putLong("LHDS_PREFS", MyApplication.getInstance(), "zdy_show_tip_time", System.currentTimeMillis());
    }

    private static void login() throws Exception {
        TestSupport.login("secret1");
    }

    /** A request of the logged-in user, straight to the server. */
    private static JSONObject api(String c, String a, String... kv) throws Exception {
        // Arguments after the action are read in key-value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        Map<String, String> map = new HashMap<>();
        map.put("c", c);
        map.put("a", a);
        map.put("UserID", MyApplication.getInstance().getUserID());
        map.put("Token", MyApplication.getInstance().getToken());
        for (int i = 0; i < kv.length; i += 2)
            map.put(kv[i], kv[i + 1]);
        return TestSupport.post(map);
    }

    private RecyclerView list(int page) throws Exception {
        // The page fragment is found by the tag FragmentPagerAdapter gives it ("android:switcher:"
        // plus pager id and position). The list is the first child of its root view, and the wait
        // ends at the first non-empty adapter.
        sub.selectPage(page);
        ShadowLooper.idleMainLooper();
        Object child = sub.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.subscribe_viewpager + ":" + page);
        RecyclerView list = (RecyclerView) ((ViewGroup) ((android.support.v4.app.Fragment) child).getView()).getChildAt(0);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    private static List<BaseBean> rows(RecyclerView list) {
        SubscribeExpandAdapter adapter = (SubscribeExpandAdapter) list.getAdapter();
        List<BaseBean> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++)
            rows.add(adapter.getItem(i));
        return rows;
    }

    /**
     * Only rows of type 1 or 2 are cast to ParentBean; their titles are joined with a trailing
     * comma, for example "B01,B02,", to match the form of the feed's IDs below.
     */
    private static String parents(List<BaseBean> rows) {
        StringBuilder ids = new StringBuilder();
        for (BaseBean b : rows)
            if (b.getType() == 1 || b.getType() == 2)
                ids.append(((ParentBean) b).getTitle()).append(',');
        return ids.toString();
    }

    private static String parents(JSONObject feed) throws Exception {
        StringBuilder ids = new StringBuilder();
        JSONArray list = feed.getJSONArray("List");
        for (int i = 0; i < list.length(); i++)
            ids.append(list.getJSONObject(i).getString("ID")).append(',');
        return ids.toString();
    }

    private void openTab() {
        openTab(new Bundle());
    }

    /**
     * commitNow attaches the fragment synchronously, so sub has a view as soon as this returns.
     */
    private void openTab(Bundle args) {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        sub = new SubscribeFragment();
        sub.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sub).commitNow();
    }

    /** The row at position as the list builds and binds it. */
    @SuppressWarnings("unchecked")
    private static View holder(RecyclerView list, int position) {
        // A holder is created and bound outside layout, so rows that are not on screen, such as
        // the last row of a long list, can still be clicked.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void eachFeedShowsTheServersRowsAndLoadsThePreviousDay() throws Exception {
        login();
        // Adding B01 first means the feed listing the user's branches is not empty.
        api("UserBusiness", "AddBusiness", "BusinessID", "B01");
        openTab();
        for (int page = 0; page < 3; page++) {
            List<BaseBean> rows = rows(list(page));
            JSONObject feed = api("UserBusiness", FEEDS[page]);
            assertTrue(feed.getJSONArray("List").length() > 0);
            assertEquals(parents(feed), parents(rows));
            assertEquals(6, rows.get(rows.size() - 1).getType());
        }
        // The last row's load-more control requests the day before the server's current Day. The
        // rows must then list today's parents followed by the previous day's, with a type 7 row
        // titled with that day.
        RecyclerView zg = list(0);
        JSONObject today = api("UserBusiness", "GetZhuangGu");
        JSONObject before = api("UserBusiness", "GetZhuangGuByDay", "Day", today.getString("Day"));
        holder(zg, zg.getAdapter().getItemCount() - 1).findViewById(R.id.subscribe_child_load_more_history).performClick();
        waitFor(() -> parents(rows(zg)).length() > parents(today).length());
        List<BaseBean> rows = rows(zg);
        assertTrue(parents(rows).startsWith(parents(today) + parents(before)));
        boolean dated = false;
        for (BaseBean b : rows)
            dated |= b.getType() == 7 && before.getString("Day").equals(((ParentBean) b).getTitle());
        assertTrue(dated);
    }

    @Test
    public void noteEditedOnABranchIsStored() throws Exception {
        login();
        openTab();
        RecyclerView yz = list(1);
        List<BaseBean> rows = rows(yz);
        // The first row of type 5 is the note row to edit. In the dialog the save button is not
        // clickable until the text differs from the stored note.
        int note = 0;
        while (rows.get(note).getType() != 5)
            note++;
        holder(yz, note).performClick();
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit_btn).isClickable());  // note unchanged
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit_txt)).setText("短线高手");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit_btn).performClick();
        int n = note;
        waitFor(() -> "短线高手".equals(((ChildBean) rows(yz).get(n)).getTitle()));
        String branch = "";
        // Walking up from the note row, the nearest row of type 2 holds the branch id the note
        // belongs to.
        for (int i = note; branch.isEmpty(); i--)
            if (rows.get(i).getType() == 2)
                branch = ((ParentBean) rows.get(i)).getTitle();
        assertEquals("短线高手", api("Business", "GetOneBusinessInfo", "BusinessID", branch).getString("BZ"));
    }

    @Test
    public void loggedOutUserGetsTheLoginRow() throws Exception {
        // A user id of "0" is taken as logged out: the first page ends in a type 8 row and the
        // third page holds only that row.
        MyApplication.getInstance().getUserInfo().setUserId("0");
        openTab();
        List<BaseBean> zg = rows(list(0));
        assertEquals(8, zg.get(zg.size() - 1).getType());
        List<BaseBean> zdy = rows(list(2));
        assertEquals(1, zdy.size());
        assertEquals(8, zdy.get(0).getType());
    }

    @Test
    public void openedOnTheCustomTabShowsItsButtons() throws Exception {
        Bundle args = new Bundle();
        args.putInt("position", 2);
        // Opening on position 2 must show the add-group button and leave it enabled without any
        // page being selected.
        openTab(args);
        assertEquals(View.VISIBLE, sub.getView().findViewById(R.id.subscribe_add_group).getVisibility());
        assertTrue(sub.getView().findViewById(R.id.subscribe_add_group).isEnabled());
    }

    @Test
    public void rowsKeepTheirBranchWhenABranchAboveCollapses() throws Exception {
        login();
        openTab();
        RecyclerView yz = list(1);
        // Laying out the root gives on-screen holders, so the real bound views are used here
        // rather than holder() copies.
        TestSupport.layOut(yz.getRootView());
        List<BaseBean> rows = rows(yz);
        // first and second are the first two rows of type 2, and note is the first row of type 5
        // after the second of them.
        int first = 0;
        while (rows.get(first).getType() != 2)
            first++;
        int second = first + 1;
        while (rows.get(second).getType() != 2)
            second++;
        int note = second + 1;
        while (rows.get(note).getType() != 5)
            note++;
        ParentBean a = (ParentBean) rows.get(first), b = (ParentBean) rows.get(second);
        ChildBean bNote = (ChildBean) rows.get(note);
        View noteRow = yz.findViewHolderForAdapterPosition(note).itemView;
        yz.findViewHolderForAdapterPosition(first).itemView.findViewById(R.id.subscribe_parent_expand).performClick();
        TestSupport.layOut(yz.getRootView());
        // the second branch's note row moved up without being bound again: it still edits its own branch
        noteRow.performClick();
        assertEquals(b.getSubtitle(), ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit_name)).getText().toString());
        // a note for the collapsed branch leaves the next branch's note row alone
        ((SubscribeExpandAdapter) yz.getAdapter()).updateNote(a.getTitle(), "短线高手");
        assertEquals("短线高手", a.getDescription());
        assertEquals(null, bNote.getTitle());
        // a recycled note row in detail mode drops the earlier row's note
        ChildHolder.NoteChildHolder holder = new ChildHolder.NoteChildHolder(
                LayoutInflater.from(yz.getContext()).inflate(R.layout.item_subscribe_note, yz, false), true, null);
        ChildBean noted = new ChildBean(5);
        noted.setTitle("概念");
        holder.bind(noted, 0);
        holder.bind(new ChildBean(5), 1);
        assertEquals("", ((android.widget.TextView) holder.itemView.findViewById(R.id.subscribe_child_note)).getText().toString());
    }

    @Test
    public void branchIsAddedToACombo() throws Exception {
        login();
        // Of the three combos only the third already holds B01; the jump carries the branch name
        // as params and its id as action.
        String group = api("UserBusinessGroup", "AddGroup", "Name", "我的组合").getString("GroupID");
        api("UserBusinessGroup", "AddGroup", "Name", "短线");
        api("UserBusinessGroup", "AddGroup", "Name", "长线", "BusinessID", "B01");
        JsJump jump = new JsJump();
        jump.setParams("华泰证券深圳益田路荣超商务中心营业部");
        jump.setAction("B01");
        AddGroupActvity activity = Robolectric.buildActivity(AddGroupActvity.class,
                new Intent(MyApplication.getInstance(), AddGroupActvity.class).putExtra("jump", jump)).setup().get();
        ListView groups = (ListView) activity.findViewById(R.id.addgroup_listview);
        waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 3);
        // the list is sized to its rows: all three show, the last one ending at the list's bottom
        TestSupport.layOut(activity.getWindow().getDecorView());
        assertEquals(3, groups.getChildCount());
        assertEquals(groups.getHeight(), groups.getChildAt(2).getBottom());
        // the combo that already holds the branch can't be picked
        assertFalse(groups.getChildAt(2).findViewById(R.id.addgroup_list_img).isClickable());
        // The first combo is picked through a view built by the adapter, which shares the
        // selection state with the adapter. The server's list for B01 must then show that combo
        // added.
        groups.getAdapter().getView(0, null, groups).findViewById(R.id.addgroup_list_img).performClick();
        activity.findViewById(R.id.addgroup_add).performClick();
        waitFor(activity::isFinishing);
        JSONObject row = api("UserBusinessGroup", "GetAddGroupList", "BusinessID", "B01").getJSONArray("list").getJSONObject(0);
        assertEquals(group, row.getString("GroupID"));
        assertTrue(row.getBoolean("IsAdd"));
    }

    /**
     * Each call builds a new TwoLevelActivity for the jump and returns the object its web view
     * registered under JS_INTERFACE_NAME.
     */
    private static JSInteractive bridge() {
        JsJump jump = new JsJump();
        jump.setAction("https://page.app.example/w10/web/groupList.html");
        jump.setParams("官方组合");
        Activity a = Robolectric.buildActivity(TwoLevelActivity.class,
                new Intent(MyApplication.getInstance(), TwoLevelActivity.class).putExtra("jump", jump)).setup().get();
        return (JSInteractive) shadowOf((SystemWebView) a.findViewById(R.id.include_content))
                .getJavascriptInterface(SystemWebView.JS_INTERFACE_NAME);
    }

    @Test
    public void unlockSpendsPointsAndTellsThePage() throws Exception {
        login();
        // The server's static store keeps users in a map keyed by user id. Setting points to 150
        // and unlocking with need 100 must leave 150 - 100 = 50 and have the app's web view run
        // the page refresh.
        Object store = field(server.ApiServer.class, null, "store");
        Object user = ((Map<?, ?>) field(store.getClass(), store, "users")).get(MyApplication.getInstance().getUserID());
        Field points = user.getClass().getDeclaredField("points");
        points.setAccessible(true);
        points.setInt(user, 150);
        bridge().unlockSubY("{\"need\":100,\"balance\":150,\"gid\":\"G1\",\"name\":\"机构\"}");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_two_yes).performClick();
        waitFor(() -> "扣除100积分，订阅成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(50, points.getInt(user));
        assertEquals("updataIndex('ref')", shadowOf(MyApplication.getInstance().getWebView()).getLastEvaluatedJavascript());
    }

    @Test
    public void shareToUnlockRunsToTheSharedResult() throws Exception {
        login();
        // A balance of 0 against a need of 100 leads to the first-share dialog; confirming it
        // opens the share sheet, and sharing to WeChat must end in the success toast.
        bridge().unlockSubY("{\"need\":100,\"balance\":0,\"gid\":\"G1\",\"name\":\"机构\"}");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        String first = MyApplication.getInstance().getString(R.string.dialog_share_frist_content);
        assertEquals(first, ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_two_text)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_two_yes).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat).performClick();
        String shared = MyApplication.getInstance().getString(R.string.share_success);
        waitFor(() -> shared.equals(ShadowToast.getTextOfLatestToast()));
        // The server is polled until it reports the first share as used; the 100 points it granted
        // are exactly enough for the second unlock to succeed.
        waitFor(() -> api("UserInfo", "GetFirstShare", "Status", "0").getInt("First") == 0);
        // the first share's points: the page shows them and the unlock goes through
        int points = Integer.parseInt(api("UserInfo", "GetInfo").getString("LongHuB"));
        assertEquals(100, points);
        bridge().unlockSubY("{\"need\":100,\"balance\":" + points + ",\"gid\":\"G1\",\"name\":\"机构\"}");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_two_yes).performClick();
        waitFor(() -> "扣除100积分，订阅成功!".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * With obj null a static field is read, as with the store.
     */
    private static Object field(Class<?> cls, Object obj, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(obj);
    }
}
