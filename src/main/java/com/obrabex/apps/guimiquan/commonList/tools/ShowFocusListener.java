/*
 * Follows or unfollows a topic circle when clicked. onFocus checks the isLoading flag and login,
 * then either opens a confirm dialog whose OK button leads to cancelFocus, or calls showFocus
 * directly. Each request goes through CommonDataMaker with the topic id and shows a loading dialog
 * until the response arrives. On success the TopicItemEntity is updated with addFocus or
 * cancelFocus and a tip is shown; on failure an error tip is shown. Results reach the optional
 * Callback only while the activity exists and is not finishing.
 */
package com.obrabex.apps.guimiquan.commonList.tools;

import android.app.Activity;
import android.view.View;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.libs.common.ui.Tip;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子关注工具类
 * */
public class ShowFocusListener implements View.OnClickListener {
    private Activity activity;
    private TopicItemEntity topicEntity;
    private Callback callback;
    /**
     * Set before a request is sent and cleared in its response handler; while it is true, onFocus
     * ignores further clicks.
     */
    private boolean isLoading = false;
    
    /**
     * All four methods are called only while the activity is still alive; the failure methods
     * receive the server error code.
     */
    public static interface Callback {
        /** 关注圈子成功*/
        public void onFocusSuccess();
        /** 关注圈子失败*/
        public void onFocusFailed(int errCode);
        /** 取消关注圈子成功*/
        public void onCancelFocusSuccess();
        /** 取消关注圈子失败*/
        public void onCancelFocusFailed(int errCode);
    }
    
    /**
     * @param callback 可为null
     */
    public ShowFocusListener(Activity activity, TopicItemEntity topicEntity, Callback callback) {
        this.activity = activity;
        this.topicEntity = topicEntity;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        onFocus();
    }
    
    /**
     * 关注圈子
     * */
    public void onFocus() {
        // Checked before login, so a pending request also blocks the login dialog.
        if(this.isLoading) {
            return;
        }
        LoginBusiness loginBusiness = LoginBusiness.getInstance();   
        if (!loginBusiness.isLogon()) {
            GmqLoginDialog.show(activity, null);
            return;
        }
        // The entity's current state decides the action. Unfollowing needs confirmation first, so
        // isLoading is set only when OK is pressed, not while the dialog is open.
        if (this.topicEntity.getMyEntity().isFocused()) {  
            cancelFocusDialog();
        } else {
            this.isLoading = true;
            showFocus();
        }
    }
    
    /**
     * 关注圈子
     * */
    private void showFocus() {            
        // The loading dialog is created here and cancelled in each response handler, but only when
        // the activity is alive.
        GmqLoadingDialog.create(this.activity);
        MtaNewCfg.count(this.activity, "v180_topic_focus");
        MtaNewCfg.count(this.activity, "v310_topichome_followclick");
        HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {

            @Override
            public void onSuccess(Object response) {
                ShowFocusListener.this.isLoading = false;
                // UI work is skipped for a finished activity; the entity is then not updated
                // either, but isLoading is still cleared.
                if (null != ShowFocusListener.this.activity && !ShowFocusListener.this.activity.isFinishing()) {
                    GmqTip.show(ShowFocusListener.this.activity, R.string.topic_show_focus_tip);
                    GmqLoadingDialog.cancel();
                    ShowFocusListener.this.topicEntity.addFocus();
                    if (null != ShowFocusListener.this.callback) {
                        ShowFocusListener.this.callback.onFocusSuccess();
                    }
                }
            }
            
            @Override
            public void onError(int errorCode) {
                ShowFocusListener.this.isLoading = false;
                if (null != ShowFocusListener.this.activity && !ShowFocusListener.this.activity.isFinishing()) {
                    // The callback hears about the failure before the tip is shown. Codes 68, 65
                    // and 70 get their own tips (own circle, deleted circle, follow limit
                    // reached); any other code gets the generic string resource.
                    if (null != ShowFocusListener.this.callback) {
                        ShowFocusListener.this.callback.onFocusFailed(errorCode);
                    }
                    if (68 == errorCode) {
                        Tip.show(ShowFocusListener.this.activity, "不能关注自己的圈子");
                    } else if (65 == errorCode) {
                        Tip.show(ShowFocusListener.this.activity, "该圈子已被删除了哦~");
                    } else if (70 == errorCode) {
                        Tip.show(ShowFocusListener.this.activity, "你的圈子关注达到上限了");
                    } else {
                        Tip.show(ShowFocusListener.this.activity, R.string.topic_show_focus_error_tip);
                    }
                    GmqLoadingDialog.cancel();
                }
            }
            
			@Override
			public Object doParse(JSONObject jo) throws JSONException {
				return null;
			}
        };
        CommonDataMaker dataMaker = new CommonDataMaker();
        dataMaker.showFocus(this.activity, this.topicEntity.getId(), listener);
    }
    
    /**
     * 取消关注圈子
     * */
    private void cancelFocus() {
        // No counter events are recorded for unfollowing, unlike showFocus.
        GmqLoadingDialog.create(this.activity);
        HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback(){

            @Override
            public void onSuccess(Object response) {
                ShowFocusListener.this.isLoading = false;
                if (null != ShowFocusListener.this.activity && !ShowFocusListener.this.activity.isFinishing()) {
                    GmqLoadingDialog.cancel();
                    // The entity's follow state changes only after the server confirms, so a
                    // failed request leaves it unchanged.
                    ShowFocusListener.this.topicEntity.cancelFocus();
                    Tip.show(ShowFocusListener.this.activity, "已取消关注！");
                    if (null != ShowFocusListener.this.callback) {
                        ShowFocusListener.this.callback.onCancelFocusSuccess();
                    }
                }
            }

            @Override
            public void onError(int errorCode) {
                if (null != ShowFocusListener.this.activity && !ShowFocusListener.this.activity.isFinishing()) {
                    GmqLoadingDialog.cancel();
                    if (null != ShowFocusListener.this.callback) {
                        ShowFocusListener.this.callback.onCancelFocusFailed(errorCode);
                    }
                    ShowFocusListener.this.isLoading = false;
                    Tip.show(ShowFocusListener.this.activity, "取消关注失败！");
                }
            }

			@Override
			public Object doParse(JSONObject jo) throws JSONException {
				return null;
			}
        };
        CommonDataMaker dataMaker = new CommonDataMaker();
        dataMaker.cancelFocus(this.activity, this.topicEntity.getId(), listener);        
    }
    
    /***
     * 是否取消关注Dialog
     * */
    private void cancelFocusDialog() {
        GmqAlertDialog alert = new GmqAlertDialog(activity, "不再关注该圈子？", "确 定", 
                "取消", new GmqAlertDialog.Callback() {
            
            @Override
            public boolean onOk() {
                // Blocks further clicks from the moment the user confirms until the response
                // arrives.
                ShowFocusListener.this.isLoading = true;
                ShowFocusListener.this.cancelFocus();
                return false;
            }
            
            @Override
            public void onCancel() {
            }
        });
        alert.setCancelble(false);
        alert.show();
    }
}
