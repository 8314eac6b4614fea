/*
 * Builds the long-press menu for one reply and carries out the chosen action. The menu lists copy
 * and report, and adds delete as position 2 only when the signed-in user's uid equals the reply's
 * userId. Delete asks for confirmation through GmqAlertDialog, then sends the article id and reply
 * id to the delete endpoint, and on success reports the removed reply id through Callback. The
 * menu dialog is built once in the constructor, and show() only displays it.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail;

import android.app.Activity;
import android.content.Context;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqMenuDialog;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartHoleDetailLongMenuDialog {
    private GmqMenuDialog dialog;
    private Activity activity;
    private HeartHoleReplyEntity replyEntity;
    private Callback callback;
    /**
     * Sent as aid when deleting, alongside the reply's own id as pid.
     */
    private String articleId = "";
    
    public HeartHoleDetailLongMenuDialog(Activity activity
            , String articleId
            , HeartHoleReplyEntity replyEntity
            , Callback callback) {
        this.articleId = articleId;
        this.activity = activity;
        this.replyEntity = replyEntity;
        this.callback = callback;
        init();
    }
    
    public void show() {
        dialog.show();
    }
    
    private void init(){
        List<String> strList = new ArrayList<String>();
        strList.add("复制");
        strList.add("举报");
        LoginBusiness loginBusiness = new LoginBusiness(activity);
        String myUid = loginBusiness.getAccount().getUid();
        // All three conditions must hold for delete to be offered, so a null reply or a guest
        // never gets it.
        if(loginBusiness.isLogon() && replyEntity != null && myUid.equals(replyEntity.userId)) {
            strList.add("删除");
        }
        GmqMenuDialog.Callback callback = new GmqMenuDialog.Callback() {
            
            @Override
            public void onItemClick(int position) {
                // Positions follow the order of strList: 0 is copy, 1 is report and 2 is delete,
                // which exists only for the reply's author.
                switch (position) {
                case 0:
                    if(replyEntity != null){
                        copy(replyEntity.content, activity);
                    }
                    Tip.show(activity, "复制成功");
                    break;
                case 1:
                    if(replyEntity != null){
                        new HeartHoleReportDialog(activity, replyEntity).show();
                    }
                    break;
                case 2:
                    if(replyEntity != null){
                        showDeleteDialog(replyEntity);
                    }
                    break;
                }
            }
            
            @Override
            public void onCancel() {
            }
        };
        dialog = new GmqMenuDialog(activity, strList, callback);

    }
    
    private void showDeleteDialog(final HeartHoleReplyEntity replyEntity){
        GmqAlertDialog gmqAlertDialog   = new GmqAlertDialog(activity, "确定要删除该评论吗？", "删除", "取消", new GmqAlertDialog.Callback() {
            @Override
            public void onCancel() {
            }
            
            @Override
            public boolean onOk() {
                // The delete request starts as soon as the confirmation is accepted, and its
                // result arrives later through the HTTP callback.
                delete(replyEntity);
                return true;
            }
        });
        gmqAlertDialog.show();
    }
    
    private void copy(String content, Context context){
        GmqUtil.copy(context, content);
    }
    
    private void delete(final HeartHoleReplyEntity replyEntity){
        Map<String, String> params      = new HashMap<String, String>();
        // A new LoginBusiness reads the current auth pair at the moment of deletion.
        LoginBusiness loginBusiness     = new LoginBusiness(activity);
        params.put("auth", loginBusiness.getAccount().getAuth());
        params.put("pauth", loginBusiness.getAccount().getPauth());
        params.put("aid", articleId);
        params.put("pid", replyEntity.id);
        
        final String DELETE_REPLY_URL = "/mobi/v6/hearthole/article_post_del.json";
        HttpRequestHelper helper = new HttpRequestHelper(activity, new HttpRequestHelper.Callback() {
            
            @Override
            public void onSuccess(Object msg) {
                // Only the reply id is handed back; removing the reply from any list is left to
                // the Callback implementer.
                if(callback != null){
                    callback.OnDeleteReplySuccess(replyEntity.id);
                }
            }
            
            @Override
            public void onError(int statusCode) {
                Tip.show(activity, R.string.hearthole_reply_delete_fail);
            }
            
            @Override
            public Object doParse(JSONObject result) throws JSONException {
                // The response body is not used, so parsing yields null.
                return null;
            }
        });
        helper.startGetting(DELETE_REPLY_URL, params);
    }
    
     /**
      * Implemented by the caller to react once the server confirms a deletion.
      */
     public static interface Callback {
        public void OnDeleteReplySuccess(String replyId);
    }
}
