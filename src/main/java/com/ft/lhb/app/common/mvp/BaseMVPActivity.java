/*
 * Activity base that creates its presenter in onCreate, attaches itself as the view, starts the
 * presenter, and detaches it in onDestroy.
 */
package com.ft.lhb.app.common.mvp;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ft.lhb.app.common.base.PageActivity;

public abstract class BaseMVPActivity<V, T extends BasePresenter<V>> extends PageActivity {

    protected T presenter;


    protected abstract T createPresenter();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        // The cast is unchecked, so the subclass must itself implement V.
        presenter.attachView((V) this);
        presenter.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }
}
