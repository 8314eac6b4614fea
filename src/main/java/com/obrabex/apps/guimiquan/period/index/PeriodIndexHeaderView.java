/*
 * Builds the list header of the period home screen: today's date, an image and tip for the current
 * cycle state with a day count, labels for the chance of pregnancy, and a calendar link. The date
 * is read once in the constructor, and every model query uses those stored fields. renderView
 * turns PeriodModel data into one of six states, stores it in _currentState and calls the matching
 * render method. Clicks on the state image or the calendar link read that same field to choose the
 * setting, calendar detail or pregnancy screen, so until renderView first runs the state is 0 and
 * a click opens the setting screen.
 */
package com.obrabex.apps.guimiquan.period.index;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.find.pregnancy.bridgeToPeriod.PeriodDataBridge;
import com.obrabex.apps.guimiquan.find.pregnancy.dueDate.PregnancyDueDateActivity;
import com.obrabex.apps.guimiquan.find.pregnancy.dueDate.PregnancyDueDateModel;
import com.obrabex.apps.guimiquan.find.pregnancy.info.PregnancyInfoActivity;
import com.obrabex.apps.guimiquan.period.calendar.PeriodDetailActivity;
import com.obrabex.apps.guimiquan.period.model.PeriodModel;
import com.obrabex.apps.guimiquan.period.model.VDate;
import com.obrabex.apps.guimiquan.period.setting.UserStateSettingActivity;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.Calendar;
import java.util.Locale;

public class PeriodIndexHeaderView implements View.OnClickListener {
	private View _headerView;
	private Activity _activity;
    private TextView _todayTxt;
    private ImageView _userStateImg;
    private TextView _userStateTipsTxt;
    private TextView _userStateDayTipsTxt;
    private TextView _pregnantLowTxt;
    private TextView _pregnantHighTxt;
    private ImageView _pregnantIndicatorTxt;
    private TextView _calendarTxt;
    private TextView _topicRecommendTipsTxt;
    /**
     * Keeps the value getCurrentState returned on the last renderView; onCalendarBtnClick uses it
     * without recomputing.
     */
    private int _currentState = 0;
    private int _currentYear;
	private int _currentMonth;
	private int _currentDay;
	private int _currentDayOfWeek;
	
	public PeriodIndexHeaderView(Activity activity) {
		_activity = activity;
		Calendar ca = Calendar.getInstance(Locale.CHINA);  
        _currentYear = ca.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so the +1 stores May as 5, the form getTodayText prints.
        _currentMonth = ca.get(Calendar.MONTH) + 1;  
        _currentDay = ca.get(Calendar.DAY_OF_MONTH);
        _currentDayOfWeek = ca.get(Calendar.DAY_OF_WEEK);
		
		initView();
	}
    
    private void initView() {
		// Inflated with a null parent because the activity attaches it later through
		// ListView.addHeaderView.
		_headerView = LayoutInflater.from(_activity).inflate(R.layout.view_period_index_header, null);
    	
    	_todayTxt = (TextView)_headerView.findViewById(R.id.view_period_index_today_txt);
        _userStateImg = (ImageView)_headerView.findViewById(R.id.view_period_index_user_state_img);
        _userStateTipsTxt = (TextView)_headerView.findViewById(R.id.view_period_index_user_state_tips_txt);
        _userStateDayTipsTxt = (TextView)_headerView.findViewById(R.id.view_period_index_user_state_day_tips_txt);
        _pregnantLowTxt = (TextView)_headerView.findViewById(R.id.view_period_index_pregnant_low_txt);
        _pregnantHighTxt = (TextView)_headerView.findViewById(R.id.view_period_index_pregnant_high_txt);
        _pregnantIndicatorTxt = (ImageView)_headerView.findViewById(R.id.view_period_index_pregnant_indicator_txt);
        _calendarTxt = (TextView)_headerView.findViewById(R.id.view_period_index_calendar_txt);
        _topicRecommendTipsTxt = (TextView)_headerView.findViewById(R.id.view_period_index_topic_recommend_tips_txt);
        
        // Set only once here, so the date text does not follow the clock after the header is
        // built.
        _todayTxt.setText(getTodayText());
        
        _userStateImg.setOnClickListener(this);
        _calendarTxt.setOnClickListener(this);
	}
    
    public View getView() {
    	return _headerView;
	}
    
    public void renderView() {
    	// init runs before getCurrentState so that the model is loaded when it is queried.
    	PeriodModel.getInstance().init(_activity);
    	_currentState = getCurrentState();
    	SwitchLogger.i("PeriodIndexHeaderView", "currentState = " + _currentState);
      
    	// getCurrentState returns only these six values, so one render method always runs.
    	switch (_currentState) {
    		case 0:
    			renderUnsetting();
    			break;
    		case 1: 
    			renderPeriod();
    			break;
    		case 2:
    			renderEasyPregnant();
    			break;
    		case 3:
    			renderSafe();
    			break;
    		case 4:
    			renderOvulation();
    			break;
    		case 5:
    			renderPregnant();
    			break;
    	}
    }
    
    private void renderUnsetting() {
    	_calendarTxt.setText(R.string.period_index_go_setting);
        _calendarTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.period_index_calendar_unset, 0, 0, 0);
        _pregnantLowTxt.setVisibility(View.INVISIBLE);
        _pregnantHighTxt.setVisibility(View.INVISIBLE);
        _pregnantIndicatorTxt.setVisibility(View.INVISIBLE);
        
        // User state 3 replaces the unset day text with the count from getTimeBabyBirth, and with
        // "?" when that returns -1.
        if (PeriodModel.getInstance().getUserState() == 3) {
        	int time = PeriodModel.getInstance().getTimeBabyBirth(VDate.create(_currentYear, _currentMonth, _currentDay));
        	if (time == -1) {
        		setView(R.drawable.period_index_state_unset, R.string.period_index_tips_unset, "?");
			}else {
        		setView(R.drawable.period_index_state_unset, R.string.period_index_tips_baby, time + "");
			}
		}else {
			setView(R.drawable.period_index_state_unset, R.string.period_index_tips_unset, _activity.getResources().getString(R.string.period_index_day_unset));
		}
    }
    
    private void renderPeriod() {
    	_calendarTxt.setText(R.string.period_index_go_calendar);
        _calendarTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.period_index_calendar, 0, 0, 0);
        // The period and safe states show the low-chance label, while easy-pregnant and ovulation
        // show the high one; all four show the indicator.
        _pregnantLowTxt.setVisibility(View.VISIBLE);
        _pregnantHighTxt.setVisibility(View.INVISIBLE);
        _pregnantIndicatorTxt.setVisibility(View.VISIBLE);
        setView(R.drawable.period_index_state_period, R.string.period_index_tips_period, getPeriodCommingDay());
    }
    
    private void renderSafe() {
    	_calendarTxt.setText(R.string.period_index_go_calendar);
        _calendarTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.period_index_calendar, 0, 0, 0);
        _pregnantLowTxt.setVisibility(View.VISIBLE);
        _pregnantHighTxt.setVisibility(View.INVISIBLE);
        _pregnantIndicatorTxt.setVisibility(View.VISIBLE);
        setView(R.drawable.period_index_state_safe, R.string.period_index_tips_next, getPeriodNextCommingDay());
    }
    
    private void renderEasyPregnant() {
    	_calendarTxt.setText(R.string.period_index_go_calendar);
        _calendarTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.period_index_calendar, 0, 0, 0);
        _pregnantLowTxt.setVisibility(View.INVISIBLE);
        _pregnantHighTxt.setVisibility(View.VISIBLE);
        _pregnantIndicatorTxt.setVisibility(View.VISIBLE);
        setView(R.drawable.period_index_state_easy_pregnant, R.string.period_index_tips_next, getPeriodNextCommingDay());
    }
    
    private void renderOvulation() {
    	_calendarTxt.setText(R.string.period_index_go_calendar);
        _calendarTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.period_index_calendar, 0, 0, 0);
        _pregnantLowTxt.setVisibility(View.INVISIBLE);
        _pregnantHighTxt.setVisibility(View.VISIBLE);
        _pregnantIndicatorTxt.setVisibility(View.VISIBLE);
        setView(R.drawable.period_index_state_ovulation, R.string.period_index_tips_next, getPeriodNextCommingDay());
    }
    
    /**
     * Pregnancy hides all three chance views and points the calendar link at the pregnancy
     * screens.
     */
    private void renderPregnant() {
    	_calendarTxt.setText(R.string.period_index_go_pregnant);
        _calendarTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.period_index_calendar_pregnant, 0, 0, 0);
        _pregnantLowTxt.setVisibility(View.INVISIBLE);
        _pregnantHighTxt.setVisibility(View.INVISIBLE);
        _pregnantIndicatorTxt.setVisibility(View.INVISIBLE);
        setView(R.drawable.period_index_state_pregnant, R.string.period_index_tips_pregnant, getPregnantDay());
    }
    
    /**
     * Each of the three day helpers turns the model's -1 into "?", so setView always gets a
     * non-empty string.
     */
    private String getPeriodCommingDay() {
    	int time = PeriodModel.getInstance().getPeriodTime(_currentYear, _currentMonth, _currentDay);
    	if (time != -1) {
			return time + "";
		}else {
			return "?";
		}
	}
    
    private String getPeriodNextCommingDay() {
    	// Safe, easy-pregnant and ovulation all show this count under the same tip.
    	int time = PeriodModel.getInstance().getTimeToLastPeriod(_currentYear, _currentMonth, _currentDay);
    	if (time != -1) {
			return time + "";
		}else {
			return "?";
		}
	}
    
    private String getPregnantDay() {
    	int time = PeriodModel.getInstance().getTimePregnant(VDate.create(_currentYear, _currentMonth, _currentDay));
    	if (time != -1) {
			return time + "";
		}else {
			return "?";
		}
	}
    
    private void setView(int userStateImgSrc, int userStateTipsResId, String userStateDayTips) {
        _userStateImg.setImageResource(userStateImgSrc);
        _userStateTipsTxt.setText(userStateTipsResId);
        int tipsColor = _activity.getResources().getColor(R.color.period_tips_color);
        // getDimension returns pixels, which matches the int constructor of AbsoluteSizeSpan used
        // below.
        float dayIndicatorDpi = _activity.getResources().getDimension(R.dimen.period_index_day_text_size);
        
        // Example: "12" becomes "12 天" with length 4; both spans end at index 3, so "12 " is
        // coloured and enlarged while the trailing 天 keeps the default style.
        SpannableString spannableString = new SpannableString(userStateDayTips + " 天");
        spannableString.setSpan(new ForegroundColorSpan(tipsColor), 0, spannableString.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan((int)dayIndicatorDpi), 0, spannableString.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        _userStateDayTipsTxt.setText(spannableString);
    }
    
    /**
     * 0未初始化;	1经期;	2易孕期;	3安全期;	4排卵期;	5怀孕
     */
    private int getCurrentState() {
        if (!PeriodModel.getInstance().isInitialize()) {
            return 0;
        }
        
        // Starts at 0, so a null VDate or a period code other than 20, 7, 9 or 8 falls back to the
        // unset layout.
        int userState = 0;
        // User state 2 takes priority: the date-based period code is not queried at all.
        if (PeriodModel.getInstance().getUserState() == 2) {
			userState = 5;
		}else {
			VDate vDate = VDate.create(_currentYear, _currentMonth, _currentDay);
	        if (vDate != null) {
	            int state = PeriodModel.getInstance().getPeriodState(vDate);
	            switch(state) {
	                case 20:
	                    userState = 4;
	                    break;
	                case 7:
	                    userState = 1;
	                    break;
	                case 9:
	                    userState = 2;
	                    break;
	                case 8:
	                    userState = 3;
	                    break;
	            }
	        }    
		}
		return userState;
    }
    
    public void showTopicRecommendTips() {
    	// The activity calls this only when recommended topics have loaded.
    	_topicRecommendTipsTxt.setVisibility(View.VISIBLE);
	}
    
    @Override
	public void onClick(View v) {
		// The state image and the calendar text trigger the same action.
		switch (v.getId()) {
		case R.id.view_period_index_user_state_img:
			onCalendarBtnClick();
			break;
		case R.id.view_period_index_calendar_txt:
			onCalendarBtnClick();
			break;
		}
	}
    
    private void onCalendarBtnClick() {
        // State 0 opens the setting screen with request code 2, states 1 to 4 open the calendar
        // detail with code 1, and state 5 starts the pregnancy flow; the activity redraws the
        // header when these return.
        switch(_currentState) {
            case 0:
            	goPeriodSetting();
                break;
            case 1:
            	goPeriodDetail();
                break;
            case 2:
            	goPeriodDetail();
                break;
            case 3:
            	goPeriodDetail();
                break;
            case 4:
            	goPeriodDetail();
                break;
            case 5:
            	goPregnancy();
                break;
        }
    }
    
    /**
     * Reads the user state fresh instead of using _currentState. Only user state 2 with a due date
     * already set up imports data from the period side and opens the pregnancy info screen; every
     * other case opens the due date screen.
     */
    private void goPregnancy() {
    	PeriodModel.getInstance().init(_activity);
    	int userState = PeriodModel.getInstance().getUserState();
    	if (userState != 2) {
    		PregnancyDueDateActivity.start(_activity, 3);
		}else {
			if (PregnancyDueDateModel.hasSetupDueDate(_activity)) {
				PeriodDataBridge.importDuedateFromPeriod(_activity);
				PregnancyInfoActivity.start(_activity, 3);
			}else {
				PregnancyDueDateActivity.start(_activity, 3);
			}
		}
	}
    
    private void goPeriodDetail() {
    	Intent intent = new Intent(_activity, PeriodDetailActivity.class);
        _activity.startActivityForResult(intent, 1);
    }
    
    private void goPeriodSetting() {
		Intent intent = new Intent(_activity, UserStateSettingActivity.class);
		_activity.startActivityForResult(intent, 2);
	}
    
    private String getTodayText() {
      // Gives year, month and day, each followed by its Chinese unit, then a space and the weekday
      // name.
      return _currentYear + "年" + _currentMonth + "月" + _currentDay + "日 " + dayOfWeek(_currentDayOfWeek);
    }
    
    /**
     * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; any other value gives an
     * empty string.
     */
    private String dayOfWeek(int dayOfWeek) {
      String ret = "";
      switch(dayOfWeek) {
          case 1 :
    		ret = "星期日";
    		break;
    	  case 2 :
    		ret = "星期一";
    		break;
    	  case 3 :
    		ret = "星期二";
    		break;
    	  case 4 :
    		ret = "星期三";
    		break;
    	  case 5 :
    		ret = "星期四";
    		break;
    	  case 6 :
    		ret = "星期五";
    		break;
    	  case 7 :
    		ret = "星期六";
    		break;
      }
      return ret;
    }
}
