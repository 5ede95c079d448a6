package com.ft.lhb.app.group;

import android.content.Intent;
import android.view.KeyEvent;

import com.ft.lhb.app.common.entity.Group;
import com.ft.lhb.app.common.web.WebViewActivity;
import com.ft.lhb.utils.JSONUtils;
import com.ft.lhb.utils.UpLoadCarsh;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web page for creating or editing a group. It returns result 109, with a "group" extra when the
 * page's JSON parses.
 */
public class GroupSettingActivity extends WebViewActivity {

    public void setResultData(String result) {
        Intent intent = new Intent();
        // The result is set before parsing, so a parse failure still returns 109 with no group,
        // and the caller then reloads the list.
        setResult(109, intent);
        try {
            JSONObject obj = JSONUtils.parseObject(result);
            Group group = new Group();
            group.setId(obj.getString("GroupID"));
            group.setName(obj.getString("Name"));
            group.setNum(obj.getInt("Num"));
            group.setAdd(obj.getBoolean("IsAdd"));
            intent.putExtra("group", group);
            setResult(109, intent);
        } catch (JSONException ex) {
            UpLoadCarsh.reportCrash(ex, "GroupSettingActivity_setResultData");
            ex.printStackTrace();
        }
    }

    @Override
    protected void goBack() {
        // While the page is loaded, backKeyClick() in the page gets first say. The default back
        // handling runs only if there is no web view, the page is still loading, or the call
        // returns false.
        if (this.webViewLayout.getWebView() == null || !this.webViewLayout.isIdle() || !this.webViewLayout.getWebView().callJsFunction("backKeyClick()")) {
            super.goBack();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Other keys, or no web view, fall through to the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK || this.webViewLayout.getWebView() == null) {
            return super.onKeyDown(keyCode, event);
        }
        // While the page is still loading the activity finishes without asking it; once loaded,
        // the page's backKeyClick() gets first say and the activity finishes if it returns false.
        if (!this.webViewLayout.isIdle() || !this.webViewLayout.getWebView().callJsFunction("backKeyClick()")) {
            finish();
        }
        return false;
    }
}
