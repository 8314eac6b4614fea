/*
 * ListView adapter for topic detail items. Each entity's runtime class is mapped to one of six
 * view types, and each type to a matching item view class built with the owning fragment. Row
 * views are recycled per type: a new view stores its BaseItemView in the row's tag, and later
 * calls take it back from the tag before binding the entity.
 */
package com.obrabex.apps.guimiquan.topic.detail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.PhotoItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VideoItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VoteItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.BaseItemView;
import com.obrabex.apps.guimiquan.threads.ThreadsEntity;
import com.obrabex.apps.guimiquan.topic.detail.view.TopicDetailItemView;
import com.obrabex.apps.guimiquan.topic.detail.view.TopicPhotoItemView;
import com.obrabex.apps.guimiquan.topic.detail.view.TopicPostDefaultItemView;
import com.obrabex.apps.guimiquan.topic.detail.view.TopicPublishView;
import com.obrabex.apps.guimiquan.topic.detail.view.TopicVideoItemView;
import com.obrabex.apps.guimiquan.topic.detail.view.TopicVoteItemView;

import java.util.List;

public class TopicDetailAdapter extends BaseAdapter {
    
    /**
     * BaseAdapter needs view types to be 0 to getViewTypeCount()-1, so these six values must stay
     * contiguous from 0.
     */
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_TEXT = 1;
    private static final int TYPE_VOTE = 2;
    private static final int TYPE_PHOTO = 3;
    private static final int TYPE_VIDEO = 4;
    private static final int TYPE_PUBLISH = 5;
    
    private AbsTopicDetailFragment fragment;
    private List<BaseItemEntity> list;
    
    public TopicDetailAdapter(AbsTopicDetailFragment fragment, List<BaseItemEntity> list) {
        this.fragment = fragment;
        this.list = list;
    }
    
    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public BaseItemEntity getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; ids are not stable across list changes.
        return position;
    }
    
    @Override
    public int getItemViewType(int position) {
        BaseItemEntity entity = getItem(position);
        // The first instanceof match wins, so the order decides which type applies to a class that
        // matches several checks. A null entity matches none and gets TYPE_NORMAL, which maps to
        // the default post view. For example, a PhotoItemEntity gives 3.
        return entity instanceof VoteItemEntity ? TYPE_VOTE : 
              (entity instanceof PhotoItemEntity ? TYPE_PHOTO : 
              (entity instanceof VideoItemEntity ? TYPE_VIDEO : 
              (entity instanceof TextItemEntity ? TYPE_TEXT : (entity instanceof ThreadsEntity ? TYPE_PUBLISH : TYPE_NORMAL))));
    }
    
    @Override
    public int getViewTypeCount() {
        // Must equal the number of type constants (six, 0 to 5); a smaller value would let
        // ListView's recycler index out of range.
        return 6;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseItemEntity entity = getItem(position);
        BaseItemView itemView;
        // ListView passes back only a row of the same view type, so the tag on a recycled row
        // holds the matching BaseItemView subclass.
        if(convertView == null) {
            itemView = getItemView(position, parent);
            convertView = itemView.getView();
            convertView.setTag(itemView);
        }
        else {
            itemView = (BaseItemView)convertView.getTag();
        }
        
        // Binding runs on both new and recycled rows, so setupView must fully reset any state left
        // by the previous entity.
        itemView.setupView(entity);
        
        return convertView;
    }
    
    private BaseItemView getItemView(int position, ViewGroup parent) {
        int itemType = getItemViewType(position);
        
        // Maps each type to its view class; TYPE_NORMAL and any unmatched value fall through to
        // TopicPostDefaultItemView.
        return itemType == TYPE_VOTE ? (new TopicVoteItemView(fragment, parent)) : 
               (itemType == TYPE_TEXT ? (new TopicDetailItemView(fragment, parent)) :
               (itemType == TYPE_PHOTO ? (new TopicPhotoItemView(fragment, parent)) 
               : (itemType == TYPE_PUBLISH ? (new TopicPublishView(fragment, parent))
               :(itemType == TYPE_VIDEO ? (new TopicVideoItemView(fragment, parent))
               : (new TopicPostDefaultItemView(fragment, parent)
                )))));
    }

}
