/*
 * Reads and writes a per-topic share state through SharedPerferencesUtils, keyed by
 * MineInfoModel's current uid and the topic id, so each account keeps its own value.
 */
package com.obrabex.apps.guimiquan.topic.add;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;

public class TopicShareModel {
	
	public static void setHasShare(Context context, String topicId, int hasShare){
		SharedPerferencesUtils.initPerferencesUtils(context).setHasTopicShare(MineInfoModel.instance().getUid(), topicId,hasShare);
	}
	
	public static int getHasShare(Context context,String topicId){
		return SharedPerferencesUtils.initPerferencesUtils(context).hasTopicShare(MineInfoModel.instance().getUid(), topicId);
	}
}
