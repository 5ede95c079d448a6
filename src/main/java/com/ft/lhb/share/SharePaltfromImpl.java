/*
 * All work starts in the constructor. The WeChat types build a web-page message and send it at
 * once. The other types pass a Bundle to the Tencent SDK, which later calls onComplete, onError or
 * onCancel on this object. Each outcome dismisses whatever DialogHelper is showing, and only
 * completion reports to the server and the web page.
 */
package com.ft.lhb.share;

import android.app.Activity;
import android.os.Bundle;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.app.common.DialogHelper;
import com.ft.lhb.network.CallBack;
import com.ft.lhb.network.HttpMap;
import com.ft.lhb.network.HttpUtils;
import com.ft.lhb.utils.NoticeUtils;
import com.ft.lhb.view.webview.SystemWebView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * 分享到平台: hands the params to WeChat or QQ as picked, then tells the server the share is done
 * (UserInfo/ShareComp, Type=1 for the daily share task) and the page that asked for it
 * (AppJSBack with the key stored as the web view's tag).
 */
public class SharePaltfromImpl implements IUiListener {

    private final Activity activity;
    private final ShareParams params;

    public SharePaltfromImpl(Activity activity, ShareParams params) {
        this.activity = activity;
        this.params = params;
        int type = params.getShareType();
        if (type == ShareParams.WECHAT || type == ShareParams.WECHAT_MOMENTS) {
            WXWebpageObject page = new WXWebpageObject();
            page.webpageUrl = params.getUrl();
            WXMediaMessage message = new WXMediaMessage(page);
            message.title = params.getTitle();
            message.description = params.getDescription();
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current millisecond serves as the request's transaction id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = message;
            // WECHAT goes to a chat session; WECHAT_MOMENTS goes to the timeline.
            req.scene = type == ShareParams.WECHAT ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            // A true result means the request was handed to WeChat, and it counts as a completed
            // share straight away. onError ignores its argument, so null is passed.
            if (WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true).sendReq(req))
                onComplete(null);
            else
                onError(null);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("title", params.getTitle());
            bundle.putString("summary", params.getDescription());
            bundle.putString("targetUrl", params.getUrl());
            bundle.putString("imageUrl", params.getImageUrl());
            Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());
            // Every type other than the two WeChat ones and QZONE goes to shareToQQ.
            if (type == ShareParams.QZONE)
                tencent.shareToQzone(activity, bundle, this);
            else
                tencent.shareToQQ(activity, bundle, this);
        }
    }

    @Override
    public void onComplete(Object response) {
        DialogHelper.getInstance().dismiss();
        NoticeUtils.showText(activity.getString(R.string.share_success));
        // isPush picks Type 1, otherwise Type 2; the reply is ignored.
        HttpUtils.getInstance().postToServer(activity, HttpMap.getShareComp(params.isPush() ? 1 : 2), new CallBack() {
            @Override
            public void onSuccess(JSONObject json) {
            }
        });
        SystemWebView webView = MyApplication.getInstance().getWebView();
        // The key in the web view's tag is sent once, e.g. tag abc calls AppJSBack('abc'). The tag
        // is then cleared so that a later share does not call back again.
        if (webView != null && webView.getTag() != null) {
            webView.callJsFunction("AppJSBack('" + webView.getTag() + "')");
            webView.setTag(null);
        }
    }

    @Override
    public void onError(UiError error) {
        DialogHelper.getInstance().dismiss();
        NoticeUtils.showText(activity.getString(R.string.share_fail));
    }

    @Override
    public void onCancel() {
        DialogHelper.getInstance().dismiss();
    }
}
