/*
 * Created with only id and name; the topic list is made lazily, on the first getTopicList call, as
 * a SolifyArrayList named after the category id, and setTopicList then writes through that same
 * list.
 */
package com.obrabex.apps.guimiquan.topic.classification;

import android.content.Context;

import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.libs.common.container.SolifyArrayList;

import java.util.List;

/**
 * One topic category (id and name from the classification config) with the topics loaded for it
 * so far: the paging track, whether more pages exist, and the list, kept on disk per category so
 * that a category shows its last topics before it is loaded again.
 */
public class TopicClassificationItemEntity {
	private String id;
	private String name;
	private String trackId = "";
	private boolean hasMore = false;
	private SolifyArrayList<TopicItemEntity> topicList = null;

	public TopicClassificationItemEntity(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getTrackId() {
		return trackId;
	}

	public void setTrackId(String trackId) {
		this.trackId = trackId;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	/** The live list of the category; the caller's changes to it are kept. */
	public List<TopicItemEntity> getTopicList(Context context) {
		if (topicList == null) {
			// The application context keeps the list from holding the calling activity;
			// "topic_classification_" plus the id gives each category its own store.
			topicList = new SolifyArrayList<TopicItemEntity>(context.getApplicationContext(),
					"topic_classification_" + id, -1);
		}
		return topicList;
	}

	/** A first page (dataChange) replaces the topics, a further page is added to them. */
	public void setTopicList(List<TopicItemEntity> list, boolean dataChange) {
		// getTopicList must have run before this, since topicList is created only there and stays
		// null until then.
		if (dataChange) {
			topicList.clear();
		}
		// Example: a first page of 20 leaves 20 topics; a next page of 20 with dataChange false
		// gives 40.
		topicList.addAll(list);
	}
}
