/*
 * Shows a shop menu screen with three tappable areas that go back, open the goods list, or open
 * the sell orders. The shop id is read once from the launching intent and is passed only to the
 * goods-list screen.
 */
package com.obrabex.apps.guimiquan.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.shop.detail.ShopDetailActivity;
import com.obrabex.apps.guimiquan.shop.sellorder.ShopSellOrderActivity;

/**
 * One click handler serves all three views, and the view id decides which branch runs.
 */
public class ShopIndexActivity extends BaseActivity implements View.OnClickListener{
	
	private String myShopId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_index);
		initView();
		// Reads the id after the views are wired, which is safe because the id is used only when a
		// click happens.
		initGetIntent();
	}
	
	private void initView(){
		ImageButton backBtn = (ImageButton) findViewById(R.id.shop_index_include_back_btn);
		RelativeLayout goodsList = (RelativeLayout) findViewById(R.id.shop_index_goods_list_layout);
		RelativeLayout myOrderLayout = (RelativeLayout) findViewById(R.id.shop_index_my_order_layout);
		
		backBtn.setOnClickListener(this);
		goodsList.setOnClickListener(this);
		myOrderLayout.setOnClickListener(this);
	}
	
	private void initGetIntent(){
		Intent intent = getIntent();
		if (intent != null) {
			myShopId = intent.getStringExtra("my_shop_id");
			// A missing extra becomes an empty string, so the detail screen always receives a
			// non-null id.
			myShopId = myShopId == null ? "" : myShopId;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.shop_index_include_back_btn:
			finish();
			break;
		//商品列表
		case R.id.shop_index_goods_list_layout:
			Intent intent = new Intent(this, ShopDetailActivity.class);
			intent.putExtra("shop_detail_id_key", myShopId);
			startActivity(intent);
			break;
		//订单列表
		case R.id.shop_index_my_order_layout:
			Intent soldIntent = new Intent(this, ShopSellOrderActivity.class);
			// The order screen is opened without the shop id.
			startActivity(soldIntent);
			break;
		default:
			break;
		}
	}
}
