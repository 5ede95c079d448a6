package com.ft.lhb.network.callback;

/**
 * ICallBack whose request may be cancelled with Back while the loading dialog shows; T is the
 * type the answer is read into.
 */
public abstract class SimpleCallBack<T> implements ICallBack {

    @Override
    public boolean isCancelable() {
        return true;
    }

    @Override
    public void onCancel() {
    }
}
