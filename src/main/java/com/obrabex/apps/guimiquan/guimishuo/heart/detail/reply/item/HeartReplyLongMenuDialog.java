/*
 * Builds a long-press menu for one reply of an article and carries out the chosen action. The
 * constructor stores the activity, article id, reply and callback and builds the menu at once, so
 * show() only displays it. Menu positions map to copying the reply text, opening the report
 * dialog, and a confirm dialog that sends the delete request. After the server accepts the
 * deletion, the callback receives the reply's pid so the caller can drop that reply from its list.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail.reply.item;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqMenuDialog;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.reply.item.entity.HeartReplyItemEntity;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Long-press menu of a reply: copy, report, and delete for the user's own replies.
 */
public class HeartReplyLongMenuDialog {

	/**
	 * Called only from the delete request's success branch, with the pid of the reply that was
	 * removed.
	 */
	public static interface Callback {
		public void OnDeleteReplySuccess(String pid);
	}

	private GmqMenuDialog dialog;
	private Activity activity;
	private String articleId;
	private HeartReplyItemEntity replyEntity;
	private Callback callback;

	public HeartReplyLongMenuDialog(Activity activity, String articleId, HeartReplyItemEntity replyEntity, Callback callback) {
		this.activity = activity;
		this.articleId = articleId;
		this.replyEntity = replyEntity;
		this.callback = callback;
		init();
	}

	public void show() {
		dialog.show();
	}

	private void init() {
		List<String> strList = new ArrayList<String>();
		strList.add("复制");
		strList.add("举报");
		// Delete is offered only when someone is logged in and their uid equals the reply author's
		// id; everyone else sees just copy and report.
		LoginBusiness loginBusiness = LoginBusiness.getInstance();
		// Delete is the third entry, so its index 2 matches case 2 below.
		if (loginBusiness.isLogon()
				&& loginBusiness.getAccount().getUid().equals(replyEntity.getAuthorEntity().getAuthorId())) {
			strList.add("删除");
		}
		dialog = new GmqMenuDialog(activity, strList, new GmqMenuDialog.Callback() {

			@Override
			public void onItemClick(int position) {
				// Positions follow the order of strList, and position 2 exists only when the
				// delete entry was added, so other users never reach case 2.
				switch (position) {
				case 0:
					GmqUtil.copy(activity, replyEntity.getContent());
					Tip.show(activity, "复制成功");
					break;
				case 1:
					new HeartReplyReportDialog(activity, replyEntity).show();
					break;
				case 2:
					showDeleteDialog();
					break;
				}
			}

			@Override
			public void onCancel() {
			}
		});
	}

	private void showDeleteDialog() {
		// Deletion waits for this confirmation; cancelling does nothing.
		new GmqAlertDialog(activity, "确定要删除该评论吗？", "删除", "取消", new GmqAlertDialog.Callback() {
			@Override
			public void onCancel() {
			}

			@Override
			public boolean onOk() {
				delete();
				return true;
			}
		}).show();
	}

	/**
	 * Sends the account's auth and pauth values with the article id as aid and the reply id as
	 * pid. getAccount() is called without a login check; this path is reached only through the
	 * delete entry, which init adds only for a logged-in author.
	 */
	private void delete() {
		LoginBusiness loginBusiness = LoginBusiness.getInstance();
		Map<String, String> params = new HashMap<String, String>();
		params.put("auth", loginBusiness.getAccount().getAuth());
		params.put("pauth", loginBusiness.getAccount().getPauth());
		params.put("aid", articleId);
		params.put("pid", replyEntity.getPid());
		new HttpRequestHelper(activity, new HttpRequestHelper.Callback() {

			@Override
			public void onSuccess(Object msg) {
				// The callback may be null; then a successful deletion changes nothing on screen
				// here.
				if (callback != null) {
					callback.OnDeleteReplySuccess(replyEntity.getPid());
				}
			}

			@Override
			public void onError(int statusCode) {
				// Any failure only shows a tip, and the reply stays where it was.
				Tip.show(activity, "删除失败");
			}

			@Override
			public Object doParse(JSONObject result) throws JSONException {
				// The delete response body is not needed, so nothing is parsed from it.
				return null;
			}
		}).startGetting("/mobi/v6/hearthole/article_post_del.json", params);
	}
}
