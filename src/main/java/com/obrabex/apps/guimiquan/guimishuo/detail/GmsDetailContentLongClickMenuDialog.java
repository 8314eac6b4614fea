/*
 * Builds and shows the long-press menu for a post, offering copy and report, plus delete when the
 * logged-in user wrote the post. Copy places the post text on the clipboard and counts the event.
 * Report opens the report dialog. Delete asks for confirmation, then calls
 * MineDataMaker.deleteMyPost. The callback gets the post ID only on a ret of 0, and a tip is shown
 * for every outcome.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.report.ReportPostDialog;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqMenuDialog;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpListener;
import com.obrabex.apps.guimiquan.mine.MineDataMaker;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GmsDetailContentLongClickMenuDialog {
	private Activity activity = null;
	private GmqMenuDialog dialog = null;
	private TextItemEntity detailEntity = null;
	private Callback callback = null;

	public static interface Callback {
		public void onDeletePostSuccess(String id);
	}

	public GmsDetailContentLongClickMenuDialog(Activity activity,
			TextItemEntity detailEntity, Callback callback) {
		this.activity = activity;
		this.detailEntity = detailEntity;
		this.callback = callback;
		init();
	}

	public void show() {
		dialog.show();
	}

	private void init() {
		// Click positions follow this order, so position 2 exists only when delete was added.
		List<String> menuList = new ArrayList<String>();
		menuList.add("复制");
		menuList.add("举报");
		LoginBusiness loginBusiness = LoginBusiness.getInstance();
		// The account and its uid are read before isLogon is checked, so getAccount() and getUid()
		// must be non-null even when logged out.
		String userId = loginBusiness.getAccount().getUid();
		if (loginBusiness.isLogon() && detailEntity != null && userId.equals(detailEntity
				.getAuthorEntity().getId())) {
			menuList.add("删除");
		}
		GmqMenuDialog.Callback menuCallback = new GmqMenuDialog.Callback() {

			@Override
			public void onItemClick(int position) {
				switch (position) {
				case 0:
					// An empty string is copied when the post has no content text.
					String content = ""; 
					if(detailEntity.getContentEntity() != null
							&& !TextUtils.isEmpty(detailEntity.getContentEntity().getText())){
						content = detailEntity.getContentEntity().getText(); 
					}
					copy(content, activity);
					MtaNewCfg.count(activity, "v180_copy", "copy_post");
					Tip.show(activity, "复制成功");
					break;
				case 1:
					// Copy and report use detailEntity without a null check, so both need a
					// non-null entity. Only delete is guarded.
					new ReportPostDialog(activity, detailEntity.getId(), detailEntity.isBusiness()).show();
					break;
				case 2:
					if (detailEntity != null) {
						showDeleteDialog(activity, detailEntity, callback);
					}
					break;

				default:
					break;
				}
			}

			@Override
			public void onCancel() {
			}

		};
		dialog = new GmqMenuDialog(activity, menuList, menuCallback);
	}
	
	private void copy(String text, Context context) {
		GmqUtil.copy(context, text);
	}

	/**
	 * Static so it can be used without building the menu. When isDeleted() is 0, the prompt adds
	 * that deleting costs 5 points.
	 */
	public static void showDeleteDialog(final Activity activity, 
			final TextItemEntity postEntity, final Callback callback) {
		String msg = "";
		if (postEntity.isDeleted() == 0) {
			msg = "确定要删除该帖子吗？" + "删除帖子扣5积分。";
		} else {
			msg = "确定要删除该帖子吗？";
		}
		GmqAlertDialog.Callback aCallback = new GmqAlertDialog.Callback() {

			@Override
			public boolean onOk() {
				delete(activity, postEntity, callback);
				return true;
			}

			@Override
			public void onCancel() {		
			}
			
		};
		GmqAlertDialog alertDialog = new GmqAlertDialog(activity, msg, 
				"确定", "取消", aCallback);
		alertDialog.show();
	}
	
	/**
	 * The delete is counted in analytics before the request is sent.
	 */
	private static void delete(final Activity activity, final TextItemEntity entity, final Callback callback) {
		MtaNewCfg.count(activity, "v180_delete", "delete_post_changan");
		MineDataMaker maker = new MineDataMaker();

		HttpListener listener = new HttpListener() {

			@Override
			public void onReceive(int ret, JSONObject json) {
				// The callback fires only when ret is 0, and is given the post id.
				if (callback != null && ret == 0) {
					callback.onDeletePostSuccess(entity.getId());
				}
				// A ret of 0 shows the success tip, and a negative ret shows the generic failure
				// tip. A positive ret is passed to showWithRet, so ret 3 becomes
				// showWithRet(activity, 3).
				if (ret == 0) {
					GmqTip.show(activity, R.string.gms_detail_delete_post_success);
				} else if (ret < 0) {
					GmqTip.show(activity, R.string.gms_detail_delete_post_fail);
				} else {
					GmqTip.showWithRet(activity, ret);
				}
			}

			@Override
			public void onError() {
				// Connection and parse errors both show the failure tip, and the callback is not
				// called.
				GmqTip.show(activity, R.string.gms_detail_delete_post_fail);
			}

		};
		maker.deleteMyPost(activity, listener, entity.getId());
	}

}
