/*
 * Fetches pages of friends' activity for the signed-in user and reports each outcome through
 * CallBack. The refresh flag given to getData chooses between the refresh methods and the
 * load-more methods. The track value from the last parsed response is kept in _trackId and sent
 * back only on load-more requests.
 */
package com.obrabex.apps.guimiquan.guimishuo.focus;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.CommonItemParser;
import com.obrabex.apps.guimiquan.commonitem.useractive.ActiveItemParser;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GmsFocusFriendsModel {
	/**
	 * Paging cursor. It starts empty and is overwritten by every parsed response, whether refresh
	 * or load-more.
	 */
	private String _trackId = "";
	// =========================我关注的好友的动态 =========================
	public void getData(final Activity activity, final boolean refresh,final CallBack callBack) {
		/* 获取参数 */
		HashMap<String, String> params = new HashMap<String, String>();
		LoginBusiness bLogin = LoginBusiness.getInstance();
		params.put("auth", bLogin.getAccount().getAuth());
		params.put("pauth", bLogin.getAccount().getPauth());
		// A refresh leaves out track so the server returns the first page, while a load-more sends
		// the cursor from the previous response.
		if (!refresh) {
			params.put("track", _trackId);
		}
		new NHttpRequestHelper<List<UserActiveItemEntity<BaseItemEntity>>>(activity,
				new NHttpRequestHelper.Callback<List<UserActiveItemEntity<BaseItemEntity>>>(){
			@Override
			public void onSuccess(
					List<UserActiveItemEntity<BaseItemEntity>> data) {
				if (refresh) {
					callBack.onRefreshSuccess(data);
				} else {
					callBack.onLoadSuccess(data);
				}
			}
			@Override
			public void onError(int errorCode, JSONObject result) {
				if(refresh){
					callBack.onRefreshFail(errorCode);
				}else{
					callBack.onLoadFail(errorCode);
				}
			}
			@Override
			public List<UserActiveItemEntity<BaseItemEntity>> doParse(
					JSONObject result) throws JSONException {
				// Reads track before the data array. A response missing either key throws
				// JSONException here.
				_trackId = result.getString("track");
				JSONArray jData = result.getJSONArray("data");
				// ActiveItemParser builds the list and hands each object to CommonItemParser,
				// which returns its BaseItemEntity.
				return ActiveItemParser.parseList(jData, new ActiveItemParser.IObjectParser<BaseItemEntity>() {
					@Override
					public BaseItemEntity parse(JSONObject jObject) throws JSONException {
						return CommonItemParser.parseEntity(jObject);
					}
				});
			}
		}).startGetting("/mobi/v9/my/friends_feeds.json", params);
	}
	
	/**
	 * One of these is called per request, chosen by the refresh flag and by whether the request
	 * succeeded.
	 */
	public interface CallBack {
		void onRefreshSuccess(List<UserActiveItemEntity<BaseItemEntity>> data);
		void onLoadSuccess(List<UserActiveItemEntity<BaseItemEntity>> data);
		void onRefreshFail(int errorCode);
		void onLoadFail(int errorCode);
	}
	
}
