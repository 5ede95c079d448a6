/*
 * Wraps one shared Volley RequestQueue to send form string requests and turn the server's JSON
 * envelope into callbacks. sendRequest is the core: it can show a loading dialog that the back key
 * may cancel, stamps DeviceID and Apiv onto the params, logs the request, and queues a
 * StringRequest with a 10-second timeout and no retries. When the response or error arrives,
 * finishRequest puts the params map back in the ParamsHelper pool and closes the dialog, and only
 * then does the callback run. getUrl and postUrlWithTag adapt a CallBack: errcode 0 calls
 * onSuccess with the parsed JSON, other codes go to showError, and 1001 also logs the user out.
 * The remaining public methods fix the URL, method, tag or context and delegate.
 */
package com.ft.lhb.network;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ft.lhb.MyApplication;
import com.ft.lhb.app.common.DialogHelper;
import com.ft.lhb.network.callback.ICallBack;
import com.ft.lhb.network.callback.SimpleCallBack;
import com.ft.lhb.network.multipart.MultipartRequest;
import com.ft.lhb.network.multipart.MultipartRequestParams;
import com.ft.lhb.network.multipart.UpLoadCallBack;
import com.ft.lhb.often.Config;
import com.ft.lhb.often.Urls;
import com.ft.lhb.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
    /**
     * Built from the application context, so the queue does not hold any one screen's context.
     */
    private RequestQueue requestQueue;
    private static HttpUtils instance = new HttpUtils();

    public static HttpUtils getInstance() {
        return instance;
    }

    private HttpUtils() {
        requestQueue = Volley.newRequestQueue(MyApplication.getInstance());
    }

    /**
     * The request is cancelled only when the back key is released and the callback reports
     * isCancelable; then it cancels by tag, dismisses the dialog and calls onCancel. It returns
     * false either way, so the key event is not consumed.
     */
    private void showLoadingDialog(Context context, final ICallBack callBack, final Object tag) {
        DialogHelper.getInstance().showLoadingWithKeyListener(context, new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean cancel = false;
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && callBack != null && callBack.isCancelable()) {
                    cancel = true;
                }
                if (cancel) {
                    cancelRequest(tag);
                    dialog.dismiss();
                    callBack.onCancel();
                }
                return false;
            }
        });
    }

    /**
     * The map is cleared and pooled here, so a caller must not read or resend a params map after
     * the request finishes.
     */
    private void finishRequest(Map<String, String> params, boolean showDialog) {
        ParamsHelper.getInstance().recycleParams(params);
        if (showDialog) {
            DialogHelper.getInstance().dismiss();
        }
    }

    /**
     * When a dialog is shown and no tag is given, the current time becomes the tag so the back key
     * has something to cancel by. Without a dialog, a null tag leaves the request cancellable only
     * through cancelAll.
     */
    void sendRequest(Context context, int method, String url, final Map<String, String> params, final ICallBack callBack, Object tag, final boolean showDialog) {
        if (showDialog) {
            if (tag == null) {
                tag = System.currentTimeMillis();
            }
            showLoadingDialog(context, callBack, tag);
        }
        if (params != null) {
            // These two keys go into the caller's map and overwrite any values already stored
            // under them.
            params.put("DeviceID", Config.deviceId);
            params.put("Apiv", "w10");
        }

        if (LogUtils.enabled) {//请求URL
            StringBuilder sb = new StringBuilder();
            if (params != null) {
                for (String key : params.keySet()) {
                    // 日志中不输出登录凭证
                    sb.append(key).append("=").append("Token".equals(key) ? "***" : params.get(key)).append("&");
                }
                LogUtils.debug(VolleyLog.TAG, "\u8bf7\u6c42-->" + url + "?" + sb.toString());
            } else
                LogUtils.debug(VolleyLog.TAG, "\u8bf7\u6c42->" + url);
        }

        final StringRequest stringRequest = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.debug("\u8fd4\u56de:" + response);
                // Recycling and dismissing happen before the callback, so the callback sees the
                // dialog already closed.
                finishRequest(params, showDialog);
                if (callBack != null) {
                    callBack.onSuccess(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                finishRequest(params, showDialog);
                if (callBack != null) {
                    // Every Volley failure, whether a timeout, network error or error status, is
                    // reported as code -2 with one fixed message, and the VolleyError details are
                    // not passed on.
                    callBack.onError(-2, "\u8bf7\u6c42\u670d\u52a1\u5668\u5931\u8d25");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The caller's map becomes the form body; with no map, Volley's default parameters
                // are used.
                if (params != null) {
                    return params;
                }
                return super.getParams();
            }
        };
        // 10000 ms initial timeout, 0 retries and a backoff multiplier of 1.0, so each request is
        // tried once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1.0f));
        if (tag != null) {
            stringRequest.setTag(tag);
        }
        requestQueue.add(stringRequest);
    }

    /**
     * GET without a body map, so finishRequest has nothing to recycle; the tag is null unless a
     * dialog supplies the timestamp tag.
     */
    public void getUrl(final Context context, String url, final CallBack back, final boolean showDialog) {
        sendRequest(context, Request.Method.GET, url, null, new SimpleCallBack<JSONObject>() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    // getInt throws JSONException when errcode is missing, which lands in the
                    // catch and is reported as code -1.
                    int errCode = json.getInt("errcode");
                    if (errCode == 0) {
                        if (back != null) {
                            back.onSuccess(json);
                        }
                    } else {
                        String errMsg = json.getString("errmsg");
                        onError(errCode, errMsg);
                        // onError runs first, so the error notice is shown before the logout for
                        // code 1001.
                        if (errCode == 1001) {
                            //重新登录
                            MyApplication.getInstance().logout();
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.error(VolleyLog.TAG, "\u8fd4\u56de:" + data);
                    try {
                        back.showError(context, -1, "\u8bfb\u53d6\u670d\u52a1\u5668\u6570\u636e\u5931\u8d25>>" + data + "---" + e.getMessage(), showDialog);
                    } catch (Exception ee) {
                    }
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (back != null) {
                    back.showError(context, errCode, errMsg, showDialog);
                }
            }
        }, null, showDialog);
    }

    public void postUrlWithTag(final Context context, String url, final Map<String, String> params, final CallBack back, Object tag, final boolean showDialog) {
        // Same envelope handling as getUrl, but sent as POST with the params map and the caller's
        // tag.
        sendRequest(context, Request.Method.POST, url, params, new SimpleCallBack<JSONObject>() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    int errCode = json.getInt("errcode");
                    if (errCode == 0) {
                        if (back != null) {
                            back.onSuccess(json);
                        }
                    } else {
                        String errMsg = json.getString("errmsg");
                        onError(errCode, errMsg);
                        if (errCode == 1001) {
                            //重新登录
                            MyApplication.getInstance().logout();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.error(VolleyLog.TAG, "\u8fd4\u56de:" + data);
                    try {
                        back.showError(context, -1, "\u8bfb\u53d6\u670d\u52a1\u5668\u6570\u636e\u5931\u8d25>>" + data + "---" + e.getMessage(), showDialog);
                    } catch (Exception ee) {
                    }
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (back != null) {
                    back.showError(context, errCode, errMsg, showDialog);
                }
            }
        }, tag, showDialog);
    }

    public void postUrl(Context context, String url, final Map<String, String> params, final CallBack back, boolean showDialog) {
        postUrlWithTag(context, url, params, back, null, showDialog);
    }

    public void postToServer(final Context context, final Map<String, String> params, final CallBack back) {
        postUrlWithTag(context, Urls.at("https://api.example/w1/api/index.php"), params, back, null, false);
    }

    public void postToServerWithTag(final Context context, final Map<String, String> params, final CallBack back, Object tag, final boolean showDialog) {
        postUrlWithTag(context, Urls.at("https://api.example/w1/api/index.php"), params, back, tag, showDialog);
    }

    public void postToServerWithDialog(final Context context, final Map<String, String> params, final CallBack back, final boolean showDialog) {
        postUrlWithTag(context, Urls.at("https://api.example/w1/api/index.php"), params, back, null, showDialog);
    }

    //上传文件
    public void uploadFile(MultipartRequestParams params, UpLoadCallBack back) {
        // Multipart upload with one retry, unlike the string requests; it shows no dialog, sets no
        // tag, and does not recycle params.
        MultipartRequest request = new MultipartRequest(Urls.at("https://upload.example/code/index.php"), params, back);
        request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
        requestQueue.add(request);
    }

    public void cancelRequest(Object tag) {
        if (tag != null) {
            requestQueue.cancelAll(tag);
        }
    }

    //使用应用Context发送请求
    public void postMapWithTag(Map<String, String> map, CallBack callBack, Object tag) {
        postUrlWithTag(MyApplication.getInstance(), Urls.at("https://api.example/w1/api/index.php"), map, callBack, tag, false);
    }

    //销毁Volley队列中的所有请求
    public void cancelAll() {
        // The filter accepts every non-null request, so the whole queue is cancelled regardless of
        // tag.
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return request != null;
            }
        });
    }

    /**
     * Builds the query string itself and sends it through getUrl; a null map sends nothing and no
     * callback runs. For example, url "u" with {k=a b} becomes "u?apiv=w10&k=a+b". Values are
     * UTF-8 encoded but keys are not, and the pair order follows the map's iteration order.
     */
    public void getWithParams(Context context, String url, final Map<String, String> params, final CallBack back, final boolean showDialog) {
        if (params != null) {
            StringBuilder sb = new StringBuilder(url).append("?").append("apiv=w10&");
            try {
                for (String key : params.keySet()) {
                    sb.append(key).append("=").append(URLEncoder.encode(params.get(key), "utf-8")).append("&");
                }
                LogUtils.info(VolleyLog.TAG, "GET :" + sb.toString());//请求URL
                // substring removes the trailing "&" left by the last pair.
                getUrl(context, sb.substring(0, sb.length() - 1), back, showDialog);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

}
