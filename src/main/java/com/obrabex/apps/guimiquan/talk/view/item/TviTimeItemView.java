/*
 * Holds a date separator row inflated from item_date, whose single TextView the caller fills and
 * reset clears.
 */
package com.obrabex.apps.guimiquan.talk.view.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;

public class TviTimeItemView {

    public View view;
    public TextView timeText;
    private Context _context;

    public TviTimeItemView(Context context, ViewGroup parent) {
        _context = context;
        init(parent);
    }

    private void init(ViewGroup parent) {
        view = LayoutInflater.from(_context).inflate(R.layout.item_date, parent, false);

        timeText = (TextView) view.findViewById(R.id.item_date_time_txt);
    }

    /**
     * Emptying the text keeps a recycled row from showing the time of a previous bind.
     */
    public void reset() {
        timeText.setText("");
    }
}
