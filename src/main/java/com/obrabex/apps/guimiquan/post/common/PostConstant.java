/*
 * Shared constants for the posting features: thread type ids, picture count and size limits,
 * relative server endpoint paths, text length caps and activity request codes, with no behaviour
 * or state.
 */
package com.obrabex.apps.guimiquan.post.common;

public class PostConstant {
	//帖子类型id
	final public static int THREADS_TYPE_VALUE_NORMAL = 2;
	final public static int THREADS_TYPE_VALUE_VOTE = 3;
	final public static int THREADS_TYPE_VALUE_PICUTRE = 4;
	final public static int THREADS_TYPE_VALUE_VIDEO = 5;
	
	/**
	 * At most 9 pictures per post; the two dimension limits below are equal, so the bound is a 100
	 * by 100 square.
	 */
	final public static int POST_PIC_MAX_NUM = 9;
	final public static int MAX_PIC_HEIGHT = 100;
	final public static int MAX_PIC_WIDTH = 100;
	/**
	 * The product is computed as int 8388608 (8 MiB) and widened to long.
	 */
	final public static long PIC_MAX_SIZE = 1024 * 1024 * 8;
	
	/**
	 * Paths carry no host part, only the path and a versioned prefix.
	 */
	final public static String THREADS_ADD_URL = "/mobi/v6/stream/threads_add.json";
	final public static String POST_UPLOAD_IMG = "/upload/images.json";
	final public static String POST_ADD_CONTENT_VERTFY = "/mobi/v3/stream/validate_threads_add.json";
	final public static String POST_REPLY_URL = "/mobi/v5/stream/posts_add.json" ;
	final public static String POST_TOPIC_ENTITY_KEY = "post_topic_entity_key" ;//记录topic
	
	//文本限制
	final public static int TEXT_LIMIT_REPLY_MAX_LENGTH = 512 ;
	final public static int TEXT_LIMIT_POST_MAX_LENGTH = 1024 ;
	final public static int TEXT_LIMIT_MAX_LENGTH_THREADS_VOTE= 140 ;
	
	/**
	 * The request codes run from 1000 to 1006 with no repeats, so a result handler can tell them
	 * apart; new codes must stay unique.
	 */
	final public static int POST_TO_DETAIL_REQUEST_CODE = 1000 ;
	final public static int POST_TO_TOPIC_INSERT_REQUEST_CODE = 1001 ;
	final public static int TOPIC_TYPE_TO_DETAIL_REQUEST_CODE = 1002 ;
	final public static int POST_INDEX_TO_TYPE_REQUEST_CODE = 1003 ;
	final public static int TOPIC_DETAIL_TO_POST_REQUEST_CODE = 1004 ;
	final public static int AT_FREINDS_REQUEST_CODE = 1005 ;
	final public static int THREADS_INDEX_TO_SELECT_TOPIC_REQUEST_CODE = 1006 ;
	
	final public static int POST_BUSINESS_REQUEST = 10;//post business 请求码
	
	
	
	
}
