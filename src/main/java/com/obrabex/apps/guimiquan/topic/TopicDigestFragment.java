/*
 * A list fragment that asks the base class for items using fid "106" with the value 20, and opens
 * a topic detail screen when a row is tapped. On start it shows cached items and then refreshes.
 * It passes returned "postEntity" data back to the base class so the matching row can be updated.
 */
package com.obrabex.apps.guimiquan.topic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.commonitem.CommonItemFragment;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;

import java.util.HashMap;
import java.util.Map;

public class TopicDigestFragment extends CommonItemFragment {

    @Override
    protected void setData(Bundle bundle) {
        Map<String, String> paramMap = new HashMap<String, String>();
        // These request parameter values are fixed here; a different list needs a different
        // fragment.
        paramMap.put("fid", "106");
        super.setData(20, paramMap);
    }
    
    @Override
    protected void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // The listener argument is not used; this fixed handler is registered in its place.
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on positions at or past the end of dataList, or taps before data is loaded,
                // do nothing.
                if (dataList != null && position < dataList.size()) {
                    // The cast assumes every entry in this list is a TopicItemEntity; any other
                    // type throws ClassCastException.
                    TopicItemEntity entity = (TopicItemEntity)dataList.get(position);
                    ActivityJump.startTopicDetail(getActivity(), entity, 20);
                }
            }
        });
    }
    
    @Override
    protected void initData() {
        // The order matters: the first pull-down is locked before base setup, and the cached rows
        // appear before the network refresh and its indicator start.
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
