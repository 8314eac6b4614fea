/*
 * Helper for sending a reply to one post from one Activity. isSendReady checks a send attempt,
 * getEntityToUse fills the outgoing entity with the account credentials and user input, and the
 * report and tip methods handle analytics and messages afterwards. beforeTime is shared across
 * calls to throttle sends, so the same instance must be reused for the throttle to take effect.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail.reply;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsPostsReplyEntity;
import com.obrabex.apps.guimiquan.post.common.PostLogic;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.FileUtil;
import com.obrabex.libs.common.util.NetUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class GmsDetailReplyLogic{

    private Activity activity;
    /**
     * Starts at 0, so the first check in isSendReady always passes the time gate.
     */
    private long beforeTime;
    private PostItemBaseEntity postEntity;
    
    public GmsDetailReplyLogic(Activity activity, PostItemBaseEntity postEntity) {
        this.activity = activity;
        this.postEntity = postEntity;
    }
    
    private void reportReplyAtFriendMta(GmsPostsReplyEntity entity) {
        // A null list counts as zero, and then nothing is reported. For example, two friends are
        // reported as "v190_at_2".
        int atFriendNum = entity.getAtFriendsList() == null ? 0 : entity.getAtFriendsList().size();
        if(0 == atFriendNum) {
            return;
        }
        MtaNewCfg.count(activity, "v190_at_friend_reply", "v190_at_" + atFriendNum);
    }
    
    private void reportReplyEventMta() {
            MtaNewCfg.count(activity, "v190_guimi_replySuc_pv");
    }
    
    private void reportReplyNumMta(PostItemBaseEntity postEntity,GmsPostsReplyEntity entity) {
        // A null flag is treated as "0", and only "1" (after trimming) counts as anonymous.
        String isAnonymous = entity.getAnoymous() == null ? "0" : entity.getAnoymous();
        isAnonymous = isAnonymous.trim().equals("1") ? "anonymity_yes" : "anonymity_no";
        // A null or empty image list counts as a text-only reply.
        String type = (entity.getImageList() == null || entity.getImageList().size() == 0) ? "post_word" : "post_picture";
        Properties mtaProperties = new Properties();
        mtaProperties.put("anonymity", isAnonymous);
        mtaProperties.put("type",type);
        if(postEntity.isBusiness()){ 
            MtaNewCfg.count(activity, "v180_taohu_reply",mtaProperties);
        }else{
            MtaNewCfg.count(activity, "v180_reply",mtaProperties);
        }
    }
    
    public void reportReplySuccessMta(GmsPostsReplyEntity entity) {
        reportReplyNumMta(postEntity, entity);
        reportReplyEventMta();
        reportReplyAtFriendMta(entity);
    }
    
    public GmsPostsReplyEntity getEntityToUse(GmsPostsReplyEntity replyEntity,String content, List<String> atFriendsList,List<String> imgList,boolean isAnonymous){
        LoginBusiness loginBusiness = LoginBusiness.getInstance();
        // The content is derived from the caller's replyEntity, which may be null, before a fresh
        // entity replaces it below.
        String contentToSend = PostLogic.getReplyContent(replyEntity,content);
        if (replyEntity == null) {
            // The new entity targets the post itself, passing null as the second argument and the
            // post author's nickname.
            replyEntity = new GmsPostsReplyEntity(postEntity.getId(), null,postEntity.getAuthorEntity().getNickName());
        }
        
        // Requires a logged-in account, because the result is dereferenced without a null check.
        Account account = loginBusiness.getAccount();
        replyEntity.setAuth(account.getAuth());
        replyEntity.setPauth(account.getPauth());
        replyEntity.setContent(contentToSend);
        replyEntity.setAtFriendsList(atFriendsList);
        replyEntity.setImageList(imgList);
        // Stored as "1" or "0", the same strings reportReplyNumMta reads back.
        replyEntity.setAnoymous(isAnonymous ? "1" : "0");
        return replyEntity;
    }
    
    public boolean isSendReady(GmsPostsReplyEntity replyEntity,String content, boolean isSending){
        if(isSending){
            return false;
        }
        if(!NetUtil.isConnected(activity)) {
            Tip.show(activity, R.string.tip_net_failed);
            return false;
        }
        
        String beforeWordReplyContent = PostLogic.getReplyContent(replyEntity,content);
        if (beforeWordReplyContent.equals("")) {
            Tip.show(activity, R.string.publish_reply_content_cannot_empty);
            return false;
        }
        
        // ignore repeated sends within 3 seconds
        long nowTime = System.currentTimeMillis();
        // For example, with beforeTime 10,000 and now 12,500, the gap of 2,500 is under 3,000, so
        // the send is rejected. beforeTime is updated only on acceptance, so rejected taps do not
        // extend the window.
        if(nowTime - beforeTime < 3 * 1000){
            return false;
        }
        beforeTime = nowTime;
        
        return true;
    }
    
    public static boolean isSdCardOK(Activity activity) {
        if(!FileUtil.isSDCardReady()) {
            Tip.show(activity, "请插入SD卡");
            return false;
        }
        
        // The threshold is 10 * 1024 * 1024 = 10,485,760.
        if(DeviceInfo.getExternalAvailableSize() < 10 * 1024 * 1024) {
            Tip.show(activity, "没有足够的存储空间");
            return false;
        }
        
        return true;
    }
    
    public void showReplyFailTip(String err) {
        try {
            if(TextUtils.isEmpty(err)) {
                GmqTip.show(activity, 
                        R.string.publish_reply_failed);
                return;
            }
            // A non-numeric err throws NumberFormatException, which the catch below turns into the
            // generic tip. For example, "-1" and "abc" both give the generic tip, while "0" or a
            // positive code goes to showWithRet.
            int ret = Integer.parseInt(err);
            if(ret < 0){
                GmqTip.show(activity, 
                        R.string.publish_reply_failed);
            } else {
                GmqTip.showWithRet(activity, ret);
            }
        } catch(Exception e) {
            GmqTip.show(activity, 
                    R.string.publish_reply_failed);
        }
    }
    
    public void showReplySuccessTip(int contentType) {
    	
    	// Any nonzero content type shows the needs-approval message instead of the normal success
    	// message.
    	if(contentType != 0){
    		GmqTip.show(activity, 
                    R.string.publish_post_toast_success_need_approve);
    	}else{
    		GmqTip.show(activity, 
                    R.string.publish_reply_toast);
    	}
    }
    
    public String getTextFromReplyEntity(GmsPostsReplyEntity replyEntity) {
        StringBuffer contentBuffer = new StringBuffer();
        
        // A non-empty pid adds an "@name：" prefix with a full-width colon. For example, author
        // "Ann" with content " hi " gives "@Ann：hi".
        if (!TextUtils.isEmpty(replyEntity.getPid())) {
            contentBuffer.append("@" + replyEntity.getAuthorName()+ "：");
        }
        
        contentBuffer.append(replyEntity.getContent() == null ? "" : replyEntity.getContent().trim());
        String content = contentBuffer.toString();
        content = content == null ? "" : content.trim();
        return contentBuffer.toString().trim();
    }
    
    /**
     * Never returns null. The result is an empty list when the intent, its extras, or the
     * "at_friends_list" entry is missing.
     */
    public  List<String> getAtListFromIntent(Intent data){
        if(data == null){
            return new ArrayList<String>();
        }
        Bundle bundle = data.getExtras();
        if(bundle == null){
            return new ArrayList<String>();
        }
        List<String> atFriendsList = bundle.getStringArrayList("at_friends_list");
        if(atFriendsList == null){
            return new ArrayList<String>();
        }
        return atFriendsList;
    }
    
    
}
