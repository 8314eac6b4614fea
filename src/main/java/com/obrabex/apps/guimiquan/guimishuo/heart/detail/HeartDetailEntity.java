/*
 * Mutable holder for one heart-hole article. Every String field starts as an empty string and the
 * content list starts empty, so a caller that never sets a field reads "" or an empty list rather
 * than null. Values such as readCount and isCollect are kept as the strings given, while
 * replyCount is an int.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail;

import com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.entity.BaseContentItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * One article of the detail page, as HeartDetailModel parses it; the category background index
 * comes from the opening intent (-1 when none).
 */
public class HeartDetailEntity {

	private String id = "";
	private String title = "";
	private String readCount = "";
	private String from = "";
	private String fromLink = "";
	private String linkType = "";
	private String category = "";
	private String isCollect = "";
	private String shareImg = "";
	private int replyCount;
	private int categoryBgIndex = -1;
	private List<BaseContentItemEntity> contentEntityList = new ArrayList<BaseContentItemEntity>();

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }

	public String getReadCount() { return readCount; }
	public void setReadCount(String readCount) { this.readCount = readCount; }

	public String getFrom() { return from; }
	public void setFrom(String from) { this.from = from; }

	public String getFromLink() { return fromLink; }
	public void setFromLink(String fromLink) { this.fromLink = fromLink; }

	public String getLinkType() { return linkType; }
	public void setLinkType(String linkType) { this.linkType = linkType; }

	public String getCategory() { return category; }
	public void setCategory(String category) { this.category = category; }

	public String getIsCollect() { return isCollect; }
	/**
	 * Kept as the string the parser gave, so callers compare its text rather than a boolean.
	 */
	public void setIsCollect(String isCollect) { this.isCollect = isCollect; }

	public String getShareImg() { return shareImg; }
	public void setShareImg(String shareImg) { this.shareImg = shareImg; }

	public int getReplyCount() { return replyCount; }
	public void setReplyCount(int replyCount) { this.replyCount = replyCount; }

	public int getCategoryBgIndex() { return categoryBgIndex; }
	public void setCategoryBgIndex(int categoryBgIndex) { this.categoryBgIndex = categoryBgIndex; }

	public List<BaseContentItemEntity> getContentEntityList() { return contentEntityList; }
	/**
	 * Stores the given list reference without copying, so the caller's list becomes this entity's
	 * list, and null can be stored here.
	 */
	public void setContentEntityList(List<BaseContentItemEntity> contentEntityList) { this.contentEntityList = contentEntityList; }
}
