/*
 * Holds the last replier's name and reply time in seconds, and formats that time on demand through
 * GmqTimeUtil.
 */
package com.obrabex.apps.guimiquan.common.entity;

import android.text.TextUtils;

import com.obrabex.apps.guimiquan.util.GmqTimeUtil;

import java.io.Serializable;

public class PostLastPostEntity implements Serializable {

	private String poster;//最后回复者昵称
	private long postTimestamp = 0;	//最后回复时间
	/**
	 * Transient, so it is null after deserialization and is rebuilt from postTimestamp on the next
	 * read.
	 */
	private transient String posttime;
	
	public PostLastPostEntity() {
		poster = "";
		posttime = "";
	}
	
	public PostLastPostEntity(String poster, long postTimestamp) {
		this.poster = poster;
		this.postTimestamp = postTimestamp;
		resetTime();
	}
	
	public String getPosttime() {
		// With a zero or negative timestamp, resetTime leaves this unchanged. The result can then
		// be null or empty.
		if(TextUtils.isEmpty(posttime)) {
			resetTime();
		}
		return posttime;
	}
	
	private void resetTime() {
		if(postTimestamp <= 0)
			return ;
		posttime = GmqTimeUtil.getGmqPostTimeStringBysec(postTimestamp);
	}
}
