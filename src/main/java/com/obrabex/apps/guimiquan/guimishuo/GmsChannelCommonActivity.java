/*
 * Shows one forum channel whose title and channel id come from the "name" and "classId" intent
 * extras, with its list held in a GmsChannelCommonFragment. The menu button starts a new post in
 * that channel for a logged-in user, or shows the login dialog otherwise. Activity results are
 * passed on to the fragment.
 */
package com.obrabex.apps.guimiquan.guimishuo;

import android.content.Intent;

import com.obrabex.apps.guimiquan.common.business.FunctionControlBusiness;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonitem.CommonItemActivity;
import com.obrabex.apps.guimiquan.commonitem.CommonItemFragment;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.post.PostIndexActivity;

public class GmsChannelCommonActivity extends CommonItemActivity {

    /**
     * Kept so onActivityResult can forward to the fragment created in getFragment.
     */
    private GmsChannelCommonFragment fragment;
    @Override
    public String getTitleStr(){
    	return this.getIntent().getStringExtra("name");
    }
    @Override
	public CommonItemFragment getFragment(){
    	fragment = new GmsChannelCommonFragment();
		return fragment;
	}

    @Override
    protected void menuClick(){
        final String classId = this.getIntent().getStringExtra("classId");// 跳转到发帖页面
        LoginBusiness loginBus = LoginBusiness.getInstance();
        			if ( loginBus.isLogon() ){
                // The post screen opens only when this runnable is run; the "classId" extra is
                // passed as the post type.
                FunctionControlBusiness.getInstance().goPostGms(this, new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setClass(GmsChannelCommonActivity.this,
                                PostIndexActivity.class);
                        intent.putExtra("post_add_type", classId);
                        GmsChannelCommonActivity.this.startActivity(intent);
                    }
                });
        } else {
        		GmqLoginDialog.show(this, null);
        }
    }
    
    @Override
	public boolean isMenuVisiable(){
    	return true;
    }
    
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Null until getFragment has run, so forwarding is skipped before that.
    	if(fragment != null)
    		fragment.onActivityResult(requestCode, resultCode, data);
    };
    
    
}
