/*
 * Serves a 100-page ViewPager of month calendars, each page a GridView filled from
 * PeriodDetailLogic.getDate. instantiateItem first turns the page position into the year and month
 * fields through getDate, and the logic call then reads them, so the two must stay in that order.
 * Each page's cell list and adapter are kept in calendarMap under the position. A tap on a usable
 * cell moves the selection and passes the page, cell, list and adapter to the ClickListener.
 */
package com.obrabex.apps.guimiquan.period.calendar;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.libs.Calendar.CalendarUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PeriodDetailViewPagerAdapter extends PagerAdapter{
    
    private final static String TAG = PeriodDetailViewPagerAdapter.class.getSimpleName();
    private Context _context;
    private Map<String, CalendarData> calendarMap = null;
    private PeriodDetailLogic _logic;
    private ClickListener _callBack;
    /**
     * Year and month of the page being built, written by getDate and read right after in
     * instantiateItem.
     */
    int year;
    int month;
    /**
     * Grid index of the selected cell, shared by all pages; set by taps and from outside through
     * setCurSelectedItem.
     */
    int curSelectedItem;
    
    public interface ClickListener{
        void OnClick(int viewPagerPosition, int gridPosition, List<PeriodDetailData> list, PeriodDetailAdapter adapter);
    }

    public PeriodDetailViewPagerAdapter(Context context, PeriodDetailLogic logic, ClickListener callBack){
        _context = context;
        _logic = logic;
        _callBack = callBack;
        calendarMap = new HashMap<String, CalendarData>();
        
        year = CalendarUtil.getYear();
        month = CalendarUtil.getMonth();
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // Only the view is removed; the page's calendarMap entry stays.
        View v = (View) object;
        ((ViewPager) container).removeView(v);
    }

    @Override
    public int getCount()
    {
        // Fixed count; with page 50 as the current month, pages reach 50 months back and 49 months
        // ahead.
        return 100;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1)
    {
        // Each page uses its inflated view itself as its key object.
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position)
    {
        View view = ((Activity)_context).getLayoutInflater().inflate(R.layout.period_detail_calendar_page, null);

        getDate(position);
        List<PeriodDetailData> data = new ArrayList<PeriodDetailData>();
        // Relies on the year and month just set by getDate(position); a null result falls back to
        // the blank grid.
        List<PeriodDetailData> logicData = _logic.getDate(year, month, position);
        if(logicData == null){
            data.addAll(_logic.getBlankData(year, month));
        }else{
            data.addAll(logicData);
        }
        GridView gv = (GridView) view.findViewById(R.id.period_detail_calendar_grid);
        PeriodDetailAdapter adapter = new PeriodDetailAdapter(_context, data);
        gv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        
        // Any earlier entry for this position is replaced, so the map holds the newest list and
        // adapter of each page.
        if(!calendarMap.containsKey(String.valueOf(position))){
            calendarMap.put(String.valueOf(position), new CalendarData(data, adapter));
        }else{
            calendarMap.remove(String.valueOf(position));
            calendarMap.put(String.valueOf(position), new CalendarData(data, adapter));
        }
        
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                    int gridPosition, long id)
            {
            	SwitchLogger.e(TAG, "gridview clicked,position:"+gridPosition);
                // Cells the list marks as unused ignore taps and keep the current selection.
                if(!data.get(gridPosition).isUsed()){
                    return;
                }
                // curSelectedItem may come from another page or an outside set, so it is
                // range-checked before the old cell is cleared.
                if(curSelectedItem < data.size()){
                    data.get(curSelectedItem).setSelected(false);
                }
                data.get(gridPosition).setSelected(true);
                adapter.notifyDataSetChanged();
                curSelectedItem = gridPosition;
                _callBack.OnClick(position, curSelectedItem, data, adapter);
            }
            
        });

        ((ViewPager) container).addView(view , 0);
        
        return view;
    }
    
    // page 50 is the current month; other pages are months before or after it
    public void getDate(int position){
        // Example: with current month 11, page 53 gives distance 3 and month 14, which rolls to
        // month 2 of next year; with current month 3, page 40 gives distance -10 and month -7,
        // which rolls to month 5 of last year.
        int curDistance = position - (getCount()/2);
        int yearDistance = 0;
        int monthDistance = 0;
        
        
        // Whole years are applied first; the remaining 0 to 11 months can cross at most one year
        // boundary, which is corrected below.
        yearDistance = Math.abs(curDistance)/12;
        monthDistance = Math.abs(curDistance)%12;
        
        int newyear = 0;
        int newmonth = 0;
        if(curDistance > 0){
            newyear = CalendarUtil.getYear()+yearDistance;
            newmonth = CalendarUtil.getMonth()+monthDistance;
            if(newmonth > 12){
                newyear = newyear+1;
                newmonth = newmonth -12;
            }
        }else{
            newyear = CalendarUtil.getYear()-yearDistance;
            newmonth = CalendarUtil.getMonth()-monthDistance;
            if(newmonth <= 0){
                newyear = newyear-1;
                newmonth = newmonth+12;
            }
        }
        
        year =newyear;
        month = newmonth;
        
        SwitchLogger.e(TAG, "getDate,page:"+position+",year:"+year+",month:"+month);
    }
    
    /**
     * Returns the map itself, so callers see and can change the per-page entries.
     */
    public Map<String, CalendarData> getCalendarData(){
    	SwitchLogger.e(TAG, "getCalendarData");
        return calendarMap;
    }
    
    public void setCurSelectedItem(int i){
        curSelectedItem = i;
    }
}
