/*
 * Shows the current user's sell orders in a pull-to-refresh list backed by a per-user DeadList
 * cache. onCreate binds the views, loads any cached orders, attaches an adapter that reads the
 * same sellOrderEntities list, and starts a refresh. Pulling down reloads the list, and pulling up
 * fetches the orders after the last shown orderId. Each successful result passes through setData,
 * which keeps the rows and the cache in step before the adapter is notified. The empty,
 * network-error and loading panels are switched by the show/hide helpers, depending on whether any
 * rows are held and whether the device is online.
 */
package com.obrabex.apps.guimiquan.shop.sellorder;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.shop.order.ShopOrderModel;
import com.obrabex.apps.guimiquan.shop.order.entity.ShopOrderEntity;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.container.DeadList;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;

public class ShopSellOrderActivity extends BaseActivity {

    private final String TAG = ShopSellOrderActivity.class.getSimpleName();
    
    private ShopOrderModel shopOrderModel;

    private LinearLayout sellOrderEmptyLayout = null;
    private ScrollListView scrollListView = null;
    private LinearLayout sellOrderNetLayout = null;    
    private LinearLayout sellOrderLoadingLayout = null;
    private TextView sellOrderNetTipsText = null;
    private TextView sellOrderLoadingText = null;
    private ShopSellOrderAdapter sellOrderAdapter = null;
    /**
     * Shared with the adapter by reference. It is only ever cleared and refilled, never
     * reassigned, so notifyDataSetChanged sees each change.
     */
    private List<ShopOrderEntity> sellOrderEntities = new ArrayList<ShopOrderEntity>();

    /**
     * Stays null when no user is logged on, and results are then kept only in memory.
     */
    private DeadList<ShopOrderEntity> deadCache = null;

    /**
     * Tells setData whether to append to the current rows or to replace them.
     */
    private final int FLAG_GET_MORE = 1;
    private final int FLAG_REFRESH = 2;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        
        setContentView(R.layout.shop_seller_order_layout); 
        
        // Must run before initScrollView, which uses the scrollListView and shopOrderModel set up
        // here.
        initView();
        
        initScrollView();

        loadingAgain();
        backImg();
    }
    
    
    private void initView() {
        sellOrderNetLayout = (LinearLayout) findViewById(R.id.seller_order_net_layout);
        sellOrderEmptyLayout = (LinearLayout) findViewById(R.id.seller_order_list_empty_layout);
        scrollListView = (ScrollListView) findViewById(R.id.seller_order_refreshListView);
        sellOrderLoadingLayout= (LinearLayout) findViewById(R.id.seller_order_loading_layout);
        sellOrderLoadingText = (TextView) findViewById(R.id.seller_order_loading_text);
        sellOrderNetTipsText = (TextView) findViewById(R.id.seller_order_net_tips_text);
        
        shopOrderModel = new ShopOrderModel(ShopSellOrderActivity.this, true);
    }

    private void initCacheData() {
        LoginBusiness loginBusiness = new LoginBusiness(this);
        if (loginBusiness.isLogon()) {
            Account account = loginBusiness.getAccount();
            // The cache name includes the uid, so each account reads and writes its own stored
            // orders.
            String deadCacheName = account.getUid() + "_" + GmqConst.DEAD_LIST_CACHE_SELLER_ORDER_DATA;
            deadCache = new DeadList<ShopOrderEntity>(this, deadCacheName,200,null);
            List<ShopOrderEntity> entities = deadCache.getList();
            SwitchLogger.d(TAG , " cache data size：" + entities.size() + "，deadCacheName：" + deadCacheName);
            // Cached rows are shown at once, before the network refresh started by initScrollView
            // comes back.
            if(entities != null && entities.size() > 0) {
                sellOrderEntities.clear();
                sellOrderEntities.addAll(entities);
                entities.clear();
                hideEmptyLayout();
            }
        }        
    }

    /**
     * A null list changes nothing. A refresh clears both the rows and the cache before appending,
     * and a get-more only appends. With 20 rows, a refresh returning 10 leaves 10 rows, and a
     * following get-more returning 10 gives 20.
     */
    private void setData(List<ShopOrderEntity> entities, int flag) {
        if (entities != null) {     
            if (FLAG_REFRESH == flag) {
                sellOrderEntities.clear();              
                if (deadCache != null) {
                    deadCache.clear();
                    SwitchLogger.e(TAG, TAG+"deadCache.clear()");
                }
            }
            sellOrderEntities.addAll(entities);  
            if (deadCache != null) {
                deadCache.addAll(entities);
                SwitchLogger.e(TAG, TAG+"deadCache.addAll size = " + deadCache.getList().size());
            }
            
            // The empty panel is chosen from the total row count, not from this batch's size, so
            // an empty get-more page keeps the list visible.
            if(sellOrderEntities.size() > 0 ) {
                hideEmptyLayout(); 
            } else {
                showEmptyLayout();
            }
            
        }
    }
    
    private void initScrollView() {
        
        // The cache is read before the adapter is built, so the adapter starts out with the cached
        // rows.
        initCacheData();
        
        sellOrderAdapter = new ShopSellOrderAdapter(this, sellOrderEntities);
        scrollListView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {

            @Override
            public void onTopAction() {
                dataRefresh();
            }
            
            @Override
            public void onBottomAction() {
                dataGetMore();
            }
        });
        scrollListView.getRefreshableView().setAdapter(sellOrderAdapter);
        scrollListView.lockPullDownUntilRequestBack();
        
        dataRefresh();
    }

    private void dataRefresh() {
        // When offline, no request is sent and the failure path runs directly after this tip.
        if(!NetUtil.isConnected(this)){
            Resources resources = getResources();
            String tips = resources.getString(R.string.no_available_network);
            Tip.show(this, tips);
            dataRefreshFail();
        } else {        
            scrollListView.onTopAction();
            // Sends an empty orderId, the same value dataGetMore sends when no rows are held, and
            // the result replaces all rows through FLAG_REFRESH.
            shopOrderModel.getOrderListFromInternet ("", new ShopOrderModel.Callback() {
                @Override
                public void onGetOrderList(boolean isSuccess, List<ShopOrderEntity> list) {
                    if (isSuccess) {
                        dataRefreshSuccess(list);
                    } else {
                        dataRefreshFail();
                    }
                }
        
            });
        }
    }

    private void dataRefreshSuccess(List<ShopOrderEntity> entities) {    
        setData(entities, FLAG_REFRESH);
        sellOrderAdapter.notifyDataSetChanged();
        scrollListView.onTopActionSuccess(entities.size());
        
    }

    private void dataRefreshFail() {
        scrollListView.onTopActionFailed();
        // Rows already on screen are kept and only a tip is shown. With no rows, the loading panel
        // gives way to the network panel, whose message depends on whether the device is online.
        if (sellOrderEntities.size() > 0) {            
            Resources resources = getResources();
            String tips = resources.getString(R.string.no_available_network);
            Tip.show(this, tips);
        } else {
            hideLoadingLayout();
            SwitchLogger.e(TAG ,TAG+" datarefresh fail not net...");
            if(!NetUtil.isConnected(this)) {
                showNetLayout(false);
            } else {
                showNetLayout(true);
            }
        }
        
    }
    

    private void dataGetMore() {
        scrollListView.onBottomAction();
        String orderId = "";
        // The orderId of the last held row is the cursor. With 20 rows, the orderId at index 19 is
        // sent; with no rows, an empty string is sent.
        if (sellOrderEntities.size() > 0) {
            orderId = sellOrderEntities.get(sellOrderEntities.size() - 1).orderId;
        }
        shopOrderModel.getOrderListFromInternet (orderId, new ShopOrderModel.Callback() {
            @Override
            public void onGetOrderList(boolean isSuccess, List<ShopOrderEntity> list) {
                if (isSuccess) {
                    dataGetMoreSuccess(list);
                } else {
                    dataGetMoreFail();
                }
            }
    
        });
    }
    
    private void dataGetMoreSuccess(List<ShopOrderEntity> entities) {
        setData(entities, FLAG_GET_MORE);
        sellOrderAdapter.notifyDataSetChanged();
        scrollListView.onBottomActionSuccess(entities.size());
    }
    
    private void dataGetMoreFail() {
        scrollListView.onBottomActionFailed();
        // Makes the same choice as dataRefreshFail, except that the loading panel is left as it
        // is.
        if (sellOrderEntities.size() > 0) {
            Tip.show(this, R.string.no_available_network);
        } else{
            if(!NetUtil.isConnected(this)) {
                SwitchLogger.d(TAG ,TAG+" dataGetMoreFail fail not net...");
                showNetLayout(false);
            } else {
                showNetLayout(true);
            }
            
        }
    }

    private void showNetLayout(boolean isConnect) {
        sellOrderEmptyLayout.setVisibility(View.GONE);
        sellOrderNetLayout.setVisibility(View.VISIBLE);
        // True means the device is online but the request failed, so the server message is used;
        // false selects the network message.
        int resourceId = (isConnect ? R.string.server_not_connected_please_check: R.string.network_not_connected_please_check);
        Resources resources = getResources();
        sellOrderNetTipsText.setText(resources.getString(resourceId));

    }

    private void hideNetLayout() {        
        sellOrderNetLayout.setVisibility(View.GONE);
    }

    private void showEmptyLayout() {
        sellOrderEmptyLayout.setVisibility(View.VISIBLE);
        hideNetLayout();
        hideLoadingLayout();
    }

    private void hideEmptyLayout() {
        sellOrderEmptyLayout.setVisibility(View.GONE);
        hideNetLayout();
        hideLoadingLayout();
    }
    
    private void showLoadingLayout() {
        sellOrderLoadingLayout.setVisibility(View.VISIBLE);
        // The loading text's background must be an AnimationDrawable, or this cast throws.
        AnimationDrawable animation = (AnimationDrawable) sellOrderLoadingText.getBackground();
        animation.start();
    }
    
    private void hideLoadingLayout() {
        sellOrderLoadingLayout.setVisibility(View.GONE);
    }
     
    private void backImg() {
        ImageButton backBtn = (ImageButton) findViewById(R.id.seller_order_title_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShopSellOrderActivity.this.finish();
            }
        });
    }


    private void loadingAgain() {
        TextView sellOrderLoadingAgain = (TextView) findViewById(R.id.seller_order_loading_again_btn);
        // Retry button on the network panel. When offline it only shows a tip. When online it
        // swaps the network panel for the loading panel and refreshes, and the loading panel is
        // hidden again by setData's panel switch or by dataRefreshFail once the result arrives.
        sellOrderLoadingAgain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!NetUtil.isConnected(ShopSellOrderActivity.this)){
                    Tip.show(ShopSellOrderActivity.this, R.string.no_available_network);
                } else {
                    hideNetLayout();
                    showLoadingLayout();
                    scrollListView.lockPullDownUntilRequestBack();
                    dataRefresh();
                }                
            }
        });
        
    }
}
