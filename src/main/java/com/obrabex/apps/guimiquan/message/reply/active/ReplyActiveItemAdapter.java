/*
 * Turns each reply-activity row into one of five row views, chosen by the runtime type of the
 * row's passive object. getItemViewType maps that type to 0–4, and getView dispatches to a builder
 * for the type. Each builder either reuses a recycled row by taking its view holder from the row's
 * tag, or creates a holder and stores it there, then renders the row. The list is the activity's
 * own object, so edits show after notifyDataSetChanged. Vote rows forward approve and oppose, with
 * their position, to an optional listener the activity sets.
 */
package com.obrabex.apps.guimiquan.message.reply.active;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.PhotoItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VideoItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VoteItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.VoteView;

import java.util.List;

public class ReplyActiveItemAdapter extends BaseAdapter {
    private Activity _activity;
    /**
     * The same list instance the activity edits; the adapter never copies it.
     */
    private List<ReplyActiveItemEntity<BaseItemEntity>> _replyActiveItemList;
    /**
     * Optional; vote events are dropped while it is null.
     */
    private OnVoteItemLinstener _onVoteItemLinstener;

    public ReplyActiveItemAdapter(Activity activity,
            List<ReplyActiveItemEntity<BaseItemEntity>> replyActiveItemList) {
        _activity = activity;
        _replyActiveItemList = replyActiveItemList;
    }
    
    /**
     * The activity implements this to write a voted entity back into the list at the given
     * position.
     */
    public interface OnVoteItemLinstener {
        public void onApprove(VoteItemEntity entity, int position);
        public void onOppose(VoteItemEntity entity, int position);
    }
    public void setOnVoteItemLinstener(OnVoteItemLinstener onVoteItemLinstener) {
        _onVoteItemLinstener = onVoteItemLinstener;
    }
    public int getCount() {
        return _replyActiveItemList.size();
    }

    public ReplyActiveItemEntity<? extends BaseItemEntity> getItem(
            int position) {
        return _replyActiveItemList.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * Must exceed the largest value getItemViewType returns (4), so ListView hands a recycled view
     * back only to rows of the same type.
     */
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        ReplyActiveItemEntity<? extends BaseItemEntity> replyActiveItem = getItem(position);
        BaseItemEntity item = replyActiveItem.getPassiveObject();
        // Checks run video, vote, photo, text in that order, so the first matching instanceof
        // wins; any other passive object gets type 3.
        if (item instanceof VideoItemEntity) {
            return 4;
        }
        if (item instanceof VoteItemEntity) {
            return 1;
        } 

        if (item instanceof PhotoItemEntity) {
            return 2;
        }

        if (item instanceof TextItemEntity) {
            return 0;
        }
        return 3;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        // Type 3, and any other value, uses the generic post view, whose renderer takes a
        // PostItemBaseEntity row; the parser admits only PostItemBaseEntity passive objects.
        if (type == 1) {
            return getVoteView(position, convertView, parent);
        } else if (type == 2) {
            return getPhotoView(position, convertView, parent);
        } else if (type == 0) {
            return getPostView(position, convertView, parent);
        } else if (type == 4) {
            return getVideoView(position, convertView, parent);
        } else {
            return getPostBaseView(position, convertView, parent);
        }
    }

    private View getPostBaseView(int position, View convertView,
            ViewGroup parent) {
        ReplyActiveItemEntity<? extends BaseItemEntity> replyActiveItem = getItem(position);

        ReplyActivePostItemView view;

        // convertView comes only from rows of the same view type, so the tag cast matches the
        // holder type created here.
        if (convertView == null) {
            view = new ReplyActivePostItemView(_activity, parent);

            convertView = view.getView();
            convertView.setTag(view);
        } else {
            view = (ReplyActivePostItemView) convertView.getTag();
        }
        // The cast is unchecked; it holds because type 3 rows still carry a PostItemBaseEntity
        // passive object.
        view.renderView((ReplyActiveItemEntity<PostItemBaseEntity>) replyActiveItem);
        return convertView;
    }

    private View getPostView(int position, View convertView, ViewGroup parent) {
        ReplyActiveItemEntity<? extends BaseItemEntity> replyActiveItem = getItem(position);

        ReplyActivePostTextView view;

        if (convertView == null) {
            view = new ReplyActivePostTextView(_activity, parent);

            convertView = view.getView();
            convertView.setTag(view);
        } else {
            view = (ReplyActivePostTextView) convertView.getTag();
        }
        view.renderView((ReplyActiveItemEntity<TextItemEntity>) replyActiveItem);
        return convertView;
    }

    private View getPhotoView(int position, View convertView, ViewGroup parent) {
        ReplyActiveItemEntity<? extends BaseItemEntity> replyActiveItem = getItem(position);

        ReplyActivePostPhotoView view;

        if (convertView == null) {
            view = new ReplyActivePostPhotoView(_activity, parent);

            convertView = view.getView();
            convertView.setTag(view);
        } else {
            view = (ReplyActivePostPhotoView) convertView.getTag();
        }
        view.renderView((ReplyActiveItemEntity<PhotoItemEntity>) replyActiveItem);
        return convertView;
    }
    private View getVoteView(final int position, View convertView, ViewGroup parent) {
        ReplyActiveItemEntity<? extends BaseItemEntity> replyActiveItem = getItem(position);
        
        ReplyActivePostVoteView view;
        if (convertView == null) {
            view = new ReplyActivePostVoteView(_activity, parent);
            
            convertView = view.getView();
            convertView.setTag(view);
        } else {
            view = (ReplyActivePostVoteView) convertView.getTag();
        }
        // The listener is replaced on every bind, because a recycled view may still carry one that
        // captured an earlier position.
        view.setOnVoteListener(new VoteView.OnVoteLinstener() {
            
            @Override
            public void onOppose(VoteItemEntity entity) {
                if (_onVoteItemLinstener != null) {
                    _onVoteItemLinstener.onOppose(entity, position);
                }
            }
            
            @Override
            public void onApprove(VoteItemEntity entity) {
                if (_onVoteItemLinstener != null) {
                    _onVoteItemLinstener.onApprove(entity, position);
                }
            }
        });
        view.renderView((ReplyActiveItemEntity<VoteItemEntity>) replyActiveItem);
        return convertView;
    }
    private View getVideoView(int position, View convertView, ViewGroup parent) {
        ReplyActiveItemEntity<? extends BaseItemEntity> replyActiveItem = getItem(position);
        
        ReplyActivePostVideoView view;
        
        if (convertView == null) {
            view = new ReplyActivePostVideoView(_activity, parent);
            
            convertView = view.getView();
            convertView.setTag(view);
        } else {
            view = (ReplyActivePostVideoView) convertView.getTag();
        }
        view.renderView((ReplyActiveItemEntity<VideoItemEntity>) replyActiveItem);
        return convertView;
    }
}
