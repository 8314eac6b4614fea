/*
 * Feeds the topic-classification grid on the search screen, one centered TextView per entry. It
 * reads directly from the list passed in, so the owner changes that list and calls
 * notifyDataSetChanged to refresh the grid. Null entries are padding cells and render as empty,
 * transparent cells.
 */
package com.obrabex.apps.guimiquan.guimishuo.topic;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.topic.classification.TopicClassificationItemEntity;
import com.obrabex.apps.guimiquan.util.GmqUtil;

import java.util.List;

public class TopicSearchClassificationAdapter extends BaseAdapter
{
    private Activity _activity;
    private List<TopicClassificationItemEntity> _dataList;

    public TopicSearchClassificationAdapter(Activity activity,
                                            List<TopicClassificationItemEntity> itemList) {
        _activity = activity;
        _dataList = itemList;
    }

    @Override
    public int getCount() {
        // Counts padding nulls too, so the grid keeps full rows.
        return _dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return _dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id follows the slot and not the entry when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            // Cells are built in code, not inflated; a recycled view keeps its styling and only
            // its content is reset.
            convertView = initView();
        }
        setData(position,convertView);
        return convertView;
    }

    private View initView() {
        TextView convertView = new TextView(_activity);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        convertView.setLayoutParams(layoutParams);
        convertView.setTextColor(_activity.getResources().getColor(R.color.topic_classify_white));
        convertView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        // 15 dp of vertical padding converted to pixels for the screen density.
        int padding = GmqUtil.dp2px(_activity,15);
        convertView.setPadding(0, padding, 0, padding);
        convertView.setGravity(Gravity.CENTER);
        return convertView;
    }

    private void setData(int position, View convertView) {
        TextView view = (TextView)convertView;
        // Both text and background are set in each branch because a recycled cell may have last
        // shown the other kind of entry.
        if(getItem(position) !=null) {
            view.setText(_dataList.get(position).getName());
            view.setBackgroundDrawable(_activity.getResources().getDrawable(R.drawable.forum_more_classification_input_bg_selector));
        }else {
            view.setText("");
            view.setBackgroundColor(_activity.getResources().getColor(R.color.transparent));
        }
    }
}
