/*
 * View pager child fragment with the same presenter lifecycle as the other MVP bases, plus default
 * BaseView callbacks that track a loading flag. Subclasses that override onError, onSuccess or
 * showLoading must call through to keep the flag right.
 */
package com.ft.lhb.app.common.mvp;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ft.lhb.app.common.base.ViewPagerChildFragment;

public abstract class MVPViewPagerFragment<V, T extends BasePresenter<V>, E> extends ViewPagerChildFragment implements BaseView<E> {

    protected T presenter;
    /**
     * True from showLoading until onError or onSuccess, so subclasses can check it before starting
     * another load.
     */
    protected boolean loading;

    @Override
    public void onError(int code, String info) {
        loading = false;
    }

    @Override
    public void onSuccess(E data) {
        loading = false;
    }

    @Override
    public void showLoading() {
        loading = true;
    }

    @Override
    public void onFinish() {
        // Closes the host activity, skipped when there is none or it is already finishing.
        if (activity != null && !activity.isFinishing()) activity.finish();
    }

    protected abstract T createPresenter();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        presenter.attachView((V) this);
        presenter.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }
}
