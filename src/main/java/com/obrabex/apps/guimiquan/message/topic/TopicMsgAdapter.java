/*
 * Renders the activity's topic message list with two row layouts: messages of type 7 become
 * transfer rows with accept and ignore actions, and every other type uses a plain message row.
 * Each row holder is stored as the view's tag and reused when the list recycles the view.
 */
package com.obrabex.apps.guimiquan.message.topic;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class TopicMsgAdapter extends BaseAdapter {

    private Activity _activity;
    
    private List<TopicMsgEntity> _topicMsgEntityList;
    
    private TopicMsgTransferView.TopicTransferOperateCallack _callback;
	
    public TopicMsgAdapter(Activity activity, List<TopicMsgEntity> list) {
        _activity = activity;
        
        // The list is held, not copied, so changes the owner makes show up after
        // notifyDataSetChanged.
        _topicMsgEntityList = list;
    }

    public void setCallback(TopicMsgTransferView.TopicTransferOperateCallack callback) {
        _callback = callback;
    }
    
    @Override
    public int getCount() {
        return _topicMsgEntityList.size();
    }

    @Override
    public TopicMsgEntity getItem(int position) {
        return _topicMsgEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, so it is not stable across removals.
        return position;
    }
    
    @Override
    public int getItemViewType(int position) {
        TopicMsgEntity entity = getItem(position);
        if(entity.getMsgType() == 7){
            return 0;
        }else{
            return 1;
        }
    }
    
    @Override
    public int getViewTypeCount() {
        return 2;
    }
    
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TopicMsgEntity entity = getItem(position);
		if(entity.getMsgType() == 7){
			return getTopicMsgTransferView(position, view, parent, entity);
		}else{
			return getTopicMsgView(position, view, parent, entity);
		}
    }
    
    //转让圈子
    private View getTopicMsgTransferView(int position, View convertView, ViewGroup parent, TopicMsgEntity entity) {
    	TopicMsgTransferView topicMsgTransferView;
    	if (convertView == null) {
    		topicMsgTransferView = new TopicMsgTransferView(_activity, parent);
    		// The callback is read only when a holder is first created, so setCallback must come
    		// before the first transfer row is built.
    		topicMsgTransferView.setCallback(_callback);
    		convertView = topicMsgTransferView.getView();
			convertView.setTag(topicMsgTransferView);
		} else {
			topicMsgTransferView = (TopicMsgTransferView)convertView.getTag();
		}
    	// Type-7 entities are cast to TopicMsgTransferEntity, so the parser must produce that
    	// subclass for every type-7 message.
    	topicMsgTransferView.renderView(position, (TopicMsgTransferEntity)entity);
		return convertView;
	}
    
    //其它类消息
    private View getTopicMsgView(int position, View convertView, ViewGroup parent, TopicMsgEntity entity) {
    	TopicMsgView topicMsgView;
    	if (convertView == null) {
    		topicMsgView = new TopicMsgView(_activity, parent);
			convertView = topicMsgView.getView();
			convertView.setTag(topicMsgView);
		} else {
			topicMsgView = (TopicMsgView)convertView.getTag();
		}
    	
    	topicMsgView.renderView(entity);
		return convertView;
	}
    
}
