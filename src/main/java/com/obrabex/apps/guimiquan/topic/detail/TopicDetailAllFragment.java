/*
 * Topic detail tab that lists all posts of a topic. setData reads the TopicItemEntity from the
 * "topic" argument and asks the base fragment to load the follow list with request code 21 and the
 * topic id. Pin and cancel callbacks edit dataList in place, then refresh.
 */
package com.obrabex.apps.guimiquan.topic.detail;

import android.os.Bundle;

import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;

import java.util.HashMap;
import java.util.Map;

public class TopicDetailAllFragment extends AbsTopicDetailFragment {
    
    @Override
    protected void setData(Bundle savedInstanceState) {
        setTopicItemEntity((TopicItemEntity)this.getArguments().getSerializable("topic"));
        
        int requestCode = 21;
        String url = "/mobi/v6/topic/post_follow_list.json";
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", getTopicItemEntity().getId());
        
        super.setData(requestCode, url, params);
    }
    
    @Override
    protected void onPinSuccess(TextItemEntity entity) {
        // A pinned clone is inserted at index 0 and the original item stays where it was; if clone
        // returns null, only the refresh happens.
        TextItemEntity tempEntity = entity.clone();
        if(tempEntity != null) {
            tempEntity.setPin(true);
            dataList.add(0, tempEntity);
        }
        
        refresh();
    }
    
    @Override
    protected void onCancelSuccess(TextItemEntity entity) {
        for(int i = 0; i < dataList.size(); i++) {
            // Scans from index 0, where pinned items are inserted, and removes only the first item
            // with a matching id.
            if(entity.getId().equals(dataList.get(i).getId())) {
                dataList.remove(i);
                break;
            }
        }
        
        refresh();
    }	
    
}
