/*
 * Base for list pop-ups anchored to a view. A subclass supplies the adapter, background, list
 * layout, position setup and placement, and this class wires them into a PopupWindow. The
 * constructor builds everything in a fixed order, so show() only has to hand the finished popup
 * and the anchor view to showDialog. Tapping a row or pressing back closes the popup, and a row
 * tap then reports its position through Callback.
 */
package com.obrabex.apps.guimiquan.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obrabex.apps.guimiquan.R;

import java.util.List;

/**
 * 下拉列表弹出框基类
 *
 */
public abstract class AbsDropDownDialog implements AdapterView.OnItemClickListener {    
    
    private Activity activity = null;    
    private View parentView = null;
    
    private View contentView = null;
    private ListView listView = null;
                
    private PopupWindow popupWindow = null;
    
    private Callback callback = null;
    
    private BaseAdapter adapter = null;
    private List data = null;
    
    /**
     * The subclass hooks run inside this constructor, before any subclass field initializer has
     * run, so overrides must not depend on subclass instance fields. The adapter is made first
     * because setupView attaches it to the list. The popup is built after setupView because it
     * wraps contentView.
     */
    public AbsDropDownDialog(Activity activity, View parentView, List data, Callback callback) {             
        this.activity = activity;
        this.parentView = parentView;
        this.callback = callback;        
        this.data = data;
                
        adapter = getAdapter(activity, data);
                
        setupView();
        setupPopupWindow();
        setupDialogPosition(activity);
    }
    
    private void setupView() {        
        contentView = LayoutInflater.from(activity).inflate(R.layout.f_dropdownlist, null);
        contentView.setBackgroundResource(getBackgroundResId());
                        
        listView = (ListView)contentView.findViewById(R.id.fddl_list);
        setupListViewlayout(listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        
        // Because the popup is focusable, the back key is handled here: it closes the popup and is
        // consumed. Other keys are left unhandled.
        contentView.setOnKeyListener(new View.OnKeyListener() {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                                
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                
                return false;
            }
        });
    }
    
    private void setupPopupWindow() {
        popupWindow = new PopupWindow(contentView,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The popup gets a non-null background, is told about touches outside its bounds, and
        // takes focus so it can receive the back key.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), (Bitmap)null));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);    
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup closes first, and then the row position is reported. callback must be
        // non-null, since it is called without a check.
        dismiss();
        
        callback.onClick(position);
    }
    
    public void dismiss() {
        if (popupWindow == null || !popupWindow.isShowing()) {
            return;
        }
        
        popupWindow.dismiss();
    }
    
    public void show() {
        if (popupWindow == null) {
            return;
        }
        
        showDialog(popupWindow, parentView);
    }
    
    /**
    * 返回list适配器
    */
    protected abstract BaseAdapter getAdapter(Activity activity, List data);
    
    /**
     * 返回list背景
     * @return
     */
    protected abstract int getBackgroundResId();
    
    /**
    * 显示弹出框
    * @param popupWindow
    * @param v 参考view
    */
    protected abstract void showDialog(PopupWindow popupWindow, View v);
    
    /**
    * 设置列表布局
    */
    protected abstract void setupListViewlayout(ListView listView);
        
    /**
     * 设置Dialog位置
     */
    protected abstract void setupDialogPosition(Activity activity);
    
    public interface Callback {
        /**
         * 点击项
         * @param position
         */
        public void onClick(int position);
    }
}
