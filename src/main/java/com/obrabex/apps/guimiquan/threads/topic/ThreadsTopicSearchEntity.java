/*
 * Holds one entry of a topic list. An entry is either a section heading, built from a flag and a
 * message, or a topic with id, image URL, title and follower count; the six-argument constructor
 * also sets the focus count and a description. The match flag is the only field with a public
 * setter; every other field is set through the constructors.
 */
package com.obrabex.apps.guimiquan.threads.topic;

import java.io.Serializable;

public class ThreadsTopicSearchEntity implements Serializable{
    
    private static final long serialVersionUID = 1L;
    /**
     * true为段落标题
     */
    private boolean isTitle = false;
    private String titleMsg;
    private String id;
    private String imgUrl;
    private String topicTitle;
    /**
     * Follower count; the model fills it from the response's "focuses" field.
     */
    private long follow;
    /**
     * 命中关键字
     */
    private boolean isMatch = false;
    /**
     * 关注人数
     */
    private long focus;
    /**
     * 简介
     */
    private String content;
    
    /**
     * Private, so every entry is created with heading or topic data.
     */
    private ThreadsTopicSearchEntity(){
        
    }
    
    public ThreadsTopicSearchEntity(String id, String imgUrl, String topicTitle,long follow){
    	this.id = id;
    	this.imgUrl = imgUrl;
    	this.topicTitle = topicTitle;
    	this.follow = follow;
        
    }
    
    
    public ThreadsTopicSearchEntity(String id, String imgUrl, String topicTitle,
			long follow, long focus, String content) {
		super();
		this.id = id;
		this.imgUrl = imgUrl;
		this.topicTitle = topicTitle;
		this.follow = follow;
		this.focus = focus;
		this.content = content;
	}

	/**
	 * Heading entries leave every topic field null or zero, and the adapter reads only titleMsg
	 * for them.
	 */
	public ThreadsTopicSearchEntity(boolean isTitle, String titleMsg){
        this.isTitle = isTitle;
        this.titleMsg = titleMsg;
    }

	public String getId() {
		return id;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getTopicTitle() {
		return topicTitle;
	}

	public long getFollow() {
		return follow;
	}

    public boolean isTitle() {
        return isTitle;
    }
    
    public String getTitleMsg() {
        return titleMsg;
    }
    
    public void setMatch(boolean isMatch){
        this.isMatch = isMatch;
    }
    
    public boolean isMatch(){
        return isMatch;
    }

	/**
	 * Package-private and read by the adapter in the same package. It is zero for entries built
	 * with the four-argument constructor.
	 */
	long getFocus() {
		return focus;
	}

	String getContent() {
		return content;
	}
    
}
