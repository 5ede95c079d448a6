/*
 * Robolectric tests for the screen that tracks big private investors, on its stock tab (0) and its
 * investor tab (1). Each test clicks a tab's input row, builds the picker activity itself, and
 * uses pick to feed the picker's result back into the tracking screen. It then checks the name,
 * period, tag cloud, institution list and the page URL the track button opens. setUp runs
 * TestSupport.server() before every test, and the helpers idle the main looper so that work posted
 * by clicks and results runs before anything is checked. Answers arrive asynchronously, so the
 * tests poll with waitFor instead of idling once.
 */
package com.ft.lhb.track;

import static com.ft.lhb.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ft.lhb.R;
import com.ft.lhb.TestSupport;
import com.ft.lhb.app.common.entity.JsJump;
import com.ft.lhb.app.search.TrackSearchActivity;
import com.ft.lhb.app.trackRetail.TrackRetailActivity;
import com.ft.lhb.app.trackRetail.retail.SearchRetailActivity;
import com.ft.lhb.app.ui.view.TabCloudLayout;
import com.ft.lhb.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Jobs #25-#27: tracking big private investors by stock and by investor, against the API server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TrackTest {

    /**
     * Runs before every test. The screens built below start loading data as soon as they are set
     * up, so this call has to come first.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    /**
     * Runs every task already queued on the main looper. It does not wait for background work,
     * which is why the tests use waitFor for answers.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tracking screen as JS jumpType 11 opens it, on the given tab; the view of that tab's page. */
    private static View page(TrackRetailActivity a, int tab) {
        ((MyViewPager) a.findViewById(R.id.track_retail_viewpager)).setCurrentItem(tab);
        // setCurrentItem only schedules the fragment's creation, so the looper is idled before the
        // fragment list is read.
        idle();
        // Assumes the fragment list holds the pages in tab order, so that index tab is the page
        // just shown.
        return a.getSupportFragmentManager().getFragments().get(tab).getView();
    }

    /**
     * Casts without a check: an id that is not a TextView fails with ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads the tag cloud's children in layout order, so comparing the list's string checks both
     * content and order.
     */
    private static List<String> cloud(View root) {
        // Each child is cast to TextView, so the cloud may hold only text tags.
        ViewGroup g = root.findViewById(R.id.track_stock_tab);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++)
            out.add(((TextView) g.getChildAt(i)).getText().toString());
        return out;
    }

    /**
     * Copies an adapter's rows so a list can be compared as a string.
     */
    private static List<Object> items(ListView list) {
        List<Object> out = new ArrayList<>();
        // The null check is redone on every pass, so a list with no adapter yields an empty list
        // instead of a NullPointerException.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            out.add(list.getAdapter().getItem(i));
        return out;
    }

    /** Clicks the row (tag) of a picker's list and hands its result back to the tracking screen. */
    private static void pick(TrackRetailActivity a, Activity picker, int listId, int row) {
        // Order matters here: the click makes the picker set its result and finish, and only then
        // is the result handed back.
        ListView list = picker.findViewById(listId);
        // The row is passed as both position and id, so a listener reading either sees the same
        // row.
        list.performItemClick(list, row, row);
        ShadowActivity s = shadowOf(picker);
        // The picker has to finish itself on a click; if it doesn't, no result is ever delivered.
        assertTrue(picker.isFinishing());
        // Consumes the start-for-result that the tracking screen recorded when its input row was
        // clicked, so the result goes back with that request's code.
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        // Delivers the picker's result code and data to the tracking screen's onActivityResult, as
        // the system would.
        shadowOf(a).receiveResult(started, s.getResultCode(), s.getResultIntent());
        // Lets the screen's follow-up work, such as starting the load for the picked item, run.
        idle();
    }

    /**
     * Consumes the next started activity and returns its short class name, which begins with '.'
     * under the app package, plus the JsJump action. It throws NullPointerException if nothing was
     * started.
     */
    private static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i.getComponent().getShortClassName() + " " + ((JsJump) i.getSerializableExtra("jump")).getAction();
    }

    @Test
    public void byStockPickStockAndPeriod() throws Exception {
        // With no intent extras, the screen opens as JS jumpType 11 would open it.
        TrackRetailActivity a = Robolectric.buildActivity(TrackRetailActivity.class).setup().get();
        View p = page(a, 0);
        p.findViewById(R.id.track_retail_input_layout).performClick();
        // Only peeks, so pick can still consume this request later.
        assertEquals(TrackSearchActivity.class.getName(), shadowOf(a).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        // A fragment's start-for-result carries the fragment's index in the upper 16 bits of the
        // request code. Masking with 0xffff leaves the page's own code, 111 for the stock picker.
        assertEquals(111, shadowOf(a).peekNextStartedActivityForResult().requestCode & 0xffff);

        // Robolectric does not launch the activity the intent names, so the picker is built by
        // hand.
        TrackSearchActivity picker = Robolectric.buildActivity(TrackSearchActivity.class).setup().get();
        ListView hot = picker.findViewById(R.id.activity_search_hot_listView);
        // Waits for all four hot stocks; the tests pick row 0 and row 2.
        waitFor(() -> hot.getAdapter() != null && hot.getAdapter().getCount() == 4);
        pick(a, picker, R.id.activity_search_hot_listView, 0); // 600519, the most tracked
        // The result layout becomes visible only after the holders for the picked stock have
        // arrived.
        waitFor(() -> p.findViewById(R.id.track_retail_layout).getVisibility() == View.VISIBLE);
        assertEquals("贵州茅台 (600519)", text(p, R.id.track_retail_name_tv));
        assertEquals("2026年三季报", text(p, R.id.track_retail_time));
        // persons only at first; unchecked, institutions (over 4 characters) go to the list, fund names are filtered out
        assertEquals("[林园]", cloud(p).toString());
        assertEquals(View.GONE, p.findViewById(R.id.track_institution_layout).getVisibility());
        // Ticking the box reveals the institution list; the tag cloud keeps its persons.
        p.findViewById(R.id.track_retail_check).performClick();
        waitFor(() -> p.findViewById(R.id.track_institution_layout).getVisibility() == View.VISIBLE);
        assertEquals("[林园]", cloud(p).toString());
        assertEquals("[香港中央结算有限公司, 中国贵州茅台酒厂(集团)有限责任公司]", items(p.findViewById(R.id.institution_search_hot)).toString());

        // another period from the date list
        p.findViewById(R.id.track_retail_time_layout).performClick();
        // The period list is shown in a dialog, so it is found through the latest dialog.
        ListView dates = ShadowDialog.getLatestDialog().findViewById(R.id.daloig_listview);
        assertEquals("[2026年三季报, 2026年中报]", items(dates).toString());
        // Row 1 is the second period, the half-year report.
        dates.performItemClick(dates, 1, 1);
        // Two tags is the sign that the second period's holders have loaded.
        waitFor(() -> cloud(p).size() == 2);
        assertEquals("2026年中报", text(p, R.id.track_retail_time));
        assertEquals("[林园, 邓晓峰]", cloud(p).toString());
        assertEquals("[香港中央结算有限公司]", items(p.findViewById(R.id.institution_search_hot)).toString());
        p.findViewById(R.id.search_track_btn).performClick();
        // The page URL carries the stock code as SID and the period's end date as Date. The
        // half-year report of 2026 traces to 2026-06-30.
        assertEquals(".app.web.TwoLevelActivity https://page.tracker.example/w10/web/bigScat.html?SID=600519&Date=2026-06-30&isper=0", next(a));

        // the pager drops the page's view and makes it again: the next result fills the new list
        android.support.v4.app.Fragment f = a.getSupportFragmentManager().getFragments().get(0);
        // Detaching and attaching with commitNow destroys and recreates the page's view
        // synchronously. f.getView() then returns a new view, and the old p is no longer shown.
        a.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
        a.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
        View p2 = f.getView();
        p2.findViewById(R.id.track_retail_time_layout).performClick();
        ListView dates2 = ShadowDialog.getLatestDialog().findViewById(R.id.daloig_listview);
        // Choosing the period again forces a fresh load. That load has to fill the recreated list,
        // not the dropped one.
        dates2.performItemClick(dates2, 1, 1);
        waitFor(() -> cloud(p2).size() == 2);
        assertEquals("[香港中央结算有限公司]", items(p2.findViewById(R.id.institution_search_hot)).toString());

        // the last result comes back without a request when the screen is opened again
        View again = page(Robolectric.buildActivity(TrackRetailActivity.class).setup().get(), 0);
        assertEquals("[林园, 邓晓峰]", cloud(again).toString());
        assertEquals("[香港中央结算有限公司]", items(again.findViewById(R.id.institution_search_hot)).toString());
        // The checkbox starts unchecked on a new screen even though it was ticked before, so the
        // checked state is not part of what is kept.
        assertFalse(((CheckBox) again.findViewById(R.id.track_retail_check)).isChecked());
    }

    @Test
    public void tagCloudTakesPlainChildrenWithinAnExactHeight() {
        // Builds the tag cloud layout directly, outside any screen, with one plain TextView child.
        TabCloudLayout cloud = new TabCloudLayout(RuntimeEnvironment.getApplication());
        cloud.setPadding(0, 10, 0, 10);
        cloud.addView(new TextView(RuntimeEnvironment.getApplication()));
        // Width exactly 480 and height exactly 100, with 10 px padding at top and bottom.
        cloud.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        // With an exact height spec, the measured height stays at 100 whatever the child and
        // padding add up to.
        assertEquals(100, cloud.getMeasuredHeight());
    }

    @Test
    public void byStockWithoutInvestors() throws Exception {
        TrackRetailActivity a = Robolectric.buildActivity(TrackRetailActivity.class).setup().get();
        View p = page(a, 0);
        p.findViewById(R.id.track_retail_input_layout).performClick();
        TrackSearchActivity picker = Robolectric.buildActivity(TrackSearchActivity.class).setup().get();
        ListView hot = picker.findViewById(R.id.activity_search_hot_listView);
        waitFor(() -> hot.getAdapter() != null && hot.getAdapter().getCount() == 4);
        // Row 2 is a stock with no holders reported, so the empty-result path is taken.
        pick(a, picker, R.id.activity_search_hot_listView, 2); // 000858: no holders reported
        // The empty answer is reported only through a toast, so the test polls the latest toast
        // text.
        waitFor(() -> "该股票暂无牛散信息".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, p.findViewById(R.id.track_retail_layout).getVisibility());
        // With nothing loaded, the track button is not clickable and can't open a page.
        assertFalse(p.findViewById(R.id.search_track_btn).isClickable());
    }

    @Test
    public void byInvestorSearchPagesAndOpens() throws Exception {
        TrackRetailActivity a = Robolectric.buildActivity(TrackRetailActivity.class).setup().get();
        // Tab 1 is the investor tab, whose input row starts its own picker.
        View p = page(a, 1);
        p.findViewById(R.id.track_retail_input_layout).performClick();
        // The investor picker's request code is 113 once the fragment bits are masked off.
        assertEquals(113, shadowOf(a).peekNextStartedActivityForResult().requestCode & 0xffff);

        SearchRetailActivity search = Robolectric.buildActivity(SearchRetailActivity.class).setup().get();
        ListView hot = search.findViewById(R.id.activity_search_hot_listView);
        waitFor(() -> hot.getAdapter() != null && hot.getAdapter().getCount() > 0);
        assertEquals("今日热搜", text(search.getWindow().getDecorView(), R.id.activity_search_hot_tip));
        ((EditText) search.findViewById(R.id.activity_search_edit)).setText("建平");
        ListView results = search.findViewById(R.id.activity_search_listView);
        // The first page of results holds two rows.
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 2);
        // the next page starts after the rows held: nothing is repeated
        final boolean[] paged = new boolean[1];
        ((android.widget.BaseAdapter) results.getAdapter()).registerDataSetObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                paged[0] = true;
            }
        });
        // Asks for the next page of the same search.
        search.findViewById(R.id.activity_search_loadmore_layout).performClick();
        waitFor(() -> paged[0]);
        assertEquals(2, results.getAdapter().getCount());

        // Choosing a result returns it to the tracking screen and also records it in the picker's
        // history.
        pick(a, search, R.id.activity_search_listView, 0);
        // the picker opens again with the pick in its history
        SearchRetailActivity again = Robolectric.buildActivity(SearchRetailActivity.class).setup().get();
        // A newly built picker shows the history section with exactly the one pick.
        assertTrue(again.findViewById(R.id.activity_search_history_tip).isShown());
        assertEquals(1, ((ListView) again.findViewById(R.id.activity_search_history_listView)).getAdapter().getCount());
        waitFor(() -> p.findViewById(R.id.track_retail_layout).getVisibility() == View.VISIBLE);
        assertEquals("章建平", text(p, R.id.track_retail_name_tv));
        // The count in the tip equals the number of stocks in the cloud below it, two here.
        assertEquals("章建平 近期持有 2 只股票", text(p, R.id.track_retail_tip_tv));
        assertEquals("[科大讯飞, 东方财富]", cloud(p).toString());
        p.findViewById(R.id.search_track_btn).performClick();
        // The investor's name is passed as jg in the page URL.
        assertEquals(".app.web.TwoLevelActivity https://page.tracker.example/w10/web/bigScatSc.html?jg=章建平", next(a));
    }

    @Test
    public void investorSearchShowsOnlyTheLatestTextsAnswer() throws Exception {
        // Waiting for the hot list ensures the picker has finished its setup loading before typing
        // starts.
        SearchRetailActivity search = Robolectric.buildActivity(SearchRetailActivity.class).setup().get();
        ListView hot = search.findViewById(R.id.activity_search_hot_listView);
        waitFor(() -> hot.getAdapter() != null && hot.getAdapter().getCount() > 0);
        EditText edit = search.findViewById(R.id.activity_search_edit);
        edit.setText("建平");
        // isIdle turns false once the first query's answer has been posted to the main looper. The
        // loop polls every 5 ms and never ends if no answer is posted.
        while (shadowOf(Looper.getMainLooper()).isIdle())
            Thread.sleep(5);  // its answer waits on the main thread while the user types on
        // Changes the text while the first answer is still queued.
        edit.setText("建平无此人");
        // Runs the queued first answer. The second text matches nothing.
        idle();
        // The adapter stays null, so the queued answer for the earlier text was dropped and not
        // shown.
        assertNull(((ListView) search.findViewById(R.id.activity_search_listView)).getAdapter());
    }
}
