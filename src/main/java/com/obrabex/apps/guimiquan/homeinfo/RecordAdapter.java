/*
 * Turns a list of user-activity entries into list rows, picking one of seven row layouts from the
 * runtime class of each entry's passive object. getItemViewType maps that class to a type id, and
 * getView builds the matching RecordBaseView subclass or reuses the one stored in a recycled row's
 * tag. getView then sets the divider, installs a callback and binds the entry. The adapter's
 * Callback decides, per entry, whether a delete control is offered.
 */
package com.obrabex.apps.guimiquan.homeinfo;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.PhotoItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VideoItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VoteItemEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.threads.ThreadsEntity;

import java.util.List;

public class RecordAdapter extends BaseAdapter{

    /**
     * Type ids must stay within 0..6, because getViewTypeCount reports 7 and Android's adapter
     * contract requires every getItemViewType result to be below that count.
     */
    private static final int TYPE_TOPIC_VIEW                = 0;
    private static final int TYPE_POST_DEFAULT_VIEW         = 1;
    private static final int TYPE_POST_VIEW                 = 2;
    private static final int TYPE_VOTE_VIEW                 = 3;
    private static final int TYPE_PHOTHO_VIEW               = 4;
    private static final int TYPE_PUBLISH_VIEW              = 5;
    private static final int TYPE_VIDEO_VIEW                = 6;
    
    private Activity                                        activity;
    private List<UserActiveItemEntity<BaseItemEntity>>      entities;
    private Callback                                        callback;
    /**
     * Passed on only when a photo row is first created; no other row type receives it.
     */
    private int                                             from;
        
    /**
     * The answer is relayed unchanged through RecordBaseView.Callback.isShowDelete.
     */
    public interface Callback {
        boolean onDelete(UserActiveItemEntity<BaseItemEntity> entity, int position);
    }
    
    public RecordAdapter(Activity activity, List<UserActiveItemEntity<BaseItemEntity>> entities, Callback callback){
        this.activity = activity;
        this.entities = entities;
        this.callback = callback;
    }
    
    public void setFrom(int from){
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
    public int getViewTypeCount() {
        return 7;
    }
    
    @Override
    public int getItemViewType(int position) {
        // Entries whose object matches none of the checks fall back to the default post layout.
        // The checks run in order, so an object that is an instance of several checked classes
        // gets the earliest branch, with video first.
        int  type =  TYPE_POST_DEFAULT_VIEW;
        if(getItem(position).getPassiveObject() instanceof VideoItemEntity){
            type = TYPE_VIDEO_VIEW ;
        }
        else if (getItem(position).getPassiveObject() instanceof ThreadsEntity) {
            type = TYPE_PUBLISH_VIEW;
        }
        else if(getItem(position).getPassiveObject() instanceof PhotoItemEntity){
             type = TYPE_PHOTHO_VIEW;
        }else if(getItem(position).getPassiveObject() instanceof VoteItemEntity){
             type = TYPE_VOTE_VIEW; 
        }else if(getItem(position).getPassiveObject() instanceof TextItemEntity){
             type = TYPE_POST_VIEW; 
        }else if(getItem(position).getPassiveObject() instanceof PostItemBaseEntity){
             type = TYPE_POST_DEFAULT_VIEW; 
        }else if(getItem(position).getPassiveObject() instanceof TopicItemEntity){
            type = TYPE_TOPIC_VIEW; 
       }      
        return type;
    }


    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an entry's id shifts when items are inserted or
        // removed before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordBaseView recordBaseview = null;
        int itemType = getItemViewType(position);
        // A new holder is built only when there is no row to recycle. Android hands back a
        // convertView only from the same view type, which keeps the tag cast below consistent with
        // itemType.
        if (convertView == null) {            
            if(itemType == TYPE_TOPIC_VIEW){
                recordBaseview = new RecordTopicView(activity, parent);
            }else if(itemType == TYPE_POST_DEFAULT_VIEW){
                recordBaseview = new RecordPostDefaultView(activity, parent);
            }else if(itemType == TYPE_POST_VIEW){
                recordBaseview = new RecordPostView(activity, parent);
            }else if(itemType == TYPE_VOTE_VIEW){
                recordBaseview = new RecordVoteView(activity, parent);
            }else if(itemType == TYPE_PHOTHO_VIEW){
                RecordPhotoView  photoView = new RecordPhotoView(activity, parent);
                photoView.setFrom(from);
                recordBaseview = photoView;
            }else if(itemType == TYPE_PUBLISH_VIEW){
              recordBaseview = new RecordPublishView(activity, parent);
           }else if(itemType == TYPE_VIDEO_VIEW){
               recordBaseview = new RecordVideoView(activity, parent);
          }
         
                       
            convertView = recordBaseview.getView();
            // The holder is kept in the tag so a recycled row can reach its RecordBaseView without
            // inflating again.
            convertView.setTag(recordBaseview);
        } else {
            recordBaseview = (RecordBaseView) convertView.getTag();
        }
        // The first row hides its divider so no line shows above the top entry. Other rows set it
        // visible again, because a recycled row may have had it hidden.
        if(position == 0){
            recordBaseview.getDivView().setVisibility(View.GONE);
        }else{
            recordBaseview.getDivView().setVisibility(View.VISIBLE);
        }
        // The callback is replaced on every bind because recycled holders are reused across
        // positions. If the adapter has no callback, isShowDelete returns false, so delete is
        // never offered.
        recordBaseview.setCallback(new RecordBaseView.Callback() {
            
            @Override
            public boolean isShowDelete(UserActiveItemEntity<BaseItemEntity> entity, int position) {
                boolean ret = false;
                if(callback != null){
                    ret = callback.onDelete(entity, position);
                }
                return ret;
            }
        });
        // Binding comes last, after the divider and callback have been set for this position.
        recordBaseview.setData(getItem(position), position);
        
        return convertView;
    }

}
