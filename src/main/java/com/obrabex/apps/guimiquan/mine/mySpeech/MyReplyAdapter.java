/*
 * Lists the user's replies, giving each row a shared MyReplyBaseView frame with a post section
 * chosen by the class of the replied-to post from getPassiveObject. getItemViewType maps that
 * class to one of seven view types, and getView dispatches on it. Each obtain method either builds
 * a frame with the matching IMyReplyPostView or reuses the frame stored in the recycled view's
 * tag, then renders the row. Vote rows forward approve and oppose events, with the row position,
 * to an optional OnVoteItemLinstener.
 */
package com.obrabex.apps.guimiquan.mine.mySpeech;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.commonitem.entity.LivePlaybackItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.PhotoItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VideoItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VoteItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.article.ArticleItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.VoteView;

import java.util.List;

public class MyReplyAdapter extends BaseAdapter {
    private Activity                            activity;
    /**
     * The list is stored by reference, so changes the caller makes show up once the adapter is
     * notified.
     */
    private List<MySpeechReplyEntity>           datas;
    private OnVoteItemLinstener                 onVoteItemLinstener;
    
    public MyReplyAdapter(Activity activity, List<MySpeechReplyEntity> datas) {
        this.activity   = activity;
        this.datas = datas;
    }
    
    public void setOnVoteItemLinstener(OnVoteItemLinstener onVoteItemLinstener) {
        this.onVoteItemLinstener = onVoteItemLinstener;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }
    
    @Override
    public int getViewTypeCount() {
        // getItemViewType returns 0 to 6, and recycling relies on every returned value being below
        // this count.
        return 7;
    }
    
    @Override
    public int getItemViewType(int position) {
        MySpeechReplyEntity entity   = datas.get(position);
        PostItemBaseEntity postEntity = entity.getPassiveObject();
        
        // Checks run in this order and the first match wins, so a post that is also an instance of
        // a later class gets the earlier type. Anything that matches none of them falls back to 3
        // and the upgrade view; this includes a null passive object, because instanceof is false
        // for null. For example, a TextItemEntity gives 0 and is drawn by the images post view.
        if (postEntity instanceof LivePlaybackItemEntity) {
            return 6;
        }
        if (postEntity instanceof ArticleItemEntity) {
            return 5;
        }
        if (postEntity instanceof VideoItemEntity) {
            return 4;
        }
        if (postEntity instanceof VoteItemEntity) {
            return 1;
        }
        if (postEntity instanceof PhotoItemEntity) {
            return 2;
        }
        if (postEntity instanceof TextItemEntity) {
            return 0;
        }
        
        return 3;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type    = getItemViewType(position);
        View    view    = convertView;
        // Every value from getItemViewType has a case, so view is always replaced; the convertView
        // default would only matter if the two ever disagreed.
        switch (type) {
        case 0:
            view    = obtainPostImgsView(position, convertView, parent);
            break;
        case 1:
            view    = obtainPostVoteView(position, convertView, parent);
            break;
        case 2:
            view    = obtainPostPhotoView(position, convertView, parent);
            break;
        case 3:
            view    = obtainPostBaseView(position, convertView, parent);
            break;
        case 4:
            view    = obtainPostVideoView(position, convertView, parent);
            break;
        case 5:
            view    = obtainArticleView(position, convertView, parent);
            break;
        case 6:
            view    = obtainLivePlayView(position, convertView, parent);
            break;
        }
        return view;
    }
    
    private View obtainPostBaseView(int position, View convertView, ViewGroup parent) {
        View    view    = convertView;
        MyReplyBaseView baseView;
        // The list passes back only a convertView created for the same view type, so the tag holds
        // a MyReplyBaseView whose post view matches this type. The frame and its post view are
        // built once per new row, and on reuse only renderView runs.
        if (view == null) {
            baseView    = new MyReplyBaseView(activity, parent);
            MyReplyPostUpgradeView postView    = new MyReplyPostUpgradeView(activity);
            baseView.setPostView(postView);
            view    = baseView.getView();
            view.setTag(baseView);
        } else {
           baseView    = (MyReplyBaseView)view.getTag();
        }
        
        baseView.renderView(datas.get(position));
        return view;
    }
    
    /**
     * Same build-or-reuse pattern, pairing the frame with the images post view; type 0, text
     * posts, lands here.
     */
    private View obtainPostImgsView(int position, View convertView, ViewGroup parent) {
        View    view    = convertView;
        MyReplyBaseView baseView;
        if (view == null) {
            baseView    = new MyReplyBaseView(activity, parent);
            MyReplyPostImgsView postView    = new MyReplyPostImgsView(activity);
            baseView.setPostView(postView);
            view    = baseView.getView();
            view.setTag(baseView);
        } else {
           baseView    = (MyReplyBaseView)view.getTag();
        }
        
        baseView.renderView(datas.get(position));
        return view;
    }
    
    private View obtainPostVoteView(final int position, View convertView, ViewGroup parent) {
        View    view    = convertView;
        MyReplyBaseView baseView;
        if (view == null) {
            baseView    = new MyReplyBaseView(activity, parent);
            MyReplyPostVoteView postView    = new MyReplyPostVoteView(activity);
            baseView.setPostView(postView);
            view    = baseView.getView();
            view.setTag(baseView);
        } else {
           baseView    = (MyReplyBaseView)view.getTag();
        }
        ((MyReplyPostVoteView)baseView.getMyReplyPostView()).setOnVoteListener(new VoteView.OnVoteLinstener() {

            @Override
            public void onApprove(VoteItemEntity entity) {
                // Without a registered listener, vote events are dropped.
                if (onVoteItemLinstener != null)    onVoteItemLinstener.onApprove(entity, position);
            }

            @Override
            public void onOppose(VoteItemEntity entity) {
                if (onVoteItemLinstener != null)    onVoteItemLinstener.onOppose(entity, position);
            }});
        
        baseView.renderView(datas.get(position));
        return view;
    }
    
    private View obtainPostPhotoView(int position, View convertView, ViewGroup parent) {
        View    view    = convertView;
        MyReplyBaseView baseView;
        if (view == null) {
            baseView    = new MyReplyBaseView(activity, parent);
            MyReplyPostPhotoView postView    = new MyReplyPostPhotoView(activity);
            baseView.setPostView(postView);
            view    = baseView.getView();
            view.setTag(baseView);
        } else {
           baseView    = (MyReplyBaseView)view.getTag();
        }
        
        baseView.renderView(datas.get(position));
        return view;
    }
    
    private View obtainPostVideoView(int position, View convertView, ViewGroup parent) {
        View    view    = convertView;
        MyReplyBaseView baseView;
        if (view == null) {
            baseView    = new MyReplyBaseView(activity, parent);
            // Unlike the first four post views, the video, article and live-play post views are
            // built without an Activity.
            MyReplyPostVideoView postView    = new MyReplyPostVideoView();
            baseView.setPostView(postView);
            view    = baseView.getView();
            view.setTag(baseView);
        } else {
           baseView    = (MyReplyBaseView)view.getTag();
        }
        
        baseView.renderView(datas.get(position));
        return view;
    }
    
    private View obtainArticleView(int position, View convertView, ViewGroup parent) {
        View    view    = convertView;
        MyReplyBaseView baseView;
        if (view == null) {
            baseView    = new MyReplyBaseView(activity, parent);
            MyReplyArticleView postView    = new MyReplyArticleView();
            baseView.setPostView(postView);
            view    = baseView.getView();
            view.setTag(baseView);
        } else {
           baseView    = (MyReplyBaseView)view.getTag();
        }
        
        baseView.renderView(datas.get(position));
        return view;
    }
    
    /**
     * Type 6. Live playback is checked first in getItemViewType, so these entities never reach the
     * video or article branches.
     */
    private View obtainLivePlayView(int position, View convertView, ViewGroup parent) {
        View    view    = convertView;
        MyReplyBaseView baseView;
        if (view == null) {
            baseView    = new MyReplyBaseView(activity, parent);
            MyReplyLivePlayView postView    = new MyReplyLivePlayView();
            baseView.setPostView(postView);
            view    = baseView.getView();
            view.setTag(baseView);
        } else {
           baseView    = (MyReplyBaseView)view.getTag();
        }
        
        baseView.renderView(datas.get(position));
        return view;
    }
    
    /**
     * Reports votes from a row together with the adapter position bound when the row was last
     * rendered.
     */
    public interface OnVoteItemLinstener {
        public void onApprove(VoteItemEntity entity, int position);
        public void onOppose(VoteItemEntity entity, int position);
    }
}
