/*
 * Builds the 42-cell month grid for the period calendar and passes edits of periods, symptoms and
 * love records on to the shared PeriodModel and its UserDataModel. getDate loads the month's
 * periods and caches them under the pager position. It then sets each day's symptom, love, start
 * and end flags, layers period, pregnant and ovulation types through setAllMonthDateState, and
 * finally relabels cells outside the month through markFillingDate. getPeriodList and deletePeriod
 * read that per-position cache, so a page must first be built with getDate before they see its
 * periods. Model failures from the set and add methods are turned into a dialog or tip chosen by
 * error code.
 */
package com.obrabex.apps.guimiquan.period.calendar;

import android.content.Context;
import android.content.Intent;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.find.H5Activity;
import com.obrabex.apps.guimiquan.period.model.DateUtil;
import com.obrabex.apps.guimiquan.period.model.PeriodModel;
import com.obrabex.apps.guimiquan.period.model.UserDataModel;
import com.obrabex.apps.guimiquan.period.model.VDate;
import com.obrabex.apps.guimiquan.period.model.VPeriod;
import com.obrabex.apps.guimiquan.period.symptom.ItemSymptomEntity;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.libs.Calendar.CalendarUtil;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PeriodDetailLogic {
    
    private final static String TAG = PeriodDetailLogic.class.getSimpleName();
    /**
     * Period lists per pager position, keyed by the position as a string; written only by getDate,
     * and only when the month has at least one period.
     */
    private Map<String, List<VPeriod>> _periodMap;
    private Context _context;
    private UserDataModel _userDataModel;
    private CallBack _callBack;
    private PeriodModel _model;
    /**
     * Last list loaded by getDate or looked up by deletePeriod; getDate's per-day marking reads
     * it.
     */
    private List<VPeriod> _periodList;
    /**
     * True until the first grid containing today is built, so only that grid selects today and
     * fires getTodaySelect.
     */
    private boolean _isSelectToday = false;
    
    /**
     * Receives the grid index of today's cell the first time a page containing today is built.
     */
    public interface CallBack{
        void getTodaySelect(int position);
    }
    
    /**
     * Result hook for the asynchronous start, end and add operations; onFail runs after the error
     * message has been shown.
     */
    public interface SetCallBack{
        void onSucc();
        void onFail();
    }
    
    /**
     * Sets _isSelectToday so the first page showing today selects it, and initializes the shared
     * PeriodModel with the context before taking its UserDataModel.
     */
    public PeriodDetailLogic(Context context, CallBack callBack){
        _context = context;
        _callBack = callBack;
        _isSelectToday = true;
    
        _model = PeriodModel.getInstance();
        _model.init(_context);
        _userDataModel = _model.getUserDataModel();
        _periodMap = new HashMap<String, List<VPeriod>>();
    }
    
    /**
     * Returns exactly 42 cells, six rows of seven, for the given month; position is only used as
     * the cache key. When the period list is null, in-month cells keep the basic flags and type -2
     * but get no period types.
     */
    public List<PeriodDetailData> getDate(int year, int month, int position){
        int dateLength = 42;
        int numOfDayOfMonth = CalendarUtil.getMonthMaxDay(year, month);
        int firstDayOfWeek = CalendarUtil.getTheFirstDayOfWeek(year, month);
        int monthMaxDayOfLast = DateUtil.getLastMonthMaxDay(year, month);
        boolean getDateFailed = false;
        int setPeriodEndIndex = 0;
        PeriodModel model = PeriodModel.getInstance();
        model.init(_context);
        // A null result marks the load as failed; an empty list is not a failure, but it leaves
        // the cache for this position untouched.
        _periodList = model.getPeriodData(year, month);
        if(_periodList == null){
            SwitchLogger.e(TAG, "get periodList null,year:"+year+",month:"+month);
            getDateFailed = true;
        }
        
        if(!getDateFailed && _periodList.size() > 0 ){
            SwitchLogger.e(TAG, "startdate:"+_periodList.get(0).getStartDate().getDay()+",duration:"+_periodList.get(0).getDuration()+",cycle:"+_periodList.get(0).getCyclePeriod());
            if(_periodMap.containsKey(String.valueOf(position))){
                _periodMap.remove(String.valueOf(position));
            }
            // Stores the fresh list for this page, replacing any earlier one.
            _periodMap.put(String.valueOf(position), _periodList);
        }
        
        List<PeriodDetailData> dataList = new ArrayList<PeriodDetailData>();
        for(int i = 0; i < dateLength; i++){
            //在日历表中年月日都按照1开始，数组中0为起始位置，所以，需要过滤0日及其之前的日期
            int date = i - (firstDayOfWeek - 2);
            //0判断是不是在这个月中，如果不在则设置为-1，不显示
            if(date <= 0 || date > numOfDayOfMonth){
                // Example: firstDayOfWeek 4 gives date = i - 2, so indices 0 to 2 are blanks and
                // day 1 sits at index 3; in a 30-day month, indices 33 to 41 become blanks too.
                date = -1;

                // blanks in the first row give the index offset of day 1
                if(i <= 7){
                    // The last leading blank, at index firstDayOfWeek - 2, leaves firstDayOfWeek -
                    // 1, which is the index of day 1 (3 in the example); with no leading blanks it
                    // stays 0. Trailing blanks start at index 28 or later, so the i <= 7 bound
                    // keeps them out.
                    setPeriodEndIndex = i + 1; 
                }
            }

            
            PeriodDetailData data = new PeriodDetailData(date);
            if(date != -1){
                
                VDate tempDate = VDate.create(year, month, date);
                // -2 is the in-month base type; setAllMonthDateState replaces it with -1 unless
                // loading failed.
                data.setType(-2);
                data.setHasRecord(_userDataModel.isDateHasSymptom(tempDate));
                data.setMakeLove(_userDataModel.isDateMakeLove(tempDate));
                
                // Flags the cell when it is the exact start or end day of a period the model
                // counts as recorded; other periods get no start or end flags.
                for(int k = 0; !getDateFailed && k < _periodList.size(); k++){
                    VPeriod tmpPeriod = _periodList.get(k);
                    if(_model.isPeriodRecord(tmpPeriod))
                    {
                        if(_periodList.get(k).getStartDate().compare(VDate.create(year, month, date)) == 0)
                        {
                            data.setPeriodStart(true);
                        }
                    }
                    if(_model.isPeriodRecord(tmpPeriod))
                    {
                        if(_periodList.get(k).getEndDate().compare(VDate.create(year, month, date)) == 0)
                        {
                            data.setPeriodEnd(true);
                        }
                    }
                }
            }
            
            // Blank cells past index 5 are skipped here; every other cell is checked against
            // today's date.
            if(date == -1 && i > 5){
            }else{
                // highlight today
                if(year == CalendarUtil.getYear() && month == CalendarUtil.getMonth() && date == CalendarUtil.getDate()){
                    SwitchLogger.e(TAG, "set today");
                    data.setToday(true);
                    // Fires once per logic instance: clearing the flag stops later pages and
                    // rebuilds from moving the selection back to today.
                    if(_isSelectToday)
                    {
                        _callBack.getTodaySelect(i);
                        _isSelectToday = false;
                        data.setSelected(true);
                    }
                }
            }
            
            dataList.add(data);
        }
        
     
        
        // On failure the period marking is skipped because _periodList is null, but outside-month
        // cells are still relabeled.
        if(getDateFailed)
        {
            markFillingDate(numOfDayOfMonth, firstDayOfWeek, monthMaxDayOfLast, dataList);
            
            return dataList;
        }
        
 
        // Must run before markFillingDate, because it resets every cell's type to -1 and would
        // erase the -3 of outside-month cells.
        setAllMonthDateState(dataList,_periodList, year, month, setPeriodEndIndex);
        
        markFillingDate(numOfDayOfMonth, firstDayOfWeek, monthMaxDayOfLast, dataList);

        return dataList;
    }
    
    /**
     * Rewrites cells outside the month to show the neighbouring month's day numbers with type -3,
     * using getDate's index-to-day formula. Example: after a 31-day month, computed day 32 becomes
     * 1; before the month, with a 30-day previous month, computed day 0 becomes 30 and -2 becomes
     * 28.
     */
    private void markFillingDate(int numOfDayOfMonth, int firstDayOfWeek, int monthMaxDayOfLast, List<PeriodDetailData> dataList){
        for(int i = 0; i < 42; i++){
            int date = i - (firstDayOfWeek - 2);

            if(date > numOfDayOfMonth){
                date = date - numOfDayOfMonth;
                dataList.get(i).setDay(date);
                dataList.get(i).setType(-3);
            }
            
            
            // A trailing cell already made positive above cannot pass this test, so each cell is
            // relabeled at most once.
            if(date <= 0){
                dataList.get(i).setDay(monthMaxDayOfLast +date);
                dataList.get(i).setType(-3);
            }
            
        }
        
    }
    
    
    /**
     * Every cell starts at type -1. Each period then paints its bleeding days as 4 (or 1 when the
     * model does not count it as recorded), its pregnant window as 2 and its ovulation day as 3.
     * monthFirstDayIndex is the grid index of day 1.
     */
    private void setAllMonthDateState(List<PeriodDetailData> dataList,List<VPeriod> periodList, int curYear, int curMonth, int monthFirstDayIndex)
    {
        for(PeriodDetailData data: dataList)
        {
            data.setType(-1);
        }
        
        for(int i = 0; i<periodList.size(); i++){
            VPeriod period = periodList.get(i);
            boolean isPeriodRecord = _model.isPeriodRecord(period);
            setMonthDateState(dataList,period.getStartDate(),period.getEndDate(), curYear, curMonth,4, monthFirstDayIndex, isPeriodRecord);
            setMonthDateState(dataList,period.getPeriodPregnantStart(),period.getPeriodPregnantEnd(), curYear, curMonth,2, monthFirstDayIndex, isPeriodRecord);
            // Ovulation is a single day, so the same date is passed as both start and end.
            setMonthDateState(dataList,period.getPeriodOvulation(),period.getPeriodOvulation(), curYear, curMonth,3, monthFirstDayIndex, isPeriodRecord);
        }
    }
    
    /**
     * Clips a range to the given month before marking. A range that starts here but ends later is
     * cut at the month's last day, and one that started earlier begins on day 1. A range with
     * neither end inside the month marks nothing.
     */
    private void setMonthDateState(List<PeriodDetailData> dataList, VDate startDate, VDate endDate, int curYear, int curMonth, int type, int monthFirstDayIndex, boolean isPeriodRecord)
    {
 
        boolean startDateInCurMonth = isDateInMonth(startDate, curYear, curMonth);
        boolean endDateInCurMonth = isDateInMonth(endDate, curYear, curMonth);
        
        VDate realStartDate, realEndDate;
        if(startDateInCurMonth){
            if(endDateInCurMonth){
                realStartDate = startDate;
                realEndDate = endDate;
                markDateState(dataList,realStartDate, realEndDate, type, monthFirstDayIndex, isPeriodRecord);
                
            }else{
                realStartDate = startDate;
                realEndDate = getMonthEndDate(curYear, curMonth);
                markDateState(dataList,realStartDate, realEndDate, type, monthFirstDayIndex, isPeriodRecord);
            }
        }else{
            if(endDateInCurMonth){
                realStartDate = getMonthStartDate(curYear, curMonth);
                realEndDate = endDate;
                markDateState(dataList,realStartDate, realEndDate, type, monthFirstDayIndex, isPeriodRecord);
            }
        }
    }
    /**
     * Walks day numbers from start to end, which must lie in one month, mapping day d to grid
     * index monthFirstDayIndex + d - 1; with day 1 at index 3, day 5 lands at index 7. A cell is
     * only overwritten when its stored type is not higher than the requested one, so a 4 survives
     * later pregnant and ovulation marks. The downgrade to 1 happens after that check, so such
     * cells can still take types 2 and 3.
     */
    private void markDateState(List<PeriodDetailData> dataList, VDate realStartDate, VDate realEndDate, int type, int monthFirstDayIndex, boolean isPeriodRecord)
    {
        int curDay = realStartDate.getDay();
        int endDay = realEndDate.getDay();
        while(curDay <= endDay){
            int index = monthFirstDayIndex + curDay - 1;
            PeriodDetailData data = dataList.get(index);
            if(data.getType() <= type)
            {
                data.setType(type);
                // period days without a record are shown as predicted
                if(type == 4 && !isPeriodRecord)
                    data.setType(1);
            }
            curDay++;
        }
    }
    
    private VDate getMonthStartDate(int year, int month){
        VDate date = VDate.create(year, month, 1);
        
        return date;
    }
    
    private VDate getMonthEndDate(int year, int month){
        // Uses the month's length from CalendarUtil, so a clipped range ends on the real last day.
        VDate date = VDate.create(year, month, CalendarUtil.getMonthMaxDay(year, month));
        return date;
    }
    
    private boolean isDateInMonth(VDate date, int year, int month){
        // Only year and month are compared; the day is ignored.
        if(date.getYear() != year || date.getMonth() != month)
            return false;
        else
            return true;
    }
    
    /**
     * Builds a grid without any period, symptom or love data, and blank cells keep day -1. Because
     * trailing blanks are dropped, the size is the leading blanks plus the month's days, for
     * example 3 + 30 = 33, not 42.
     */
    public List<PeriodDetailData> getBlankData(int year, int month) {
        int dateLength = 42;
        int numOfDayOfMonth = CalendarUtil.getMonthMaxDay(year, month);
        int firstDayOfWeek = CalendarUtil.getTheFirstDayOfWeek(year, month);
        
        List<PeriodDetailData> dataList = new ArrayList<PeriodDetailData>();
        for(int i = 0; i < dateLength; i++){
            int date = i - (firstDayOfWeek - 2);
            
            if(date <= 0 || date > numOfDayOfMonth){
                date = -1;
            }
            
            // empty days are only kept in the first row
            if(date == -1 && i > 5){
            }else{
                PeriodDetailData data = new PeriodDetailData(date);
                if(year == CalendarUtil.getYear() && month == CalendarUtil.getMonth() && date == CalendarUtil.getDate()){
                    data.setToday(true);
                }
                dataList.add(data);
            }
        }
        
        return dataList;
    }
    
    /**
     * Returns the list cached for a page by getDate, or null when that page was never built while
     * its month had periods.
     */
    public List<VPeriod> getPeriodList(int viewPagePosition){
        String key = String.valueOf(viewPagePosition);
        if(_periodMap.containsKey(key)){
            return _periodMap.get(String.valueOf(viewPagePosition));
        }else{
        	return null;
        }
    }

    /**
     * Asks the model to change the period's end date. On success the caller is told and a
     * period_setting event is reported; on failure the error code's message is shown before the
     * caller's onFail.
     */
    public void setPeriodEndDate(VDate date, VPeriod period, SetCallBack callBack){
        
        _model.setEndDate(date, period, new PeriodModel.Callback() {
            
            @Override
            public void onSucc(VPeriod vPeriod) {
                SwitchLogger.d(TAG, "setEnddate succ");
                callBack.onSucc();
                ReportClient.report(_context, "period_setting");
            }
            
            @Override
            public void onFail(int errcode) {
                SwitchLogger.d(TAG, "setEnddate fail:"+errcode);
                showFailInfo(errcode);
                callBack.onFail();
            }
        });
    }
    
    /**
     * Same flow as setPeriodEndDate, but for the start date.
     */
    public void setPeriodStartDate(VDate date, VPeriod period, SetCallBack callBack){
        
        SwitchLogger.e(TAG, "setPeriodStartDate,date:"+date.getDay());
        
        _model.setStartDate(date, period, new PeriodModel.Callback() {
            
            @Override
            public void onSucc(VPeriod vPeriod) {
                SwitchLogger.d(TAG, "setstartdate succ");
                callBack.onSucc();
                ReportClient.report(_context, "period_setting");
            }
            
            @Override
            public void onFail(int errcode) {
                SwitchLogger.d(TAG, "setstartdate fail:"+errcode);
                showFailInfo(errcode);
                callBack.onFail();
            }
        });
    }
    
    /**
     * Deletes through the model every cached period of that page whose start date has the given
     * day of month; only the day number is compared. Does nothing when the page has no cached
     * list, and it replaces _periodList with the page's list.
     */
    public void deletePeriod(int date, int viewPagePosition){
        
    	SwitchLogger.e(TAG, "deletePeriod,date:"+date);
        _periodList = _periodMap.get(String.valueOf(viewPagePosition));
        if(_periodList == null || (_periodList != null && _periodList.size() == 0)){
            SwitchLogger.d(TAG, "deletePeriod, periodlist is not null");
            return;
        }
        
        for(int i = 0; i <_periodList.size(); i++){
            if(_periodList.get(i).getStartDate().getDay() == date){
            	SwitchLogger.e(TAG, "deletePeriod");
                _model.delectPeriod(_periodList.get(i));
            }
        }
    }
    
    /**
     * Adds a period starting on the given date; unlike the two set methods, success is not
     * reported to ReportClient.
     */
    public void addPeriodStartDate(int year, int month, int startDate, SetCallBack callBack){
        
    	SwitchLogger.e(TAG, "addPeriodStartDate,date:"+startDate);
        _model.addPeriod(year, month, startDate, new PeriodModel.Callback() {
            
            @Override
            public void onSucc(VPeriod vPeriod) {
                SwitchLogger.d(TAG, "addPeriod succ");
                callBack.onSucc();
            }
            
            @Override
            public void onFail(int errcode) {
                SwitchLogger.d(TAG, "addPeriod onFail");
                showFailInfo(errcode);
                callBack.onFail();
            }
        });
    }
    
    
    public void startH5Activity(String url, String title){
        Intent aboutAppIntent = new Intent(_context, H5Activity.class);
        aboutAppIntent.putExtra(H5Activity.INTENT_URL, url);
        aboutAppIntent.putExtra(H5Activity.INTENT_TITLE, title);
        _context.startActivity(aboutAppIntent);
    }
    
    
    /**
     * Symptoms recorded for the date; a null list is returned as is and only skips the log.
     */
    public List<ItemSymptomEntity> getSymptom(VDate date){
        List<ItemSymptomEntity> list = _userDataModel.getSymptom(date);
        if(list != null)
        {
        	SwitchLogger.e(TAG, "getSymptom:"+date.getDay()+","+date.getMonth()+","+date.getYear()+",size:"+list.size());
        }
        return list;
    }
    
    /**
     * Saves the list and counts the event with MtaNewCfg; symptomList must not be null, because
     * its size is logged first.
     */
    public void saveSymptom(int year, int month, int day, List<ItemSymptomEntity> symptomList){
        SwitchLogger.e(TAG, "save symptom, date: "+day+", symptom list: "+symptomList.size());
        _userDataModel.saveSymptom(year, month, day, symptomList);
        MtaNewCfg.count(_context, "v180_yima_symptomNum");
    }
    
    public void saveLove(int year, int month, int day, boolean hasLove){
        _userDataModel.saveLove(year, month, day, hasLove);
    }
    
    public boolean getLove(int year, int month, int day){
        return _userDataModel.getLove(year, month, day);
    }
    
    public void syncSymptomToMap(int year, int month, int day, boolean bSymptom){
        _userDataModel.syncSymptomToMap(year, month, day, bSymptom);
    }
    
    /**
     * Maps model error codes to messages: 10 and 16 share the gap-too-short dialog text, 11 and 12
     * the length text, 13 the end text, 14 and 15 show a short tip, and any other code shows
     * nothing.
     */
    private void showFailInfo(int errcode)
    {
    	SwitchLogger.d(TAG, "setEnddate fail:"+errcode);
        switch(errcode)
        {
        case 10:
            showOftenDialog(R.string.period_calendar_gap_too_short);
            break;
        case 11:
            showOftenDialog(R.string.period_calendar_length_wrong);
            break;
        case 12:
            showOftenDialog(R.string.period_calendar_length_wrong);
            break;
        case 13:
            showOftenDialog(R.string.period_calendar_end_wrong);
            break;
        case 14:
            Tip.show(_context, "\u4e0d\u80fd\u8bbe\u7f6e\u672a\u6765\u65e5\u671f");
            break;
        case 15:
            Tip.show(_context, "\u6ca1\u6709\u8bbe\u7f6e\u9ed8\u8ba4\u503c");
            break;
        case 16:
        	showOftenDialog(R.string.period_calendar_gap_too_short);
        	break;
        default:
            break;
        }
    }
    
    /**
     * Shows an alert with the resource text and one fixed button label; both callbacks do nothing,
     * so the dialog only informs.
     */
    private void showOftenDialog(int resId){
        GmqAlertDialog dialog = new GmqAlertDialog(_context,_context.getResources().getString(resId),"\u786e \u5b9a", null,new GmqAlertDialog.Callback() {

            @Override
            public void onCancel() {
            }

            @Override
            public boolean onOk() {
                return false;
            }
            
        });
        dialog.show();   
    }
}
