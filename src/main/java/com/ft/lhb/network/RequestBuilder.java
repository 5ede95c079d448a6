/*
 * Fluent holder for one request's settings, with defaults of POST, the main API URL, no tag and no
 * dialog; send passes them to HttpUtils.sendRequest. For GET with params, send first appends the
 * params to the URL as a query string.
 */
package com.ft.lhb.network;

import android.content.Context;

import com.android.volley.Request;
import com.ft.lhb.network.callback.ICallBack;
import com.ft.lhb.often.Urls;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class RequestBuilder {
    private int method = Request.Method.POST;
    private ICallBack callBack;
    private Object tag;
    private String url = Urls.at("https://api.example/w1/api/index.php");
    private Map<String, String> params;
    private boolean showDialog;
    private Context context;

    public RequestBuilder setMethod(int method) {
        this.method = method;
        return this;
    }

    public RequestBuilder setContext(Context context){
        this.context = context;
        return this;
    }



    public RequestBuilder setCallBack(ICallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    public RequestBuilder setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public RequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public RequestBuilder setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
        return this;
    }

    public void send() {
        if (method == Request.Method.GET && params != null) {
            try {
                // With url "u" and {a=1, b=x y}, the loop builds "u?a=1&b=x+y&", and the substring
                // below removes the last "&". Pair order follows the map's iteration.
                url += "?";
                for (String key : params.keySet()) {
                    url += (key + "=" + URLEncoder.encode(params.get(key), "UTF-8") + "&");
                }
                url = url.substring(0, url.length() - 1);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // The params are still passed on, so sendRequest adds DeviceID and Apiv to the map and
        // recycles it after the response.
        HttpUtils.getInstance().sendRequest(context, method, url, params, callBack, tag, showDialog);
    }
}
