/*
 * Shows a list screen titled "密友动态", filled from the friends_feeds endpoint with no extra request
 * parameters. setData configures the base list and then shows cached data and starts a refresh.
 * Results from screens opened by the list are passed back through returnMainEntity. The menu
 * action opens the post screen for a logged-in user and the login dialog otherwise.
 */
package com.obrabex.apps.guimiquan.find.friendTrends;

import android.content.Intent;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.business.FunctionControlBusiness;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonList.CommonListActivity;
import com.obrabex.apps.guimiquan.post.PostIndexActivity;

import java.util.HashMap;
import java.util.Map;

public class FriendTrendsActivity extends CommonListActivity {
    
    @Override
    protected void setData() {
        String php = "/mobi/v5/my/friends_feeds.json";

        // The base list uses this code; onActivityResult hands every returned code to
        // returnMainEntity, which decides what to do with it.
        int requestCode = 11;

        Map<String, String> mRequestData = new HashMap<String, String>();
        lockFistPullDown();
        // Cache display, refresh and the refresh view come after this call, so they run once the
        // base knows the endpoint, title and parameters.
        super.setData(php, "密友动态", mRequestData, requestCode, true);
        showCache();
        dataRefresh();
        showRefreshView();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        
        // Any updated entity is read from the result Intent under the key "mainEntity".
        super.returnMainEntity(requestCode, resultCode, data, "mainEntity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so each return to this screen is counted again.
        MtaNewCfg.count(this, "v180_girls_pv");
    }

    @Override
    protected void menuClick() {
        LoginBusiness loginBusiness = new LoginBusiness(this);
        if (loginBusiness.isLogon()) {
            MtaNewCfg.count(this, "v180_post_button", "button_tuijian");
            // The Runnable runs only if goPostGms decides to run it, so the post screen may not
            // open even for a logged-in user.
            FunctionControlBusiness.getInstance().goPostGms(this, new Runnable() {
                
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setClass(FriendTrendsActivity.this, PostIndexActivity.class);
                    // With CLEAR_TOP, an existing PostIndexActivity in the task is brought forward
                    // and the activities above it are closed, instead of a second copy being
                    // stacked.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    FriendTrendsActivity.this.startActivity(intent);
                }
            });
            
            
        } else {
            // null is passed as the argument to the login dialog.
            loginBusiness.showLoginDialog(null);
        }
    }
}
