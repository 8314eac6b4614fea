/*
 * A process-wide singleton that submits posts. submitThreads stores the activity and entity, then
 * runs a server content check through ThreadsModel behind a loading dialog. On success it stores
 * the returned id on the entity, hands the entity to PublishCenter, and may open the topic detail
 * page. It then finishes the activity and deletes the cached draft. initLacation supplies a
 * location, either the last known one or a fresh fix.
 */
package com.obrabex.apps.guimiquan.threads;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.post.common.PostCommonCallbacks;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;

public class ThreadsIndexLogic {
    public static ThreadsIndexLogic commontLogic = null;
    
    private ThreadsEntity entity = null;
    private Activity activity = null;
    /**
     * Set while a content check is in flight and cleared in both callbacks; a second submit
     * meanwhile returns without calling its callback.
     */
    private boolean isSendRequest = false;
    
    private ThreadsIndexLogic() {
        
    }
    
    public static synchronized ThreadsIndexLogic getInstance() {
        if (commontLogic == null) {
            commontLogic = new ThreadsIndexLogic();
        }
        return commontLogic;
    }
    
    /**
     * Does nothing when callBack is null. A last known location is reported at once; otherwise the
     * result of the asynchronous locate is forwarded.
     */
    public synchronized void initLacation(Activity activity, final LocationManager.CallBack callBack) {
        if (callBack != null) {
            LocationManager mgr = LocationManager.getInstance();
            mgr.init(activity.getApplicationContext());
            VLocation location = mgr.getLastLocation();
            if (location != null) {
                callBack.onSucc(location);
            } else {
                mgr.locate(new LocationManager.CallBack() {
                    
                    @Override
                    public void onSucc(VLocation location) {
                        callBack.onSucc(location);
                    }
                    
                    @Override
                    public void onFail() {
                        callBack.onFail();
                    }
                });
            }
        }
    }
    
    
    /**
     * Both fields are overwritten before the in-flight flag is tested, so a pending check's
     * callbacks read the most recent activity and entity.
     */
    public synchronized void submitThreads(Activity activity, ThreadsEntity entity, final CommitCallback callback) {
        this.activity = activity;
        this.entity = entity;
        sendContentVerify(callback);
    }
    
    private synchronized void sendContentVerify(final CommitCallback callback) {
        if (isSendRequest) {
            return;
        }
        isSendRequest = true;
        GmqLoadingDialog.create(activity);
        ThreadsModel.getInstance().postContentVerify(activity, entity, new PostCommonCallbacks.ThreadsVerifyCallback() {
            
            @Override
            public void verifysuccess(String id) {
                // The caller's callback fires before the activity check, so it runs even when the
                // page is already closing.
                if (callback != null) {
                    callback.onCommitSucc();
                }
                isSendRequest = false;
                if (ThreadsIndexLogic.this.activity == null || ThreadsIndexLogic.this.activity.isFinishing()) {//页面已不可用时不再处理
                    return;
                }
                entity.setId(id);
                GmqLoadingDialog.cancel();
                submitPost();
            }
            
            @Override
            public void verifyFail(int ret, int tipsIntervalTime) {
                if (callback != null) {
                    callback.onCommitFail();
                }
                
                isSendRequest = false;
                if (ThreadsIndexLogic.this.activity == null || ThreadsIndexLogic.this.activity.isFinishing()) {//页面已不可用时不再处理
                    return;
                }
                GmqLoadingDialog.cancel();
                // With ret 74 the interval is turned into whole minutes: 90 becomes 1.5, which
                // rounds up to 2, while 601 becomes 11 and falls outside the 1-to-10 range, so no
                // tip shows. An interval of 0 returns silently.
                if (ret == 74) {
                    if (tipsIntervalTime == 0) {
                        return;
                    }
                    double tempD = (double) tipsIntervalTime / 60;
                    double tempResultTime = Math.ceil(tempD);
                    int resultTime = (int) tempResultTime;
                    if (resultTime > 0 && resultTime <= 10) {//只在1到10分钟之间时提示
                        Tip.show(activity, "你发帖太频繁了还要" + resultTime
                                + "分钟才可发送");
                    }
                } else {
                    // A negative ret means a connection failure; other codes are mapped to
                    // messages by GmqTip.
                    if (ret < 0) {
                        Tip.show(activity, R.string.connect_failed);
                    } else {
                        GmqTip.showWithRet(activity, ret);
                    }
                }
            }
        });
    }
    
    private synchronized void submitPost() {
        // If publish returns false, the activity stays open and the cached draft is kept.
        if (PublishCenter.getInstance().publish(entity)) {
            // A from value of 2 skips opening the topic detail page; every other value opens it
            // for the entity's topicId.
            if (entity.getFrom() != 2) { // 如果是从话题帖子列表点击进来的帖子 则不跳转
                Intent intent = new Intent(activity,TopicDetailActivity.class);
                intent.putExtra("topicId", entity.getTopicId());
                activity.startActivity(intent);
            }
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
            // Runs after finish(), still using the stored activity to look up the account.
            deleteCache();
        }
    }
    
    /**
     * Builds a fresh cache for the current uid and the entity's type, then removes this entity
     * from it.
     */
    private void deleteCache() {
        LoginBusiness loginBusiness = new LoginBusiness(activity);
        String uid = loginBusiness.getAccount().getUid();
        ThreadsCacheData cacheData = ThreadsCacheData.initPostCache();
        cacheData.initCacheData(activity, uid, entity.getThreadsType());
        cacheData.deleteCache(entity);
    }
    
    public interface CommitCallback {
        public void onCommitSucc();
        public void onCommitFail();
    }
}
