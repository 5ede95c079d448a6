/*
 * Lets the user pick a retail name through SearchRetailActivity, then fetches the stock names
 * linked to it and shows them as a tag cloud. When a name arrives in onActivityResult, a
 * JGNsResult request is posted, and a non-empty reply goes to showResults. showResults fills the
 * views, enables the search button and caches the pick with its list under the class name. On
 * loadData the cache is restored, so a later visit shows the last result without a request. The
 * search button opens a web page for the current name only when results are visible.
 */
package com.ft.lhb.app.trackRetail.retail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ft.lhb.R;
import com.ft.lhb.app.common.base.ViewPagerChildFragment;
import com.ft.lhb.app.common.entity.JsJump;
import com.ft.lhb.app.search.base.DefaultBean;
import com.ft.lhb.app.ui.view.TabCloudLayout;
import com.ft.lhb.app.web.TwoLevelActivity;
import com.ft.lhb.network.CallBack;
import com.ft.lhb.network.HttpUtils;
import com.ft.lhb.network.ParamsHelper;
import com.ft.lhb.network.cache.ACache;
import com.ft.lhb.utils.NoticeUtils;
import com.ft.lhb.utils.ResouceUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackRetailFragment extends ViewPagerChildFragment implements View.OnClickListener {

    private TextView nameText;
    private TextView tipText;
    private TabCloudLayout tabCloud;
    private Button searchButton;
    private LinearLayout resultLayout;
    private Gson gson = new Gson();
    private DefaultBean selectedBean;

    /**
     * selectedBean must be non-null whenever the list is non-empty, because the tip text reads its
     * word. With three names, the tip is formatted with the word and "3", and the cloud is rebuilt
     * with three yellow TextViews. An empty list only hides the layout and disables the button.
     */
    private void showResults(List<String> list) {
        setSearchEnabled(list.size() != 0);
        if (list.size() == 0) {
            resultLayout.setVisibility(View.GONE);
        } else {
            if (resultLayout.getVisibility() != View.VISIBLE) {
                resultLayout.setVisibility(View.VISIBLE);
            }
            tipText.setText(Html.fromHtml(String.format(activity.getString(R.string.track_retail_tip), selectedBean.word, String
                    .valueOf(list.size()))));
            // Clearing first means a new result replaces the old tags instead of adding to them.
            tabCloud.removeAllViews();
            for (String name : list) {
                TextView textView = new TextView(activity);
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(params);
                textView.setTextColor(ResouceUtils.getColorById(R.color.yellow_stock_track));
                textView.setText(name);
                tabCloud.addView(textView);
            }
            // Only non-empty lists get here, so this path never caches an empty result.
            cacheData(list);
        }
    }

    /**
     * Both values are stored as Gson-produced strings nested inside one JSONObject. loadCache
     * reads them back with getString and parses them with Gson. The key is the class name, so each
     * fragment class has its own single cache entry.
     */
    private void cacheData(List<String> list) {
        try {
            JSONObject object = new JSONObject();
            object.put("dataBean", gson.toJson(selectedBean));
            object.put("list", gson.toJson(list));
            ACache.get(activity).put(getClass().getName(), object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Enabling changes both clickability and background. A disabled button ignores taps even
     * though onClick also checks its own conditions.
     */
    private void setSearchEnabled(boolean enabled) {
        if (enabled) {
            searchButton.setClickable(true);
            searchButton.setBackgroundResource(R.drawable.btn_red_fillet_selector);
        } else {
            searchButton.setClickable(false);
            searchButton.setBackgroundResource(R.color.dark_gray_normal);
        }
    }

    /**
     * 加载缓存，没有缓存文件，或者缓存文件异常均会返回false。
     *
     * @return 成功加载缓存
     */
    private boolean loadCache() {
        // A null return means there is no cache entry, and the method falls through to false.
        JSONObject object = ACache.get(activity).getAsJSONObject(getClass().getName());
        if (object != null) {
            try {
                selectedBean = gson.fromJson(object.getString("dataBean"), DefaultBean.class);
                List<String> list = gson.fromJson(object.getString("list"), new TypeToken<List<String>>() {
                }.getType());
                // The name text must be set here because showResults only fills the tip and the
                // cloud.
                nameText.setText(selectedBean.word);
                showResults(list);
                // A cached but empty list counts as a failed load, so loadData keeps the button
                // disabled.
                return list.size() != 0;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    protected void loadData() {
        // showResults has already set the button state, and this call repeats the same value. It
        // also disables the button when there is no cache at all.
        setSearchEnabled(loadCache());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 113 is the code used by onClick to open SearchRetailActivity. The filter matters because
        // the host activity forwards every result to both pages.
        if (requestCode == 113) {
            if (resultCode == Activity.RESULT_OK) {
                selectedBean = data.getParcelableExtra("bean");
                // A null bean hides old results and disables search rather than leaving a stale
                // name searchable.
                if (selectedBean == null) {
                    resultLayout.setVisibility(View.GONE);
                    setSearchEnabled(false);
                    NoticeUtils.showMessage(activity, activity.getString(R.string.track_retail_fail));
                    return;
                } else {
                    nameText.setText(selectedBean.word);
                    Map<String, String> params = ParamsHelper.getInstance().createParams(
                            "JGTracking", "JGNsResult");
                    // The selected word is sent as the JG parameter. selectedBean is replaced
                    // before the reply arrives, so a failed request leaves the new name showing
                    // while the result layout is hidden.
                    params.put("JG", selectedBean.word);
                    HttpUtils.getInstance().postToServerWithDialog(activity, params, new CallBack() {
                        @Override
                        protected void showError(Context context, int code, String result, boolean isLoop) {
                            super.showError(context, code, result, isLoop);
                            resultLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onSuccess(JSONObject value) throws JSONException {
                            // Each row adds its StockName in server order. A row without that
                            // field throws JSONException out of onSuccess.
                            JSONArray array = value.getJSONArray("List");
                            List<String> list = new ArrayList<>();
                            for (int i = 0, len = array.length(); i < len; i++) {
                                list.add(array.getJSONObject(i).getString("StockName"));
                            }
                            // An empty reply is treated like a failed pick: results are hidden,
                            // search is disabled, and nothing is cached.
                            if (list.size() == 0) {
                                resultLayout.setVisibility(View.GONE);
                                setSearchEnabled(false);
                                NoticeUtils.showMessage(activity, activity.getString(R.string.track_retail_no_tip));
                            } else {
                                showResults(list);
                            }
                        }
                    }, true);
                }
            }
        }
        // The base class is called for every request code, including 113 after it has been handled
        // here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_track_btn:
                // The visibility check ties the jump to a result that is actually shown, which in
                // practice means the last non-empty list.
                if (selectedBean != null && selectedBean.word != null && resultLayout.getVisibility() == View.VISIBLE) {
                    try {
                        Intent intent = new Intent();
                        JsJump jump = new JsJump();
                        // The page title is the selected word followed by a string resource, and
                        // the action URL takes the word as its jg query value.
                        jump.setParams(selectedBean.word + activity.getString(R.string.track_retail_result));
                        jump.setAction("https://page.tracker.example/w10/web/bigScatSc.html?jg=" + selectedBean.word);
                        intent.putExtra("jump", jump);
                        intent.setClass(activity, TwoLevelActivity.class);
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
                break;
            case R.id.track_retail_input_layout:
                // The case falls through to the end of the switch, so no break is needed.
                Intent intent = new Intent();
                intent.setClass(activity, SearchRetailActivity.class);
                startActivityForResult(intent, 113);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both the search button and the input row use this fragment as their click listener, and
        // onClick tells them apart by view id.
        View v = inflater.inflate(R.layout.fragment_track_retail, container, false);
        nameText = (TextView) v.findViewById(R.id.track_retail_name_tv);
        tipText = (TextView) v.findViewById(R.id.track_retail_tip_tv);
        tabCloud = (TabCloudLayout) v.findViewById(R.id.track_stock_tab);
        searchButton = (Button) v.findViewById(R.id.search_track_btn);
        resultLayout = (LinearLayout) v.findViewById(R.id.track_retail_layout);
        searchButton.setOnClickListener(this);
        // 输入监听
        v.findViewById(R.id.track_retail_input_layout).setOnClickListener(this);
        return v;
    }
}
