/*
 * Robolectric tests for stock and branch search: the custom keypad and history on SearchActivity,
 * TrackSearchActivity returning a picked stock, and branch search paged from the server. They also
 * cover dropping stale branch answers, updating the stock dictionary through
 * StockHelper.checkUpdate, and the RecyclerView search on TestActivity. setUp clears ACache and
 * rebuilds the dictionary from assets, so each test starts from version 1 data. The helpers
 * advance virtual main-looper time, press keypad keys, list the ids an adapter holds and find a
 * fragment's view by its class.
 */
package com.ft.lhb.search;

import static com.ft.lhb.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.TestSupport;
import com.ft.lhb.app.common.db.DBCacheHelper;
import com.ft.lhb.app.common.db.bean.Stock;
import com.ft.lhb.app.common.entity.JsJump;
import com.ft.lhb.app.common.stock.StockHelper;
import com.ft.lhb.app.search.TrackSearchActivity;
import com.ft.lhb.app.search.lhb.SearchActivity;
import com.ft.lhb.app.search.lhb.SearchSalesFragment;
import com.ft.lhb.app.search.lhb.SearchStockFragment;
import com.ft.lhb.app.web.SalesDetailsActivity;
import com.ft.lhb.app.web.StockActivity;
import com.ft.lhb.network.cache.ACache;
import com.ft.lhb.test.TestActivity;
import com.ft.lhb.utils.PreferencesUtils;
import com.ft.lhb.view.MyViewPager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SearchTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        // Drops the ACache singleton so history and hot lists cached by an earlier test are not
        // reused.
        ACache.clearInstance();
        // a fresh dictionary for this test's app, seeded from assets/stock.xml (version 1)
        DBCacheHelper.getInstance().close();
        StockHelper.getInstance().migrateStocks();
    }

    private static void idle(long ms) {
        // Advances virtual main-looper time, so delayed searches and animations run without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Presses keys of the custom keypad (shown at the bottom of the activity), then lets the search run. */
    private static void press(Activity a, String... keys) {
        // Keys are found by their tag, which is the key label itself: "6", "Z" or "删除". Four "删除"
        // presses after "6005" leave the field empty.
        for (String key : keys)
            a.findViewById(android.R.id.content).findViewWithTag(key).performClick();
        idle(200);
    }

    private static String ids(ListView list) {
        List<String> ids = new ArrayList<>();
        // The cast to Stock holds for branch rows as well, whose ids look like "B01"; an
        // adapter-less list gives "[]".
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            ids.add(((Stock) list.getAdapter().getItem(i)).getId());
        return ids.toString();
    }

    private static View page(SearchActivity a, Class<?> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f))
                return f.getView();
        // A fragment that is not attached fails the test with its class as the message.
        throw new AssertionError(cls);
    }

    @Test
    public void keypadFindsStocksByCodeAndShortName() {
        SearchActivity a = Robolectric.setupActivity(SearchActivity.class);
        idle(1600); // the keypad opens 1.5 s after the page loads
        ListView list = page(a, SearchStockFragment.class).findViewById(R.id.item_search_sreach_list);
        press(a, "6", "0", "0", "5");
        assertEquals("[600519]", ids(list));
        press(a, "删除", "删除", "删除", "删除", "Z", "S");
        // short names holding ZS, earliest match first; the index SZZS (SH000001) is left out
        assertEquals("[000024, 600036]", ids(list));
    }

    @Test
    public void pickIsKeptInHistoryAndOpensDetail() {
        SearchActivity a = Robolectric.setupActivity(SearchActivity.class);
        idle(1600);
        press(a, "3", "0", "0", "0", "5");
        ListView list = page(a, SearchStockFragment.class).findViewById(R.id.item_search_sreach_list);
        // "30005" leaves 300059 as the first row; picking it starts StockActivity with a jump
        // whose action ends in its SID.
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(StockActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(((JsJump) detail.getSerializableExtra("jump")).getAction().endsWith("SID=300059"));

        // A freshly opened search screen shows the pick in its history list.
        View again = page(Robolectric.setupActivity(SearchActivity.class), SearchStockFragment.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.item_search_hostroy_layout).getVisibility());
        assertEquals("[300059]", ids((ListView) again.findViewById(R.id.item_search_hostroy)));
    }

    @Test
    public void trackPickerReturnsTheStock() {
        TrackSearchActivity t = Robolectric.setupActivity(TrackSearchActivity.class);
        idle(1600);
        // "ND" matches one stock, 300750; picking it finishes the activity with RESULT_OK and the
        // Stock under "stock".
        press(t, "N", "D");
        ListView list = t.findViewById(R.id.activity_search_listView);
        assertEquals("[300750]", ids(list));
        list.performItemClick(null, 0, 0);
        assertTrue(t.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());
        Stock stock = shadowOf(t).getResultIntent().getParcelableExtra("stock");
        assertEquals("宁德时代", stock.getName());
    }

    @Test
    public void branchSearchPagesThroughServerAnswers() throws Exception {
        SearchActivity a = Robolectric.setupActivity(SearchActivity.class);
        ((MyViewPager) a.findViewById(R.id.search_head_viewpager)).setCurrentItem(1);
        idle(0);
        View page = page(a, SearchSalesFragment.class);
        ((EditText) page.findViewById(R.id.item_search_edit)).setText("证券");
        final ListView list = page.findViewById(R.id.item_search_sreach_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The server's first page for the query holds six branches and no more, so the load-more
        // row stays hidden.
        assertEquals("[B01, B02, B04, B05, B06, B09]", ids(list));
        assertEquals(View.GONE, page.findViewById(R.id.item_search_loadmore_layout).getVisibility());

        // the next page asks from the rows already held, so nothing is listed twice
        final View none = page.findViewById(R.id.item_search_no_user);
        // The empty-result view is forced visible so that its return to GONE shows the load-more
        // answer was handled.
        none.setVisibility(View.VISIBLE);
        page.findViewById(R.id.item_search_loadmore_layout).performClick();
        waitFor(() -> none.getVisibility() == View.GONE);
        // The load-more request starts from the six rows already held, so no row is added twice
        // and the count stays 6.
        assertEquals(6, list.getAdapter().getCount());

        // Position 1 is B02; picking it opens its sales detail and puts it in the branch history.
        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(SalesDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(((JsJump) detail.getSerializableExtra("jump")).getAction().contains("DID=B02&"));
        assertEquals("[B02]", ids((ListView) page.findViewById(R.id.item_search_hostroy)));
    }

    @Test
    public void branchSearchShowsOnlyTheLatestTextsAnswer() throws Exception {
        SearchActivity a = Robolectric.setupActivity(SearchActivity.class);
        ((MyViewPager) a.findViewById(R.id.search_head_viewpager)).setCurrentItem(1);
        idle(0);
        final View page = page(a, SearchSalesFragment.class), stocks = page(a, SearchStockFragment.class);
        // Both hot lists must have loaded first, so that their answers cannot be mistaken for the
        // search answer.
        waitFor(() -> ((ListView) page.findViewById(R.id.item_search_hot)).getAdapter() != null
                && ((ListView) stocks.findViewById(R.id.item_search_hot)).getAdapter() != null);
        EditText edit = page.findViewById(R.id.item_search_edit);
        edit.setText("证券");
        while (shadowOf(Looper.getMainLooper()).isIdle())
            Thread.sleep(5);  // its answer waits on the main thread while the user types on
        // The first answer is already queued when the text changes, so only the newer, empty
        // answer may be shown.
        edit.setText("证券无此营业部");
        waitFor(() -> page.findViewById(R.id.item_search_no_user).getVisibility() == View.VISIBLE);
        assertEquals("[]", ids((ListView) page.findViewById(R.id.item_search_sreach_list)));
    }

    @Test
    public void newerListOnServerUpdatesDictionary() throws Exception {
        final Context ctx = MyApplication.getInstance(); // where StockHelper keeps the version
        StockHelper helper = StockHelper.getInstance();
        // Assets version 1 holds the old name for 000001 and nothing for 603259.
        assertEquals("深发展A", helper.findStock("000001").getName());
        assertNull(helper.findStock("603259"));

        // the app holds version 1: the server's increment 1 -> 3 is applied
        PreferencesUtils.put("device", ctx, "stockListCode", 1);
        helper.checkUpdate();
        waitFor(() -> PreferencesUtils.getInt("device", ctx, "stockListCode") == 3);
        assertEquals("平安银行", helper.findStock("000001").getName());
        assertEquals("药明康德", helper.findStock("603259").getName());
        assertEquals("京东方A", helper.findStock("000725").getName());
        final List<?>[] found = new List<?>[1];
        // The handler stores the result list; idle(0) delivers that message before the list is
        // read.
        helper.searchStocks("ZS", new Handler(Looper.getMainLooper(), m -> (found[0] = (List<?>) m.obj) != null));
        idle(0);
        // Only 600036 still matches "ZS" after the increment deleted 000024.
        assertEquals(1, found[0].size());     // the deleted 000024 (ZSDC) is no longer found
        assertEquals("600036", ((Stock) found[0].get(0)).getId());

        // no known version: the whole list replaces the table
        PreferencesUtils.remove("device", ctx, "stockListCode");
        helper.checkUpdate();
        waitFor(() -> PreferencesUtils.getInt("device", ctx, "stockListCode") == 3);
        assertNull(helper.findStock("000024"));
        assertEquals("京东方A", helper.findStock("000725").getName());
    }

    @Test
    public void testScreenSearchView() throws Exception {
        TestActivity t = Robolectric.setupActivity(TestActivity.class);
        final RecyclerView rv = t.findViewById(R.id.recycler_view);
        final RecyclerView.Adapter<?> adapter = rv.getAdapter();
        // history header, one history row, hot header, then the failed first hot load as a retry row
        assertEquals(4, adapter.getItemCount());
        assertEquals(3, adapter.getItemViewType(3));
        // Measuring and laying out the list creates the view holders, without which the retry row
        // could not be clicked.
        rv.measure(1000, 2000);
        rv.layout(0, 0, 1000, 2000);
        rv.findViewHolderForAdapterPosition(3).itemView.performClick();
        // After the retry, position 3 holds a hot row of view type 6.
        waitFor(() -> adapter.getItemCount() > 3 && adapter.getItemViewType(3) == 6);

        ((EditText) t.findViewById(R.id.search_edit)).setText("600");
        // Typing "600" gives three result rows starting with view type 4; 400 ms lets the delayed
        // search run.
        idle(400);
        final RecyclerView.Adapter<?> results = rv.getAdapter();
        assertEquals(3, results.getItemCount());
        assertEquals(4, results.getItemViewType(0));
        // the clear button empties the field along with restoring the default list
        View del = t.findViewById(R.id.search_edit_del);
        assertEquals(View.VISIBLE, del.getVisibility());
        // Clearing restores the default list, where position 3 is a hot row again.
        del.performClick();
        idle(400);
        assertEquals("", ((EditText) t.findViewById(R.id.search_edit)).getText().toString());
        assertEquals(6, results.getItemViewType(3));
    }
}
