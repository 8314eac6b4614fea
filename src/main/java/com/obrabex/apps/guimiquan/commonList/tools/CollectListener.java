/*
 * Click handler that toggles whether a post is collected for the logged-in user. action() checks
 * login, then picks collect() or cancelCollect() from the entity's collected flag. Each sends a
 * request through GmsDataMaker and, in its HttpListener callback, updates the shared postEntity's
 * collected flag and collect count and shows a tip. The isLoading flag is shared by both paths, so
 * one listener runs only one request at a time.
 */
package com.obrabex.apps.guimiquan.commonList.tools;

import android.app.Activity;
import android.view.View;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpListener;

import org.json.JSONObject;

public class CollectListener implements View.OnClickListener{

    private Activity activity;
    private PostItemBaseEntity postEntity;
    /**
     * Set before a request starts and cleared in its callbacks; while it is true, clicks are
     * ignored.
     */
    private boolean isLoading = false;
    
    public CollectListener(Activity activity, PostItemBaseEntity postEntity){
        this.activity = activity;
        this.postEntity = postEntity;
    }
    
    @Override
    public void onClick(View view) {
        action();
    }
    
    public void action(){
        if(isLoading){
            return;
        }
        if(LoginBusiness.getInstance().isLogon()){
            if(postEntity.getMyEntity().isCollected()){
                isLoading = true;
                cancelCollect();
            }else{
                isLoading = true;
                collect();
            }
        }else{
            // When not logged in, no request is sent and isLoading stays false, so the next click
            // can try again after login.
            GmqLoginDialog.show(activity, null);
        }
    }
    
    private void collect(){
        // Business posts are counted under an extra statistics event before the request is sent.
        if(postEntity.isBusiness()){
		     MtaNewCfg.count(activity, "v180_taohuo_collect");
        }
        new GmsDataMaker().save(activity, postEntity.getId(), new HttpListener(){

            @Override
            public void onReceive(int ret, JSONObject obj) {
                // When the activity is finishing, the callback exits before clearing isLoading, so
                // no entity or UI update happens on a closing screen.
                if(activity.isFinishing()){
                    return;
                }
                isLoading = false;
                if(ret == 0 || ret == 19){// ret 19 is treated as collected too
                    MtaNewCfg.count(activity, "v310_write_all", "fav");
                    MtaNewCfg.count(activity, "v240_fav_times");
                    postEntity.getMyEntity().setCollected(true);
                    postEntity.getStatusEntity().addCollectTimes();
                    GmqTip.show(activity, R.string.collect_success);
                }else if(ret < 0){
                    GmqTip.show(activity, R.string.collect_failed);
                }else{
                    GmqTip.showWithRet(activity, ret);
                }
            }

            @Override
            public void onError() {
                isLoading = false;
                GmqTip.show(activity, R.string.collect_failed);
            }
            
        });
    }
    
    private void cancelCollect(){
        new GmsDataMaker().cancleSave(activity, postEntity.getId(), new HttpListener(){

            @Override
            public void onReceive(int ret, JSONObject obj) {
                if(activity.isFinishing()){
                    return;
                }
                // The entity is marked uncollected and its count decremented for every ret value;
                // only the tip shown depends on ret.
                postEntity.getMyEntity().setCollected(false);
                postEntity.getStatusEntity().removeCollectTimes();
                isLoading = false;
                if(ret == 0){
                    GmqTip.show(activity, R.string.cancel_collect_success);
                }else if(ret < 0){
                    GmqTip.show(activity, R.string.cancel_collect_failed);
                }else{
                    GmqTip.showWithRet(activity, ret);
                }
            }

            @Override
            public void onError() {
                isLoading = false;
                GmqTip.show(activity, R.string.cancel_collect_failed);
            }
            
        });
    }
}
