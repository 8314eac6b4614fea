/*
 * Supplies one PeriodCalendarItemView per entry in a day list to an AdapterView, with all cells
 * sharing a single style object built in the constructor. getView reuses a recycled view when one
 * is given and re-renders it from the entry at that position on every call.
 */
package com.obrabex.apps.guimiquan.period.calendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.List;
import com.obrabex.apps.guimiquan.R;

public class PeriodDetailAdapter extends BaseAdapter {
    private List<PeriodDetailData> _dataList;
    private Context _context;
    private PeriodCalendarItemVar _itemStyle;
    
    public PeriodDetailAdapter(Context context, List<PeriodDetailData> dataList){
        _dataList       = dataList;
        _context        = context;
        _itemStyle      = new PeriodCalendarItemVar(_context);
    }
    
    /**
     * Replaces the contents of the list in place, so the adapter keeps its own list object. The
     * identity check matters: if the same list were passed, clear would empty it before addAll
     * could copy anything. This method does not call notifyDataSetChanged itself.
     */
    public void setData(List<PeriodDetailData> dataList){
    	if (dataList != null && this._dataList != null && dataList != this._dataList) {
    		this._dataList.clear();
    		this._dataList.addAll(dataList);
    	}
    }

    @Override
    public int getCount() {
        return _dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PeriodDetailData data = _dataList.get(position);
        View view           = convertView;
        PeriodCalendarItemView itemView   = null;
        if(view == null){
            itemView        = new PeriodCalendarItemView(_context);
            // Every cell gets full width and a fixed height from a dimen. This is where the view's
            // measured size comes from.
            itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)_context.getResources().getDimension(R.dimen.period_calendar_item_height)));
            // The tag is the view itself, so reading the tag back from convertView returns this
            // same cell.
            itemView.setTag(itemView);
            view            = itemView;
        }
        else{
            itemView        = (PeriodCalendarItemView)convertView.getTag();
        }
        itemView.renderView(data, _itemStyle);
        return view;
    }
}
