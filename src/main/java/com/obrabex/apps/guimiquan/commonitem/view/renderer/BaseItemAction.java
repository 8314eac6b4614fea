/*
 * Static helpers for user actions on a post-list item. arrowIconClick opens a three-entry menu and
 * sends each choice to share, collect or report. Collect and report first require a logged-in
 * account. The rest handle reply navigation, decide whether a topic link may be followed, and send
 * a picture-view report. Callers identify their screen by passing the simple class name of the
 * hosting fragment or activity as from/fromName.
 */
package com.obrabex.apps.guimiquan.commonitem.view.renderer;

import android.app.Activity;
import android.content.Context;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.report.ReportPostDialog;
import com.obrabex.apps.guimiquan.commonList.tools.CollectListener;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.dialog.GmqMenuDialog;
import com.obrabex.apps.guimiquan.guimishuo.GmsFavorFragment;
import com.obrabex.apps.guimiquan.guimishuo.GmsTrendFragment;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.platform.SharePlatform;
import com.obrabex.apps.guimiquan.share.util.PostShareUtil;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailHotFragment;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailNewFragment;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.IdUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BaseItemAction {
		
	/**
	 * Menu positions 0, 1 and 2 map to share, collect toggle and report. The label of entry 1 is
	 * chosen from the collected state at the moment the menu opens.
	 */
	public static void arrowIconClick(final Activity activity,final PostItemBaseEntity itemEntity,final String from){
		
		MtaNewCfg.count(activity, "v230_postList_downClick");
		
    	List<String> mlist = new ArrayList<String>();
		mlist.add("分享");
		mlist.add(itemEntity.getMyEntity().isCollected() ? "取消收藏" : "收藏");
		mlist.add("举报");
    	
    	GmqMenuDialog dialog = new GmqMenuDialog(activity, mlist, new GmqMenuDialog.Callback() {
			
			@Override
			public void onItemClick(int itemPos) {
				switch (itemPos) {
				case 0:
					// Only TextItemEntity items can be shared; any other entity type gets a tip
					// instead.
					if(itemEntity instanceof TextItemEntity){
						share(activity, (TextItemEntity) itemEntity, from);
					}else{
						GmqTip.show( activity, R.string.disable_share_info);
					}
					return;
				case 1:
					collect(activity, itemEntity);
					return;
				case 2:
					report(activity, itemEntity.getId(), itemEntity.isBusiness());
				default:
					break;
				}
			}

			@Override
			public void onCancel() {
			}
		});
        dialog.show();
	}
	
	private static void share(Activity activity,TextItemEntity itemEntity,String from){
		ShareController shareController = new ShareController(activity,from);
		// The GMQ platform is added to the controller's config before sharing starts, so it is
		// offered among the targets.
		shareController.getSharePlatformConfig().addPlatform(SharePlatform.GMQ);
		PostShareUtil.startToShare(activity, itemEntity,shareController);
	}

	
	public static void collect(Activity activity,PostItemBaseEntity itemEntity){
		
		// The click is counted before the login check, so clicks by logged-out users are tracked
		// as well.
		MtaNewCfg.count(activity, "v230_postList_collectClick");
		if (!LoginBusiness.getInstance().isLogon()) {
			GmqLoginDialog.show(activity, null);
			return;
		}
        // CollectListener performs the actual collect or uncollect for this entity.
        new CollectListener(activity,itemEntity).action();
	}
	
	public static void report(Activity activity,String postId,boolean IsBusiness){

		MtaNewCfg.count(activity, "v230_postList_reportClick");
		if (!LoginBusiness.getInstance().isLogon()) {
			GmqLoginDialog.show(activity, null);
			return;
		}
        // As with collect, a logged-out user only sees the login dialog and no report dialog
        // opens.
        new ReportPostDialog(activity, postId, IsBusiness).show();
        		
	}
	public static void reply(Activity activity,PostItemBaseEntity itemEntity,String fromName){
		// fromName must be non-null because equals is called on it. The reply click is counted
		// only from the trend and favor fragments, but the detail screen opens from every caller.
		if (fromName.equals(GmsTrendFragment.class.getSimpleName())||fromName.equals(GmsFavorFragment.class.getSimpleName())) {
			MtaNewCfg.count(activity, "v190_guimi_reply_click");
		}
		
		GmsDetailActivity.gotoGmsDetailWithReply(activity, itemEntity,1);
	}
	
	public static boolean canCliableTopic(Context context, int status,String fromName){
		// Because && short-circuits, isTopicDeleted and its tip run only when the caller is not a
		// topic-detail screen.
		return isTopicClickable(fromName) && !isTopicDeleted(context, status);
	}
	
	/**
	 * Returns false when the caller is TopicDetailNewFragment, TopicDetailHotFragment or
	 * TopicDetailActivity, and true for every other name.
	 */
	public static boolean isTopicClickable(String fromName){
		return !(fromName.equals(TopicDetailNewFragment.class.getSimpleName()) || fromName.equals(TopicDetailHotFragment.class.getSimpleName()) || fromName.equals(TopicDetailActivity.class.getSimpleName()));
	}
	
	/**
	 * Status 0 and any unknown value mean the topic is live. Statuses 1 and 2 mean deleted and
	 * return true. The query also shows a tip to the user as a side effect.
	 */
	public static boolean isTopicDeleted(Context context, int status){
		switch(status){
		case 0:
			return false;
		case 1:
			Tip.show(context, "圈子涉嫌违规，已被管理员删除");
			return true;
		case 2:
			Tip.show(context, "圈子已被作者删除");
			return true;
		default:
			return false;
		}
	}
	
	public static void reportPictureClick(Context context, String tid)
	{
        HashMap<String,String> params = new HashMap<String, String>();
        
        params.put("tid", tid);
        // Each GET carries the post id and this device's id.
        params.put("deviceId", IdUtil.getDeviceUniqueId(context));
         
        LoginBusiness loginBusiness = LoginBusiness.getInstance();
        // auth and pauth are sent only when logged in, so anonymous views are reported with device
        // id alone.
        if (loginBusiness.isLogon()) {
            params.put("auth", loginBusiness.getAccount().getAuth());
            params.put("pauth", loginBusiness.getAccount().getPauth());
        }
        NHttpRequestHelper<String> request = new NHttpRequestHelper<String>(context, null);
        // No result is read here; the request is sent and left to run.
        request.startGetting("/mobi/v6/stream/view_picture.json", params);
	}

}
