/*
 * Lists the threads of the channel named by the host activity's "classId" extra, which is used
 * both as the "fid" request parameter and as deadListNameAdd.
 */
package com.obrabex.apps.guimiquan.guimishuo;

import android.content.Intent;
import android.os.Bundle;

import com.obrabex.apps.guimiquan.commonitem.CommonItemFragment;

import java.util.HashMap;
import java.util.Map;

public class GmsChannelCommonFragment extends CommonItemFragment {
    
    private String classId;
    
	@Override
	protected void setData(Bundle savedInstanceState){
	    this.classId = this.getActivity().getIntent().getStringExtra("classId");  
		Map<String, String> params = new HashMap<String, String>();
        params.put("fid", classId);
        deadListNameAdd = classId;
        super.setData(8, params);
	}
	
	
	@Override
	protected void initData(){
	    // Cached rows are shown first, then a fresh fetch starts with the refresh view visible.
	    lockFistPullDown();
	    super.initData();
	    showCache();
	    dataRefresh();
	    showRefreshView();
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        super.returnMainEntity(requestCode, resultCode, data, "postEntity");
    }
	
}
