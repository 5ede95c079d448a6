/*
 * Lets the user put one business item, passed in as a serialized "jump" extra, into one of their
 * custom groups. On creation the views are bound first, then the server's group list for that item
 * is fetched. The response callback sets the group limit, toggles the create and add buttons, and
 * fills an AddGroupAdapter whose list view is stretched to its full content height. Tapping add
 * sends an add request for each selected group and closes the screen on success. Create and each
 * row's setting button open GroupSettingActivity with request code 109, and its result either
 * patches the shown list in place or triggers a reload.
 */
package com.ft.lhb.app.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ft.lhb.R;
import com.ft.lhb.app.common.base.PageActivity;
import com.ft.lhb.app.common.entity.Group;
import com.ft.lhb.app.common.entity.JsJump;
import com.ft.lhb.network.ParamsHelper;
import com.ft.lhb.network.RequestBuilder;
import com.ft.lhb.network.callback.JsonCallBack;
import com.ft.lhb.utils.CalculateUtils;
import com.ft.lhb.utils.LogUtils;
import com.ft.lhb.utils.NoticeUtils;
import com.ft.lhb.utils.PreferencesUtils;
import com.ft.lhb.utils.ResouceUtils;
import com.ft.lhb.utils.UpLoadCarsh;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AddGroupActvity extends PageActivity implements View.OnClickListener {

    private ListView listView;
    private TextView createText;
    private TextView addText;
    private View addGroupView;
    private JsJump jump;
    private AddGroupAdapter adapter;
    /**
     * Maximum number of groups before create is hidden; it is 5 until the server's "GroupLimit"
     * replaces it in loadGroupList.
     */
    private int groupLimit = 5;

    private void setupHeader() {
        // The jump's params are the item's display name shown in the header, and its action is the
        // business ID sent with every request; a missing extra makes this throw.
        jump = (JsJump) getIntent().getSerializableExtra("jump");
        ((TextView) findViewById(R.id.addgroup_name)).setText(Html.fromHtml(String.format("将  <font color=\"#2c8ce7\">\"%1s\"</font> 添加到自定义组合", jump.getParams())));
        // Must run after initViews, since the response callback touches listView and the button
        // views.
        loadGroupList();
    }

    private void fitListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int count = listAdapter.getCount();
            int listViewHeight = 0;
            for (int i = 0; i < count; i++) {
                View listItem = listAdapter.getView(i, null, listView);
                // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
                listItem.measure(0, 0);
                listViewHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Adds the row heights and the gaps between rows: three rows of 60px with a 2px
            // divider give 180 + 2 × 2 = 184px, so the list shows every row without scrolling
            // itself.
            params.height = listViewHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
        }
    }

    private void addToGroup(String id) {
        Map<String, String> map = ParamsHelper.getInstance().createUserParams("UserBusinessGroup", "AddGroupBusiness");
        map.put("GroupID", id);
        map.put("BusinessID", jump.getAction());
        new RequestBuilder().setParams(map).setContext(this).setShowDialog(true).setCallBack(new JsonCallBack() {

            @Override
            public void onFailure(int area, String msg) {
                NoticeUtils.showText(msg);
            }

            @Override
            public void onSuccess(JSONObject data) {
                NoticeUtils.showText(ResouceUtils.getStringById(R.string.add_success));
                // Sets the "isSubUpdate" flag in the "info" preferences so another screen can tell
                // that the groups changed.
                PreferencesUtils.putBoolean("info", AddGroupActvity.this, "isSubUpdate", true);
                AddGroupActvity.this.finish();
            }
        }).send();
    }

    /**
     * Returns true only for a negative size, after hiding add and the button container. At or
     * above the limit, e.g. 5 of 5, create and the container are hidden and add is left as it was.
     * Below the limit all three are shown.
     */
    private boolean updateButtonVisibility(int size) {
        if (size < 0) {
            this.addText.setVisibility(View.GONE);
            this.addGroupView.setVisibility(View.GONE);
            return true;
        } else if (size >= this.groupLimit) {
            this.createText.setVisibility(View.GONE);
            this.addGroupView.setVisibility(View.GONE);
        } else {
            this.addText.setVisibility(View.VISIBLE);
            this.createText.setVisibility(View.VISIBLE);
            this.addGroupView.setVisibility(View.VISIBLE);
        }
        return false;
    }

    private void initViews() {
        setTitleText(ResouceUtils.getStringById(R.string.add_to_group));
        listView = (ListView) findViewById(R.id.addgroup_listview);
        createText = (TextView) findViewById(R.id.addgroup_create);
        addText = (TextView) findViewById(R.id.addgroup_add);
        this.addGroupView = findViewById(R.id.addgroup_view);
        createText.setOnClickListener(this);
        addText.setOnClickListener(this);
    }

    private void loadGroupList() {
        Map<String, String> map = ParamsHelper.getInstance().createUserParams("UserBusinessGroup", "GetAddGroupList");
        map.put("BusinessID", jump.getAction());
        new RequestBuilder().setParams(map).setContext(this).setShowDialog(true).setCallBack(new JsonCallBack() {

            @Override
            public void onSuccess(JSONObject data) {
                // Without the key the previous limit, 5 at first, stays.
                if (data.containsKey("GroupLimit")) {
                    AddGroupActvity.this.groupLimit = data.getInteger("GroupLimit");
                }
                List<Group> groups = JSON.parseArray(data.getString("list"), Group.class);
                // Visibility is set from the list size before the adapter is built.
                AddGroupActvity.this.updateButtonVisibility(groups.size());
                AddGroupActvity.this.adapter = new AddGroupAdapter(AddGroupActvity.this, groups, AddGroupActvity.this.jump.getAction());
                AddGroupActvity.this.listView.setAdapter(AddGroupActvity.this.adapter);
                // Runs after setAdapter because the height is measured through
                // listView.getAdapter().
                AddGroupActvity.this.fitListViewHeight(AddGroupActvity.this.listView);
            }
        }).send();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.info(getClass().getName(), "add--->" + requestCode + "--" + resultCode + "--" + data);
        // Both the create button and each row's setting button start GroupSettingActivity with
        // 109, and that activity also answers with result code 109.
        if (requestCode == 109 && resultCode == 109) {
            Group newGroup = (Group) data.getSerializableExtra("group");
            // With no adapter yet, the new group goes into a fresh list.
            List<Group> groups = this.adapter != null ? this.adapter.getGroups() : new ArrayList<>();
            if (newGroup != null) {
                Iterator<Group> it = groups.iterator();
                while (true) {
                    // Reached only after every existing group was checked without an ID match, so
                    // the new group is appended and the limit check is rerun.
                    if (!it.hasNext()) {
                        groups.add(newGroup);
                        updateButtonVisibility(groups.size());
                        this.adapter = new AddGroupAdapter(this, groups, this.jump.getAction());
                        this.listView.setAdapter(this.adapter);
                        fitListViewHeight(this.listView);
                        break;
                    }
                    Group group = it.next();
                    // A matching ID means the settings page edited an existing group, so its flag,
                    // name and remaining count are copied onto the entry the list already holds.
                    if (CalculateUtils.equalsSafe(group.getId(), newGroup.getId())) {
                        group.setAdd(newGroup.isAdd());
                        group.setName(newGroup.getName());
                        group.setNum(newGroup.getNum());
                        this.adapter = new AddGroupAdapter(this, groups, this.jump.getAction());
                        this.listView.setAdapter(this.adapter);
                        fitListViewHeight(this.listView);
                        // an existing group was updated in place; no super call here
                        return;
                    }
                }
            } else {
                // No group extra came back, so the full list is fetched again from the server.
                loadGroupList();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.addgroup_create) {
            try {
                JsJump jump = new JsJump();
                jump.setParams(ResouceUtils.getStringById(R.string.build_group));
                // The name is URL-encoded as UTF-8 before going into the query; encode's checked
                // exception is why this block sits in a try.
                jump.setAction(String.format("https://page.app.example/w10/web/BuildGroup.html?DID=%1s&DName=%2s", this.jump.getAction(), URLEncoder.encode(this.jump.getParams(), "utf-8")));
                Intent intent = new Intent();
                intent.putExtra("jump", jump);
                intent.setClass(this, GroupSettingActivity.class);
                startActivityForResult(intent, 109);
            } catch (Exception ex) {
                UpLoadCarsh.reportCrash(ex, "AddGroupActivity_onClick");
                ex.printStackTrace();
            }
        } else if (id == R.id.addgroup_add && this.adapter != null) {
            // The adapter's image tap leaves only one group selected, so this normally sends one
            // request; with none selected, nothing happens.
            for (Group gr : this.adapter.getGroups()) {
                if (gr.isSelect()) {
                    addToGroup(gr.getId());
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addgroup);
        initViews();
        setupHeader();
    }
}
