/*
 * Binds the editable rows of the user state screen and hands clicks on them to whichever
 * AbsSettingState is active. The constructor snapshots PeriodModel into a UserStateEntity,
 * converting seconds to milliseconds. It then finds the views, renders stored values, builds the
 * four state objects with this view, and picks the starting state from the user state. The
 * activity swaps states through setState and reads the same entity on exit to save it.
 */
package com.obrabex.apps.guimiquan.period.setting;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.period.model.DateUtil;
import com.obrabex.apps.guimiquan.period.model.PeriodModel;
import com.obrabex.apps.guimiquan.period.setting.state.AbsSettingState;
import com.obrabex.apps.guimiquan.period.setting.state.HotMomSettingState;
import com.obrabex.apps.guimiquan.period.setting.state.PeriodSettingState;
import com.obrabex.apps.guimiquan.period.setting.state.PregnantSettingState;
import com.obrabex.apps.guimiquan.period.setting.state.PrepareSettingState;

import java.util.Date;

public class UserStateSettingView {

	private HotMomSettingState _hotMomSettingState;
	private PeriodSettingState _periodSettingState;
	private PregnantSettingState _pregnantSettingState;
	private PrepareSettingState _prepareSettingState;
	
	private UserStateEntity _userStateEntity;
	
	private TextView _tipsTxt;// 温馨提醒
	private RelativeLayout _lastPeriodLayout; // 上次姨妈日期
	private TextView _lastPeriodTxt;
	private RelativeLayout _periodCircleLayout; // 姨妈周期
	private TextView _periodCircleTxt;
	
	private RelativeLayout _expectedDateBirthLayout; // 预产期
	private TextView _expectedDateBirthTxt;
	private RelativeLayout _babyBirthLayout; // 宝宝日期
	private TextView _babyBirthTxt;
	
	/**
	 * Null until start() runs at the end of the constructor. Every row click is routed to it.
	 */
	private AbsSettingState _state;
	
	/**
	 * Each of the four row layouts maps to one callback on the active state.
	 */
	private View.OnClickListener _onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch(v.getId()){
			case R.id.period_user_state_setting_last_month_period_date_layout:
				_state.onLastPeriodClick();
				break;
			case R.id.period_user_state_setting_period_circle_layout:
				_state.onPeriodCircleClick();
				break;
			case R.id.period_user_state_setting_expected_date_of_birth_layout:
				_state.onExpectedBirthClick();
				break;
			case R.id.period_user_state_setting_baby_date_of_birth_layout:
				_state.onBabyBirthClick();
				break;
			}
		}
	};
	
	/**
	 * Order matters. renderView writes into views that initView finds, and start chooses among the
	 * objects that initState creates.
	 */
	public UserStateSettingView(Activity activity,View view){
		this.initData();
		this.initView(view);
		this.renderView();
		this.initState(activity);
		this.start();
	}
	
	/**
	 * Used for user-driven switches and passes true, while the initial pick in start passes false.
	 */
	public void setState(AbsSettingState state){
		this._state = state;
		_state.initState(true);
	}
	
	private void initData(){
		
		PeriodModel periodModel = PeriodModel.getInstance();
		int userState = periodModel.getUserState();
		
		// Stored values are multiplied by 1000 to get the milliseconds that the entity and Date
		// expect; for example 86400 becomes 86400000.
		long lastPeriod = periodModel.getLastPeriod() * 1000;//时间戳统一为毫秒
		int duration = periodModel.getDuration();
		int circle = periodModel.getCircle();
		long expectedBirth = periodModel.getExpectedBirth() * 1000;
		long babyBirth = periodModel.getBabyBirth() * 1000;
		
		_userStateEntity = new UserStateEntity(userState,lastPeriod,duration,circle,expectedBirth,babyBirth);
	}
	
	private void initView(View view){
		
		_tipsTxt = (TextView)view.findViewById(R.id.period_user_state_setting_tips_txt);
		
		_lastPeriodLayout = (RelativeLayout)view.findViewById(R.id.period_user_state_setting_last_month_period_date_layout);
		_lastPeriodTxt = (TextView)view.findViewById(R.id.period_user_state_setting_last_month_period_date_txt);
		_lastPeriodLayout.setOnClickListener(_onClickListener);
		
		_periodCircleLayout = (RelativeLayout)view.findViewById(R.id.period_user_state_setting_period_circle_layout);
		_periodCircleTxt = (TextView)view.findViewById(R.id.period_user_state_setting_period_circle_txt);
		_periodCircleLayout.setOnClickListener(_onClickListener);
		
		_expectedDateBirthLayout = (RelativeLayout)view.findViewById(R.id.period_user_state_setting_expected_date_of_birth_layout);
		_expectedDateBirthTxt = (TextView)view.findViewById(R.id.period_user_state_setting_expected_date_of_birth_txt);
		_expectedDateBirthLayout.setOnClickListener(_onClickListener);
		
		_babyBirthLayout = (RelativeLayout)view.findViewById(R.id.period_user_state_setting_baby_date_of_birth_layout);
		_babyBirthTxt = (TextView)view.findViewById(R.id.period_user_state_setting_baby_date_of_birth_txt);
		_babyBirthLayout.setOnClickListener(_onClickListener);
	}
	
	private void renderView(){
		
		// Zero or negative means unset, so the row keeps whatever text the layout defines.
		if(_userStateEntity.getLastPeriodDate() > 0){
			String lastPeriodStr = DateUtil.getFormatTime(new Date(_userStateEntity.getLastPeriodDate()));
			_lastPeriodTxt.setText(lastPeriodStr);
		}
		
		// Both values must be positive. For example, duration 5 and cycle 28 render as a 5-day
		// period and 28-day cycle label.
		if(_userStateEntity.getDurationDays() > 0 && _userStateEntity.getCircleDays() > 0){
			String periodCircleStr = "经期" + _userStateEntity.getDurationDays()+ "天、周期" + _userStateEntity.getCircleDays() + "天";
			_periodCircleTxt.setText(periodCircleStr);
		}
		
		if(_userStateEntity.getExpectedBirthDate() > 0){
			String expectedDateBirthStr = DateUtil.getFormatTime(new Date(_userStateEntity.getExpectedBirthDate()));
			_expectedDateBirthTxt.setText(expectedDateBirthStr);
		}
		
		if(_userStateEntity.getBabyBirthDate() > 0){
			String babyBitrhStr = DateUtil.getFormatTime(new Date(_userStateEntity.getBabyBirthDate()));
			_babyBirthTxt.setText(babyBitrhStr);
		}
	}
	
	/**
	 * Each state receives the activity and this view; the getters below expose the rows and text
	 * views to them.
	 */
	private void initState(Activity activity){
		
		_periodSettingState = new PeriodSettingState(activity,this);
		_prepareSettingState = new PrepareSettingState(activity,this);
		_pregnantSettingState = new PregnantSettingState(activity,this);
		_hotMomSettingState = new HotMomSettingState(activity,this);
	}
	
	private void start(){
		
		PeriodModel periodModel = PeriodModel.getInstance();
		int state = periodModel.getUserState();
		
		// Reads PeriodModel again rather than the entity, which holds the same value at
		// construction. Unknown codes fall back to the period state.
		switch(state){
		case 0:
			_state = _periodSettingState;
			break;
		case 2:
			_state = _pregnantSettingState;
			break;
		case 1:
			_state = _prepareSettingState;
			break;
		case 3:
			_state = _hotMomSettingState;
			break;
		default:
			_state = _periodSettingState;
			break;
		}
		
		_state.initState(false);
	}

	public TextView getTipsTxt() {
		return _tipsTxt;
	}

	public TextView getPeriodCircleTxt() {
		return _periodCircleTxt;
	}

	public TextView getLastPeriodTxt() {
		return _lastPeriodTxt;
	}

	public TextView getExpectedDateBirthTxt() {
		return _expectedDateBirthTxt;
	}

	public TextView getBabyBirthTxt() {
		return _babyBirthTxt;
	}

	public RelativeLayout getLastPeriodLayout() {
		return _lastPeriodLayout;
	}

	public RelativeLayout getPeriodCircleLayout() {
		return _periodCircleLayout;
	}

	public RelativeLayout getExpectedDateBirthLayout() {
		return _expectedDateBirthLayout;
	}

	public RelativeLayout getBabyBirthLayout() {
		return _babyBirthLayout;
	}

	public PeriodSettingState getPeriodSettingState() {
		return _periodSettingState;
	}

	public PrepareSettingState getPrepareSettingState() {
		return _prepareSettingState;
	}

	public PregnantSettingState getPregnantSettingState() {
		return _pregnantSettingState;
	}

	public HotMomSettingState getHotMomSettingState() {
		return _hotMomSettingState;
	}

	/**
	 * The activity reads this same instance at exit, so any change made through it before then is
	 * what gets saved.
	 */
	public UserStateEntity getUserStateEntity() {
		return _userStateEntity;
	}
}
