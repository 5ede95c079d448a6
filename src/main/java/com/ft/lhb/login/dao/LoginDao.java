/*
 * Turns server login data into the app's user record. saveLoginResult builds a new user from a
 * full login response, installs it in MyApplication and inserts it into the database. It then
 * requests the app-news list to store the newest id, and either opens the main screen or closes
 * the login screens, depending on loginFlowPending. updateUserInfo instead merges a partial
 * response into the current user, writing changed values to the database only for fields that
 * already had a value. Both read the same TodayPush block into an EveryShare.
 */
package com.ft.lhb.login.dao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.app.MainActivity;
import com.ft.lhb.app.common.IndexManager;
import com.ft.lhb.app.common.entity.EveryShare;
import com.ft.lhb.network.CallBack;
import com.ft.lhb.network.HttpUtils;
import com.ft.lhb.network.ParamsHelper;
import com.ft.lhb.often.DBHelper;
import com.ft.lhb.often.UserEntriy;
import com.ft.lhb.report.ReportHelper;
import com.ft.lhb.utils.NoticeUtils;
import com.ft.lhb.utils.PreferencesUtils;
import com.ft.lhb.utils.RSAUtil;
import com.ft.lhb.utils.ResouceUtils;
import com.ft.lhb.utils.UpLoadCarsh;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDao {

    /**
     * Starts true. When saveLoginResult reaches navigation with it false, it sets it back to true,
     * starts MainActivity and removes the current activity from IndexManager. When it is true, the
     * login activities are finished and the pages refreshed instead.
     */
    public static boolean loginFlowPending = true;

    /**
     * Merges fields from a server response into the user from MyApplication. For each key present,
     * nothing happens when the value equals the stored one. Otherwise the setter runs, and only if
     * the old value was non-null is the matching database column updated too. Example: old Name
     * "Ann" and response "Bob" updates both the name column and the object; old null and response
     * "Bob" sets the object only. A JSONException from any getString propagates and skips the
     * final setUser, but setters that already ran stay applied to the object.
     */
    public static UserEntriy updateUserInfo(Context context, JSONObject result) throws JSONException
    {
        UserEntriy userEntriy = MyApplication.getInstance().getUserInfo();

        //昵称
        if(result.has("Name"))
        {
            String name = result.getString("Name");
            if(userEntriy.getName() == null || !userEntriy.getName().equals(name))
            {
                if(userEntriy.getName() != null)
                {
                    DBHelper.getInstance(context).updateUserField("name", name);
                }

                userEntriy.setName(name);
            }
        }

        //lhb
        if(result.has("LongHuB"))
        {
            // Database column names do not always match the JSON keys: LongHuB is written to lhb,
            // InviteNum to invite_num and TodayPointed to today_pointed.
            String longHuB = result.getString("LongHuB");
            if(userEntriy.getLongHuB() == null || !userEntriy.getLongHuB().equals(longHuB))
            {
                if(userEntriy.getLongHuB() != null)
                {
                    DBHelper.getInstance(context).updateUserField("lhb", longHuB);
                }

                userEntriy.setLongHuB(longHuB);
            }
        }

        //InviteNum
        if(result.has("InviteNum"))
        {
            String inviteNum = result.getString("InviteNum");
            if(userEntriy.getInviteNum() == null || !userEntriy.getInviteNum().equals(inviteNum))
            {
                if(userEntriy.getInviteNum() != null)
                {
                    DBHelper.getInstance(context).updateUserField("invite_num", inviteNum);
                }

                userEntriy.setInviteNum(inviteNum);
            }
        }

        //InviteUser
        if(result.has("InviteUser"))
        {
            String inviteUser = result.getString("InviteUser");
            if(userEntriy.getInviteUser() == null || !userEntriy.getInviteUser().equals(inviteUser))
            {
                if(userEntriy.getInviteUser() != null)
                {
                    DBHelper.getInstance(context).updateUserField("invite_user", inviteUser);
                }

                userEntriy.setInviteUser(inviteUser);
            }
        }

        //CoinInviteCount
        if(result.has("CoinInviteCount"))
        {
            String coinInviteCount = result.getString("CoinInviteCount");
            if(userEntriy.getCoinInviteCount() == null || !userEntriy.getCoinInviteCount().equals(coinInviteCount))
            {
                if(userEntriy.getCoinInviteCount() != null)
                {
                    DBHelper.getInstance(context).updateUserField("coin_invite_count", coinInviteCount);
                }

                userEntriy.setCoinInviteCount(coinInviteCount);
            }
        }

        //CoinInviteCounted
        if(result.has("CoinInviteCounted"))
        {
            String coinInviteCounted = result.getString("CoinInviteCounted");
            if(userEntriy.getCoinInviteCounted() == null || !userEntriy.getCoinInviteCounted().equals(coinInviteCounted))
            {
                if(userEntriy.getCoinInviteCounted() != null)
                {
                    DBHelper.getInstance(context).updateUserField("coin_invite_counted", coinInviteCounted);
                }

                userEntriy.setCoinInviteCounted(coinInviteCounted);
            }
        }

        //SignPoint 签到的积分
        if(result.has("SignPoint"))
        {
            String signPoint = result.getString("SignPoint");
            if(userEntriy.getSignPoint() == null || !userEntriy.getSignPoint().equals(signPoint))
            {
                if(userEntriy.getSignPoint() != null)
                {
                    // The three sign fields use the JSON key itself as the column name.
                    DBHelper.getInstance(context).updateUserField("SignPoint", signPoint);
                }

                userEntriy.setSignPoint(signPoint);
            }
        }


        //SignCount
        if(result.has("SignCount"))
        {
            String signCount = result.getString("SignCount");
            if(userEntriy.getSignCount() == null || !userEntriy.getSignCount().equals(signCount))
            {
                if(userEntriy.getSignCount() != null)
                {
                    DBHelper.getInstance(context).updateUserField("SignCount", signCount);
                }

                userEntriy.setSignCount(signCount);
            }
        }

        //SignTomorrowPoint
        if(result.has("SignTomorrowPoint"))
        {
            String signTomorrowPoint = result.getString("SignTomorrowPoint");
            if(userEntriy.getSignTomorrowPoint() == null || !userEntriy.getSignTomorrowPoint().equals(signTomorrowPoint))
            {
                if(userEntriy.getSignTomorrowPoint() != null)
                {
                    DBHelper.getInstance(context).updateUserField("SignTomorrowPoint", signTomorrowPoint);
                }

                userEntriy.setSignTomorrowPoint(signTomorrowPoint);
            }
        }

        //TodayPointed
        if(result.has("TodayPointed"))
        {
            String todayPointed = result.getString("TodayPointed");
            if(userEntriy.getTodayPointed() == null || !userEntriy.getTodayPointed().equals(todayPointed))
            {
                if(userEntriy.getTodayPointed() != null)
                {
                    DBHelper.getInstance(context).updateUserField("today_pointed", todayPointed);
                }

                userEntriy.setTodayPointed(todayPointed);
            }
        }

        //SysInviteNum
        if(result.has("SysInviteNum"))
        {
            // From here on, fields change only the in-memory user; no database column is written
            // for them, even when an old value exists.
            String sysInviteNum = result.getString("SysInviteNum");
            if(userEntriy.getSysInviteNum() == null || !userEntriy.getSysInviteNum().equals(sysInviteNum))
            {
                userEntriy.setSysInviteNum(sysInviteNum);
            }
        }

        //TodayInviteNum
        if(result.has("TodayInviteNum"))
        {
            String todayInviteNum = result.getString("TodayInviteNum");
            if(userEntriy.getTodayInviteNum() == null || !userEntriy.getTodayInviteNum().equals(todayInviteNum))
            {
                userEntriy.setTodayInviteNum(todayInviteNum);
            }
        }

        //InvitePoint
        if(result.has("InvitePoint"))
        {
            String invitePoint = result.getString("InvitePoint");
            if(userEntriy.getInvitePoint() == null || !userEntriy.getInvitePoint().equals(invitePoint))
            {
                userEntriy.setInvitePoint(invitePoint);
            }
        }

        //BindingPhone 绑定手机
        if(result.has("BindingPhone"))
        {
            String bindingPhone = result.getString("BindingPhone");
            if(userEntriy.getBindingPhone() == null || !userEntriy.getBindingPhone().equals(bindingPhone))
            {
                userEntriy.setBindingPhone(bindingPhone);
            }
        }

        //BindingGet
        if(result.has("BindingGet"))
        {
            String bindingGet = result.getString("BindingGet");
            if(userEntriy.getBindingGet() == null || !userEntriy.getBindingGet().equals(bindingGet))
            {
                userEntriy.setBindingGet(bindingGet);
            }
        }

        //Desn
        if(result.has("Desn"))
        {
            String intro = result.getString("Desn");
            // Stored with setIntro, matching saveLoginResult, which also maps Desn to setIntro.
            if(userEntriy.getIntro() == null || !userEntriy.getIntro().equals(intro))
            {
                userEntriy.setIntro(intro);
            }
        }

        //TodayPush
        if(result.has("TodayPush"))
        {
            // TodayPush is parsed inside its own try. A missing member is reported under the tag
            // LoginDao_saveInviteData and skipped, and the share info is set only when every
            // member parsed. The other fields stay applied either way.
            try
            {
                EveryShare everyShare = new EveryShare();
                JSONObject share = result.getJSONObject("TodayPush");


                    // Finish "1" gives the completed label and any other value the unfinished one;
                    // IsDo "1" marks the share as done, any other value as not done.
                    String finish = share.getString("Finish");
                    if(finish != null && finish.equals("1"))//已完成
                    {
                        everyShare.setContent("已完成");
                    }
                    else
                    {
                        everyShare.setContent("未完成");
                    }


                    String isDo = share.getString("IsDo");
                    if(isDo != null && isDo.equals("1"))
                    {
                        everyShare.setShared(true);
                    }
                    else
                    {
                        everyShare.setShared(false);
                    }


                // Point goes to the status code, Logo to the image url and Desc to the QR code
                // url; saveLoginResult uses the same mapping.
                everyShare.setStatusCode(share.getString("Point"));
                everyShare.setUrl(share.getString("Url"));
                everyShare.setTitle(share.getString("Title"));
                everyShare.setImageUrl(share.getString("Logo"));
                everyShare.setQrCodeUrl(share.getString("Desc"));

                userEntriy.setShareInfo(everyShare);
            }
            catch (Exception e)
            {
                UpLoadCarsh.reportCrash(e ,"LoginDao_saveInviteData");
            }
        }

        // Reached only when no JSONException escaped above; the object is stored back in
        // MyApplication and returned.
        MyApplication.getInstance().setUser(userEntriy);

        return userEntriy;
    }

    /**
     * 保存登陆结果
     */
    public static void saveLoginResult(final Activity activity, JSONObject result) {
        // Builds a new user rather than merging into the current one. Every key read with
        // getString outside a has() check is required: UserID, Token, Phone, Name, EndTime,
        // IconUrl, LongHuB, RegTime, TodayPointed, CoinInviteCounted, CoinInviteCount, InviteUser,
        // InviteCode, InviteNum, and the MessageSettingVal object with its six keys. If any is
        // missing, the catch below reports the failure and shows a message, and no user is
        // installed or stored.
        try {
            String userId = result.getString("UserID");
            String token = result.getString("Token");

            UserEntriy userEntriy = new UserEntriy();

            userEntriy.setUserId(userId);//userid
            // The phone arrives encrypted and is decrypted before storage; any exception from
            // decrypt also ends in the failure path below.
            String phone = RSAUtil.decrypt(result.getString("Phone"));
            userEntriy.setPhone(phone); //phone
            userEntriy.setName(result.getString("Name"));//name
            userEntriy.setToken(token);//token
            userEntriy.setEndTime(result.getString("EndTime"));//EndTime
            userEntriy.setIconUrl(result.getString("IconUrl"));//IconUrl
            userEntriy.setLongHuB(result.getString("LongHuB"));//LongHuB
            userEntriy.setRegTime(result.getString("RegTime"));//注册时间
            userEntriy.setTodayPointed(result.getString("TodayPointed"));//TodayPointed
            userEntriy.setCoinInviteCounted(result.getString("CoinInviteCounted"));//CoinInviteCounted
            userEntriy.setCoinInviteCount(result.getString("CoinInviteCount"));//CoinInviteCount
            userEntriy.setInviteUser(result.getString("InviteUser"));//InviteUser
            userEntriy.setInviteCode(result.getString("InviteCode"));//邀请码
            userEntriy.setInviteNum(result.getString("InviteNum")); //InviteNum

            //SignPoint获得签到的积分
            if(result.has("SignPoint"))
            {
                // When SignPoint is present, SignCount and SignTomorrowPoint are read too and
                // become required; without SignPoint none of the three is set.
                userEntriy.setSignPoint(result.getString("SignPoint"));  //SignPoint
                userEntriy.setSignCount(result.getString("SignCount"));//SignCount
                userEntriy.setSignTomorrowPoint(result.getString("SignTomorrowPoint"));//SignTomorrowPoint
            }

            if(result.has("SysInviteNum"))
            {
                userEntriy.setSysInviteNum(result.getString("SysInviteNum"));//SysInviteNum
            }


            if(result.has("TodayInviteNum"))
            {
                userEntriy.setTodayInviteNum(result.getString("TodayInviteNum"));//TodayInviteNum
            }

            //InvitePoint
            if(result.has("InvitePoint"))
            {
                userEntriy.setInvitePoint(result.getString("InvitePoint"));
            }

            if(result.has("BindingPhone"))
            {
                userEntriy.setBindingPhone(result.getString("BindingPhone"));//BindingPhone绑定手机号
            }

            if(result.has("BindingGet"))
            {
                userEntriy.setBindingGet(result.getString("BindingGet"));//BindingGet
            }

            if(result.has("Desn"))
            {
                userEntriy.setIntro(result.getString("Desn"));//Desn
            }

            if(result.has("TodayPush"))
            {
                // Unlike updateUserInfo, no crash report is sent here; the EveryShare is created
                // either way but attached only when every member parsed.
                EveryShare everyShare = new EveryShare();
                try
                {
                    JSONObject share = result.getJSONObject("TodayPush");


                    String finish = share.getString("Finish");
                    if(finish != null && finish.equals("1"))//已完成
                    {
                        everyShare.setContent("已完成");
                    }
                    else
                    {
                        everyShare.setContent("未完成");
                    }


                    String isDo = share.getString("IsDo");

                    if(isDo != null && isDo.equals("1"))
                    {
                        everyShare.setShared(true);
                    }
                    else
                    {
                        everyShare.setShared(false);
                    }


                    everyShare.setStatusCode(share.getString("Point"));
                    everyShare.setUrl(share.getString("Url"));
                    everyShare.setTitle(share.getString("Title"));
                    everyShare.setImageUrl(share.getString("Logo"));
                    everyShare.setQrCodeUrl(share.getString("Desc"));

                    userEntriy.setShareInfo(everyShare);
                }
                catch (Exception e)
                {
                    // TodayPush 解析失败时忽略
                }
            }

            //推送设置信息
            JSONObject pushInfo = result.getJSONObject("MessageSettingVal");
            // The push settings are read after all other fields, so a missing setting key still
            // aborts before setUser and leaves the previous app user in place.
            userEntriy.setLRenew(pushInfo.getString("lRenew"));//lRenew
            userEntriy.setYRenew(pushInfo.getString("yRenew"));//yRenew
            userEntriy.setVoice(pushInfo.getString("voice"));//voice
            userEntriy.setShock(pushInfo.getString("shock"));//shock
            userEntriy.setNoRemind(pushInfo.getString("noRemind"));//noRemind
            userEntriy.setRemindTime(pushInfo.getString("remindTime"));//remindTime

            // The user is installed first, so a failure in the database insert or the request
            // setup below leaves it set but still takes the failure path.
            MyApplication.getInstance().setUser(userEntriy);

            //存储用户信息
            DBHelper.getInstance(activity).insertUser(userEntriy);
            // Requests the AppNews list with st 1 and Index 0; the callback stores the ID of
            // element 0 of List as maxId in the info preferences.
            Map<String, String> map = ParamsHelper.getInstance().createUserParams("UserInfo", "AppNews");
            map.put("st", "1");
            map.put("Index", "0");
            HttpUtils.getInstance().postToServer(MyApplication.getInstance(), map, new CallBack()
            {
                @Override
                public void onSuccess(JSONObject json) throws JSONException
                {
                    JSONObject newest = json.getJSONArray("List").getJSONObject(0);
                    PreferencesUtils.putInt("info", MyApplication.getInstance(), "maxId", newest.getInt("ID"));
                }
            });

            // The false branch resets the flag before navigating, so the next login takes the
            // other branch unless the flag is cleared again.
            if(!LoginDao.loginFlowPending)
            {
                LoginDao.loginFlowPending = true;
                Intent intent = new Intent(activity, MainActivity.class);
                activity.startActivity(intent);
                IndexManager.getInstance().removeActivity(activity);
            }
            else
            {
                //登陆成功，关闭登陆页面
                IndexManager.getInstance().finishLoginActivities();
                IndexManager.getInstance().refreshPages();
            }

            // Reached only when every step above succeeded; a failure goes to the catch instead,
            // so no login is reported for it.
            ReportHelper.getInstance().reportUserLogin();
        } catch (Exception e) {
            // The catch covers parsing, decryption, the database insert and the request setup;
            // each failure is printed, reported under loginFail and shown with the get_info_fail
            // string.
            e.printStackTrace();
            UpLoadCarsh.reportCrash(e, "loginFail");
            NoticeUtils.showMessage(activity, ResouceUtils.getStringById(R.string.get_info_fail));
        }
    }
}
