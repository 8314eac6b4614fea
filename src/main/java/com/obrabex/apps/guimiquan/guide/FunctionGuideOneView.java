/*
 * Builds the first function-guide page and passes a tap on its enter button to Callback.onEnter.
 * Each getView call inflates a new view.
 */
package com.obrabex.apps.guimiquan.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.obrabex.apps.guimiquan.R;

public class FunctionGuideOneView {

    private Context _context;
    private Callback _callback;

    public FunctionGuideOneView(Context context, Callback callback) {
        _context = context;
        _callback = callback;
    }

    public View getView() {
        // Inflated with no parent, so the caller must attach the returned view.
        View view = LayoutInflater.from(_context).inflate(R.layout.layout_guide_function_one, null);
        
        Button enterBtn = (Button) view.findViewById(R.id.guide_function_btn_enter);
        enterBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // With a null callback the button does nothing.
                if (_callback != null) {
                    _callback.onEnter();
                }
            }
        });
        
        return view;
    }
    
    public interface Callback {
        
        public void onEnter();
    }
}
