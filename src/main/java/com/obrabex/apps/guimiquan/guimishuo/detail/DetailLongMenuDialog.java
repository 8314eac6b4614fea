/*
 * Builds a long-press menu for either a post (TextItemEntity) or a reply (GmsDetailPojo),
 * depending on which constructor is used. The other item stays null, and each branch tests
 * detailEntity first. init fills the menu with copy and report, adds delete when the logged-in
 * user wrote the item, and maps clicks by position. Delete opens a confirmation dialog, then asks
 * MineDataMaker to delete on the server and reports the result code through a tip, and on success
 * through Callback. show displays the menu built in the constructor.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.customText.TextEntity;
import com.obrabex.apps.guimiquan.common.report.ReportPostDialog;
import com.obrabex.apps.guimiquan.common.report.ReportReplyDialog;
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

public class DetailLongMenuDialog {
	private GmqMenuDialog dialog;
	
	private Activity activity;
	private TextItemEntity detailEntity;
	private GmsDetailPojo detailPojo;
	private Callback callback;
	/**
	 * tid and isBusiness are set only by the reply constructor and are used only when reporting a
	 * reply.
	 */
	private String tid;
	private boolean isBusiness;
    
	/**
	 * Notified after a successful deletion so the caller can update its list. A post deletion
	 * passes an empty id.
	 */
	public interface Callback {
		/**
		 * 用于从列表中删除某条数据
		 * @param pid: reply id
		 */
	    public void onDeleteReplySuccess(String pid);
	}
	
	public DetailLongMenuDialog(Activity activity, TextItemEntity detailEntity, Callback callback) {
		this.activity = activity;
		this.detailEntity = detailEntity;
		this.callback = callback;
		init();
	}
	
	public DetailLongMenuDialog(Activity activity, String tid, boolean isBusiness, GmsDetailPojo detailPojo, Callback callback) {
		this.activity = activity;
		this.detailPojo = detailPojo;
		this.callback = callback;
		this.tid = tid;
		this.isBusiness = isBusiness;
		init();
	}
	
	public void show() {
		dialog.show();
	}
	
	/**
	 * Menu positions map to labels: 0 is copy, 1 is report and 2 is delete. Delete is appended
	 * last, and only when the user is logged on and their uid matches the post author or the reply
	 * author. Position 2 therefore exists only then.
	 */
	private void init() {
		List<String> strList = new ArrayList<String>();
		strList.add("复制");
		strList.add("举报");
		//只有自己的帖子才有删除选项
		LoginBusiness loginBusiness = new LoginBusiness(activity);
		
		String myUid = loginBusiness.getAccount().getUid();
		
		if (loginBusiness.isLogon()) {
			if (detailEntity != null && myUid.equals(detailEntity.getAuthorEntity().getId())) {
				strList.add("删除");
			} else if (detailPojo != null && myUid.equals(detailPojo.getAuthorId())) {
				strList.add("删除");
			}	
		}
		
		GmqMenuDialog.Callback callback = new GmqMenuDialog.Callback() {
			
			@Override
			public void onItemClick(int position) {
				switch (position) {
				case 0:
					if (detailEntity != null) {
						String textString = "";
						// Copies the post text, or an empty string when there is no content entity
						// or its text is empty. Either way, the success tip is shown.
						if (detailEntity.getContentEntity() != null && !TextUtils.isEmpty(detailEntity.getContentEntity().getText())) {
							textString = detailEntity.getContentEntity().getText();
						}
						copy(textString, activity);
						MtaNewCfg.count(activity, "v180_copy", "copy_post");
					} else {
						String textString = "";
						TextEntity replyMessageEntity = detailPojo.getMessageEntity();
						if (replyMessageEntity != null && !TextUtils.isEmpty(replyMessageEntity.getText())) {
							textString = replyMessageEntity.getText();
						}
						copy(textString, activity);
						MtaNewCfg.count(activity, "v180_copy", "copy_reply");
					}
					Tip.show(activity, "复制成功");
					break;
				case 1:
					if (detailEntity != null) {
						new ReportPostDialog(activity, detailEntity.getId(), detailEntity.isBusiness()).show();
					} else if (detailPojo != null) {
						// Reports are filed against the thread id and the reply's pid, with the
						// business flag given at construction.
						new ReportReplyDialog(activity, tid, detailPojo.getpId(), isBusiness).show();	
					}
					break;
				case 2:
					if (detailEntity != null) {
						// Posts go through the static showDeleteDialog, which is passed this
						// dialog's Callback field rather than the menu callback local that shadows
						// it.
						showDeleteDialog(activity,detailEntity, DetailLongMenuDialog.this.callback);
					} else if (detailPojo != null) {
						showDeleteDialog(detailPojo);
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
		
		dialog = new GmqMenuDialog(activity, strList, callback);
	}
	
	private void copy(String content, Context context){
		GmqUtil.copy(context, content);
	}
	
	private void showDeleteDialog(final GmsDetailPojo detailPojo) {
		GmqAlertDialog gmqAlertDialog = new GmqAlertDialog(activity, "确定要删除该回复吗？删除回复扣5积分。", "删除", "取消", new GmqAlertDialog.Callback() {
			
			@Override
			public boolean onOk() {
				delete(detailPojo);
				return true;
			}
			
			@Override
			public void onCancel() {
				
			}
		});
		gmqAlertDialog.show();
	}
	
	private void delete(final GmsDetailPojo detailPojo) {
		// Records a statistics event, then deletes the reply by pid. The result arrives through
		// HttpListener.
		MtaNewCfg.count(activity, "v180_delete", "delete_reply_changan");
		String pid = detailPojo.getpId();
		MineDataMaker mineDataMaker = new MineDataMaker();
		
		mineDataMaker.deleteMyReply(activity, new HttpListener() {
			
			@Override
			public void onReceive(int ret, JSONObject json) {
				// The callback runs only when ret is 0, so the row is removed only on success;
				// onError does not call it.
				if (ret == 0 && callback != null) {
					callback.onDeleteReplySuccess(detailPojo.getpId());
				}
				
				// Result codes: 0 shows the success tip, a negative code shows a generic failure,
				// and a positive code is passed to showWithRet.
				if (ret == 0) {
					GmqTip.show(activity, R.string.mine_tip_seven);
				} else if (ret < 0) {
					GmqTip.show(activity, R.string.request_fail);
				} else {
					GmqTip.showWithRet(activity, ret);
				}
			}
			
			@Override
			public void onError() {
				GmqTip.show(activity, R.string.request_fail);
			}
		}, pid);
	}
	
	/**
	 * Public and static, so a post can be deleted without building the menu. The points-deduction
	 * notice is appended only when isDeleted() returns 0.
	 */
	public static void showDeleteDialog(final Activity activity, final TextItemEntity postEntity, final Callback callback) {
		String message = "确定要删除该帖子吗？";
		if (postEntity.isDeleted() == 0) {
			message += "删除帖子扣5积分。";
		}
		
		GmqAlertDialog gmqAlertDialog = new GmqAlertDialog(activity, message
				, "确定", "取消", new GmqAlertDialog.Callback() {

			@Override
			public boolean onOk() {
				delete(activity, postEntity, callback);
				return true;
			}

			@Override
			public void onCancel() {}
		});
		gmqAlertDialog.show();
	}
	
	/**
	 * Mirrors the reply delete, but uses the post id, post-specific tips and an empty id for the
	 * callback.
	 */
	private static void delete(final Activity activity, final TextItemEntity postEntity, final Callback callback) {
		MtaNewCfg.count(activity, "v180_delete", "delete_post_changan");
		MineDataMaker mineDataMaker = new MineDataMaker();
		mineDataMaker.deleteMyPost(activity, new HttpListener() {
			
			@Override
			public void onReceive(int ret, JSONObject json) {
				if (ret == 0 && callback != null) {
					callback.onDeleteReplySuccess("");
				}
				if (ret == 0) {
					GmqTip.show(activity, R.string.mine_tip_five);
				} else if (ret < 0) {
					GmqTip.show(activity, R.string.request_fail_topic);
				} else {
					GmqTip.showWithRet(activity, ret);
				}
			}
			
			@Override
			public void onError() {
				GmqTip.show(activity, R.string.request_fail_topic);
			}
		}, postEntity.getId());
	}
}
