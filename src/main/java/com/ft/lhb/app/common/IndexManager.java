/*
 * Keeps two parallel lists, class names and activities, whose entries always line up by index;
 * every change adds or removes at the same index in both lists. Lookups scan from the end, so the
 * most recently registered match wins. The finish methods remove entries before calling finish(),
 * so a later removeActivity from onDestroy finds nothing left to remove. Most public methods are
 * synchronized on the single instance.
 */
package com.ft.lhb.app.common;

import android.app.Activity;

import com.ft.lhb.app.common.base.PageActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面管理：BaseActivity在onCreate时以类名登记、onDestroy时移除，按登记顺序保存，
 * 最后登记的为栈顶页面
 */
public class IndexManager {

    private static IndexManager instance;
    /**
     * Index i in names always describes the activity at index i in activities.
     */
    private final List<String> names = new ArrayList<>();
    private final List<Activity> activities = new ArrayList<>();

    public static synchronized IndexManager getInstance() {
        if (instance == null)
            instance = new IndexManager();
        return instance;
    }

    public synchronized void putActivity(String name, Activity activity) {
        // Removing first means re-registering an activity moves it to the top instead of listing
        // it twice.
        removeActivity(activity);
        names.add(name);
        activities.add(activity);
    }

    /**
     * 只从列表中移除，不finish
     */
    public synchronized void removeActivity(Activity activity) {
        // Uses equals on the activity, which for Activity is identity, so only that exact instance
        // is removed.
        int i = activities.indexOf(activity);
        if (i >= 0) {
            names.remove(i);
            activities.remove(i);
        }
    }

    /**
     * @return 最后登记的该类名页面，没有时为null
     */
    public synchronized Activity getActivity(String name) {
        for (int i = names.size() - 1; i >= 0; i--) {
            if (names.get(i).equals(name))
                return activities.get(i);
        }
        return null;
    }

    /**
     * @return 最后登记且未finish的页面，没有时为null
     */
    public synchronized Activity getTopActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            // Skips activities already finishing; for example, with A then B registered and B
            // finishing, A is returned.
            if (!activities.get(i).isFinishing())
                return activities.get(i);
        }
        return null;
    }

    public synchronized void finishAll() {
        finishAllExcept(null);
    }

    /**
     * finish除该类名之外的所有页面
     */
    public synchronized void finishAllExcept(String name) {
        // Walks backwards so removing index i leaves the indices still to visit unchanged; a null
        // name matches every entry, so finishAll clears both lists.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (name == null || !names.get(i).equals(name)) {
                Activity activity = activities.remove(i);
                names.remove(i);
                if (!activity.isFinishing())
                    activity.finish();
            }
        }
    }

    /**
     * 回到主页：finish主页之外的所有页面
     */
    public void backToIndex() {
        // Every entry whose name differs from the main page's class name is finished, including
        // several instances of the same class.
        finishAllExcept("com.ft.lhb.app.MainActivity");
    }

    /**
     * 登录成功后关闭登录相关页面(com.ft.lhb.login包)
     */
    public synchronized void finishLoginActivities() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            // Matches by package prefix, so every page in the login package and its subpackages is
            // closed.
            if (names.get(i).startsWith("com.ft.lhb.login.")) {
                Activity activity = activities.remove(i);
                names.remove(i);
                if (!activity.isFinishing())
                    activity.finish();
            }
        }
    }

    /**
     * 登录状态改变后，让所有页面在下次显示时刷新
     */
    public synchronized void refreshPages() {
        for (Activity activity : activities) {
            // Only PageActivity instances get the flag; other registered pages are skipped.
            if (activity instanceof PageActivity)
                ((PageActivity) activity).setNeedsRefresh(true);
        }
    }
}
