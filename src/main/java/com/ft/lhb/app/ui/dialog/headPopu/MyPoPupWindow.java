/*
 * Builds a popup window whose content is an inflated layout holding an arrow image and a vertical
 * container of rows. The constructor positions the arrow from the `direction` argument and sets
 * the popup to be focusable and dismissable by touches outside it. `setAdapter` fills the
 * container from a `PopupAdapter` and is where the content view is installed, so it has to be
 * called before `showAtView`. `showAtView` places the popup's top-left corner at the anchor's left
 * edge, just under the anchor.
 */
package com.ft.lhb.app.ui.dialog.headPopu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.utils.CalculateUtils;

/**
 * 自定义样式的弹出窗口
 */
public class MyPoPupWindow extends PopupWindow{

    private LayoutInflater inflater;
    private ViewGroup contentView;
    private LinearLayout itemContainer;
    private PopupAdapter adapter;
    private int direction; //箭头方向

    public MyPoPupWindow(Context context, int direction) {
        super(context);
        this.direction = direction;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = (ViewGroup)inflater.inflate(R.layout.popup_show_head_item,null);
        ImageView arrow = (ImageView)contentView.findViewById(R.id.popup_head_track);
        itemContainer = (LinearLayout)contentView.findViewById(R.id.popup_head_layut);
        // The cast requires the arrow's parent in the layout to be a RelativeLayout; if the arrow
        // has no params yet, wrap_content params are created instead.
        RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams)arrow.getLayoutParams();

        if (null == mLayoutParams)
            mLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Only LEFT and RIGHT are handled, and any other value leaves the arrow's params
        // unchanged; both cases give the arrow a negative 1dp bottom margin.
        switch (direction) {
            case Gravity.LEFT:
                mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                mLayoutParams.setMargins(CalculateUtils.dpToPx(context,8),0,0, -CalculateUtils.dpToPx(MyApplication.getInstance(),1));
                break;

            case Gravity.RIGHT:
                // RIGHT adds no alignment rule, only a 70dp left margin, so the arrow sits 70dp
                // from the left edge.
                mLayoutParams.setMargins(CalculateUtils.dpToPx(context,70),0,0,-CalculateUtils.dpToPx(MyApplication.getInstance(),1));
                break;
        }

        arrow.setLayoutParams(mLayoutParams);

        // Focusable and outside-touchable together let a touch outside the popup or the back key
        // dismiss it.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);

        // A non-null background is what makes outside-touch dismissal work on older Android
        // releases; transparent keeps it invisible.
        setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    public MyPoPupWindow(Context context){
        this(context, Gravity.RIGHT);
    }

    public void showAtView(View anchor){
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // The y value is the anchor's screen top plus its height minus 10dp, so the popup overlaps
        // the anchor's bottom by 10dp; e.g. at 3x density an anchor at y=200 with height 144 gives
        // 200+144-30=314.
        showAtLocation(anchor,Gravity.NO_GRAVITY,location[0],location[1]+anchor.getHeight()-CalculateUtils.dpToPx(MyApplication.getInstance(),10));
    }

    public void setAdapter(PopupAdapter adapter){
        if (null == adapter) {
            throw new NullPointerException("adapter cannot null");
        }

        this.adapter = adapter;
        int itemCount = adapter.getCount();
        // Clearing first makes a repeated call replace the rows rather than append to them;
        // convertView is always null, so each row is a new view.
        itemContainer.removeAllViews();
        for(int i = 0; i < itemCount; i++)
        {
            View v = adapter.getView(i,null);
            itemContainer.addView(v);
        }

        // The content view is installed only here, which is why the popup has no content until an
        // adapter is set.
        setContentView(contentView);
    }
}
