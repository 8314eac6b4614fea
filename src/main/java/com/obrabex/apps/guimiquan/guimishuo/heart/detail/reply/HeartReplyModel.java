/*
 * Builds request parameters for the heart-hole reply endpoints and hands them to
 * NHttpRequestHelper along with the caller's callback. Listing sends the login tokens only when
 * logged in and leaves out track for the first page. Sending always reads the account and guards
 * itself with isSendReply. parseReply turns the answer to a send into a reply entity for the
 * current user.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail.reply;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.guimishuo.detail.entity.GmsDetailReplyAuthorEntity;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.reply.item.entity.HeartReplyEntity;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.reply.item.entity.HeartReplyItemEntity;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.util.JsonUtil;
import com.obrabex.libs.common.ui.Tip;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads an article's replies page by page (the server's track marks the next page) and sends a
 * reply. A send blocks further sends until setSendReply() is called after its answer.
 */
public class HeartReplyModel {

	private Activity activity;
	private boolean isSendReply = false;

	public HeartReplyModel(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Uses the activity argument rather than the field, so the request is tied to whichever
	 * activity the caller passes.
	 */
	public void getReplyData(Activity activity, String id, String track, NHttpRequestHelper.Callback<HeartReplyEntity> callback) {
		Map<String, String> params = new HashMap<String, String>();
		LoginBusiness business = LoginBusiness.getInstance();
		if (business.isLogon()) {
			params.put("auth", business.getAccount().getAuth());
			params.put("pauth", business.getAccount().getPauth());
		}
		params.put("id", id);
		if (track != null && track.length() > 0) {
			params.put("track", track);
		}
		new NHttpRequestHelper<HeartReplyEntity>(activity, callback).startGetting("/mobi/v7/hearthole/article_post_list.json", params);
	}

	public void sendReply(String id, String content, boolean isAnonym, NHttpRequestHelper.Callback<HeartReplyItemEntity> callback) {
		// A second tap while a send is running does nothing and shows no tip.
		if (isSendReply) {
			return;
		}
		// Blank content is refused before the flag is set, so a rejected send never blocks the
		// next one.
		if (content == null || content.trim().length() == 0) {
			Tip.show(activity, "回复内容不能为空");
			return;
		}
		isSendReply = true;
		GmqLoadingDialog.create(activity);
		LoginBusiness business = LoginBusiness.getInstance();
		Map<String, String> params = new HashMap<String, String>();
		params.put("auth", business.getAccount().getAuth());
		params.put("pauth", business.getAccount().getPauth());
		params.put("id", id);
		params.put("content", content);
		params.put("isanonymous", isAnonym ? "1" : "0");
		new NHttpRequestHelper<HeartReplyItemEntity>(activity, callback).startGetting("/mobi/v7/hearthole/article_post_add.json", params);
	}

	/** Allows the next send; called once the answer to a send has come. */
	public void setSendReply() {
		isSendReply = false;
	}

	/** The user's own new reply, built from the server's pid and time and the user's profile. */
	public HeartReplyItemEntity parseReply(String content, boolean isAnonym, JSONObject response) throws JSONException {
		JSONObject data = response.getJSONObject("data");
		MineInfoModel model = MineInfoModel.instance();
		// The author comes from the current profile in MineInfoModel, not from the server answer.
		GmsDetailReplyAuthorEntity author = new GmsDetailReplyAuthorEntity(model.getUid(), model.getName(),
				model.getIcon(), 0, model.getLevel(), false, false, true, false);
		// Falls back to the device time divided by 1000, so this timestamp is in seconds; for
		// example, 1500000000000 ms becomes 1500000000.
		long timestamp = data.has("timestamp") ? JsonUtil.getLong(data, "timestamp") : System.currentTimeMillis() / 1000;
		return new HeartReplyItemEntity(JsonUtil.getString(data, "pid"), content, timestamp, 0, isAnonym, author);
	}
}
