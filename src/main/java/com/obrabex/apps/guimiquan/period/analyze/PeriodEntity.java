/*
 * Read-only value of one analysed period: the constructor sets every field and only getters
 * follow.
 */
package com.obrabex.apps.guimiquan.period.analyze;

/**
 * One row of the period analysis: start date text, cycle length and period duration in days.
 */
public class PeriodEntity {
    /**
     * The start date is kept as the text given; it is not parsed or checked here.
     */
    private String periodBegin;
    private int periodCycle;
    private int periodDuration;

    public PeriodEntity(String periodBegin, int periodCycle, int periodDuration) {
        this.periodBegin = periodBegin;
        this.periodCycle = periodCycle;
        this.periodDuration = periodDuration;
    }

    public String getPeriodBegin() {
        return periodBegin;
    }

    public int getPeriodCycle() {
        return periodCycle;
    }

    public int getPeriodDuration() {
        return periodDuration;
    }
}
