/*
 * Holds one entry of the reply and comment notice list as a serializable bean: the sender's
 * profile, the reply text, the quoted source comment, @-friend data, vote data and like counts.
 * Grouped setters fill related fields in one call (profile, source comment, @-friends), and the
 * rest are plain accessors. There is no logic beyond storage and identity. MsgReplyIndexActivity
 * reads msgType, postType and the delete flags to decide where a tapped entry leads, and equals
 * decides identity by msgId alone.
 */
package com.obrabex.apps.guimiquan.message.reply;

import com.obrabex.apps.guimiquan.common.entity.GmsAtFriendsEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements Serializable, so every object it holds, including each GmsAtFriendsEntity in
 * atFriendsList, must also be serializable for an instance to be written.
 */
public class MsgReplyDetailEntity implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible field changes
	 * instead of letting Java compute a new id from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	
	public static int reply_msg_post = 1;
	public static int reply_msg_reply = 2;
	public static int reply_msg_reply_other_reply = 3;
	
	public static int AT_FRIENDS_POST_TYPE = 1; // @好友的帖子
	public static int AT_FRIENDS_REPLY_TYPE = 2; // @好友的回复
	
	/**
	 * Post-type codes compared against postType when an entry is tapped: for msgType 2, TYPE_TOPIC
	 * opens the topic screen, and the other codes here open the post detail. No constant takes the
	 * value 3.
	 */
	public static int TYPE_POST = 0; // 帖子
	public static int TYPE_TOPIC = 1;
	public static int TYPE_TOPIC_POST = 2;
	public static int TYPE_VOTE_POST = 4; // 投票帖子
	public static int TYPE_PICTRURE_POST = 5; // 图片帖子
	public static int TYPE_VIDEO_POST = 6; // 视频帖子
	public static int TYPE_LIVE_VIDEO_POST = 7; // 直播回放帖子
	
	/**
	 * Message kind, matched by the item click: values 1 to 5 are routed, and any other value makes
	 * a tap do nothing.
	 */
	private int msgType = 1;
	private int replyType = 1;	//评论我的，1，回复我的，3
	/**
	 * Holds one of the TYPE_ codes and defaults to TYPE_POST (0).
	 */
	private int postType = 0;
	
	/**
	 * Sole basis of equals and the id sent when the message is deleted. While it is null, the
	 * entry equals nothing but itself.
	 */
	private String msgId = null;
	
	/**
	 * Post or topic id, passed on as postId to the post detail screen or as topicId to the topic
	 * screen. pid travels with it inside GmsPostsReplyEntity.
	 */
	private String tid = null;
	private String pid = null;
	private String userName = null;
	private String userId = null;
	private String userIconUrl = null;
	private int userLevel = 0;
	private boolean isBusiness = false;
	private boolean anonymouse = false;
	private int userStatus = 0;
	private boolean isOnline = false;
	private long userAnswerTimestamp = 0;
	/**
	 * When set, a tap shows the deleted-post tip instead of opening the post.
	 */
	private boolean deletePost = false;
	private boolean deleteReply = false;

	private String content = null;
	
	private String replyContent = null;	//回复内容
	
	private String postsSubject = null;
	/**
	 * Like count kept as text and starting at "0" rather than null, with heartFroms listing who
	 * liked. replyGoodCount and replyGoodFroms mirror this for the reply itself.
	 */
	private String heartCount = "0";
	private String[] heartFroms = null;
	
	// 源评论
	private String replyOtherContent = null;
	private boolean deleteOtherContent = false;
	private String replyOtherAtName = null;
	private boolean replyOtherAnonmy = false;
	
	// @好友
	private String atFriendsPostMsg = null; //@好友的内容
	private int atFriendsType = 1; //@好友的类型，1帖子，2回复
	private boolean atFriendscontentDelete = false;
	/**
	 * Starts as an empty list, but setAtFriendsInfo replaces the reference with whatever the
	 * caller passes, including null.
	 */
	private List<GmsAtFriendsEntity> atFriendsList = new ArrayList<GmsAtFriendsEntity>();
	
	private int voteType = 1; // 投票类型. 1： 单选；  2： 多选.
	private List<String> voteFromsList = new ArrayList<String>(); // 关注投票的好友列表.
	private int voteCount = 0; // 投票者数量.
	private String postContent; // 帖子内容.
	
	// 回复点赞
	private String replyGoodCount = "0";		//回复点赞 点赞数
	private String[] replyGoodFroms = null;	//回复点赞 点赞列表
	
	/**
	 * 用户信息
	 * @param userId
	 * @param userName
	 * @param userIconUrl
	 * @param userLevel
	 * @param userStatus
	 * @param isBusiness
	 * @param isOnline
	 */
	public void setUserInfo(String userId, String userName, String userIconUrl, int userLevel, 
			int userStatus, boolean isBusiness, boolean isOnline){
		
		// userId, userIconUrl, userLevel, userStatus, isBusiness and isOnline can only be set
		// through this method. userName also has its own setter.
		this.userId = userId;
		this.userName = userName;
		this.userIconUrl = userIconUrl;
		this.userLevel = userLevel;
		this.userStatus = userStatus;
		this.isBusiness = isBusiness;
		this.isOnline = isOnline;
	}

	/**
	 * 源评论
	 * @param content
	 * @param deleteOtherContent
	 * @param replyOtherAtName
	 * @param replyOtherAnonmy
	 */
	public void setReplyOtherInfo(String content, boolean deleteOtherContent, String replyOtherAtName, boolean replyOtherAnonmy) {
		// The content argument is stored in replyOtherContent, the quoted source comment, not in
		// the content field.
		this.replyOtherContent = content;
		this.deleteOtherContent = deleteOtherContent;
		this.replyOtherAtName = replyOtherAtName;
		this.replyOtherAnonmy = replyOtherAnonmy;
	}
	
	/**
	 * @ 好友
	 * @param atFriendsPostMsg
	 * @param atFriendsType
	 * @param atFriendsList
	 */
	public void setAtFriendsInfo(String atFriendsPostMsg, int atFriendsType, List<GmsAtFriendsEntity> atFriendsList, boolean contentDelete){
		this.atFriendsPostMsg = atFriendsPostMsg;
		this.atFriendsType = atFriendsType;
		// Keeps the caller's list object itself, so later changes to that list show here. A null
		// argument makes getAtFriendsList return null.
		this.atFriendsList = atFriendsList;
		this.atFriendscontentDelete = contentDelete;
	}

	public String getAtFriendsPostMsg() {
		return atFriendsPostMsg;
	}

	public int getAtFriendsType() {
		return atFriendsType;
	}

	/**
	 * If this is true and getAtFriendsType() equals AT_FRIENDS_REPLY_TYPE, a tap shows the
	 * deleted-post tip instead of opening the post.
	 */
	public boolean isAtFriendscontentDelete() {
		return atFriendscontentDelete;
	}
	
	public List<GmsAtFriendsEntity> getAtFriendsList() {
		return atFriendsList;
	}

	public String getReplyOtherContent() {
		return replyOtherContent;
	}

	public boolean isDeleteOtherContent() {
		return deleteOtherContent;
	}

	public String getReplyOtherAtName() {
		return replyOtherAtName;
	}

	public void setReplyType(int replyType) {
		this.replyType = replyType;
	}

	public int getReplyType() {
		return replyType;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
	
	public String getReplyContent() {
		return replyContent;
	}

	public void setDeletePost(boolean deletePost) {
		this.deletePost = deletePost;
	}

	public void setDeleteReply(boolean deleteReply) {
		this.deleteReply = deleteReply;
	}

	public boolean isDeletePost() {
		return deletePost;
	}

	public int getPostType() {
		return postType;
	}

	public void setPostType(int postType) {
		this.postType = postType;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
	
	public String getHeartCount() {
		return heartCount;
	}

	public void setHeartCount(String heartCount) {
		this.heartCount = heartCount;
	}
	
	public String[] getHeartFroms() {
		return heartFroms;
	}

	public void setHeartFroms(String[] heartFroms) {
		this.heartFroms = heartFroms;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getUserId() {
		return userId;
	}
	
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getUserLevel() {
		return userLevel;
	}

	public int getUserStatus() {
		return userStatus;
	}

	public long getUserAnswerTimestamp() {
		return userAnswerTimestamp;
	}

	public void setUserAnswerTimestamp(long userAnswerTimestamp) {
		this.userAnswerTimestamp = userAnswerTimestamp;
	}

	public String getUserIconUrl() {
		return userIconUrl;
	}
	
	public String getPostsSubject() {
		return postsSubject;
	}

	public void setPostsSubject(String postsSubject) {
		this.postsSubject = postsSubject;
	}

	public boolean isAnonymouse() {
		return anonymouse;
	}

	public void setAnonymouse(boolean anonymouse) {
		this.anonymouse = anonymouse;
	}

	/**
	 * The vote accessors are protected, so they are reachable only from this package and from
	 * subclasses.
	 */
	protected int getVoteType() {
		return voteType;
	}

	protected void setVoteType(int voteType) {
		this.voteType = voteType;
	}

	protected List<String> getVoteFromsList() {
		return voteFromsList;
	}

	protected void setVoteFromsList(List<String> voteFromsList) {
		this.voteFromsList = voteFromsList;
	}

	protected int getVoteCount() {
		return voteCount;
	}

	protected void setVoteCount(int voteCount) {
		this.voteCount = voteCount;
	}

	protected String getPostContent() {
		return postContent;
	}

	protected void setPostContent(String postContent) {
		this.postContent = postContent;
	}

	/**
	 * isOnline has only this protected getter; its value comes from setUserInfo.
	 */
	protected boolean isOnline() {
		return isOnline;
	}

	public String getReplyGoodCount() {
		return replyGoodCount;
	}

	public void setReplyGoodCount(String replyGoodCount) {
		this.replyGoodCount = replyGoodCount;
	}

	public String[] getReplyGoodFroms() {
		return replyGoodFroms;
	}

	public void setReplyGoodFroms(String[] replyGoodFroms) {
		this.replyGoodFroms = replyGoodFroms;
	}

	@Override
	public boolean equals(Object o) {
	    // Two distinct objects are equal only when both are exactly this class and share a
	    // non-null msgId, and all other fields are ignored. For example, msgId "a" against "a"
	    // gives true, while null against null gives false.
	    if (this == o)
	        return true;
	    if (o == null)
	        return false;
	    if (getClass() != o.getClass())
	        return false;
	    MsgReplyDetailEntity p = (MsgReplyDetailEntity) o;
	    return msgId != null && msgId.equals(p.getMsgId());
	}
}
