/*
 * Shows a month-paged calendar of period records and lets the user mark period start and end days,
 * love days and symptoms for a selected day, keeping the buttons in step with that day. Page 50 of
 * the ViewPager is the current month. Each page change recomputes _year and _month from the page
 * offset and switches _calendarItemEntityList and _calendarGridAdapter to that page's cached data,
 * so later clicks act on whichever page was last selected or tapped. Button clicks find the
 * neighbouring period records in the shown month and check the gap in days. They then hand the
 * change to PeriodDetailLogic and refresh both the current page and the cached next page. The
 * recording controls are hidden whenever the back-to-today control is shown.
 */
package com.obrabex.apps.guimiquan.period.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.period.analyze.PeriodAnalyzeIndexActivity;
import com.obrabex.apps.guimiquan.period.model.PeriodModel;
import com.obrabex.apps.guimiquan.period.model.VDate;
import com.obrabex.apps.guimiquan.period.model.VPeriod;
import com.obrabex.apps.guimiquan.period.symptom.ItemSymptomEntity;
import com.obrabex.apps.guimiquan.period.symptom.PeriodSymptomDialog;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.libs.Calendar.CalendarUtil;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the click listener for every button in the layout; all button handling is in onClick.
 */
public class PeriodDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = PeriodDetailActivity.class.getSimpleName();
    
    private ViewPager _calendarViewPager;  //日历的每页
    private TextView _titleDateTxt;  //顶部日期
    private RelativeLayout _backTodayLayout;  //回到今天
    private TextView _backTodayTxt;  //回到今天的文字
    private RelativeLayout _periodRecordLayout;  //大姨妈记录布局
    private TextView _periodStartBtn;  //大姨妈开始结束
    private TextView _periodStopBtn;
    private TextView _recordLoveBtn;  //记录爱爱按钮
    private RelativeLayout _symptomRecordLayout;  //症状记录布局
    private TextView _symptomAddTxt;   //症状加号文字
    private GridView _symptomGridView;  //症状图标
    
    private PeriodDetailViewPagerAdapter _calendarPageAdapter;  //日历的viewpagerAdapter
    private PeriodDetailAdapter _calendarGridAdapter;  //日历的每页的gridview adapter
    private List<PeriodDetailData> _calendarItemEntityList;  //日历每页的数据源
    private PeriodDetailSymptomAdapter _symptomAdapter;  //症状的gridview adapter
    private List<ItemSymptomEntity> _symptomItemEntityList;  //症状的gridview数据源
    private PeriodDetailLogic _periodDetailLogic;  //处理业务逻辑的类
    private PeriodModel _periodModel;
    
    /**
     * Page index shown now; 50 is the current month, larger indexes are later months and smaller
     * ones earlier months.
     */
    private int _curCalendarPage;  //日历当前页,跟50做比较
    /**
     * Index of the selected cell in _calendarItemEntityList; every record action reads its day
     * from this cell.
     */
    private int _curSelectedPos;  //日历选中的时间
    /**
     * Mirrors the start button's selected state; when true, a start click deletes the record
     * instead of adding one.
     */
    private boolean _isPeriodStartDate;  //选中日期是否为开始日期
    /**
     * Mirrors the stop button's selected state; when true, a stop click only shows a dialog.
     */
    private boolean _isPeriodEndDateCanSet;  //是否能点结束记录
    private VDate _todayVdate;  //今天日期
    /**
     * Selected date; the record buttons refuse clicks unless its year and month equal those of the
     * shown page.
     */
    private VDate _curSelectedDate;  //当前选中日期
    
    /**
     * _year and _month hold the shown page's month, set by getDate; _day is today's day of month,
     * assigned only in initData and read by refreshLove.
     */
    private int _year;
    private int _month;
    private int _day;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_period_detail);
        init();
        
        MtaNewCfg.count(this, "v180_yima_useTimes");
        ReportClient.report(this, "period_detail");
    }
    
    /**
     * initView must run before initData, which writes to the views it looks up. The back-to-today
     * control starts hidden because the first page is the current month.
     */
    private void init(){
        initView();
        initData();
        _periodModel = PeriodModel.getInstance();
        _periodModel.init(this);
        showBackTodayButton(false);
    }
    
    private void initView(){
        findViewById(R.id.period_detail_title_layout_note_layout).setOnClickListener(this);
        findViewById(R.id.period_detail_title_layout_analyze_layout).setOnClickListener(this);
        findViewById(R.id.period_detail_name_des).setOnClickListener(this);
        _symptomGridView = (GridView) findViewById(R.id.period_detail_sub_layout_symptom_img_gridview);
        _periodStartBtn = (TextView) findViewById(R.id.period_detail_sub_layout_period_begin_img);
        _periodStartBtn.setOnClickListener(this);
        _periodStopBtn = (TextView) findViewById(R.id.period_detail_sub_layout_period_stop_img);
        _periodStopBtn.setOnClickListener(this);
        _recordLoveBtn = (TextView) findViewById(R.id.period_detail_sub_layout_love_img);
        _recordLoveBtn.setOnClickListener(this);
        _symptomAddTxt = (TextView) findViewById(R.id.period_detail_sub_layout_symptom_img_txt);
        _symptomAddTxt.setOnClickListener(this);
        _backTodayTxt = (TextView) findViewById(R.id.period_detail_sub_layout_back_today_txt);
        _backTodayLayout = (RelativeLayout) findViewById(R.id.period_detail_sub_layout_period_today_record_record_btn);
        _periodRecordLayout = (RelativeLayout) findViewById(R.id.period_detail_sub_layout_period_record_layout);
        _symptomRecordLayout = (RelativeLayout) findViewById(R.id.period_detail_sub_layout_symptom_img_layout);
        _calendarViewPager = (ViewPager) findViewById(R.id.period_detail_viewpager);
        _titleDateTxt = (TextView) findViewById(R.id.period_detail_title_layout_date_txt);
        findViewById(R.id.period_detail_viewpager_img_left).setOnClickListener(this);
        findViewById(R.id.period_detail_viewpager_img_right).setOnClickListener(this);
        _backTodayTxt.setOnClickListener(this);
        _titleDateTxt.setOnClickListener(this);
    }
    
    /**
     * True shows the symptom icons with the update label; false hides the icons and uses the add
     * label.
     */
    public void showSymptomUpdate(boolean isShow){
        int resid;
        if(isShow){
            resid = R.string.period_detail_symptom_img_txt_update;
            _symptomGridView.setVisibility(View.VISIBLE);
        } else {
            _symptomGridView.setVisibility(View.GONE);
            resid = R.string.period_detail_symptom_img_txt;
        }
        String symptom_img_txt_string = getResources().getString(resid);
        _symptomAddTxt.setText(symptom_img_txt_string);
    }
    
    private void initData(){
        //创建逻辑
        _periodDetailLogic = new PeriodDetailLogic(this, new PeriodDetailLogic.CallBack() {
            @Override
            public void getTodaySelect(int pos) {
                _curSelectedPos = pos;
                _calendarPageAdapter.setCurSelectedItem(_curSelectedPos);
                // Pointing the fields at page 50's data waits 200 ms on a Handler for the calling
                // thread's looper. If that page is not in the adapter's map by then,
                // getCalendarData returns false and the fields keep their old values.
                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        getCalendarData(50); //刷新一下界面
                    }
                }, 200);
            }
            
        });
        //初始化年月日
        _year = CalendarUtil.getYear();
        _month = CalendarUtil.getMonth();
        _day = CalendarUtil.getDate();
        _todayVdate = VDate.create(_year, _month, _day);
        _titleDateTxt.setText(_year + "年" +_month + "月");
        //初始化日历
        initCalendar();
        //初始化症状
        initSymptom();
        //初始化开始与结束
        this.changePeriodBeginView(false);
        _curSelectedDate = VDate.create(_year, _month, _day);
        // The start and stop buttons are selected when today equals the start or end date of a
        // recorded period in the current month. A period that both starts and ends today selects
        // both.
        List<VPeriod> periodList = PeriodModel.getInstance().getPeriodData(_year, _month);
        if(periodList != null) {
            for(int i = 0; i < periodList.size(); i++){
                if((PeriodModel.getInstance().isPeriodRecord(periodList.get(i)))
                        && (periodList.get(i).getStartDate().compare(VDate.create(_year, _month, _day))) == 0){
                    changePeriodBeginView(true);
                }
                if((PeriodModel.getInstance().isPeriodRecord(periodList.get(i)))
                        && (periodList.get(i).getEndDate().compare(VDate.create(_year, _month, _day))) == 0){
                    changePeriodStopView(true);
                }
            }
        }
        //初始化爱爱
        boolean isLove = PeriodModel.getInstance().getUserDataModel().isDateMakeLove(new VDate(new Date()));
        _recordLoveBtn.setSelected(isLove);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    private void initCalendar() {
        _calendarItemEntityList = new ArrayList<PeriodDetailData>();      
        // Handles a tap on a calendar cell. The tapped page's list and adapter become the current
        // ones, and the start, stop and love buttons take that cell's flags.
        _calendarPageAdapter = new PeriodDetailViewPagerAdapter(this, _periodDetailLogic, new PeriodDetailViewPagerAdapter.ClickListener(){
            @Override
            public void OnClick(int viewPagerPosition, int gridViewPosition,
                    List<PeriodDetailData> data, PeriodDetailAdapter adapter) {
                SwitchLogger.e(TAG, "viewPagerPosition:" + viewPagerPosition + ",gridViewPosition:" + gridViewPosition);
                // The symptom list is cleared and the adapter notified before refreshSymptom
                // refills it for the new day.
                _symptomItemEntityList.clear();  //调整数据源
                _symptomAdapter.notifyDataSetChanged();
                _calendarItemEntityList = data;
                _calendarGridAdapter = adapter;
                if(_calendarItemEntityList.get(gridViewPosition).isPeriodStart()){
                    changePeriodBeginView(true);
                } else {
                    changePeriodBeginView(false);
                }
                if(_calendarItemEntityList.get(gridViewPosition).isPeriodEnd()){
                    changePeriodStopView(true);
                } else {
                    changePeriodStopView(false);
                }
                boolean isLove = _calendarItemEntityList.get(gridViewPosition).isMakeLove();
                _recordLoveBtn.setSelected(isLove);
                _curSelectedPos = gridViewPosition;
                // The date is built from the _year and _month set at the last page selection plus
                // the tapped cell's day.
                _curSelectedDate = VDate.create(_year, _month, _calendarItemEntityList.get(_curSelectedPos).getDay());
                refreshSymptom();
                // A future day hides the record controls behind the back-to-today control.
                if(isFuture()){
                    showBackTodayButton(true);
                } else {
                    showBackTodayButton(false);
                }
            }
        });  //创建pagerAdapter
        _calendarViewPager.setAdapter(_calendarPageAdapter);
        // Page 50 is the current month; getDate measures every other page as an offset from it.
        _calendarViewPager.setCurrentItem(50);  //设置当前页面到第50页
        _curCalendarPage = 50;
        _calendarViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){  //监听页面的变化
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) { 
                SwitchLogger.e(TAG, "onPageSelected,page:" + position);
                _curCalendarPage = position;
                getDate(_curCalendarPage);  //根据position获取年月日
                _titleDateTxt.setText(_year + "年" +_month + "月");
                // Pages after 50 are later months, so recording is hidden there. The in-month
                // branch below can override this from the selected date.
                if(position > 50){
                    showBackTodayButton(true);
                } else {
                    showBackTodayButton(false);
                }
                // If this page's data is not cached yet, the fields stay on the previous page and
                // the selection is left alone.
                if(!getCalendarData(position)){
                    return;
                }
                // When the remembered selection falls in this month, its cell is marked again. The
                // back-to-today control then follows whether that date is after today.
                if(_curSelectedDate != null && _curSelectedDate.getMonth() == _month
                        && _curSelectedDate.getYear() == _year){
                    for(int i = 0; i < _calendarItemEntityList.size(); i++){
                        if(_calendarItemEntityList.get(i).getDay() == _curSelectedDate.getDay()){  //选中当前点击的时间
                            _calendarItemEntityList.get(i).setSelected(true);
                            _calendarGridAdapter.notifyDataSetChanged();
                            if(_curSelectedDate.compare(_todayVdate) <= 0){
                                showBackTodayButton(false);
                            } else{
                                showBackTodayButton(true);
                            }
                            break;
                        }
                    }
                } else {
                    // Otherwise every cell is unselected, so no cell shows as chosen in a month
                    // that does not hold the selection.
                    SwitchLogger.e(TAG, "set selected false");
                    for(int i = 0; i < _calendarItemEntityList.size(); i++){
                        _calendarItemEntityList.get(i).setSelected(false);
                    }
                    _calendarGridAdapter.notifyDataSetChanged();
                    return;
                }
            }
        });
    }
    
    /**
     *获取日历的某一页的数据,true=获取到数据,false=没获取到数据 
     */
    private boolean getCalendarData(int position) {
        // Pages are stored in the adapter's map under their index as a string, for example "51"
        // for next month. On success the current list and adapter fields switch to that page.
        CalendarData data = _calendarPageAdapter.getCalendarData().get(String.valueOf(position));
        if(data != null){
            _calendarGridAdapter = data.getAdapter();
            _calendarItemEntityList = data.getData();
            return true;
        } else {
            SwitchLogger.e(TAG, "calendardata is null:" + position);
            return false;
        }    
    }
    
    /**
     * 刷新缓存
     */
    private void refreshPageCalendarData(int year, int month, int page) {
        // The callers pass the month after the shown one; after December that is January.
        if (month > 12) {
            year++;
            month -= 12;
        }
        // A new ArrayList is passed to setData, so the adapter never receives the list object
        // returned by the logic.
        List<PeriodDetailData> arrayList = new ArrayList<PeriodDetailData>();
        List<PeriodDetailData> list = _periodDetailLogic.getDate(year, month, page);
        if(list == null){
            list = _periodDetailLogic.getBlankData(year, month);
        }
        arrayList.addAll(list);  //把日历数据源填充到当前的GridView
        CalendarData calendarData = _calendarPageAdapter.getCalendarData().get(String.valueOf(page));
        if(calendarData == null) {
            SwitchLogger.d(TAG, "refresh page calendarData null");
            return;
        }
        calendarData.getAdapter().setData(arrayList);
    }
    
    /**
     *根据position获取年月日 
     */
    public void getDate(int position){
        int pos = position - 50;
        // The offset splits into whole years and remaining months; for example, an offset of -12
        // gives one year back and no change of month.
        int yearGap = Math.abs(pos) / 12;
        int monthGap = Math.abs(pos) % 12;
        int year = 0;
        int month = 0;
        //获取年月日
        if(pos > 0){  //向后
            year = CalendarUtil.getYear() + yearGap;
            month = CalendarUtil.getMonth() + monthGap;
            // monthGap is at most 11, so the month is at most 23 and one subtraction of 12 is
            // enough.
            if(month > 12){
                year = year + 1;
                month = month -12;
            }
        } else {  //向前
            year = CalendarUtil.getYear() - yearGap;
            month = CalendarUtil.getMonth() - monthGap;
            // monthGap is at most 11, so the month is at least -10 and one addition of 12 is
            // enough.
            if(month <= 0){
                year = year - 1;
                month = month + 12;
            }
        }
        _year = year;
        _month = month;
    }
    
    /**
     * 刷新日历
     */
    private void refreshCalendar(boolean isToday, boolean isCurSelect, boolean isNeedUpdate) {
        SwitchLogger.e(TAG, "isSelectToday:" + isToday + ",isSelectCur:" + isCurSelect + ",isGetNewData:" + isNeedUpdate);
        if(isNeedUpdate){
            getPeriodData();
        }
        // Both buttons are cleared first, so no stale state remains when neither flag is set.
        this.changePeriodBeginView(false);
        this.changePeriodStopView(false);
        if(isCurSelect) {  //选中当前点击的时间
            _calendarItemEntityList.get(_curSelectedPos).setSelected(true);
            if(_calendarItemEntityList.get(_curSelectedPos).isPeriodStart()){
                changePeriodBeginView(true);
            } else {
                changePeriodBeginView(false);
            }
            if(_calendarItemEntityList.get(_curSelectedPos).isPeriodEnd()){
                changePeriodStopView(true);
            } else {
                changePeriodStopView(false);
            }
        }
        if(isToday) {  //选中今天
            _calendarItemEntityList.get(_curSelectedPos).setSelected(false);
            for(int i = 0; i < _calendarItemEntityList.size(); i++){
                // Only the day number is matched. If no cell matches, _curSelectedPos keeps its
                // old value and that cell's flags are applied.
                if(_calendarItemEntityList.get(i).getDay() == CalendarUtil.getDate()){
                    _calendarItemEntityList.get(i).setSelected(true);
                    _curSelectedPos = i;
                    _calendarPageAdapter.setCurSelectedItem(_curSelectedPos);
                    break;
                }
            }
            if(_calendarItemEntityList.get(_curSelectedPos).isPeriodStart()){
                changePeriodBeginView(true);
            } else {
                changePeriodBeginView(false);
            }
            if(_calendarItemEntityList.get(_curSelectedPos).isPeriodEnd()){
                changePeriodStopView(true);
            } else {
                changePeriodStopView(false);
            }
        } 
        // The back-to-today control shows only for a page after the current month. For example,
        // with today in month 5 of year Y, month 6 of Y or any month of Y+1 shows it, while month
        // 5 of Y hides it.
        if(_year <= CalendarUtil.getYear() && (_year != CalendarUtil.getYear() || _month <= CalendarUtil.getMonth())){
            showBackTodayButton(false);
        } else {
            showBackTodayButton(true);
        }
        _calendarGridAdapter.notifyDataSetChanged();  //刷新GridView    
    }
    
    /**
     * 根据某一天,刷新症状
     */
    private void refreshSymptom() {
        List<ItemSymptomEntity> temp = _periodDetailLogic.getSymptom(VDate.create(_year, _month, _calendarItemEntityList.get(_curSelectedPos).getDay()));
        SwitchLogger.e(TAG, "refreshSymptom,temp:" + temp);
        // The list is cleared in place because _symptomAdapter was built on this same list object
        // in initSymptom.
        _symptomItemEntityList.clear();
        if(temp != null && temp.size() > 0){
            _symptomItemEntityList.addAll(temp);
        } else {
            SwitchLogger.d(TAG, "there is no symptom cache");
        }
        SwitchLogger.d(TAG, TAG + "  _symptomData 的个数：" + _symptomItemEntityList.size());
        if(_symptomItemEntityList.size() > 0){
            showSymptomUpdate(true);
        } else {
            showSymptomUpdate(false);
        }
        _symptomAdapter.notifyDataSetChanged();
    }
    
    /**
     * 根据某一天,刷新爱爱
     */
    private void refreshLove() {
        boolean isLove = _periodDetailLogic.getLove(_year, _month, _day);
        _recordLoveBtn.setSelected(isLove);
    }
    
    /**
     * The list created here is the one the adapter displays; later code clears and refills it
     * rather than replacing it.
     */
    private void initSymptom() {
        _symptomItemEntityList = new ArrayList<ItemSymptomEntity>();
        _symptomAdapter = new PeriodDetailSymptomAdapter(this, _symptomItemEntityList);
        _symptomGridView.setAdapter(_symptomAdapter);
    }
    
    /**
     * 改变大姨妈布局开始
     * @param isStart 选中日期是否为开始日期
     */
    private void changePeriodBeginView(boolean isStart){
        SwitchLogger.e(TAG, "changePeriodBeginView,isCanSet:" + isStart);
        if(isStart){  //是开始日期
            // _isPeriodStartDate and the start button's selected state are always set together
            // here, so they never disagree.
            _isPeriodStartDate = true;
            _periodStartBtn.setSelected(true);
        } else {
            _isPeriodStartDate = false;
            _periodStartBtn.setSelected(false);
        }
    }
    
    /**
     * 改变大姨妈布局
     * @param isEnd 是否能点结束记录
     */
    private void changePeriodStopView(boolean isEnd){
        SwitchLogger.e(TAG, "changePeriodStopView,isCanSet:" + isEnd);
        if(isEnd){  //能点结束记录
            _isPeriodEndDateCanSet = true;
            _periodStopBtn.setSelected(true);
        } else {
            _isPeriodEndDateCanSet = false;
            _periodStopBtn.setSelected(false);
        }
    }
    
    /**
     * Every exit through finish, including the note button, returns RESULT_OK to the caller.
     */
    public void finish(){
        setResult(RESULT_OK);
        super.finish();
    }

    /**
     * Decides whether date starts a new record, moves the start of an existing one, or is refused.
     * onClick passes its nextPeriod and currentPeriod in that order, so current here is the record
     * ending before date and next is the one ending on or after it.
     */
    private void actionStart(VDate date, VPeriod current, VPeriod next){
        PeriodModel pm = PeriodModel.getInstance();
        pm.init(this);
        
        boolean isNew = false;
        boolean isSuc = false;
        
        if (null != current) {
            // A date that is not after current's end only logs a warning. isSuc stays false, so no
            // new record is added, though next may still have its start moved below.
            if (date.compare(current.getEndDate()) <= 0) {
                SwitchLogger.w(TAG, "actionStart error,before error");
            } else {
                // A start 5 or fewer days, by VDate.getDuration, after current's end is refused
                // with a dialog, and that dialog also clears the start button.
                if (VDate.getDuration(date, current.getEndDate()) <= 5) {
                    showOftenDialog(R.string.period_detail_period_record_begin_between);
                    return;
                }
                isSuc = true;
            }
        } else {
            isSuc = true;
        }

        if (null != next) {
            if (date.compare(next.getEndDate()) <= 0) {
                
                // toNextDuration is VDate.getDuration between date and next's start; curDuration
                // is the period length held by PeriodModel.
                int toNextDuration = VDate.getDuration(date, next.getStartDate());
                int curDuration = pm.getDuration();
                if (date.compare(next.getStartDate()) > 0) {
                    //在某条末尾
                    if (toNextDuration >= 1 && toNextDuration < curDuration - 1) {
                        setPeriodStart(date, next);
                    } else {
                        this.changePeriodBeginView(false);
                        Tip.show(this, "设置开始时间超出范围");
                    }
                } else {
                    //在某条以前
                    if (toNextDuration >= 1 && toNextDuration < 14 - curDuration) {
                        setPeriodStart(date, next);
                    } else {
                        isNew = true;
                    }
                }
            }
        } else {
            isNew = true;
        }
        // A new record needs both a valid gap after the earlier record and no later record whose
        // start can be moved.
        if (isSuc && isNew) {
            addNewPeriod();
        }
    }
    
    /**
     * Sets date as the end of the record that started on or before it, or explains why it cannot.
     * onClick passes its currentPeriod as next and its nextPeriod as current. So next here is the
     * record starting on or before date, and current is the one starting after it.
     */
    private void actionEnd(VDate date, VPeriod next, VPeriod current) {
        boolean isNew = true;
        boolean isSuc = false;
        
        if (null != current) {
            if (date.compare(current.getStartDate()) > 0) {
                SwitchLogger.w(TAG, "actionEnd error,last error");
            } else {
                // An end 5 or fewer days, by VDate.getDuration, before the following record's
                // start is refused with a dialog.
                if (VDate.getDuration(date, current.getStartDate()) <= 5) {
                    showOftenDialog(R.string.period_detail_period_record_begin_between);
                    return;
                }
                isSuc = true;
            }
        } else {
            isSuc = true;
        }

        if (null != next) {
            // Ends 1 to 13 days after next's start are accepted; for example, a start on day 5 and
            // an end on day 9, when getDuration gives 4. Beyond 13 the earlier period must be
            // recorded first, and a value of 0 or less falls through to the check below.
            int nextDuration = VDate.getDuration(date, next.getStartDate());
            if (1 <= nextDuration && nextDuration <= 13){
                setPeriodEnd(date, next);
                isNew = false;
            } else if (nextDuration > 13){
                showOftenDialog(R.string.period_detail_period_You_need_to_record_the_before_period);
                return;
            }
        }
        
        // Reached when no earlier record could take the end, so the user is told to record a start
        // first.
        if (isSuc && isNew) {
            showOftenDialog(R.string.period_detail_period_record_end_first);
        }
    }
    
    
    private boolean isDateInMonth(VDate date, int year, int month) {
        return date.getYear() == year && date.getMonth() == month;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.period_detail_sub_layout_period_begin_img : {
            // Both the month and the year are compared, so a selection on another page fails this
            // check.
            if (_curSelectedDate != null && (_curSelectedDate.getMonth() != _month || _curSelectedDate.getYear() != _year)) {
                Tip.show(PeriodDetailActivity.this, "您还没有选择日期哦~");
                break;
            }
            // A day already marked as a start means this click cancels it. The record is deleted,
            // the current page is reloaded and the cached next page is refreshed as well.
            if(_isPeriodStartDate){  //取消开始
                SwitchLogger.e(TAG, "start 1");
                this.changePeriodBeginView(false);
                _periodDetailLogic.deletePeriod(_calendarItemEntityList.get(_curSelectedPos).getDay(), _curCalendarPage);
                refreshCalendar(false, true, true);
                refreshPageCalendarData(_year, _month + 1, _curCalendarPage + 1);
                refreshSymptom();
                break;
            } else {
                SwitchLogger.e(TAG, "start 2");
            }
            // Nothing is recorded when the page has no cells.
            if(_calendarItemEntityList == null || _calendarItemEntityList.size() <= 0){  //判断adapter.getcount
                break;
            }
            if(_calendarItemEntityList == null || _calendarItemEntityList.size() <= 0){  //判断adapter.getcount
                break;
            }
            // The start button is selected before the checks run. Failure paths such as
            // showOftenDialog or onFail clear it again.
            this.changePeriodBeginView(true);
            // With no record in this page's list, or none in the shown month below, the day simply
            // starts a new record.
            List<VPeriod> list = _periodDetailLogic.getPeriodList(_curCalendarPage);
            if (list == null || (list != null && list.size() == 0)) {
                addNewPeriod();
                break;
            }
            
            VDate date = VDate.create(_year, _month, _calendarItemEntityList.get(_curSelectedPos).getDay());
            List<VPeriod> nList = new ArrayList<VPeriod>();
            for (int i = 0; i < list.size(); i++) {
                VPeriod p = list.get(i);
                // Only recorded periods that start or end in the shown month are kept, in list
                // order.
                if (isDateInMonth(p.getStartDate(), _year, _month) || isDateInMonth(p.getEndDate(), _year, _month)) {
                    if (_periodModel.isPeriodRecord(p)) {
                        nList.add(p);
                    }
                }
            }
            if (nList.size() <= 0) {
                addNewPeriod();
                break;
            }
            VPeriod nextPeriod = null;
            VPeriod currentPeriod = null;
            int i;
            // Walks consecutive pairs to find the first record ending on or after date and the
            // record before it. Example with records A ending on day 3 and B ending on day 20: day
            // 10 gives nextPeriod A and currentPeriod B, day 2 gives currentPeriod A only, and day
            // 25 gives nextPeriod B only.
            for (i = 0; i < nList.size(); i++) {
                nextPeriod = nList.get(i);
                if (date.compare(nextPeriod.getEndDate()) <= 0) {
                    currentPeriod = nList.get(i);
                    nextPeriod = null;
                    break;
                }
                if (i >= (nList.size() - 1)) {
                    currentPeriod = null;
                    break;
                }
                currentPeriod = nList.get(i + 1);
                if (date.compare(currentPeriod.getEndDate()) <= 0) {
                    break;
                }
            }
            if (i >= nList.size()) {
                currentPeriod = nList.get(nList.size() - 1);
                nextPeriod = null;
            }
            // The arguments go in as date, nextPeriod, currentPeriod and fill actionStart's
            // current and next in that order.
            actionStart(date, nextPeriod, currentPeriod);
            break;
        }
        case R.id.period_detail_sub_layout_period_stop_img : {
            // Same guard as the start button: the selection must lie in the shown month.
            if (_curSelectedDate != null && (_curSelectedDate.getMonth() != _month || _curSelectedDate.getYear() != _year)) {
                Tip.show(PeriodDetailActivity.this, "您还没有选择日期哦~");
                break;
            }
            SwitchLogger.e(TAG, "_isEndCanSet:" + _isPeriodEndDateCanSet);
            // An end day that is already marked is not changed here; only a dialog is shown.
            if (_isPeriodEndDateCanSet) {
                showOftenDialog(R.string.period_detail_period_record_end_again);
                break;
            }
            if (isFuture()) {
                Tip.show(PeriodDetailActivity.this, "不能记录未来~");
                break;
            }
            List<VPeriod> list = _periodDetailLogic.getPeriodList(_curCalendarPage);
            // With no period in this page's list there is nothing to end, and the click does
            // nothing.
            if (list == null || (list != null && list.size() == 0)) {
                break;
            }
            
            VDate date = VDate.create(_year, _month, _calendarItemEntityList.get(_curSelectedPos).getDay());
            List<VPeriod> nList = new ArrayList<VPeriod>();
            for (int i = 0; i < list.size(); i++) {
                VPeriod p = list.get(i);
                if (isDateInMonth(p.getStartDate(), _year, _month) || isDateInMonth(p.getEndDate(), _year, _month)) {
                    if (_periodModel.isPeriodRecord(p)) {
                        nList.add(p);
                    }
                }
            }
            VPeriod nextPeriod = null;
            VPeriod currentPeriod = null;
            int i;
            // Finds the first record starting after date and the record before it. Example with
            // records A starting on day 5 and B starting on day 20: day 9 gives currentPeriod A
            // and nextPeriod B, day 2 gives nextPeriod A only, and day 25 gives currentPeriod B
            // only.
            for (i = 0; i < nList.size(); i++) {
                currentPeriod = nList.get(i);
                if (date.compare(currentPeriod.getStartDate()) < 0) {
                    nextPeriod = nList.get(i);
                    currentPeriod = null;
                    break;
                }
                if (i >= (nList.size() - 1)) {
                    nextPeriod = null;
                    break;
                }
                nextPeriod = nList.get(i + 1);
                if (date.compare(nextPeriod.getStartDate()) < 0) {
                    break;
                }
            }
            // Reached only when nList is empty, which leaves both records null.
            if (i >= nList.size()) {
                nextPeriod = (nList.size() > 0) ? nList.get(nList.size() - 1) : null;
                currentPeriod = null;
            }
            
            // actionEnd's parameters are date, next, current, so currentPeriod lands in next and
            // nextPeriod lands in current.
            actionEnd(date, currentPeriod, nextPeriod);
            
            break;
        }
        case R.id.period_detail_sub_layout_love_img : {
            if (_curSelectedDate != null && (_curSelectedDate.getMonth() != _month || _curSelectedDate.getYear() != _year)) {
                Tip.show(PeriodDetailActivity.this, "您还没有选择日期哦~");
                break;
            }
            // Love is toggled together on the cell, the button and the saved data, with no
            // future-date check.
            boolean isLove = _calendarItemEntityList.get(_curSelectedPos).isMakeLove();
            _calendarItemEntityList.get(_curSelectedPos).setMakeLove(!isLove);
            _recordLoveBtn.setSelected(!isLove);
            //保存爱爱
            _periodDetailLogic.saveLove(_year, _month, _calendarItemEntityList.get(_curSelectedPos).getDay(), (!isLove));
            _calendarGridAdapter.notifyDataSetChanged();
            break;
        }
        case R.id.period_detail_sub_layout_symptom_img_txt : {
            if (_curSelectedDate != null && (_curSelectedDate.getMonth() != _month || _curSelectedDate.getYear() != _year)) {
                Tip.show(PeriodDetailActivity.this, "您还没有选择日期哦~");
                break;
            }
            if (isFuture()) {
                Tip.show(PeriodDetailActivity.this, "不能记录未来~");
                break;
            }
            PeriodSymptomDialog dialog = new PeriodSymptomDialog(PeriodDetailActivity.this, _symptomItemEntityList, new PeriodSymptomDialog.Callback() {
                //当症状更改，新更新数据
                @Override
                public void onSubmit(List<ItemSymptomEntity> ismpt) {
                    // A null result only hides the icons and clears the day's symptom marker; the
                    // shown list and the saved symptoms are left as they were.
                    if (ismpt == null) {
                        showSymptomUpdate(false);
                        _periodDetailLogic.syncSymptomToMap(_year, _month, _calendarItemEntityList.get(_curSelectedPos).getDay(), false);
                        return;
                    }
                    SwitchLogger.e(TAG, "PeriodSymptomDialog,list: " + ismpt.size());
                    if (ismpt.size() > 0) {
                        showSymptomUpdate(true);
                        _periodDetailLogic.syncSymptomToMap(_year, _month, _calendarItemEntityList.get(_curSelectedPos).getDay(), true);
                    } else {
                        showSymptomUpdate(false);
                        _periodDetailLogic.syncSymptomToMap(_year, _month, _calendarItemEntityList.get(_curSelectedPos).getDay(), false);
                    }
                    // The list is refilled in place because the symptom adapter shares it, and it
                    // is then saved for the selected day.
                    _symptomItemEntityList.clear();
                    _symptomItemEntityList.addAll(ismpt);
                    _symptomAdapter.notifyDataSetChanged();
                    //保存症状
                    _periodDetailLogic.saveSymptom(_year, _month, _calendarItemEntityList.get(_curSelectedPos).getDay(), _symptomItemEntityList);
                    if (ismpt.size() > 0) {  //说明更新了症状
                        // The cell's record flag follows whether any symptom remains.
                        _calendarItemEntityList.get(_curSelectedPos).setHasRecord(true);  //标记有记录
                    } else {  //没有症状
                        _calendarItemEntityList.get(_curSelectedPos).setHasRecord(false);
                    }
                    _calendarGridAdapter.notifyDataSetChanged();
                }  
            });
                       
            dialog.show();
            break;
        }
        case  R.id.period_detail_title_layout_note_layout :
            finish();
            break;
        case  R.id.period_detail_viewpager_img_left :
            // The arrows move one page with animation; onPageSelected then recomputes the month
            // and swaps the data.
            _calendarViewPager.setCurrentItem(_curCalendarPage - 1, true);
            break;
        case  R.id.period_detail_viewpager_img_right :
            _calendarViewPager.setCurrentItem(_curCalendarPage + 1, true);
            break;
        case  R.id.period_detail_sub_layout_back_today_txt :
            // Jumps to page 50 without animation, then moves the selection to today's cell and
            // reloads its symptoms and love state.
            _calendarViewPager.setCurrentItem(50, false);
            refreshCalendar(true, false, false);
            refreshSymptom();
            refreshLove();
            // _curSelectedDate becomes today, so the record buttons accept clicks again.
            _curSelectedDate = VDate.create(_year, _month, _day);
            _calendarGridAdapter.notifyDataSetChanged();
            break;
        case  R.id.period_detail_title_layout_analyze_layout :
            startActivity(new Intent(this, PeriodAnalyzeIndexActivity.class));
            break;
        case R.id.period_detail_title_layout_date_txt :
            break;
        case R.id.period_detail_name_des :
            _periodDetailLogic.startH5Activity(H5URLConfig.WORD_EXPLAIN_URL, "名词解释");
            break;
        }
    }
    
    /**
     * Reports whether the selected cell's day in the shown month is after today. A missing cell,
     * or a date that VDate.create returns as null, counts as future, which blocks recording.
     */
    private boolean isFuture() {
        PeriodDetailData temp = _calendarItemEntityList.get(_curSelectedPos);
        if(temp == null){
            return true;
        }
        VDate targetDate = VDate.create(_year, _month, temp.getDay());
        VDate curDate = VDate.create(CalendarUtil.getYear(), CalendarUtil.getMonth(), CalendarUtil.getDate());
        if(targetDate == null || curDate == null){
            SwitchLogger.e(TAG, "isFuture targetDate null or curDate null,target day:" + temp.getDay());
            return true;
        }
        SwitchLogger.e(TAG, "是否在未来, target: " + targetDate.getMonth() + "," + targetDate.getDay() + ",curDate: " + curDate.getMonth() + "," + curDate.getDay());
        if(targetDate.compare(curDate) > 0){
            return true;
        }
        return false;
    }
    
    /**
     * Shows a one-button alert with the given string resource. Every call also clears the start
     * button, undoing the selection the start click made before its checks.
     */
    private void showOftenDialog(int id) {
        String text = getResources().getString(id);
        GmqAlertDialog dialog = new GmqAlertDialog(PeriodDetailActivity.this, text, "确 定" , null, new GmqAlertDialog.Callback() {
            @Override
            public boolean onOk() {
                return false;
            }
            
            @Override
            public void onCancel() {
            }
        });
        dialog.show();
        this.changePeriodBeginView(false);
    }
    
    /**
     * Asks the logic to end p on date. The next page, month and year are captured at click time,
     * so onSucc refreshes the page after the one shown then. refreshCalendar runs as soon as the
     * request is made, without waiting for onSucc.
     */
    private void setPeriodEnd(final VDate date, final VPeriod p) {
        SwitchLogger.e(TAG, "setperiod end");
        final int nextPage = _curCalendarPage + 1;
        // nextMonth may be 13; refreshPageCalendarData wraps it into January of the next year.
        final int nextMonth = _month + 1;
        final int nextYear = _year;

        _periodDetailLogic.setPeriodEndDate(date, p, new PeriodDetailLogic.SetCallBack() {
            
            public void onSucc() {
                refreshPageCalendarData(nextYear, nextMonth, nextPage);
            }
            
            public void onFail() {
            }
        });
        
        refreshCalendar(false, true, true);
    }
    
    /**
     * Same flow as setPeriodEnd, but it moves p's start to date, and a failure clears the start
     * button.
     */
    private void setPeriodStart(final VDate date, final VPeriod p) {
        final int nextPage = _curCalendarPage + 1;
        final int nextMonth = _month + 1;
        final int nextYear = _year;

        _periodDetailLogic.setPeriodStartDate(date, p, new PeriodDetailLogic.SetCallBack() {
            
            public void onSucc() {
                refreshPageCalendarData(nextYear, nextMonth, nextPage);
            }
            
            public void onFail() {
                PeriodDetailActivity.this.changePeriodBeginView(false);
            }
        });
        
        refreshCalendar(false, true, true);
    }
    
    //添加月经期
    private void addNewPeriod() {
        SwitchLogger.e(TAG, "addNewPeriod");
        final int nextPage = _curCalendarPage + 1;
        final int nextMonth = _month + 1;
        final int nextYear = _year;

        _periodDetailLogic.addPeriodStartDate(_year, _month, _calendarItemEntityList.get(_curSelectedPos).getDay(), new PeriodDetailLogic.SetCallBack(){
            public void onSucc(){
                changePeriodBeginView(true);
                refreshPageCalendarData(nextYear, nextMonth, nextPage);
            }
            public void onFail(){
                changePeriodBeginView(false);
            }
        });
        
        refreshCalendar(false, true, true);
    }
    
    /**
     * Refills the current page list in place from the logic, or with blank cells when the logic
     * returns null, keeping the list object that the click and page code already hold.
     */
    private void getPeriodData() {
        _calendarItemEntityList.clear();
        List<PeriodDetailData> list = _periodDetailLogic.getDate(_year, _month, _curCalendarPage);
        if(list == null){
            list = _periodDetailLogic.getBlankData(_year, _month);
        }
        _calendarItemEntityList.addAll(list);
    }
    
    /**
     * The back-to-today control and the two record layouts are exclusive: showing one hides the
     * others.
     */
    private void showBackTodayButton(boolean flag){
        SwitchLogger.e(TAG, "showBackTodayButton: " + flag);
        if(flag){
            _backTodayLayout.setVisibility(View.VISIBLE);
            _periodRecordLayout.setVisibility(View.GONE);
            _symptomRecordLayout.setVisibility(View.GONE);
        } else {
            _backTodayLayout.setVisibility(View.GONE);
            _periodRecordLayout.setVisibility(View.VISIBLE);
            _symptomRecordLayout.setVisibility(View.VISIBLE);
        }
    }
}
