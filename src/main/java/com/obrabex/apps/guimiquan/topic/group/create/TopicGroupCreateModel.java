/*
 * Creates a topic group through a chain of asynchronous steps, each started from the previous
 * step's success callback. reqGroupIdAndSubmit asks group_build_check.json for a group id, reports
 * it to the caller, then calls submitGroup. submitGroup uploads the cover file,
 * getLocationAndSubmit tries to attach the device location, and submitGroupEntity sends everything
 * to group_build.json. The parsed group and the user's topic-follow flag reach
 * OnSubmitCallback.onSucc, while server errors and upload failures reach onError. Callers that
 * already hold a group id start at submitGroup.
 */
package com.obrabex.apps.guimiquan.topic.group.create;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.FileUploader;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.topic.group.TopicGroupEntity;
import com.obrabex.apps.guimiquan.topic.group.mine.TopicGroupMineEntity;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicGroupCreateModel {
	
	/**
	 * Carries the values gathered along the chain into submitGroupEntity; location stays null
	 * unless locating succeeded.
	 */
	private static class CreteGroupParamHolder {
		String groupId;
		String groupDesc;
		String topicId;
		String coverIconUrl;
		VLocation location;
		
		public CreteGroupParamHolder(String groupId, String groupDesc, String topicId, String coverIconUrl) {
			this.groupId = groupId;
			this.groupDesc = groupDesc;
			this.topicId = topicId;
			this.coverIconUrl = coverIconUrl;
		}
	}
	
	/**
	 * Lets doParse return both the group and the follow flag, since the helper's parse step yields
	 * a single value.
	 */
	private static class ParseObjHolder {
		public TopicGroupMineEntity topicGroupMineEntity;
		public boolean isTopicFocused;
		public ParseObjHolder(TopicGroupMineEntity topicGroupMineEntity, boolean isTopicFocused) {
			this.topicGroupMineEntity = topicGroupMineEntity;
			this.isTopicFocused = isTopicFocused;
		}
	}
	
	public interface GetGroupIdCallback {
		void onSucc(String groupId);
	}
	
	public interface OnSubmitCallback {
		void onSucc(TopicGroupMineEntity topicGroupMineEntity, boolean isTopicFocused);
		void onError(String msg, int ret);
	}
	
	public static void reqGroupIdAndSubmit(final Context context, final String groupDesc, final String topicId, final File coverImgFile, final GetGroupIdCallback getGroupIdCallback, final OnSubmitCallback callback) {
		Account account = LoginBusiness.getInstance().getAccount();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("auth", account.getAuth());
		params.put("pauth", account.getPauth());
		params.put("topicId", topicId);
		params.put("about", groupDesc);
		// At this step icon is the cover's local file path; the uploaded URL is sent only later,
		// in submitGroupEntity.
		params.put("icon", coverImgFile.getAbsolutePath());
		
		new NHttpRequestHelper<String>(context, new NHttpRequestHelper.Callback<String>() {
			@Override
			public void onSuccess(String t) {
				String groupId = t;
				
				// The caller receives the id before the upload starts, so it keeps the id even if
				// the upload or build fails afterwards.
				getGroupIdCallback.onSucc(groupId);
				
				submitGroup(context, groupId, groupDesc, topicId, coverImgFile, callback);
			}

			@Override
			public void onError(int ret, JSONObject json) {
				if(callback == null) {
					return;
				}
				
				// Falls back to an empty message when the error body is missing, and the caller
				// then picks its tip from ret alone.
				String msg = "";
				if(json != null) {
					msg = json.optString("msg");
				}
				
				callback.onError(msg, ret);
			}
			@Override
			public String doParse(JSONObject json) throws JSONException {
				return json.getJSONObject("data").getString("groupId");
			}
		}).startGetting("/mobi/v7/group/group_build_check.json", params);
	}
	
	public static void submitGroup(final Context context, final String groupId, final String groupDescrip, final String topicId, File coverImgFile, final OnSubmitCallback callback) {
		FileUploader.UploadCallback uploadCallback = new FileUploader.UploadCallback() {
			@Override
			public void onProgress(int index, double percent) {

			}

			@Override
			public void onSuccess(int index, String url, String body) {
				getLocationAndSubmit(context, new CreteGroupParamHolder(groupId, groupDescrip, topicId, url), callback);
			}

			@Override
			public void onFailed(int index, int ret) {
				// Shows its own tip with the upload code, then reports an empty message with ret 0
				// to the callback.
				Tip.show(context, "图片上传失败，请重试 code=" + ret);
				callback.onError("", 0);
			}

			@Override
			public void onCancel(int index) {
				
			}
		};
		
		FileUploader uploader = new FileUploader(context, "attachment", coverImgFile, uploadCallback);
		uploader.execute();
	}
	
	private static void getLocationAndSubmit(final Context context, final CreteGroupParamHolder creteGroupParamHolder, final OnSubmitCallback callback) {
		LocationManager.getInstance().locate(new LocationManager.CallBack() {
			@Override
			public void onSucc(VLocation vLocation) {
				// A result not marked successful is dropped, and creation goes ahead without
				// address fields rather than failing.
				if(!vLocation.isSucc()) {
					submitGroupEntity(context, creteGroupParamHolder, callback);
					return;
				}
				
				creteGroupParamHolder.location = vLocation;
				submitGroupEntity(context, creteGroupParamHolder, callback);
			}

			@Override
			public void onFail() {
				// A locating failure also proceeds, so location never stops the group from being
				// created.
				submitGroupEntity(context, creteGroupParamHolder, callback);
			}
			
		});
	}
	
	private static void submitGroupEntity(final Context context, final CreteGroupParamHolder creteGroupParamHolder, final OnSubmitCallback callback) {
		Account account = LoginBusiness.getInstance().getAccount();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("auth", account.getAuth());
		params.put("pauth", account.getPauth());
		params.put("groupId", creteGroupParamHolder.groupId);
		params.put("topicId", creteGroupParamHolder.topicId);
		params.put("about", creteGroupParamHolder.groupDesc);
		params.put("icon", creteGroupParamHolder.coverIconUrl);
		
		// The four location parameters are sent together or not at all.
		if(creteGroupParamHolder.location != null) {
			params.put("addr", creteGroupParamHolder.location.getAddress());
			params.put("lat", String.valueOf(creteGroupParamHolder.location.getLat()));
			params.put("lng", String.valueOf(creteGroupParamHolder.location.getLon()));
			params.put("city", creteGroupParamHolder.location.getCity());
		}
		
		new NHttpRequestHelper<ParseObjHolder>(context, new NHttpRequestHelper.Callback<ParseObjHolder>() {
			@Override
			public void onSuccess(ParseObjHolder parseObjHolder) {
				if(callback != null) {
					callback.onSucc(parseObjHolder.topicGroupMineEntity, parseObjHolder.isTopicFocused);
				}
			}

			@Override
			public void onError(int ret, JSONObject json) {
				if(callback == null) {
					return;
				}
				
				String msg = "";
				if(json != null) {
					msg = json.optString("msg");
				}
				
				callback.onError(msg, ret);
			}
			@Override
			public ParseObjHolder doParse(JSONObject json) throws JSONException {
				JSONObject dataJsonObj = json.getJSONObject("data");
				TopicGroupEntity entity = TopicGroupEntity.parse(dataJsonObj);
				
				// Both the my object and its isTopicFocused key are optional; missing values read
				// as 0 and so false, and only 1 counts as followed.
				JSONObject myJsonObj = dataJsonObj.optJSONObject("my");
				boolean isTopicFocused = false;
				if(myJsonObj != null) {
					isTopicFocused = myJsonObj.optInt("isTopicFocused") == 1;
				}
				
				// Wraps the parsed group under the same id the entity carries.
				return new ParseObjHolder(new TopicGroupMineEntity(entity.getId(), 0, "", entity), isTopicFocused);
			}
		}).startGetting("/mobi/v7/group/group_build.json", params);
	}
}
