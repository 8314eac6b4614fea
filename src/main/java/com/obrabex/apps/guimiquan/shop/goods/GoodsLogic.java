/*
 * Routes the goods-detail screen's actions to other screens: showing the SKU picker dialog,
 * sharing the goods with a friend, opening the shop, chatting with the seller and starting an
 * order. share, shop, chat and buy each call isLogon first. isLogon lazily builds the shared
 * LoginBusiness, and when no user is logged in it shows the login dialog and the action stops. All
 * navigation goes through the Activity passed to the constructor.
 */
package com.obrabex.apps.guimiquan.shop.goods;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendActivity;
import com.obrabex.apps.guimiquan.mine.friend.command.SendGoodsCommand;
import com.obrabex.apps.guimiquan.shop.detail.ShopDetailActivity;
import com.obrabex.apps.guimiquan.shop.order.OrderSingleGoodsEntity;
import com.obrabex.apps.guimiquan.shop.order.ShopOrderMsgEdtActivity;
import com.obrabex.apps.guimiquan.talk.TalkActivity;
import com.obrabex.apps.guimiquan.talk.view.top.TopGoodsViewAdapter;
import com.obrabex.libs.common.ui.Tip;

public class GoodsLogic {
    /**
     * Holds the dialog from the most recent showSKUDialog call, so cancelSKUDialog only reaches
     * that one.
     */
    private GoodsSKUDialog mGoodsSKUDialog;
    /**
     * Created lazily by isLogon. chat reads the account from it, which works because isLogon has
     * already run on that path.
     */
    private LoginBusiness mLoginBusiness;
    private Activity mActivity;
    
    public GoodsLogic(Activity activity) {
        mActivity = activity;
    }
    
    public void showSKUDialog(GoodsEntity goodsEntity) {
        // Skips building a dialog over an Activity that is already finishing.
        if(mActivity.isFinishing()) {
            return;
        }
        mGoodsSKUDialog = new GoodsSKUDialog(mActivity, goodsEntity);
        mGoodsSKUDialog.show();
    }
    
    public void cancelSKUDialog() {
        if(mGoodsSKUDialog != null) {
            mGoodsSKUDialog.cancel();
        }
    }
    
    public void share(GoodsEntity goodsEntity) {
        if(!this.isLogon()) {
            return;
        }
        
        Intent intent = new Intent(mActivity, MineFriendActivity.class);
        // Packs the goods id, name and small image into the command extra that the friend-list
        // screen receives.
        SendGoodsCommand command = new SendGoodsCommand(goodsEntity.getId(), goodsEntity.getName(), goodsEntity.getSmallImage());
        intent.putExtra("command", command);
        mActivity.startActivity(intent);
    }
    
    public void shop(String from, String shopId) {
        
        if(!this.isLogon()) {
            return;
        }
        
        // When from is "from_shop", the current screen is finished instead of opening another shop
        // detail screen for shopId.
        if(from != null && "from_shop".equals(from)) {
            
            mActivity.finish();
            
        } else {
            
            Intent intent = new Intent(mActivity, ShopDetailActivity.class);
            intent.putExtra("shop_detail_id_key", shopId);
            mActivity.startActivity(intent);
            
        }
    }
    
    public void chat(GoodsEntity goodsEntity) {
        if(!this.isLogon()) {
            return;
        }
        
        // A chatAvai of 0 means the shop has no temporary chat enabled, per the tip. Chatting
        // about one's own goods is refused next.
        if(goodsEntity.getChatAvai() == 0) {
            Tip.show(mActivity, "店主还未开通临时对话哦~");
            return;
        }
        // mLoginBusiness is non-null here because the isLogon call above created it.
        String uid = mLoginBusiness.getAccount().getUid();
        if(goodsEntity.getSellerId().equals(uid)) {
            Tip.show(mActivity, "不能和自己发起对话哦~");
            return;
        }
        MtaNewCfg.count(mActivity, "v180_trade", "trade_goods_detail");
        
        Intent intent = new Intent(mActivity, TalkActivity.class);
        intent.putExtra("friend_id", goodsEntity.getSellerId());
        intent.putExtra("friend_name", goodsEntity.getSellerName());
        intent.putExtra("friend_icon", "");

        LoginBusiness loginBusiness = new LoginBusiness(mActivity);
        intent.putExtra("logon_uid", 
                       loginBusiness.getAccount().getUid());
        intent.putExtra("logon_icon", 
                       MineInfoModel.instance().getIcon());

        // Prices are integer hundredths, divided as floats. Min and max 1999 give "￥19.99". Min
        // 1000 and max 2500 give "￥10.0 — 25.0".
        int minPrice = goodsEntity.getPriceMin();
        int maxPrice = goodsEntity.getPriceMax();
        String priceStr = "";
        if(minPrice == maxPrice) {
            priceStr = "￥" + (minPrice / 100f);
        } else {
            priceStr = "￥" + (minPrice / 100f)+" — " + (maxPrice / 100f);
        }
        TopGoodsViewAdapter topGoods = new TopGoodsViewAdapter(
                                                        goodsEntity.getSellerId(),
                                                        goodsEntity.getId(),
                                                        goodsEntity.getName(),
                                                        priceStr,
                                                        goodsEntity.getSmallImage());
        intent.putExtra("top_view", topGoods);
        
        // CLEAR_TOP reuses a TalkActivity already in the task by clearing the activities above it,
        // rather than stacking another chat.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mActivity.startActivity(intent);
    }
    
    public void buy(OrderSingleGoodsEntity orderSingleGoodsEntity) {
        if(!this.isLogon()) {
            return;
        }
        
        Intent intent = new Intent(mActivity, ShopOrderMsgEdtActivity.class);
        intent.putExtra("shop_order_intent_key_order_entity", orderSingleGoodsEntity);
        // 4098 is used both as the "from" extra and as the request code, so the result returns to
        // this Activity's onActivityResult with requestCode 4098.
        intent.putExtra("shop_order_intent_key_from", 4098);
        mActivity.startActivityForResult(intent, 4098);
    }
    
    /**
     * Returns true when logged in. Otherwise it shows the login dialog and returns false, so
     * callers simply stop.
     */
    public boolean isLogon() {
        if(mLoginBusiness == null) {
            mLoginBusiness = new LoginBusiness(mActivity);
        }
        if(!mLoginBusiness.isLogon()) {
            GmqLoginDialog.show(mActivity, null);
            return false;
        }
        return true;
    }
    
    /**
     * Maps an image mode to a ratio: mode 2 gives 4/3, mode 3 gives 3/4, and any other value gives
     * 1.
     */
    public float getImgHeightRatio(int imgMode) {
        float ratio = 1f;
        switch (imgMode) {
        case 2:
            ratio = 4f/3f;
            break;
        case 3:
            ratio = 3f/4f;
            break;
        }
        return ratio;
    }
    
    

}
