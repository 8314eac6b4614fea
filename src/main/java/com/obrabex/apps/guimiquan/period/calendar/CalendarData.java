/*
 * Pairs a list of day entries with the adapter that renders them and exposes both through getters;
 * the constructor keeps the references it is given rather than copies.
 */
package com.obrabex.apps.guimiquan.period.calendar;

import java.util.List;

public class CalendarData {
    private List<PeriodDetailData> data;
    private PeriodDetailAdapter adapter;
    
    public CalendarData(List<PeriodDetailData> data, PeriodDetailAdapter adapter) {
    	this.data = data;
    	this.adapter = adapter;
    }
    
    public List<PeriodDetailData> getData() {
    	return this.data;
    }
    
    public PeriodDetailAdapter getAdapter() {
    	return this.adapter;
    }
    
}
