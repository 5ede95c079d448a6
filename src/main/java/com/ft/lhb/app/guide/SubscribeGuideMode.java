/*
 * Walks the subscribe screen through its guide overlays, one step per tap on the root view. The
 * step counter chooses what each tap does: the menu overlay gives way to the zdy overlay, then zdy
 * to gf, then gf to the hot group overlay. On the fourth tap the root is hidden, Subscribe_Guide
 * is saved as true in LHDS_PREFS, and the listener is told the guide is done.
 */
package com.ft.lhb.app.guide;

import android.content.Context;
import android.view.View;

import com.ft.lhb.R;
import com.ft.lhb.utils.PreferencesUtils;

/**
 * 订阅界面引导页
 */
public class SubscribeGuideMode {

    private View gfView;
    private View zdyView;
    private View menuView;
    private View hotGroupView;
    private int step = 0;
    private Context context;

    public SubscribeGuideMode(final View rootView, final OnGuideStatusChangeListener listener) {
        context = rootView.getContext();
        gfView = rootView.findViewById(R.id.subscribe_guide_gf);
        zdyView = rootView.findViewById(R.id.subscribe_guide_zdy);
        menuView = rootView.findViewById(R.id.subscribe_guide_menu);
        hotGroupView = rootView.findViewById(R.id.subscribe_guide_hot_group);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (step) {
                    case 0:
                        menuView.setVisibility(View.GONE);
                        zdyView.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        zdyView.setVisibility(View.GONE);
                        gfView.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        gfView.setVisibility(View.GONE);
                        hotGroupView.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        rootView.setVisibility(View.GONE);
                        PreferencesUtils.putBoolean("LHDS_PREFS", context, "Subscribe_Guide", true);
                        if (listener != null) {
                            listener.onGuideCompleted();
                        }
                        break;
                }
                // The counter goes up after the switch, so each tap moves on to the next case;
                // values past 3 match no case and do nothing.
                step++;
            }
        });
    }


}
