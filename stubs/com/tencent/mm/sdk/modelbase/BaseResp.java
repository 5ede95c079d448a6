// Stand-in for the WeChat open SDK, which can't be had: WeChat's answer to a request.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
    }

    public int errCode;
    public String errStr;
}
