/*
 * Names persisted lists: favorites, the thread index, active replies, the user's focused, own and
 * recommended topics, daily topic heat counts, and decoration background lists.
 */
package com.obrabex.apps.guimiquan.cfg.storage;

public class SolifyCfg {
	
	public static final String GMS_FAVOR_LIST = "gms_favor_list";
	 
	public static final String THREADS_INDEX_LIST = "threads_index_list";
	
	public static final String REPLY_ACTIVE_LIST = "reply_active_list";
	
	public static final String MINE_TOPIC_FOCUS = "mine_topic_focus";
	
	public static final String MINE_TOPIC_OWN ="mine_topic_own";
	
	public static final String MINE_TOPIC_RECOMMEND = "mine_topic_recommend";
	
	//每日高热话题统计
	public static final String TOPIC_DAILY_HEAT = "topic_daily_heat";
	
	/**
	 * The three decoration names share one prefix and differ only by an advert, full or mine list
	 * suffix.
	 */
	public static final String DECORATION_BACKGROUND_ADVERT_LIST = "decoration_background_advert_list";
	
	public static final String DECORATION_BACKGROUND_LIST = "decoration_background_list";
	
	public static final String DECORATION_BACKGROUND_MINE_LIST = "decoration_background_mine_list";
}
