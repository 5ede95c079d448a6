/*
 * Builds the parameter maps for API calls, where each map names the server controller under "c"
 * and the action under "a", followed by the call's own fields. Maps come from two sources:
 * buildRequest and buildUserRequest make fresh maps through newParamMap, while the login, password
 * and phone-binding methods take maps from the ParamsHelper pool and RSA-encrypt selected fields,
 * tagging them with EncryptType "RSA". buildUserRequest and createUserParams also add the current
 * user's UserID and Token. Both local builders return null after bad input, so a caller can get
 * null instead of a partial map. Maps sent through HttpUtils get DeviceID and Apiv added there and
 * are cleared back into the ParamsHelper pool after the response.
 */
package com.ft.lhb.network;

import com.ft.lhb.MyApplication;
import com.ft.lhb.often.Config;
import com.ft.lhb.utils.NoticeUtils;
import com.ft.lhb.utils.RSAUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpMap {

    /**
     * Reads params as alternating key, value pairs; for example ("Type", "1") yields {c, a,
     * Type=1}. An odd count returns null with no notice. A null key or value in any pair shows a
     * notice naming controller and action, then discards the whole map. The check comes before put
     * because the ConcurrentHashMap from newParamMap throws NullPointerException on a null key or
     * value.
     */
    private static Map<String, String> buildRequest(String controller, String action, String... params) {
        Map<String, String> map = null;
        if (params.length % 2 == 0) {
            map = newParamMap(controller, action);
            for (int i = 0; i < params.length; i += 2) {
                if (params[i] != null && params[i + 1] != null) {
                    map.put(params[i], params[i + 1]);
                } else {
                    NoticeUtils.showMessage(MyApplication.getInstance(), "\u8bf7\u6c42\u53c2\u6570\u51fa\u9519\uff1a" + controller + "-" + action);
                    map = null;
                    break;
                }
            }
        }
        return map;
    }

    public static Map<String, String> getAppVersion() {
        // Needs no user fields, so it works before login.
        return buildRequest("SysAppVersion", "GetInfo", "Type", "1");
    }

    //验证码登陆时的注册
    public static Map<String, String> register(String phone, String nickname, String verification, String password, String clientId) {
        Map<String, String> map = ParamsHelper.getInstance().createParams("Login2", "Register");
        map.put("Phone", RSAUtil.encrypt(phone));
        map.put("Verify", verification);
        // The nickname is sent under the key "Name", and only the phone and password are RSA
        // encrypted.
        map.put("Name", nickname);
        map.put("Password", RSAUtil.encrypt(password));
        // A null clientId becomes an empty string, because put on a ConcurrentHashMap throws on a
        // null value.
        map.put("ClientID", clientId == null ? "" : clientId);
        map.put("EncryptType", "RSA");
        return map;
    }

    //密码登陆
    public static Map<String, String> login(String phone, String password, String clientId) {
        Map<String, String> map = ParamsHelper.getInstance().createParams("Login2", "LoginDo");
        map.put("Phone", RSAUtil.encrypt(phone));
        map.put("Password", RSAUtil.encrypt(password));
        map.put("ClientID", clientId == null ? "" : clientId);
        map.put("EncryptType", "RSA");
        return map;
    }

    //手机登陆——发送验证码
    public static Map<String, String> sendVerify(String phone, String code) {
        Map<String, String> map = ParamsHelper.getInstance().createParams("Login2", "SendVerify");
        map.put("Phone", RSAUtil.encrypt(phone));
        // The check code is sent as given; only the phone is encrypted.
        map.put("CheckCode", code);
        map.put("EncryptType", "RSA");
        return map;
    }

    //判断验证码正确
    public static Map<String, String> judgeVerify(String phone, String verification) {
        Map<String, String> map = ParamsHelper.getInstance().createParams("Login2", "JudgeVerify");
        map.put("Phone", RSAUtil.encrypt(phone));
        map.put("Verify", verification);
        return map;
    }

    //取得微信token
    public static Map<String, String> getWxToken(String code, String clientId) {
        Map<String, String> map = ParamsHelper.getInstance().createParams("WxOAuth2", "GetToken");
        // The OAuth code is encrypted and sent under the lower-case key "code".
        map.put("code", RSAUtil.encrypt(code));
        map.put("ClientID", clientId == null ? "" : clientId);
        map.put("EncryptType", "RSA");
        return map;
    }

    //QQ登录
    public static Map<String, String> qqLogin(String openid, String access_token, String clientId) {
        Map<String, String> map = ParamsHelper.getInstance().createParams("QQOAuth2", "Login");
        map.put("openid", RSAUtil.encrypt(openid));
        map.put("access_token", RSAUtil.encrypt(access_token));
        map.put("ClientID", clientId == null ? "" : clientId);
        map.put("EncryptType", "RSA");
        return map;
    }

    //微博登录
    public static Map<String, String> wbLogin(String uid, String access_token, String clientId) {
        Map<String, String> map = ParamsHelper.getInstance().createParams("WbOAuth2", "Login");
        map.put("uid", RSAUtil.encrypt(uid));
        map.put("access_token", RSAUtil.encrypt(access_token));
        map.put("ClientID", clientId == null ? "" : clientId);
        map.put("EncryptType", "RSA");
        return map;
    }

    //忘记密码
    public static Map<String, String> fogetPassword(String phone) {
        Map<String, String> map = ParamsHelper.getInstance().createParams("Login2", "ForgetPassword");
        map.put("Phone", RSAUtil.encrypt(phone));
        map.put("EncryptType", "RSA");
        return map;
    }

    //重置密码
    public static Map<String, String> resetPassword(String phone, String verify, String password) {
        Map<String, String> map = ParamsHelper.getInstance().createParams("Login2", "ResetPassword");
        map.put("Phone", RSAUtil.encrypt(phone));
        map.put("Verify", verify);
        map.put("Password", RSAUtil.encrypt(password));
        map.put("EncryptType", "RSA");
        return map;
    }

    /**
     * Both the UserID and the Token from the application's user info must be non-null; otherwise
     * it shows a notice naming controller and action and returns null. Pair handling matches
     * buildRequest. With no pairs, as in unlockBusinessGroup, the result is just c, a, UserID and
     * Token.
     */
    private static Map<String, String> buildUserRequest(String controller, String action, String... params) {
        Map<String, String> map = null;
        if (MyApplication.getInstance().getUserInfo().getUserId() != null && MyApplication.getInstance().getUserInfo().getToken() != null) {
            Map<String, String> userMap = newParamMap(controller, action);
            userMap.put("UserID", MyApplication.getInstance().getUserInfo().getUserId());
            userMap.put("Token", MyApplication.getInstance().getUserInfo().getToken());
            // map is assigned only after the pair count proves even, so an odd count returns null
            // with no notice, even though user info was present.
            if (params != null && params.length % 2 == 0) {
                map = userMap;
                for (int i = 0; i < params.length; i += 2) {
                    if (params[i] != null && params[i + 1] != null) {
                        map.put(params[i], params[i + 1]);
                    } else {
                        NoticeUtils.showMessage(MyApplication.getInstance(), "\u8bf7\u6c42\u53c2\u6570\u51fa\u9519\uff1a" + controller + "-" + action);
                        map = null;
                        break;
                    }

                }
            }
        } else {
            NoticeUtils.showMessage(MyApplication.getInstance(), "\u8bf7\u6c42\u65f6\u83b7\u53d6\u7528\u6237\u4fe1\u606f\u5931\u8d25\uff1a" + controller + "-" + action);
        }
        return map;
    }

    private static Map<String, String> newParamMap(String controller, String action) {
        // This map is newly created rather than taken from the pool, yet HttpUtils.finishRequest
        // still releases it into the ParamsHelper pool after sending.
        Map<String, String> map = new ConcurrentHashMap<String, String>();
        map.put("c", controller);
        map.put("a", action);
        return map;
    }

    //修改密码
    public static Map<String, String> modPassword(String oldPassword, String newPassword) {
        // createUserParams reads the token from getToken(), that is getUserInfo().getToken(), as
        // buildUserRequest does.
        Map<String, String> map = ParamsHelper.getInstance().createUserParams("Login2", "ModPassword");
        map.put("oldPassword", RSAUtil.encrypt(oldPassword));
        map.put("newPassWord", RSAUtil.encrypt(newPassword));
        map.put("EncryptType", "RSA");
        return map;
    }

    /**
     * Only actions 1 to 7 build a request, and any other number returns null. Actions 4 to 7 all
     * send RewardCoin with value as Type, so the action number itself is not sent. id is read only
     * by action 3: userAction(3, null, 42) sends MessageID "42". A null value for actions 1, 2 or
     * 4 to 7 trips the null check and gives null.
     */
    public static Map<String, String> userAction(int action, String value, int id) {
        Map<String, String> map = null;
        switch (action) {
            case 1://修改用户名
                map = buildUserRequest("UserInfo", "ModUser", "key", "Name", "val", value);
                break;
            case 2://邀请用户
                map = buildUserRequest("UserInfo", "Invite", "Code", value);
                break;
            case 3://取得消息
                map = buildUserRequest("UserInfo", "GetInfo", "MessageID", String.valueOf(id));
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                map = buildUserRequest("UserInfo", "RewardCoin", "Type", value); //领取金币奖励
                break;
        }
        return map;
    }

    //领取赠送金币
    public static Map<String, String> giveCoin(String GiveLhbId) {
        // Type is fixed at "8" for this reward, sent with the GiveLhbID.
        return buildUserRequest("UserInfo", "RewardCoin", "Type", "8", "GiveLhbID", GiveLhbId);
    }

    //关注股票请求
    public static Map<String, String> businessAction(int type, String code) {
        // Types 1 to 3 choose the controller and action for the same BusinessID field, and any
        // other type returns null.
        Map<String, String> map = null;
        switch (type) {
            case 1://取得一支股票的信息
                map = buildUserRequest("Business", "GetOneBusinessInfo", "BusinessID", code);
                break;
            case 2:
                map = buildUserRequest("UserBusiness", "DelBusiness", "BusinessID", code); //取消关注
                break;
            case 3:
                map = buildUserRequest("UserBusiness", "AddBusiness", "BusinessID", code); //关注
                break;
        }
        return map;
    }

    //解锁板块
    public static Map<String, String> unlockBusinessGroup() {
        return buildUserRequest("BusinessGroup", "UnlockBuesinessGroup");
    }

    //移动笔记
    public static Map<String, String> moveNote(String id, String content) {
        return buildUserRequest("UserBusiness", "MoveNotes", "BusinessID", id, "Content", content);
    }

    public static Map<String, String> getShareComp(int type) {
        // Types 0 and 1 both send Type "1"; every other type sends no Type field at all.
        if (type == 0 || type == 1) {
            return buildUserRequest("UserInfo", "ShareComp", "Type", "1");
        } else {
            return buildUserRequest("UserInfo", "ShareComp");
        }

    }

    //搜索股票列表请求
    public static Map<String, String> searchNameList(String keyword, String index) {
        // The page size "st" is fixed at 20; a null keyword or index discards the request.
        return buildRequest("Search", "NameList", "keyword", keyword, "Index", index, "st", 20 + "");
    }

    //绑定手机号
    public static Map<String, String> bindPhone(String phone, String verify, String password) {
        Map<String, String> map = ParamsHelper.getInstance().createUserParams("Login2", "BindingPhone");
        map.put("Phone", RSAUtil.encrypt(phone));
        map.put("Verify", verify);
        map.put("Password", RSAUtil.encrypt(password));
        map.put("EncryptType", "RSA");
        return map;
    }

    //绑定手机号发送验证码
    public static Map<String, String> sendBindingPhoneVerify(String phone) {
        Map<String, String> map = ParamsHelper.getInstance().createUserParams("Login2", "BindingPhoneSendVerify");
        map.put("Phone", RSAUtil.encrypt(phone));
        map.put("EncryptType", "RSA");
        return map;
    }

    //获取未读消息数
    public static Map<String, String> getUnreadNum() {
        // PhoneOS is "0" here, while registerDeviceToken sends "2"; the version comes from
        // Config.versionName.
        return buildUserRequest("UserNews", "UnreadNum", "PhoneOS", "0", "Version", Config.versionName);
    }

    //查询领取首次转发状态
    public static Map<String, String> getFirstShare(String type) {
        return buildUserRequest("UserInfo", "GetFirstShare", "Status", type);
    }

    public static Map<String, String> setMessageSetting(String Key, String Val) {
        return buildUserRequest("UserInfo", "MessageSetting", "Key", Key, "Val", Val);
    }

    //完成任务
    public static Map<String, String> doTask(String param) {
        return buildUserRequest("Point", "DoTask", "Key", param);
    }

    //综合搜索请求
    public static Map<String, String> searchQuery(String keyword, String type) {
        // A null type leaves the Type pair out, because passing null would trip buildRequest's
        // null check and return no map.
        if (type == null)
            return buildRequest("Search", "Query", "keyword", keyword);
        return buildRequest("Search", "Query", "Type", type, "keyword", keyword);
    }

    //获取当前最新股票数据
    public static Map<String, String> getStockVersion(String code) {
        return buildRequest("SysStockVersion", "GetJsonInfo", "VersionCode", code);
    }

    //上报推送设备token
    public static Map<String, String> registerDeviceToken(String version, String deviceToken, String tokenType) {
        // All three arguments must be non-null, or buildRequest returns null.
        return buildRequest("Push", "DeviceToken", "PhoneOS", "2", "Version", version, "DeviceToken", deviceToken, "TokenType", tokenType);
    }

    //  获取推荐股票
    public static Map<String, String> getTodayTopList(String type) {
        // Same null handling as searchQuery: a null type drops the Type pair.
        if (type == null)
            return buildRequest("Search", "TodayTopList");
        else
            return buildRequest("Search", "TodayTopList", "Type", type);
    }


}
