/*
 * Configures the shared item-list fragment to load the list for fid 104 along with the app's
 * version name. It shows cached items first and then refreshes from the server. Paging sends an
 * itemCount offset through the inherited params map.
 */
package com.obrabex.apps.guimiquan.guimishuo;

import android.content.Intent;
import android.os.Bundle;

import com.obrabex.apps.guimiquan.commonitem.CommonItemFragment;
import com.obrabex.libs.common.util.ActivityUtil;

import java.util.HashMap;
import java.util.Map;

public class GmsEssenceFragment extends CommonItemFragment{
    @Override
    protected void setData(Bundle localArguments) {
        Map<String, String> queryParams = new HashMap<String, String>();
        queryParams.put("fid", "104");
        queryParams.put("version", ActivityUtil.getCurrentVersionName(getActivity()));
        super.setData(13, queryParams);
    }
    
    @Override
    protected void initData(){
        lockFistPullDown();
        super.initData();
        // Cached items are shown before the network refresh starts, so the list is not blank while
        // the request runs.
        showCache();
        dataRefresh();
        showRefreshView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        super.returnMainEntity(requestCode, resultCode, data, "postEntity");
    }
    
    @Override
    protected void dataRefresh(){
    	// A refresh always restarts from offset zero.
    	params.put("itemCount", "0");
        super.dataRefresh();
    }

    @Override
    protected void dataGetMore(){
    	// The offset is the number of items already loaded. With 20 items shown, itemCount is
    	// "20", so the next page follows them.
    	params.put("itemCount", dataList.size()+"");
        super.dataGetMore();
    }

}
