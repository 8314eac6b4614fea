/*
 * Holds the user's topic list with the paging track and has-more flag for the next request, plus a
 * topic count.
 */
package com.obrabex.apps.guimiquan.guimishuo.topic.mine;

import java.util.List;

public class MineTopicEntity {
	private String _trackId = "";
	/**
	 * Starts true so the first load can proceed before any reply sets it.
	 */
	private boolean _hasMore = true;
	private List<MineTopicItemEntity> _mineTopicList;
	private int topicNum;
	
	public MineTopicEntity(List<MineTopicItemEntity> mineTopicList){
		this._mineTopicList = mineTopicList;
	}
	
	public void setTrack(String trackId, boolean hasMore){
		_trackId = trackId;
		_hasMore = hasMore;
	}
	
	/**
	 * clear and addAll change the same list object passed to the constructor and returned by
	 * getTopicList.
	 */
	public void clear(){
		_mineTopicList.clear();
	}
	
	public void addAll(List<MineTopicItemEntity> list){
		_mineTopicList.addAll(list);
	}
	
	public String getTrackId(){
		return _trackId;
	}
	
	public boolean getHasMore(){
		return _hasMore;
	}
	
	public List<MineTopicItemEntity> getTopicList(){
		return _mineTopicList;
	}

	/**
	 * @return the topicNum
	 */
	public int getTopicNum() {
		return topicNum;
	}

	/**
	 * @param topicNum the topicNum to set
	 */
	public void setTopicNum(int topicNum) {
		this.topicNum = topicNum;
	}
	}
