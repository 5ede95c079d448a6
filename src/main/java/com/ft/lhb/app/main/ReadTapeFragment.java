package com.ft.lhb.app.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ft.lhb.R;
import com.ft.lhb.app.common.web.WebViewFragment;

/**
 * 看盘页
 */
public class ReadTapeFragment extends WebViewFragment{

    private String tapeId;
    public void setTapeId(String tapeId){

        this.tapeId = tapeId;
    }

    @Override
    protected View createContentView() {
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View headView = layoutInflater.inflate(R.layout.layout_readtap_head, null);
        linearLayout.addView(headView);
        // The fixed header sits above the web content in a vertical stack. webViewLayout must
        // already exist at this point.
        linearLayout.addView(webViewLayout.getRootView());
        // A clickable root consumes touches, so taps do not fall through to views underneath.
        linearLayout.setClickable(true);
        return linearLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The page URL is fixed and loaded once the view is created.
        webViewLayout.loadUrl("https://app.example/w10/web/MainTrack.html");
    }
}
