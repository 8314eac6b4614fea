/*
 * Holds the state shared by post items in a feed: time, flags, author, status and per-user
 * sub-objects, topic linkage, advert id and a reply list. The display string postTime is derived
 * from timestamp. setTimestamp rebuilds it at once, and getPostTime fills it on demand while it is
 * still empty; both do so only when timestamp is positive. copy pulls the listed fields from
 * another item and shares sub-objects by reference, and subclasses extend copy by calling it first
 * and then adding their own fields. Setters without public are package-private, so only code in
 * this package can set those fields.
 */
package com.obrabex.apps.guimiquan.commonitem.entity;

import android.text.TextUtils;

import com.obrabex.apps.guimiquan.common.entity.PostAuthorEntity;
import com.obrabex.apps.guimiquan.common.entity.PostLastPostEntity;
import com.obrabex.apps.guimiquan.common.entity.PostLocationEntity;
import com.obrabex.apps.guimiquan.common.entity.PostMyEntity;
import com.obrabex.apps.guimiquan.common.entity.PostReplyEntity;
import com.obrabex.apps.guimiquan.common.entity.PostStatusEntity;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;

import java.util.ArrayList;
import java.util.List;

public class PostItemBaseEntity extends BaseItemEntity {

    private static final long serialVersionUID = 2L;

    private String postTime;
    /**
     * Transient, so Java serialization skips it and a restored item has 0 here. A value of 0 or
     * less means no timestamp, and postTime is then left as it was, including a string restored by
     * serialization.
     */
    private transient long timestamp = 0;

    private boolean isBusiness;
    private boolean isPin;
    // 帖子删除状态
    private int isDeleted;

    private String classId;
    private String anonymousUserId;
    private int followNum;
    private boolean isBlackByTopicOwner;
    private boolean isHotBySystem;
    private boolean isHotByTopicOwner;
    /**
     * The author, last-post, status and per-user sub-objects start as new empty objects, so their
     * getters return non-null until a setter is given null; locationEntity has no default and can
     * be null.
     */
    private PostAuthorEntity authorEntity   = new PostAuthorEntity();
    private PostLastPostEntity lastPostEntity = new PostLastPostEntity();
    private PostStatusEntity statusEntity   = new PostStatusEntity();
    private PostMyEntity     myEntity       = new PostMyEntity();
    private PostLocationEntity locationEntity;

    private String topicId;
    private String topicTitle;
    private int isTopicDeleted;
    private String topicOwnerId;

    private int label;  // 帖子标签

    private String AdvertiseId; // 广告ID,为空或者null则非广告
    /**
     * Starts as an empty list; setPostReplyEntities replaces the reference rather than filling
     * this list.
     */
    private List<PostReplyEntity> postReplyEntities = new ArrayList<PostReplyEntity>();//评论详情
    
    //用来标示是否显示楼层信息
    private boolean isShowLocation = true;
    //用来标示话题是否不可用
    private boolean topicDisable;

	/**
	 * An item is anonymous when there is no author object or the author id equals the empty
	 * string. Until setAuthorEntity is called, the result depends on the id of the default
	 * PostAuthorEntity.
	 */
	public boolean isAnonymous(){
        return authorEntity == null || authorEntity.getId().equals("");
    }

    /**
     * Marks the like in the per-user entity and adds one to the good count in the status entity.
     * Each call adds one more, whatever the flag already held.
     */
    public void zan(){
        myEntity.setZan(true);
        statusEntity.addGoodTimes(1);
    }

    public boolean isPin() {
        return isPin;
    }

    public void setPin(boolean pin) {
        this.isPin = pin;
    }

    /**
     * Lazy: an empty or null postTime triggers a rebuild from timestamp. With timestamp at 0 the
     * rebuild does nothing, and the empty value is returned as is.
     */
    public String getPostTime() {
        if(TextUtils.isEmpty(postTime)){
            resetPostTime();
        }
        return postTime;
    }

    /**
     * Formats timestamp with GmqTimeUtil and overwrites postTime. A value of 0 or below returns
     * early, so a string set by copy or restored by serialization is kept.
     */
    private void resetPostTime(){
        if(timestamp <= 0){
            return ;
        }
        this.postTime       = GmqTimeUtil.getGmqPostTimeStringBysec(timestamp);
    }

    public boolean isBusiness() {
        return isBusiness;
    }

    void setBusiness(boolean business) {
        isBusiness = business;
    }

    public int isDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getClassId() {
        return classId;
    }

    void setClassId(String classId) {
        this.classId = classId;
    }

    public String getAnonymousUserId() {
        return anonymousUserId;
    }

    void setAnonymousUserId(String anonymousUserId) {
        this.anonymousUserId = anonymousUserId;
    }

    public boolean isBlackByTopicOwner() {
        return isBlackByTopicOwner;
    }

    public void setBlackByTopicOwner(boolean BlackByTopicOwner) {
        this.isBlackByTopicOwner = BlackByTopicOwner;
    }

    public void setHotBySystem(boolean isHotBySystem) {
        this.isHotBySystem = isHotBySystem;
    }

    public void setHotByTopicOwner(boolean isHotByTopicOwner) {
        this.isHotByTopicOwner = isHotByTopicOwner;
    }

    public PostAuthorEntity getAuthorEntity() {
        return authorEntity;
    }

    public void setAuthorEntity(PostAuthorEntity authorEntity) {
        this.authorEntity = authorEntity;
    }

    public PostLastPostEntity getLastPostEntity() {
        return lastPostEntity;
    }

    void setLastPostEntity(PostLastPostEntity lastPostEntity) {
        this.lastPostEntity = lastPostEntity;
    }

    public PostStatusEntity getStatusEntity() {
        return statusEntity;
    }

    void setStatusEntity(PostStatusEntity statusEntity) {
        this.statusEntity = statusEntity;
    }

    public PostMyEntity getMyEntity() {
        return myEntity;
    }

    void setMyEntity(PostMyEntity myEntity) {
        this.myEntity = myEntity;
    }

    public PostLocationEntity getLocationEntity() {
        return locationEntity;
    }

    public void setLocationEntity(PostLocationEntity locationEntity) {
        this.locationEntity = locationEntity;
    }

    public String getTopicId() {
        return topicId;
    }

    void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
    }

    public PostItemBaseEntity(String id){
        super(id);
    }

    /**
     * Narrows the superclass clone to TextItemEntity. Any exception from the clone or the cast is
     * printed and null is returned, so callers must handle null.
     */
    @Override
    public TextItemEntity clone(){
        TextItemEntity        entity = null;
        try {
            entity = (TextItemEntity) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
            return entity;
        }
        return entity;
    }


    void setFollowNum(int followNum) {
        this.followNum = followNum;
    }

    public int getTopicDeleted() {
        return isTopicDeleted;
    }

    void setTopicDeleted(int topicDeleted) {
        isTopicDeleted = topicDeleted;
    }

    public int getLabel() {
        return label;
    }

    public void setLabel(int label) {
        this.label = label;
    }

    public String getAdvertiseId() {
        return AdvertiseId;
    }

    public void setAdvertiseId(String advertiseId) {
        AdvertiseId = advertiseId;
    }

    public boolean isAdvert() {
        return !TextUtils.isEmpty(AdvertiseId);
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Sets the raw time and rebuilds postTime at once. For example, a positive value replaces the
     * old display string, while 0 keeps whatever string was there.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        resetPostTime();
    }

    public String getTopicOwnerId() {
        return topicOwnerId;
    }

    void setTopicOwnerId(String topicOwnerId) {
        this.topicOwnerId = topicOwnerId;
    }

    public List<PostReplyEntity> getPostReplyEntities() {
        return postReplyEntities;
    }

    public void setPostReplyEntities(List<PostReplyEntity> postReplyEntities) {
        this.postReplyEntities = postReplyEntities;
    }

	public boolean isShowLocation() {
		return isShowLocation;
	}

	public void setIsShowLocation(boolean isShowLocation) {
		this.isShowLocation = isShowLocation;
	}

	/**
	 * Copies field by field from the given item, and sub-entities such as statusEntity are shared.
	 * After a copy, zan on either item changes the good count that both report. The reply list,
	 * isShowLocation and topicDisable are not copied and keep this item's values.
	 */
	public void copy(PostItemBaseEntity entity) {
		// Both postTime and timestamp are taken, so the display string matches the source even
		// when its timestamp is 0.
		this.postTime = entity.postTime;
		this.timestamp = entity.timestamp;
    	this.isBusiness = entity.isBusiness;
    	this.isPin = entity.isPin;
    	this.isDeleted = entity.isDeleted;
    	this.classId = entity.classId;
    	this.anonymousUserId = entity.anonymousUserId;
    	this.isBlackByTopicOwner = entity.isBlackByTopicOwner;
    	this.isHotBySystem = entity.isHotBySystem;
    	this.isHotByTopicOwner		   = entity.isHotByTopicOwner;
    	this.authorEntity = entity.authorEntity;
    	this.lastPostEntity = entity.lastPostEntity;
    	this.statusEntity = entity.statusEntity;
    	this.myEntity = entity.myEntity;
    	this.locationEntity = entity.locationEntity ;
    	this.topicId = entity.topicId;
    	this.topicTitle = entity.topicTitle;
    	this.followNum = entity.followNum;
    	this.isTopicDeleted = entity.isTopicDeleted;
    	this.topicOwnerId = entity.topicOwnerId;
    	this.label = entity.label;
    	this.AdvertiseId = entity.AdvertiseId;
	}

	public boolean isTopicDisable() {
		return topicDisable;
	}

	public void setTopicDisable(boolean topicDisable) {
		this.topicDisable = topicDisable;
	}
}
