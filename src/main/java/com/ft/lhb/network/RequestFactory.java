/*
 * Static shortcuts that POST a params map through HttpUtils.sendRequest with no context and no
 * loading dialog. The untagged forms pass a null tag, and the forms without a URL use the main API
 * URL.
 */
package com.ft.lhb.network;

import com.android.volley.Request;
import com.ft.lhb.network.callback.ICallBack;
import com.ft.lhb.often.Urls;

import java.util.Map;

public class RequestFactory {

    public static void requestUrl(String url, Map<String, String> params, ICallBack callBack) {
        requestUrlWithTag(url, params, null, callBack);
    }

    public static void requestUrlWithTag(String url, Map<String, String> params, String tag, ICallBack callBack) {
        // A null context is acceptable because showDialog is false, and the dialog is the only
        // place sendRequest uses the context.
        HttpUtils.getInstance().sendRequest(null, Request.Method.POST, url, params, callBack, tag, false);
    }

    public static void request(Map<String, String> params, ICallBack callBack) {
        requestUrl(Urls.at("https://api.example/w1/api/index.php"), params, callBack);
    }

    public static void requestWithTag(Map<String, String> params, String tag, ICallBack callBack) {
        requestUrlWithTag(Urls.at("https://api.example/w1/api/index.php"), params, tag, callBack);
    }
}
