/*
 * BaseAdapter over the list the activity passes in. The reference is kept, so changes to that list
 * appear after notifyDataSetChanged. Rows are LatestTalkFriendItemView objects, kept in the row
 * view's tag so recycled rows skip building a new item view. The two nested subclasses differ only
 * in the render type they return.
 */
package com.obrabex.apps.guimiquan.mine.friend.latestTalk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.mine.friend.common.TalkableItemEntity;

import java.util.List;

/**
 * Rows of the talkable friend list, straight from the activity's list. The default list shows the
 * plain names, the search list the names with the matched part marked (render type 1).
 */
public abstract class LatestTalkFriendAdapter extends BaseAdapter {
    private Activity activity;
    private List<TalkableItemEntity> dataList;

    public LatestTalkFriendAdapter(Activity activity, List<TalkableItemEntity> dataList) {
        this.activity = activity;
        this.dataList = dataList;
    }

    protected abstract int getRenderType();

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LatestTalkFriendItemView itemView;
        if (convertView == null) {
            itemView = new LatestTalkFriendItemView(activity);
            // The render type is set only when a row is created; a recycled row keeps its type,
            // which holds because each adapter returns one constant.
            itemView.setRenderType(getRenderType());
            convertView = itemView.getView();
            convertView.setTag(itemView);
        } else {
            // The tag set at creation gives back the item view for a recycled row.
            itemView = (LatestTalkFriendItemView) convertView.getTag();
        }
        itemView.render(dataList.get(position));
        return convertView;
    }

    public static class LatestTalkFriendDefaultAdapter extends LatestTalkFriendAdapter {
        public LatestTalkFriendDefaultAdapter(Activity activity, List<TalkableItemEntity> dataList) {
            super(activity, dataList);
        }

        @Override
        protected int getRenderType() {
            // Type 0 renders the plain names.
            return 0;
        }
    }

    public static class LatestTalkFriendSearchAdapter extends LatestTalkFriendAdapter {
        public LatestTalkFriendSearchAdapter(Activity activity, List<TalkableItemEntity> dataList) {
            super(activity, dataList);
        }

        @Override
        protected int getRenderType() {
            // Type 1 renders names with the matched part marked.
            return 1;
        }
    }
}
