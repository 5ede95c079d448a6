/*
 * Plain holder for one int score, read and written through its getter and setter, with no other
 * logic.
 */
package com.ft.lhb.app.bean;

/**
 * 每日签到奖励(UserInfo/RewardCoin Type=5)的返回：score为领取后的总积分
 */
public class ScoreReceiveBean {

    private int score;

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
