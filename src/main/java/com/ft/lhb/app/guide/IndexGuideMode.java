package com.ft.lhb.app.guide;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.app.main.bean.WebGuideBean;
import com.ft.lhb.utils.CalculateUtils;
import com.ft.lhb.utils.PreferencesUtils;

/**
 * 指数界面引导页
 */
public class IndexGuideMode {

    private View topView;
    private View topContentView;
    private View contentView;
    private View menuView;
    private Context context;
    private WebGuideBean[] guideBeans;
    private final int contentOffset; // 内容区域附加高度 (47dp)
    private final int guidePadding; // 引导页间距 (7dp)
    private boolean expanded;

    /**
     * Needs at least two beans: index 0 sizes the first step and index 1 the second. The listener
     * may be null.
     */
    public IndexGuideMode(final View rootView, WebGuideBean[] beans, final OnGuideStatusChangeListener listener) {
        topView = rootView.findViewById(R.id.index_guide_top);
        topContentView = rootView.findViewById(R.id.index_guide_top_view);
        contentView = rootView.findViewById(R.id.index_guide_content);
        menuView = rootView.findViewById(R.id.index_guide_menu);
        guideBeans = beans;
        context = rootView.getContext();
        contentOffset = CalculateUtils.dpToPx(context, 47);
        guidePadding = CalculateUtils.dpToPx(context, 7);
        initLayout();
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap only expands to step two. The second tap hides the guide and
                // stores the "Index_Guide" flag so it is not shown again.
                if (expanded) {
                    rootView.setVisibility(View.GONE);
                    PreferencesUtils.putBoolean("LHDS_PREFS", context, "Index_Guide", true);
                    if (listener != null) {
                        listener.onGuideCompleted();
                    }
                } else {
                    expanded = true;
                    expand();
                }
            }
        });
    }

    /**
     * 跳转到第二步引导
     */
    private void expand() {
        // 如果引导二的位置超出可见高度，则向下滚动到相应位置
        int height = MyApplication.getInstance().getWebView().getHeight();
        // The bottom of guide two is y + height in dp. If the web view is shorter
        // than that, it scrolls by the difference so the target can be seen.
        int currentOffset = CalculateUtils.dpToPx(context, guideBeans[1].height + guideBeans[1].y);
        if (height < currentOffset) {
            MyApplication.getInstance().getWebView().scrollTo(0, currentOffset - height);
        }
        // The top spacer fills the visible height plus the 45dp header, minus the target's height
        // and both 7dp paddings. This places the content box just over the target.
        setViewHeight(topView, height + CalculateUtils.dpToPx(context, 45) - CalculateUtils.dpToPx(context, guideBeans[1].height) - guidePadding * 2);
        // The box height times density is the same as dpToPx here, up to rounding. The view height
        // adds the 47dp extra and one padding.
        setViewHeight(contentView, (int) (guideBeans[1].height * CalculateUtils.getDensity(context)) + contentOffset + guidePadding);
        menuView.setVisibility(View.GONE);
        topContentView.setVisibility(View.VISIBLE);
    }

    /**
     * 设置view的高度
     */
    private void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams mParams = view.getLayoutParams();
        mParams.height = height;
        view.setLayoutParams(mParams);
    }

    /**
     * 初始化布局
     */
    private void initLayout() {

        // y is in dp, as in expand(): the top spacer is the 45dp header plus y.
        int currentOffset = CalculateUtils.dpToPx(context, 45 + guideBeans[0].y) - guidePadding;

        setViewHeight(topView, currentOffset);

        setViewHeight(contentView, (int) (guideBeans[0].height * CalculateUtils.getDensity(context)) + contentOffset + guidePadding);

    }

}
