/*
 * Binds each Group to a row showing its name, remaining slots, an "already added" marker and a
 * selector image, and keeps single selection across the list. Rows use businessId when building
 * the settings page address.
 */
package com.ft.lhb.app.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ft.lhb.R;
import com.ft.lhb.app.common.entity.Group;
import com.ft.lhb.app.common.entity.JsJump;
import com.ft.lhb.often.adapter.CommonAdapter;
import com.ft.lhb.often.adapter.ViewHolder;
import com.ft.lhb.utils.ResouceUtils;

import java.util.List;

public class AddGroupAdapter extends CommonAdapter<Group> {

    private String businessId;

    public AddGroupAdapter(Context context, List<Group> groups, String did) {
        super(context, groups, R.layout.item_addgroup_list);
        this.businessId = did;
    }

    /**
     * Hands back the adapter's items list; AddGroupActvity reads selections from it and edits or
     * appends its entries in onActivityResult.
     */
    public List<Group> getGroups() {
        return items;
    }

    @Override
    public void convert(ViewHolder viewHolder, final Group item) {
        if (item.isAdd()) {
            viewHolder.findView(R.id.addgroup_list_had).setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the row's layout the same whether or not the marker
            // shows.
            viewHolder.findView(R.id.addgroup_list_had).setVisibility(View.INVISIBLE);
        }
        ImageView imageView = (ImageView) viewHolder.findView(R.id.addgroup_list_img);
        // The listener is set even on unclickable images; setClickable(false) below is what blocks
        // the taps, so it comes after setOnClickListener, which turns clickable on.
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears every selection, marks only the entry with the tapped ID, then redraws,
                // so at most one group is selected at a time when IDs are unique.
                for (Group g : AddGroupAdapter.this.items) {
                    g.setSelect(false);
                    if (g.getId().equals(item.getId())) {
                        g.setSelect(true);
                    }
                }
                AddGroupAdapter.this.notifyDataSetChanged();
            }
        });
        // A group with no slots left (num 0) or already holding the item cannot be picked; a
        // selected group shows the pressed image and ignores further taps.
        if (item.getNum() <= 0 || item.isAdd()) {
            imageView.setClickable(false);
            imageView.setImageResource(R.mipmap.group_unclick);
        } else if (item.isSelect()) {
            imageView.setClickable(false);
            imageView.setImageResource(R.mipmap.group_press);
        } else {
            imageView.setClickable(true);
            imageView.setImageResource(R.mipmap.group_normal);
        }
        viewHolder.setText(R.id.addgroup_list_num, String.format("剩余%1s个位置", Integer.valueOf(item.getNum())));
        viewHolder.setText(R.id.addgroup_list_name, item.getName());
        viewHolder.findView(R.id.addgroup_list_setting).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                JsJump jump = new JsJump();
                jump.setParams(ResouceUtils.getStringById(R.string.change_group));
                jump.setAction(String.format("https://page.app.example/w10/web/BuildGroup.html?CGID=%1s&DID=%2s", item.getId(), AddGroupAdapter.this.businessId));
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("jump", jump);
                intent.putExtras(bundle);
                // Request code 109 routes the result into the hosting activity's onActivityResult;
                // the cast needs mContext to be an Activity.
                intent.setClass(AddGroupAdapter.this.mContext, GroupSettingActivity.class);
                ((Activity) AddGroupAdapter.this.mContext).startActivityForResult(intent, 109);
            }
        });
    }
}
