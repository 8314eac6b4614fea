/*
 * Holds one post or reply shown on the detail page: its text and render list, author details,
 * status flags, the reply target, images and the @-friend list. The constructor turns a null
 * message into the empty string and builds a TextEntity from it. setAuthorInfo, setStats,
 * setReplyInfo and the image and @ setters fill in the rest. Call setStats after setAuthorInfo,
 * because an anonymous flag overwrites author and authorIcon, and a later setAuthorInfo would put
 * the real values back.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import com.obrabex.apps.guimiquan.common.customText.TextEntity;
import com.obrabex.apps.guimiquan.common.customText.render.ITextRender;
import com.obrabex.apps.guimiquan.common.entity.GmsAtFriendsEntity;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;

import java.io.Serializable;
import java.util.List;

public class GmsDetailPojo implements Serializable {

	/**
	 * Starts false and changes only through setStats.
	 */
	private boolean		isReply = false; // 是否是贴子下面的回复
	private String 		ppid;			 // 父评论ID
	private String		replyMsg;	     // @消息的内容
	private String 		touserName;      // @信息所属用户名
	private String		touserRemark;	 // @信息所属用户在别人电话本里的备注
	private boolean		isReplyDeleted;
	
	private String 		author;				// 发表人的用户名
	private String 		authorRemark;       // 发表人用户名在别人电话本里的备注
	private String 		authorId;           // 用户ID
	private String 		authorIcon;         // 头像路径
	private boolean		isBusiness;         // 是否商家
	/**
	 * Read back through getAuthorStatus, not a getter named after the field.
	 */
	private int			status;				// 商家状态
	private int 		level; 				//等级
	private boolean		isAnonymous;        // 是否是匿名贴子
	private boolean		hasAttachMent;      // 是否有附件
	private boolean		isOnline;
	
	private boolean		isDeleted;
	private String 		pId;		// 贴ID
	private String 		message;	// 贴内容
	private String		dateLine;
	
	/**
	 * Built in the constructor and replaced on every getMessageEntity call.
	 */
	private TextEntity		messageEntity;
	private List<ITextRender> messageRenderList;	//贴内容的渲染方案，用于识别分所有类和逻辑
	
	private List<PostImgEntity> imageGrops;
	
	private List<GmsAtFriendsEntity> atFriendsEntities = null;	//@列表

	/**
	 * messageRenderList may be null, as the three-argument constructor passes, and goes to
	 * TextEntity unchanged.
	 */
	public GmsDetailPojo(String pId, String message, List<ITextRender> messageRenderList, String dateLine) {
		this.pId = pId;
		// Stores the empty string for a null message, so both the field and the TextEntity built
		// below get a string.
		this.message = (message == null ? "" : message);
		this.messageRenderList = messageRenderList;
		this.dateLine = dateLine;
		messageEntity = new TextEntity(this.message, this.messageRenderList);
	}
	
	public GmsDetailPojo(String pId, String message, String dateLine){
		// Same as the main constructor but with no render list.
		this(pId, message, null, dateLine);
	}
	
	// 设置贴主信息
	public void setAuthorInfo(String author, String authorRemark, String authorId,
			String authorIcon, int level, int status, boolean isBusiness, boolean isOnline){
		
		this.author = author;
		this.authorRemark = authorRemark;
		this.authorId = authorId;
		this.authorIcon = authorIcon;
		this.isBusiness = isBusiness;
		this.status = status;
		this.level = level;
		this.isOnline = isOnline;
	}
	
	// 设置一些状态
	public void setStats(boolean isDeleted, boolean isAnonymous, boolean hasAttachMent, boolean isReply){
		this.isDeleted = isDeleted;
		this.isAnonymous = isAnonymous;
		this.hasAttachMent = hasAttachMent;
		this.isReply = isReply;
		
		// Only a true flag rewrites author and icon; passing false later does not restore the real
		// author, so setAuthorInfo must run again for that.
		if (isAnonymous) {
			this.author = "匿名";
			this.authorIcon = "/resources/avatars/anonymous.jpg";
		}
	}
	
	// 设置回复信息
	public void setReplyInfo(String ppid, String replyMsg, String touserName, String touserRemark, boolean isReplyDeleted){
		this.ppid = ppid;
		this.replyMsg = replyMsg;
		this.touserName = touserName;
		this.touserRemark = touserRemark;
		this.isReplyDeleted = isReplyDeleted;
	}
	
	// 设置图片
	public void setImageGrops(List<PostImgEntity> imageGrops) {
		this.imageGrops = imageGrops;
	}

	// 设置At信息
	public void setAtFriendsEntities(
			List<GmsAtFriendsEntity> atFriendsEntities) {
		this.atFriendsEntities = atFriendsEntities;
	}

	public List<GmsAtFriendsEntity> getAtFriendsEntities() {
		return atFriendsEntities;
	}

	public String getpId() {
		return pId;
	}

	public String getAuthor() {
		return author;
	}

	public String getAuthorRemark() {
		return authorRemark;
	}

	public String getAuthorId() {
		return authorId;
	}

	public String getAuthorIcon() {
		return authorIcon;
	}

	public int getAuthorStatus() {
		return status;
	}
	
	public int getLevel() {
		return level;
	}

	public String getDateLine() {
		return dateLine;
	}
	
	//每次都重新实例化文字实体对象，避免页面间数据重叠
	public TextEntity getMessageEntity() {
		// While an entity exists, each call builds a new TextEntity from message and
		// messageRenderList and stores it, so two callers never hold the same instance.
		if(messageEntity != null){
			String contentStr = (message == null ? "" : message);
			messageEntity = new TextEntity(contentStr, messageRenderList);
		}
		return messageEntity;
	}

	public boolean isAnonymous() {
		return isAnonymous;
	}

	public boolean isHasAttachMent() {
		return hasAttachMent;
	}

	public String getTouserName(){
		// A null name is replaced by the empty string and written back to the field, so later
		// calls skip the check.
		touserName = (touserName == null ? "" : touserName);
		return touserName;
	}
	
	public String getTouserRemark(){
		// Same null-to-empty write-back as getTouserName.
		touserRemark = (touserRemark == null ? "" : touserRemark);
		return touserRemark;
	}
	
	public List<PostImgEntity> getImageGrops() {
		return imageGrops;
	}
	
	public boolean isReply() {
		return isReply;
	}
	
	public String getReplyMsg(){
		// Same null-to-empty write-back, so a reply with no @ content yields "".
		replyMsg = (replyMsg == null ? "" : replyMsg);
		return replyMsg;
	}
	
	public boolean isReplyDeleted(){
		return isReplyDeleted;
	}

	public boolean isOnline() {
		return isOnline;
	}
}
