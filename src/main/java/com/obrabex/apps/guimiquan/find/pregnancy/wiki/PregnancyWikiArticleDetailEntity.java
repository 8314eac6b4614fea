/*
 * Mutable holder for one article's detail: id, title, read count, collect flag, share image and
 * body blocks. The content list is created once in the constructor, and copy only appends into it,
 * so the same list object stays valid for anyone holding it, such as the adapter. The setters are
 * package-private, so only code in this package can change the fields.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.wiki;

import java.util.ArrayList;
import java.util.List;

public class PregnancyWikiArticleDetailEntity
{
	public PregnancyWikiArticleDetailEntity() {
		contentList = new ArrayList<PregnancyWikiArticleContentEntity>();
	}
	
	/**
	 * Scalar fields are overwritten, but blocks are added, so an entity that already has blocks
	 * keeps them: copying a 3-block article into an entity holding 2 leaves 5.
	 */
	public void copy(PregnancyWikiArticleDetailEntity pregnancyWikiArticleDetailEntity) {
		id = pregnancyWikiArticleDetailEntity.getId();
		title = pregnancyWikiArticleDetailEntity.getTitle();
		readCount = pregnancyWikiArticleDetailEntity.getReadCount();
		isCollect = pregnancyWikiArticleDetailEntity.isCollect();
		shareImg = pregnancyWikiArticleDetailEntity.getShareImg();
		contentList.addAll(pregnancyWikiArticleDetailEntity.getContentList());
	}
	
	private String id;
	private String title;
	private int readCount;
	private boolean isCollect;
	private String shareImg;
	private List<PregnancyWikiArticleContentEntity> contentList;
	
	public String getId() {
		return id;
	}
	void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	void setTitle(String title) {
		this.title = title;
	}
	public int getReadCount() {
		return readCount;
	}
	void setReadCount(int readCount) {
		this.readCount = readCount;
	}
	public boolean isCollect() {
		return isCollect;
	}
	void setCollect(boolean isCollect) {
		this.isCollect = isCollect;
	}
	public String getShareImg() {
		return shareImg;
	}
	void setShareImg(String shareImg) {
		this.shareImg = shareImg;
	}
	public List<PregnancyWikiArticleContentEntity> getContentList() {
		return contentList;
	}
	void setContentList(List<PregnancyWikiArticleContentEntity> contentList) {
		this.contentList = contentList;
	}
}
