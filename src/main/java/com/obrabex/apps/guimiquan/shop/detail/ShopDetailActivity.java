/*
 * Shows one shop's profile and a paged grid of its goods, and handles share, collect, chat and
 * reload actions. onCreate wires ShopDetailView, ShopDetailLogic and a ShopDetailAdapter that
 * reads the same goodsEntities list this activity appends to. It then reads the shop id and calls
 * shopDetailInfo; when that succeeds, the first goods page loads, and later pages use the id of
 * the last loaded item. infoEntity stays null until the info request succeeds, and each handler
 * that reads it checks for null. On finish the activity reports whether the collected status
 * changed since the info loaded.
 */
package com.obrabex.apps.guimiquan.shop.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendActivity;
import com.obrabex.apps.guimiquan.mine.friend.command.SendShopCommand;
import com.obrabex.apps.guimiquan.post.common.ResponseRetTips;
import com.obrabex.apps.guimiquan.shop.goods.GoodsActivity;
import com.obrabex.apps.guimiquan.talk.TalkActivity;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;

public class ShopDetailActivity extends BaseActivity {

    private final String TAG = ShopDetailActivity.class.getSimpleName();

    private LoginBusiness loginBusiness = null;
    private Account account = null;

    private ShopDetailLogic detailLogic = null;

    private ShopDetailInfoEntity infoEntity = null;

    private ShopDetailAdapter detailAdapter = null;

    /**
     * This list is shared by reference with detailAdapter. Pages are appended here and appear
     * after notifyDataSetChanged. Only a manual reload clears it.
     */
    private List<ShopGoodsEntity> goodsEntities = new ArrayList<ShopGoodsEntity>();

    private String shopId = "";
    private String shopIcon = "";
    
    /**
     * Holds the collected flag as first loaded, so finish can compare it with the current value.
     */
    private boolean oldShopStatus = false;

    private ShopDetailView detailView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        detailView = new ShopDetailView(this);
        detailView.setClickListener(new ShopDetailClick());

        setContentView(detailView.getView());

        detailLogic = new ShopDetailLogic(this);
        detailAdapter = new ShopDetailAdapter(this, goodsEntities);
        detailView.getGoodsList().setAdapter(detailAdapter);
        detailView.getGoodsList().setOnItemClickListener(new GoodsItemClick());

        initLogin();

        // A missing or blank id closes the activity at once. finish then sets no result, because
        // infoEntity is still null.
        initIntent(savedInstanceState);
        if (shopId.equals("")) {
            finish();
        } else {
            shopDetailInfo();
        }
    }

    @Override
    public void finish() {
    	// A result is set only once shop info has loaded. Example: the shop opened as collected
    	// and the user uncollects it, so key_activity_result_is_remove is true. Collecting it
    	// again before leaving makes it false.
    	if(infoEntity!=null){
    		Intent intent = new Intent();
            boolean currentShopStatus = infoEntity.isCollectedStatus();
            boolean finish = false;
            SwitchLogger.e(TAG, TAG+" finish oldShopStatus :"+oldShopStatus+"，currentShopStatus："+currentShopStatus);
            if(oldShopStatus==currentShopStatus){
            	finish = false;
            }else{
            	finish = true;
            }
            intent.putExtra("key_activity_result_is_remove", finish);
            setResult(RESULT_OK, intent);
    	}
        super.finish();
    }

    private void initIntent(Bundle saveInstanceState) {
        // Saved state takes priority, so the id survives recreation. Both sources are trimmed, and
        // null becomes an empty string.
        if (saveInstanceState == null) {
            shopId = getIntent().getStringExtra("shop_detail_id_key");
            shopId = shopId == null ? "" : shopId.trim();
        } else {
            shopId = saveInstanceState.getString("shop_detail_id_key");
            shopId = shopId == null ? "" : shopId.trim();
        }
        SwitchLogger.d(TAG, TAG + " shopId：" + shopId);
    }

    private void shopDetailInfo() {
        // When offline, this shows the network layout and skips the request. onFail checks
        // connectivity again to tell offline failures from server errors.
        if (!NetUtil.isConnected(this)) {
            Tip.show(this, R.string.shop_tips_net_disconnect);
            detailView.showNetLayout(false);
            return;
        }

        if (shopId.equals("")) {
            return;
        }
        detailView.showLoadingLayout();
        detailLogic.shopDetailInfo(shopId, new ShopDetailLogic.ShopInfoCallback() {

            @Override
            public void onSuccess(ShopDetailInfoEntity detailInfoEntity) {
                infoEntity = detailInfoEntity;
                setDetailInfo();
                // Goods are requested only after info succeeds, and the empty beforeId asks for
                // the first page.
                shopDetailGoods(shopId, "");
            }

            @Override
            public void onFail(int ret, String errMsg) {
                if (!NetUtil.isConnected(ShopDetailActivity.this)) {
                    detailView.showNetLayout(false);
                } else if (ret == -10) {
                    detailView.showNetLayout(true);
                } else {
                	// 如果店主冻结自己的店铺，提示有些不一样
                	if(ret == 96){
                		LoginBusiness business = new LoginBusiness(ShopDetailActivity.this);
                		if(business.isLogon()){
                			// 判断冻结店铺是不是自己的
                			MineInfoModel infoModel = MineInfoModel.instance();
                			String sellId = infoModel.getShopSellerId();
                			sellId = sellId == null ? "" : sellId.trim();
                			// This covers code 96 with a logged-in user whose stored seller id
                			// matches this shopId: the server message is replaced by a fixed
                			// notice for the owner. Any other code shows errMsg as received.
                			if(sellId.equals(shopId)){
                				errMsg = "您的店铺已被冻结，请联系客服 QQ123456789";
                			}
                		}
                	}
                    detailView.showTipsGoodsLayout(false, errMsg);
                    detailView.hideShopInfoLayout();
                    detailView.hideShopGoodsList();
                    detailView.hideTipsLayout();
                    SwitchLogger.e(TAG, TAG + " shop detail info fail " + ret);
                }
            }
        });
    }

    /**
     * Updates both the entity and the view; finish later compares this value with oldShopStatus.
     */
    public void setCollectedStatus(boolean isy) {

        if (isy) {
            infoEntity.setCollectedStatus(true);
        } else {
            infoEntity.setCollectedStatus(false);
        }
        detailView.setCollectedStatus(isy);
    }

    private void setDetailInfo() {
        if (infoEntity.isCollectedStatus()) {
            infoEntity.setCollectedStatus(true);
        } else {
            infoEntity.setCollectedStatus(false);
        }
        // This is the baseline finish compares against. It is reset each time info loads,
        // including after a manual reload.
        oldShopStatus = infoEntity.isCollectedStatus();
        // The full icon URL is the CDN prefix plus the path from GmqUrlUtil.getSizeUrl with 1. The
        // same URL is passed on when sharing.
        shopIcon = ServerCfg.CDN + GmqUrlUtil.getSizeUrl(infoEntity.getShopIcon(), 1);
        detailView.setDetailInfo(infoEntity, shopIcon);
    }

    private void setGoodsInfo() {
        detailAdapter.notifyDataSetChanged();
    }

    private void shopDetailGoods(String shopId, final String beforeId) {
        detailLogic.shopDetailGoods(shopId, beforeId, new ShopDetailLogic.ShopGoodsCallback() {

            @Override
            public void onSuccess(List<ShopGoodsEntity> shopGoodsEntities) {
                detailView.hideGoodsLoadingLayout();
                // The initial tips are hidden only for the first page of a still-empty list.
                if (goodsEntities.size() == 0 && beforeId.equals("")) {
                    detailView.hideTipsLayout(); // 隐藏已初始化的提示语
                }
                // 已经没有更多的消息可以加载
                if (shopGoodsEntities.size() == 0 && goodsEntities.size() == 0) {
                    detailView.showTipsGoodsLayout(true, "");
                    detailView.hideShopGoodsList();
                } else {
                    // A page shorter than 9 items is treated as the last one. Example: pages of 9
                    // and then 4 leave 13 items and call showMoreEmpty after the second page. A
                    // full page of 9 keeps it hidden even if nothing follows.
                    if (shopGoodsEntities.size() < 9) {
                        detailView.showMoreEmpty();
                    } else {
                        detailView.hideMoreEmpty();
                    }

                    if (shopGoodsEntities.size() > 0) {
                        goodsEntities.addAll(shopGoodsEntities);

                        if (goodsEntities.size() > 0) {
                            detailView.hideEmptyGoodsLayout();
                        }

                        setGoodsInfo();
                    }
                }

            }

            @Override
            public void onFail(int ret) {
                detailView.hideTipsLayout();
                detailView.hideGoodsLoadingLayout();
                // With nothing loaded, the goods list gives way to the tips layout. With items
                // already shown, they stay and only the more indicator is hidden. Either way, a
                // tip built by ResponseRetTips explains the code.
                if (goodsEntities.size() <= 0) {
                    detailView.hideShopGoodsList();
                    detailView.showTipsGoodsLayout(true, "");
                } else {
                    detailView.hideMoreEmpty();
                }
                SwitchLogger.e(TAG, TAG + " show detail goods fail ");
                String tipsString = ResponseRetTips.resRet(ShopDetailActivity.this, ret + "");
                Tip.show(ShopDetailActivity.this, tipsString);
            }
        });
    }

    private void startGoodsDetailActivity(String goodsId) {
        Intent intent = new Intent(this, GoodsActivity.class);
        intent.putExtra("goods_id", goodsId);
        intent.putExtra("from", "from_shop");
        startActivity(intent);
    }

    private void initLogin() {
        loginBusiness = new LoginBusiness(this);
        account = loginBusiness.getAccount();
    }

    private void share(String shopId, String shopName, String shopIcon) {

        Intent intent = new Intent(this, MineFriendActivity.class);
        SendShopCommand sendShopCommand = new SendShopCommand(shopId, shopName, shopIcon);
        intent.putExtra("command", sendShopCommand);
        startActivity(intent);
    }

    /**
     * Re-reads the account on every call, so a login made through the dialog counts on the next
     * click. When logged out, it shows the login dialog and returns false.
     */
    private boolean isLogin() {
        initLogin();
        boolean isLogin = true;
        if (!account.isLogon()) {
            isLogin = false;
            GmqLoginDialog.show(this, null);
        }
        return isLogin;
    }

    private class ShopDetailClick implements ShopDetailView.ShopDetailClickListener {

        @Override
        public void shopShareClick() {
            boolean loginStatus = isLogin();
            if (loginStatus && infoEntity != null) {
                share(infoEntity.getSellerId(), infoEntity.getShopName(), shopIcon);
            }
        }

        @Override
        public void shopCollectClick() {
            boolean loginStatus = isLogin();
            if (loginStatus && infoEntity != null) {
                boolean isCollected = infoEntity.isCollectedStatus();
                // Only the current status and shopId are handed to detailLogic; neither infoEntity
                // nor the view changes here.
                detailLogic.collectedShop(isCollected, shopId);
            }
        }

        @Override
        public void shopSendMsgClick() {
            boolean loginStatus = isLogin();
            if (infoEntity != null && loginStatus) {
                // Chat needs the shop to have it enabled. Otherwise a tip is shown and no activity
                // starts.
                if (!infoEntity.isChatAvali()) {
                	Tip.show(ShopDetailActivity.this, "店主还未开通临时对话哦~");
                } else {
                	MtaNewCfg.count(ShopDetailActivity.this, "v180_trade", "trade_shop_shouye");
                    startTalkActivity();
                }
                
            }
        }

        @Override
        public void shopGoodsGetMoreClick() {
            // 先进行网络状态判断
            if (!NetUtil.isConnected(ShopDetailActivity.this)) {
                Tip.show(ShopDetailActivity.this, R.string.shop_tips_net_disconnect);
                return;
            }
            if (goodsEntities != null && goodsEntities.size() > 0) {
                // The last loaded item's id is the cursor for the next page. With no items loaded,
                // nothing is requested.
                String beforeGoodsId = goodsEntities.get(goodsEntities.size() - 1).getGoodsId();
                detailView.showGoodsLoadingLayout();
                shopDetailGoods(shopId, beforeGoodsId);
            }
        }

        @Override
        public void shopGoodsLoadingAgainClick() {
            // Clearing first stops the refetched first page from being appended after the old
            // items.
            goodsEntities.clear();
            shopDetailInfo();
        }
    }

    private class GoodsItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions outside goodsEntities are ignored.
            if (position < goodsEntities.size()) {
                ShopGoodsEntity entity = goodsEntities.get(position);
                if (entity != null) {
                    startGoodsDetailActivity(entity.getGoodsId());
                }
            }
        }

    }

    private void startTalkActivity() {
    	// Messaging one's own shop is refused with a tip. On the click path, isLogin has just
    	// refreshed account.
    	if(infoEntity.getSellerId().equals(account.getUid())) {
			String tips = getResources().getString(R.string.shop_talk_sell_tips);
    		Tip.show(this, tips);
    		return;
    	}
    	
        Intent intent = new Intent(this, TalkActivity.class);
        //好友ID
        intent.putExtra("friend_id", infoEntity.getSellerId());
        intent.putExtra("friend_name", infoEntity.getSellerName());
        //好友头像
        intent.putExtra("friend_icon", infoEntity.getSellerIcon());
        //我的uid
        intent.putExtra("logon_uid", account.getUid());
        //我的头像
        intent.putExtra("logon_icon", MineInfoModel.instance().getIcon());
        
        // 区分好友和店家
        intent.putExtra("friend_type", 2);
        startActivity(intent);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Uses the same key that initIntent reads from the saved bundle.
        outState.putString("shop_detail_id_key", shopId);
        super.onSaveInstanceState(outState);
    }
    
}
