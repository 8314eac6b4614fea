/*
 * Runs posting through a single shared instance. It first asks the server to verify a
 * ThreadsEntity; on success it hands the entity to PublishCenter, finishes the activity and
 * deletes the saved draft. On failure it shows a tip chosen from the return code. The activity and
 * entity from the latest submitThreads call are held in fields that the callbacks read later, and
 * a flag blocks a second verification while one is pending. A location helper reuses the last
 * known fix when there is one.
 */
package com.obrabex.apps.guimiquan.threads.text;

import android.app.Activity;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.guimishuo.model.GmsPageStatusModel;
import com.obrabex.apps.guimiquan.post.common.PostCommonCallbacks;
import com.obrabex.apps.guimiquan.threads.common.PublishCenter;
import com.obrabex.apps.guimiquan.threads.common.ThreadsCacheData;
import com.obrabex.apps.guimiquan.threads.common.ThreadsEntity;
import com.obrabex.apps.guimiquan.threads.common.ThreadsModel;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;

/**
 * 发帖公共逻辑
 */
public class ThreadsIndexLogic {
    public interface CommitCallback {
        public void onCommitSucc();
        public void onCommitFail();
    }

    /**
     * Both fields are overwritten by each submitThreads call, even when verification is then
     * skipped as pending. The callbacks read these fields, not the arguments passed to that call.
     */
    private ThreadsEntity entity = null;
    private Activity activity = null;

    /**
     * Set before the request and cleared in both callbacks. A submit made while it is true returns
     * without ever calling its CommitCallback.
     */
    private boolean isSendRequest = false;

    public static ThreadsIndexLogic commontLogic = null;

    private ThreadsIndexLogic(){

    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized ThreadsIndexLogic getInstance(){

        if(null == commontLogic){
            commontLogic = new ThreadsIndexLogic();
        }

        return commontLogic;
    }

    /**
     * Answers with the last known location at once, or locates the device first when none is
     * known.
     */
    public synchronized void initLacation(Activity activity, final LocationManager.CallBack callBack) {
        LocationManager mgr = LocationManager.getInstance();
        mgr.init(activity.getApplicationContext());
        VLocation location = mgr.getLastLocation();
        // A cached fix answers synchronously on the caller's thread. Otherwise the answer comes
        // from locate, at whatever time LocationManager calls back.
        if (location != null) {
            callBack.onSucc(location);
        } else {
            mgr.locate(callBack);
        }
    }

    public synchronized void submitThreads(Activity mActivity, final ThreadsEntity entity, final CommitCallback callback){
        this.activity = mActivity;
        this.entity = entity;
        sendContentVerify(callback);
        
    }

    private synchronized void sendContentVerify(final CommitCallback callback){
        if(isSendRequest){
            return;
        }
        isSendRequest = true;

        // Created here and cancelled in each callback, unless the activity is gone by then.
        GmqLoadingDialog.create(activity);
        ThreadsModel.getInstance().postContentVerify(activity, entity,
                new PostCommonCallbacks.ThreadsVerifyCallback() {

                    @Override
                    public void verifysuccess(String id) {
                    	
                    	// The caller hears the result before the activity check, so it is told
                    	// even if the activity has finished.
                    	if (callback != null){
                    		callback.onCommitSucc();
                    	}
                    	
                        isSendRequest = false;
                    	if (activity == null || activity.isFinishing()){
                    		return;
                    	}

                        // An id already on the entity is kept; the server's id is used only when
                        // the entity has none.
                        if(TextUtils.isEmpty(entity.getId())) {
                            entity.setId(id);
                        }

                        GmqLoadingDialog.cancel();
                           
                        //提交后台发贴
                        submitPost();
                    }

                    @Override
                    public void verifyFail(int ret, int waitSec) {
                    	
                    	if (callback != null){
                    		callback.onCommitFail();
                    	}
                    	
                        isSendRequest = false;
                        if(activity == null || activity.isFinishing()) {
                            return;
                        }
                        GmqLoadingDialog.cancel();
                        //发帖过于频繁
                        if(ret == 74) {
                            if(waitSec != 0) {
                                // Rounds up: waitSec 61 gives 2, and 600 gives 10, which is shown.
                                // 601 gives 11, so no tip appears, and 0 shows nothing.
                                int waitMinutes = (int)Math.ceil(waitSec/60.0);
                                if(waitMinutes > 0 && waitMinutes <= 10) {
                                    Tip.show(activity,"你发帖太频繁了还要" + waitMinutes + "分钟才可发送");
                                }
                            }
                            return;
                        }
                        //错误码为负数时显示通用错误提示
                        if(ret<0){
                            Tip.show(activity, R.string.threads_post_text_error);
                            return;
                        }
                        
                        // Positive codes and zero, other than 74, go to GmqTip.
                        GmqTip.showWithRet(activity, ret);
                    }
                });
    }

    private synchronized void submitPost(){
        // Only a true result from publish finishes the activity and deletes the draft. Otherwise
        // the screen stays open and the cache is kept.
        if(PublishCenter.getInstance().publish(entity)) {
            
            if(entity.getFrom() != 2){
            	GmsPageStatusModel.setShouldSetNewTab(true);
            	GmsPageStatusModel.setNewTabIndex(3);
            }
            // finish does not clear this reference, so deleteCache can still pass it as the
            // context right after.
            activity.finish();
            
            deleteCache();
        }

    }
    
    private void deleteCache(){
    	
    	String loginUid = LoginBusiness.getInstance().getAccount().getUid();
    	
        ThreadsCacheData cache = ThreadsCacheData.initPostCache();
        // The cache is opened for the logged-in uid and the entity's thread type before the
        // entity's draft is deleted.
        cache.initCacheData(activity, loginUid, entity.getThreadsType());
        cache.deleteCache(entity);
    	
    }
}
