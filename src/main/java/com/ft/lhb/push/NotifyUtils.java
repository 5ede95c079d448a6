/*
 * Turns the user's voice and shock settings into Notification defaults bits, and parses a push
 * JSON string into a PushInfo. getNotifyMode maps the two "1" flags to a mode from 0 to 3.
 * getDefaultsFlag then maps mode 3 to -1, mode 2 to 1, mode 1 to 2, and anything else to -10,
 * which MyPushNotify treats as silent.
 */
package com.ft.lhb.push;

import android.text.TextUtils;

import com.ft.lhb.often.UserEntriy;
import com.ft.lhb.push.dao.PushInfo;
import com.ft.lhb.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyUtils {

    /**
     * @param user 用户
     * @return 1.表示有声音
     * 2.表示有震动
     * -10.表示不做处理既可
     * -1.表示全部启动
     */
    public static int getDefaultsFlag(UserEntriy user) {
        // The numbers cross over on purpose: vibrate mode 1 gives flag 2 and sound mode 2 gives
        // flag 1, so each flag matches the Notification DEFAULT_VIBRATE or DEFAULT_SOUND bit. For
        // example, voice "1" and shock "0" give mode 2, then flag 1, which is sound only.
        int flag = -10;
        switch (getNotifyMode(user)) {
            case 3://全部
                LogUtils.log("全部");
                flag = -1;
                break;
            case 1://震动
                LogUtils.log("震动");
                flag = 2;
                break;
            case 2://声音
                LogUtils.log("声音");
                flag = 1;
                break;
            default://静音
                LogUtils.log("静音");
                flag = -10;
                break;
        }
        return flag;

    }

    /**
     * 0.表示静音
     * 1.表示震动
     * 2.表示声音
     * 3.表示全部（读取出错时也返回3）
     *
     * @param user 用户
     * @return 通知方式
     */
    private static int getNotifyMode(UserEntriy user) {
        // Starts at 3, so a null user, a null voice or a null shock throws inside the try and
        // leaves every alert on.
        int mode = 3;
        try {
            if (user.getVoice().equals("1")
                    && user.getShock().equals("1"))
                mode = 3;
            else if (user.getVoice().equals("1"))
                mode = 2;
            else if (user.getShock().equals("1"))
                mode = 1;
            else
                mode = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mode;
    }

    /**
     * 将json对象的值转换成相应的对象
     *
     * @param json 推送的json内容
     * @return 推送信息
     */
    public static PushInfo parsePushInfo(String json) throws JSONException {
        // Type is required: getInt throws a JSONException if it is missing or not a number. Every
        // other key is optional and leaves its field unset.
        JSONObject object = new JSONObject(json);
        PushInfo info = new PushInfo();
        info.setType(object.getInt("Type"));
        if (object.has("Title"))
            info.setTitle(object.getString("Title"));
        if (object.has("Content"))
            info.setDescription(object.getString("Content"));
        // The URL is stored with setContent only when it is non-empty and starts with "http". Any
        // other value is dropped.
        if (object.has("URL")) {
            String url = object.getString("URL");//获取url
            if (!TextUtils.isEmpty(url) && url.startsWith("http"))
                info.setContent(url);
        }
        // Stock and gift fields are stored in the image, action and url properties of PushInfo, so
        // readers must use those getters to get them back.
        if (object.has("StockID"))
            info.setImage(object.getString("StockID"));//stockCode
        if (object.has("StockName"))
            info.setAction(object.getString("StockName"));//stockName
        if (object.has("GiveLhbID"))
            info.setUrl(object.getString("GiveLhbID"));//礼包id
        return info;
    }
}
