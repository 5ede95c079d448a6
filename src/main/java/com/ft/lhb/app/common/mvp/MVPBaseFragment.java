/*
 * Fragment base that also implements BaseView for data type E. It builds its presenter in
 * onCreate, attaches itself and starts the presenter, then detaches it in onDestroy so pending
 * requests are cancelled.
 */
package com.ft.lhb.app.common.mvp;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ft.lhb.app.common.base.NewBaseFragment;

public abstract class MVPBaseFragment<V, T extends BasePresenter<V>, E> extends NewBaseFragment implements BaseView<E> {

    protected T presenter;


    protected abstract T createPresenter();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        // The cast is unchecked, so the subclass must implement V itself.
        presenter.attachView((V) this);
        presenter.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }
}
