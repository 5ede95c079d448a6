/*
 * Fragment base that keeps its host activity, a title and a pending-refresh flag, and builds
 * instances by class name through Fragment.instantiate with the title already set.
 */
package com.ft.lhb.app.common.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * pending is package-visible so PageFragment and ViewPagerChildFragment in this package can read
 * and clear it when they show.
 */
public abstract class NewBaseFragment extends Fragment {

    /**
     * Activity 持有对象
     */
    protected Activity activity;
    private String title;
    private String tag;
    /**
     * 数据是否需要刷新
     */
    boolean pending = false;


    public static <T extends NewBaseFragment> T newInstance(Context context, Class<T> cls, String title) {
        return newInstanceByName(context, cls.getName(), title);
    }

    public static <T extends NewBaseFragment> T newInstanceByName(Context context, String name, String title) {
        // Fragment.instantiate uses the no-argument constructor, so every subclass built this way
        // needs one; the cast to T is unchecked.
        T fragment = (T) Fragment.instantiate(context, name);
        fragment.setTitle(title);
        return fragment;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    /**
     * 保存Fragment的标签(添加时使用的tag)
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onAttach(Context context) {
        this.activity = this.getActivity();
        super.onAttach(context);
    }
}
