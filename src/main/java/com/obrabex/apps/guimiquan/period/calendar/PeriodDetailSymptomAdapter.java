/*
 * Feeds a list of symptom entries to an adapter view, one ColorChangeButton per entry showing its
 * name. Tapping a button opens H5Activity at H5URLConfig.SYMPTOM_URL followed by that symptom's
 * id. The adapter holds the list it was given, so changes to that list appear after the next
 * notify.
 */
package com.obrabex.apps.guimiquan.period.calendar;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.find.H5Activity;
import com.obrabex.apps.guimiquan.period.symptom.ItemSymptomEntity;
import com.obrabex.apps.guimiquan.view.ColorChangeButton;

import java.util.List;

public class PeriodDetailSymptomAdapter extends BaseAdapter
{
    private Context _context;
    List<ItemSymptomEntity> _symptomEntityList;
    
    public PeriodDetailSymptomAdapter(Context context, List<ItemSymptomEntity> symptomList)
    {
        _context = context;
        _symptomEntityList = symptomList;
    }

    @Override
    public int getCount()
    {
        return _symptomEntityList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return _symptomEntityList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * The inflated root is the button itself and is stored as its own tag, so a recycled view is
     * reused directly. The click listener is set again on every call, so a recycled button opens
     * the symptom at its current position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        ColorChangeButton btn;
        if(view == null){
            view = LayoutInflater.from(_context).inflate(R.layout.period_detail_symptom_item, parent, false);
            btn = (ColorChangeButton) view;
            view.setTag(btn);
        }else{
            btn = (ColorChangeButton) view.getTag();
        }
        btn.setText(_symptomEntityList.get(position).getName());
        
        btn.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                startH5Activity(H5URLConfig.SYMPTOM_URL+_symptomEntityList.get(position).getId(), "症状贴士");
            }
        });
        return view;
    }
    
    private void startH5Activity(String url, String title){
        Intent aboutAppIntent = new Intent(_context, H5Activity.class);
        aboutAppIntent.putExtra(H5Activity.INTENT_URL, url);
        aboutAppIntent.putExtra(H5Activity.INTENT_TITLE, title);
        _context.startActivity(aboutAppIntent);
    }

}
