/*
 * Maps a user level to a drawable resource id, with one image set for the home page and another
 * for basic info.
 */
package com.obrabex.apps.guimiquan.common;

import com.obrabex.apps.guimiquan.R;

public class UserLevel {

	/**
	 * Levels 1 to 10 each have their own home-page background. Any other value, such as 0 or 11,
	 * falls back to common_lev_0, the same image the basic-info lookup uses.
	 */
	public static int getHomeInfoLevImageSourse(int lev) {
	
		switch (lev) {
		case 1:
			return R.drawable.background_home_lev_z_1;
		case 2:
			return R.drawable.background_home_lev_z_2;
		case 3:
			return R.drawable.background_home_lev_z_3;
		case 4:
			return R.drawable.background_home_lev_z_4;
		case 5:
			return R.drawable.background_home_lev_z_5;
		case 6:
			return R.drawable.background_home_lev_z_6;
		case 7:
			return R.drawable.background_home_lev_z_7;
		case 8:
			return R.drawable.background_home_lev_z_8;
		case 9:
			return R.drawable.background_home_lev_z_9;
		case 10:
			return R.drawable.background_home_lev_z_10;

		default:
			return R.drawable.common_lev_0;
			
		}
	}	
	//返回基本信息等级图片背景
	public static int getLevImageSourse(int lev) {
	
		// Levels 1 to 10 map to common_lev_1 through common_lev_10; every other value, negatives
		// included, returns common_lev_0.
		switch (lev) {
		case 1:
			return R.drawable.common_lev_1;
		case 2:
			return R.drawable.common_lev_2;
		case 3:
			return R.drawable.common_lev_3;
		case 4:
			return R.drawable.common_lev_4;
		case 5:
			return R.drawable.common_lev_5;
		case 6:
			return R.drawable.common_lev_6;
		case 7:
			return R.drawable.common_lev_7;
		case 8:
			return R.drawable.common_lev_8;
		case 9:
			return R.drawable.common_lev_9;
		case 10:
			return R.drawable.common_lev_10;

		default:
			return R.drawable.common_lev_0;
			
		}
		
	}

}
