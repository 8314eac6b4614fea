/*
 * Names four key-value storage areas: new-medal and new-background markers, a post's vote list and
 * the topic heat generator.
 */
package com.obrabex.apps.guimiquan.cfg.storage;

public class KvStorageCfg {

	public static final String MEDAL_MINE_NEW_STORAGE = "medal_mine_new";
	public static final String BACKGROUND_NEW_STORAGE = "background_new";
	
	//帖子的投票列表
    public static final String POST_VOTE_STORAGE = "post_vote";
    
    //话题热度生成器
    public static final String TOPIC_HEAT_STORAGE = "topic_heat";
	
}
