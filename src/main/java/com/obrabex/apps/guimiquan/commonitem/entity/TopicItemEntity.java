/*
 * Holds one topic in a list: counters such as follows, focuses, heats and today's goods and
 * replies, plus author, status and per-user sub-objects, title, image, content, images, mentions
 * and a review status. renderData refreshes most fields from another TopicItemEntity while keeping
 * this object. addFocus and cancelFocus move the focus count and the per-user focused flag
 * together, and addHeats bumps the heat count. Setters without public are package-private, so only
 * code in this package fills those fields.
 */
package com.obrabex.apps.guimiquan.commonitem.entity;

import android.text.TextUtils;

import com.obrabex.apps.guimiquan.common.entity.GmsAtFriendsEntity;
import com.obrabex.apps.guimiquan.common.entity.PostAuthorEntity;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.common.entity.PostLastPostEntity;
import com.obrabex.apps.guimiquan.common.entity.PostLocationEntity;
import com.obrabex.apps.guimiquan.common.entity.PostMyEntity;
import com.obrabex.apps.guimiquan.common.entity.PostStatusEntity;

import java.util.ArrayList;
import java.util.List;

public class TopicItemEntity extends BaseItemEntity implements Cloneable {

    private static final long serialVersionUID = 2L;
    /**
     * Raw post time; unlike in PostItemBaseEntity, nothing here formats it into a display string.
     */
    private long     postTimeStamp;
    private boolean    isBusiness;
    private boolean    isPin;
    private int        isDeleted;
    private String     classId;
    /**
     * Sub-objects start as new empty objects, so getMyEntity, used by addFocus and cancelFocus,
     * returns non-null unless setMyEntity is given null.
     */
    private PostAuthorEntity      authorEntity    = new PostAuthorEntity();
    private PostLastPostEntity    lastPostEntity  = new PostLastPostEntity();
    private PostStatusEntity      statusEntity    = new PostStatusEntity();
    private PostMyEntity          myEntity        = new PostMyEntity();
    private PostLocationEntity    locationEntity;
    private int                   hotFollows;
    private String                topicTitle;
    private long                   lastFollow;
    private int                   follows;
    private String                topicImg;
    private boolean                isAbandon;
    private long                  heats;
    /**
     * No default: stays null until setFocusUserUrlList or renderData provides a list.
     */
    private List<String>          focusUserUrlList;
    private int                   focuses;
    private int                   notReadNum;
    private String                className;
    private String                AdvertiseId;    // 广告ID
    private int                   label;  // 帖子标签

    private String content;
    /**
     * Starts empty; renderData replaces it with the source item's list reference.
     */
    protected List<PostImgEntity> imgEntitys           = new ArrayList<PostImgEntity>();
    
    private List<GmsAtFriendsEntity> atFriendsList = new ArrayList<GmsAtFriendsEntity>();
    
    /**
     * Today's good, reply and follow counts. renderData refreshes only todayFollows; the other two
     * change only through their setters.
     */
    private int todayGood;
    private int todayReply;
    private int todayFollows;
    
    private int checkStatus;   //审核状态

    public TopicItemEntity(String id){
        super(id);
    }
    
    /**
     * Field-by-field update from another item, with sub-objects and lists shared by reference. For
     * example, after renderData an addFocus on this item sets the focused flag that both items
     * read through the shared myEntity, but only this item's focuses goes up. AdvertiseId, label,
     * todayGood, todayReply and checkStatus are not copied and keep this item's values.
     */
    public void renderData(TopicItemEntity erquestItem) {
    	this.postTimeStamp = erquestItem.postTimeStamp;
        this.isBusiness = erquestItem.isBusiness;
        this.isPin = erquestItem.isPin;
        this.isDeleted = erquestItem.isDeleted;
        this.classId = erquestItem.classId;
        this.authorEntity = erquestItem.authorEntity;
        this.lastPostEntity = erquestItem.lastPostEntity;
        this.statusEntity = erquestItem.statusEntity;
        this.myEntity = erquestItem.myEntity;
        this.locationEntity = erquestItem.locationEntity;
        this.hotFollows = erquestItem.hotFollows;
        this.follows = erquestItem.follows;
        this.todayFollows = erquestItem.todayFollows;
        this.focuses = erquestItem.focuses;
        this.topicTitle = erquestItem.topicTitle;
        this.lastFollow = erquestItem.lastFollow;
        this.topicImg = erquestItem.topicImg;
        this.isAbandon = erquestItem.isAbandon;
        this.heats  = erquestItem.heats;
        this.focusUserUrlList = erquestItem.focusUserUrlList;
        this.notReadNum = erquestItem.notReadNum;
        this.className = erquestItem.className;
        this.content = erquestItem.content;
        this.imgEntitys = erquestItem.imgEntitys;
        this.atFriendsList = erquestItem.atFriendsList;
	}
    

    public int getHotFollows() {
        return hotFollows;
    }

    void setHotFollows(int hotFollows) {
        this.hotFollows = hotFollows;
    }

    public int getTodayFollows() {
		return todayFollows;
	}
    
	public void setTodayFollows(int todayFollows) {
		this.todayFollows = todayFollows;
	}
	

	public int getFollows() {
		return follows;
	}
	public void setFollows(int followNum) {
		this.follows = followNum;
	}
	public int getFocuses() {
		return focuses;
	}
	void setFocuses(int focuses) {
		this.focuses = focuses;
	}
	public String getTopicTitle() {
        return topicTitle;
    }
    public void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
    }
    
    public int getTodayGood() {
		return todayGood;
	}

	public void setTodayGood(int todayGood) {
		this.todayGood = todayGood;
	}
	

	public int getTodayReply() {
		return todayReply;
	}


	public void setTodayReply(int todayReply) {
		this.todayReply = todayReply;
	}


	public long getLastFollow() {
        return lastFollow;
    }
    void setLastFollow(long lastPostTime) {
        this.lastFollow = lastPostTime;
    }
    public String getTopicImg() {
        return topicImg;
    }

    public void setTopicImg(String topicImg) {
        this.topicImg = topicImg;
    }

    /**
     * Adds one to focuses and sets the focused flag. With focuses at 5, addFocus gives 6, and
     * cancelFocus then returns it to 5 with the flag cleared. Neither call looks at the current
     * flag, so each call changes the count by one.
     */
    public void addFocus(){
        focuses ++;
        this.getMyEntity().setFocused(true);
    }

    /**
     * Mirror of addFocus: subtracts one and clears the flag.
     */
    public void cancelFocus(){
        focuses --;
        this.getMyEntity().setFocused(false);
    }

    /**
     * A stored flag only: within this class it is read by its getter and copied by renderData.
     */
    public void setAbandon(boolean b) {
        isAbandon = b;
    }

    public boolean isAbandon() {
        return  isAbandon;
    }


    public List<String> getFocusUserUrlList() {
        return focusUserUrlList;
    }

    public void setFocusUserUrlList(List<String> focusUserUrlList) {
        this.focusUserUrlList = focusUserUrlList;
    }

    void setClassName(String className) {
        this.className = className;
    }

    public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}

    void setPin(boolean pin) {
        this.isPin = pin;
    }

    public long getPostTimeStamp() {
        return postTimeStamp;
    }
    void setPostTimeStamp(long postTimeStamp) {
        this.postTimeStamp = postTimeStamp;
    }
    void setBusiness(boolean business) {
        isBusiness = business;
    }
    public int isDeleted() {
        return isDeleted;
    }
    void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }
    public void setClassId(String classId) {
        this.classId = classId;
    }
    public PostAuthorEntity getAuthorEntity() {
        return authorEntity;
    }
    void setAuthorEntity(PostAuthorEntity authorEntity) {
        this.authorEntity = authorEntity;
    }
    void setLastPostEntity(PostLastPostEntity lastPostEntity) {
        this.lastPostEntity = lastPostEntity;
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
    void setLocationEntity(PostLocationEntity locationEntity) {
        this.locationEntity = locationEntity;
    }

    void setLabel(int label) {
        this.label = label;
    }

    public String getAdvertiseId() {
        return AdvertiseId;
    }

    void setAdvertiseId(String advertiseId) {
        AdvertiseId = advertiseId;
    }

    /**
     * Same rule as in PostItemBaseEntity: any non-empty advert id marks the topic as an advert.
     */
    public boolean isAdvert() {
        return !TextUtils.isEmpty(AdvertiseId);
    }

    public long getHeats() {
        return heats;
    }

    public void setHeats(long heats) {
        this.heats = heats;
    }

    public int getCheckStatus() {
    	return checkStatus;
    }


    public void setCheckStatus(int checkStatus) {
        this.checkStatus = checkStatus;
    }


    /**
     * Each call raises heats by one. This is a local change that setHeats or renderData later
     * overwrites.
     */
    public void addHeats() {
        heats ++;
    }
    /**
     * Narrows the superclass clone to this type. On CloneNotSupportedException the trace is
     * printed and null is returned.
     */
    @Override
    public TopicItemEntity clone(){
        TopicItemEntity        entity = null;
        try {
            entity = (TopicItemEntity) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return entity;
        }
        return entity;
    }
}
