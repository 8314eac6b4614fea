/*
 * Shows the buyer's shop orders in a pull-to-refresh list, reloading the first page on each resume
 * and appending further pages when the bottom is reached. Both loads go through ShopOrderModel
 * with a lastOrderId cursor, and their callbacks change the list field and notify the adapter. A
 * tap opens the order's detail screen; a long press asks to confirm deletion through
 * ShopOrderDataMaker, or shows a notice for statuses that cannot be deleted. A failed refresh
 * swaps the list for a retry layout whose tap restores the list and refreshes again.
 */
package com.obrabex.apps.guimiquan.shop.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.shop.order.detail.ShopOrderDetailActivity;
import com.obrabex.apps.guimiquan.shop.order.entity.ShopOrderEntity;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopOrderListActivity
        extends BaseActivity {
    
    private ShopOrderListAdapter adapter;
    /**
     * The adapter is built on this list in initData, and every change to it here is followed by
     * adapter.notifyDataSetChanged().
     */
    private List<ShopOrderEntity> list;
    private ScrollListView        listView;
    private ShopOrderModel        shopOrderModel;
    private RelativeLayout        emptyLayout;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initListView uses the views found in initViews and the adapter made in
        // initData.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_order_list_layout);
        
        initViews();
        initData();
        initListView();
    }
    
    @Override
    protected void onResume() {
        // Runs on every resume, so coming back from the detail screen reloads from the first page.
        super.onResume();
        listView.lockPullDownUntilRequestBack();
        dataRefresh();
    }
    
    protected void initViews() {
        listView = (ScrollListView) findViewById(R.id.shop_order_list_scrollListView);
        emptyLayout = (RelativeLayout) findViewById(R.id.shop_order_list_empty_layout);
        
        ImageButton backButton = (ImageButton) findViewById(R.id.shop_top_backImgBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    protected void initData() {
        list = new ArrayList<ShopOrderEntity>();
        adapter = new ShopOrderListAdapter(this, list);
        shopOrderModel = new ShopOrderModel(this, false);
    }
    
    private void initListView() {
        listView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
            
            @Override
            public void onTopAction() {
                dataRefresh();
            }
            
            @Override
            public void onBottomAction() {
                dataGetMore();
            }
        });
        listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view,
                                    int position,
                                    long id) {
                // Positions past the end of the loaded orders are ignored.
                if (position < list.size()) {
                    Intent intent = new Intent();
                    intent.setClass(ShopOrderListActivity.this, ShopOrderDetailActivity.class);
                    intent.putExtra("orderId", list.get(position).orderId);
                    startActivity(intent);
                }
            }
        });
        listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            
            @Override
            public boolean onItemLongClick(AdapterView<?> parent,
                                           View view,
                                           int position,
                                           long id) {
                if (position < list.size()) {
                    final ShopOrderEntity shopOrderEntity = list.get(position);
                    // Statuses 2 and 11 get only a notice that the order cannot be deleted; every
                    // other status opens the delete confirmation.
                    switch(shopOrderEntity.orderStatus) {
                        case 2:
                        case 11:
                            showDisableDialog();
                            break;
                        default:
                            showDeleteDialog(shopOrderEntity);
                            break;
                    }
                }
                // Returning true consumes the long press, so the list does not also handle it as a
                // click.
                return true;
            }
        });
        listView.getRefreshableView().setAdapter(adapter);
    }
    
    protected void dataRefresh() {
        // Hidden first so an empty layout left by an earlier empty result does not stay over a new
        // load.
        emptyLayout.setVisibility(View.GONE); 
        listView.onTopAction();
        ShopOrderModel.Callback callback = new ShopOrderModel.Callback() {
            
            @Override
            public void onGetOrderList(boolean isSuccess, List<ShopOrderEntity> list) {
                if (isFinishing() == false) {
                    if (isSuccess) {
                        dataRefreshSuccess(list);
                    }
                    else {
                        dataRefreshFailed();
                    }
                }
            }
        };
        // The empty cursor asks for the first page.
        shopOrderModel.getOrderListFromInternet("", callback);
    }
    
    private void dataRefreshSuccess(List<ShopOrderEntity> adds) {
        // An empty result shows the empty layout but still clears the old rows and reports zero to
        // the list view.
        if (adds == null || adds.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE); 
        }
        list.clear();
        list.addAll(adds);
        adapter.notifyDataSetChanged();
        listView.onTopActionSuccess(adds.size());
        // Back to the top, since the whole content was replaced.
        listView.getRefreshableView().setSelection(0);
    }
    
    private void dataRefreshFailed() {
        GmsDataMaker.showConnectedErrorTip(this);
        listView.onTopActionFailed();
        // Each failure sets a new click listener on the reset text, replacing the one from an
        // earlier failure.
        listView.setVisibility(View.GONE);
        final RelativeLayout failedLayout = (RelativeLayout) findViewById(R.id.guimishuo_my_failed_layout);
        failedLayout.setVisibility(View.VISIBLE);
        TextView resetTxt = (TextView) findViewById(R.id.guimishuo_my_failed_resetTxt);
        resetTxt.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Reverses the failure layout, then locks pull-down before refreshing, as onResume
                // does.
                failedLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                listView.lockPullDownUntilRequestBack();
                dataRefresh();
            }
        });
    }
    
    private void dataGetMore() {
        listView.onBottomAction();
        ShopOrderModel.Callback callback = new ShopOrderModel.Callback() {
            
            @Override
            public void onGetOrderList(boolean isSuccess, List<ShopOrderEntity> list) {
                if (isFinishing() == false) {
                    if (isSuccess) {
                        dataGetMoreSuccess(list);
                    }
                    else {
                        dataGetMoreFailed();
                    }
                }
            }
        };
        // The cursor is the id of the last loaded order; with no orders it stays empty, and the
        // request becomes the same as a refresh.
        String lastOrderId = "";
        if (list.size() > 0) {
            lastOrderId = list.get(list.size() - 1).orderId;
        }
        shopOrderModel.getOrderListFromInternet(lastOrderId, callback);
    }
    
    private void dataGetMoreSuccess(List<ShopOrderEntity> adds) {
        // Appended, never replaced, so pages stack in the order the server returns them.
        list.addAll(adds);
        adapter.notifyDataSetChanged();
        listView.onBottomActionSuccess(adds.size());
    }
    
    private void dataGetMoreFailed() {
        GmsDataMaker.showConnectedErrorTip(this);
        listView.onBottomActionFailed();
    }
    
    private void showDeleteDialog(final ShopOrderEntity shopOrderEntity) {
        String tip = "";
        switch(shopOrderEntity.orderStatus) {
            // Status 1 gets the text that also mentions cancelling, statuses 3, 4, 12 and 13 the
            // plain delete text, and any other status keeps the initial tip.
            case 1:
                tip = "你确定删除当前订单么？\n删除后，订单将被取消，并且永久删除。你将无法再次查看该订单请，谨慎操作！";
                break;
            case 3:
            case 4:
            case 12:
            case 13:
                tip = "你确定删除当前订单么？\n删除后，订单将被永久删除。你将无法再次查看该订单请，谨慎操作！";
                break;
        }
        GmqAlertDialog dialog = new GmqAlertDialog(this, tip, "确定", "取消",
                new GmqAlertDialog.Callback() {

                    @Override
                    public boolean onOk() {
                        // The delete request is sent only on confirm; cancel does nothing.
                        deleteOrder(shopOrderEntity.orderId);
                        return false;
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        dialog.show();
    }
    
    private void showDisableDialog() {
        GmqAlertDialog dialog = new GmqAlertDialog(this, "等待发货订单不能删除哦，如需退款换货请及时与店主联系。", "确定",
                null, new GmqAlertDialog.Callback() {

                    @Override
                    public boolean onOk() {
                        return false;
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        dialog.show();
    }
    
    /**
     * Deletes on the server and, on success, drops the loaded order with the same id; on failure
     * the list stays as it is and a network tip is shown.
     */
    private void deleteOrder(final String orderId) {
        HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {
            
            @Override
            public void onSuccess(Object obj) {
                Tip.show(ShopOrderListActivity.this, "订单已删除！");
                for (int i=0;i<list.size();i++) {
                    // Stops at the first match, so if two loaded orders shared an id only one row
                    // goes.
                    if (list.get(i).orderId.equals(orderId)) {
                        list.remove(i);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }
            
            @Override
            public void onError(int ret) {
                Tip.show(ShopOrderListActivity.this, "订单删除失败，请检查您的网络！");
            }
            
            @Override
            public Object doParse(JSONObject jsonObj) throws JSONException {
                // No payload is parsed, and onSuccess does not read its argument.
                return null;
            }
        };
        // A fresh map and data maker per call; deleteOrder adds the auth values and orderId to the
        // map.
        Map<String, String> params = new HashMap<String, String>();
        ShopOrderDataMaker shopOrderDataMaker = new ShopOrderDataMaker();
        shopOrderDataMaker.deleteOrder(this, "/mobi/v6/shop/buyer_order_delete.json", params, listener, orderId);
    }
}
