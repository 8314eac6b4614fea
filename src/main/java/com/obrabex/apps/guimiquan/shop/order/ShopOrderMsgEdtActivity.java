/*
 * Screen where the user reviews orders and submits them. It reads either a single-goods entity or
 * a list of order entities from the launching intent. It then builds the view and its logic
 * object, fills the list and the total price, and wires each button to the logic. Activity results
 * and the back key are handed on to the same logic object.
 */
package com.obrabex.apps.guimiquan.shop.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.shop.ShopAsynImageLoader;
import com.obrabex.libs.common.ui.Tip;

import java.util.List;

public class ShopOrderMsgEdtActivity extends BaseActivity {
    
    private ShopOrderMsgEdtView shopOrderMsgEdtView;
    private ShopOrderMsgEdtLogic shopOrderMsgEdtLogic;
    
    /**
     * 4098 is the fallback used when the intent lacks the extra; the value only matters as the
     * argument passed to onBack.
     */
    private int from = 4098;
    private List<OrderEntity> orderEntities = null;
    private OrderSingleGoodsEntity orderSingleGoodsEntity = null;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.shop_order_msg_edt_activity);
        // Must run before init, which reads the fields filled here.
        getIntentParam();
        init();
        initListener();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The image loader is cleared statically on destroy, so anything it still holds is
        // released along with this screen.
        ShopAsynImageLoader.clear();
    }
    
    private void getIntentParam(){
        Intent intent = getIntent();
        if (intent != null) {
            from = intent.getIntExtra("shop_order_intent_key_from", 4098);
            orderSingleGoodsEntity = (OrderSingleGoodsEntity)intent.getSerializableExtra("shop_order_intent_key_order_entity");
            orderEntities = intent.getParcelableArrayListExtra("shop_order_intent_key_order_entites");
        }
    }
    
    private void init(){
        shopOrderMsgEdtView = new ShopOrderMsgEdtView(this);
        shopOrderMsgEdtLogic = new ShopOrderMsgEdtLogic(this, shopOrderMsgEdtView);
        // When a single-goods entity was passed, it decides the pay-type view and replaces any
        // list from the intent with entities the logic derives from it. If neither extra was
        // present, orderEntities stays null and is passed as null to setListView and
        // getTotalPrice.
        if(orderSingleGoodsEntity != null){
            shopOrderMsgEdtLogic.setPayTypeView(orderSingleGoodsEntity.getCashPayAvailable());
            orderEntities = shopOrderMsgEdtLogic.getOrderEntities(orderSingleGoodsEntity);
        }
        shopOrderMsgEdtView.setListView(orderEntities);
        shopOrderMsgEdtView.setTotalPriceView(shopOrderMsgEdtLogic.getTotalPrice(orderEntities));
    }
    
    private void initListener(){
        shopOrderMsgEdtView.getFinishBtn().setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Submitting is refused while the delivery address is still being fetched; the tip
                // asks the user to wait.
                if(shopOrderMsgEdtLogic.getAddrNow()){
                    Tip.show(ShopOrderMsgEdtActivity.this, "正在获取收货地址，请稍等...");
                }else{
                    shopOrderMsgEdtLogic.commintBtn(orderSingleGoodsEntity, orderEntities);
                }
            }
        });
        
        shopOrderMsgEdtView.getBackBtn().setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The on-screen back button and the hardware back key both call onBack with the
                // same arguments.
                shopOrderMsgEdtLogic.onBack(orderSingleGoodsEntity, from);
            }
        });
        
        shopOrderMsgEdtView.getUpdateAdressTxt().setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                shopOrderMsgEdtLogic.gotoUpdateAddress();
            }
        });
        
        shopOrderMsgEdtView.getPayWarningTxt().setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                shopOrderMsgEdtLogic.showPayAttemtion();
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded after super runs, with no filtering by request code at this
        // level.
        shopOrderMsgEdtLogic.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK://按下返回键
            shopOrderMsgEdtLogic.onBack(orderSingleGoodsEntity, from);
            break;
        default:
            break;
        }
        // The back key is not consumed here: after onBack runs, the event still goes to
        // super.onKeyDown, so the default back handling continues.
        return super.onKeyDown(keyCode, event);
    }
}
