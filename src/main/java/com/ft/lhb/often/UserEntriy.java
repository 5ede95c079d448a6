package com.ft.lhb.often;

import com.ft.lhb.app.common.entity.EveryShare;

/**
 * 用户信息实体类: the user as LoginDao stores it and DBHelper keeps it in the user table.
 * The property names don't tell the meaning; the comment on each field names the login
 * result key it holds. follow is "0" when nobody is logged in, and so are the six push settings
 * (noRemind, voice, remindTime, shock, lRenew, yRenew): a logged-out user gets no notices.
 */
public class UserEntriy {

    private String follow = "0"; //UserID
    private String avatar; //phone
    private String address; //Name
    private String score = ""; //Token (empty when logged out: requests carry it)
    private String level; //EndTime
    private String enabled = "0"; //noRemind
    private String visible = "0"; //voice
    private String fans; //IconUrl
    private String birthday = "0"; //remindTime
    private String notify = "0"; //shock
    private String city = "0"; //lRenew
    private String province = "0"; //yRenew
    private String gender; //LongHuB
    private String signature; //RegTime
    private String followCount; //TodayPointed
    private String likeCount; //CoinInviteCounted
    private String collectCount; //CoinInviteCount
    private String token; //InviteUser
    private String realName; //InviteCode
    private String orderCount; //InviteNum
    private String points; //SignPoint
    private String coupons; //SignCount
    private String credits; //SignTomorrowPoint
    private String rank; //SysInviteNum
    private String experience; //TodayInviteNum
    private String balance; //InvitePoint
    private String phone; //BindingPhone
    private String userName; //BindingGet
    private String email; //Desn
    private EveryShare shareInfo; //TodayPush

    public String getFollow() {
        return follow;
    }

    public void setFollow(String follow) {
        this.follow = follow;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getEnabled() {
        return enabled;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public String getFans() {
        return fans;
    }

    public void setFans(String fans) {
        this.fans = fans;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getNotify() {
        return notify;
    }

    public void setNotify(String notify) {
        this.notify = notify;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getFollowCount() {
        return followCount;
    }

    public void setFollowCount(String followCount) {
        this.followCount = followCount;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public String getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(String collectCount) {
        this.collectCount = collectCount;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(String orderCount) {
        this.orderCount = orderCount;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getCoupons() {
        return coupons;
    }

    public void setCoupons(String coupons) {
        this.coupons = coupons;
    }

    public String getCredits() {
        return credits;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getExperience() {
        return experience;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public EveryShare getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(EveryShare shareInfo) {
        this.shareInfo = shareInfo;
    }
}
