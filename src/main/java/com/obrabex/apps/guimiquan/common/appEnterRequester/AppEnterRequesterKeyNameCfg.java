package com.obrabex.apps.guimiquan.common.appEnterRequester;

/**
 * 在{@link AppEnterRequester} 中使用requestName时，
 * 为了预防重复使用相同的requestName，这里对使用到的key进行说明
 *
 */
public class AppEnterRequesterKeyNameCfg {

	/**
	 * 勋章详情页
	 */
	public static final String MEDAL_NEW_REMIND_UNIQUE_KEY = "medal_new_remind_unique_key";
	
	/**
	 * 自制背景以及表情apng、apng请求key
	 */
	public static final String BG_AND_STIKER_UNIQUE_KEY = "bg_and_stiker_unique_key";
	
	/**
	 * 视频暂时上线权限
	 */
	public static final String VIDEO_PERMISSION_UNIQUE_KEY = "video_permission_unique_key";
}
