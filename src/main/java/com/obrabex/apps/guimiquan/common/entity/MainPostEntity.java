/*
 * Read-only post record: the fields have getters but no setters, and any object or list left unset
 * stays null. Because the class is Serializable, every nested entity and every list element must
 * be serializable too, or writing a post fails with NotSerializableException.
 */
package com.obrabex.apps.guimiquan.common.entity;

import java.util.List;

/**
 * A post in the main lists, with its author, counters, place, last reply and the viewer's own
 * state.
 */
public class MainPostEntity extends MainEntity {

	private static final long serialVersionUID = 1L;

	private String tid;
	private String topicId;
	private String topicTitle;
	private String content;
	private String dateLine;
	private int label;
	private int itemType;
	private boolean anonymous;
	private boolean deleted;
	private boolean pin;
	private boolean topicPost;
	private boolean hasAttachMent;
	private String[] searchMark;
	private PostAuthorEntity authorEntity;
	private PostStatusEntity statusEntity;
	private PostLocationEntity locationEntity;
	private PostLastPostEntity lastPostEntity;
	private PostMyEntity myEntity;
	private List<PostImgEntity> imgEntitys;
	private List<GmsAtFriendsEntity> atFriendsList;

	public String getTid() {
		return tid;
	}

	public String getTopicId() {
		return topicId;
	}

	public String getTopicTitle() {
		return topicTitle;
	}

	public String getContent() {
		return content;
	}

	public String getDateLine() {
		return dateLine;
	}

	public int getLabel() {
		return label;
	}

	public int getItemType() {
		return itemType;
	}

	public boolean isAnonymous() {
		return anonymous;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public boolean isPin() {
		return pin;
	}

	public boolean isTopicPost() {
		return topicPost;
	}

	public boolean isHasAttachMent() {
		return hasAttachMent;
	}

	/** The words of a search that the post matched, to be highlighted. */
	public String[] getSearchMark() {
		// Returns the array itself, not a copy, so changing its elements changes the post's.
		return searchMark;
	}

	public PostAuthorEntity getAuthorEntity() {
		return authorEntity;
	}

	public PostStatusEntity getStatusEntity() {
		return statusEntity;
	}

	public PostLocationEntity getLocationEntity() {
		return locationEntity;
	}

	public PostLastPostEntity getLastPostEntity() {
		return lastPostEntity;
	}

	public PostMyEntity getMyEntity() {
		return myEntity;
	}

	public List<PostImgEntity> getImgEntitys() {
		// Null when unset rather than an empty list, so a caller must check before iterating.
		return imgEntitys;
	}

	public List<GmsAtFriendsEntity> getAtFriendsList() {
		return atFriendsList;
	}
}
