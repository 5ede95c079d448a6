/*
 * Configures an empty-state row from the group code passed in. Codes 1, 2 and 3 pick a login tip
 * and make the button open login; codes 9 and 12 pick another tip, relabel the button and make it
 * open the hot group page instead.
 */
package com.ft.lhb.app.main.subscribe.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ft.lhb.R;
import com.ft.lhb.utils.JumpUtils;

public class ParentLoginHolder extends RecyclerView.ViewHolder {
    public ParentLoginHolder(View view, int grounp) {
        super(view);
        TextView tip = (TextView) view.findViewById(R.id.subscribe_login_tip);
        // Any other code keeps the layout's tip text and still gets the login button.
        switch (grounp) {
            case 1:
                tip.setText(R.string.subscribe_login_tip_zg);
                break;
            case 2:
                tip.setText(R.string.subscribe_login_tip_yz);
                break;
            case 3:
                tip.setText(R.string.subscribe_login_tip_zdy);
                break;
            case 9:
                showTip(tip, (TextView) view.findViewById(R.id.subscribe_login_btn), R.string.subscribe_hot_group_tip_zdy);
                // Returning here skips the login listener below, so the hot group listener set by
                // showTip stays on the button.
                return;
            case 12:
                showTip(tip, (TextView) view.findViewById(R.id.subscribe_login_btn), R.string.subscribe_null_list_tip_zdy);
                return;
        }
        view.findViewById(R.id.subscribe_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtils.openLogin(v.getContext());
            }
        });
    }

    private void showTip(TextView tip, TextView login, int tipResource) {
        tip.setText(tipResource);
        login.setText(R.string.hot_group);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JumpUtils.openHotGroup(view.getContext());
            }
        });
    }
}
