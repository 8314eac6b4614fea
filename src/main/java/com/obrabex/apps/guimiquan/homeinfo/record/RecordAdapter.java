/*
 * Shows a list of user activity records and picks one of nine row layouts for each record from the
 * runtime class of the object it wraps. getItemViewType maps that object to a type number, and
 * getView builds the matching RecordBaseView for it or reuses a recycled one. The view is kept in
 * the row's tag, and getView then fills it with the record and its position. Delete questions from
 * any row go through a per-row callback to the adapter's own Callback.
 */
package com.obrabex.apps.guimiquan.homeinfo.record;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.LivePlaybackItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.PhotoItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VideoItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VoteItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.article.ArticleItemEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.homeinfo.record.view.RecordArticleView;
import com.obrabex.apps.guimiquan.homeinfo.record.view.RecordBaseView;
import com.obrabex.apps.guimiquan.homeinfo.record.view.RecordLivePlaybackView;
import com.obrabex.apps.guimiquan.homeinfo.record.view.RecordPhotoView;
import com.obrabex.apps.guimiquan.homeinfo.record.view.RecordPostDefaultView;
import com.obrabex.apps.guimiquan.homeinfo.record.view.RecordPostView;
import com.obrabex.apps.guimiquan.homeinfo.record.view.RecordPublishView;
import com.obrabex.apps.guimiquan.homeinfo.record.view.RecordTopicView;
import com.obrabex.apps.guimiquan.homeinfo.record.view.RecordVideoView;
import com.obrabex.apps.guimiquan.homeinfo.record.view.RecordVoteView;
import com.obrabex.apps.guimiquan.threads.common.ThreadsEntity;

import java.util.List;

public class RecordAdapter extends BaseAdapter {
    
    /**
     * The list is held by reference, not copied, so whoever filled it can change its contents and
     * the count and items here follow.
     */
    private Activity activity;
    private List<UserActiveItemEntity<BaseItemEntity>> entities;
    private Callback callback;
    /**
     * Starts at 0 until setFrom is called; only photo rows read it.
     */
    private int from;
    
    public RecordAdapter(Activity activity, List<UserActiveItemEntity<BaseItemEntity>> entities, Callback callback) {
        this.activity = activity;
        this.entities = entities;
        this.callback = callback;
    }
    
    public void setFrom(int from) {
        this.from = from;
    }
    
    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public UserActiveItemEntity<BaseItemEntity> getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public int getViewTypeCount(){
        // Must equal the number of distinct values getItemViewType can return, 0 through 8.
        return 9;
    }
    
    @Override
    public int getItemViewType(int position){
        // The checks run in this order and the first match wins, so an object that passes more
        // than one instanceof gets the earlier type. A null passive object, or an unmatched class,
        // fails every check and falls through to type 1.
        if(getItem(position).getPassiveObject() instanceof LivePlaybackItemEntity) {
            return 8;
        }
        else if(getItem(position).getPassiveObject() instanceof ArticleItemEntity) {
            return 7;
        }
        else if(getItem(position).getPassiveObject() instanceof VideoItemEntity){
            return 6;
        }
        else if(getItem(position).getPassiveObject() instanceof ThreadsEntity) {
            return 5;
        }
        else if(getItem(position).getPassiveObject() instanceof PhotoItemEntity) {
            return 4;
        }
        else if(getItem(position).getPassiveObject() instanceof VoteItemEntity) {
            return 3;
        }
        else if(getItem(position).getPassiveObject() instanceof TextItemEntity) {
            return 2;
        }
        else if(getItem(position).getPassiveObject() instanceof PostItemBaseEntity) {
            return 1;
        }
        else if(getItem(position).getPassiveObject() instanceof TopicItemEntity) {
            return 0;
        }
        return 1;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        RecordBaseView viewItem = null;
        int type = getItemViewType(position);
        
        // The list only hands back a convertView of the same view type, so a recycled row's tag
        // already holds the right RecordBaseView subclass.
        if(convertView == null){
            if(type == 0) {
                viewItem = new RecordTopicView(activity, parent);
            }
            else if(type == 1){
                viewItem = new RecordPostDefaultView(activity, parent);
            }
            else if(type == 2){
                viewItem = new RecordPostView(activity, parent);
            }
            else if(type == 3){
                viewItem = new RecordVoteView(activity, parent);
            }
            else if(type == 4){
                // from is copied only when the photo view is created, so calling setFrom later
                // does not reach photo views that already exist.
                viewItem = new RecordPhotoView(activity, parent);
                ((RecordPhotoView)viewItem).setFrom(from);
            }
            else if(type == 5) {
                viewItem = new RecordPublishView(activity, parent);
            }
            else if(type == 6) {
                viewItem = new RecordVideoView(activity, parent);
            }
            else if(type == 7) {
                viewItem = new RecordArticleView(activity, parent);
            }
            else if(type == 8) {
                viewItem = new RecordLivePlaybackView(activity, parent);
            }
            view = viewItem.getView();
            // The tag is what lets the else branch find this holder again when the row is
            // recycled.
            view.setTag(viewItem);
        }else{
            view = convertView;
            viewItem = (RecordBaseView)view.getTag();
        }
        
        // The first row hides its divider, and every other row turns it back on. The explicit
        // VISIBLE is needed because a recycled view may have come from row 0.
        if(position == 0) {
            viewItem.getDivView().setVisibility(View.GONE);
        }
        else {
            viewItem.getDivView().setVisibility(View.VISIBLE);
        }
        
        // The callback is replaced on every bind, so a recycled view never keeps a stale one. With
        // no adapter Callback, delete is reported as not shown (false).
        viewItem.setCallback(new RecordBaseView.Callback() {
            @Override
            public boolean isShowDelete(UserActiveItemEntity<BaseItemEntity> userActiveItemEntity, int postion) {
                if(RecordAdapter.this.callback != null) {
                    return RecordAdapter.this.callback.onDelete(userActiveItemEntity, postion);
                }
                return false;
            }
        });
        
        // The position is passed along so the view can hand it back through isShowDelete.
        viewItem.setData(getItem(position), position);
        return view;
    }
    
    /**
     * Answers whether a delete prompt should be shown for a record at a position; the result is
     * returned straight to the row view.
     */
    public interface Callback {
        public boolean onDelete(UserActiveItemEntity<BaseItemEntity> userActiveItemEntity, int postion);
    }
}
