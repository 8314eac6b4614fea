/*
 * Shows a bottom sheet where the user picks a SKU and a quantity for one goods item, then starts
 * an order. show inflates the layout, binds the views and fills them from the GoodsEntity, and
 * only then creates and shows the Dialog. The chosen SKU is kept in a field. The quantity lives
 * only as the text of mNumTextView, which reduce, add and buy parse back. Selecting a SKU resets
 * the price, the stock and the quantity. buy builds an OrderSingleGoodsEntity and hands it to
 * GoodsLogic.buy, which checks the login and opens the order screen.
 */
package com.obrabex.apps.guimiquan.shop.goods;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.shop.ShopAsynImageLoader;
import com.obrabex.apps.guimiquan.shop.order.OrderSingleGoodsEntity;
import com.obrabex.libs.common.ui.Tip;

import java.util.List;

public class GoodsSKUDialog implements View.OnClickListener, AdapterView.OnItemClickListener{
    private Activity mActivity;
    private Dialog mDialog;
    private GoodsEntity _goodsEntity;
    /**
     * Null when the goods has no SKUs. buy uses this to decide whether a SKU must be chosen.
     */
    private List<GoodsSKU> _goodsSKUs;
    /**
     * Built once and reused if setlistView runs again.
     */
    private GoodsSKUListViewAdapter _adapter;
    /**
     * Null until a list item is tapped. While null, the stock limits and the price come from the
     * goods as a whole.
     */
    private GoodsSKU _selectedGoodsSKU = null;
    private GoodsLogic _goodLogic;
    
    private ScrollView mScrollView;
    private ImageView mCloseImageView;
    private ImageView mIconImageView;
    private TextView mNameTextView;
    private TextView mPriceTextView;
    private TextView mStockTextView;
    private TextView mModeTextView;
    private ListView mSKUListView;
    private ImageView mNumReduceImageView;
    private TextView mNumTextView;
    private ImageView mNumAddImageView;
    private Button mBuyButton;
    private ImageView mModeDivideImageView;
    
    public GoodsSKUDialog(Activity activity, GoodsEntity goodsEntity) {
        mActivity = activity;
        _goodsEntity = goodsEntity;
    }
    
    public void show() {
        // Nothing is shown without goods data.
        if(_goodsEntity == null) {
            return;
        }
        
        LayoutInflater flater = LayoutInflater.from(mActivity);
        View view = flater.inflate(R.layout.shop_goods_sku_dialog, null);
        
        // The order matters: setViews uses the views found by initViews, and the dialog is created
        // only after its content is filled.
        initViews(view);
        setViews();
        
        createDialog(view);
    }
    
    private void initViews(View view) {
        mScrollView = (ScrollView) view.findViewById(R.id.scrollView);
        mCloseImageView = (ImageView) view.findViewById(R.id.closeImageView);
        mIconImageView = (ImageView) view.findViewById(R.id.iconImageView);
        mNameTextView = (TextView) view.findViewById(R.id.nameTextView);
        mPriceTextView = (TextView) view.findViewById(R.id.priceTextView);
        mStockTextView = (TextView) view.findViewById(R.id.stockTextView);
        mSKUListView = (ListView) view.findViewById(R.id.listView);
        mNumReduceImageView = (ImageView) view.findViewById(R.id.reduceImageView);
        mNumAddImageView = (ImageView) view.findViewById(R.id.addImageView);
        mNumTextView = (TextView) view.findViewById(R.id.numTextView);
        mBuyButton = (Button) view.findViewById(R.id.buyButton);
        mModeTextView = (TextView) view.findViewById(R.id.modeTextView);
        mModeDivideImageView = (ImageView) view.findViewById(R.id.modeDivideImageView);
    }
    
    private void setViews() {
        
        mCloseImageView.setOnClickListener(this);
        mBuyButton.setOnClickListener(this);
        mNumReduceImageView.setOnClickListener(this);
        mNumAddImageView.setOnClickListener(this);
        
        ShopAsynImageLoader.execute(mActivity, mIconImageView, _goodsEntity.getSmallImage());
        mNameTextView.setText(_goodsEntity.getName());
        int minPrice = _goodsEntity.getPriceMin();
        int maxPrice = _goodsEntity.getPriceMax();
        if(minPrice == maxPrice) {
            mPriceTextView.setText("￥"+(minPrice / 100f));
        } else {
            mPriceTextView.setText("￥"+(minPrice / 100f)+" — " + (maxPrice / 100f));
        }
        
        // With stock the quantity starts at 1; without stock it starts at 0, which buy treats as
        // sold out.
        if(_goodsEntity.getStock() > 0) { // stock > 0
            mStockTextView.setText("(库存"+_goodsEntity.getStock()+"件)");
            mNumTextView.setText("1");
        } else {
            mStockTextView.setText("(已卖光)");
            mNumTextView.setText("0");
        }
        setlistView();
        
        // 滚动到顶部
        mScrollView.smoothScrollTo(0, 0);
    }
    
    private void setlistView() {
        _goodsSKUs = _goodsEntity.getSkus();
        // With no SKUs, the list, its heading and its divider are hidden and the field is set to
        // null. An adapter is still attached, built with that null list.
        if(_goodsSKUs == null || _goodsSKUs.size() <= 0) { // sku为空，隐藏listview(skuList)
            mSKUListView.setVisibility(View.GONE);
            mModeTextView.setVisibility(View.GONE);
            mModeDivideImageView.setVisibility(View.GONE);
            _goodsSKUs = null;
        }
        if(_adapter == null) {
            _adapter = new GoodsSKUListViewAdapter(mActivity, _goodsSKUs);
        } 
        mSKUListView.setAdapter(_adapter);
        mSKUListView.setOnItemClickListener(this);
    }
    
    private void createDialog(View view) {
        // Gives a full-width, wrap-height window pinned to the bottom, which dims the content
        // behind it by half and closes on an outside touch.
        mDialog = new Dialog(mActivity, R.style.shop_sku_dialog);
        mDialog.setContentView(view);

        Window window = mDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); //SHOW MASK
        window.setWindowAnimations(R.style.shop_sku_dialog_anim);

        params.x = 0;
        params.y = 0;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.dimAmount = 0.5f;//dim     
        
        window.setAttributes(params);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
    }
    
    public void cancel() {
        if(mDialog != null) {
            mDialog.cancel();
        }
    }
    
    @Override
    public void onClick(View v) {
        
        switch(v.getId()) {
        case R.id.reduceImageView : 
            reduce();
            break;
        
        case R.id.addImageView : 
            add();
            break;
            
        case R.id.buyButton : 
            buy();
            break;
            
        case R.id.closeImageView:
            cancel();
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The selected SKU drives updateInfo, and its id drives the adapter's highlight.
        _selectedGoodsSKU = _adapter.getItem(position);
        updateInfo();
        
        
        _adapter.setSelectedId(_selectedGoodsSKU.getId());
        _adapter.notifyDataSetChanged();
    }
    
    /**
     * Shows the selected SKU's single price and stock and resets the quantity to 1, or to 0 when
     * that SKU is sold out. Any count chosen before is discarded.
     */
    public void updateInfo() {
        mPriceTextView.setText("￥"+(_selectedGoodsSKU.getPrice() / 100f));
        if(_selectedGoodsSKU.getStock() > 0) { // stock > 0
            mStockTextView.setText("(库存"+_selectedGoodsSKU.getStock()+"件)");
            mNumTextView.setText("1");
        } else {
            mStockTextView.setText("已卖光");
            mNumTextView.setText("0");
        }
    }
    
    private void reduce() {
        // Refuses when the goods or the selected SKU has no stock. Otherwise the count is read
        // back from the text view.
        if(_goodsEntity.getStock() <= 0 || (_selectedGoodsSKU != null && _selectedGoodsSKU.getStock() <= 0)) { // 该型号的商品没存了
            Tip.show(mActivity, "该型号商品卖光了，看看其他型号吧~");
            return;
        }
        int num = Integer.parseInt(mNumTextView.getText().toString());
        // The count is never lowered below 1 here.
        if(num > 1) {
            mNumTextView.setText(String.valueOf(--num));
        } else {
            Tip.show(mActivity, "至少买一件");
        }
    }
    
    private void add() {
        if(_goodsEntity.getStock() <= 0 || (_selectedGoodsSKU != null && _selectedGoodsSKU.getStock() <= 0)) { // 该型号的商品没存了
            Tip.show(mActivity, "该型号商品卖光了，看看其他型号吧~");
            return;
        }
        int num = Integer.parseInt(mNumTextView.getText().toString());
        // The cap is the smaller of 10 and the relevant stock. With stock 3 and count 3, the tip
        // reports 3 in stock. With stock 25 the cap is 10, and the 10-per-purchase tip shows.
        int maxNum = 0;
        if(_selectedGoodsSKU == null) {
            maxNum = Math.min(10, _goodsEntity.getStock());
        } else {
            maxNum = Math.min(10, _selectedGoodsSKU.getStock());
        }
        
        if(num < maxNum) {
            mNumTextView.setText(String.valueOf(++num));
        } else {
            if(maxNum >= 10) {
                Tip.show(mActivity, "每次最多限购10件");
            } else {
                Tip.show(mActivity, "库存只有" + maxNum + "件");
            }
        }
    }
    
    private void buy() {
        int num = Integer.parseInt(mNumTextView.getText().toString());
        // A count of 0 comes only from the sold-out states set in setViews and updateInfo.
        if(num <= 0) { // 该型号的商品没存了
            Tip.show(mActivity, "该型号商品卖光了，看看其他型号吧~");
            return;
        }
        
        // When SKUs exist, a choice is required. Goods without SKUs skip this check.
        if(_goodsSKUs != null && _selectedGoodsSKU == null) {
            Tip.show(mActivity, "请选择型号和数量");
            return;
        }
        
        OrderSingleGoodsEntity orderSingleGoodsEntity = new OrderSingleGoodsEntity();
        orderSingleGoodsEntity.setGoodsId(_goodsEntity.getId());
        orderSingleGoodsEntity.setGoodsName(_goodsEntity.getName());
        orderSingleGoodsEntity.setGoodsImage(_goodsEntity.getImage());
        orderSingleGoodsEntity.setGoodsCnt(num);
        orderSingleGoodsEntity.setShopId(_goodsEntity.getShopId());
        orderSingleGoodsEntity.setShopName(_goodsEntity.getShopName());
        orderSingleGoodsEntity.setPostAge(_goodsEntity.getPostage());
        // The order's user id is the seller's id.
        orderSingleGoodsEntity.setUserId(_goodsEntity.getSellerId());
        orderSingleGoodsEntity.setCashPayAvailable(_goodsEntity.getCashPay());
        
        // A selected SKU supplies the price, id and name. Otherwise the goods' minimum price is
        // used, with an empty SKU id and name.
        if(_selectedGoodsSKU != null) {
            orderSingleGoodsEntity.setGoodsPrice(_selectedGoodsSKU.getPrice());
            orderSingleGoodsEntity.setGoodsSkuId(_selectedGoodsSKU.getId());
            orderSingleGoodsEntity.setGoodsSkuName(_selectedGoodsSKU.getName());
        } else {
            orderSingleGoodsEntity.setGoodsPrice(_goodsEntity.getPriceMin());
            orderSingleGoodsEntity.setGoodsSkuId("");
            orderSingleGoodsEntity.setGoodsSkuName("");
        }
        
        // Created lazily. Its buy checks the login and starts the order screen for a result.
        if(_goodLogic == null) {
            _goodLogic = new GoodsLogic(mActivity);
        }
        _goodLogic.buy(orderSingleGoodsEntity);
    }
}
