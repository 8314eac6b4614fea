/*
 * Holds a tip row. The constructor inflates the tip layout under the given parent without
 * attaching it, and keeps the root view and its text field for callers to fill. reset clears that
 * text so the row can be reused.
 */
package com.obrabex.apps.guimiquan.talk.view.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;

public class TviTipItemView {
    
    public View view;
    public TextView tipText;
    
    private Context _context;
    
    public TviTipItemView(Context context, ViewGroup parent) {
        _context = context;
        
        init(parent);
    }
    
    private void init(ViewGroup parent) {
        view = LayoutInflater.from(_context).inflate(R.layout.image_tip_layout, parent, false);
        tipText = (TextView) view.findViewById(R.id.txt_tip_text);
    }
    
    public void reset() {
        tipText.setText("");
    }

}
