/*
 * Holds paths of H5 web pages. All of them are relative and carry no host, so a caller must
 * prepend a server base before loading one. Most live under /static/h5/, but the hairstyle,
 * heart-hole, activity-center and sticker paths do not.
 */
package com.obrabex.apps.guimiquan.cfg;

/**
 * Paths ending in '=' expect a value appended directly, e.g. BEAUTY_DETAIL + "42" gives
 * /static/h5/beautyDetail.html?id=42. SHARE_PHOTO_URL ends in '?', so a whole query string follows
 * it.
 */
public class H5URLConfig {

	/*
	 * 求助体质
	 */
	public static final String SYMPTOM_URL = "/static/h5/yima_symptom.html?cateid="; 
	
	/*
	 * 求助经期
	 */
	public static final String PERIOD_HELP_URL = "/static/h5/yima_help.html"; 
	/*
	 * 广密圈的一些词的含义详解
	 */
	public static final String WORD_EXPLAIN_URL = "/static/h5/yima_name.html";
	/*
	 * 发言限制
	 */
	public static final String BUSINESS_WARN_URL = "/static/h5/businessWarn.html";
	/*
	 * 公告
	 */
	public static final String BUSINESS_NOTICE_URL = "/static/h5/businessNotice.html";
			
	/*
	 * 头发问答
	 */
	public static final String HAIR_STYLE_DETAIL_URL = "/hairstyle_article_detail.html?id=";
	
	/*
	 * 心窝话
	 */
	public static final String HEART_HOLE_DETAIL_URL = "/hearthole_article_detail.html?id=";
	
	/**
	 * 查看大图
	 */
	public static final String IMAGE_VIEW_ORIGIN_URL = "/static/h5/image-view.html?url=";
	
	/*
	 * 处罚
	 */
	public static final String PENALTY_URL = "/static/h5/penalty.html"; 
	
	/**
	 * 隐私
	 */
	public static final String PRIVACY_URL = "/static/h5/profilePrivacy.html";
	/**
	 * 积分等级相关说明
	 */
	public static final String CREDITE_LEVEL_URL = "/static/h5/levelIntegration.html";
	
   /*
	* 分享获得圈币应用墙
	*/
	public static final String APP_WALL_URL = "/static/h5/app_wall.html";
	/*
	* 任务中心
	*/
	public static final String ACTIVITY_CENTER = "/activitycenter/activity_list.html";
	
	/**
	 * 美图分享
	 */
	public static final String SHARE_PHOTO_URL = "/static/h5/share.html?";
	
	/**
	 * 常见问题
	 */
	public static final String QUESTION = "/static/h5/question.html";
	
	/**
	 * 美容效果，拉升页面
	 */
	public static final String BEAUTY_DETAIL = "/static/h5/beautyDetail.html?id=";
	
	/**
	* 表情大集合
	*/
	public static final String STICKER_GATHER = "/sticker";
}
