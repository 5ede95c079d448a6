/*
 * Lets the user pick a stock and a date, fetches the holder names for that pair, and shows names
 * of up to four characters as a tag cloud and longer ones as an institution list. The last result
 * is kept in ACache. Picking a stock comes back through onActivityResult, which fills currentData
 * with the date lists and then calls loadInstitutionData. The date dialog and the checkbox also
 * call loadInstitutionData, which ends in showResults and saveState. On loadData, restoreState
 * replays the cached JSON, and the checkListenerArmed flag lets one checkbox change pass without a
 * reload.
 */
package com.ft.lhb.app.trackRetail.stock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ft.lhb.R;
import com.ft.lhb.app.common.DialogHelper;
import com.ft.lhb.app.common.base.ViewPagerChildFragment;
import com.ft.lhb.app.common.db.bean.Stock;
import com.ft.lhb.app.common.entity.JsJump;
import com.ft.lhb.app.search.TrackSearchActivity;
import com.ft.lhb.app.ui.dialog.DateListSelectorDialog;
import com.ft.lhb.app.ui.view.TabCloudLayout;
import com.ft.lhb.app.web.TwoLevelActivity;
import com.ft.lhb.network.CallBack;
import com.ft.lhb.network.HttpUtils;
import com.ft.lhb.network.ParamsHelper;
import com.ft.lhb.network.cache.ACache;
import com.ft.lhb.utils.CalculateUtils;
import com.ft.lhb.utils.NoticeUtils;
import com.ft.lhb.view.ScrollListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackStockFragment extends ViewPagerChildFragment implements View.OnClickListener {

    private LinearLayout resultLayout;
    private ScrollListView institutionList;
    private LinearLayout institutionLayout;
    private TabCloudLayout tabCloudLayout;
    private TextView timeText;
    private TextView nameText;
    private TextView tipText;
    private TextView institutionTipText;
    private CheckBox checkBox;
    private Button searchButton;
    private ScrollView rootScrollView;
    private Gson gson;
    /**
     * The selected stock: null until the search screen returns one or the cache is restored.
     * loadInstitutionData and the search button do nothing while it is null.
     */
    private Stock stock;
    /**
     * Holds the date lists parsed from "Day" (names) and "JD" (codes) plus the selected index. The
     * names entry at index is sent as the request day and URL date, while the codes feed the time
     * label and the date dialog.
     */
    private CurrentData currentData;
    /**
     * While false, the next checkbox change only sets this to true and does not reload.
     * onActivityResult and restoreState set it before changing the box in code.
     */
    private boolean checkListenerArmed;
    /**
     * Created on the first non-null institution list in showResults, then reused by swapping its
     * items.
     */
    private InstitutionAdapter institutionAdapter;

    /**
     * 过滤机构名称
     */
    private List<String> filterInstitutionNames(JSONArray array) throws JSONException {
        List<String> names = new ArrayList<>();
        int length = array.length();
        if (length == 0) return names;
        for (int i = 0; i < length; i++) {
            String name = array.getString(i);
            if (name.contains("股份有限公司") || name.contains("证券投资")) continue;
            names.add(name);
        }
        return names;
    }

    /**
     * Renders one result: holders always fill the tag cloud. A null names list hides the
     * institution section (the checked mode), while an empty non-null list still shows it with a
     * count of 0. It re-enables the search button and finishes by saving, so the cache always
     * matches what is on screen.
     */
    private void showResults(List<String> holders, List<String> names) {
        if (resultLayout.getVisibility() != View.VISIBLE)
            resultLayout.setVisibility(View.VISIBLE);
        setSearchButtonEnabled(true);
        String string = String.format("所选时间 <font color=\"#db3430\">%1$s</font> 共有 <font color=\"#db3430\">%2$s</font> 位牛散"
                , stock.getName(), holders.size());
        tipText.setText(Html.fromHtml(string));
        // Clearing first makes each load replace the tags instead of appending to the previous
        // stock's.
        tabCloudLayout.removeAllViews();
        for (String holder : holders) {
            TextView textView = new TextView(activity);
            textView.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT));
            textView.setText(holder);
            // 5dp on every side, converted to pixels for the current screen density.
            int padding = CalculateUtils.dpToPx(activity, 5.0F);
            textView.setPadding(padding, padding, padding, padding);
            textView.setBackgroundColor(Color.WHITE);
            tabCloudLayout.addView(textView);
        }
        if (names != null) {
            if (institutionLayout.getVisibility() != View.VISIBLE)
                institutionLayout.setVisibility(View.VISIBLE);
            string = String.format("所选时间 <font color=\"#db3430\">%1$s</font> 共有 <font color=\"#db3430\">%2$s</font> 个机构"
                    , stock.getName(), names.size());
            institutionTipText.setText(Html.fromHtml(string));
            if (institutionAdapter == null) {
                institutionAdapter = new InstitutionAdapter(activity, names);
                institutionList.setAdapter(institutionAdapter);
            } else {
                institutionAdapter.items = names;
                institutionAdapter.notifyDataSetChanged();
            }
            // Brings the top of the page back into view after the institution list grows or
            // shrinks.
            rootScrollView.smoothScrollTo(0, 0);
        } else {
            if (institutionLayout.getVisibility() != View.GONE)
                institutionLayout.setVisibility(View.GONE);
        }
        saveState(holders, names);
    }

    /**
     * Stores one entry per fragment class, keyed by class name. Nested values are Gson JSON
     * strings inside a JSONObject, read back by restoreState under the same keys. "institution" is
     * left out when names is null, so a restore yields null and hides that section again. On
     * JSONException the state is only logged and the cache entry is left unchanged.
     */
    private void saveState(List<String> holders, List<String> names) {
        try {
            JSONObject object = new JSONObject();
            object.put("stock", gson.toJson(stock));
            object.put("currentData", gson.toJson(currentData));
            object.put("list", gson.toJson(holders));
            if (names != null)
                object.put("institution", gson.toJson(names));
            object.put("isCheck", checkBox.isChecked());
            ACache.get(activity).put(getClass().getName(), object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setSearchButtonEnabled(boolean isEnable) {
        if (isEnable) {
            searchButton.setClickable(true);
            searchButton.setBackgroundResource(R.drawable.btn_red_fillet_selector);
        } else {
            searchButton.setClickable(false);
            searchButton.setBackgroundResource(R.color.dark_gray_normal);
        }
    }

    /**
     * 尝试还原状态
     */
    private boolean restoreState() {
        JSONObject object = ACache.get(activity).getAsJSONObject(getClass().getName());
        if (object != null) {
            try {
                stock = gson.fromJson(object.getString("stock"), Stock.class);
                currentData = gson.fromJson(object.getString("currentData"), CurrentData.class);
                List<String> holders = gson.fromJson(object.getString("list")
                        , new TypeToken<List<String>>() {
                        }.getType());
                List<String> names = null;
                if (object.has("institution")) {
                    names = gson.fromJson(object.getString("institution")
                            , new TypeToken<List<String>>() {
                            }.getType());
                }
                timeText.setText(currentData.getCode());
                nameText.setText(stock.getName() + " (" + stock.getId() + ")");
                // Arming the listener with the saved flag means that when it was false, the
                // setChecked call below is absorbed by the listener instead of sending a request.
                // When it was true, the box is not touched and later changes reload.
                checkListenerArmed = object.getBoolean("isCheck");
                /*
                 * 如果默认已选中，则不用重复刷新
                 */
                if (!checkListenerArmed)
                    checkBox.setChecked(object.getBoolean("isCheck"));
                // Redraws from cached data without a network call; showResults saves the same
                // state again.
                showResults(holders, names);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Requests the names for the selected stock and date. It returns silently until both a stock
     * and the date lists exist, and it updates the time label before the request so it reflects
     * the new choice even if the request fails.
     */
    private void loadInstitutionData() {
        if (currentData == null || stock == null) return;
        timeText.setText(currentData.getCode());
        Map<String, String> map = ParamsHelper.getInstance().createParams("JGTracking", "GetJGTime");
        map.put("StockID", stock.getId());
        map.put("Day", currentData.getName());
        map.put("a", "GetJGName");
        // Sends the checkbox state as "1" or "0", the same flag later appended to the result page
        // URL.
        map.put("IsPer", checkBox.isChecked() ? "1" : "0");
        HttpUtils.getInstance().postToServerWithDialog(activity, map, new CallBack() {
            @Override
            protected void showError(Context context, int code, String message, boolean showDialog) {
                super.showError(context, code, message, showDialog);
                resultLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(JSONObject object) throws JSONException {
                // Server names pass through the same substring filter, so the holder and
                // institution counts never include filtered entries.
                List<String> names = filterInstitutionNames(object.getJSONArray("List"));
                // On an empty result the previous display is hidden and the button is disabled,
                // but saveState is not called, so the cache keeps the last non-empty result.
                if (names.size() == 0) {
                    resultLayout.setVisibility(View.GONE);
                    setSearchButtonEnabled(false);
                    tipText.setText("");
                    NoticeUtils.showMessage(activity, "该股票暂无牛散信息");
                } else {
                    // In checked mode every name is shown as a holder and the institution section
                    // is hidden by passing null.
                    if (checkBox.isChecked()) {
                        showResults(names, null);
                    } else {
                        List<String> holders = new ArrayList<>();
                        List<String> institution = new ArrayList<>();
                        // 名称超过4个字的视为机构
                        for (String name : names) {
                            // Names of five or more characters go to the institution list, and
                            // names of up to four characters are treated as individual holders.
                            // For example, a three-character name lands in holders, while a
                            // six-character one lands in institution.
                            if (name.length() > 4) {
                                institution.add(name);
                            } else {
                                holders.add(name);
                            }
                        }
                        showResults(holders, institution);
                    }
                }
            }
        }, true);
    }

    @Override
    protected void loadData() {
        // The search button starts enabled only when cached state was restored; otherwise the user
        // must pick a stock first.
        setSearchButtonEnabled(restoreState());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 111 is the request code used when opening the search screen in onClick.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            stock = data.getParcelableExtra("stock");
            if (stock == null) {
                resultLayout.setVisibility(View.GONE);
                setSearchButtonEnabled(false);
                NoticeUtils.showMessage(activity, "获取到股票失败，请在搜索界面重新选择。");
                return;
            }
            // After a fresh stock pick, every checkbox change should reload, so the skip-once
            // behaviour is turned off.
            checkListenerArmed = true;
            nameText.setText(stock.getName() + " (" + stock.getId() + ")");
            // This request goes through postToServer without a dialog flag, so the loading dialog
            // is shown here and dismissed on the error and invalid-data paths.
            DialogHelper.getInstance().showLoading(activity);
            Map<String, String> map = ParamsHelper.getInstance().createParams("JGTracking", "GetJGTime");
            map.put("StockID", stock.getId());
            HttpUtils.getInstance().postToServer(activity, map, new CallBack() {
                @Override
                protected void showError(Context context, int code, String message, boolean showDialog) {
                    super.showError(context, code, message, showDialog);
                    DialogHelper.getInstance().dismiss();
                    resultLayout.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(JSONObject object) throws JSONException {
                    currentData = new CurrentData();
                    currentData.names = filterInstitutionNames(object.getJSONArray("Day"));
                    currentData.codes = filterInstitutionNames(object.getJSONArray("JD"));
                    if (currentData.isValid()) {
                        // A new stock always starts at the first date in the lists.
                        currentData.index = 0;
                        loadInstitutionData();
                    } else {
                        DialogHelper.getInstance().dismiss();
                        resultLayout.setVisibility(View.GONE);
                        setSearchButtonEnabled(false);
                        NoticeUtils.showMessage(activity, "该股票暂无牛散信息");
                    }
                }
            });
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.track_retail_input_layout:
                Intent intent = new Intent();
                intent.setClass(activity, TrackSearchActivity.class);
                startActivityForResult(intent, 111);
                break;
            case R.id.search_track_btn:
                // Opens the result page only when a stock, its dates and a visible result are all
                // present.
                if (stock == null || currentData == null || resultLayout.getVisibility() != View.VISIBLE)
                    return;
                try {
                    intent = new Intent();
                    JsJump jump = new JsJump();
                    jump.setParams(stock.getName() + "牛散追踪结果");
                    // Builds the page address from the stock id and the date name at the current
                    // index. The isper query value is completed on the next line with "1" or "0".
                    String url = String.format("https://page.tracker.example/w10/web/bigScat.html?SID=%1s&Date=%2s&isper="
                            , stock.getId(), currentData.names.get(currentData.index));
                    jump.setAction(url + (checkBox.isChecked() ? "1" : "0"));
                    intent.putExtra("jump", jump);
                    intent.setClass(activity, TwoLevelActivity.class);
                    startActivity(intent);
                } catch (Exception ignored) {
                }
                break;
            case R.id.track_retail_time_layout:
                // The dialog opens only after date lists exist. It shows codes with the current
                // index preselected, and a pick stores the new index and reloads.
                if (currentData != null && currentData.names.size() > 0) {
                    DateListSelectorDialog dialog = new DateListSelectorDialog(activity);
                    dialog.showList(activity, currentData.codes, currentData.index
                            , new DateListSelectorDialog.DateListSelectorListener() {
                                @Override
                                public void onItemSelected(int position) {
                                    currentData.index = position;
                                    loadInstitutionData();
                                }
                            });
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gson is created in onCreate so it exists before loadData or any view callback serialises
        // state.
        gson = new Gson();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_track_stock, container, false);
        rootScrollView = (ScrollView) view.findViewById(R.id.track_stock_root);
        searchButton = (Button) view.findViewById(R.id.search_track_btn);
        timeText = (TextView) view.findViewById(R.id.track_retail_time);
        nameText = (TextView) view.findViewById(R.id.track_retail_name_tv);
        tipText = (TextView) view.findViewById(R.id.track_retail_tip_tv);
        checkBox = (CheckBox) view.findViewById(R.id.track_retail_check);
        resultLayout = (LinearLayout) view.findViewById(R.id.track_retail_layout);
        tabCloudLayout = (TabCloudLayout) view.findViewById(R.id.track_stock_tab);
        institutionList = (ScrollListView) view.findViewById(R.id.institution_search_hot);
        // a new list view has no adapter yet: showResults sets a new one on it
        institutionAdapter = null;
        institutionLayout = (LinearLayout) view.findViewById(R.id.track_institution_layout);
        institutionTipText = (TextView) view.findViewById(R.id.track_institution_tip_tv);
        tabCloudLayout.setChildVerticalSpace(CalculateUtils.dpToPx(activity, 5.0F));
        view.findViewById(R.id.track_retail_input_layout).setOnClickListener(this);
        view.findViewById(R.id.track_retail_time_layout).setOnClickListener(this);
        searchButton.setOnClickListener(this);
        // The first change after the flag is cleared only arms the listener. Every later change
        // reloads with the new IsPer value.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                @Override
                                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                    // 未启用时仅启用监听，不刷新数据
                                                    if (!checkListenerArmed)
                                                        checkListenerArmed = true;
                                                    else
                                                        loadInstitutionData();
                                                }
                                            }
        );
        return view;
    }
}
