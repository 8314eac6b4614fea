/*
 * Adapts the activity's shared article list to list rows, rendering each entity with
 * PregnancyInfoCourseItemView and reusing the row views the list hands back.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.wiki;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.find.pregnancy.course.PregnancyCourseEntity;
import com.obrabex.apps.guimiquan.find.pregnancy.course.PregnancyInfoCourseItemView;

import java.util.List;

public class PregnancyWikiArticleListAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * This is the same list instance the activity fills; the adapter never copies it, so the
     * activity's clear/addAll followed by notifyDataSetChanged is what updates the rows.
     */
    private List<PregnancyCourseEntity> dataList;

    public PregnancyWikiArticleListAdapter(Activity activity, List<PregnancyCourseEntity> dataList){
        this.activity = activity;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public PregnancyCourseEntity getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids are not stable across refreshes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PregnancyInfoCourseItemView itemView;
        View view = null;
        // A new row stores its item view as the tag, so a recycled convertView can be rebound by
        // render without building the row again.
        if(convertView == null) {
            itemView = new PregnancyInfoCourseItemView(activity, parent);
            view = itemView.getView();
            view.setTag(itemView);
        } else {
            itemView = (PregnancyInfoCourseItemView) convertView.getTag();
            view = convertView;
        }

        itemView.render(getItem(position));

        return view;
    }
}
