/*
 * Extends the topic item with today's heat count and a 1-based rank, which the model and fragment
 * set and the row view displays.
 */
package com.obrabex.apps.guimiquan.guimishuo.topic;

import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;

public class TopicDailyHeatEntity extends TopicItemEntity {
    private static final long serialVersionUID = 1L;
    
    /**
     * sortNum stays 0 until setSort is called; the row shows 0 with the default colour and no
     * badge.
     */
    private int dailyHeat, sortNum=0;
    
    public TopicDailyHeatEntity(String id, int dailyHeat) {
        super(id);
        this.dailyHeat = dailyHeat;
    }

    public int getDailyHeat() {
        return dailyHeat;
    }

    public void setDailyHeat(int dailyHeat) {
        this.dailyHeat = dailyHeat;
    }    
    
    void setSort(int sortNum){
        this.sortNum=sortNum;
    }
    
    int getSort(){
        return sortNum;
    }
}
