/*
 * Supplies the group menu's rows as plain TextViews built in code, each 60 dp high. The checked
 * row is styled red on the main background with a 2 dp bar at its left; the other rows are grey on
 * the explain background. The checked state is a position plus the view last known to show it.
 * setCurrentCheckedItem restyles the old and new views directly instead of calling
 * notifyDataSetChanged.
 */
package com.obrabex.apps.guimiquan.topic.group;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.util.GmqUtil;

import java.util.List;

public class TopicGroupAdapter extends BaseAdapter {
    private Activity _activity;
    private List<TopicGroupItem> _dataList;
    private int _checkedPosition = 0;
    private TextView _currentCheckedItem;
    /**
     * Row height in pixels, also used as the height of the selection bar.
     */
    private int _height;

    public TopicGroupAdapter(Activity activity, List<TopicGroupItem> dataList, int checkedPosition) {
        this._activity = activity;
        this._dataList = dataList;
        _checkedPosition = checkedPosition;
        _height = GmqUtil.dp2px(_activity, 60);
    }

    @Override
    public int getCount() {
        return _dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return _dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No holder is needed, because each row is itself the TextView.
        if (convertView == null) {
            convertView = initView();
        }
        setData(position, convertView);
        return convertView;
    }
    
    private View initView() {
        TextView txt = new TextView(_activity);
        txt.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, _height));
        txt.setTextColor(_activity.getResources().getColor(R.color.font_color_lightest));
        txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        txt.setBackgroundColor(_activity.getResources().getColor(R.color.general_explain_bg_color));
        txt.setGravity(Gravity.CENTER);
        return txt;
    }
    
    private void setData(int position, View convertView) {
        TopicGroupItem item = (TopicGroupItem)getItem(position);
        TextView txt= (TextView)convertView;
        txt.setText(item.getName());
        renderTextViewStyle(position, txt);
        // Records the view of the checked row the first time that row is bound, so
        // setCurrentCheckedItem has a previous view to restyle on the first switch.
        if (position == _checkedPosition && _currentCheckedItem == null) {
            _currentCheckedItem = txt;
        }
    }
    
    /**
     * Style is chosen by comparing the position with _checkedPosition, so a recycled view is
     * restyled correctly on every bind.
     */
    private void renderTextViewStyle(int position, TextView txt) {
        if (_checkedPosition == position) {
            txt.setTextColor(_activity.getResources().getColor(R.color.general_red_color));
            txt.setBackgroundColor(_activity.getResources().getColor(R.color.general_main_bg_color));
            updateDrawableLeft(txt, true);
        } else {
            txt.setTextColor(_activity.getResources().getColor(R.color.font_color_lightest));
            txt.setBackgroundColor(_activity.getResources().getColor(R.color.general_explain_bg_color));
            updateDrawableLeft(txt, false);
        }
    }
    
    private void updateDrawableLeft(TextView txt, boolean selected) {
        if (selected) {
            Drawable drawableLeft= _activity.getResources().getDrawable(R.drawable.topic_group_menu_selected);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set here to 2
            // dp wide and the full row height.
            drawableLeft.setBounds(0, 0, GmqUtil.dp2px(_activity, 2), _height);
            txt.setCompoundDrawables(drawableLeft, null, null, null);
        } else {
            txt.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * The activity calls this with the tapped row's view. The previous view is restyled with its
     * old position, so it turns grey, and then the new view turns red.
     */
    protected void setCurrentCheckedItem(int position, View view) {
        int privaousPosition = _checkedPosition;
        TextView preItem = _currentCheckedItem;
        _checkedPosition = position;
        _currentCheckedItem = (TextView)view;
        
        if (preItem != null) {
            renderTextViewStyle(privaousPosition, preItem);
        }
        renderTextViewStyle(_checkedPosition, _currentCheckedItem);
    }
}
