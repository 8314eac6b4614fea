/*
 * Records, for each logged-in user, which topics have been shared. One process-wide instance keeps
 * the first context it was given. Each user gets a private preferences file named by a constant
 * plus the user's uid, and each shared topic id is stored there as true.
 */
package com.obrabex.apps.guimiquan.topic.detail;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;

public class TopicDetailSharePerferenceUtil {

	private static TopicDetailSharePerferenceUtil sharedUtils = null;
	private Context context = null;
	private TopicDetailSharePerferenceUtil(Context context) {
		this.context = context;
	}

	/**
	 * Only the first call's context is kept; the context passed to any later call is ignored.
	 */
	public static TopicDetailSharePerferenceUtil initPerferencesUtils(Context context){
		if(sharedUtils == null){
			sharedUtils = new TopicDetailSharePerferenceUtil(context);
		}
		
		return sharedUtils;
	}
	
	private String loginUid(){
		
		String id = LoginBusiness.getInstance().getAccount().getUid();
		if(id == null){
			id = "";
		}
		
		return id;
		
	}
	
	public void setTopicDetailShare(String topicDetailId){
		
		String fileName = GmqConst.GMQ_TOPIC_DETAIL_SHARE_PREFERENCE + loginUid();
		String key = topicDetailId;
		
		if(key == null){
			key = "";
		}
		
		SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putBoolean(key, true);
		// commit writes to disk synchronously on the calling thread.
		editor.commit();
	}
	
}
