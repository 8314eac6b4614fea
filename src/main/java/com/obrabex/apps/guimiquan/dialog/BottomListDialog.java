/*
 * Full-width dialog that shows one button per string in the given list, plus a cancel button.
 * Tapping an item button closes the dialog and passes that button's text to Callback.onClick. The
 * cancel button calls Callback.onCancel and then closes. Touches that reach the root view, or land
 * outside the dialog, also close it without any callback.
 */
package com.obrabex.apps.guimiquan.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.R;

import java.util.List;

/**
 * 底部列表类型的dialog
 */
public class BottomListDialog extends Dialog {
    
    private Activity _activity = null;
    private List<String> _btnTextList = null;
    private Callback _callback = null;
    private View _view = null;
    
    public BottomListDialog(Activity activity, List<String> btnTextList, Callback callback) {
        super(activity, R.style.fillparent_dialog);
        
        _activity = activity;
        _btnTextList = btnTextList;
        _callback = callback;
        
        init();
    }
    
    /**
     * initDialog must run first, because it inflates _view, and both the cancel button and the
     * list are looked up from it.
     */
    private void init() {
        initDialog();
        initCancelBtn();
        
        ListView listView = (ListView)_view.findViewById(R.id.dialog_bottom_list);
        listView.setAdapter(new Adapter());
    }

    private void initCancelBtn() {
        Button cancel = (Button)_view.findViewById(R.id.dialog_bottom_btn);
        
        cancel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                _callback.onCancel();
                dismiss();
            }
        });
    }
    
    private void initDialog() {
        _view = LayoutInflater.from(_activity).inflate(R.layout.layout_dialog_bottom_list, null);
        // A minimum width far beyond any screen makes the content stretch to the full width the
        // window allows.
        _view.setMinimumWidth(10000);
        setContentView(_view);
        
        // Touches delivered to the root view's own listener close the dialog, and returning true
        // consumes them.
        _view.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });
        
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        
        // The window background is fully transparent, so only the inflated layout is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }
    
    public interface Callback {
        /**
         * 点击每一项
         * @param text
         */
        public void onClick(String text);
        /**
         * 点击取消
         */
        public void onCancel();
    }

    private class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            // _btnTextList must be non-null, and its size sets how many buttons the list shows.
            return _btnTextList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null, because getView reads the text straight from _btnTextList by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row is inflated against parent only for its layout params. The list attaches the
            // row itself.
            View rootView = _activity
                        .getLayoutInflater()
                        .inflate(R.layout.layout_dialog_bottom_list_item, parent, false);
            
            Button btn = (Button)rootView.findViewById(R.id.dialog_bottom_item_btn);
            
            final String desc = _btnTextList.get(position);
            btn.setText(desc);
            btn.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The dialog closes before the text is reported, which is the reverse of the
                    // cancel button's order.
                    dismiss();
                    _callback.onClick(desc);
                }
            });
            
            return rootView;
        }
        
    }
}
