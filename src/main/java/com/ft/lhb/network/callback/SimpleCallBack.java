package com.ft.lhb.network.callback;

/**
 * ICallBack whose request may be cancelled with Back while the loading dialog shows; T is the
 * type the answer is read into.
 */
public abstract class SimpleCallBack<T> implements ICallBack {

    /** Errors go on to onFailure unless a caller overrides onError itself. */
    public void onFailure(int code, String message) {
    }

    @Override
    public void onError(int code, String message) {
        onFailure(code, message);
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    @Override
    public void onCancel() {
    }
}
