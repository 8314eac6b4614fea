/*
 * Feeds a list of period records to a ListView, one row per entry, showing the start text and two
 * numbers. getView reuses recycled rows through an ItemAnalyzeView holder kept in the view's tag.
 * It then colors the row by its position and fills its three text fields.
 */
package com.obrabex.apps.guimiquan.period.analyze;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;

import java.util.List;

public class PeriodAnalyzeAdapter extends BaseAdapter {
    public Context context = null;

    private List<PeriodEntity> entities = null;

    /**
     * Private, so an adapter can only be created with a context and a list; this form would leave
     * entities null and getCount would fail.
     */
    private PeriodAnalyzeAdapter() {
    }

    public PeriodAnalyzeAdapter(Context c, List<PeriodEntity> en) {
        this.context = c;
        this.entities = en;
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the entry itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemAnalyzeView analyzeView = null;
        
        // A fresh holder inflates its own layout and is stored as the tag, so a recycled
        // convertView can hand it back without repeated findViewById calls.
        if (convertView == null) {
            analyzeView = new ItemAnalyzeView();
            convertView = analyzeView.view;
            convertView.setTag(analyzeView);
        } else {
            analyzeView = (ItemAnalyzeView) convertView.getTag();
        }
        
        // Only the last entry, for example position 4 of 5, gets the plain text color, and every
        // other row gets the line color. Both branches set a color, so a recycled row never keeps
        // the previous row's color.
        if (entities.size() == position + 1) {
            analyzeView.hideLindText();
        } else {
            analyzeView.showLineText();
        }
        
        PeriodEntity entity = entities.get(position);
        analyzeView.beginText.setText(entity.getPeriodBegin());
        analyzeView.durationText.setText(entity.getPeriodCycle() + "");
        analyzeView.cycleText.setText(entity.getPeriodDuration() + "");
        
        return convertView;
    }
    
    private class ItemAnalyzeView {
        public View view = null;
        
        public TextView beginText = null;
        public TextView durationText = null;
        public TextView cycleText = null;
        public TextView lineText = null;
        
        public ItemAnalyzeView() {
            // Inflated without a parent, leaving the ListView to attach the row itself.
            view = LayoutInflater.from(context).inflate(R.layout.item_period_analyze, null);
            
            beginText = (TextView)view.findViewById(R.id.analyze_begin_date);
            durationText = (TextView)view.findViewById(R.id.analyze_cycle);
            cycleText = (TextView)view.findViewById(R.id.analyze_period);
            lineText = (TextView)view.findViewById(R.id.analyze_end_line);
        }
        
        void hideLindText() {
            int color = context.getResources().getColor(R.color.period_analyze_text_color);
            beginText.setTextColor(color);
            durationText.setTextColor(color);
            cycleText.setTextColor(color);
        }
        
        void showLineText() {
            int color = context.getResources().getColor(R.color.period_analyze_text_color_line);
            beginText.setTextColor(color);
            durationText.setTextColor(color);
            cycleText.setTextColor(color);
        }
    }
}
