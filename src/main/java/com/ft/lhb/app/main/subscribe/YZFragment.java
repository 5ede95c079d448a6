/*
 * Configures a BaseChildFragment with child type 2 and the GetYiXian request names, overriding
 * nothing else.
 */
package com.ft.lhb.app.main.subscribe;

import com.ft.lhb.app.main.subscribe.child.BaseChildFragment;

public class YZFragment extends BaseChildFragment {

    @Override
    protected int getChildType() {
        return 2;
    }

    @Override
    public String getRequestUrl() {
        return "GetYiXian";
    }

    @Override
    public String getRequestParams() {
        return "GetYiXianByDay";
    }
}
