/*
 * Lets JavaScript in a WebView call into the app: every method marked @JavascriptInterface is
 * invoked on the WebView's bridge thread, so most of them post their work to a main-looper Handler
 * before they touch dialogs, views, intents or activities. Requests arrive as JSON strings parsed
 * with org.json. Results are pushed back by evaluating script on the application-wide web view
 * from MyApplication, not on the WebViewLayout held here, usually as AppJSBack calls that echo a
 * callback key the page supplied. Many methods act only when the host activity is of one
 * particular screen class and do nothing otherwise. The "info" preference file is shared state,
 * written by setPreferences and read by getPreferences.
 */
package com.ft.lhb.app.common;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.app.MainActivity;
import com.ft.lhb.app.common.base.PageActivity;
import com.ft.lhb.app.common.entity.DateHolder;
import com.ft.lhb.app.common.entity.JsJump;
import com.ft.lhb.app.common.web.ScreenWebViewActivity;
import com.ft.lhb.app.group.GroupDetailsActivity;
import com.ft.lhb.app.group.GroupSettingActivity;
import com.ft.lhb.app.image.ShowBigActivity;
import com.ft.lhb.app.main.bean.WebGuideBean;
import com.ft.lhb.app.trackRetail.TrackRetailActivity;
import com.ft.lhb.app.ui.dialog.ChangeGroupNameDialog;
import com.ft.lhb.app.ui.dialog.CustomDatePicker;
import com.ft.lhb.app.ui.dialog.DateListSelectorDialog;
import com.ft.lhb.app.ui.dialog.LoginDialog;
import com.ft.lhb.app.ui.dialog.SubEdit;
import com.ft.lhb.app.web.ArticleActivity;
import com.ft.lhb.app.web.SalesDetailsActivity;
import com.ft.lhb.app.web.SectionActivity;
import com.ft.lhb.app.web.StockActivity;
import com.ft.lhb.app.web.TwoLevelActivity;
import com.ft.lhb.login.PCCheckLoginActivity;
import com.ft.lhb.network.ParamsHelper;
import com.ft.lhb.network.RequestBuilder;
import com.ft.lhb.network.callback.JsonCallBack;
import com.ft.lhb.often.Config;
import com.ft.lhb.often.DBHelper;
import com.ft.lhb.often.Urls;
import com.ft.lhb.often.crash.AndroidCrash;
import com.ft.lhb.share.ShareController;
import com.ft.lhb.share.ShareDownDialog;
import com.ft.lhb.share.SharePaltfromImpl;
import com.ft.lhb.share.ShareParams;
import com.ft.lhb.share.dialog.UnlockOrShare;
import com.ft.lhb.updata.DownApkService;
import com.ft.lhb.utils.JSONUtils;
import com.ft.lhb.utils.JumpUtils;
import com.ft.lhb.utils.LogUtils;
import com.ft.lhb.utils.NoticeUtils;
import com.ft.lhb.utils.PackageUtils;
import com.ft.lhb.utils.PreferencesUtils;
import com.ft.lhb.utils.ResouceUtils;
import com.ft.lhb.utils.UpLoadCarsh;
import com.ft.lhb.view.webview.WebViewLayout;
import com.ft.lhb.zxing.ZXINGActivity;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class JSInteractive {

    /**
     * Host screen for every dialog, intent and preference access; methods test its runtime class
     * to decide which screen handles a call, so one bridge class serves several screens.
     */
    private Activity activity;
    /**
     * Read only by pageLoadEnd, which tolerates null here.
     */
    private WebViewLayout webViewLayout;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread the page
     * called from.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public JSInteractive(Activity activity,WebViewLayout webViewLayout){
        this.activity = activity;
        this.webViewLayout = webViewLayout;
    }

    @JavascriptInterface
    public void copyToClipboard(final String text){
        // Posted because the call arrives off the UI thread; the text is stored as a plain-text
        // clip with a null label, replacing the current primary clip.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setPrimaryClip(ClipData.newPlainText(null, text));
            }
        });

    }

    @JavascriptInterface
    public void downApkShowToNotification(final String json){
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Expects "url" and "title"; if either is missing, getString throws, the outer
                    // catch logs it and no service is started.
                    org.json.JSONObject jsonObject = new org.json.JSONObject(json);
                    Intent mIntent = new Intent();
                    String url = jsonObject.getString("url");
                    String name = jsonObject.getString("title");
                    mIntent.putExtra("name", name);
                    mIntent.putExtra("url", url);
                    try {
                        // The substring keeps the leading slash: a url ending in "/files/app.apk"
                        // gives "/app.apk", which File still resolves under the download folder. A
                        // url with no slash gives index -1, substring throws, and the inner catch
                        // returns without starting anything.
                        String apkName = url.substring(url.lastIndexOf("/"), url.length());
                        File file = new File(Environment.getExternalStorageDirectory() + "/lhds/download", apkName);
                        // An existing file only shows a message and returns, so a finished
                        // download is not fetched a second time.
                        if(file.exists()){
                            NoticeUtils.showMessage(MyApplication.getInstance(),file.getAbsolutePath()+"已存在");
                            return;
                        }
                        mIntent.putExtra("apkName", apkName);
                    }catch (Exception e){
                        e.printStackTrace();
                        return;
                    }
                    // The service receives the "name", "url" and "apkName" extras set above.
                    mIntent.setClass(activity, DownApkService.class);
                    activity.startService(mIntent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void exitActivity(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The activity is removed from IndexManager before finish() runs.
                IndexManager.getInstance().removeActivity(activity);
                activity.finish();
            }
        });
    }

    @JavascriptInterface
    public String getDeviceInfo() {
        // Returns directly on the bridge thread because it touches no UI.
        return PackageUtils.getDeviceInfo();
    }

    @JavascriptInterface
    public void getKPAttrSort() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Does nothing when the application holds no web view.
                if(MyApplication.getInstance().getWebView()!=null) {
                    // The saved PARAMS_READ_TAB string, or the resource default when none is
                    // saved, is pasted between array brackets; a stored "1,2,3" becomes
                    // reSetListAttr([1,2,3]), so the value must already be a comma-separated
                    // script literal list.
                    MyApplication.getInstance().getWebView().callJsFunction("reSetListAttr(["+PreferencesUtils.getString("LHDS_PREFS", activity, "PARAMS_READ_TAB", ResouceUtils.getStringById(R.string.readtab_setting_data))+"])");
                }
            }
        });
    }

    @JavascriptInterface
    public void getPreferences(final String json) {
        LogUtils.debug("JSInteractive", "getPreferences-->" + json);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Bails out when the activity is finishing; a null activity passes this check.
                if(activity!=null && activity.isFinishing())return;
                // Any exception, including a missing web view, is caught and dropped, so the page
                // then gets no callback.
                try {
                    org.json.JSONObject js = JSONUtils.parseObject(json);
                    String key = JSONUtils.getString(js, "key");
                    String succKey = JSONUtils.getString(js, "succkey");
                    // A comma in "key" switches to batch mode: key "a,b" builds {"a":...,"b":...},
                    // with "" for each key that has no saved value.
                    if (key.contains(",")) {
                        String[] keys = key.split(",");
                        org.json.JSONObject jsonObject = new org.json.JSONObject();
                        for (int i = 0; i < keys.length; i++) {
                            jsonObject.put(keys[i], PreferencesUtils.getString("info", activity, keys[i], ""));
                        }
                        // The batch reply passes succkey in double quotes and the object as a
                        // script literal, e.g. AppJSBack("k",{"a":"x","b":""}).
                        MyApplication.getInstance().getWebView().callJsFunction("AppJSBack(\"" + succKey + "\"," + jsonObject.toString() + ")");
                    } else {
                        // Single-key mode reads through getValue and replies with both arguments
                        // as single-quoted strings.
                        String value = PreferencesUtils.getValue("info", activity, key);
                        MyApplication.getInstance().getWebView().callJsFunction("AppJSBack('" + succKey + "','" + value + "')");
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @JavascriptInterface
    public boolean getSrceenStatus(){
        // Answered synchronously with the current orientation of the host activity.
        return PackageUtils.isLandscape(activity);
    }

    @JavascriptInterface
    public String getUserData() {
        org.json.JSONObject jsonObject = new org.json.JSONObject();
        try {
            // A user id of "0" leaves out UserID and Token, so a logged-out page receives only
            // DeviceID.
            if (!MyApplication.getInstance().getUserInfo().getUserId().equals("0")) {
                jsonObject.put("UserID", MyApplication.getInstance().getUserInfo().getUserId());
                jsonObject.put("Token", MyApplication.getInstance().getUserInfo().getToken());
            }
            jsonObject.put("DeviceID", Config.deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
            // The failure is reported under the tag "JS_getUserData" and whatever was already put
            // is still returned.
            UpLoadCarsh.reportCrash(e, "JS_getUserData");
        }
        return jsonObject.toString();
    }

    @JavascriptInterface
    public void goIndexLhb(final String json) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Ignored unless the host is MainActivity.
                if (activity instanceof MainActivity) {
                    try {
                        org.json.JSONObject js = new org.json.JSONObject(json);
                        // Expects {"Index":int,"Date":string}; if either key is missing, the catch
                        // falls back to tab 0 with a null date.
                        int index = js.getInt("Index");
                        String date = js.getString("Date");
                        ((MainActivity) activity).showLHBTab(index, true, date);
                    } catch (JSONException e) {
                        ((MainActivity) activity).showLHBTab(0, true, null);
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void goIndexSub(final String json) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Ignored unless the host is MainActivity.
                if (activity instanceof MainActivity) {
                    try {
                        org.json.JSONObject js = new org.json.JSONObject(json);
                        // The key here is lowercase "index", unlike goIndexLhb; when it is
                        // missing, the catch shows tab 0.
                        int index = js.getInt("index");
                        ((MainActivity) activity).showSubscribeTab(index);
                    } catch (JSONException e) {
                        ((MainActivity) activity).showSubscribeTab(0);
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void goLogin() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Posted because opening login starts UI from a bridge-thread call.
                JumpUtils.openLogin(activity);
            }
        });
    }

    @JavascriptInterface
    public void indexRefreshFinish(final String state){
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof MainActivity) {
                    // "0" switches refreshing on; any other string switches it off.
                    if (state.equals("0")){
                        ((MainActivity) activity).setWebRefreshing(true);
                    }else {
                        ((MainActivity) activity).setWebRefreshing(false);
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void indexStopTrans(final boolean stop){
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The flag is passed unchanged as the enabled state, so true enables pulling.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).setWebPullEnabled(stop);
                }
            }
        });
    }

    @JavascriptInterface
    public void jumpActvity(final String json) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Expects "url", "title" and an int "jumpType"; a missing key ends in the
                    // catch, which reports under "JS_jumpActivity" and opens nothing.
                    org.json.JSONObject object = new org.json.JSONObject(json);
                    LogUtils.info("JSInteractive", object.toString());
                    // The url becomes the JsJump action and the title its params; the object
                    // reaches the target screen as the serializable extra "jump".
                    JsJump jump = new JsJump();
                    jump.setAction(object.getString("url"));
                    jump.setParams(object.getString("title"));
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("jump", jump);
                    int jumpType = object.getInt("jumpType");
                    // TwoLevelActivity is the default target, so a jumpType without a case (4, 7
                    // to 10, or above 13) still opens it.
                    Intent intent = new Intent(activity, TwoLevelActivity.class);
                    switch (jumpType) {
                        case 0:
                            intent.setClass(activity, TwoLevelActivity.class);
                            break;
                        case 1:
                            intent.setClass(activity, SalesDetailsActivity.class);
                            break;
                        case 2://个股页
                            intent.setClass(activity, StockActivity.class);
                            break;
                        case 3:
                            intent.setClass(activity, GroupSettingActivity.class);
                            break;
                        case 5:
                            intent.setClass(activity, GroupDetailsActivity.class);
                            break;
                        case 6://文章详情
                            intent.setClass(activity, ArticleActivity.class);
                            break;
                        case 12:
                            intent.setClass(activity, SectionActivity.class);
                            break;
                        case 11:
                            intent.setClass(activity, TrackRetailActivity.class);
                            break;
                        case 13:
                            // Type 13 never uses the intent or bundle and returns early; without a
                            // login it only shows the login dialog.
                            if (!MyApplication.getInstance().isLoggedIn()){
                                LoginDialog loginDialog = new LoginDialog(activity);
                                loginDialog.show();
                                return;
                            }
                            // The mark is stored per user, e.g. user id 42 reads key "p_m_42"; an
                            // empty mark opens the scanner directly, otherwise the server is asked
                            // first.
                            String mark = PreferencesUtils.getValue("LHDS_PREFS", activity, "p_m_"+MyApplication.getInstance().getUserID());
                            if (TextUtils.isEmpty(mark)){
                                activity.overridePendingTransition(0,0);
                                activity.startActivity(new Intent(activity, ZXINGActivity.class));
                            }else {
                                checkPcLogin(mark);
                            }
                            return;
                        default:
                            break;
                    }
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                    UpLoadCarsh.reportCrash(e, "JS_jumpActivity");
                }
            }
        });
    }

    @JavascriptInterface
    public void loginInvalid(final String message){
        handler.post(new Runnable() {
            @Override
            public void run() {
        // The button logs the user out, closes the dialog and opens login, in that order.
        DialogHelper.getInstance().showOneButtonDialog(activity, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().logout();
                DialogHelper.getInstance().dismiss();
                JumpUtils.openLogin(activity);
            }

        },false,message);
            }
        });
    }

    @JavascriptInterface
    public void newUserGuide(final String json){
        LogUtils.print(json);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Skips work when the activity is gone or finishing.
                if(activity==null||activity.isFinishing())return;
                try {
                    org.json.JSONObject js = new org.json.JSONObject(json);
                    // All eight rectangle ints x1..h2 are required; one missing key means no guide
                    // is shown.
                    String type = js.getString("type");
                    WebGuideBean guide1 = new WebGuideBean();
                    guide1.x = js.getInt("x1");
                    guide1.y = js.getInt("y1");
                    guide1.width = js.getInt("w1");
                    guide1.height = js.getInt("h1");
                    WebGuideBean guide2 = new WebGuideBean();
                    guide2.x = js.getInt("x2");
                    guide2.y = js.getInt("y2");
                    guide2.width = js.getInt("w2");
                    guide2.height = js.getInt("h2");
                    // "index" reaches only MainActivity and "stock" only StockActivity; any other
                    // pairing of type and host does nothing.
                    if (type.equals("index") && activity instanceof MainActivity)
                        ((MainActivity) activity).showWebGuides(new WebGuideBean[]{guide1,guide2});
                    else if (type.equals("stock") && activity instanceof StockActivity)
                        ((StockActivity) activity).showGuide(new WebGuideBean[]{guide1,guide2});
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void pageLoadEnd(){
        LogUtils.print("pageLoadEnd---L>");
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The layout can be null, so the loading state is cleared only when one was
                // supplied.
                if(webViewLayout!=null)
                    webViewLayout.stopLoading();
            }
        });
    }

    @JavascriptInterface
    public void rsGNameDig(final String json){
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    org.json.JSONObject js = new org.json.JSONObject(json);
                    // Requires "name" and "ok"; both strings go straight to the rename dialog.
                    new ChangeGroupNameDialog(activity,js.getString("name"),js.getString("ok")).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @JavascriptInterface
    public void saveSubscribeId() {
        LogUtils.print("saveSubscribeId----->");
        // Runs on the bridge thread without posting, since it only writes a preference flag.
        PreferencesUtils.putBoolean("info", activity, "isSubUpdate", true);
    }


    @JavascriptInterface
    public void setArticleShareParams(final String json){
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Ignored unless the host is ArticleActivity; the raw JSON is handed on unparsed.
                if (activity instanceof ArticleActivity){
                    ((ArticleActivity) activity).loadShareParams(json);
                }
            }
        });
    }

    @JavascriptInterface
    public void setMainTrackSearchDate(final String date){
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Ignored unless the host is MainActivity.
                if (activity instanceof MainActivity){
                    ((MainActivity) activity).updateReadTape(date);
                }
            }
        });
    }

    @JavascriptInterface
    public void setPreferences(String json) {
        LogUtils.debug("JSInteractive", "setPreferences-->" + json);
        // Runs on the bridge thread without posting; parse failures and other exceptions are
        // caught and dropped.
        try {
            org.json.JSONObject js = JSONUtils.parseObject(json);
            String key = JSONUtils.getString(js, "key");
            String val = JSONUtils.getString(js, "val");

            // Only a comma in the key triggers splitting: key "a,b" with val "1,2" writes a=1 and
            // b=2, pairing by position, while a single key keeps its whole val, commas included.
            if (key.contains(",")) {
                String[] keys = key.split(",");
                String[] vals = val.split(",");
                for (int i = 0; i < keys.length; i++) {
                    PreferencesUtils.putString("info", activity, keys[i], vals[i]);
                }
            } else {
                PreferencesUtils.putString("info", activity, key, val);
            }
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void setSrceenCanLand() {
        // Not posted, so enableRotation is called on the bridge thread; other host types ignore
        // it.
        if (activity != null && activity instanceof ScreenWebViewActivity) {
            ((ScreenWebViewActivity) activity).enableRotation();
        }
    }

    @JavascriptInterface
    public void setTitle(final String title){
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Skips the update when no activity is attached.
                if(activity==null)return;
                // StockActivity is tested first, so it gets setStockName and not setTitleText even
                // if it is also a PageActivity.
                if (activity instanceof StockActivity) {
                    ((StockActivity) activity).setStockName(title);
                } else if (activity instanceof PageActivity){
                    ((PageActivity) activity).setTitleText(title);
                }
            }
        });
    }

    @JavascriptInterface
    public void share(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A new controller is built for each request and opens the share dialog at once.
                ShareController controller = new ShareController(activity);
                controller.showShareDialog();
            }
        });

    }

    @JavascriptInterface
    public void shareForParams(final String json){
            LogUtils.printTagged("JSInteractive",json);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // "imgUrl", "content", "type", "tarUrl" and "title" are required; a missing
                    // one ends in the catch, which reports under "JS_shareForParams".
                    org.json.JSONObject jsonObject = new org.json.JSONObject(json);
                    ShareParams params = new ShareParams();
                    params.setImageUrl(jsonObject.getString("imgUrl"));
                    params.setDescription(jsonObject.getString("content"));
                    params.setShareType(jsonObject.getInt("type"));
                    params.setUrl(jsonObject.getString("tarUrl"));
                    params.setTitle(jsonObject.getString("title"));
                    // The optional succkey is stored as the global web view's tag; clearing it to
                    // null when absent stops an earlier key being reused.
                    if (jsonObject.has("succkey")) {
                        MyApplication.getInstance().getWebView().setTag(jsonObject.getString("succkey"));
                    }else{
                        MyApplication.getInstance().getWebView().setTag(null);
                    }
                    // Type 5 first goes through ShareDownDialog, which hands back the params for
                    // sharing; other types show a loading dialog and share at once.
                    if (params.getShareType()==5){
                        new ShareDownDialog(activity,new ShareDownDialog.Callback(){
                            @Override
                            public void onParamsReady(ShareParams params) {
                                new SharePaltfromImpl(activity,params);
                            }
                        }).show(params);
                    }else{
                        DialogHelper.getInstance().showLoading(activity);
                        new SharePaltfromImpl(activity,params);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    UpLoadCarsh.reportCrash(e, "JS_shareForParams");
                }
            }
        });
    }

    @JavascriptInterface
    public void showCustomDatePicker(final String json){
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // "year", "month" and "day" are required ints for the picker's starting date.
                    org.json.JSONObject js = new org.json.JSONObject(json);
                    DateHolder dateHolder = new DateHolder();
                    dateHolder.setYear(js.getInt("year"));
                    dateHolder.setMonth(js.getInt("month"));
                    dateHolder.setDay(js.getInt("day"));

                    new CustomDatePicker(activity, dateHolder)
                            .setOnDateSetListener(new CustomDatePicker.onDateSetListener() {
                                @Override
                                public void onDateSet(DateHolder dateHolder) {
                                    org.json.JSONObject jsObj = new org.json.JSONObject();
                                    JSONUtils.putInt(jsObj, "year", dateHolder.getYear());
                                    // Months and days below 10 are sent as zero-padded strings,
                                    // the rest as ints: month 3 and day 15 give "month":"03" and
                                    // "day":15.
                                    if (dateHolder.getMonth() < 10) {
                                        JSONUtils.putString(jsObj, "month", "0" + dateHolder.getMonth());
                                    } else {
                                        JSONUtils.putInt(jsObj, "month", dateHolder.getMonth());
                                    }
                                    if (dateHolder.getDay() < 10) {
                                        JSONUtils.putString(jsObj, "day", "0" + dateHolder.getDay());
                                    } else {
                                        JSONUtils.putInt(jsObj, "day", dateHolder.getDay());
                                    }
                                    // Checked after the result object is built and just before
                                    // script is run, so a finishing activity gets no callback.
                                    if(activity!=null&&activity.isFinishing())return;
                                    try {
                                        MyApplication.getInstance().getWebView().callJsFunction("getCustomDate(" + jsObj.toString() + ")");
                                    }catch(Exception e){
                                        UpLoadCarsh.reportCrash(e, "JS_showCustomDatePicker");
                                    }
                                }
                            });

                } catch (Exception e) {
                    // Parse or setup failures are reported under "JS_showCustomDatePicker".
                    UpLoadCarsh.reportCrash(e, "JS_showCustomDatePicker");
                }
            }
        });
    }

    @JavascriptInterface
    public void showDateListSelector(final String json) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // These defaults stand if parsing fails: the list is still shown, with null items
                // and index 0.
                int selectIndex = 0;
                List<String> items = null;
                try {
                    org.json.JSONObject js = new org.json.JSONObject(json);
                    items = DateListSelectorDialog.parseList(js.getString("option"));
                    // The key is "selectIntex", spelled as the page sends it.
                    selectIndex = js.getInt("selectIntex");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                new DateListSelectorDialog(activity).showList(activity,items, selectIndex, new DateListSelectorDialog.DateListSelectorListener() {
                    @Override
                    public void onItemSelected(int index) {
                        if(activity!=null&&activity.isFinishing())return;
                        try {
                            // The original JSON is parsed again on selection to fetch succkey, and
                            // the reply is AppJSBack('<succkey>','<index>').
                            org.json.JSONObject js = new org.json.JSONObject(json);
                            MyApplication.getInstance().getWebView().callJsFunction("AppJSBack('" + js.getString("succkey")  + "','" + index + "')");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        });


    }

    @JavascriptInterface
    public void showDialog(final String json){
        handler.post(new Runnable() {
            @Override
            public void run() {
                // "content" is the message, while "cancle" and "ok" hold callback names returned
                // through AppJSBack with a single argument.
                org.json.JSONObject js = JSONUtils.parseObject(json);
                String content = JSONUtils.getString(js,"content");
                final String cancel = JSONUtils.getString(js,"cancle");
                final String ok = JSONUtils.getString(js,"ok");
                DialogHelper.getInstance().showTwoButtonDialog(activity, content,new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each button closes the dialog first, then checks the activity before
                        // calling back.
                        DialogHelper.getInstance().dismiss();
                        if(activity!=null&&activity.isFinishing())return;
                        try {
                            MyApplication.getInstance().getWebView().callJsFunction("AppJSBack('" + cancel + "')");
                        }catch(Exception e){
                            // Cancel-path failures are reported as "JS_showDialog" and ok-path
                            // ones as "showDialog".
                            UpLoadCarsh.reportCrash(e, "JS_showDialog");
                        }}
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogHelper.getInstance().dismiss();
                        if(activity!=null&&activity.isFinishing())return;
                        try {
                            MyApplication.getInstance().getWebView().callJsFunction("AppJSBack('" + ok + "')");
                        }catch(Exception e){
                            UpLoadCarsh.reportCrash(e, "showDialog");
                        }
                    }
                }
                );

            }
        });
    }

    @JavascriptInterface
    public void showEditDialog(final String json){
        handler.post(new Runnable() {
            @Override
            public void run() {
                // showSubEdit posts once more, so SubEdit is built on a later turn of the main
                // loop than this runnable.
                showSubEdit(json);
            }
        });


    }

    @JavascriptInterface
    public void showLoginDialog(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Posted because a dialog cannot be shown from the bridge thread.
                LoginDialog loginDialog = new LoginDialog(activity);
                loginDialog.show();
            }
        });
    }

    @JavascriptInterface
    public void showTip(final String text){
        handler.post(new Runnable() {
            @Override
            public void run() {
      // Uses the host activity as the toast context.
      Toast.makeText(activity,text,Toast.LENGTH_SHORT).show();
            }
        });
    }

    @JavascriptInterface
    public void startShowImageActivity(final String json){
        LogUtils.printTagged("JSInteractive",json);
        // Started straight from the bridge thread without posting; the raw JSON is passed as the
        // "urls" extra for ShowBigActivity to read.
        Intent intent = new Intent(activity,ShowBigActivity.class);
        intent.putExtra("urls",json);
        activity.startActivity(intent);
        // Applied right after startActivity, so the viewer opens with image_show_in while the
        // current screen fades out.
        activity.overridePendingTransition(R.anim.image_show_in, android.R.anim.fade_out);
    }

    @JavascriptInterface
    public void unlockSubY(final String subId){
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The constructor alone is given the activity and subscription id; no reference is
                // kept here.
                new UnlockOrShare(activity,subId);
            }
        });
    }

    @JavascriptInterface
    public void updataGroupListData(final String listdata) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Ignored unless the host is GroupSettingActivity; the raw list string is passed
                // on.
                if(activity instanceof GroupSettingActivity){
                    ((GroupSettingActivity)activity).setResultData(listdata);
                }
            }
        });
    }

    /**
    * 账户余额发生变化
    */
    @JavascriptInterface
    public void webMeonyChange(final String lhb){
        LogUtils.print("webMeonyChange----->" + lhb);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Writes only on a change: the in-memory value and the database field "lhb" are
                // updated together, and an equal value skips the database write.
                if (!MyApplication.getInstance().getUserInfo().getLongHuB().equals(lhb)) {
                    MyApplication.getInstance().getUserInfo().setLongHuB(lhb);
                    DBHelper.getInstance(activity.getApplicationContext()).updateUserField("lhb", lhb);
                }
            }
        });
    }

    @JavascriptInterface
    public void writeLog(final String text){
        // Written synchronously on the bridge thread.
        AndroidCrash.getInstance().writeLog(text);
    }

    //根据Mark向服务器查询PC端登录状态，未登录或请求失败时打开扫码页面
    private void checkPcLogin(final String mark){
        // User params for the "Login"/"AppReturnAg" call plus the stored Mark, sent as a GET with
        // a loading dialog.
        Map<String,String> params = ParamsHelper.getInstance().createUserParams("Login","AppReturnAg");
        params.put("Mark",mark);
        new RequestBuilder().setContext(activity).setMethod(Request.Method.GET).setUrl(Urls.at("https://www.api-host.example/index.php")).setParams(params).setShowDialog(true).setCallBack(new JsonCallBack() {
            @Override
            public void onError(int code, String error) {
                // Any request error falls back to the scanner page.
                activity.overridePendingTransition(0,0);
                activity.startActivity(new Intent(activity, ZXINGActivity.class));
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // isPcLogin true opens PCCheckLoginActivity with the mark in "pcLogin_data"; false
                // opens the scanner.
                if (jsonObject.getBoolean("isPcLogin")){
                    Intent intent = new Intent(activity,PCCheckLoginActivity.class);
                    activity.overridePendingTransition(0,0);
                    intent.putExtra("pcLogin_data",mark);
                    activity.startActivity(intent);
                }else{
                    activity.overridePendingTransition(0,0);
                    activity.startActivity(new Intent(activity, ZXINGActivity.class));
                }
            }
        }).send();
    }

    private void showSubEdit(final String json){
        handler.post(new Runnable() {
            @Override
            public void run() {
                // SubEdit gets the raw JSON and the activity; its constructor alone drives the
                // editor.
                new SubEdit(activity,json);
            }
        });
    }



}
