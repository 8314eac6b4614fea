/*
 * Network calls for the topic detail screen. The account is fetched once at construction, and its
 * auth and pauth are added to requests whenever it is logged on. requestTopicData fetches the
 * detail JSON; doParse builds a TopicDetailEntity from the "data" object and its optional "extra"
 * block, and onSuccess casts that result to TopicItemEntity before passing it on. reportTopicEnter
 * sends a visit report whose result is only logged, and deleteTopic hands off to
 * MyTopicListDataMaker and drops the result if the activity is closing.
 */
package com.obrabex.apps.guimiquan.topic.detail;

import android.app.Activity;
import android.content.Context;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.CommonItemParser;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.mine.myTopicList.MyTopicListDataMaker;
import com.obrabex.apps.guimiquan.util.JsonUtil;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicDetailModel {
	private final String TAG = TopicDetailModel.class.getSimpleName();
	private Context _context;
	/**
	 * The account is captured once, but isLogon is checked again on every call.
	 */
	private Account _account;
	private String TOPIC_URL = "/mobi/v6/topic/detail.json";
	private String REPORT_ENTER_URL = "/mobi/v6/user/topic_click_report.json";

	public TopicDetailModel(Context ctx) {
		_context = ctx;
		_account = LoginBusiness.getInstance().getAccount();
	}
	
	public void reportTopicEnter(String topicId) {
		// Only logged-on users send this report; the caller gets no result, and errors are only
		// logged.
		if(!_account.isLogon()) {
			return;
		}
		
		Map<String,String> params = new HashMap<String,String>();
		params.put("auth", _account.getAuth());
		params.put("pauth", _account.getPauth());
		params.put("id", topicId);
		params.put("from", "2");
		
		HttpRequestHelper.Callback callback = new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object entity) {
				
			}
			
			@Override
			public void onError(int ret) {
				SwitchLogger.e(TAG,"error report topic enter ret=" + ret);
			}
			
			@Override
			public Object doParse(JSONObject obj) throws JSONException {
				return null;
			}
		};
		
		new HttpRequestHelper(_context, callback).startGetting(REPORT_ENTER_URL, params);
	}
	
	public void requestTopicData(String topicId,String deviceId,final TopicCallBack callBack) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", topicId);
		params.put("deviceId",deviceId);
		// Anonymous requests still send the id and deviceId, just without credentials.
		if(_account.isLogon()) {
			params.put("auth", _account.getAuth());
			params.put("pauth", _account.getPauth());
		}
		HttpRequestHelper.Callback topicCallBack = new HttpRequestHelper.Callback() {

			@Override
			public void onSuccess(Object result) {
				TopicItemEntity topicItemEntity = (TopicItemEntity) result;
				
				// callBack must not be null; it gets the parsed entity cast to TopicItemEntity.
				callBack.onSuccess(topicItemEntity);
			}

			@Override
			public void onError(int ret) {
				SwitchLogger.d(TAG, "request topic data fail,ret=" + ret);
				callBack.onFail(ret);
			}

			@Override
			public Object doParse(JSONObject obj) throws JSONException {
				SwitchLogger.d(TAG, obj.toString());
				TopicDetailEntity entity = parseTopicDetail(obj);
				return entity;
			}
		};

		new HttpRequestHelper(_context, topicCallBack).startGetting(TOPIC_URL, params);

	}

	/**
	 * A missing "data" object throws JSONException. A missing "extra" leaves both counts at 0, the
	 * member list empty and the icon null.
	 */
	private TopicDetailEntity parseTopicDetail(JSONObject data) throws JSONException {
		List<TopicMemberEntity> membersList = new ArrayList<TopicMemberEntity>();

		JSONObject topicObj = data.getJSONObject("data");
		TopicItemEntity topic = CommonItemParser.parseTopic(topicObj);
		
		int hotFollows = 0;
		int allFollows = 0;
		String icon = null;
		if(topicObj.has("extra")){
			JSONObject extALength = topicObj.getJSONObject("extra");
			hotFollows = JsonUtil.getInt(extALength, "hotFollows");
			// The "onlines" value is stored as allFollows.
			allFollows = JsonUtil.getInt(extALength, "onlines");
			// "members" and "group" are each optional inside "extra"; if one is missing, its
			// default is kept.
			if(extALength.has("members")) {
				JSONArray membersObjList = extALength.getJSONArray("members");
				membersList = parseMemberList(membersObjList);
			}
			if(extALength.has("group")) {
				JSONObject groupObj = extALength.getJSONObject("group");
				icon = JsonUtil.getString(groupObj, "icon");
			}
		}
		
		TopicDetailEntity entity = new TopicDetailEntity(topic, hotFollows, allFollows, membersList, icon);
		return entity;
	}

	private List<TopicMemberEntity> parseMemberList(JSONArray membersObjList) throws JSONException {
		List<TopicMemberEntity> memberList = new ArrayList<TopicMemberEntity>();
		// The length is read once; any element that is not an object throws JSONException and
		// aborts the whole parse.
		for (int i = 0, len = membersObjList.length(); i < len; ++i) {
			JSONObject memberObj = membersObjList.getJSONObject(i);
			TopicMemberEntity member = parseMember(memberObj);
			memberList.add(member);
		}
		return memberList;
	}

	private TopicMemberEntity parseMember(JSONObject data) throws JSONException {
		String userId = JsonUtil.getString(data, "userid");
		String userName = JsonUtil.getString(data, "username");
		String userIcon = JsonUtil.getString(data, "usericon");
		int userAge = JsonUtil.getInt(data, "age");
		String userAbout = JsonUtil.getString(data, "about");
		int userLevel = JsonUtil.getInt(data, "level");
		String hometown = JsonUtil.getString(data,"hometown");
		boolean isBusiness = JsonUtil.getBoolean(data, "isBusiness");
		boolean isSeller = JsonUtil.getBoolean(data, "isSeller");
		int homestatus = JsonUtil.getInt(data, "homeStatus");
		return new TopicMemberEntity(userId, userName, userIcon, userAge, userAbout, userLevel,hometown,isBusiness,isSeller,homestatus);
	}
	
	public void deleteTopic(final Activity activity, String topicId,
			final TopicHttpBaseCallback callback) {

		HttpRequestHelper.Callback helperCallback = new HttpRequestHelper.Callback() {

			@Override
			public void onSuccess(Object data) {
				// Results are dropped if the activity is null or finishing, and the caller's
				// callback may be null.
				if (activity == null || activity.isFinishing()) {
					return;
				}
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onError(int ret) {
				if (activity == null || activity.isFinishing()) {
					return;
				}
				if (callback != null) {
					callback.onFail(ret);
				}
			}

			@Override
			public Object doParse(JSONObject obj) throws JSONException {
				return null;
			}
		};

		// A new data maker is created for each delete; it sends the request and reports back
		// through helperCallback.
		MyTopicListDataMaker myTopicListDataMaker = new MyTopicListDataMaker();
		myTopicListDataMaker
				.deleteTopic(activity, topicId, helperCallback);
	}

	public interface TopicCallBack {
		public void onSuccess(TopicItemEntity topic);

		public void onFail(int errorCode);
	}
	
	public interface TopicHttpBaseCallback {

		public void onSuccess();

		public void onFail(int errorCode);
	}

}
