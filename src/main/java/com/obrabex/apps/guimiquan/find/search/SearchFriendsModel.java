/*
 * Sends a friend search by guimi number and turns the JSON reply into entities. search() checks
 * connectivity, opens the loading dialog and issues a GET with the input as the guimiId parameter.
 * The caller's callback receives the outcome. parseSearchFriendsEntity turns the reply into a list
 * of entities, or into null on any failure.
 */
package com.obrabex.apps.guimiquan.find.search;

import android.app.Activity;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFriendsModel {
	private Activity context;
	public SearchFriendsModel(Activity context){
		this.context = context;
	}
	
	public void search(String input, HttpRequestHelper.Callback callback){
		// When offline only a tip is shown: no request is made and the callback is never invoked.
		if(!NetUtil.isConnected(context)){
			Tip.show(context, R.string.comm_disconnected_tip_2);
			return;
		}
		// The caller's callback is expected to cancel this dialog.
		GmqLoadingDialog.create(context, "搜索中...");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("guimiId", input);
		
		HttpRequestHelper helper = new HttpRequestHelper(context,callback);
		helper.startGetting("/mobi/v6/friend/search.json", params);
	}
	
	public ArrayList<SearchFriendsEntity> parseSearchFriendsEntity(JSONObject jso){
		// Returns null when the object is null, when ret is non-zero, or on any parse exception.
		// For example, {"ret":0,"data":[]} gives an empty list, while {"ret":1} gives null.
		if (null == jso) {
			return null;
		}
		ArrayList<SearchFriendsEntity> list = new ArrayList<SearchFriendsEntity>();
		try {
			int ret = jso.getInt("ret");
			if (0 == ret) {
				JSONArray jsonArry = jso.getJSONArray("data");
				int len = jsonArry.length();
				for (int i = 0; i < len; i++) {
					// One bad item throws, and the catch below turns the whole result into null,
					// not a partial list.
					list.add(parseSearchFriendsEntityItem(jsonArry.getJSONObject(i)));
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}
	
	private SearchFriendsEntity parseSearchFriendsEntityItem(JSONObject jso)
			throws JSONException {
		SearchFriendsEntity data = new SearchFriendsEntity();
		
		// getString throws when a key is missing, so icon, name, about, guimiId and userId are all
		// required.
		data.setIcon(jso.getString("icon"));
		data.setName(jso.getString("name"));
		
		data.setMsg(jso.getString("about"));
		// The guimi number fills nick, and userId fills the id used to open the zone page.
		data.setNick(jso.getString("guimiId"));
		data.setId(jso.getString("userId"));
		// optInt gives 0 when the key is absent, so isBusiness and level are optional.
		data.setIsBusiness(jso.optInt("isBusiness"));

		data.setLevel(jso.optInt("level"));
		
		return data;
	}
}
