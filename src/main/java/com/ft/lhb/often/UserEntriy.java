/*
 * Plain holder with one getter and setter per field and no checks or logic; every field is a
 * string apart from the share info object. Setters change only this object. SaveSettingCallback
 * and BindPhoneActivity update the shared instance and the user table column as two separate
 * steps.
 */
package com.ft.lhb.often;

import com.ft.lhb.app.common.entity.EveryShare;

/**
 * 用户信息实体类: the user as LoginDao stores it and DBHelper keeps it in the user table.
 * Each property is named after the login result key it holds. userId is "0" when nobody is
 * logged in, and so are the six push settings (noRemind, voice, remindTime, shock, lRenew,
 * yRenew): a logged-out user gets no notices.
 */
public class UserEntriy {

    private String userId = "0";
    /**
     * Set by BindPhoneActivity to the number just bound, alongside the "phone" column of the user
     * table.
     */
    private String phone;
    private String name;
    private String token = ""; //empty when logged out: requests carry it
    private String endTime;
    /**
     * Stored in the "noRemind" column. SaveSettingCallback writes "1" when its switch is turned on
     * and "0" when it is turned off, as for the other push settings.
     */
    private String noRemind = "0";
    /**
     * Column "voice", set from voiceSwitch.
     */
    private String voice = "0";
    private String iconUrl;
    /**
     * Column "remind_time"; set from disturbSwitch and holds the same "0"/"1" flag as the others.
     */
    private String remindTime = "0";
    /**
     * Column "shock", set from shockSwitch.
     */
    private String shock = "0";
    /**
     * Column "lrenew", set from lhbSwitch.
     */
    private String lRenew = "0";
    /**
     * Column "yrenew", set from subscribeSwitch.
     */
    private String yRenew = "0";
    /**
     * Fields from here down have no default and stay null until set. Counts and points are kept as
     * text, so they must be parsed before any arithmetic.
     */
    private String longHuB;
    private String regTime;
    private String todayPointed;
    private String coinInviteCounted;
    private String coinInviteCount;
    private String inviteUser;
    private String inviteCode;
    private String inviteNum;
    private String signPoint;
    private String signCount;
    private String signTomorrowPoint;
    private String sysInviteNum;
    private String todayInviteNum;
    private String invitePoint;
    private String bindingPhone;
    private String bindingGet;
    private String intro; //Desn
    private EveryShare shareInfo; //TodayPush

    /**
     * To tell whether someone is logged in, compare this with "0" rather than with null.
     */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Stores the number as given; the bind screen checks it with isPhoneNumber before getting
     * here.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Never null on a fresh object, so it can be added to a request without a check, until
     * setToken is given null.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getNoRemind() {
        return noRemind;
    }

    /**
     * Changing the field alone does not touch the database; SaveSettingCallback updates the column
     * in a separate step.
     */
    public void setNoRemind(String noRemind) {
        this.noRemind = noRemind;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }

    public String getShock() {
        return shock;
    }

    public void setShock(String shock) {
        this.shock = shock;
    }

    public String getLRenew() {
        return lRenew;
    }

    public void setLRenew(String lRenew) {
        this.lRenew = lRenew;
    }

    public String getYRenew() {
        return yRenew;
    }

    public void setYRenew(String yRenew) {
        this.yRenew = yRenew;
    }

    public String getLongHuB() {
        return longHuB;
    }

    public void setLongHuB(String longHuB) {
        this.longHuB = longHuB;
    }

    public String getRegTime() {
        return regTime;
    }

    public void setRegTime(String regTime) {
        this.regTime = regTime;
    }

    public String getTodayPointed() {
        return todayPointed;
    }

    public void setTodayPointed(String todayPointed) {
        this.todayPointed = todayPointed;
    }

    public String getCoinInviteCounted() {
        return coinInviteCounted;
    }

    public void setCoinInviteCounted(String coinInviteCounted) {
        this.coinInviteCounted = coinInviteCounted;
    }

    public String getCoinInviteCount() {
        return coinInviteCount;
    }

    public void setCoinInviteCount(String coinInviteCount) {
        this.coinInviteCount = coinInviteCount;
    }

    public String getInviteUser() {
        return inviteUser;
    }

    public void setInviteUser(String inviteUser) {
        this.inviteUser = inviteUser;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getInviteNum() {
        return inviteNum;
    }

    public void setInviteNum(String inviteNum) {
        this.inviteNum = inviteNum;
    }

    public String getSignPoint() {
        return signPoint;
    }

    public void setSignPoint(String signPoint) {
        this.signPoint = signPoint;
    }

    public String getSignCount() {
        return signCount;
    }

    public void setSignCount(String signCount) {
        this.signCount = signCount;
    }

    public String getSignTomorrowPoint() {
        return signTomorrowPoint;
    }

    public void setSignTomorrowPoint(String signTomorrowPoint) {
        this.signTomorrowPoint = signTomorrowPoint;
    }

    public String getSysInviteNum() {
        return sysInviteNum;
    }

    public void setSysInviteNum(String sysInviteNum) {
        this.sysInviteNum = sysInviteNum;
    }

    public String getTodayInviteNum() {
        return todayInviteNum;
    }

    public void setTodayInviteNum(String todayInviteNum) {
        this.todayInviteNum = todayInviteNum;
    }

    public String getInvitePoint() {
        return invitePoint;
    }

    public void setInvitePoint(String invitePoint) {
        this.invitePoint = invitePoint;
    }

    public String getBindingPhone() {
        return bindingPhone;
    }

    public void setBindingPhone(String bindingPhone) {
        this.bindingPhone = bindingPhone;
    }

    public String getBindingGet() {
        return bindingGet;
    }

    public void setBindingGet(String bindingGet) {
        this.bindingGet = bindingGet;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    /**
     * Null until setShareInfo is called.
     */
    public EveryShare getShareInfo() {
        return shareInfo;
    }

    /**
     * Keeps the given object itself, so later changes to it show through getShareInfo.
     */
    public void setShareInfo(EveryShare shareInfo) {
        this.shareInfo = shareInfo;
    }
}
