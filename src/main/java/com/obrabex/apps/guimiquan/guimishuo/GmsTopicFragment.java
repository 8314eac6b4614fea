/*
 * Shows a topic list, set up through the base class with type 2 and a fid parameter, loading
 * cached items before refreshing, and hands returned post results to the base class.
 */
package com.obrabex.apps.guimiquan.guimishuo;

import android.content.Intent;
import android.os.Bundle;

import com.obrabex.apps.guimiquan.commonitem.CommonItemFragment;

import java.util.HashMap;
import java.util.Map;

public class GmsTopicFragment extends CommonItemFragment {
    
    @Override
    protected void setData(Bundle params) {
        Map<String, String> extParams = new HashMap<String, String>();
        extParams.put("fid", "107");
        super.setData(2, extParams);
    }
    
    @Override
    protected void initData() {
        // Same start order as the picture tab: lock the first pull-down, show the cache, refresh,
        // then show the indicator.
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
