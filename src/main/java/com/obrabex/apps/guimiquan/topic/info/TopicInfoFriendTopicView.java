/*
 * Shows a row of at most four friend-topic cells and, for the topic owner, an add button while
 * fewer than four children exist. renderView rebuilds the row from a list and reports that list to
 * the outer listener. A delete goes through a confirm dialog, onOkClick and a GET request. Then,
 * on success, the row removes the cell, removes the entity from the stored list and reports the
 * list again. setMyTopicId must be called first, or no delete request is sent.
 */
package com.obrabex.apps.guimiquan.topic.info;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicInfoFriendTopicView extends LinearLayout {
    
    /**
     * This is the gap in pixels between neighbouring cells, computed once in init from the screen
     * width. It is applied as a left margin to every cell except the first.
     */
    private float mTopicItemLeftMargin;
    private List<TopicInfoFriendTopicEntity> mTopicInfoFriendTopicEntityList;
    /**
     * Maps a topic id to its cell so a successful delete can find the view to remove. A duplicate
     * id keeps only the last view.
     */
    private Map<String, View> mFriendTopicViewMap = new HashMap<String, View>();
    /**
     * Stops a second add button from being added. renderView resets it after removeAllViews.
     */
    private boolean mIsAddFriendBtnShow = false;
    
    private OnFriendTopicViewClickListener mOnFriendTopicViewClickListener;
    /**
     * While this is empty, onOkClick sends no delete request.
     */
    private String mMyTopicId = "";
    
    public TopicInfoFriendTopicView(Context context) {
        super(context);
        init();
    }

    public TopicInfoFriendTopicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public interface OnFriendTopicViewClickListener {
        public void onAddFriendBtnClick();
        public void onFriendTopicClick(String topicId);
        public void onFriendTopicListChange(List<TopicInfoFriendTopicEntity> topicInfoFriendTopicEntityList);
    }
    
    public void setMyTopicId(String myTopicId) {
        mMyTopicId = myTopicId;
    }
    
    public void setOnFriendTopicViewClickListener(OnFriendTopicViewClickListener l) {
        mOnFriendTopicViewClickListener = l;
    }
    
    /**
     * Forwards item callbacks: delete goes to the confirm dialog and open goes to the outer
     * listener.
     */
    private class FriendTopicViewClickListener implements TopicInfoFriendTopicItemView.OnFriendTopicViewClickListener {

        public void onDeleteFriendTopicClick(TopicInfoFriendTopicEntity entity) {
            onDeteleClick(entity);
        }

        public void onFriendTopicClick(String topicId) {
            onTopicClick(topicId);
        }
    }
    
    /**
     * A null list returns at once and leaves the current row and stored list untouched.
     */
    public void renderView(boolean isTopicOwner, List<TopicInfoFriendTopicEntity> topicInfoFriendTopicEntityList) {
        if(topicInfoFriendTopicEntityList == null) {
            return;
        }
        
        mTopicInfoFriendTopicEntityList = topicInfoFriendTopicEntityList;
        
        // The listener hears about the new list before the cells are rebuilt.
        if(mOnFriendTopicViewClickListener != null) {
            mOnFriendTopicViewClickListener.onFriendTopicListChange(topicInfoFriendTopicEntityList);
        }

        removeAllViews();
        mIsAddFriendBtnShow = false;
        // With 6 entities, only indexes 0 to 3 get cells, but the full list is still stored and
        // reported.
        int maxCount = topicInfoFriendTopicEntityList.size() <= 4 ? topicInfoFriendTopicEntityList.size() : 4;

        for(int i = 0; i < maxCount; i++) {
            TopicInfoFriendTopicEntity entity = topicInfoFriendTopicEntityList.get(i);
            
            TopicInfoFriendTopicItemView itemView = new TopicInfoFriendTopicItemView(getContext(), this, entity, isTopicOwner, false);
            itemView.setOnFriendTopicViewClickListener(new FriendTopicViewClickListener());
            mFriendTopicViewMap.put(entity.getTopicId(), itemView.getView());
            calcLeftMargin(i, itemView.getView());
            addView(itemView.getView());
        }
        
        // For an owner with fewer than 4 entities, this appends the add button after the cells.
        isShowAddFriendTopicBtn(isTopicOwner);
    }
    
    private void init() {
        // The space left after the side margins and four padded images is split into three gaps.
        // For example, with screen 1080, margin 30, right margin 30, image width 180 and padding
        // 10, the result is (1080-30-30-720-40)/3 = 86.67, which becomes 86 when applied.
        mTopicItemLeftMargin = (DeviceInfo.getScreenWidth(getContext()) 
                - getContext().getResources().getDimension(R.dimen.margin) 
                - getContext().getResources().getDimension(R.dimen.topic_info_manage_button_margin_right) 
                - getContext().getResources().getDimension(R.dimen.topic_info_friend_topic_item_imageview_width) * 4f
                - getContext().getResources().getDimension(R.dimen.topic_info_friend_topic_item_layout_padding) * 4f) / 3f;
    }
    
    private class HttpCallBack implements NHttpRequestHelper.Callback<Integer>  {
        
        private TopicInfoFriendTopicEntity entity;
        
        public HttpCallBack(TopicInfoFriendTopicEntity topicInfoFriendTopicEntity) {
            entity = topicInfoFriendTopicEntity;
        }

        public void onSuccess(Integer t) {
            if(TopicInfoFriendTopicView.this == null || TopicInfoFriendTopicView.this.getContext() == null) {
                return ;
            }
            // The entity captured at construction decides what is removed. doParse returns null,
            // so t carries nothing.
            onDeteleSucc(entity);
        }

        public void onError(int ret, JSONObject json) {
            if(TopicInfoFriendTopicView.this == null || TopicInfoFriendTopicView.this.getContext() == null) {
                return;
            }
            // Shows a tip for the server's return code, and the cell stays in place.
            GmqTip.showWithRet(TopicInfoFriendTopicView.this.getContext(), ret);
        }

        public Integer doParse(JSONObject json) throws JSONException {
            return null;
        }
    }
    
    /**
     * Nothing is deleted until the user confirms. Cancel does nothing.
     */
    private void onDeteleClick(final TopicInfoFriendTopicEntity entity) {
        new GmqAlertDialog(
                getContext(), 
                "确认移除该友情圈子吗?", 
                "确定", 
                "取消", 
                new GmqAlertDialog.Callback(){
                    public boolean onOk() {
                        onOkClick(entity);
                        return true;
                    }
                    public void onCancel() {
                        
                    }
                }
        ).show();
    }
    
    private void onTopicClick(String topicId) {
        if(mOnFriendTopicViewClickListener != null) {
            mOnFriendTopicViewClickListener.onFriendTopicClick(topicId);
        }
    }
    
    private void onOkClick(TopicInfoFriendTopicEntity entity) {
        if(!TextUtils.isEmpty(mMyTopicId)) {
            deleteFriendTopic(
                    mMyTopicId, 
                    entity.getTopicId(),
                    new HttpCallBack(entity));
        }
    }
    
    /**
     * Removes the view and then mutates the stored list, which is the same object given to
     * renderView.
     */
    private void onDeteleSucc(TopicInfoFriendTopicEntity entity) {
        Tip.show(getContext(), "删除成功~");
        removeView(mFriendTopicViewMap.get(entity.getTopicId()));
        mTopicInfoFriendTopicEntityList.remove(entity);
        
        // Delete controls exist only on owners' cells, so true is passed. Deleting one of 4 cells
        // leaves 3 children, so the add button appears.
        isShowAddFriendTopicBtn(true);
        
        if(mOnFriendTopicViewClickListener != null) {
            mOnFriendTopicViewClickListener.onFriendTopicListChange(mTopicInfoFriendTopicEntityList);
        }
    }

    private void isShowAddFriendTopicBtn(boolean isTopicOwner) {
        // getChildCount includes the add button once it is added.
        if(getChildCount() < 4 && isTopicOwner && !mIsAddFriendBtnShow) {
            TopicInfoFriendTopicItemView addBtnView = new TopicInfoFriendTopicItemView(getContext(), this, null, true, true);
            addBtnView.setOnFriendTopicAddClickListener(new TopicInfoFriendTopicItemView.OnFriendTopicAddClickListener() {
                public void onAddFriendBtnClick() {
                    if(mOnFriendTopicViewClickListener != null) {
                        mOnFriendTopicViewClickListener.onAddFriendBtnClick();
                    }
                }
            });
            // Index 4 is nonzero, so the add button always gets the left margin.
            calcLeftMargin(4, addBtnView.getView());
            addView(addBtnView.getView());
            mIsAddFriendBtnShow = true;
        }
    }
    
    /**
     * The first cell (index 0) keeps its inflated margin. Every other index gets
     * mTopicItemLeftMargin truncated to int.
     */
    private void calcLeftMargin(int index, View childView) {
        if(index == 0) {
            return ;
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)childView.getLayoutParams();
        params.leftMargin = (int)mTopicItemLeftMargin;
        childView.setLayoutParams(params);
    }
    
    /**
     * Sends the current account's tokens without a login check, unlike getTopicInfoData, so a
     * signed-in user is expected.
     */
    private void deleteFriendTopic(String myTopicId, String topicId, NHttpRequestHelper.Callback<Integer> callBack) {
        LoginBusiness loginBusiness = LoginBusiness.getInstance();
        Map<String, String> getParams = new HashMap<String, String>();
        getParams.put("auth" , loginBusiness.getAccount().getAuth());
        getParams.put("pauth", loginBusiness.getAccount().getPauth());
        getParams.put("id" , myTopicId);
        getParams.put("friendId" , topicId);
        new NHttpRequestHelper<Integer>(getContext(), callBack).startGetting("/mobi/v6/topic/friendship_topic_del.json", getParams);
    }
}
