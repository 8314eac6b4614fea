package com.obrabex.apps.guimiquan.common;

/**
 * The app's internal links ("gmq://…") that LinkFactory opens, as sent in chat cards and shares.
 */
public class ActivityURIJumper {

	public static String getInternalUserInfoCardUrl(String uid) {
		return "gmq://profile?id=" + uid;
	}

	public static String getInternalThreadUrl(String threadId) {
		return "gmq://thread?id=" + threadId;
	}

	public static String getInternalTopicUrl(String topicId) {
		return "gmq://topic?id=" + topicId;
	}

	public static String getInternalGroupUrl(String groupId) {
		return "gmq://group_info?id=" + groupId;
	}

	public static String getInternalHeartUrl(String heartId) {
		return "gmq://heart?id=" + heartId;
	}

	public static String getInternalShopUrl(String shopId) {
		return "gmq://shop?id=" + shopId;
	}

	public static String getInternalGoodsUrl(String goodsId) {
		return "gmq://goods?id=" + goodsId;
	}

	public static String getInternalLiveUrl(String liveId) {
		// This link names its parameter liveId, not id like the others.
		return "gmq://live_audience?liveId=" + liveId;
	}

	public static String getInternalHairStyleDetailUrl(String hairStyleId, String title) {
		return "gmq://hair_style_detail?id=" + hairStyleId + "&title=" + title;
	}

	public static String getInternalMedalDetailUrl(String medalId, String uid) {
		return "gmq://medal_detail?id=" + medalId + "&uid=" + uid;
	}

	public static String getInternalPregnancyWikiUrl(String articleId) {
		return "gmq://pregnancy_wiki?id=" + articleId;
	}

	public static String getInternalUpgrade() {
		return "gmq://upgrade";
	}

	/** An H5 page link: LinkFactory reads everything after "webUrl=" up to "&webTitle=" as the url. */
	public static String createH5Link(String url, String title) {
		return "gmq://h5?webUrl=" + url + "&webTitle=" + title;
	}
}
