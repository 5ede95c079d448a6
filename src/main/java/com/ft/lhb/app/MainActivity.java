/*
 * Hosts the four main tab fragments under one RadioGroup. Checking a tab runs onCheckedChanged,
 * which creates or reuses the fragment cached in fragmentMap by tag, hides the old one while
 * showing or adding the new one, then checks whether a daily sign-in or login-tip dialog is due.
 * Push intents from onCreate, onNewIntent or the end of the index guide go through
 * handlePushIntent, which either posts a dialog or switches tabs by clicking a RadioButton.
 * ReportService is bound and receivers are registered for subscription updates and screen-off;
 * releaseResources unbinds and clears caches on screen-off or UI_HIDDEN, and onResume binds again.
 */
package com.ft.lhb.app;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.app.bean.ScoreReceiveBean;
import com.ft.lhb.app.common.DialogHelper;
import com.ft.lhb.app.common.IndexManager;
import com.ft.lhb.app.common.base.NewBaseFragment;
import com.ft.lhb.app.common.base.PageActivity;
import com.ft.lhb.app.common.base.PageFragment;
import com.ft.lhb.app.common.web.RefreshWebViewFragment;
import com.ft.lhb.app.guide.IndexGuideMode;
import com.ft.lhb.app.guide.OnGuideStatusChangeListener;
import com.ft.lhb.app.guide.SubscribeGuideMode;
import com.ft.lhb.app.main.IndexFragment;
import com.ft.lhb.app.main.ReadTapeFragment;
import com.ft.lhb.app.main.bean.WebGuideBean;
import com.ft.lhb.app.main.lhb.LHBFragment;
import com.ft.lhb.app.main.subscribe.SubscribeFragment;
import com.ft.lhb.app.message.dialog.PushScoreDialog;
import com.ft.lhb.app.message.dialog.PushScoreReceiveDialog;
import com.ft.lhb.app.ui.dialog.UnLoginTipDialog;
import com.ft.lhb.app.ui.dialog.UserSignDialog;
import com.ft.lhb.network.HttpMap;
import com.ft.lhb.network.HttpUtils;
import com.ft.lhb.network.ParamsHelper;
import com.ft.lhb.network.RequestFactory;
import com.ft.lhb.network.cache.ACache;
import com.ft.lhb.network.callback.BeanCallBack;
import com.ft.lhb.often.Config;
import com.ft.lhb.often.DBHelper;
import com.ft.lhb.push.dao.PushInfo;
import com.ft.lhb.report.ReportHelper;
import com.ft.lhb.report.ReportService;
import com.ft.lhb.updata.UpdataApp;
import com.ft.lhb.utils.DateUtils;
import com.ft.lhb.utils.LogUtils;
import com.ft.lhb.utils.NoticeUtils;
import com.ft.lhb.utils.PackageUtils;
import com.ft.lhb.utils.PreferencesUtils;
import com.ft.lhb.utils.UpLoadCarsh;

/**
 * 主页Activity
 */
public class MainActivity extends PageActivity implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup tabGroup; //主页Tab控件
    /**
     * Keyed by tag: index, readtab, lhb and sub; a fragment is created once per tag and then
     * reused, so its state survives tab switches.
     */
    private ArrayMap<String, PageFragment> fragmentMap = new ArrayMap<>(4); //保存4个主Fragment的Map对象
    private FragmentManager fragmentManager = getSupportFragmentManager(); //FragmentManager对象
    /**
     * switchFragment hides this fragment before showing another; refreshCurrentWebFragment,
     * setWebRefreshing and setWebPullEnabled act on it.
     */
    private PageFragment currentFragment; //当前显示的Fragment对象(确保唯一性)
    /**
     * Starts at 0, which matches no generated resource id, so the first checked tab always passes
     * the comparison in onCheckedChanged.
     */
    private int currentTabId; //Tab ID
    /**
     * True only between showSubscribeGuide and its completion; while set, the back key is
     * swallowed and posted sign-in and login-tip dialogs are skipped.
     */
    private boolean guiding; //是否正在显示引导界面(true:正在显示;false:不显示)
    /**
     * Guides received while the index fragment was not showing; replayed when the home tab is
     * clicked and cleared when the index guide finishes.
     */
    private WebGuideBean[] pendingGuides; //待显示的引导内容
    /**
     * Mirrors the bindService result so unbindService is called only on a live binding;
     * releaseResources and onDestroy reset it and onResume binds again when it is false.
     */
    private boolean serviceBound = false; //数据上传服务是否被绑定(true:绑定;false:否)
    /**
     * Posted dialogs check this, so none is shown over a paused activity.
     */
    private boolean resumed; //是否调用了页面resume()(true:调用;false:否)
    /**
     * Zero at start, so the first back press on the home tab always shows the exit hint.
     */
    private long lastBackPressTime; //上次点击返回键的时间
    private View subscribeNewsDot;  //定阅更新标记红点

    /**
     * 数据上传服务连接对象(获取Binder对象)
     */
    private final ServiceConnection reportConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ((ReportService.ReportBinder) service).getService();
        }

        /**
         * 重新绑定数据上传服务
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Rebinds only while the package is still running; serviceBound is not touched here.
            if (PackageUtils.isPackageRunning(MainActivity.this)) {
                MainActivity.this.bindService(createReportIntent(), this, BIND_AUTO_CREATE);
            }
        }
    };
    /**
     * 定阅异动更新BroadcastReceiver对象
     */
    private final BroadcastReceiver subNewsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only positive counts are acted on: the update flag and the count are stored and the
            // red dot is shown, e.g. num=3 stores unreadsub=3; both are reset when the subscribe
            // tab is clicked.
            if (intent.getAction().equals("com.ft.lhb.index.subnews")) {
                int unread = intent.getIntExtra("num", 0);
                if (unread > 0) {
                    PreferencesUtils.putBoolean("info", MainActivity.this, "isSubUpdate", true);
                    showSubscribeNewsDot();
                    PreferencesUtils.putInt("info", MainActivity.this, "unreadsub", unread);
                }
            }
        }
    };
    /**
     * 系统广播接受器对象(接受系统灭屏和亮屏广播)
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen-on is registered as well, but only screen-off triggers a release.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                releaseResources();
            }
        }
    };

    /**
     * 如果Fragment没有初始化,则初始化Fragment
     * 调用方法切换Fragment显示
     */
    private <T extends PageFragment> PageFragment showFragment(Class<T> clazz, String tag) {
        // The cache is checked first, so each tag's fragment is built once; the switch happens
        // whether it is new or cached.
        PageFragment fragment = fragmentMap.get(tag);
        if (fragment == null) {
            fragment = NewBaseFragment.newInstance(MainActivity.this, clazz, tag);
            fragmentMap.put(tag, fragment);
        }
        switchFragment(fragment, tag);
        return fragment;
    }

    /**
     * 切换Fragment
     * 如果切换的Fragment和当前显示相同,则不重新赋值
     */
    private void switchFragment(PageFragment newFragment, String tag) {
        // Skipped entirely while finishing, including the dialog check, so no transaction starts
        // on a finishing activity.
        if (!isFinishing()) {
            FragmentTransaction t = fragmentManager.beginTransaction();
            // First fragment: it is added only if it is neither user-visible nor already added;
            // commitAllowingStateLoss avoids the exception a plain commit throws after state has
            // been saved.
            if (currentFragment == null) {
                newFragment.setTag(tag);
                currentFragment = newFragment;
                if (!currentFragment.isUserVisible() && !currentFragment.isAdded()) {
                    t.add(R.id.index_content_layout, currentFragment, tag);
                    currentFragment.setUserVisible(true);
                    t.commitAllowingStateLoss();
                }
            } else if (currentFragment != newFragment) {
                // A fragment not yet added is added beside the hidden one; one already added is
                // just shown, so switching never removes or recreates fragments.
                if (!newFragment.isAdded() && !newFragment.isUserVisible()) {
                    newFragment.setTag(tag);
                    newFragment.setUserVisible(true);
                    t.hide(currentFragment).add(R.id.index_content_layout, newFragment, tag).commitAllowingStateLoss();
                } else {
                    t.hide(currentFragment).show(newFragment).commitAllowingStateLoss();
                }
                currentFragment = newFragment;
            }
            // Runs after every tab change, so a due sign-in or login-tip dialog can appear on any
            // switch.
            showDailyDialogIfDue();
        }
    }

    /**
     * 根据点击Tab切换对用控件显示的内容
     */
    private void handleTabClick(int id) {
        switch (id) {
            case R.id.index_home: //点击Tab主页按钮
                // By now the index fragment is current, because showFragment ran before this
                // method.
                if (pendingGuides != null) {
                    showWebGuides(pendingGuides);
                }
                break;
            case R.id.index_subscribe: //点击Tab定阅按钮
                // Clearing the dot also zeroes the stored count so onCreate does not restore it;
                // the isSubUpdate flag is left as is.
                if (subscribeNewsDot.getVisibility() == View.VISIBLE) {
                    subscribeNewsDot.setVisibility(View.INVISIBLE);
                    PreferencesUtils.putInt("info", MainActivity.this, "unreadsub", 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置是否Tab是否可用
     */
    private void setTabsEnabled(boolean enabled) {
        // The group is looked up if not yet set; each child button is toggled rather than the
        // group itself.
        if (this.tabGroup == null) {
            this.tabGroup = (RadioGroup) findView(R.id.index_radiogroup);
        }
        if (this.tabGroup != null) {
            for (int i = 0; i < tabGroup.getChildCount(); i++) {
                View child = tabGroup.getChildAt(i);
                if (child != null) {
                    child.setEnabled(enabled);
                }
            }
        }
    }

    /**
     * 绑定数据上传服务
     * 注册广播接受器
     */
    private void initServicesAndReceivers() {
        serviceBound = bindService(createReportIntent(), reportConnection, Context.BIND_AUTO_CREATE);
        // A count above zero stored in an earlier session shows the red dot again.
        int unread = PreferencesUtils.getInt("info", MainActivity.this, "unreadsub");
        if (unread > 0) {
            showSubscribeNewsDot();
        }
        UpdataApp updataApp = new UpdataApp(this);
        updataApp.checkUpdate(1);
        IntentFilter subFilter = new IntentFilter();
        subFilter.addAction("com.ft.lhb.index.subnews");
        // The subscription receiver uses the local broadcast manager and the screen receiver the
        // system one; onDestroy unregisters each from the matching manager.
        LocalBroadcastManager.getInstance(this).registerReceiver(subNewsReceiver, subFilter);
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, screenFilter);
    }

    /**
     * 刷新WebView
     */
    private void refreshCurrentWebFragment() {
        // Called from onCheckedChanged before the switch, so it refreshes the fragment being left,
        // not the one being opened.
        if (this.currentFragment instanceof RefreshWebViewFragment) {
            ((RefreshWebViewFragment) this.currentFragment).autoRefresh();
        }
    }

    /**
     * 绑定数据上传服务所需的Intent对象
     */
    private Intent createReportIntent() {
        // Explicit class plus action and own package, so the intent resolves only to this app's
        // ReportService.
        Intent serviceIntent = new Intent(this, ReportService.class);
        serviceIntent.setAction("com.ft.lhb.report.ReportService");
        serviceIntent.setPackage(getPackageName());
        return serviceIntent;
    }

    /**
     * 点击2次后退退出,防止误操作
     */
    private void handleBackPress() {
        // 判断再按一次退出
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            // Example: a press at 10000 ms shows the hint and stores 10000; a press at 11500 is
            // 1500 ms later, not over 2000, so all activities finish and the process is killed; a
            // press at 12500 would show the hint again.
            NoticeUtils.showMessage(MainActivity.this, getString(R.string.exit_once_again));
            lastBackPressTime = System.currentTimeMillis();
        } else {
            IndexManager.getInstance().finishAll();
            Process.killProcess(Process.myPid());
        }
    }


    /**
     * 显示定阅异动红点
     */
    private void showSubscribeNewsDot() {
        // Acts only while the dot is hidden; the left margin is set to one eighth of the screen
        // width before showing, e.g. 1080 px gives 135 px.
        if (subscribeNewsDot != null && subscribeNewsDot.getVisibility() != View.VISIBLE) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) subscribeNewsDot.getLayoutParams();
            params.leftMargin = Config.screenWidth / 8;
            subscribeNewsDot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 释放资源
     */
    private void releaseResources() {
        LogUtils.log("app hide -> close db and clear instance");
        // Clears pooled parameters, page timers and the cache instance, unbinds if bound, cancels
        // pending HTTP calls, then requests a GC; serviceBound stops screen-off and UI_HIDDEN
        // together from unbinding twice.
        ParamsHelper.getInstance().clearPool();
        ReportHelper.getInstance().clearPageTimes();
        ACache.clearInstance();
        if (serviceBound) {
            unbindService(reportConnection);
            serviceBound = false;
        }
        HttpUtils.getInstance().cancelAll();
        System.gc();
    }

    /**
     * 是否显示签到或未登录提示对话框
     * true:已安排显示
     * false:没有显示
     */
    private boolean showDailyDialogIfDue() {
        // True means a request or post was scheduled, not that a dialog appeared; the posted task
        // may still decline to show it.
        boolean shown = false;
        //不是引导界面时
        if (PreferencesUtils.getBoolean("LHDS_PREFS", this, "Index_Guide", false)
                && !(currentFragment instanceof SubscribeFragment && guiding)) {
            //登录
            if (MyApplication.getInstance().isLoggedIn()) {
                // The last sign-in time is kept per user id, e.g. id 42 uses key
                // user_sign_time_42; if it falls on today, nothing is requested.
                long showTime = PreferencesUtils.getLong("LHDS_PREFS", this, "user_sign_time_" + MyApplication.getInstance().getUserID(), 0);
                boolean sameDay = DateUtils.isSameDay(showTime);
                if (!sameDay) {
                    shown = true;
                    // The response bean carries the new score; whether a dialog shows is decided
                    // later on the UI thread through a post on the tab group.
                    RequestFactory.request(HttpMap.userAction(5, "5", 0), new BeanCallBack<ScoreReceiveBean>() {

                        @Override
                        public void onSuccess(final ScoreReceiveBean bean) {
                            // The time is stored before the dialog checks, so a successful request
                            // is not repeated that day even if the dialog is then skipped.
                            PreferencesUtils.putLong("LHDS_PREFS", MyApplication.getInstance(), "user_sign_time_" + MyApplication.getInstance().getUserID(), System.currentTimeMillis());
                            if (tabGroup != null) {
                                tabGroup.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        int currentScore = bean.getScore();
                                        // The old score, read via getLongHuB, must parse as an int;
                                        // example: old 100 and new 105 show a dialog with 5, then
                                        // store 105 in the user and in database field lhb, while
                                        // new 100 shows nothing.
                                        int oldScore = Integer.valueOf(MyApplication.getInstance().getUserInfo().getLongHuB());
                                        if (!isFinishing() && resumed && currentScore > oldScore && !guiding) {
                                            UserSignDialog dialog = new UserSignDialog(MainActivity.this, String.valueOf(currentScore - oldScore));
                                            dialog.show();
                                            MyApplication.getInstance().getUserInfo().setLongHuB(String.valueOf(bean.getScore()));
                                            DBHelper.getInstance(MyApplication.getInstance()).updateUserField("lhb", String.valueOf(bean.getScore()));
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            // Only failure code 1096 also stamps the time; other failures leave
                            // it, so the next tab switch requests again.
                            if (code == 1096) {
                                PreferencesUtils.putLong("LHDS_PREFS", MyApplication.getInstance(), "user_sign_time_" + MyApplication.getInstance().getUserID(), System.currentTimeMillis());
                            }
                        }
                    });
                }

            } else {
                // Not logged in: one key shared by all users, and the time is stored only when the
                // dialog really shows, so a skipped post is retried on the next switch.
                long showTime = PreferencesUtils.getLong("LHDS_PREFS", this, "unlogin_show_time_", 0);
                boolean sameDay = DateUtils.isSameDay(showTime);
                if (!sameDay) {
                    shown = true;
                    this.tabGroup.post(new Runnable() {

                        @Override
                        public void run() {
                            if (!isFinishing() && resumed && !guiding) {
                                UnLoginTipDialog dialog = new UnLoginTipDialog(MainActivity.this);
                                dialog.show();
                                PreferencesUtils.putLong("LHDS_PREFS", MainActivity.this, "unlogin_show_time_", System.currentTimeMillis());
                            }
                        }
                    });
                }
            }
        }
        return shown;
    }

    /**
     * 显示定阅Tab引导界面
     */
    public void showSubscribeGuide() {
        // Tabs are disabled and guiding is set before the overlay inflates; the completion
        // listener undoes both.
        guiding = true;
        setTabsEnabled(false);
        ViewStub stub = (ViewStub) findViewById(R.id.subscribe_guide);
        new SubscribeGuideMode(stub.inflate(), new OnGuideStatusChangeListener() {
            @Override
            public void onGuideCompleted() {
                guiding = false;
                setTabsEnabled(true);
            }
        });
    }

    /**
     * 显示定阅Fragment
     *
     * @param position 显示的位置
     */
    public void showSubscribeTab(int position) {
        // A fragment not yet created gets the position in its arguments, only when above 0; an
        // existing one is told selectPage directly.
        PageFragment fragment = fragmentMap.get("sub");
        if (fragment == null) {
            SubscribeFragment subscribeFragment = NewBaseFragment.newInstance(MainActivity.this, SubscribeFragment.class,
                    "lhb");
            if (position > 0) {
                Bundle b = new Bundle();
                b.putInt("position", position);
                subscribeFragment.setArguments(b);
            }
            fragmentMap.put("sub", subscribeFragment);
        } else {
            ((SubscribeFragment) fragment).selectPage(position);
        }
        // performClick checks the radio button, which runs onCheckedChanged and shows the fragment
        // cached under sub.
        if (currentTabId != R.id.index_subscribe) {
            findViewById(R.id.index_subscribe).performClick();
        }
    }

    /**
     * 显示龙虎榜Fragment
     *
     * @param position 显示的位置
     * @param refresh  是否刷新
     * @param date     显示日期
     */
    public void showLHBTab(int position, boolean refresh, String date) {
        // A new fragment gets position and, if non-null, date as arguments; an existing one gets
        // refreshPage with refresh passed through.
        PageFragment fragment = fragmentMap.get("lhb");
        if (fragment == null) {
            LHBFragment lhbFragment = NewBaseFragment.newInstance(MainActivity.this, LHBFragment.class, "lhb");
            Bundle b = new Bundle();
            if (date != null) {
                b.putString("date", date);
            }
            b.putInt("position", position);
            lhbFragment.setArguments(b);
            fragmentMap.put("lhb", lhbFragment);
        } else {
            ((LHBFragment) fragment).refreshPage(position, refresh, date);
        }
        if (currentTabId != R.id.index_lhb) {
            findViewById(R.id.index_lhb).performClick();
        }
    }

    /**
     * 设置读带刷新
     */
    public void updateReadTape(String tapeId) {
        ReadTapeFragment fragment = (ReadTapeFragment) fragmentMap.get("readtab");
        // If the read-tape tab was never opened there is no fragment, and the tape id is dropped.
        if (fragment != null) {
            fragment.setTapeId(tapeId);
        }
    }

    /**
     * 设置WebView是否加载中
     *
     * @param loading (true:加载中;false:加载完成)
     */
    public void setWebRefreshing(boolean loading) {
        if (currentFragment != null && currentFragment instanceof RefreshWebViewFragment) {
            ((RefreshWebViewFragment) currentFragment).setRefreshing(loading);
        }
    }

    /**
     * 显示引导界面
     */
    public void showWebGuides(final WebGuideBean[] guides) {
        if (guides != null) {
            // On the index fragment, guides show only when it canGoBack and exactly two are given;
            // otherwise they are neither shown nor stored.
            if (currentFragment instanceof IndexFragment) {
                IndexFragment indexFragment = (IndexFragment) this.currentFragment;
                if (indexFragment.canGoBack() && guides.length == 2) {
                    setTabsEnabled(false);
                    ViewStub stubIndexGuide = (ViewStub) findViewById(R.id.index_guide);
                    if (stubIndexGuide != null) {
                        new IndexGuideMode(stubIndexGuide.inflate(),
                                guides,
                                new OnGuideStatusChangeListener() {
                                    @Override
                                    public void onGuideCompleted() {
                                        setTabsEnabled(true);
                                        // Push handling waited behind the guide; getIntent may
                                        // already be null from earlier handling, which
                                        // handlePushIntent accepts.
                                        handlePushIntent(getIntent());
                                        pendingGuides = null;
                                    }
                                });
                    }
                }
            } else {
                pendingGuides = guides;
            }
        }
    }

    /**
     * 判断推送类型，打开指定的Fragment或Activity
     */
    public boolean handlePushIntent(Intent intent) {
        boolean handled = false;
        // Until the Index_Guide preference is true nothing happens, false is returned and the
        // intent stays unconsumed.
        boolean guide = PreferencesUtils.getBoolean("LHDS_PREFS", this, "Index_Guide", false);
        if (guide) {
            if (intent != null) {
                final PushInfo pushInfo = (PushInfo) intent.getParcelableExtra("push");
                //处理后清除Intent
                setIntent(null);
                if (pushInfo != null) {
                    int pushType = pushInfo.getType();
                    //推送引导
                    if (pushType == 22 || pushType == 23 || pushType == 24 ||
                            pushType == 25 || pushType == 27 || pushType == 28 || pushType == 29 || pushType == 32) {
                        tabGroup.post(new Runnable() {
                            @Override
                            public void run() {
                                DialogHelper.getInstance().showPushDialog(MainActivity.this, pushInfo);
                            }
                        });
                        return false;
                    } else if (pushType == 26) {
                        tabGroup.post(new Runnable() {

                            @Override
                            public void run() {
                                PushScoreReceiveDialog pushScoreReceiveDialog = new PushScoreReceiveDialog(MainActivity.this);
                                pushScoreReceiveDialog.showPushInfo(pushInfo);

                            }
                        });
                        return false;
                    } else if (pushType == 30 || pushType == 31) {
                        tabGroup.post(new Runnable() {

                            @Override
                            public void run() {
                                PushScoreDialog pushScoreDialog = new PushScoreDialog(MainActivity.this);
                                pushScoreDialog.showPushInfo(pushInfo);

                            }
                        });
                        return false;
                    }
                    try {
                        // Only types 20 and 21 set the result to true; 125, 129 and 132 switch
                        // tabs but return false.
                        switch (pushInfo.getType()) {
                            case 20:
                                showLHBTab(0, true, null);
                                handled = true;
                                break;
                            case 21:
                                if (currentTabId != R.id.index_subscribe) {
                                    if (fragmentMap.containsKey("sub")) {
                                        // For type 21 away from the subscribe tab, isSubUpdate is
                                        // set if a subscribe fragment exists; on that tab the
                                        // fragment refreshes in place.
                                        PreferencesUtils.putBoolean("info", MainActivity.this, "isSubUpdate", true);
                                    }
                                    showSubscribeTab(0);
                                } else {
                                    SubscribeFragment fragment = (SubscribeFragment) fragmentMap.get("sub");
                                    fragment.refreshAfterUpdate();
                                }
                                handled = true;
                                break;
                            case 125:
                                if (currentTabId != R.id.index_read_tab) {
                                    findViewById(R.id.index_read_tab).performClick();
                                }
                                break;
                            case 129:
                            case 132:
                                if (currentTabId != R.id.index_subscribe) {
                                    if (fragmentMap.containsKey("sub")) {
                                        // For 129 and 132, an existing subscribe fragment
                                        // refreshes all children before the switch, or in place
                                        // when already on that tab.
                                        SubscribeFragment fragment = (SubscribeFragment) fragmentMap.get("sub");
                                        fragment.refreshAllChildren();
                                    }
                                    showSubscribeTab(0);
                                } else {
                                    SubscribeFragment fragment = (SubscribeFragment) fragmentMap.get("sub");
                                    fragment.refreshAllChildren();
                                }
                                break;
                            default:
                                break;
                        }

                    } catch (NullPointerException e) {
                        // A null met in the switch ends here; it is reported and printed, and the
                        // result gathered so far is returned.
                        UpLoadCarsh.reportCrash(e, "MainActivity_checkPush");
                        e.printStackTrace();
                    }
                }
            }
        }
        return handled;
    }

    /**
     * 设置WebView是否刷新
     */
    public void setWebPullEnabled(boolean enabled) {
        // The argument goes unchanged to setRefreshEnabled on web fragments; other fragments are
        // not touched.
        if (this.currentFragment instanceof RefreshWebViewFragment) {
            ((RefreshWebViewFragment) this.currentFragment).setRefreshEnabled(enabled);
        }
    }

    /**
     * 刷新申请
     */
    @Override
    protected void onRefreshRequested(boolean isLoggedIn) {
        // Marks every cached fragment pending; isLoggedIn is not read.
        for (NewBaseFragment fragment : fragmentMap.values()) {
            if (fragment != null) {
                fragment.setPending(true);
            }
        }
    }

    /**
     * 1.Activity创建
     * 2.显示首页TAB WEB页面
     *
     * @param savedInstanceState 用于保存Activity生命周期的信息
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        // Looked up before handlePushIntent, whose dialog branches post on it.
        tabGroup = (RadioGroup) findView(R.id.index_radiogroup);
        subscribeNewsDot = findView(R.id.index_subscribe_news);
        tabGroup.setOnCheckedChangeListener(this);
        initServicesAndReceivers();
        boolean fromPush = handlePushIntent(getIntent());
        // The home tab is clicked only when the push did not navigate and there is no saved state.
        if (!fromPush) {
            if (savedInstanceState == null) {
                findViewById(R.id.index_home).performClick();
            }
        }
    }

    /**
     * Activity销毁时
     * 1.解绑数据上传服务
     * 2.解绑定阅异动更新BroadcastReceiver
     * 3.取消屏幕广播接受器
     */
    @Override
    protected void onDestroy() {
        if (serviceBound) {
            serviceBound = false;
            unbindService(reportConnection);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(subNewsReceiver);
        unregisterReceiver(screenReceiver);
        super.onDestroy();
    }

    /**
     * 点击Tab切换Fragment
     *
     * @param group     Tab控件
     * @param checkedId 点击的Tab的ID
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Re-checking the current tab does nothing; the id is stored before switching.
        if (currentTabId != checkedId) {//判断是否是当前Tab
            currentTabId = checkedId;
            refreshCurrentWebFragment();
            switch (checkedId) {
                case R.id.index_home:
                    showFragment(IndexFragment.class, "index");
                    break;
                case R.id.index_read_tab:
                    showFragment(ReadTapeFragment.class, "readtab");
                    break;
                case R.id.index_lhb:
                    showFragment(LHBFragment.class, "lhb");
                    break;
                case R.id.index_subscribe:
                    showFragment(SubscribeFragment.class, "sub");
                    break;
                default:
                    break;
            }
            // Runs after showFragment, so the home-tab replay sees IndexFragment as current.
            handleTabClick(checkedId);
        }
    }

    /**
     * 处理点击物理按键事件
     *
     * @param keyCode 点击按键的ID
     * @param event   按键的具体消息
     * @return true:处理完点击事件;false:没有处理点击事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and never reaches super: it is ignored while guiding or while
        // index guides wait, sends other tabs to home, and on home asks for a second press.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!guiding) {
                if (currentFragment instanceof IndexFragment && pendingGuides != null) {
                    // 待显示引导
                } else {
                    if (currentTabId != R.id.index_home) {
                        findViewById(R.id.index_home).performClick();
                    } else {
                        handleBackPress();
                    }
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 如果intent不为空,则处理推送
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Any non-null intent is treated as a possible push; the activity's stored intent is not
        // replaced with it.
        if (intent != null) {
            handlePushIntent(intent);
        }
    }

    /**
     * 页面onPause()方法
     */
    @Override
    protected void onPause() {
        this.resumed = false;
        super.onPause();
    }

    /**
     * 页面onResume()方法
     * 1.是否绑定数据上传服务
     * 2.清除订阅选股缓存
     * 3.Finish除自身之外所有IndexManager列表中的页面
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The report service is bound again if a release dropped it, the sale-sub entity is
        // cleared and other tracked activities are finished.
        this.resumed = true;
        if (!serviceBound) {
            serviceBound = bindService(createReportIntent(), reportConnection, Context.BIND_AUTO_CREATE);
        }
        ((MyApplication) getApplication()).setSaleSub(null);
        IndexManager.getInstance().finishAllExcept(MainActivity.this.getClass().getName());
    }

    /**
     * onTrimMemory()是一个回调函数，该方法会运行在主线程中，所以不能在这里做耗时的操作
     * 1.运行UI不可见时,释放资源
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        switch (level) {
            // Same release as on screen-off; serviceBound prevents a second unbind when both
            // occur.
            case TRIM_MEMORY_UI_HIDDEN: //Application UI不可见时收到消息
                releaseResources();
                break;
            default:
                break;
        }
    }
}
