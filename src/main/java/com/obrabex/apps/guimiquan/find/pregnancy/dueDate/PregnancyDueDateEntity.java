/*
 * Plain holder of a last menstruation start time, a cycle length and a due date, with getters and
 * setters that do no checks; all fields start at zero.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.dueDate;

public class PregnancyDueDateEntity {
    private long lastMenstruationDate;
    private int menstruationPeriod;
    private long dueDate;
    
    public long getLastMenstruationDate() {
        return lastMenstruationDate;
    }
    public void setLastMenstruationDate(long lastMenstruationDate) {
        this.lastMenstruationDate = lastMenstruationDate;
    }
    
    public int getMenstruationPeriod() {
        return menstruationPeriod;
    }
    public void setMenstruationPeriod(int menstruationPeriod) {
        this.menstruationPeriod = menstruationPeriod;
    }
    
    public long getDueDate() {
        return dueDate;
    }
    public void setDueDate(long dueDate) {
        this.dueDate = dueDate;
    }    
}
