/*
 * Post list fragment for one pregnancy phase. create stores the phase in the arguments; setData
 * reads it back into the request parameters, adding auth values for a logged-in user. Scrolling to
 * the top needs two taps close together, and the edited or deleted post returned from a detail
 * page is handed to the base class under "postEntity".
 */
package com.obrabex.apps.guimiquan.find.pregnancy.info.post;

import android.content.Intent;
import android.os.Bundle;

import com.obrabex.apps.guimiquan.commonitem.CommonItemFragment;
import com.obrabex.apps.guimiquan.find.pregnancy.PregnancyLoginBussiness;

import java.util.HashMap;
import java.util.Map;

public class PregnancyInfoPostFragment extends CommonItemFragment {
	
	private long beforeClickTime;
	
	public static PregnancyInfoPostFragment create(int id){
		PregnancyInfoPostFragment fragment = new PregnancyInfoPostFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("bundle_key_pregnancy_phase", id);
		fragment.setArguments(bundle);
		return fragment;
    }
	
	@Override
	protected void initData() {
		lockFistPullDown();
		super.initData();
		showCache();
		dataRefresh();
		showRefreshView();
	}
	
	@Override
	protected void setData(Bundle bundle) {
		Map<String, String> param = new HashMap<String, String>();
		if(PregnancyLoginBussiness.isLogon()){
	    	param.put("auth", PregnancyLoginBussiness.getAuth());
	    	param.put("pauth", PregnancyLoginBussiness.getPauth());
	    }
		// getInt returns 0 when the argument was not set through create.
		param.put("id", String.valueOf(getArguments().getInt("bundle_key_pregnancy_phase")));
		param.put("from", "2");
		super.setData(37, "/mobi/v6/gestation/thread_list.json", param);
	}
	
	// 双击才回到顶部
	@Override
	public void moveToTop(){
		long clickTime = System.currentTimeMillis();
        
        // A tap more than 350 ms after the recorded one is only recorded. Example: taps at 1000
        // and 1200 ms scroll on the second. Because a scrolling tap does not update
        // beforeClickTime, a third tap at 1300 ms scrolls again. With the initial value 0, the
        // first tap only records.
        if(clickTime - beforeClickTime > 350) {
        	beforeClickTime = clickTime;
        	return;
        } 
		super.moveToTop();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		super.returnMainEntity(requestCode, resultCode, data, "postEntity"); 
	}
}
