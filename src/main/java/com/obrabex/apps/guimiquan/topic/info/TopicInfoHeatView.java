/*
 * Fills one heat panel: a number and seven bars, showing either today's heat or the total. The
 * constructor looks up the views inside the given header view and restyles them for the total
 * type. renderView then picks the count from a TopicInfoEntity, shows it through
 * GmqUtil.convertNumberToThousand and maps it to a level from 0 to 7 with a type-specific
 * threshold table. That level decides how many bars get a progress value.
 */
package com.obrabex.apps.guimiquan.topic.info;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.view.CustomProgressBar;

public class TopicInfoHeatView {

    /**
     * 0 renders today's heat and any other value renders the total. Only 1 also changes the tips
     * text and colours.
     */
    private int mHeatType;
    
    private TextView mTopicHeatTipsTxt;
    private TextView mTopicHeatNumTxt;
    /**
     * Bars are matched by index to mTopicHeatLevelIdArray, so both arrays must keep 7 entries in
     * the same order.
     */
    private CustomProgressBar[] mTopicHeatLevelViewArray = new CustomProgressBar[7];
    private int[] mTopicHeatLevelIdArray = {R.id.topicInfoHeat1, R.id.topicInfoHeat2, R.id.topicInfoHeat3,
            R.id.topicInfoHeat4, R.id.topicInfoHeat5, R.id.topicInfoHeat6, R.id.topicInfoHeat7};
    
    private View mTopicHeatView;
    
    public TopicInfoHeatView(View topicHeadView, int heatType) {
        mTopicHeatView = topicHeadView;
        mHeatType = heatType;
        
        initView();
    }
    
    private void initView() {
        mTopicHeatTipsTxt = (TextView)mTopicHeatView.findViewById(R.id.topicInfoFocusMineInTopicFocusTips);
        mTopicHeatNumTxt = (TextView)mTopicHeatView.findViewById(R.id.topicInfoFocusMineInTopicFocusNum);
        
        for(int i = 0; i < 7; i++) {
            mTopicHeatLevelViewArray[i] = (CustomProgressBar)mTopicHeatView.findViewById(mTopicHeatLevelIdArray[i]);
        }
        
        // Recolours the number and all seven bars. Other types keep the layout's own text and
        // colours.
        if(mHeatType == 1) {
            mTopicHeatTipsTxt.setText("总热度");
            mTopicHeatNumTxt.setTextColor(Color.parseColor("#ff5e5e"));
            
            for(int i = 0; i < 7; i++) {
                mTopicHeatLevelViewArray[i].setProgressColor(Color.parseColor("#ff5e5e"));
            }
        }
    }
    
    public void renderView(TopicInfoEntity topicInfoEntity) {
        if(mHeatType == 0) {
            renderTodayHeatView(topicInfoEntity);
        } else {
            renderTotalHeatView(topicInfoEntity);
        }
    }
    
    private void renderTodayHeatView(TopicInfoEntity topicInfoEntity) {
        mTopicHeatNumTxt.setText(GmqUtil.convertNumberToThousand(topicInfoEntity.getTodayHeatNum()));
        
        int todayHeatLevelNum = calcTodayHeatLevel(topicInfoEntity.getTodayHeatNum());
        renderHeatLevelView(todayHeatLevelNum);
    }
    
    private void renderTotalHeatView(TopicInfoEntity topicInfoEntity) {
        mTopicHeatNumTxt.setText(GmqUtil.convertNumberToThousand(topicInfoEntity.getTotalHeatNum()));
        
        int totalHeatLevelNum = calcTotalHeatLevel(topicInfoEntity.getTotalHeatNum());
        renderHeatLevelView(totalHeatLevelNum);
    }
    
    /**
     * Fills bars 0 to level-1 in steps: bar i gets 14.286*(i+1), about (i+1)/7 of 100. So level 3
     * sets 14.286, 28.572 and 42.858, and bar 7 reaches 100.002. Bars at or beyond the level are
     * not touched, and level 0 touches none.
     */
    private void renderHeatLevelView(int heatLevelNum) {
        for(int i = 0; i <= heatLevelNum-1; i++) {
            mTopicHeatLevelViewArray[i].setProgress(14.286F * (i+1));
        }
    }
    
    /**
     * Upper bounds are 10, 30, 100, 500, 1000 and 5000 for levels 1 to 6. Anything above 5000 is
     * level 7. For example, 250 gives level 4. Only exactly 0 gives level 0, so a negative count
     * falls into level 1.
     */
    private int calcTodayHeatLevel(int heatNum) {
        if(heatNum == 0) {
            return 0;
        }
        
        if(heatNum <= 10) {
            return 1;
        }
        
        if(heatNum <= 30) {
            return 2;
        }
        
        if(heatNum <= 100) {
            return 3;
        }
        
        if(heatNum <= 500) {
            return 4;
        }
        
        if(heatNum <= 1000) {
            return 5;
        }
        
        if(heatNum <= 5000) {
            return 6;
        }
        
        return 7;
    }
    
    /**
     * Total heat uses wider bounds of 10, 50, 200, 1000, 5000 and 10000. For example, 7500 gives
     * level 6, and 10001 gives level 7.
     */
    private int calcTotalHeatLevel(int heatNum) {
        if(heatNum == 0) {
            return 0;
        }
        
        if(heatNum <= 10) {
            return 1;
        }
        
        if(heatNum <= 50) {
            return 2;
        }
        
        if(heatNum <= 200) {
            return 3;
        }
        
        if(heatNum <= 1000) {
            return 4;
        }
        
        if(heatNum <= 5000) {
            return 5;
        }
        
        if(heatNum <= 10000) {
            return 6;
        }
        
        return 7;
    }
}
