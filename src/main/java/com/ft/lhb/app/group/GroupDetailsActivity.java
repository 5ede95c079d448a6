/*
 * Shows a group's detail page in a web view whose title comes from the jump's params, with a
 * header icon that toggles screen orientation. The icon is visible in portrait and hidden in
 * landscape. The web content is set up on the first orientation callback if it has not been set up
 * yet.
 */
package com.ft.lhb.app.group;

import android.annotation.SuppressLint;
import android.view.View;

import com.ft.lhb.R;
import com.ft.lhb.app.common.web.ScreenWebViewActivity;
import com.ft.lhb.utils.CalculateUtils;

public class GroupDetailsActivity extends ScreenWebViewActivity {

    // the detail icon is hidden in landscape and shown otherwise
    private void setDetailVisible(boolean isLandscape) {
        setTitleText(this.jsJump.getParams());
        if (!isLandscape) {
            this.webViewImage.setVisibility(View.VISIBLE);
        } else {
            this.webViewImage.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onScreenOrientationChanged(boolean isLandscape) {
        if (isLandscape) {
            setDetailVisible(true);
        } else {
            setDetailVisible(false);
            setTitleText(this.jsJump.getParams());
        }
        // Builds the page when the orientation callback arrives before the web layout exists.
        if (this.webViewLayout == null) {
            initJumpData();
        }
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    protected void initJumpData() {
        super.initJumpData();
        this.webViewImage.setImageResource(R.mipmap.group_detail);
        // Right padding of 5dp, converted to pixels for the device's density.
        this.webViewImage.setPadding(0, 0, CalculateUtils.dpToPx(this, 5.0f), 0);
        this.webViewImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The icon does nothing when no screen switcher is set.
                if (GroupDetailsActivity.this.screenSwitch != null) {
                    GroupDetailsActivity.this.screenSwitch.checkOrientation();
                }
            }
        });
        setDetailVisible(false);
    }
}
