// Stand-in for the QQ (Tencent) open SDK, which can't be had: the error of a QQ request.
package com.tencent.tauth;

public class UiError {

    public int errorCode;
    public String errorMessage;
}
