/*
 * Shows a table of recorded periods. It loads every recorded period from PeriodModel and turns
 * each one into a PeriodEntity holding a zero-padded start date, the cycle length and the
 * duration. It then appends one summary row of integer averages and hands the list to a
 * PeriodAnalyzeAdapter. When there are no records, the list is hidden and a no-data message is
 * shown instead; the header back button just closes the screen.
 */
package com.obrabex.apps.guimiquan.period.analyze;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.period.model.PeriodModel;
import com.obrabex.apps.guimiquan.period.model.VDate;
import com.obrabex.apps.guimiquan.period.model.VPeriod;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;

public class PeriodAnalyzeIndexActivity extends BaseActivity {
    private TextView analyzeNoDataText = null;
    private ListView analyzeList = null;
    private PeriodAnalyzeAdapter adapter = null;
    private List<PeriodEntity> entities = null;
    private ImageButton backBtn = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_period_analyse_index);
        
        analyzeNoDataText = (TextView) this.findViewById(R.id.period_analyze_no_data);
        analyzeList = (ListView) this.findViewById(R.id.period_analyze_list);
        backBtn = (ImageButton) this.findViewById(R.id.header_back_btn);
        // The views must be looked up first, because initData writes to analyzeList and
        // analyzeNoDataText.
        initData();
        backClick();
    }
    
    private void initData() {
        PeriodModel model = PeriodModel.getInstance();
        // The model is initialised with this activity before any records are read.
        model.init(this);
        List<VPeriod> list = model.getAllRecordPeriod();
        if (list != null && list.size()>0) {
            entities = new ArrayList<PeriodEntity>();
            for (int i = 0; i < list.size(); i++) {
                VPeriod vPeriod = list.get(i);
                VDate vDate = vPeriod.getStartDate();
                // Pads single-digit values, so month 3 becomes "03" while 11 stays "11", giving a
                // fixed year-month-day form.
                String monthStr = (vDate.getMonth()<10) ? "0"+vDate.getMonth() :vDate.getMonth()+"";
                String dayStr = (vDate.getDay() <10) ? "0"+vDate.getDay() : vDate.getDay()+"";
                String beginDate = vDate.getYear() + "-" + monthStr + "-" + dayStr;
                PeriodEntity entity = new PeriodEntity(beginDate, vPeriod.getCyclePeriod(), vPeriod.getDuration());
                entities.add(entity);
            }
            SwitchLogger.d("PeriodAnalyzeIndexActivity", " 数据大小："+entities.size());
            if (entities.size()>0) {
                int w = 0;
                int c = 0;
                for (int i = 0; i < entities.size(); i++) {
                    PeriodEntity en = entities.get(i);
                    w = w + en.getPeriodDuration();
                    c = c + en.getPeriodCycle();
                }
                // Integer division truncates the result. For example, durations 5, 6 and 6 sum to
                // 17 and average to 5.
                w = w / entities.size();
                c = c / entities.size();
                // The summary row is added last, which is the row the adapter draws in the plain
                // color, and its date column holds a fixed label instead of a date.
                PeriodEntity en = new PeriodEntity("平均", c, w);
                entities.add(en);
                adapter = new PeriodAnalyzeAdapter(this, entities);
                analyzeList.setAdapter(adapter);
            } else {
                showNoDataTips();
            }
        } else {
            showNoDataTips();
        }
    }
    
    private void showNoDataTips() {
        analyzeList.setVisibility(View.GONE);
        analyzeNoDataText.setVisibility(View.VISIBLE);
    }
    
    private void backClick() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                PeriodAnalyzeIndexActivity.this.finish();
            }
        });
    }
}
