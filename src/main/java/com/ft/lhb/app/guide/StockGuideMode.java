package com.ft.lhb.app.guide;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ft.lhb.R;
import com.ft.lhb.app.main.bean.WebGuideBean;
import com.ft.lhb.utils.CalculateUtils;
import com.ft.lhb.utils.PreferencesUtils;

/**
 * 个股界面引导页
 */
public class StockGuideMode {

    private View guideView1;
    private View guideView2;
    private WebGuideBean[] guideBeans;
    private Context context;

    public StockGuideMode(final View rootView, WebGuideBean[] beans, final OnGuideStatusChangeListener listener) {
        guideView1 = rootView.findViewById(R.id.stock_guide_1);
        guideView2 = rootView.findViewById(R.id.stock_guide_2);
        guideBeans = beans;
        context = rootView.getContext();
        // Unlike IndexGuideMode, the sums are done in dp and converted once. For example, a
        // y of 100 gives 45 + 100 - 7 = 138dp.
        setViewHeight(rootView.findViewById(R.id.index_guide_top), CalculateUtils.dpToPx(context, 45 + beans[0].y - 7));
        setViewHeight(rootView.findViewById(R.id.index_guide_content), CalculateUtils.dpToPx(rootView.getContext(), 47 + beans[0].height + 7));
        guideView1.setVisibility(View.VISIBLE);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // guideView1 being GONE means step two is already showing, so this tap finishes
                // the guide.
                if (guideView1.getVisibility() == View.GONE) {
                    rootView.setVisibility(View.GONE);
                    PreferencesUtils.putBoolean("LHDS_PREFS", context,"Stock_Guide", true);
                    if (listener != null) {
                        listener.onGuideCompleted();
                    }
                } else {
                    guideView1.setVisibility(View.GONE);
                    // Only a cast to FrameLayout.LayoutParams is done here, so guideView2's parent
                    // must be a FrameLayout.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) guideView2.getLayoutParams();
                    // The top margin puts guide two y dp below the 45dp header. The right
                    // margin is half of width minus 10dp, and it uses integer division, so a
                    // width of 61 gives 20dp.
                    params.setMargins(params.leftMargin, CalculateUtils.dpToPx(context, guideBeans[1].y) + CalculateUtils.dpToPx (context, 45),  CalculateUtils.dpToPx (context, guideBeans[1].width / 2  - 10), 0);
                    guideView2.setLayoutParams(params);
                    guideView2.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 设置view的高度
     */
    private void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams mParams = view.getLayoutParams();
        mParams.height = height;
        view.setLayoutParams(mParams);
    }

}
