/*
 * Fetches a group's member list over HTTP and turns the JSON reply into GroupMember objects.
 * getGroupMember only starts the request with auth, pauth and groupId, and the caller's callback
 * receives the reply; parseGroupMember reads the data object of such a reply.
 */
package com.obrabex.apps.guimiquan.group.info;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMemberModel {
	private Activity activity;
	
	public GroupMemberModel(Activity activity) {
		this.activity = activity;
	}
	
	public void getGroupMember(String groupId, HttpRequestHelper.Callback callback) {	
		Map<String, String> params = new HashMap<String, String>();
		params.put("auth", LoginBusiness.getInstance().getAccount().getAuth());
		params.put("pauth", LoginBusiness.getInstance().getAccount().getPauth());
		params.put("groupId", groupId);	
		new HttpRequestHelper(activity, callback).startGetting("/mobi/v6/group/group_member_list.json", params);
	}
	
	/**
	 * The master from data.master is placed at index 0, followed by each commonList entry in array
	 * order. A missing or empty commonList gives a one-element list, while a missing data or
	 * master throws JSONException. For example, a reply with two commonList entries yields three
	 * members.
	 */
	public ArrayList<GroupMember> parseGroupMember(JSONObject object) throws JSONException {
		ArrayList<GroupMember> groupMemberList = new ArrayList<GroupMember>();
		JSONObject dataObj = object.getJSONObject("data");
		JSONObject masterObj = dataObj.getJSONObject("master");
		GroupMember master = parserGroupMemberItem(masterObj);
		groupMemberList.add(master);
		JSONArray array = dataObj.optJSONArray("commonList");
		if (array != null && array.length() > 0) {
			int len = array.length();
			JSONObject groupMemberObj = null;
			for (int i = 0; i < len; i++) {
				groupMemberObj = array.getJSONObject(i);
				GroupMember groupMember = parserGroupMemberItem(groupMemberObj);
				groupMemberList.add(groupMember);
			}
		}
		
		return groupMemberList;
	}
	
	/**
	 * Every field is read with a strict getter, so a single absent or mistyped key throws and
	 * fails the whole parse. The keys about, addr and lastActiveTime are stored as keyword,
	 * location and time.
	 */
	private GroupMember parserGroupMemberItem(JSONObject obj) throws JSONException {
		GroupMember item = new GroupMember();
		item.setId(obj.getString("id"));
		item.setIcon(obj.getString("icon"));
		item.setAge(obj.getInt("age"));
		item.setName(obj.getString("name"));
		item.setKeyWord(obj.getString("about"));
		item.setLocation(obj.getString("addr"));
		item.setTime(obj.getLong("lastActiveTime"));
				
		return item;
	}
}
