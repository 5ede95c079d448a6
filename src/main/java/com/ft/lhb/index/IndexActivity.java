/*
 * Hosts a five-page pager, with each page chosen through a radio group, and maps page indexes 0–4
 * to the tab button ids in tabIdMap. A tab check flows through onCheckedChanged and the needsLogin
 * guard to IndexPagerController.setCurrentItem. setTitleText updates the title and calls
 * JavaScript in loaded page web views to refresh them. Page 3 has an edit mode, entered from the
 * right title button and left through exitEdit; while it is active, paging and the tab bar are
 * switched off. Push intents set refresh flags that later visits to pages 0, 2 and 3 consume. The
 * activity also starts PushService when noRemind is 1, binds ReportService and registers a
 * broadcast receiver until onDestroy.
 */
package com.ft.lhb.index;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.utils.JSONUtils;
import com.ft.lhb.utils.LogUtils;
import com.ft.lhb.utils.PreferencesUtils;
import com.ft.lhb.app.common.IndexManager;
import com.ft.lhb.index.pager.IndexPagerController;
import com.ft.lhb.login.AccountLoginActivity;
import com.ft.lhb.often.DBHelper;
import com.ft.lhb.app.common.base.BaseActivity;
import com.ft.lhb.push.PushAccount;
import com.ft.lhb.push.dao.PushInfo;
import com.ft.lhb.push.PushService;
import com.ft.lhb.report.ReportHelper;
import com.ft.lhb.report.ReportService;
import com.ft.lhb.view.MyViewPager;
import com.ft.lhb.view.ExpandView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Main activity hosting the five tabs (home, search, LHB, subscribe, settings).
 * Orchestrates tab selection, the shared WebView pages, subscription editing, push
 * messages and report service binding.
 */
public class IndexActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    RadioGroup tabGroup;
    private TextView titleView;
    private TextView leftText, rightImage;
    private MyViewPager viewPager;
    private MyApplication app;
    /**
     * Time in milliseconds of the back press that last showed the exit toast; exitApp compares the
     * next press against it.
     */
    private long lastBackPressTime;
    TextView subNewsText;
    private TextView selectAllText;
    RelativeLayout subNewsLayout;
    private RelativeLayout settingNewLayout;
    LinearLayout newsLayout;
    private ExpandView editLayout;
    IndexPagerController pageController;
    /**
     * Page index 0–4 to radio button id; onCheckedChanged searches it in reverse to turn a checked
     * id back into a page index.
     */
    private Map<Integer, Integer> tabIdMap;

    /**
     * Title format shown in edit mode, filled with the number of selected items; intoEdit starts
     * it at 0.
     */
    private final String selectedFormat = "已选%1d项";
    /**
     * Set when edit mode is entered from the right button; while true, selectTab ignores requests
     * and the back key calls exitEdit.
     */
    boolean isIntoSelect = false;

    /**
     * Starts at -1 so the first check, the home button in initViews, always moves the pager.
     */
    int currentCheckedId = -1;
    /**
     * Set by a push intent; cleared only when the LHB page is loaded and its refresh script has
     * been sent.
     */
    private boolean needRefreshLhb = false;
    /**
     * Set by a push intent; consumed by the subscribe tab click in onClick.
     */
    private boolean needRefreshSub = false;
    /**
     * Set by a push intent; makes the next home refresh pass 'down' to updataIndex.
     */
    private boolean needRefreshIndex = false;
    /**
     * The connection and receiver are created with the activity and released in onDestroy.
     */
    private ServiceConnection connection = new ReportServiceConnection(this);
    private BroadcastReceiver receiver = new NewsReceiver(this);

    /* 
     * 订阅登陆验证
     */
    private boolean needsLogin(int checkedId) {
        // When the subscribe tab is chosen and no user is logged in, the button of the page now
        // shown is checked again so the selection snaps back. The controller's jump flag is set to
        // 1 and the login screen opens. Returning true tells callers to skip the switch.
        if (checkedId == R.id.index_subscribe
                && !MyApplication.getInstance().isLoggedIn()) {
            // Checking the old button fires onCheckedChanged again with that id, which passes this
            // guard.
            RadioButton button = (RadioButton) findViewById(tabIdMap
                    .get(pageController.getCurrentIndex()));
            button.setChecked(true);
            pageController.setJumpFlag(1);
            startActivity(new Intent(this, AccountLoginActivity.class));
            return true;
        }
        return false;
    }

    /**
     * Sets the title for a tab id and runs refresh scripts only in pages whose isLoaded is true.
     * The home page refreshes on every visit. The LHB page refreshes only after a push. For an
     * unloaded page the script is skipped and its flag stays set for a later visit.
     */
    private void setTitleText(int checkedId) {

        switch (checkedId) {
        case R.id.index_home:
            if (pageController.getPages().get(0).isLoaded()) {
                // After a push, the first visit to home calls updataIndex('down') instead.
                if (needRefreshIndex) {
                    needRefreshIndex = false;
                    pageController.getPages().get(0).getWebContainer().getWebView()
                            .callJsFunction("updataIndex('down')");
                } else {
                    pageController.getPages().get(0).getWebContainer().getWebView().callJsFunction("updataIndex()");
                }
            }
            titleView.setText(getResources().getString(R.string.index_home));

            break;
        case R.id.index_search:
            titleView
                    .setText(getResources().getString(R.string.index_search));
            break;
        case R.id.index_lhb:
            if (needRefreshLhb) {
                if (pageController.getPages().get(2).isLoaded()) {
                    needRefreshLhb = false;
                    pageController
                            .getPages()
                            .get(2)
                            .getWebContainer()
                            .getWebView()
                            .callJsFunction("DoTypeChange('{ \"type\": \"StockLBox\", \"DoDate\": 0 }')");
                }
            }
            titleView.setText(getResources().getString(R.string.index_lhb));

            break;
        case R.id.index_subscribe:

            titleView.setText(getResources()
                    .getString(R.string.index_subscribe));
            break;
        case R.id.index_setting:
            // Visiting settings hides the marker that setSettingVisible(true) shows.
            if (settingNewLayout.getVisibility() == View.VISIBLE) {
                settingNewLayout.setVisibility(View.INVISIBLE);

            }

            titleView
                    .setText(getResources().getString(R.string.index_setting));

            break;
        default:
            break;
        }
        // The right title button, which opens edit mode, is shown for the subscribe tab only.
        if (checkedId == R.id.index_subscribe) {
            rightImage.setVisibility(View.VISIBLE);

        } else {
            rightImage.setVisibility(View.GONE);

        }
    }

    /**
     * Finds the views, builds tabIdMap and creates the pager controller before checking the home
     * button.
     */
    @SuppressLint("UseSparseArrays")
    private void initViews() {
        titleView = (TextView) findViewById(R.id.index_title);
        viewPager = (MyViewPager) findViewById(R.id.index_viewpager);
        tabGroup = (RadioGroup) findViewById(R.id.index_radiogroup);
        leftText = (TextView) findViewById(R.id.index_left_txt);
        rightImage = (TextView) findViewById(R.id.index_img_right);
        subNewsText = (TextView) findViewById(R.id.index_sub_news_text);
        subNewsLayout = (RelativeLayout) findViewById(R.id.actvity_sub_new_layout);
        newsLayout = (LinearLayout) findViewById(R.id.activity_index_news_layout);
        settingNewLayout = (RelativeLayout) findViewById(R.id.actvity_setting_new_layout);

        tabIdMap = new HashMap<Integer, Integer>();
        tabIdMap.put(0, R.id.index_home);
        tabIdMap.put(1, R.id.index_search);
        tabIdMap.put(2, R.id.index_lhb);
        tabIdMap.put(3, R.id.index_subscribe);
        tabIdMap.put(4, R.id.index_setting);

        pageController = new IndexPagerController(viewPager, this);
        // Must follow the controller's creation, because checking the home button below calls
        // onCheckedChanged, which uses pageController and moves the pager to index 0.
        tabGroup.setOnCheckedChangeListener(IndexActivity.this);

        RadioButton button = (RadioButton) findViewById(
                tabIdMap.get(0));
        button.setChecked(true);

        leftText.setOnClickListener(this);
        rightImage.setOnClickListener(this);
        findViewById(R.id.index_subscribe).setOnClickListener(this);
        pageController.getPager().start();
    }

    /**
     * Applies an edit state code from the page. 0 sets the cancel label, 1 and 2 set the
     * select-all label, 3 leaves edit mode, and any other code does nothing.
     */
    private void updataLayout(int type) {
        switch (type) {
        case 0:
            selectAllText.setText("取消");
            break;
        case 1:
            selectAllText.setText("全选");

        case 2:
            selectAllText.setText("全选");
            break;
        case 3:
            exitEdit();
            break;
        default:
            break;
        }
    }

    /**
     * The edit bar content is inflated with no parent and handed to the ExpandView, then
     * collapsed. onCreate runs this before initViews, so selectAllText and editLayout exist before
     * any edit call.
     */
    private void initEditLayout() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.item_sub_edit_layout, null);
        editLayout = (ExpandView) findViewById(R.id.index_sub_edit_layout);

        selectAllText = (TextView) view.findViewById(R.id.index_sub_select);
        selectAllText.setOnClickListener(this);
        view.findViewById(R.id.index_sub_del).setOnClickListener(this);

        editLayout.setLayoutRes(R.layout.item_sub_edit_layout);
        editLayout.setContentView(view);
        editLayout.collapse();

    }

    /**
     * First press shows a toast and records the time; a second press within 2000 ms calls
     * IndexManager.finishAll and kills the process. Example: presses at 0 and 1500 ms exit, while
     * presses at 0 and 2500 ms each show the toast.
     */
    private void exitApp() {
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            IndexManager.getInstance().finishAll();
            android.os.Process.killProcess(android.os.Process.myPid());
        }

    }

    /**
     * Explicit intent for ReportService, with its class name as the action and this package set;
     * onCreate binds with it.
     */
    final Intent buildReportIntent() {
        Intent intent = new Intent(this, ReportService.class);
        intent.setAction(ReportService.class.getName());
        intent.setPackage(getPackageName());
        return intent;
    }

    /**
     * Undoes intoEdit. Paging is turned back on, page 3's script leaves edit mode, the subscribe
     * title and right button return, and the edit bar collapses. The remaining steps run in
     * EditExitTask, posted 300 ms later on a Handler of the calling thread.
     */
    @SuppressWarnings("deprecation")
    private void exitEdit() {
        viewPager.setScanScroll(true);
        pageController.getPages().get(3).getWebContainer().getWebView().callJsFunction("exitSubEdit()");
        titleView
                .setText(getResources().getString(R.string.index_subscribe));
        rightImage.setVisibility(View.VISIBLE);
        leftText.setVisibility(View.GONE);
        editLayout.collapse();
        new Handler().postDelayed(new EditExitTask(this), 300);
    }

    /**
     * Hides the news layout and tab bar, locks paging and tells page 3's script to enter edit
     * mode. The title shows a count of 0 and the select-all label is set until updateSelectCount
     * reports a new state.
     */
    private void intoEdit() {
        newsLayout.setVisibility(View.INVISIBLE);
        viewPager.setScanScroll(false);
        pageController.getPages().get(3).getWebContainer().getWebView().callJsFunction("intoSubEdit()");
        titleView.setText(String.format(selectedFormat, 0));
        rightImage.setVisibility(View.GONE);
        editLayout.expand();
        leftText.setVisibility(View.VISIBLE);
        tabGroup.setVisibility(View.GONE);
        updataLayout(2);
    }

    /**
     * Switches the pager directly instead of checking the radio button, after the same login guard
     * that tab clicks use.
     */
    public void showSubscribeTab() {
        if (!needsLogin(tabIdMap.get(3))) {
            setTitleText(tabIdMap.get(3));
            pageController.setCurrentItem(3);
        }
    }

    /**
     * With no PushInfo in the "push" extra, nothing changes. A push flags the LHB, subscribe and
     * home pages for refresh and leaves edit mode first, so selectTab is not blocked. Type 20 then
     * opens page 2 and type 21 opens page 3; other types only set the flags.
     */
    public void handlePushIntent(Intent intent) {
        PushInfo msg = intent.getParcelableExtra("push");
        if (msg != null) {
            needRefreshLhb = true;
            needRefreshSub = true;
            needRefreshIndex = true;
            if (isIntoSelect) {
                exitEdit();
                isIntoSelect = false;
            }

            switch (msg.getType()) {
            case 20: {
                selectTab(2);
                break;
            }
            case 21: {
                selectTab(3);
                break;
            }
            default:
                break;
            }
        }
    }

    /**
     * Checking the button drives the pager through onCheckedChanged, and then the title is set. An
     * index outside 0–4 gets null from tabIdMap, and unboxing it throws.
     */
    public void selectTab(Integer index) {
        if (!isIntoSelect) {
            int checkedId = tabIdMap.get(index);
            RadioButton button = (RadioButton) findViewById(checkedId);
            button.setChecked(true);
            setTitleText(checkedId);
        }
    }

    public void runPageScript(String script) {
        pageController.runScript(script);
    }

    /**
     * false uses INVISIBLE, so the button keeps its space, unlike the GONE that setTitleText uses.
     */
    public void setNewsVisible(boolean visibility) {
        if (visibility) {
            rightImage.setVisibility(View.VISIBLE);
        } else {
            rightImage.setVisibility(View.INVISIBLE);

        }
    }

    public IndexPagerController getPageController() {
        return pageController;
    }

    /**
     * Expects a JSON string with editType and selectNum. For example, {"editType":0,"selectNum":3}
     * sets the cancel label and a title filled with 3.
     */
    public void updateSelectCount(String str) {
        JSONObject json = JSONUtils.parseObject(str);
        updataLayout(JSONUtils.getInt(json, "editType"));
        titleView.setText(String.format(selectedFormat,
                JSONUtils.getInt(json, "selectNum")));

    }

    public void setSettingVisible(boolean visibility) {
        if (visibility) {
            settingNewLayout.setVisibility(View.VISIBLE);
        } else {
            settingNewLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        LogUtils.log("菜单按钮------------->" + checkedId);
        // currentCheckedId stops a repeated check of the same button from setting the pager item again.
        // It is updated only after the login guard passes.
        if (!needsLogin(checkedId)) {
            if (checkedId != currentCheckedId) {
                currentCheckedId = checkedId;
                // Reverse lookup from button id to page index; an id not in the map moves nothing.
                for (int key : tabIdMap.keySet()) {
                    if (Integer.valueOf(checkedId).equals(tabIdMap.get(key))) {
                        pageController.setCurrentItem(key);
                    }
                }
            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.index_left_txt:
            exitEdit();
            break;
        case R.id.index_img_right:
            // Edit mode can be entered only while the subscribe page, index 3, is shown.
            if (pageController.getCurrentIndex() == 3) {
                isIntoSelect = true;
                intoEdit();
            }
            break;
        // This click runs in addition to onCheckedChanged for the same button. If a push flagged
        // the page or the new-count layout is visible, the stored isSubUpdate flag is cleared and
        // the loaded page runs updataIndex(). Otherwise, a stored isSubUpdate flag triggers
        // updateSubList() instead.
        case R.id.index_subscribe: {
            if (needRefreshSub
                    || subNewsLayout.getVisibility() == View.VISIBLE) {
                PreferencesUtils.putBoolean("info", this, "isSubUpdate", false);
                needRefreshSub = false;
                if (pageController.getPages().get(3).isLoaded()) {
                    pageController.getPages().get(3).getWebContainer().getWebView()
                            .callJsFunction("updataIndex()");
                }

                // Hides the new-count layout and clears its text once the page has been refreshed.
                if (subNewsLayout.getVisibility() == View.VISIBLE) {
                    subNewsLayout.setVisibility(View.INVISIBLE);
                    subNewsText.setText("");
                }
            } else {
                if (PreferencesUtils.getFlag("info", this, "isSubUpdate")) {
                    PreferencesUtils.putBoolean("info", this, "isSubUpdate", false);
                    if (pageController.getPages().get(3).isLoaded()) {
                        pageController.getPages().get(3).getWebContainer()
                                .getWebView().callJsFunction("updateSubList()");
                    }
                }
                return;
            }

            break;
        }

        // Select-all and delete act only in page 3's script; no native state changes here.
        case R.id.index_sub_select: {
            pageController.getPages().get(3).getWebContainer().getWebView().callJsFunction("selectSubAll()");
            break;
        }
        case R.id.index_sub_del: {
            pageController.getPages().get(3).getWebContainer().getWebView().callJsFunction("delSubSelect()");
            break;
        }
        default:
            break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index_tabs);
        // The edit bar is set up first, so selectAllText and editLayout exist before initViews or
        // a push handler can reach edit code.
        initEditLayout();
        IndexManager.getInstance().putActivity(this.getClass().getSimpleName(), this);
        app = (MyApplication) getApplication();
        initViews();
        // Handles a push in the launching intent; later ones arrive through onNewIntent.
        handlePushIntent(getIntent());

        String pushState = MyApplication.getInstance().getUserInfo().getNoRemind();
        // Only a noRemind of "1" starts PushService, with the stored push account under the
        // "entriy" key. A non-numeric value throws.
        if (pushState != null && (Integer.valueOf(pushState) == 1)) {
            Intent intent = new Intent(this, PushService.class);
            PushAccount account = DBHelper.getInstance(this).getPushAccount();
            Bundle bundle = new Bundle();
            bundle.putSerializable("entriy", account);
            intent.putExtras(bundle);
            this.startService(intent);
        }

        // Bound and registered here; both are released in onDestroy.
        bindService(buildReportIntent(), connection, BIND_AUTO_CREATE);
        IntentFilter filter = new IntentFilter();
        // Only this action reaches NewsReceiver.
        filter.addAction("com.ft.lhb.http.subnewnum");
        registerReceiver(receiver, filter);

    }

    @Override
    protected void onDestroy() {
        // Cancels all notifications from this app, releases the binding and receiver, then calls
        // IndexManager.finishAll.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        if (connection != null) {
            unbindService(connection);
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        IndexManager.getInstance().finishAll();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = false;
        // Back first leaves edit mode. Otherwise the current page's key handler gets it and
        // returns true if handled. Otherwise page 0 runs the double-press exit and any other page
        // jumps to page 0. Back never calls super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isIntoSelect) {
                exitEdit();
            } else {
                // The page's key handler goes back in its page when it can.
                if (pageController.getCurrentPage() != null
                        && pageController.getCurrentPage().getKeyHandler().onKeyDown(keyCode, event)) {
                    result = true;
                } else {
                    if (pageController.getCurrentIndex() == 0) {
                        exitApp();
                    } else {
                        pageController.setCurrentItem(0);
                    }

                }
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Pushes to the running activity go through the same handler; getIntent() is not replaced.
        if (intent != null) {
            handlePushIntent(intent);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPause() {
        if (pageController != null) {
            ReportHelper.getInstance().endPage(IndexActivity.this, getClassName());
        } else {
            ReportHelper.getInstance().endPage(IndexActivity.this, getClassName());
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Resumes the controller's pages and clears saleSub, which StockActivity also reads and
        // clears in its onResume.
        ReportHelper.getInstance().startPage(this, getClassName());
        if (pageController != null) {
            pageController.resume();
        }
        app.setSaleSub(null);
        super.onResume();
    }
}
