/*
 * Builds one cell of the friend-topic row, which is either a real friend topic or the add button.
 * The constructor inflates and fills the cell at once, and getView hands it to the parent. Click
 * listeners are set afterwards. Image clicks go to the add listener or the open listener,
 * depending on the mode; delete clicks go to the open listener with the entity.
 */
package com.obrabex.apps.guimiquan.topic.info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;

public class TopicInfoFriendTopicItemView implements View.OnClickListener {

    private View mView;
    
    private TopicInfoFriendTopicEntity mEntity;
    private boolean mIsTopicOwner;
    /**
     * True makes this cell the add button, whatever the entity is.
     */
    private boolean mIsAddFriendTopicBtnClick;
    
    private OnFriendTopicViewClickListener mOnFriendTopicViewClickListener;
    private OnFriendTopicAddClickListener mOnFriendTopicAddClickListener;
    
    public TopicInfoFriendTopicItemView(Context context, ViewGroup parentView, TopicInfoFriendTopicEntity entity,
            boolean isTopicOwner, boolean isAddFriendTopicBtnClick) {
        mEntity = entity;
        mIsTopicOwner = isTopicOwner;
        mIsAddFriendTopicBtnClick = isAddFriendTopicBtnClick;
        
        initView(context, parentView);
    }
    
    /**
     * TopicInfoFriendTopicView implements this to open a topic or to confirm its removal.
     */
    public interface OnFriendTopicViewClickListener {
        public void onFriendTopicClick(String topicId);
        public void onDeleteFriendTopicClick(TopicInfoFriendTopicEntity entity);
    }
    
    public interface OnFriendTopicAddClickListener {
        public void onAddFriendBtnClick();
    }
    
    public void setOnFriendTopicViewClickListener(OnFriendTopicViewClickListener l) {
        mOnFriendTopicViewClickListener = l;
    }
    
    public void setOnFriendTopicAddClickListener(OnFriendTopicAddClickListener l) {
        mOnFriendTopicAddClickListener = l;
    }
    
    private void initView(Context context, ViewGroup parentView) {
        // Passing the parent with attachToRoot false gives the view LinearLayout.LayoutParams,
        // which calcLeftMargin casts to, while the parent still adds the view itself.
        mView = LayoutInflater.from(context).inflate(R.layout.topic_info_friend_topic_item, parentView, false);
        ImageView topicImg = (ImageView)mView.findViewById(R.id.topicInfoFriendTopicItemImg);
        TextView topicTitle = (TextView)mView.findViewById(R.id.topicInfoFriendTopicItemTitle);
        TextView deleteTopic = (TextView)mView.findViewById(R.id.topicInfoFriendTopicItemDelete);
        
        topicImg.setOnClickListener(this);
        
        // A null entity also gets the add-button look, so the entity getters below never run on
        // null.
        if(mIsAddFriendTopicBtnClick || mEntity == null) {
            topicImg.setImageResource(R.drawable.topic_love_btn);
            deleteTopic.setVisibility(View.GONE);
            topicTitle.setText("点击添加");
        } else {
            // The delete listener is attached only in this branch, so delete clicks can only come
            // from a real friend topic.
            BitmapLoader.execute(mEntity.getTopicImg(), topicImg, "type_round_8");
            topicTitle.setText(mEntity.getTopicTitle());
            deleteTopic.setOnClickListener(this);
        }
        
        // This runs after both branches, so non-owners never see the delete control, even on a
        // real friend topic.
        if(!mIsTopicOwner) {
            deleteTopic.setVisibility(View.GONE);
        } 
    }
    
    public View getView() {
        return mView;
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.topicInfoFriendTopicItemImg:
            // The add-button flag, not the entity, picks which listener fires. If that listener is
            // missing, the click does nothing.
            if(mIsAddFriendTopicBtnClick) {
                if(mOnFriendTopicAddClickListener != null) {
                    mOnFriendTopicAddClickListener.onAddFriendBtnClick();
                }
            } else if(mOnFriendTopicViewClickListener != null) {
                mOnFriendTopicViewClickListener.onFriendTopicClick(mEntity.getTopicId());
            }
            
            break;
        case R.id.topicInfoFriendTopicItemDelete:
            if(mOnFriendTopicViewClickListener != null) {
                mOnFriendTopicViewClickListener.onDeleteFriendTopicClick(mEntity);
            }
            break;
        default:
            break;
        }
    }
}
