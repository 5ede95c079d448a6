/*
 * Configures a BaseChildFragment with child type 1 and the GetZhuangGu request names, overriding
 * nothing else.
 */
package com.ft.lhb.app.main.subscribe;

import com.ft.lhb.app.main.subscribe.child.BaseChildFragment;

public class ZGFragment extends BaseChildFragment {

    @Override
    protected int getChildType() {
        return 1;
    }

    @Override
    public String getRequestUrl() {
        return "GetZhuangGu";
    }

    @Override
    public String getRequestParams() {
        return "GetZhuangGuByDay";
    }
}
