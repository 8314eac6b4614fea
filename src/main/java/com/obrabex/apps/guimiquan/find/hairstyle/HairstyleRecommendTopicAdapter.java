/*
 * Adapts the recommended topic list for HairstyleRecommendTopicView. That view owns dataList and
 * refills it in place before notifying, and this adapter keeps the caller's list, not a copy. Each
 * row is a FindToolsTopicItemView kept in the row tag and rendered again with the entry at its
 * position whenever the row is shown or reused.
 */
package com.obrabex.apps.guimiquan.find.hairstyle;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.find.tools.topic.FindToolsTopicItemEntity;
import com.obrabex.apps.guimiquan.find.tools.topic.FindToolsTopicItemView;

import java.util.List;

/**
 * 推荐话题Adapter
 */
public class HairstyleRecommendTopicAdapter extends BaseAdapter {

    private Activity activity;
    private List<FindToolsTopicItemEntity> dataList;

    public HairstyleRecommendTopicAdapter(Activity activity, List<FindToolsTopicItemEntity> dataList) {
        this.activity = activity;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FindToolsTopicItemView clientItemView;
        if(null == view) {
            // The item view is built with the parent ViewGroup and the value 2, then reused for
            // every later entry bound to this row.
            clientItemView = new FindToolsTopicItemView(activity, viewGroup, 2);
            view = clientItemView.getView();
            view.setTag(clientItemView);
        }
        else {
            clientItemView = (FindToolsTopicItemView) view.getTag();
        }
        clientItemView.render((FindToolsTopicItemEntity) getItem(i));
        return view;
    }

}
