/*
 * Mutable holder for the values edited on the user state screen, with every date stored as
 * milliseconds. The constructor copies userState into lastUserState, so the two differ only after
 * one of their setters is called. UserStateSettingView builds it from PeriodModel, and the
 * activity hands it to a save strategy on exit.
 */
package com.obrabex.apps.guimiquan.period.setting;

public class UserStateEntity {

	/**
	 * Codes 0 to 3, the same values saveUserStateData switches on.
	 */
	private int _userState;
	private long _lastPeriodDate; // 毫秒
	private int _durationDays;
	private int _circleDays;
	private long _expectedBirthDate;// 毫秒
	private long _babyBirthDate;// 毫秒
	private int _lastUserState;
	
	public UserStateEntity(int userState,long lastPeriodDate,int durationDays,int circleDays,long expectedBirthDate,long babyBirthDate){
		
		_userState = userState;
		_lastPeriodDate = lastPeriodDate;
		_durationDays = durationDays;
		_circleDays = circleDays;
		_expectedBirthDate = expectedBirthDate;
		_babyBirthDate = babyBirthDate;
		// Starts equal to the current state; the previous state is assigned only through
		// setLastUserState.
		_lastUserState = userState;
	}

	public int getUserState() {
		return _userState;
	}

	public void setUserState(int userState) {
		this._userState = userState;
	}

	public long getLastPeriodDate() {
		return _lastPeriodDate;
	}

	public void setLastPeriodDate(long lastPeriodDate) {
		this._lastPeriodDate = lastPeriodDate;
	}

	public int getDurationDays() {
		return _durationDays;
	}

	public void setDurationDays(int durationDays) {
		this._durationDays = durationDays;
	}

	public int getCircleDays() {
		return _circleDays;
	}

	public void setCircleDays(int circleDays) {
		this._circleDays = circleDays;
	}

	public long getExpectedBirthDate() {
		return _expectedBirthDate;
	}

	public void setExpectedBirthDate(long expectedBirthDate) {
		this._expectedBirthDate = expectedBirthDate;
	}

	public long getBabyBirthDate() {
		return _babyBirthDate;
	}

	public void setBabyBirthDate(long babyBirthDate) {
		this._babyBirthDate = babyBirthDate;
	}

	public int getLastUserState() {
		return _lastUserState;
	}

	public void setLastUserState(int lastUserState) {
		this._lastUserState = lastUserState;
	}
	
	
}
