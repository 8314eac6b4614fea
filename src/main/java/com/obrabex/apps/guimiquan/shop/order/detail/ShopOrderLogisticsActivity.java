/*
 * Shows the shipping company and waybill number of a shop order on a screen with a fixed title,
 * and its back button closes the screen. onCreate inflates the layout, then reads both values from
 * the launching Intent, then fills the text views, so the extras must be read before init uses
 * them.
 */
package com.obrabex.apps.guimiquan.shop.order.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.libs.common.ui.Tip;

public class ShopOrderLogisticsActivity extends Activity {
    private String companyName = null;
    private String orderNum = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_order_logistics_activity);
        getIntentParams();
        init();
    }
    
    private void getIntentParams() {
        Intent intent = getIntent();
        companyName = intent.getStringExtra("intent_key_company_name");
        orderNum = intent.getStringExtra("intent_key_order_num");
        // Both extras are required; if either is missing, the data-error tip is shown and the
        // activity is asked to finish.
        if(null == companyName || null == orderNum) {
            Tip.show(this, R.string.data_error);
            finish();
        }
    }
    
    private void init() {
        TextView titleView = (TextView)findViewById(R.id.title);
        titleView.setText("物流详情");
        View backBtn = findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        TextView companyNameTV = (TextView)findViewById(R.id.shop_order_logistics_company_name_tv);
        // Each value is shown after a fixed label, so a company extra "X" appears as the company
        // label followed by "X".
        companyNameTV.setText("物流公司：" + companyName);
        TextView orderNumTV = (TextView)findViewById(R.id.shop_order_logistics_order_num_tv);
        orderNumTV.setText("运货单号：" + orderNum);
    }
}
