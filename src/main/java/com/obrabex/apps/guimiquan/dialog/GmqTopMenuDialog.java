/*
 * Shows a drop-down menu of MenuEntity rows in a PopupWindow placed at the top-right of a parent
 * view, and reports which row was tapped. The constructor inflates the layout, binds the inner
 * adapter and item listener, sets up the popup and computes its offsets, so show() only has to
 * position it. Tapping a row closes the popup and then passes the row index to Callback.onClick.
 * The back key also closes it.
 */
package com.obrabex.apps.guimiquan.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;

import java.util.ArrayList;
import java.util.List;

public class GmqTopMenuDialog implements AdapterView.OnItemClickListener {

    private Activity activity;
    private PopupWindow popupWindow;
    private View contentView;
    private View parentView;
    private ListView listView;
    /**
     * This empty list is replaced in the constructor by the caller's list, which the adapter reads
     * directly.
     */
    private List<MenuEntity> data = new ArrayList<MenuEntity>();
    private OverFlowAdapter adapter;
    private Callback callback;
    
    /**
     * Pixel offsets for showAtLocation, computed once in the constructor by calculateOffsetXY.
     */
    private int offsetX;
    private int offsetY;
    
    public GmqTopMenuDialog(Activity activity, View parentView, List<MenuEntity> data, Callback callback)
    {
        this.activity = activity;
        this.callback = callback;
        
        contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_over_flow,null);
        listView = (ListView)contentView.findViewById(R.id.dialog_over_flow_listview);
        // The list reference is stored as given, so the adapter shows whatever that list holds.
        this.data = data;
        adapter = new OverFlowAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        this.parentView = parentView;
    
        popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // An empty bitmap background, together with outside-touchable and focusable, lets the
        // popup take key events and close when the user touches outside it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources(),(Bitmap) null));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        
        //返回键关闭菜单
        contentView.setOnKeyListener(new View.OnKeyListener() {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isHandle = false;
                // Only the back key is consumed by returning true; every other key passes through.
                // Both key down and key up reach here, and the second dismiss() is a no-op because
                // of its isShowing check.
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    isHandle = true;
                }
                return isHandle;
            }
        });
        
        // Runs after the popup is built and reads the window frame as it is at construction time.
        calculateOffsetXY();
        
        
    }
    
    public void dismiss(){
        // The guard makes repeated calls harmless, for example from both back-key events.
        if(popupWindow!= null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }
    
    public void show(){
        if (popupWindow != null) {
            showDropDown();
        }
    }

    private void showDropDown() {
        // With TOP|RIGHT gravity, offsetX is measured leftward from the right edge and offsetY
        // downward from the top.
        popupWindow.showAtLocation(parentView, Gravity.TOP|Gravity.RIGHT, offsetX, offsetY);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The popup is closed before the callback runs, and position is the index into data.
        dismiss();
        callback.onClick(position);
    }

    private void calculateOffsetXY() {
        Rect rectangle= new Rect();
        Window window= activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

        // The top of the visible display frame is taken as the status bar height.
        int statusBarHeight= rectangle.top;
        offsetX = activity.getResources().getDimensionPixelSize(R.dimen.overflow_offset_x);
        // For example, a frame top of 50 px and a title height of 96 px give 50 + 96 - 25 = 121
        // px.
        offsetY = statusBarHeight + activity.getResources().getDimensionPixelSize(R.dimen.title_height) - 25;
    }
    
    //定义回调函数
    public interface Callback {
        void onClick(int position);//声明一个回调方法
    }

    private class OverFlowAdapter extends BaseAdapter
    {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public MenuEntity getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the layout is inflated only when there is no view to reuse.
            // Text and icon are set on every call so a reused row shows no stale content.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_dialog_over_flow, parent, false);
            }
            MenuEntity entity = getItem(position);
            TextView descTxt = (TextView) convertView.findViewById(R.id.dialog_over_flow_item_txt);
            descTxt.setText(entity.getDesc());
            // Puts the entry's icon to the left of the text. A 0 for the other sides means no
            // drawable there.
            descTxt.setCompoundDrawablesWithIntrinsicBounds(entity.getResId(), 0,
                    0, 0);
            return convertView;
        }

    }
}
