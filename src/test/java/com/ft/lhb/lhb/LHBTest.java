/*
 * Robolectric tests of the LHB tab against the API server replacement, comparing what the tab
 * shows with the server's own day data, read by reflection. open gives ReportService a binder,
 * starts MainActivity, asks it for the LHB tab and waits until the pager's first page exists.
 * child finds pager pages by the tag the pager's adapter gives them, while rows and idle read each
 * page's adapter and loading flag by reflection, so waits can end when a load is done. The tests
 * cover the latest day's rows and sorting, changing the date through the picker, a page that
 * reloads for a changed date when swiped to, loading past one page of 300 rows, and rows opening
 * their detail screens.
 */
package com.ft.lhb.lhb;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ft.lhb.R;
import com.ft.lhb.TestSupport;
import com.ft.lhb.app.MainActivity;
import com.ft.lhb.app.common.base.DataBindAdapter;
import com.ft.lhb.app.common.db.bean.Stock;
import com.ft.lhb.app.common.entity.JsJump;
import com.ft.lhb.app.common.mvp.MVPViewPagerFragment;
import com.ft.lhb.app.main.lhb.LHBFragment;
import com.ft.lhb.app.main.lhb.child.ChildLHBFragment;
import com.ft.lhb.app.main.lhb.dao.SaleDetail;
import com.ft.lhb.app.main.lhb.dao.StockDetail;
import com.ft.lhb.app.web.SalesDetailsActivity;
import com.ft.lhb.app.web.StockActivity;
import com.ft.lhb.network.ParamsHelper;
import com.ft.lhb.databinding.DatabindLhbFragmentStockBinding;
import com.ft.lhb.report.ReportService;
import com.ft.lhb.view.wheelview.WheelView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The LHB tab against the API server replacement: rows of a date, sorting, paging, detail screens. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LHBTest {
    /**
     * Both are set by open; lhb is assigned inside the waitFor lambda as a side effect.
     */
    private MainActivity activity;
    private LHBFragment lhb;

    @Before
    public void setUp() throws Exception {
        // Each test starts with the server running and lhb.server pointing at it.
        TestSupport.server();
    }

    /** The LHB tab of the main screen, opened as a push or the web page opens it (date null: latest). */
    private void open(String date) throws Exception {
        // the host's part: a bound service connects with its binder
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), ReportService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.setupService(ReportService.class).onBind(bind));
        activity = Robolectric.setupActivity(MainActivity.class);
        activity.showLHBTab(0, false, date);
        // Polls until the fragment is attached, its view exists and pager page 0 has been created.
        TestSupport.waitFor(() -> (lhb = (LHBFragment) activity.getSupportFragmentManager().findFragmentByTag("lhb")) != null
                && lhb.getView() != null && child(0) != null);
    }

    @SuppressWarnings("unchecked")
    private <E> ChildLHBFragment<E> child(int pos) {
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages. The result is null until that page is made.
        return (ChildLHBFragment<E>) lhb.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.mylhb_viewpager + ":" + pos);
    }

    /**
     * Reads a private field by reflection; obj is null for a static field.
     */
    private static Object field(Class<?> cls, Object obj, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(obj);
    }

    @SuppressWarnings("unchecked")
    private static <E> List<E> rows(ChildLHBFragment<E> child) throws Exception {
        DataBindAdapter<E, ?> adapter = (DataBindAdapter<E, ?>) field(ChildLHBFragment.class, child, "adapter");
        // Before the first load the adapter is null, and an empty list keeps the waits polling
        // instead of throwing. The sort test inserts into the returned list and expects the sort
        // to see the added row.
        return adapter == null ? new ArrayList<E>() : adapter.getItems();
    }

    private static boolean idle(ChildLHBFragment<?> child) throws Exception {
        // The loading flag is cleared when a request finishes, so true here means no load is in
        // flight.
        return !(Boolean) field(MVPViewPagerFragment.class, child, "loading");
    }

    /** The server's days (its own data). */
    @SuppressWarnings("unchecked")
    private static TreeMap<String, JsonObject> serverDays() throws Exception {
        // ApiServer's static market holds days keyed by date string. In a TreeMap of yyyy-MM-dd
        // keys, firstKey is the oldest day and lastKey the latest.
        Object market = field(server.ApiServer.class, null, "market");
        return (TreeMap<String, JsonObject>) field(market.getClass(), market, "days");
    }

    private static Set<String> listed(String day) throws Exception {
        Set<String> ids = new HashSet<>();
        // Each entry of a day's list is an array whose element 0 is the stock id.
        for (JsonElement e : serverDays().get(day).getAsJsonArray("list"))
            ids.add(e.getAsJsonArray().get(0).getAsString());
        return ids;
    }

    private static Set<String> ids(List<StockDetail> rows) {
        Set<String> ids = new HashSet<>();
        for (StockDetail d : rows)
            ids.add(d.getID());
        return ids;
    }

    /**
     * Checks descending order on net buy (buyIn) or on joinNum. Float.parseFloat throws on "--",
     * so callers must leave out rows like that.
     */
    private static void assertSortedBy(List<StockDetail> rows, boolean buyIn) {
        for (int i = 1; i < rows.size(); i++) {
            StockDetail a = rows.get(i - 1), b = rows.get(i);
            float x = Float.parseFloat(buyIn ? a.getBuyIn() : a.getJoinNum());
            float y = Float.parseFloat(buyIn ? b.getBuyIn() : b.getJoinNum());
            assertTrue(rows.toString(), x >= y);
        }
    }

    private RecyclerView list(ChildLHBFragment<?> child) {
        return (RecyclerView) child.getView().findViewById(R.id.item_lhb_stock_recyclerview);
    }

    @Test
    public void stockRowsForDateSortAndOtherDate() throws Exception {
        open(null);
        final ChildLHBFragment<StockDetail> stocks = child(0);
        TestSupport.waitFor(() -> rows(stocks).size() > 0 && idle(stocks));
        final TextView date = (TextView) lhb.getView().findViewById(R.id.mylhb_date);
        String latest = serverDays().lastKey();
        assertEquals(latest, date.getText().toString());
        assertEquals(listed(latest), ids(rows(stocks)));
        assertSortedBy(rows(stocks), false);
        // The RecyclerView creates holders only after layout, so the test waits for row 0's
        // holder.
        TestSupport.waitFor(() -> list(stocks).findViewHolderForAdapterPosition(0) != null);
        DatabindLhbFragmentStockBinding row = (DatabindLhbFragmentStockBinding)
                ((DataBindAdapter.DataBindHolder) list(stocks).findViewHolderForAdapterPosition(0)).getBinding();
        assertEquals(rows(stocks).get(0).getName(), row.nameText.getText().toString());
        assertEquals(rows(stocks).get(0).getID(), row.idText.getText().toString());

        // another sort column: the loaded rows are sorted by net buy, a row without one last
        StockDetail bare = new StockDetail();
        bare.setID("000000");
        bare.setName("无数据");
        bare.setJoinNum("1");
        bare.setBuyIn("--");
        bare.setIncreaseAmount("--");
        rows(stocks).add(1, bare);
        List<StockDetail> before = new ArrayList<>(rows(stocks));
        stocks.getView().findViewById(R.id.item_lhb_stock_2).performClick();
        // Every row but the last, which must be the bare row.
        List<StockDetail> sorted = rows(stocks).subList(0, rows(stocks).size() - 1);
        assertEquals(bare, rows(stocks).get(sorted.size()));
        assertSortedBy(sorted, true);
        before.remove(bare);
        // The order differs from the pre-sort list with the bare row removed, so the click really
        // re-sorted the rows.
        assertNotEquals(before, sorted);

        // another date through the date picker (same month as the shown one)
        final String other = serverDays().firstKey();
        // Same yyyy-MM- prefix (8 characters), because the picker is only turned on its day wheel.
        assertEquals(latest.substring(0, 8), other.substring(0, 8));
        pickDay(other);
        TestSupport.waitFor(() -> idle(stocks) && ids(rows(stocks)).equals(listed(other)));
        assertEquals(other, date.getText().toString());
        // The net-buy sort chosen earlier still applies to the other date's rows.
        assertSortedBy(rows(stocks), true);
    }

    /** Picks the day in the header's date picker (a day of the shown month). */
    private void pickDay(String day) {
        lhb.getView().findViewById(R.id.mylhb_date).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((WheelView) popup.getContentView().findViewById(R.id.wheelview_day))
                .setCurrentItem(Integer.parseInt(day.substring(8)) - 1);
        popup.getContentView().findViewById(R.id.wheel_btn).performClick();
    }

    @Test
    public void listLoadedBeforeADateChangeTakesTheDateWhenSwipedTo() throws Exception {
        open(null);
        final ChildLHBFragment<StockDetail> stocks = child(0);
        TestSupport.waitFor(() -> rows(stocks).size() > 0 && idle(stocks));
        ViewPager pager = (ViewPager) lhb.getView().findViewById(R.id.mylhb_viewpager);
        // Page 1 (agencies) loads for the latest date before the date changes.
        pager.setCurrentItem(1);
        final ChildLHBFragment<StockDetail> agencies = child(1);
        TestSupport.waitFor(() -> rows(agencies).size() > 0 && idle(agencies));
        Set<String> latest = ids(rows(agencies));
        pager.setCurrentItem(0);
        final String other = serverDays().firstKey();
        // The date changes while page 0 is shown, so page 1 still holds rows of the old date.
        pickDay(other);
        TestSupport.waitFor(() -> idle(stocks) && ids(rows(stocks)).equals(listed(other)));

        // The expected agency ids and Total come from asking the server directly for the new date.
        Map<String, String> ask = ParamsHelper.getInstance().createUserParams("LongHuBang", "GetAgencyList");
        ask.put("Time", other);
        org.json.JSONObject want = TestSupport.post(ask);
        final Set<String> wanted = new HashSet<>();
        for (int i = 0; i < want.getJSONArray("list").length(); i++)
            wanted.add(want.getJSONArray("list").getJSONObject(i).getString("ID"));
        assertNotEquals(latest, wanted);
        pager.setCurrentItem(1);
        // Swiping back to page 1 must reload it for the new date.
        TestSupport.waitFor(() -> idle(agencies) && ids(rows(agencies)).equals(wanted));
        TextView total = (TextView) lhb.getView().findViewById(R.id.mylhb_totle);
        // The total header is expected as the lhb_up_tab_num string, filled with the server's
        // Total and rendered through Html.
        assertEquals(android.text.Html.fromHtml(lhb.getString(R.string.lhb_up_tab_num, want.getString("Total"))).toString(),
                total.getText().toString());
    }

    @Test
    public void nextPageLoadsAtListEnd() throws Exception {
        // a day with more rows than one page (300)
        String big = "2000-01-04";
        JsonArray list = new JsonArray();
        for (int i = 0; i < 305; i++)
            list.add(JsonParser.parseString("[\"" + (900000 + i) + "\",\"" + (i % 10) + ".00%\"]"));
        JsonObject day = new JsonObject();
        day.add("list", list);
        // Empty trades and dzjy arrays, so the day's other lists come back empty.
        day.add("trades", new JsonArray());
        day.add("dzjy", new JsonArray());
        serverDays().put(big, day);
        // The server's days map is shared with later tests, so the added day is removed even when
        // an assert fails.
        try {
            open(big);
            final ChildLHBFragment<StockDetail> stocks = child(0);
            TestSupport.waitFor(() -> rows(stocks).size() == 300 && idle(stocks));
            // Scrolling to the last row of the first page is what triggers the load of the next
            // page.
            list(stocks).scrollToPosition(299);
            TestSupport.waitFor(() -> rows(stocks).size() == 305 && idle(stocks));
            assertEquals(listed(big), ids(rows(stocks)));
        } finally {
            serverDays().remove(big);
        }
    }

    @Test
    public void rowsOpenTheirDetail() throws Exception {
        open(null);
        final ChildLHBFragment<StockDetail> stocks = child(0);
        TestSupport.waitFor(() -> rows(stocks).size() > 1 && idle(stocks)
                && list(stocks).findViewHolderForAdapterPosition(1) != null);
        // Clicking row 1 starts StockActivity with every loaded row, position 1 and the shown
        // date.
        list(stocks).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StockActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<Stock> sent = intent.getParcelableArrayListExtra("stock_list");
        assertEquals(rows(stocks).size(), sent.size());
        assertEquals(rows(stocks).get(1).getID(), sent.get(1).getId());
        assertEquals(1, intent.getIntExtra("stock_list_position", -1));
        assertEquals(serverDays().lastKey(), intent.getStringExtra("stock_list_date"));

        ((ViewPager) lhb.getView().findViewById(R.id.mylhb_viewpager)).setCurrentItem(2);
        final ChildLHBFragment<SaleDetail> sales = child(2);
        TestSupport.waitFor(() -> sales.getView() != null && rows(sales).size() > 0 && idle(sales)
                && list(sales).findViewHolderForAdapterPosition(0) != null);
        list(sales).findViewHolderForAdapterPosition(0).itemView.performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SalesDetailsActivity.class.getName(), intent.getComponent().getClassName());
        SaleDetail sale = rows(sales).get(0);
        String action = ((JsJump) intent.getSerializableExtra("jump")).getAction();
        // The jump's action must end in DepkDetails.html with the row's ID as DID and its name
        // URL-encoded in UTF-8.
        assertTrue(action, action.endsWith("DepkDetails.html?DID=" + sale.getID() + "&Name="
                + URLEncoder.encode(sale.getName(), "utf-8")));
    }
}
