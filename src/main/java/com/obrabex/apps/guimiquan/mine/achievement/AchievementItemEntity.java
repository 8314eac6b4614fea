/*
 * Holds one achievement entry (a level, two counters and a claim state) and supplies static
 * lookups from a level of 1 to 10 to a drawable id or a label. The four icon lookups return 0 for
 * any level outside 1 to 10, while getLevelStr returns a fallback label instead. compareTo orders
 * entries by ascending level, so lists of them can be sorted directly.
 */
package com.obrabex.apps.guimiquan.mine.achievement;

import com.obrabex.apps.guimiquan.R;

import java.io.Serializable;

/**
 * 
 * AchievementItemEntity
 * 我的成就item
 */
public class AchievementItemEntity implements Serializable, Comparable<AchievementItemEntity> {
	/**
	 * Fixes the serialized form's version. Changing it makes previously serialized instances fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = -6739197343356795824L;
	
	/**
	 * 未达成
	 */
	public final static int STATE_NOT_OBTAIN = 0;
	
	/**
	 * 未领取
	 */
	public final static int STATE_NOT_GET = 1;
	
	/**
	 * 已领取
	 */
	public final static int STATE_HAD_GET = 2;
	
	
	/**
	 * 成就等级 1~10
	 */
	private int level = 0;
	
	/**
	 * Plain stored counts with no logic in this class; the setters accept any value.
	 */
	private int requestCnt = 0;
	private int rewardCnt = 0;
	
	/**
	 * 领取状态 0:未达成 1:已达成未领取 2:已领取
	 */
	private int state = 0;
	
	/**
	 * res starts at 0, so level 0 (the field default) or 11 returns 0, which Android never assigns
	 * as a resource id.
	 */
	public static int getLoveLevelIcon(int loveLevel) {
		int res = 0;
		switch (loveLevel) {
			case 1: 
				res = R.drawable.achievement_icon_love_level_1;
				break;
			case 2:
				res = R.drawable.achievement_icon_love_level_2;
				break;
			case 3:
				res = R.drawable.achievement_icon_love_level_3;
				break;
			case 4:
				res = R.drawable.achievement_icon_love_level_4;
				break;
			case 5:
				res = R.drawable.achievement_icon_love_level_5;
				break;
			case 6: 
				res = R.drawable.achievement_icon_love_level_6;
				break;
			case 7:
				res = R.drawable.achievement_icon_love_level_7;
				break;
			case 8:
				res = R.drawable.achievement_icon_love_level_8;
				break;
			case 9:
				res = R.drawable.achievement_icon_love_level_9;
				break;
			case 10:
				res = R.drawable.achievement_icon_love_level_10;
				break;
		}
		return res;
	}
	
	/**
	 * Same mapping as getLoveLevelIcon but to the normal_ drawables, again giving 0 outside 1 to
	 * 10.
	 */
	public static int getLoveLevelNormalIcon(int loveLevel) {
		int res = 0;		
		switch (loveLevel) {
			case 1: 
				res = R.drawable.achievement_icon_love_level_normal_1;
				break;
			case 2:
				res = R.drawable.achievement_icon_love_level_normal_2;
				break;
			case 3:
				res = R.drawable.achievement_icon_love_level_normal_3;
				break;
			case 4:
				res = R.drawable.achievement_icon_love_level_normal_4;
				break;
			case 5:
				res = R.drawable.achievement_icon_love_level_normal_5;
				break;
			case 6: 
				res = R.drawable.achievement_icon_love_level_normal_6;
				break;
			case 7:
				res = R.drawable.achievement_icon_love_level_normal_7;
				break;
			case 8:
				res = R.drawable.achievement_icon_love_level_normal_8;
				break;
			case 9:
				res = R.drawable.achievement_icon_love_level_normal_9;
				break;
			case 10:
				res = R.drawable.achievement_icon_love_level_normal_10;
				break;
		}
	return res;
	}
	
	/**
	 * Sign-medal counterpart of the love lookups, with the same 1 to 10 range and the same 0
	 * fallback.
	 */
	public static int getSignLevelIcon(int signLevel) {
		int res = 0;
		switch (signLevel) {
			case 1: 
				res = R.drawable.achievement_icon_sign_level_1;
				break;
			case 2:
				res = R.drawable.achievement_icon_sign_level_2;
				break;
			case 3:
				res = R.drawable.achievement_icon_sign_level_3;
				break;
			case 4:
				res = R.drawable.achievement_icon_sign_level_4;
				break;
			case 5:
				res = R.drawable.achievement_icon_sign_level_5;
				break;
			case 6: 
				res = R.drawable.achievement_icon_sign_level_6;
				break;
			case 7:
				res = R.drawable.achievement_icon_sign_level_7;
				break;
			case 8:
				res = R.drawable.achievement_icon_sign_level_8;
				break;
			case 9:
				res = R.drawable.achievement_icon_sign_level_9;
				break;
			case 10:
				res = R.drawable.achievement_icon_sign_level_10;
				break;
		}
		return res;
	}
	
	/**
	 * Normal_ variant of getSignLevelIcon; it also returns 0 for any unlisted level.
	 */
	public static int getSignLevelNormalIcon(int signLevel) {
		int res = 0;		
		switch (signLevel) {
			case 1: 
				res = R.drawable.achievement_icon_sign_level_normal_1;
				break;
			case 2:
				res = R.drawable.achievement_icon_sign_level_normal_2;
				break;
			case 3:
				res = R.drawable.achievement_icon_sign_level_normal_3;
				break;
			case 4:
				res = R.drawable.achievement_icon_sign_level_normal_4;
				break;
			case 5:
				res = R.drawable.achievement_icon_sign_level_normal_5;
				break;
			case 6: 
				res = R.drawable.achievement_icon_sign_level_normal_6;
				break;
			case 7:
				res = R.drawable.achievement_icon_sign_level_normal_7;
				break;
			case 8:
				res = R.drawable.achievement_icon_sign_level_normal_8;
				break;
			case 9:
				res = R.drawable.achievement_icon_sign_level_normal_9;
				break;
			case 10:
				res = R.drawable.achievement_icon_sign_level_normal_10;
				break;
		}
		return res;
	}
	
	/**
	 * Unlike the icon lookups, the default branch returns a fallback label, so 0, negative levels
	 * and levels above 10 all get that same text rather than an empty string.
	 */
	public static String getLevelStr(int level) {
		String res = "";
		switch (level) {
			case 1:
				res = "一级勋章";
				break;
			case 2:
				res = "二级勋章";
				break;
			case 3:
				res = "三级勋章";
				break;
			case 4:
				res = "四级勋章";
				break;
			case 5:
				res = "五级勋章";
				break;
			case 6:
				res = "六级勋章";
				break;
			case 7:
				res = "七级勋章";
				break;
			case 8:
				res = "八级勋章";
				break;
			case 9:
				res = "九级勋章";
				break;
			case 10:
				res = "十级勋章";
				break;
			default:
				res = "暂未获取";
				break;
		}
		return res;
	}
	
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public int getRequestCnt() {
		return requestCnt;
	}
	public void setRequestCnt(int requestCnt) {
		this.requestCnt = requestCnt;
	}
	public int getRewardCnt() {
		return rewardCnt;
	}
	public void setRewardCnt(int rewardCnt) {
		this.rewardCnt = rewardCnt;
	}
	public int getState() {
		return state;
	}
	/**
	 * There is no range check: values other than the three STATE_ constants are stored as given.
	 */
	public void setState(int state) {
		this.state = state;
	}
	
	/**
	 * Subtracts the levels, so level 3 against level 7 gives -4 and a sort puts lower levels
	 * first; equal levels give 0.
	 */
	@Override
	public int compareTo(AchievementItemEntity another) {
		return this.level - another.level;
	}
}
