/*
 * Backs a ListView with a List of ItemSymptomEntity, one row per entry, each showing a checkbox, a
 * name and a divider. Rows are reused through the ItemPeriodSymptomView holder stored as the view
 * tag. Ticking a box writes the new state into the same list object the caller passed in, so the
 * caller sees selections without asking the adapter.
 */
package com.obrabex.apps.guimiquan.period.symptom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;

import java.util.List;

public class PeriodSymptomAdapter extends BaseAdapter {

    private Context context = null;
    private List<ItemSymptomEntity> entities = null;

    /**
     * Private, so every adapter is built with a context and a list; the list must be non-null
     * because getCount reads its size.
     */
    @SuppressWarnings("unused")
    private PeriodSymptomAdapter() {
    }

    public PeriodSymptomAdapter(Context context, List<ItemSymptomEntity> entities) {
        this.context = context;
        this.entities = entities;
    }

    @Override
    public int getCount() {
        return this.entities.size();
    }

    @Override
    public Object getItem(int position) {
        return this.entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the list order does.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ItemPeriodSymptomView holder = null;
        // A new row inflates its layout through the holder and stores the holder as the tag; a
        // recycled row gets its holder back from that tag.
        if (view == null) {
            holder = new ItemPeriodSymptomView();
            view = holder.view;
            view.setTag(holder);
        } else {
            holder = (ItemPeriodSymptomView) view.getTag();
        }
        
        // the last item has no divider line
        if (position == this.entities.size() - 1){
            holder.periodSymptomLine.setVisibility(View.GONE);
        } else {
            // The visibility is reset here because a recycled view may have been the last row
            // earlier.
            holder.periodSymptomLine.setVisibility(View.VISIBLE);
        }
        
        ItemSymptomEntity itemEntity = this.entities.get(position);
        final CheckBox checkBox = holder.periodSymptomCheck;
        // The box is set from the entity on every bind, so a recycled row never shows the previous
        // row's tick.
        checkBox.setChecked(itemEntity.isCheck());
        holder.periodSymptomName.setText(itemEntity.getName());
        final ItemSymptomEntity entity = itemEntity;
        // Each bind replaces the listener with one that captures this position and entity; by the
        // time onClick runs, the click has already toggled the box, so its state is copied into
        // the entity.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()) {
                    entity.setCheck(true);
                } else {
                    entity.setCheck(false);
                }
                // This puts back the same object that was just changed, so the list keeps its size
                // and order.
                PeriodSymptomAdapter.this.entities.set(position, entity);
            }
        });
        return view;
    }
    
    public class ItemPeriodSymptomView {
        public View view = null;
        public TextView periodSymptomName = null;
        public CheckBox periodSymptomCheck = null;
        public TextView periodSymptomLine = null;

        /**
         * Inflating with a null parent leaves the row's layout params to the ListView.
         */
        private ItemPeriodSymptomView() {
            this.view = LayoutInflater.from(PeriodSymptomAdapter.this.context).inflate(R.layout.item_period_symptom, null);
            this.periodSymptomName = (TextView) view.findViewById(R.id.periodSymptomName);
            this.periodSymptomCheck = (CheckBox) view.findViewById(R.id.periodSymptomCheck);
            this.periodSymptomLine = (TextView) view.findViewById(R.id.periodSymptomLine);
        }
    }

}
