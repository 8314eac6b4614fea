/*
 * Serializable draft of a post, saved in the post cache and read when the post is submitted. It
 * holds the text, an anonymous flag kept as a string, the uploaded image info as a JSON string,
 * the local image paths, and flags for location and business. The constructor sets anonymous to
 * "0", the path list to an empty list, the flags to false and the other strings to null.
 */
package com.obrabex.apps.guimiquan.post;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PostEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String postContent;
	/**
	 * Defaults to "0"; the statistics code treats "0" or null as not anonymous and any other value
	 * as anonymous.
	 */
	private String anoymous;
	/**
	 * Filled by the upload flow with a JSON array string built from each image's upload response.
	 */
	private String imagesInfo;
	private String topicTitle;

	/**
	 * An empty list after construction; setFilePathList may replace it with any list, including
	 * null.
	 */
	private List<String> filePathList;

	/**
	 * Written through setBusinessType but never read in this class.
	 */
	private boolean businessType;
	private boolean transferAddr;

	private String  typeId;
	private String  postShopTypeName;
	private boolean isFromShopChannel;

	public PostEntity() {
		postContent = null;
		anoymous = "0";
		imagesInfo = null;
		topicTitle = null;
		filePathList = new ArrayList<String>();
		businessType = false;
		transferAddr = false;

		typeId = null;
		postShopTypeName = null;
		isFromShopChannel = false;

	}

	public List<String> getFilePathList() {
		return filePathList;
	}

	public void setFilePathList(List<String> filePathList) {
		this.filePathList = filePathList;
	}

	public String getPostContent() {
		return postContent;
	}

	public void setPostContent(String postContent) {
		this.postContent = postContent;
	}

	public String getAnoymous() {
		return anoymous;
	}

	public void setAnoymous(String anoymous) {
		this.anoymous = anoymous;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getImagesInfo() {
		return imagesInfo;
	}

	public void setImagesInfo(String imagesInfo) {
		this.imagesInfo = imagesInfo;
	}

	public String getTopicTitle() {
		return topicTitle;
	}
	
	public boolean isTransferAddr() {
		return transferAddr;
	}

	public void setTransferAddr(boolean transferAddr) {
		this.transferAddr = transferAddr;
	}

	public void setBusinessType(boolean businessType) {
		this.businessType = businessType;
	}

}
