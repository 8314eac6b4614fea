/*
 * Models one menstrual period as a start date, an end date, its length in days and a cycle length,
 * and derives ovulation and fertile-window dates from the start date. The setters keep start, end
 * and duration consistent, with duration counting both end days.
 */
package com.obrabex.apps.guimiquan.period.model;

import java.io.Serializable;

public class VPeriod implements Serializable {
	private static final long serialVersionUID = 1L;
	private VDate _startDate;
	private VDate _endDate;
	private int _duration;  
	private int _cyclePeriod;
	
	VPeriod(VDate startDate, int duration, int cyclePeriod) {
		// setDuration reads _startDate, so the start must be set first; the end computed inside
		// setStartDate uses a _duration of 0 and is replaced at once by setDuration.
		setStartDate(startDate);
		setDuration(duration);
	
		setCyclePeriod(cyclePeriod);
	}

	void setStartDate( VDate startDate ) {
		_startDate = startDate;
		if( _endDate != null ) {
			// With an end already set, moving the start keeps the end and recomputes the length
			// instead.
			_duration = VDate.getDuration(_startDate, _endDate) + 1;
		} else {
			_endDate = new VDate( DateUtil.getDateLast(startDate.getYear(), startDate.getMonth(), startDate.getDay(), _duration - 1) );
		}
	}
	
	void setEndDate( VDate endDate ) {
		_endDate = endDate;
		_duration = VDate.getDuration(_startDate, _endDate) + 1;
	}
	
	private void setDuration( int duration ) {
		_duration = duration;
		// The end is duration minus one days after the start, so a 5-day period ends 4 days on;
		// setEndDate inverts this by adding one to getDuration.
		_endDate = new VDate( DateUtil.getDateLast(_startDate.getYear(), _startDate.getMonth(), _startDate.getDay(), _duration - 1) );	
	}
	
	void setCyclePeriod( int cyclePeriod ) {
		_cyclePeriod = cyclePeriod;		
	}
	
	public int getDuration() {
		return _duration;
	}
	
	public VDate getStartDate() {
		return _startDate;
	}
	
	public VDate getEndDate() {
		return _endDate;
	}
	
	public int getCyclePeriod() {
		return _cyclePeriod;
	}
	
	public VDate getPeriodOvulation() {
		VDate startDate = getStartDate();
		// Ovulation is the day DateUtil.getDateBefore gives 14 days before this period's start.
		VDate ovulation = new VDate(DateUtil.getDateBefore(startDate.getYear(), startDate.getMonth(), startDate.getDay(), 14));
		
		return ovulation;
	}
	
	public VDate getPeriodPregnantStart() {
		VDate ovulation = getPeriodOvulation();
		return new VDate(DateUtil.getDateBefore(ovulation.getYear(), ovulation.getMonth(), ovulation.getDay(), 5));
	}

	public VDate getPeriodPregnantEnd() {
		VDate ovulation = getPeriodOvulation();
		return new VDate(DateUtil.getDateLast(ovulation.getYear(), ovulation.getMonth(), ovulation.getDay(), 4));
	}

	boolean isOvulation( VDate date ) {
		if( date == null ) {
			return false;
		}
		
		VDate ovulation = getPeriodOvulation();
		if( ovulation.compare(date) == 0 ) {
			return true;
		} else {	
			return false;
		}
	}
	

	boolean isInPregnant( VDate date ) {
		if( date == null ) {
			return false;
		}
		
		VDate pregnantStart = getPeriodPregnantStart();
		VDate pregnantEnd = getPeriodPregnantEnd();
		
		// The window runs inclusively from 5 days before ovulation to 4 days after it.
		if( (date.compare(pregnantStart) >= 0) && (date.compare(pregnantEnd) <= 0) ) {	
			return true;
		} else {
			return false;
		}
	}
	
	boolean isInPeriod( VDate date ) {
		if( date == null ) {
			return false;
		}
		
		if( (date.compare(getStartDate()) >= 0) && (date.compare(getEndDate()) <= 0) ){	
			return true;
		} else {
			return false;
		}
	}
}
