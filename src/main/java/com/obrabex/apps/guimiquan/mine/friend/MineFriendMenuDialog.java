/*
 * Builds a two-entry menu for one friend: set a remark name, or delete the friend. The menu is
 * made in the constructor, and show() only displays it. Choosing the first entry opens an input
 * dialog filled with the friend's current remark name. Choosing the second entry calls
 * Callback.onDelete. The trimmed text from the input dialog goes to Callback.onRename, and both
 * callback calls are skipped when callback is null.
 */
package com.obrabex.apps.guimiquan.mine.friend;

import android.app.Activity;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.dialog.GmqInputAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqMenuDialog;
import com.obrabex.libs.addressBook.AddressBookData;

import java.util.ArrayList;
import java.util.List;

public class MineFriendMenuDialog {
    private Activity activity;
    private AddressBookData addressBookData;
    private GmqMenuDialog dialog;
    private Callback callback;
    
    public MineFriendMenuDialog(Activity activity, AddressBookData addressBookData, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        this.addressBookData = addressBookData;
        init();
    }
    
    private void init() {
        List<String> list = new ArrayList<String>();
        list.add("设置备注名");
        list.add("删除蜜友");
        // Menu positions follow the order of the list above: 0 is the remark entry and 1 is
        // delete.
        dialog = new GmqMenuDialog(activity, list, new GmqMenuDialog.Callback() {
            @Override
            public void onItemClick(int position) {
                switch(position) {
                case 0:
                    onReMarkname();
                    break;
                case 1:
                    if(null != callback) {
                        callback.onDelete();
                    }
                    break;
                default:
                    break;
                }
            }
            
            @Override
            public void onCancel() {                
            }
        });                
    }
    
    private void onReMarkname() {
        // A new input dialog is built on every choice, so its text always starts from the current
        // remark name.
        GmqInputAlertDialog dialog = new GmqInputAlertDialog(activity
                , activity.getString(R.string.friend_remark_name_title)
                , "确定"
                , "取消"
                , 10
                , new GmqInputAlertDialog.Callback() {
            @Override
            public boolean onOk(String input) {
                // Leading and trailing spaces are removed before the name reaches the callback.
                String remarkName = (input + "").trim();
                if(null != callback) {
                    callback.onRename(remarkName);
                }
                return true;
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.setHint("输入Ta的备注");
        // Without address-book data the field starts empty and shows only the hint.
        if(null != addressBookData) {
            dialog.setText(addressBookData.getRemarkName());
        }
        dialog.show();
    }

    /**
     * Displays the menu built in init(); the constructor must have finished first.
     */
    public void show() {
        dialog.show();
    }
    
    /**
     * Receives the user's choice; the menu itself does not rename or delete.
     */
    public interface Callback {
        void onRename(String remarkName);
        void onDelete();
    }
}
