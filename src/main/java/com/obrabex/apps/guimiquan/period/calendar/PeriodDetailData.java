/*
 * Mutable state of one calendar cell, created with its day and then filled through setters. Type
 * starts at 0 and every mark at false until set, and 0 is none of the listed types.
 */
package com.obrabex.apps.guimiquan.period.calendar;

/**
 * One cell of the month grid: the day shown (-1 for a blank cell), its type (-3 a neighbouring
 * month's day, -2 a plain day, -1 a safe day, 1 predicted period, 2 easy pregnancy, 3 ovulation,
 * 4 period) and its marks.
 */
public class PeriodDetailData {
    private int _day;
    private int _type;
    private boolean _hasRecord;
    private boolean _makeLove;
    private boolean _periodStart;
    private boolean _periodEnd;
    private boolean _today;
    /**
     * Each cell holds its own flag; nothing here clears the flag of other cells when one is
     * selected.
     */
    private boolean _selected;

    public PeriodDetailData(int day) {
        _day = day;
    }

    /** Whether the cell holds a day at all. */
    public boolean isUsed() {
        // Any day of 0 or less, including -1 for a blank cell, counts as unused.
        return _day > 0;
    }

    public int getDay() {
        return _day;
    }

    public void setDay(int day) {
        _day = day;
    }

    public int getType() {
        return _type;
    }

    public void setType(int type) {
        _type = type;
    }

    public boolean isHasRecord() {
        return _hasRecord;
    }

    public void setHasRecord(boolean hasRecord) {
        _hasRecord = hasRecord;
    }

    public boolean isMakeLove() {
        return _makeLove;
    }

    public void setMakeLove(boolean makeLove) {
        _makeLove = makeLove;
    }

    public boolean isPeriodStart() {
        return _periodStart;
    }

    public void setPeriodStart(boolean periodStart) {
        _periodStart = periodStart;
    }

    public boolean isPeriodEnd() {
        return _periodEnd;
    }

    public void setPeriodEnd(boolean periodEnd) {
        _periodEnd = periodEnd;
    }

    public boolean isToday() {
        return _today;
    }

    public void setToday(boolean today) {
        _today = today;
    }

    public boolean isSelected() {
        return _selected;
    }

    public void setSelected(boolean selected) {
        _selected = selected;
    }
}
