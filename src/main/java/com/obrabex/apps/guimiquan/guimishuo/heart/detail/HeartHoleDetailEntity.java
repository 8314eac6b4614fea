/*
 * Carries an article's header fields, its body blocks and its reply list from the parsing logic to
 * the screen. Every field starts non-null, with empty strings, "0" for linkType and empty lists,
 * so a field left unparsed reads as blank rather than null. parseHeartHoleDetailContent fills the
 * header and swaps in a new content list. parseHeartHoleReplyEntities uses a fresh instance only
 * for replyCount and the reply list.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail;

import java.util.ArrayList;
import java.util.List;

public class HeartHoleDetailEntity {
    
    private String                              id                      = "";
    private String                              title                   = "";
    private String                              from                    = "";
    private String                              fromLink                = "";
    private String                              linkType                = "0";  //0:内嵌网页打开
    private String                              readCount               = "";
    private String                              category                = "";
    /**
     * Kept as an int while readCount is a string, matching how the parser reads them (getInt
     * versus getString).
     */
    private int                                 replyCount              = 0;
    /**
     * Holds the raw response string; optString makes it empty when the key is absent.
     */
    private String                              isCollect               = "";
    private String                              shareImg                = "";
    private List<HeartHoleDetailContentEntity>  contentEntities         = new ArrayList<HeartHoleDetailContentEntity>();
    /**
     * Has no setter; callers add to the list returned by getReplyEntities, which is this same
     * field object.
     */
    private List<HeartHoleReplyEntity>          replyEntities           = new ArrayList<HeartHoleReplyEntity>();
    
    public String getShareImg() {
        return shareImg;
    }
    public void setShareImg(String shareImg) {
        this.shareImg = shareImg;
    }
    public String getIsCollect() {
        return isCollect;
    }
    public void setIsCollect(String isCollect) {
        this.isCollect = isCollect;
    }
    public int getReplyCount() {
        return replyCount;
    }
    
    /**
     * Receives postCount from the detail response or total from the reply-list response.
     */
    public void setReplyCount(int root) {
        this.replyCount = root;
    }
   
    public String getLinkType() {
        return linkType;
    }
    
    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }
    public String getFromLink() {
        return fromLink;
    }
    public void setFromLink(String fromLink) {
        this.fromLink = fromLink;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getFrom() {
        return from;
    }
    public void setFrom(String from) {
        this.from = from;
    }
    public String getReadCount() {
        return readCount;
    }
    public void setReadCount(String readCount) {
        this.readCount = readCount;
    }
    public String getCategory() {
        return category;
    }
    public void setCategory(String category) {
        this.category = category;
    }
    public List<HeartHoleDetailContentEntity> getContentEntities() {
        return contentEntities;
    }
    /**
     * Swaps the reference, so anything still holding the old list keeps the old contents.
     */
    public void setContentEntities(List<HeartHoleDetailContentEntity> contentEntities) {
        this.contentEntities = contentEntities;
    }
    public List<HeartHoleReplyEntity> getReplyEntities() {
        return replyEntities;
    }
}
