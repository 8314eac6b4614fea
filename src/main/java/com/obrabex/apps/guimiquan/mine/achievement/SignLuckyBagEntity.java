/*
 * Holds the reward popup content parsed from a lucky-bag reply: picture, description, button text,
 * link, button operation code and coin amount. Fields are filled by setters after the no-argument
 * constructor, and the class is Serializable so an instance can be put into a Bundle.
 */
package com.obrabex.apps.guimiquan.mine.achievement;

import java.io.Serializable;

public class SignLuckyBagEntity implements Serializable{

    /**
     * A fixed id means adding or removing fields does not by itself make serialized copies
     * unreadable.
     */
    private static final long serialVersionUID = -3288300747082323596L;
    
    private String rewardPic;  // 奖品的图
    private String rewardWord; // 奖品描述

    private String actionWord; // 跳转按钮描述
    private String actionLink; // 跳转链接
    /**
     * Holds btnOp exactly as received; its codes are not interpreted in this class.
     */
    private int action; // 对应跳转按钮操作

    private int rewardCoin; // 奖励鬼米币

    public SignLuckyBagEntity() {}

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

    public void setRewardCoin(int rewardCoin) {
        this.rewardCoin = rewardCoin;
    }

}
