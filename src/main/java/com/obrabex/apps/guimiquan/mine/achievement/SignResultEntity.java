/*
 * Carries everything a sign-in reply provides: the reward popup content, the RP values, the three
 * gods' prayer counts and labels, the sign flag, the current god and an upgrade level.
 * parseSignResult sets every field through the setters after the empty constructor, so an instance
 * is either fully filled or never returned. It is Serializable with a fixed id, so it can be
 * stored in a Bundle.
 */
package com.obrabex.apps.guimiquan.mine.achievement;

import java.io.Serializable;

public class SignResultEntity implements Serializable {
    private static final long serialVersionUID = -971970590834044442L;

    private String rewardPic; // 奖品的图
    private String rewardWord; // 奖品描述

    private String actionWord; // 跳转按钮描述
    private String actionLink; // 跳转链接
    private int action; // 对应跳转按钮操作

    private int rewardRP; // 奖励RP
    private int rewardCoin; // 奖励鬼米币

    /**
     * Kept as the raw int from the JSON rather than a boolean, so whatever value the server sends
     * is preserved.
     */
    private int isSign;// 是否已签到
    private int godId; // 当前许愿神的Id
    /**
     * currentRP and maxRP are stored as separate raw counts and nothing here checks that the first
     * stays within the second; a fill such as 30 of 100 is left to the caller to compute.
     */
    private int currentRP; // 当前RP
    private int maxRP; // 当前小鬼等级所能拥有的最大RP

    private int leftPrayCount; // 意马的许愿次数
    private String leftPrayWord; // 意马的许愿次数描述

    private int centerPrayCount; // 月老的许愿次数
    private String centerPrayWord; // 月老的许愿次数描述

    private int rightPrayCount; // 观音的许愿次数
    private String rightPrayWord; // 观音的许愿次数描述
    
    /**
     * Read from data beside isSign, not from the dialogConfig block that supplies the other reward
     * fields.
     */
    private int upgradeLevel;

    /**
     * Every field starts at null or 0 until a setter runs, so a fresh instance reads as zero RP
     * and null text.
     */
    public SignResultEntity() {
    }

    public String getRewardPic() {
        return rewardPic;
    }

    public void setRewardPic(String rewardPic) {
        this.rewardPic = rewardPic;
    }

    public String getRewardWord() {
        return rewardWord;
    }

    public void setRewardWord(String rewardWord) {
        this.rewardWord = rewardWord;
    }

    public String getActionWord() {
        return actionWord;
    }

    public void setActionWord(String actionWord) {
        this.actionWord = actionWord;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getActionLink() {
        return actionLink;
    }

    public void setActionLink(String actionLink) {
        this.actionLink = actionLink;
    }

    public int getRewardRP() {
        return rewardRP;
    }

    public void setRewardRP(int rewardRP) {
        this.rewardRP = rewardRP;
    }

    public void setRewardCoin(int rewardCoin) {
        this.rewardCoin = rewardCoin;
    }

    public void setIsSign(int isSign) {
        this.isSign = isSign;
    }

    public int getGodId() {
        return godId;
    }

    public void setGodId(int godId) {
        this.godId = godId;
    }

    public int getCurrentRP() {
        return currentRP;
    }

    public void setCurrentRP(int currentRP) {
        this.currentRP = currentRP;
    }

    public int getMaxRP() {
        return maxRP;
    }

    public void setMaxRP(int maxRP) {
        this.maxRP = maxRP;
    }

    public int getLeftPrayCount() {
        return leftPrayCount;
    }

    public void setLeftPrayCount(int leftPrayCount) {
        this.leftPrayCount = leftPrayCount;
    }

    public String getLeftPrayWord() {
        return leftPrayWord;
    }

    public void setLeftPrayWord(String leftPrayWord) {
        this.leftPrayWord = leftPrayWord;
    }

    public int getCenterPrayCount() {
        return centerPrayCount;
    }

    public void setCenterPrayCount(int centerPrayCount) {
        this.centerPrayCount = centerPrayCount;
    }

    public String getCenterPrayWord() {
        return centerPrayWord;
    }

    public void setCenterPrayWord(String centerPrayWord) {
        this.centerPrayWord = centerPrayWord;
    }

    public int getRightPrayCount() {
        return rightPrayCount;
    }

    public void setRightPrayCount(int rightPrayCount) {
        this.rightPrayCount = rightPrayCount;
    }

    public String getRightPrayWord() {
        return rightPrayWord;
    }

    public void setRightPrayWord(String rightPrayWord) {
        this.rightPrayWord = rightPrayWord;
    }

    public void setUpgradeLevel(int upgradeLevel) {
        this.upgradeLevel = upgradeLevel;
    }

}
