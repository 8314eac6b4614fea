/*
 * Shows the confirmation screen after an order is placed or paid. It reads a result type and an
 * order id from the launching Intent, binds the views, then fills titles, descriptions and the
 * icon for that type. The check button opens the order detail screen for that id and closes this
 * one.
 */
package com.obrabex.apps.guimiquan.shop.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.shop.order.detail.ShopOrderDetailActivity;

public class ShopOrderSuccActivity extends BaseActivity {
	private TextView titleTxt;
	private TextView descTxt1;
	private TextView descTxt2;
	private TextView descTxt3;
	private ImageView icon;
	
	
	// 0 = order placed, 1 = paid, 2 = paid but status not yet updated
	private int type = 0;
	private String orderId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_order_succ);
		
		getIntentParam();
		init();
		setView();
	}
	private void getIntentParam(){
		Intent intent = getIntent();
		// A missing extra defaults to 0, the order-placed text. A missing order id stays null and
		// is passed on as is.
		type = intent.getIntExtra("intent_key_type", 0);
		orderId = intent.getStringExtra("intent_key_orderid");
	}
	private void init(){
		titleTxt = (TextView) findViewById(R.id.header_text);
		descTxt1 = (TextView) findViewById(R.id.shop_order_desc1);
		descTxt2 = (TextView) findViewById(R.id.shop_order_desc2);
		descTxt3 = (TextView) findViewById(R.id.shop_order_desc3);
		icon = (ImageView) findViewById(R.id.shop_order_icon);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		findViewById(R.id.shop_order_check_btn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				goToShopOrderDetailActivity();
			}
		});
	}
	private void goToShopOrderDetailActivity() {
		Intent intent = new Intent(this, ShopOrderDetailActivity.class);
		intent.putExtra("orderId", orderId);
		startActivity(intent);
		// Finishing here means Back from the detail screen does not return to this confirmation.
		finish();
		
	}
	private void setView() {
		// Type values outside 0 to 2 leave the texts as the layout defines them.
		switch(type){
		case 0:
			titleTxt.setText("订单提交成功");
			descTxt1.setText("订单提交成功！");
			descTxt2.setText("请你收到货后向快递公司支付");
			break;
		case 1:
			// Both paid outcomes record the same count event.
			MtaNewCfg.count(this, "v190_guimi_replySuc_pv");
			
			titleTxt.setText("支付成功");
			descTxt1.setText("支付成功！");
			descTxt2.setText("商家已经收到了你的货款，请等待商家发货。");
			break;
		case 2:
			MtaNewCfg.count(this, "v190_guimi_replySuc_pv");
			
			titleTxt.setText("支付成功");
			descTxt1.setText("支付成功！");
			descTxt2.setText("支付已成功!请耐心等待商家发货。订单状态5分钟内将改为等待发货。");
			// Only the status-not-yet-updated case shows the third line and replaces the icon.
			descTxt3.setVisibility(View.VISIBLE);
			descTxt3.setText("请勿重复支付！如果付款后订单状态长时间未更改，请联系小秘书！");
			icon.setImageResource(R.drawable.shop_order_error);
			break;
		}
	}
}
