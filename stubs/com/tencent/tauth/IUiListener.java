// Stand-in for the QQ (Tencent) open SDK, which can't be had: the listener of a QQ request.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
