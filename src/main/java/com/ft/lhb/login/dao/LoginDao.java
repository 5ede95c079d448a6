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
     * Read and reset by saveLoginResult: false opens MainActivity once and sets it back to true,
     * true only closes the login screens.
     */
    public static boolean loginFlowPending = true;

    /**
     * Applies only the keys present in result to the cached user; absent keys keep their current
     * values.
     */
    public static UserEntriy updateUserInfo(Context context, JSONObject result) throws JSONException
    {
        UserEntriy userEntriy = MyApplication.getInstance().getUserInfo();

        //昵称
        if(result.has("Name"))
        {
            String address = result.getString("Name");
            // The local database is written only when an old value existed, so a first value is
            // kept in memory only, not in the database.
            if(userEntriy.getAddress() == null || !userEntriy.getAddress().equals(address))
            {
                if(userEntriy.getAddress() != null)
                {
                    DBHelper.getInstance(context).updateUserField("name", address);
                }

                userEntriy.setAddress(address);
            }
        }

        //lhb
        if(result.has("LongHuB"))
        {
            String gender = result.getString("LongHuB");
            if(userEntriy.getGender() == null || !userEntriy.getGender().equals(gender))
            {
                if(userEntriy.getGender() != null)
                {
                    DBHelper.getInstance(context).updateUserField("lhb", gender);
                }

                userEntriy.setGender(gender);
            }
        }

        //InviteNum
        if(result.has("InviteNum"))
        {
            String orderCount = result.getString("InviteNum");
            if(userEntriy.getOrderCount() == null || !userEntriy.getOrderCount().equals(orderCount))
            {
                if(userEntriy.getOrderCount() != null)
                {
                    DBHelper.getInstance(context).updateUserField("invite_num", orderCount);
                }

                userEntriy.setOrderCount(orderCount);
            }
        }

        //InviteUser
        if(result.has("InviteUser"))
        {
            String token = result.getString("InviteUser");
            if(userEntriy.getToken() == null || !userEntriy.getToken().equals(token))
            {
                if(userEntriy.getToken() != null)
                {
                    DBHelper.getInstance(context).updateUserField("invite_user", token);
                }

                userEntriy.setToken(token);
            }
        }

        //CoinInviteCount
        if(result.has("CoinInviteCount"))
        {
            String collectCount = result.getString("CoinInviteCount");
            if(userEntriy.getCollectCount() == null || !userEntriy.getCollectCount().equals(collectCount))
            {
                if(userEntriy.getCollectCount() != null)
                {
                    DBHelper.getInstance(context).updateUserField("coin_invite_count", collectCount);
                }

                userEntriy.setCollectCount(collectCount);
            }
        }

        //CoinInviteCounted
        if(result.has("CoinInviteCounted"))
        {
            String likeCount = result.getString("CoinInviteCounted");
            if(userEntriy.getLikeCount() == null || !userEntriy.getLikeCount().equals(likeCount))
            {
                if(userEntriy.getLikeCount() != null)
                {
                    DBHelper.getInstance(context).updateUserField("coin_invite_counted", likeCount);
                }

                userEntriy.setLikeCount(likeCount);
            }
        }

        //SignPoint 签到的积分
        if(result.has("SignPoint"))
        {
            String points = result.getString("SignPoint");
            if(userEntriy.getPoints() == null || !userEntriy.getPoints().equals(points))
            {
                if(userEntriy.getPoints() != null)
                {
                    DBHelper.getInstance(context).updateUserField("SignPoint", points);
                }

                userEntriy.setPoints(points);
            }
        }


        //SignCount
        if(result.has("SignCount"))
        {
            String coupons = result.getString("SignCount");
            if(userEntriy.getCoupons() == null || !userEntriy.getCoupons().equals(coupons))
            {
                if(userEntriy.getCoupons() != null)
                {
                    DBHelper.getInstance(context).updateUserField("SignCount", coupons);
                }

                userEntriy.setCoupons(coupons);
            }
        }

        //SignTomorrowPoint
        if(result.has("SignTomorrowPoint"))
        {
            String credits = result.getString("SignTomorrowPoint");
            if(userEntriy.getCredits() == null || !userEntriy.getCredits().equals(credits))
            {
                if(userEntriy.getCredits() != null)
                {
                    DBHelper.getInstance(context).updateUserField("SignTomorrowPoint", credits);
                }

                userEntriy.setCredits(credits);
            }
        }

        //TodayPointed
        if(result.has("TodayPointed"))
        {
            String followCount = result.getString("TodayPointed");
            if(userEntriy.getFollowCount() == null || !userEntriy.getFollowCount().equals(followCount))
            {
                if(userEntriy.getFollowCount() != null)
                {
                    DBHelper.getInstance(context).updateUserField("today_pointed", followCount);
                }

                userEntriy.setFollowCount(followCount);
            }
        }

        //SysInviteNum
        if(result.has("SysInviteNum"))
        {
            // From here on changed values update memory only; none is written to the database.
            String sysInviteNum = result.getString("SysInviteNum");
            if(userEntriy.getRank() == null || !userEntriy.getRank().equals(sysInviteNum))
            {
                userEntriy.setRank(sysInviteNum);
            }
        }

        //TodayInviteNum
        if(result.has("TodayInviteNum"))
        {
            String experience = result.getString("TodayInviteNum");
            if(userEntriy.getExperience() == null || !userEntriy.getExperience().equals(experience))
            {
                userEntriy.setExperience(experience);
            }
        }

        //InvitePoint
        if(result.has("InvitePoint"))
        {
            String balance = result.getString("InvitePoint");
            if(userEntriy.getBalance() == null || !userEntriy.getBalance().equals(balance))
            {
                userEntriy.setBalance(balance);
            }
        }

        //BindingPhone 绑定手机
        if(result.has("BindingPhone"))
        {
            String bindingPhone = result.getString("BindingPhone");
            if(userEntriy.getPhone() == null || !userEntriy.getPhone().equals(bindingPhone))
            {
                userEntriy.setPhone(bindingPhone);
            }
        }

        //BindingGet
        if(result.has("BindingGet"))
        {
            String userName = result.getString("BindingGet");
            if(userEntriy.getUserName() == null || !userEntriy.getUserName().equals(userName))
            {
                userEntriy.setUserName(userName);
            }
        }

        //Desn
        if(result.has("Desn"))
        {
            String intro = result.getString("Desn");
            // Stored with setEmail, matching saveLoginResult, which also maps Desn to setEmail.
            if(userEntriy.getEmail() == null || !userEntriy.getEmail().equals(intro))
            {
                userEntriy.setEmail(intro);
            }
        }

        //TodayPush
        if(result.has("TodayPush"))
        {
            // A malformed TodayPush is reported and skipped without failing the rest of the
            // update, which has already been applied.
            try
            {
                EveryShare everyShare = new EveryShare();
                JSONObject share = result.getJSONObject("TodayPush");


                    String finish = share.getString("Finish");
                    // Only the exact string "1" counts as finished; any other value shows as not
                    // finished.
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
                UpLoadCarsh.reportCrash(e ,"LoginDao_saveInviteData");
            }
        }

        // The user is written back even when nothing changed, so callers always see the returned
        // object as the current user.
        MyApplication.getInstance().setUser(userEntriy);

        return userEntriy;
    }

    /**
     * 保存登陆结果
     */
    public static void saveLoginResult(final Activity activity, JSONObject result) {
        try {
            String userId = result.getString("UserID");
            String token = result.getString("Token");

            UserEntriy userEntriy = new UserEntriy();

            userEntriy.setFollow(userId);//userid
            // The phone number arrives encrypted and is decrypted before being kept.
            String phone = RSAUtil.decrypt(result.getString("Phone"));
            userEntriy.setAvatar(phone); //phone
            userEntriy.setAddress(result.getString("Name"));//name
            userEntriy.setScore(token);//token
            userEntriy.setLevel(result.getString("EndTime"));//EndTime
            userEntriy.setFans(result.getString("IconUrl"));//IconUrl
            userEntriy.setGender(result.getString("LongHuB"));//LongHuB
            userEntriy.setSignature(result.getString("RegTime"));//注册时间
            userEntriy.setFollowCount(result.getString("TodayPointed"));//TodayPointed
            userEntriy.setLikeCount(result.getString("CoinInviteCounted"));//CoinInviteCounted
            userEntriy.setCollectCount(result.getString("CoinInviteCount"));//CoinInviteCount
            userEntriy.setToken(result.getString("InviteUser"));//InviteUser
            userEntriy.setRealName(result.getString("InviteCode"));//邀请码
            userEntriy.setOrderCount(result.getString("InviteNum")); //InviteNum

            //SignPoint获得签到的积分
            if(result.has("SignPoint"))
            {
                userEntriy.setPoints(result.getString("SignPoint"));  //SignPoint
                userEntriy.setCoupons(result.getString("SignCount"));//SignCount
                userEntriy.setCredits(result.getString("SignTomorrowPoint"));//SignTomorrowPoint
            }

            if(result.has("SysInviteNum"))
            {
                userEntriy.setRank(result.getString("SysInviteNum"));//SysInviteNum
            }


            if(result.has("TodayInviteNum"))
            {
                userEntriy.setExperience(result.getString("TodayInviteNum"));//TodayInviteNum
            }

            //InvitePoint
            if(result.has("InvitePoint"))
            {
                userEntriy.setBalance(result.getString("InvitePoint"));
            }

            if(result.has("BindingPhone"))
            {
                userEntriy.setPhone(result.getString("BindingPhone"));//BindingPhone绑定手机号
            }

            if(result.has("BindingGet"))
            {
                userEntriy.setUserName(result.getString("BindingGet"));//BindingGet
            }

            if(result.has("Desn"))
            {
                userEntriy.setEmail(result.getString("Desn"));//Desn
            }

            // Unlike the required fields above, a malformed TodayPush is ignored silently and the
            // user is saved without share info.
            if(result.has("TodayPush"))
            {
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
            userEntriy.setCity(pushInfo.getString("lRenew"));//lRenew
            userEntriy.setProvince(pushInfo.getString("yRenew"));//yRenew
            userEntriy.setVisible(pushInfo.getString("voice"));//voice
            userEntriy.setNotify(pushInfo.getString("shock"));//shock
            userEntriy.setEnabled(pushInfo.getString("noRemind"));//noRemind
            userEntriy.setBirthday(pushInfo.getString("remindTime"));//remindTime

            // The user is set in memory before the database insert so later steps see the new
            // login even if the insert is slow.
            MyApplication.getInstance().setUser(userEntriy);

            //存储用户信息
            DBHelper.getInstance(activity).insertUser(userEntriy);
            // Fetches the newest message (index 0) to remember its ID as maxId, which is read
            // elsewhere.
            Map<String, String> map = ParamsHelper.getInstance().createUserParams("UserInfo", "AppNews");
            map.put("st", "1");
            map.put("Index", "0");
            HttpUtils.getInstance().postToServer(MyApplication.getInstance(), map, new CallBack()
            {
                @Override
                public void onSuccess(JSONObject json) throws JSONException
                {
                    // An empty List makes getJSONObject(0) throw inside this callback, leaving the
                    // previous maxId in place.
                    JSONObject newest = json.getJSONArray("List").getJSONObject(0);
                    PreferencesUtils.putInt("info", MyApplication.getInstance(), "maxId", newest.getInt("ID"));
                }
            });

            // The flag is restored to true at once so only one login opens MainActivity.
            if(!LoginDao.loginFlowPending)
            {
                LoginDao.loginFlowPending = true;
                Intent intent = new Intent(activity, MainActivity.class);
                activity.startActivity(intent);
                // The login activity is only removed from the manager's list here, not finished.
                IndexManager.getInstance().removeActivity(activity);
            }
            else
            {
                //登陆成功，关闭登陆页面
                IndexManager.getInstance().finishLoginActivities();
                IndexManager.getInstance().refreshPages();
            }

            ReportHelper.getInstance().reportUserLogin();
        } catch (Exception e) {
            e.printStackTrace();
            UpLoadCarsh.reportCrash(e, "loginFail");
            NoticeUtils.showMessage(activity, ResouceUtils.getStringById(R.string.get_info_fail));
        }
    }
}
