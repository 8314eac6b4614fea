/*
 * Shows one shop item's detail page. It takes the item id and source from the launching intent or
 * from saved state, then fetches the item through GoodsModel. Only after an entity arrives does it
 * bind the images, price, postage, seller, a flash-sale countdown and the first detail entry, and
 * enable most click handlers. Further detail entries appear on demand in a list adapter. Buying,
 * chat, share and shop navigation are handed to GoodsLogic, while like taps are debounced through
 * a Timer and a main-thread Handler before any request is sent. A purchase result returned to this
 * screen lowers the cached stock counts.
 */
package com.obrabex.apps.guimiquan.shop.goods;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.shop.ShopAsynImageLoader;
import com.obrabex.apps.guimiquan.shop.ShopLoadingView;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GoodsActivity extends BaseActivity implements View.OnClickListener{
    private ScrollView mScrollView;
    private ImageButton mBackBtn;
    private ImageView mMainImageView;
   
    private TextView mShareTextView;
    private TextView mlikeTextView;
    private TextView mSKUTextView;
    
    private TextView mNameTextView;
    private TextView mPriceTextView;
    private TextView mPostageTextView;
    
    private TextView mDetailDesc0TextView;
    private ImageView mDetailImg0ImageView;
    private ListView mDetailListView;
    private TextView mShowAllTextView;

    private ImageView mSellerIconImageView;
    private TextView mShopNameTextView;
    private TextView mSellerChatTextView;
    private TextView mEnterShopTextView;
    
    private ImageView mChatImageView;
    private Button mBuyButton;
    
    private ShopLoadingView mLoLoadingView;
    private TextView mResultNullTextView;
    
    private TextView mTimeCountDownTexView;
    private ImageView mTimeCountDownDivideImageView;
    
    /**
     * Created only when the loaded item has a positive countdown, and cancelled in onDestroy so
     * ticks stop updating views after the screen is gone.
     */
    private CountDownTimer _countDownTimer;
    
    /**
     * Built lazily on the first expand and then reused, so later toggles only change the list's
     * visibility.
     */
    private GoodsDetailListViewAdapter _detailListViewAdapter;
    private boolean islistViewExpanded = false;
    
    private GoodsModel _goodsModel;
    private GoodsLogic _goodsLogic;
    private String _goodsId;
    /**
     * Source tag from the launching intent, kept across recreation and passed on when opening the
     * seller's shop.
     */
    private String _from;
    
    /**
     * Null until the first successful load; the listeners whose handlers read it are attached only
     * after it is set.
     */
    private GoodsEntity _goodsEntity;
    /** 是否是喜欢。用作：1，点击喜欢按钮偶数时（最终）不做喜欢操作。2，当前是喜欢状态。*/
    private boolean isLiked = false;
    /**
     * Restarted on every like tap, so only the last tap within one second triggers a request. Its
     * task runs on a background thread, so it posts to mHandler instead of touching views.
     */
    private Timer _delaytimer;
    /**
     * Created as a field of the activity, so it is bound to the main thread and loadLike runs
     * where views may be updated.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The message id here must match the one the timer sends in like().
            switch (msg.what) {
                // delayed like request
                case 8193:
                    loadLike();
                    break;

                default:
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods);
        
        // Saved state takes precedence over the intent, so a recreated activity reloads the same
        // item.
        if(savedInstanceState != null) {
            _goodsId = savedInstanceState.getString("goods_id");
            _from = savedInstanceState.getString("from");
        } else {
            getIntentParams();
        }
        
        // Model and logic must exist before loadGoodsDetail, which uses the model, and before any
        // click reaches onClick.
        _goodsModel  = new GoodsModel(this);
        _goodsLogic = new GoodsLogic(this);
        
        initViews();
        // The loading view stays up until setViews cancels it after a successful fetch.
        mLoLoadingView.loading();
        loadGoodsDetail();
    }
    
    @Override
    protected void onStop() {
        if(_goodsLogic != null) {
            _goodsLogic.cancelSKUDialog();
        }
        super.onStop();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShopAsynImageLoader.clear();
        if(_countDownTimer != null) {
            _countDownTimer.cancel();
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the id and source are saved; onCreate fetches the entity again.
        outState.putString("goods_id", _goodsId);
        outState.putString("from", _from);
    }
    
    private void getIntentParams() {
        Intent intent = getIntent();
        if(intent != null) {
            _goodsId = intent.getStringExtra("goods_id");
            _from = intent.getStringExtra("from");
        }
    }
    
    private void initViews() {
        mScrollView = (ScrollView)findViewById(R.id.activity_goods_scrollview);
        mBackBtn = (ImageButton) findViewById(R.id.activity_goods_backbtn);
        mMainImageView = (ImageView)findViewById(R.id.activity_goods_image);
        mShareTextView = (TextView)findViewById(R.id.activity_goods_tv_share);
        mlikeTextView = (TextView)findViewById(R.id.activity_goods_tv_like);
        mNameTextView = (TextView)findViewById(R.id.activity_goods_tv_name);
        mPriceTextView = (TextView)findViewById(R.id.activity_goods_tv_price);
        mPostageTextView = (TextView)findViewById(R.id.activity_goods_tv_postage);
        mSKUTextView = (TextView)findViewById(R.id.activity_goods_tv_sku);
        mDetailDesc0TextView = (TextView)findViewById(R.id.activity_goods_tv_detail_item0);
        mDetailImg0ImageView = (ImageView)findViewById(R.id.activity_goods_iv_detail_item0);
        mDetailListView = (ListView)findViewById(R.id.activity_goods_lv_detail);
        mShowAllTextView = (TextView)findViewById(R.id.activity_goods_tv_showall);
        mSellerIconImageView = (ImageView)findViewById(R.id.activity_goods_iv_seller_icon);
        mShopNameTextView = (TextView)findViewById(R.id.activity_goods_tv_shopname);
        mSellerChatTextView = (TextView)findViewById(R.id.activity_goods_tv_seller_chat);
        mEnterShopTextView = (TextView)findViewById(R.id.activity_goods_tv_seller_enter);
        mChatImageView = (ImageView)findViewById(R.id.activity_goods_iv_chat);
        mBuyButton = (Button)findViewById(R.id.activity_goods_btn_buy);
        mLoLoadingView = (ShopLoadingView)findViewById(R.id.activity_goods_loading);
        mResultNullTextView = (TextView)findViewById(R.id.activity_goods_tv_result_null);
        
        mBackBtn.setOnClickListener(this);
        mTimeCountDownTexView = (TextView)findViewById(R.id.activity_goods_tv_time_countdown);
        mTimeCountDownDivideImageView = (ImageView)findViewById(R.id.activity_goods_iv_time_countdown_divide);
        
        // When the loading view fires its callback, the fetch is retried with the same _goodsId.
        mLoLoadingView.setCallback(new ShopLoadingView.Callback() {
            
            @Override
            public void onLoading() {
                loadGoodsDetail();
            }
        });
    }
    
    /**
     * Requires a non-null _goodsEntity and is called only from the successful load callback.
     * Listeners are attached here rather than in initViews, so no tap can reach a handler that
     * dereferences the entity before it exists.
     */
    private void setViews() {
        mLoLoadingView.cancel();
        mResultNullTextView.setVisibility(View.GONE);

        mShareTextView.setOnClickListener(this);
        mlikeTextView.setOnClickListener(this);
        mSKUTextView.setOnClickListener(this);
        mShowAllTextView.setOnClickListener(this);
        mSellerChatTextView.setOnClickListener(this);
        mEnterShopTextView.setOnClickListener(this);
        mChatImageView.setOnClickListener(this);
        mBuyButton.setOnClickListener(this);

        int screenWidth = DeviceInfo.getScreenWidth(this);
        // Makes the main image square, one screen width on each side.
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
        mMainImageView.setLayoutParams(imageParams);
        ShopAsynImageLoader.execute(this, mMainImageView, _goodsEntity.getImage());
        mNameTextView.setText(_goodsEntity.getName());
        
        isLiked = _goodsEntity.isLiked();
        setLikeTextView();
        
        // Prices are divided by 100 for display. For example, priceMin 1999 and priceMax 2999 show
        // as "￥19.99 — 29.99", and equal values show a single price. Float formatting turns 1000
        // into "10.0".
        int priceMin = _goodsEntity.getPriceMin();
        int priceMax = _goodsEntity.getPriceMax();
        String priceStr;
        if(priceMin == priceMax) {
            priceStr = "￥" + priceMin / 100F;
        } else {
            priceStr = "￥" + priceMin / 100F + " — " + priceMax / 100F;
        }
        mPriceTextView.setText(priceStr);
        
        String postageStr;
        // Zero or negative postage is shown as free shipping; otherwise it is divided by 100 like
        // the price.
        if(_goodsEntity.getPostage() <= 0) {
            postageStr = "免运费";
        } else {
            postageStr = "运费：￥" + _goodsEntity.getPostage() / 100F;
        }
        mPostageTextView.setText(postageStr);
        
        ShopAsynImageLoader.execute(this, mSellerIconImageView, ServerCfg.CDN + _goodsEntity.getShopIcon());
        mShopNameTextView.setText(_goodsEntity.getShopName());
        
        // Draws the initial value at once; updateTimeCountDown then counts it down every second.
        setTimeCountDownView(_goodsEntity.getTimeCountDown());
        updateTimeCountDown();
        
        setDetailView();
        
        // Returns to the top after the new content changes the layout.
        mScrollView.smoothScrollTo(0, 0);
    }
    
    /**
     * A value of 0 hides both countdown views. Otherwise the seconds are split into hours, minutes
     * and seconds, e.g. 3725 becomes 1 hour, 2 minutes, 5 seconds. Hours are not wrapped at 24.
     */
    private void setTimeCountDownView(long seconds) {
        if(seconds == 0) {
            mTimeCountDownTexView.setVisibility(View.GONE);
            mTimeCountDownDivideImageView.setVisibility(View.GONE);
        } else {
            mTimeCountDownTexView.setVisibility(View.VISIBLE);
            mTimeCountDownDivideImageView.setVisibility(View.VISIBLE);
            
            int hour = (int) (seconds / 3600L);
            int minute = (int) (seconds % 3600L /60L);
            int second = (int) (seconds % 60L);
            mTimeCountDownTexView.setText("限时抢购：  "+ hour + "小时" + minute + "分" + second + "秒");
        }
    }
    
    /**
     * Only the first detail entry is shown inline; setDetailListView puts the rest in the
     * expandable list.
     */
    private void setDetailView() {
        List<GoodsDetailEntity> goodsDetails = _goodsEntity.getDetails();
        if(goodsDetails == null || goodsDetails.size() == 0) {
            mDetailDesc0TextView.setVisibility(View.GONE);
            mDetailImg0ImageView.setVisibility(View.GONE);
        } else {
            mDetailDesc0TextView.setText(goodsDetails.get(0).getDesc());
            // Width is the screen width minus 36 dp converted to pixels, e.g. 1080 px at density 3
            // gives 972 px. The height multiplies that width by the ratio GoodsLogic returns for
            // the entry's image mode.
            int width = (int) (DeviceInfo.getScreenWidth(this) - 36 * DeviceInfo.getDensity(this));
            float heightRadio = _goodsLogic.getImgHeightRatio(goodsDetails.get(0).getImgMode());
            mDetailImg0ImageView.setLayoutParams(new LinearLayout.LayoutParams(width, (int) (width * heightRadio)));
            ShopAsynImageLoader.execute(this, mDetailImg0ImageView, ServerCfg.CDN + goodsDetails.get(0).getImg());
        }
    }
    
    @Override
    public void onClick(View v) {
        // The buy button and the SKU label both open the SKU dialog for the loaded item.
        switch (v.getId()) {
            case R.id.activity_goods_backbtn:
                finish();
                break;
            case R.id.activity_goods_btn_buy:
            case R.id.activity_goods_tv_sku:
                _goodsLogic.showSKUDialog(_goodsEntity);
                break;
                
            case R.id.activity_goods_iv_chat:
            case R.id.activity_goods_tv_seller_chat:
                _goodsLogic.chat(_goodsEntity);
                break;
                
            case R.id.activity_goods_tv_share:
                _goodsLogic.share(_goodsEntity);
                break;
                
            case R.id.activity_goods_tv_like:
                like();
                break;
                
            case R.id.activity_goods_tv_showall :
                showAllItems();
                break;
                
            case R.id.activity_goods_tv_seller_enter :
                _goodsLogic.shop(_from, _goodsEntity.getShopId());
                break;
                
            default:break;
        }
    }
    
    private void loadGoodsDetail() {
        // When offline, marks the load as failed so the loading view can offer a retry, and shows
        // a tip.
        if(!NetUtil.isConnected(this)) {
            mLoLoadingView.loadFailed();
            Tip.show(this, R.string.net_notconnect);
        } else {
            _goodsModel.loadGoodsDetail(_goodsId, new GoodsModel.LoadGoodsCallback() {
                
                @Override
                public void onLoadGoodsComplete(GoodsEntity goodsEntity) {
                    // A completed call that returns a null entity is reported to the loading view
                    // as a failed load.
                    if(goodsEntity != null) {
                        _goodsEntity = goodsEntity;
                        setViews();
                    } else {
                        mLoLoadingView.loadFailed();
                    }
                }
                
                @Override
                public void onLoadGoodsFailed(String message) {
                    // Shows the failure message in the empty-result text.
                    mResultNullTextView.setText(message);
                    mResultNullTextView.setVisibility(View.VISIBLE);
                }
            });
        }
    }
    
    @SuppressWarnings("deprecation")
    private void showAllItems() {
        // Toggles between expanded and collapsed. The list is filled on the first expand and only
        // hidden on collapse.
        islistViewExpanded = !islistViewExpanded;
        
        if(islistViewExpanded) {
            mShowAllTextView.setText("点击收起");
            mShowAllTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.shop_goods_arrow_fold, 0);
            setDetailListView();
        } else {
            mDetailListView.setVisibility(View.GONE);
            mShowAllTextView.setText(R.string.shop_goods_arrow_open);
            mShowAllTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.shop_goods_arrow_open, 0);
        }
    }
    
    private void setDetailListView() {
        // Captures the scroll offset before the list becomes visible and restores it afterwards,
        // so expanding keeps the user's place instead of jumping.
        int scrollX = mScrollView.getScrollX();
        int scrollY = mScrollView.getScrollY();

        // Entry 0 is already in the fixed views, so the adapter gets entries 1 onward. With one
        // entry or none, no adapter is set and the list shows nothing.
        if(_detailListViewAdapter == null) {
            List<GoodsDetailEntity> goodsDetails = _goodsEntity.getDetails();
            if(goodsDetails != null && goodsDetails.size() > 1) {
                goodsDetails = goodsDetails.subList(1, goodsDetails.size());
                _detailListViewAdapter = new GoodsDetailListViewAdapter(this, goodsDetails);
                mDetailListView.setAdapter(_detailListViewAdapter);
            }
        }
        
        mDetailListView.setVisibility(View.VISIBLE);
        
        mScrollView.smoothScrollTo(scrollX, scrollY);
    }
    
    /**
     * Ignored unless logged in. Each tap flips the local state and icon at once and restarts a
     * one-second timer, so rapid taps collapse into a single loadLike call for the final state.
     */
    private void like() {
        if(_goodsLogic.isLogon()) {
            isLiked = !isLiked;
            setLikeTextView();
            if(_delaytimer != null) {
                _delaytimer.cancel();
            }
            _delaytimer = new Timer();
            _delaytimer.schedule(new TimerTask() {
                
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(8193);
                }
            }, 1000L);
        }
    }
    
    private void setLikeTextView() {
        int drawableId = isLiked ? R.drawable.icon_shop_goods_liked : R.drawable.icon_shop_goods_like;
        mlikeTextView.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
    }
    
    private void loadLike() {
        // Comparing with the entity's state skips the request when taps cancel out, e.g. two taps
        // on an unliked item leave isLiked false.
        if(isLiked == _goodsEntity.isLiked()) {
            SwitchLogger.d(GoodsActivity.class.getSimpleName(), "点击喜欢按钮偶数次");
            return;
        }
        _goodsModel.loadLike(_goodsEntity.getId(), isLiked, new LoadLikeCallback());
    }
    
    /**
     * A result of 0 means success, and the entity adopts the new state. Any other result shows a
     * failure tip and restores isLiked and the icon from the entity, which still holds the
     * previous state.
     */
    private class LoadLikeCallback implements GoodsModel.LoadLikeCallback {

        @Override
        public void onComplete(int result) {
            if(result == 0) {
                _goodsEntity.setLiked(isLiked);
                if(isLiked) {
                    Tip.show(GoodsActivity.this, "喜欢成功");
                } else {
                    Tip.show(GoodsActivity.this, "取消喜欢成功");
                }
            } else {
                if(isLiked) {
                    Tip.show(GoodsActivity.this, "喜欢失败");
                } else {
                    Tip.show(GoodsActivity.this, "取消喜欢失败");
                }
                isLiked = _goodsEntity.isLiked();
                setLikeTextView();
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // buy request code
        int code = 4098;
        // The request code and the result code must both equal the buy code, and data must be
        // present, before the cached stock is adjusted.
        if(requestCode == code && resultCode == code && data != null) {
            String goodsId = data.getStringExtra("goodsId");
            String goodsSKUId = data.getStringExtra("goodsSkuId");
            // A missing count defaults to 0, which updateSKU ignores.
            int buyNumber = data.getIntExtra("goodsCnt", 0);
            
            updateSKU(goodsId, goodsSKUId, buyNumber);
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Acts only when an item is loaded, the ids match and the count is positive. The item stock
     * drops by buyNumber, e.g. 10 minus 3 gives 7. If a non-empty SKU id is given, the first SKU
     * with that id drops by the same amount.
     */
    private void updateSKU(String goodsId, String goodsSKUId, int buyNumber) {
        if(_goodsEntity == null || goodsId == null || buyNumber <= 0 || !_goodsEntity.getId().equals(goodsId)) {
            return;
        }
        int stock = _goodsEntity.getStock() - buyNumber;
        _goodsEntity.setStock(stock);
        if(goodsSKUId == null || "".equals(goodsSKUId) || _goodsEntity.getSkus() == null) {
            return;
        }
        
        int len = _goodsEntity.getSkus().size();
        for(int i = 0; i < len; ++i) {
            if(_goodsEntity.getSkus().get(i).getId().equals(goodsSKUId)) {
                stock = _goodsEntity.getSkus().get(i).getStock() - buyNumber;
                _goodsEntity.getSkus().get(i).setStock(stock);
                
                return;
            }
        }
    }
    
    /**
     * The countdown arrives in seconds and is converted to milliseconds. Each one-second tick
     * redraws the label with the whole seconds left, truncated, and onFinish hides it. Zero or
     * negative times start no timer.
     */
    private void updateTimeCountDown() {
        long time = _goodsEntity.getTimeCountDown();
        if(time > 0) {
            _countDownTimer = new CountDownTimer(time * 1000L, 1000) {
                
                @Override
                public void onTick(long millisUntilFinished) {
                    setTimeCountDownView(millisUntilFinished / 1000L);
                }
                
                @Override
                public void onFinish() {
                    setTimeCountDownView(0);
                }
            };
            _countDownTimer.start();
        }
    }
}
