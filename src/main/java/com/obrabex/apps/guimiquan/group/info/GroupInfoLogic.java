/*
 * Groups the actions a group screen performs against its Activity: loading head and rectangular
 * icons, and quitting or dismissing a group. Each public action first requires a logged-in account
 * and then asks for confirmation in a dialog. Only on OK does it call a private request method,
 * which checks connectivity, shows a loading dialog and sends auth, pauth and groupId to a server
 * endpoint. On success, clearGroupEntity drops the group from the local group model and its chat
 * messages, and then the activity is finished, which closes the screen that created this object.
 * On error the loading dialog is closed and known status codes get their own tips.
 */
package com.obrabex.apps.guimiquan.group.info;

import android.app.Activity;
import android.widget.ImageView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.mine.group.MineGroupModel;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfoLogic {
	
	/**
	 * Used for resources, dialogs and tips, and finished when a quit or dismiss succeeds.
	 */
	private Activity activity;
	
	public GroupInfoLogic(Activity activity) {
		this.activity = activity;
	}
	
	public void setHeadIcon(ImageView headImg, String headIconUrl){
		// Both icon methods use the same loader; only the type key passed as the third argument
		// differs.
		BitmapLoader.execute(headIconUrl, headImg, "type_circle_head");
	}
	
	public void setIcon(ImageView image, String url){
		BitmapLoader.execute(url, image, "type_rect");
	}
	
	/**
	 * When no one is logged in this returns silently and shows no dialog.
	 */
	public void quitGroup(final String groupId, final String mtaTag){
		final LoginBusiness loginBusiness = LoginBusiness.getInstance();
		if(!loginBusiness.isLogon()){
            return;
        }
		String tipText = activity.getResources().getString(R.string.dialog_tip_is_quit_from_group);
        new GmqAlertDialog(activity, tipText, "确定", "取消", new GmqAlertDialog.Callback() {
            @Override
            public boolean onOk() {
                // The account is read when OK is pressed. The analytics event is counted right
                // after the request method returns, including when that method stopped early
                // because the device is offline.
                quitGroup(groupId, loginBusiness.getAccount());
                MtaNewCfg.count(activity, "v210_group_quit", mtaTag);
                return false;
            }
            
            @Override
            public void onCancel() {
                
            }
        }).show();
	}
	
	/**
	 * Same flow as quitGroup, but with the dismiss prompt, the dismiss request and a separate
	 * analytics event.
	 */
	public void destoryGroup(final String groupId, final String mtaTag){
		final LoginBusiness loginBusiness = LoginBusiness.getInstance();
		if(!loginBusiness.isLogon()){
            return;
        }
		String tipText = activity.getResources().getString(R.string.dialog_tip_is_destory_group);
        new GmqAlertDialog(activity, tipText, "确定", "取消", new GmqAlertDialog.Callback() {
            @Override
            public boolean onOk() {
                dismissGroup(groupId, loginBusiness.getAccount());
                MtaNewCfg.count(activity, "v210_group_dismiss", mtaTag);
                return false;
            }
            
            @Override
            public void onCancel() {
                
            }
        }).show();
	}
	
	/**
	 * Removes the local copies: the group entity from MineGroupModel, and the latest message plus
	 * the group's messages from TalkModel. Both success paths call this before finishing.
	 */
	public void clearGroupEntity(String groupId){
	    MineGroupModel.getInstance(activity).removeGroupEntity(groupId);
        TalkModel.instance().deleteLatestMsgAndCLearGroupMsg(groupId);
	}
	
	private void dismissGroup(final String groupId, Account account){
        // Connectivity is checked before the loading dialog opens, so an offline attempt leaves no
        // dialog behind.
        if(!NetUtil.isConnected(activity)){
            Tip.show(activity, R.string.network_err);
            return ;
        }
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("auth", account.getAuth());
        param.put("pauth", account.getPauth());
        param.put("groupId", groupId);
        
        // Opened before the request starts; every callback branch cancels it before doing anything
        // else.
        GmqLoadingDialog.create(activity, R.string.dialog_group_dismissing);
        new HttpRequestHelper(activity, new HttpRequestHelper.Callback() {
            
            @Override
            public void onSuccess(Object obj) {
                GmqLoadingDialog.cancel();
                clearGroupEntity(groupId);
                Tip.show(activity, R.string.toast_group_dismiss_success);
                activity.finish();
            }
            
            @Override
            public void onError(int statCode) {
                GmqLoadingDialog.cancel();
                // Codes 147, 146 and 2 each get their own tip; any other code falls back to the
                // generic network error.
                if(147 == statCode){
                    Tip.show(activity, "该群已经解散 ");
                    return ;
                }
                if(146 == statCode){
                    Tip.show(activity, "没有权限");
                    return ;
                }
                if(2 == statCode){
                    Tip.show(activity, "系统繁忙");
                    return ;
                }
                Tip.show(activity, R.string.network_err);
            }
            
            @Override
            public Object doParse(JSONObject json) throws JSONException {
                return null;
            }
        }).startGetting("/mobi/v6/group/group_dismiss.json", param);
    }
	
	/**
	 * Mirrors dismissGroup, except that the loading dialog opens before the parameters are built,
	 * and the endpoint and handled codes differ.
	 */
	private void quitGroup(final String groupId, Account account){
        if(!NetUtil.isConnected(activity)){
            Tip.show(activity, R.string.network_err);
            return ;
        }
        GmqLoadingDialog.create(activity, R.string.dialog_group_quiting);
        
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("auth", account.getAuth());
        param.put("pauth", account.getPauth());
        param.put("groupId", groupId);
        
        new HttpRequestHelper(activity, new HttpRequestHelper.Callback() {
            
            @Override
            public void onSuccess(Object obj) {
                GmqLoadingDialog.cancel();
                clearGroupEntity(groupId);
                Tip.show(activity, "退出群成功");
                activity.finish();
            }
            
            @Override
            public void onError(int statCode) {
                GmqLoadingDialog.cancel();
                // Codes 134 and 2 get their own tips; any other code shows the network error.
                if(134 == statCode){
                    Tip.show(activity, "没有加入该群");
                    return ;
                }
                if(2 == statCode){
                    Tip.show(activity, "系统繁忙 ");
                    return ;
                }
                Tip.show(activity, R.string.network_err);
            }
            
            @Override
            public Object doParse(JSONObject json) throws JSONException {
                return null;
            }
        }).startGetting("/mobi/v6/group/group_quit.json", param);
	}
	
}
