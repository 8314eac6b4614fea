/*
 * Shows a centered list of strings and reports which row was tapped or that the menu was
 * cancelled. The constructor calls init(), which inflates the layout, builds the dialog, then
 * binds the list to an adapter over strList. Rows map one-to-one to strList indices, and the
 * adapter reads the list on every call, so the list contents must stay in step with what is shown.
 * The callback is invoked without null checks, so it must be non-null.
 */
package com.obrabex.apps.guimiquan.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.libs.common.ui.DialogFactory;

import java.util.List;

public class GmqMenuDialog {

    private Activity _activity = null;
    private Dialog _dialog = null;
    private View _view = null;
    /**
     * Kept as a field so the row holder can inflate item layouts after init() has returned.
     */
    private LayoutInflater _inflater = null;
    private List<String> _strList = null;
    private Callback _callback = null;
    
    /**
     * onItemClick receives the row position, which equals the index into strList. onCancel comes
     * only from the dialog being cancelled, such as by a back press or an outside touch.
     */
    public interface Callback {
        public void onItemClick(int position);
        public void onCancel();
    }
    
    public GmqMenuDialog(Activity activity, List<String> strList, Callback callback) {
        _activity = activity;
        _strList = strList;
        _callback = callback;
        init();
    }
    
    private void init() {
        _inflater = (LayoutInflater)_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _view = _inflater.inflate(R.layout.gmq_menu_dialog, null);
        
        initDialog();
        initListView();
    }
    
    private void initDialog() {
        _dialog = DialogFactory.createCenterDialog(_activity, _view, R.style.dialogNoTitle, LayoutParams.WRAP_CONTENT, 0.50F, true);
        // Tapping outside the dialog cancels it, and that cancel reaches onCancel through the
        // listener below.
        _dialog.setCanceledOnTouchOutside(true);
        _dialog.setOnCancelListener(new OnCancelListener(){

            @Override
            public void onCancel(DialogInterface dialog) {
                _callback.onCancel();
            }
            
        });
    }
    
    private void initListView() {
        ListView listView = (ListView)_view.findViewById(R.id.gmq_menu_dialog_listview);
        listView.setAdapter(new GmqMenuAdapter());
        listView.setOnItemClickListener(new OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // dismiss() does not fire the cancel listener, so choosing a row produces
                // onItemClick only, never onCancel as well.
                _dialog.dismiss();
                _callback.onItemClick(position);
            }
        });
    }
        
    public void show() {
        _dialog.show();
    }
    
    /**
     * Holds an inflated row and its label so a recycled row skips the findViewById lookup.
     */
    private class GmqMenuItemView {
        public View view = null;
        public TextView label = null;
        
        public GmqMenuItemView() {
            view = _inflater.inflate(R.layout.gmq_menu_dialog_item, null);
            label = (TextView)view.findViewById(R.id.menu_dialog_item_label_txt);
        }
    }
    
    private class GmqMenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return _strList.size();
        }

        @Override
        public Object getItem(int position) {
            return _strList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so an id stays tied to a string only while strList
            // keeps its order.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GmqMenuItemView itemView = null;
            View view = null;
            // A fresh row is inflated and its holder stored as the tag. A recycled convertView
            // returns its holder through getTag, and only the label text is rebound. For example,
            // a row first used for position 0 can be reused for position 8 and then shows
            // strList.get(8).
            if (convertView == null) {
                itemView = new GmqMenuItemView();
                view = itemView.view;
                view.setTag(itemView);
            } else {
                view = convertView;
                itemView = (GmqMenuItemView) view.getTag();
            }
            
            itemView.label.setText(_strList.get(position));
            
            return view;
        }
        
    }
}
