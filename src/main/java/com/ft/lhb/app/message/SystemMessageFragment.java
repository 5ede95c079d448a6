/*
 * System message tab: requests the AppNews list through the shared paging in MessageFragment and,
 * when a message is tapped, opens a target chosen by its type.
 */
package com.ft.lhb.app.message;

import android.content.Intent;

import com.ft.lhb.app.MainActivity;
import com.ft.lhb.app.common.DialogHelper;
import com.ft.lhb.app.common.entity.JsJump;
import com.ft.lhb.app.web.PushWebActivity;
import com.ft.lhb.app.web.StockActivity;
import com.ft.lhb.network.ParamsHelper;
import com.ft.lhb.often.Config;
import com.ft.lhb.push.dao.PushInfo;

import java.util.Map;

/**
 * 系统消息类别
 */
public class SystemMessageFragment extends MessageFragment {

    @Override
    protected void onMessageClick(MessageBean bean, int position) {
        switch (bean.getType()) {
            case 22://系统消息
                // Type 22 without a URL starting with http shows the content in a one-button
                // dialog; otherwise the URL opens in PushWebActivity.
                if (bean.getURL() == null || !bean.getURL().startsWith("http")) {
                    DialogHelper.getInstance().showOneButtonDialog(activity, null, true,
                            bean.getContent(), "系统消息");
                    return;
                }
                JsJump jump = new JsJump();
                jump.setParams("消 息");
                jump.setAction(bean.getURL());
                Intent intent = new Intent(activity, PushWebActivity.class);
                intent.putExtra("jump", jump);
                startActivity(intent);
                break;
            // Types 23 and 24 open StockActivity titled with the stock name; both pass the stock
            // ID in the page query and differ only in which page they load.
            case 23://行情
            case 24://详情
                intent = new Intent();
                jump = new JsJump();
                jump.setParams(bean.getStockName());
                if (bean.getType() == 23) {
                    jump.setAction("https://page.market.example/w10/web/StockDetails2.html?SID=" + bean.getStockID());
                } else {
                    // 个股详情
                    jump.setAction("https://page.market.example/w10/web/StockDetails.html?SID=" + bean.getStockID());
                }
                intent.putExtra("jump", jump);
                intent.setClass(activity, StockActivity.class);
                startActivity(intent);
                break;
            case 25://看盘
                // Type 25 returns to MainActivity carrying a PushInfo of type 125; types with no
                // case do nothing.
                intent = new Intent();
                PushInfo push = new PushInfo();
                push.setType(125);
                intent.putExtra("push", push);
                intent.setClass(activity, MainActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected Map<String, String> buildParams() {
        Map<String, String> params = ParamsHelper.getInstance().createUserParams("UserInfo", "AppNews");
        // st asks for pageSize rows, the same size showMessages compares against to detect the
        // last page.
        params.put("st", String.valueOf(pageSize));
        // Index is the number of real messages shown, so the next page starts after them.
        params.put("Index", String.valueOf(messageCount()));
        params.put("Version", Config.versionName);
        params.put("PhoneOS", "0");
        return params;
    }
}
