/*
 * Feeds FriendTopicEntity rows into the list, creating one FriendTopicItemView per row view and
 * keeping it as that view's tag. The activity passes in the live data list, the selected count and
 * the user's own topic id. The click listener it registers is forwarded to each item view, so add
 * and delete taps reach the activity.
 */
package com.obrabex.apps.guimiquan.topic.info.friendtopic;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class FriendTopicItemAdapter extends BaseAdapter {

    private Activity mActivity;    				                    //activity对象
    private List<FriendTopicEntity> mFriendTopicEntityList;         //圈子列表
    /**
     * Static, so every adapter instance shares one count; the constructor and
     * setSelectedFriendTopicNum both overwrite it.
     */
    static int mSelectedFriendTopicNum;                             //已选'个人圈子'圈子个数
    private FriendTopicItemView.OnFriendTopicClickListener mOnFriendTopicClickListener; //'个人圈子'和删除'个人圈子'图标点击响应事件接口类
    private String mMyTopicId = "";                                 //我的圈子id

    public FriendTopicItemAdapter(Activity activity, List<FriendTopicEntity> friendTopicEntityList, int selectedFriendTopicNum, String myTopicId) {
        mActivity = activity;
        mFriendTopicEntityList = friendTopicEntityList;
        mSelectedFriendTopicNum = selectedFriendTopicNum;
        mMyTopicId = myTopicId;
    }

    public void setSelectedFriendTopicNum(int selectedFriendTopicNum) {
        mSelectedFriendTopicNum = selectedFriendTopicNum;
    }

    public void setOnFriendTopicClickListener(FriendTopicItemView.OnFriendTopicClickListener onFriendTopicClickListener) {
        mOnFriendTopicClickListener = onFriendTopicClickListener;
    }

    @Override
    public int getCount() {
        return mFriendTopicEntityList.size();
    }

    @Override
    public FriendTopicEntity getItem(int position) {
        return mFriendTopicEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a row's id changes whenever rows before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendTopicEntity friendTopicEntity = getItem(position);
        FriendTopicItemView friendTopicItemView;
        //圈子列表项利用view holder造型
        if (convertView == null) {
            friendTopicItemView = new FriendTopicItemView(mActivity, parent, mMyTopicId);
            convertView = friendTopicItemView.getView();
            convertView.setTag(friendTopicItemView);
        } else {
            friendTopicItemView = (FriendTopicItemView) convertView.getTag();
        }
        //为圈子列表项'个人圈子'和删除'个人圈子'图标设置点击响应事件
        friendTopicItemView.setOnFriendTopicClickListener(mOnFriendTopicClickListener);
        friendTopicItemView.renderView(friendTopicEntity);
        return convertView;
    }
}
