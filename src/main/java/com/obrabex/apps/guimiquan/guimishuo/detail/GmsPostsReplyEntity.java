package com.obrabex.apps.guimiquan.guimishuo.detail;

import com.obrabex.apps.guimiquan.guimishuo.detail.entity.GmsDetailReplyAuthorEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Carries the data for a reply to a post: the post id (tid), the replied-to id (pid), the author
 * name, the account tokens, and the reply's content, images and mentioned users. Either
 * constructor sets tid, pid and the author name; the remaining fields are filled in through
 * setters. It implements Serializable with a fixed serialVersionUID.
 */
public class GmsPostsReplyEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String auth = null;
	private String pauth = null;
	private String tid = null;
	private String pid = null;
	private String authorName = null;
	private String content = null;
	private String anoymous = "0"; //评论是否匿名
	private String imagesInfo = null;
	private List<String> imageList;
	private String filePath = null; // 回复所带图片的本地路径
	private List<String> atFriendsList = new ArrayList<String>(); // @用户列表
	private GmsDetailReplyAuthorEntity replyAuthorEntity;
	
	/**
	 * Takes the author name from the author entity, which must not be null; the entity itself is
	 * kept for getPostReplyAuthor.
	 */
	public GmsPostsReplyEntity(String tid, String pid, GmsDetailReplyAuthorEntity replyAuthorEntity) {
		this.tid = tid;
		this.pid = pid;
		this.authorName = replyAuthorEntity.getAuthorName();
		this.replyAuthorEntity=replyAuthorEntity;
	}
	
	/**
	 * Leaves replyAuthorEntity null, so getPostReplyAuthor returns null for objects built here.
	 */
	public GmsPostsReplyEntity(String tid, String pid, String authorName) {
		this.tid = tid;
		this.pid = pid;
		this.authorName = authorName;
	}

	public void setAtFriendsList(List<String> atFriendsList) {
		this.atFriendsList = atFriendsList;
	}
	
	public List<String> getAtFriendsList() {
		return atFriendsList;
	}
	
	public GmsDetailReplyAuthorEntity getPostReplyAuthor() {
		return replyAuthorEntity;
	}
	
	public String getAuth() {
		return auth;
	}

	public String getPauth() {
		return pauth;
	}
	
	public String getTid() {
		return tid;
	}
	
	public String getPid() {
		return pid;
	}
	
	public String getAuthorName() {
		return authorName;
	}
	
	public String getContent() {
		return content;
	}
	
	public String getImagesInfo() {
		return imagesInfo;
	}
	
	public String getAnoymous() {
		return anoymous;
	}
	
	public void setAnoymous(String anoymous){
		this.anoymous = anoymous;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public void setPauth(String pauth) {
		this.pauth = pauth;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	public void setImagesInfo(String imagesInfo) {
		this.imagesInfo = imagesInfo;
	}
	
	public List<String> getImageList() {
		return imageList;
	}

	public void setImageList(List<String> imageList) {
		this.imageList = imageList;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	/**
	 * Equality depends only on tid after trimming whitespace, ignoring pid and content; for
	 * example, " 42" and "42" are equal. A null tid on either side throws NullPointerException.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null) return false;
	    if (getClass() != o.getClass()) return false;
	    if(((GmsPostsReplyEntity)o).getTid().trim().equals(tid.trim())){
	    	return true;
	    }else{
	    	return false; 
	    }
	}
}
