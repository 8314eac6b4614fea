/*
 * Turns three WheelViews found in a given parent view into a year/month/day picker and reads the
 * choice back as text. setPicker must run before getDate because it looks the wheels up, and
 * setStartYear/setEndYear only matter for a later setPicker. Month indexes are zero-based and day
 * index is day minus one. Whenever the year or month changes, the day wheel gets a new adapter
 * sized to that month, with leap years accounted for. getDate writes "year-month-day" without zero
 * padding.
 */
package com.obrabex.apps.guimiquan.lib.wheel;

import android.view.View;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.period.picker.adapter.DayWheelAdapter;
import com.obrabex.apps.guimiquan.period.picker.adapter.MonthWheelAdapter;
import com.obrabex.apps.guimiquan.period.picker.adapter.YearWheelAdapter;

import java.util.Arrays;
import java.util.List;

public class WheelDate {
	/**
	 * The default range is 1990 to 2100, and year wheel index 0 stands for _startYear.
	 */
	private int _startYear = 1990;
	private int _endYear = 2100;
	
	private WheelView _yearWheelView;
	private WheelView _monthWheelView;
	private WheelView _dayWheelView;

	private View _view;

	public WheelDate(View view) {
		this._view = view;
	}

	public void setStartYear(int startYear) {
		this._startYear = startYear;
	}

	public void setEndYear(int endYear) {
		this._endYear = endYear;
	}

	public void setPicker(int year, int month, int day) {
		// 31-day months (A) and 30-day months (D) are compared as strings with
		// String.valueOf(month+1), so February falls to the else branch.
		String[] monthA = { "1", "3", "5", "7", "8", "10", "12" };
		String[] monthD = { "4", "6", "9", "11" };
		final List monthListA = Arrays.asList(monthA);
		final List monthListD = Arrays.asList(monthD);

		_yearWheelView = (WheelView) _view.findViewById(R.id.period_add_date_year_wl);
		_yearWheelView.setAdapter(new YearWheelAdapter(_startYear, _endYear));
		// year is absolute; for example, 2000 with start 1990 gives index 10.
		_yearWheelView.setCurrentItem(year - _startYear);

		_monthWheelView = (WheelView) _view.findViewById(R.id.period_add_date_month_wl);
		_monthWheelView.setAdapter(new MonthWheelAdapter(1, 12));
		// month is zero-based: 0 is January, as the +1 checks below show.
		_monthWheelView.setCurrentItem(month);

		_dayWheelView = (WheelView) _view.findViewById(R.id.period_add_date_day_wl);
		if (monthListA.contains(String.valueOf(month+1))) {
			_dayWheelView.setAdapter(new DayWheelAdapter(1, 31));
		} else if (monthListD.contains(String.valueOf(month+1))) {
			_dayWheelView.setAdapter(new DayWheelAdapter(1, 30));
		} else {
			// Gregorian leap rule: 2000 and 2024 are leap years, while 1900 and 2100 are not,
			// giving 29 or 28 days.
			if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
				_dayWheelView.setAdapter(new DayWheelAdapter(1, 29));
			} else {
				_dayWheelView.setAdapter(new DayWheelAdapter(1, 28));
			}
		}
		// day is one-based, so day 15 selects index 14.
		_dayWheelView.setCurrentItem(day - 1);
		final OnWheelChangedListener yearWheelListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel1, int oldValue, int newValue) {
				int year_num = newValue + _startYear;
				int maxDateNum = 28;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (monthListA.contains(String.valueOf(_monthWheelView.getCurrentItem()+1))) {
					_dayWheelView.setAdapter(new DayWheelAdapter(1, 31));
					maxDateNum = 31;
				} else if (monthListD.contains(String.valueOf(_monthWheelView.getCurrentItem()+1))) {
					_dayWheelView.setAdapter(new DayWheelAdapter(1, 30));
					maxDateNum = 30;
				} else {
					if ((year_num % 4 == 0 && year_num % 100 != 0) || (year_num % 400 == 0)) {
						_dayWheelView.setAdapter(new DayWheelAdapter(1, 29));
						maxDateNum = 29;
					} else {
						_dayWheelView.setAdapter(new DayWheelAdapter(1, 28));
						maxDateNum = 28;
					}
				}
				// Clamps the day to the new month length; for example, index 30 (the 31st) after
				// switching to a 30-day month moves to index 29.
				if (_dayWheelView.getCurrentItem() > maxDateNum - 1) {
					_dayWheelView.setCurrentItem(maxDateNum - 1);
				}
			}
		};

		final OnWheelChangedListener monthWheelListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel2, int oldValue, int newValue) {
				int month_num = newValue + 1;
				int maxDateNum = 28;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (monthListA.contains(String.valueOf(month_num))) {
					_dayWheelView.setAdapter(new DayWheelAdapter(1, 31));
					maxDateNum = 31;
				} else if (monthListD.contains(String.valueOf(month_num))) {
					_dayWheelView.setAdapter(new DayWheelAdapter(1, 30));
					maxDateNum = 30;
				} else {
					// Same leap test as above, applied to the year now shown on the year wheel.
					if ((_yearWheelView.getCurrentItem() + _startYear) % 4 == 0
							&& (_yearWheelView.getCurrentItem() + _startYear) % 100 != 0
							|| (_yearWheelView.getCurrentItem() + _startYear) % 400 == 0) {
						_dayWheelView.setAdapter(new DayWheelAdapter(1, 29));
						maxDateNum = 29;
					} else {
						_dayWheelView.setAdapter(new DayWheelAdapter(1, 28));
						maxDateNum = 28;
					}
				}
				if (_dayWheelView.getCurrentItem() > maxDateNum - 1) {
					_dayWheelView.setCurrentItem(maxDateNum - 1);
				}
			}
		};

		// Listeners are registered only after the initial positions are set.
		_yearWheelView.addChangingListener(yearWheelListener);
		_monthWheelView.addChangingListener(monthWheelListener);
	}

	// 返回组件显示的时间值
	public String getDate() {
		// For example, start 1990 with indexes 10, 1 and 28 gives "2000-2-29".
		StringBuffer sb = new StringBuffer();
		sb.append((_yearWheelView.getCurrentItem() + _startYear)).append("-").append((_monthWheelView.getCurrentItem() + 1)).append("-")
				.append((_dayWheelView.getCurrentItem() + 1));
		return sb.toString();
	}
}
