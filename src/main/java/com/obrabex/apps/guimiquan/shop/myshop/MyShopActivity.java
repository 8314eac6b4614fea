/*
 * Menu screen of the shop section, with a back button and three rows. Clicking a row opens the
 * order list, the collected items or the delivery address screen, and the back button closes this
 * screen. All four views share one click handler that picks the action from the clicked view's id.
 */
package com.obrabex.apps.guimiquan.shop.myshop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.shop.collect.ShopCollectActivity;
import com.obrabex.apps.guimiquan.shop.myshop.address.MyShopCAActivity;
import com.obrabex.apps.guimiquan.shop.order.ShopOrderListActivity;

public class MyShopActivity extends BaseActivity implements OnClickListener{

    private RelativeLayout myShopCollection,myOrderLayout,myConsigneeAddress;
    private ImageButton backBtn;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_shop_activity);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        myShopCollection = (RelativeLayout) findViewById(R.id.my_shop_collection_layout);
        myOrderLayout = (RelativeLayout) findViewById(R.id.my_shop_order_layout);
        myConsigneeAddress = (RelativeLayout) findViewById(R.id.my_consignee_address_layout);
        backBtn = (ImageButton) findViewById(R.id.shop_collect_back);
        
        backBtn.setOnClickListener(this);
        myShopCollection.setOnClickListener(this);
        myOrderLayout.setOnClickListener(this);
        myConsigneeAddress.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the four registered in initViews fall through to default and do nothing.
        switch(v.getId()){
            case R.id.shop_collect_back:
                finish();
                break;
            case R.id.my_shop_order_layout:
                startActivity(new Intent(this,ShopOrderListActivity.class));
                break;
            case R.id.my_shop_collection_layout:
                startActivity(new Intent(this,ShopCollectActivity.class));
                break;
            case R.id.my_consignee_address_layout:
                // The address screen is started without the intent_key_from extra, so its entry
                // value stays 0 there and picking an address does not return a result.
                startActivity(new Intent(this,MyShopCAActivity.class));
                break;
            default:
                break;
        }
    }

}
