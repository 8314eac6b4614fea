/*
 * Configures the shared item-list fragment to load the list for fid 103. Cached items are shown
 * before a server refresh, and results from launched activities are handed back to the list under
 * the key "postEntity".
 */
package com.obrabex.apps.guimiquan.guimishuo;

import android.content.Intent;
import android.os.Bundle;

import com.obrabex.apps.guimiquan.commonitem.CommonItemFragment;

import java.util.HashMap;
import java.util.Map;

public class GmsHotFragment extends CommonItemFragment{
    @Override
    protected void setData(Bundle localArguments) {
        Map<String, String> queryParams = new HashMap<String, String>();
        queryParams.put("fid", "103");
        super.setData(1, queryParams);
    }
    
    @Override
    protected void initData(){
        lockFistPullDown();
        super.initData();
        // Cached items are shown first, then a refresh is started and its indicator displayed.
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
