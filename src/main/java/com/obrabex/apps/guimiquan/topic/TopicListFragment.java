/*
 * A list fragment like the digest list but with fid "101" and the value 9, using the base class's
 * default row click. It shows cached items, then refreshes, and applies returned "postEntity"
 * data.
 */
package com.obrabex.apps.guimiquan.topic;

import android.content.Intent;
import android.os.Bundle;

import com.obrabex.apps.guimiquan.commonitem.CommonItemFragment;

import java.util.HashMap;
import java.util.Map;

public class TopicListFragment extends CommonItemFragment{

    @Override
    protected void setData(Bundle bundle) {
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("fid", "101");
        super.setData(9, paramMap);
    }
    
    @Override
    protected void initData() {
        // The first pull-down is locked before base setup, and the cache is shown before the
        // refresh starts.
        lockFistPullDown();
        super.initData();
        showCache();
        dataRefresh();
        showRefreshView();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 带数据更新
        super.returnMainEntity(requestCode, resultCode, data, "postEntity");
    }
}
