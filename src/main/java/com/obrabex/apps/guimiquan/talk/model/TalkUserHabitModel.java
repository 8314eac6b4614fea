/*
 * Keeps per-user chat preferences as key/value pairs through the UserHabitModel base, with one
 * shared instance tied to the current user id. getInstance builds a new instance whenever the
 * requested uid differs from the cached one, so one account's settings are not read under another.
 * The overridden string set and get add a fixed prefix to every key. The public setter/getter
 * pairs build keys from a fixed phrase plus a user or group id and store flags through the base
 * class's boolean set and getBoolean.
 */
package com.obrabex.apps.guimiquan.talk.model;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.UserHabitModel;
import com.obrabex.libs.common.util.SwitchLogger;

public class TalkUserHabitModel extends UserHabitModel{
	private static final String LOG_TAG = TalkUserHabitModel.class.getSimpleName();
	/**
	 * A single cached instance, read and replaced only inside the synchronized getInstance.
	 */
	private static TalkUserHabitModel _model = null;
	public static synchronized TalkUserHabitModel getInstance(Context context, String currentUid){
		// Example: an instance cached for uid "a" and a call with "b" drops the old instance and
		// creates one for "b". A null currentUid never equals the cached uid, so it always causes
		// a rebuild.
		if(_model != null && !_model.getUid().equals(currentUid)){
			SwitchLogger.d(LOG_TAG, "getInstanc with old uid=" + _model.getUid() + ",currentUid=" + currentUid);
			_model = null;
		}
		
		if(_model == null){
			_model = new TalkUserHabitModel(context, currentUid);
		}
		
		return _model;
	}
	/**
	 * Protected, so code outside the package and its subclasses must go through getInstance.
	 */
	protected TalkUserHabitModel(Context context, String currentUid) {
		super(context, currentUid);
	}
	
	@Override
    protected void set(String key, String value){
        // The prefix is joined with no separator: the key "x" is stored as "talk_user_habitx".
        super.set("talk_user_habit" + key, value);
    }
    
    @Override
    protected String get(String key){
        String value = super.get("talk_user_habit" + key);
        // A missing value comes back as "" instead of null, so callers of this get never receive
        // null.
        if(value == null){ return ""; }
        return value;
    }
    
    public void setDelayUserFlowerShow(String uid, boolean isShow){
    	SwitchLogger.d(LOG_TAG, "setDelayUserFlowerShow userId=" + uid + ",isShow=" + isShow);
    	set("delay_user_flower_show_when_talk_" + uid, isShow);
    }

    public boolean getDelayUserFlowerShow(String uid){
    	boolean isShow = getBoolean("delay_user_flower_show_when_talk_" + uid);
    	SwitchLogger.d(LOG_TAG, "getDelayUserFlowerShow userId=" + uid + ",isShow=" + isShow);
        return isShow;
    }
    
    public void setDelayGroupFlowerShow(String gid, boolean isShow){
    	SwitchLogger.d(LOG_TAG, "setDelayGroupFlowerShow isShow=" + isShow + ",groupId=" + gid);
    	set("delay_group_flower_show_when_talk_" + gid, isShow);
    }

    public boolean getDealyGroupFlowerShow(String gid){
    	boolean isShow = getBoolean("delay_group_flower_show_when_talk_" + gid);
    	SwitchLogger.d(LOG_TAG, "getDealyGroupFlowerShow value=" + isShow + ",groupId=" + gid);
        return isShow;
    }
    
    public void setGroupAnnounceShow(String gid, boolean isShow){
    	SwitchLogger.d(LOG_TAG, "setGroupAnnounceShow isShow=" + isShow);
    	set("group_announce_show_" + gid, isShow);
    }

    public boolean getGroupAnnounceShow(String gid){
    	boolean isShow = getBoolean("group_announce_show_" + gid);
    	SwitchLogger.d(LOG_TAG, "getGroupAnnounceShow value=" + isShow + ",groupId=" + gid);
        return isShow;
    }
    
    /**
     * The key joins the group id and user id with an underscore, so each pair gets its own flag.
     * Only true is ever written here.
     */
    public void setTopicGroupAddTimeFlag(String gid, String uid){
    	set("topic_group_add_time_system_broadcast_" + gid + "_" + uid, true);
    }

    public boolean getTopicGroupAddTimeFlag(String gid, String uid){
    	return getBoolean("topic_group_add_time_system_broadcast_" + gid + "_" + uid);
    }

}
