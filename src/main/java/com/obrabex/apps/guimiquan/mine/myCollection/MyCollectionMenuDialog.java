/*
 * Offers a one-entry menu for a collected item and, after a confirmation dialog, asks the server
 * to remove the item from the collection. The constructor builds the menu through init, so show
 * can be called right away. Picking the entry opens the alert, and confirming it calls
 * delete(entity). The outcome is shown as a toast and reported through CollectionCallback.
 */
package com.obrabex.apps.guimiquan.mine.myCollection;

import android.app.Activity;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqMenuDialog;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpListener;
import com.obrabex.apps.guimiquan.mine.MineDataMaker;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyCollectionMenuDialog {
    private Activity            activity;
    private BaseItemEntity      entity;
    private GmqMenuDialog       dialog;
    private CollectionCallback  callback;
    
    public MyCollectionMenuDialog(Activity activity, BaseItemEntity entity, CollectionCallback callback) {
        this.activity   = activity;
        this.entity = entity;
        this.callback   = callback;
        init();
    }
    
    public void show() {
        dialog.show();
    }
    
    private void init() {
        List<String>    dataList    = new ArrayList<String>();
        dataList.add("取消收藏");
        dialog  = new GmqMenuDialog(activity, dataList, new GmqMenuDialog.Callback() {
            
            @Override
            public void onItemClick(int position) {
                // Only position 0 exists in the list built above, so any other position does
                // nothing.
                if (position == 0) {
                    delete();
                }
            }

            @Override
            public void onCancel() {
                //nothing
            }
        });
    }
    
    private void delete() {
        GmqAlertDialog  alertDialog = new GmqAlertDialog(activity, "不再收藏此条内容？", "确定", "取消",
                new GmqAlertDialog.Callback() {
                    @Override
                    public boolean onOk() {
                        // Passes the entity field, set at construction, to the overload that sends
                        // the cancel request.
                        MyCollectionMenuDialog.this.delete(entity);
                        return true;
                    }

                    @Override
                    public void onCancel() {
                        //nothing
                    }
                });
        alertDialog.show();
    }
    
    private void delete(BaseItemEntity entity) {
        MineDataMaker   maker   = new MineDataMaker();
        maker.cancleSave(activity, entity, new HttpListener() {
            
            @Override
            public void onReceive(int statusCode, JSONObject jsonObj) {
                // Any reply that reaches onReceive counts as success, whatever statusCode holds.
                // The callback is optional and is skipped when null.
                Tip.show(activity, R.string.my_collection_delete_succ);
                if (null != callback) {
                    callback.onDeletedSucc();
                }
            }
            
            @Override
            public void onError() {
                // Failure only shows a toast; the callback is not told.
                Tip.show(activity, R.string.my_collection_delete_fail);
            }
        });
    }
    
    public interface CollectionCallback {
        public void onDeletedSucc();
    }
}
