/*
 * Shows one shop order fetched from the server and lets the buyer act on it according to its
 * status. onCreate wires the views, hides the data area and requests the order by the id in the
 * launching Intent. The response is turned into a ShopOrderDetailEntity by doJsonParse; on success
 * setData fills the fields and changeUIByState then sets the status text, buttons and payment
 * rows. The entity and btnFlag are shared state: payment-row clicks rewrite payType and btnFlag,
 * and the pay button reads both to choose among logistics, online payment and pay-on-delivery.
 * Delete, payment and pay-on-delivery each confirm in a dialog before making their request.
 */
package com.obrabex.apps.guimiquan.shop.order.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.find.H5Activity;
import com.obrabex.apps.guimiquan.shop.goods.GoodsActivity;
import com.obrabex.apps.guimiquan.shop.order.ShopOrderDataMaker;
import com.obrabex.apps.guimiquan.shop.order.ShopOrderSuccActivity;
import com.obrabex.apps.guimiquan.shop.order.entity.ShopOrderDetailEntity;
import com.obrabex.apps.guimiquan.shop.order.entity.ShopOrderGoodsEntity;
import com.obrabex.apps.guimiquan.shop.order.entity.ShopOrderReceiverEntity;
import com.obrabex.apps.guimiquan.shop.order.entity.ShopOrderShopEntity;
import com.obrabex.apps.guimiquan.shop.pay.alipay.AlipayHelper;
import com.obrabex.apps.guimiquan.util.JsonUtil;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.GetAddressUtil;
import com.obrabex.libs.common.util.NetUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for every interactive view, so all taps are routed through the
 * single onClick switch on view id.
 */
public class ShopOrderDetailActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Null until the detail request succeeds; every method that reads it other than the request
     * callback runs only after data has loaded, since the click listeners act on views that stay
     * hidden until then.
     */
    private ShopOrderDetailEntity detailEntity;
    /**
     * Taken from the launching Intent and reused by the pay-on-delivery request and both success
     * screens, while delete and online payment use the id parsed into detailEntity instead.
     */
    private String orderId;
    private TextView stateTextView,stateDetailTextView;
    private EditText msgEditText;
    private ImageView payIconCFT, payIconZFB, payIconHDFK;
    private RelativeLayout payLayoutCFT, payLayoutZFB, payLayoutHDFK;
    private LinearLayout dataLayout;
    private TextView payButton;
    private ImageButton deleteButton;
    private TextView orderNumTxt, orderCreateTimeTxt;

    /**
     * Pay button mode: 1 makes it open logistics (set only by setPayButton), 0 makes it start
     * payment using detailEntity.payType.
     */
    private int btnFlag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_order_detail_activity);
        // Views must be looked up before initData touches them, and getOrderData comes last
        // because its callback fills those views.
        initView();
        initData();
        getOrderData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Looks up the views kept in fields and attaches this activity as listener to return, notice,
     * shop row and delete.
     */
    private void initView() {
        payIconCFT = (ImageView) findViewById(R.id.shop_order_detail_activity_pay_type_icon2);
        payIconZFB = (ImageView) findViewById(R.id.shop_order_detail_activity_pay_type_icon3);
        payIconHDFK = (ImageView) findViewById(R.id.shop_order_detail_activity_pay_type_icon4);
        stateTextView = (TextView) findViewById(R.id.shop_order_detail_activity_order_state);
        stateDetailTextView = (TextView) findViewById(R.id.shop_order_detail_activity_order_state_detail);
        msgEditText = (EditText) findViewById(R.id.shop_order_detail_activity_msg);
        payLayoutCFT = (RelativeLayout) findViewById(R.id.shop_order_detail_activity_pay_type_list_layout2);
        payLayoutZFB = (RelativeLayout) findViewById(R.id.shop_order_detail_activity_pay_type_list_layout3);
        payLayoutHDFK = (RelativeLayout) findViewById(R.id.shop_order_detail_activity_pay_type_list_layout4);
        payButton = (TextView) findViewById(R.id.shop_order_detail_activity_pay_button);
        dataLayout = (LinearLayout) findViewById(R.id.shop_order_detail_activity_data_layout);
        deleteButton = (ImageButton) findViewById(R.id.shop_order_detail_activity_delete);
        ImageButton returnButton = (ImageButton) findViewById(R.id.shop_order_detail_activity_return);
        returnButton.setOnClickListener(this);
        TextView attemtionBtn = (TextView) findViewById(R.id.shop_order_detail_activity_atentiontv);
        attemtionBtn.setOnClickListener(this);
        RelativeLayout shopLayout = (RelativeLayout) findViewById(R.id.shop_order_detail_activity_shop_layout);
        shopLayout.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        orderNumTxt = (TextView) findViewById(R.id.shop_order_detail_activity_order_num);
        orderCreateTimeTxt = (TextView) findViewById(R.id.shop_order_detail_activity_order_create_time);
    }

    /**
     * Sets the pre-load state: data area hidden and the CFT icon checked, though its row is hidden
     * at once, so neither visible payment row starts checked until the status code marks one.
     */
    private void initData() {
        dataLayout.setVisibility(View.GONE);
        payIconCFT.setImageResource(R.drawable.shop_pay_type_checked);
        payIconZFB.setImageResource(R.drawable.shop_pay_type_unchecked);
        payIconHDFK.setImageResource(R.drawable.shop_pay_type_unchecked);
        payLayoutCFT.setVisibility(View.GONE);
        payLayoutZFB.setOnClickListener(this);
        payLayoutHDFK.setOnClickListener(this);
        payButton.setOnClickListener(this);
    }

    /**
     * The loading dialog is opened before the request, and both callback paths cancel it.
     */
    private void getOrderData() {
        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        
        HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {

            @Override
            public void onSuccess(Object t) {
                GmqLoadingDialog.cancel();
                // setData must run before changeUIByState, because changeUIByState overwrites the
                // status text setData sets and hides the message box for some statuses.
                detailEntity = (ShopOrderDetailEntity) t;
                setData();
                changeUIByState();
            }

            @Override
            public void onError(int errCode) {
                GmqLoadingDialog.cancel();
                Tip.show(ShopOrderDetailActivity.this, "查看详情失败");
                // A failed load closes the screen, since every other method here needs
                // detailEntity.
                finish();
            }

            @Override
            public Object doParse(JSONObject jsonObject) throws JSONException {
                ShopOrderDetailEntity detailEntity = doJsonParse(jsonObject);
                return detailEntity;
            }

        };
        
        GmqLoadingDialog.create(this);
        Map<String, String> params = new HashMap<String, String>();
        ShopOrderDataMaker orderDataMaker = new ShopOrderDataMaker();
        // The params map is sent empty; the order id travels as its own argument.
        orderDataMaker.getOrderDetail(this, "/mobi/v6/shop/order_detail_get.json", params,
                listener, orderId);
    }
    
    /**
     * Public and static so parsing needs no activity; the helper is called from the request
     * callback's doParse.
     */
    public static ShopOrderDetailEntity doJsonParse(JSONObject jsonObject) throws JSONException {
        ShopOrderGoodsEntity goodsEntity;
        List<ShopOrderGoodsEntity> goodsEntityList = new ArrayList<ShopOrderGoodsEntity>();

        // getJSONObject and getJSONArray from org.json throw JSONException when a key is missing,
        // so a response without data, recver, shop or goods fails the parse.
        JSONObject data = jsonObject.getJSONObject("data");

        String orderId = JsonUtil.getString(data, "orderId");
        int status = JsonUtil.getInt(data, "status");
        // Money values are ints in hundredths, which setData divides by 100 for display.
        int orderFreight = JsonUtil.getInt(data, "totalFreight");
        String message = JsonUtil.getString(data, "message");
        String remark = JsonUtil.getString(data, "remark");
        String buyerName = JsonUtil.getString(data, "buyerName");
        String ctime = JsonUtil.getString(data, "ctime");
        String mtime = JsonUtil.getString(data, "mtime");
        
        int payType = JsonUtil.getInt(data, "payType");
        String payTime = JsonUtil.getString(data, "payTime");
        String deliveryCompanyName = JsonUtil.getString(data,
                "deliveryCompanyName");
        String deliveryNum = JsonUtil.getString(data, "deliveryNum");
        String buyerId = JsonUtil.getString(data, "buyerId");
        String sellerId = JsonUtil.getString(data, "sellerId");

        JSONObject recverJsonObject = data.getJSONObject("recver");
        String recverName = JsonUtil.getString(recverJsonObject, "name");
        String recverPhone = JsonUtil.getString(recverJsonObject, "phone");
        String cityCode = JsonUtil.getString(recverJsonObject, "cityCode");
        String recverAddr = JsonUtil.getString(recverJsonObject, "addr");
        ShopOrderReceiverEntity receiverEntity = new ShopOrderReceiverEntity(
                recverName, recverPhone, recverAddr, cityCode);

        JSONObject shopJsonObject = data.getJSONObject("shop");
        String shopId = JsonUtil.getString(shopJsonObject, "id");
        String shopName = JsonUtil.getString(shopJsonObject, "name");
        ShopOrderShopEntity shopEntity = new ShopOrderShopEntity(shopId,
                shopName);

        JSONArray goodsJsonArray = data.getJSONArray("goods");
        // Keeps the server's item order; setData and the shop-row click only use the first entry.
        for (int i = 0; i < goodsJsonArray.length(); ++i) {
            JSONObject goodsJsonObject = goodsJsonArray.getJSONObject(i);

            String id = JsonUtil.getString(goodsJsonObject, "id");
            String sku = JsonUtil.getString(goodsJsonObject, "sku");
            String icon = JsonUtil.getString(goodsJsonObject, "icon");
            String goodsName = JsonUtil.getString(goodsJsonObject, "name");
            String skuName = JsonUtil.getString(goodsJsonObject, "skuName");
            int price = JsonUtil.getInt(goodsJsonObject, "price");
            int num = JsonUtil.getInt(goodsJsonObject, "num");
            int freight = JsonUtil.getInt(goodsJsonObject, "freight");
            // codAvai per item decides whether the HDFK row is offered at all, see
            // changeUIByState.
            boolean isHDFKable = JsonUtil.getBoolean(goodsJsonObject, "codAvai");

            goodsEntity = new ShopOrderGoodsEntity(id, sku, icon,
                    goodsName, skuName, price, num, freight, isHDFKable);
            goodsEntityList.add(goodsEntity);
        }

        ShopOrderDetailEntity entity = new ShopOrderDetailEntity(orderId, status, message, ctime, mtime,
                payType, payTime, deliveryCompanyName, deliveryNum, buyerId,
                sellerId, orderFreight, remark, buyerName, receiverEntity, shopEntity,
                goodsEntityList);
        return entity;
    }
    
    /**
     * Reveals the data area, then configures texts, buttons and payment rows by status code; a
     * code with no case leaves everything else as initData and setData left it.
     */
    private void changeUIByState() {
        dataLayout.setVisibility(View.VISIBLE);
        switch (detailEntity.orderStatus) {
        case 1:
            stateTextView.setText("等待付款");
            // ctime and mtime are whole-second timestamps as strings; Long.parseLong throws
            // NumberFormatException if either is empty or not numeric.
            long cTime = Long.parseLong(detailEntity.cTime);
            long mTime = Long.parseLong(detailEntity.mTime);
            // The deadline is the later of the two times plus one day, e.g. cTime 1000 and mTime
            // 1600 give 1600 + 86400 = 88000 seconds.
            long tipTime = cTime > mTime ? cTime : mTime;
            tipTime += 24 * 3600;
            stateDetailTextView.setText("您的订单已经提交，请在" + timeStamp2DateTime(tipTime) + "前完成支付，超时订单将自动关闭。");
            
            msgEditText.setVisibility(View.VISIBLE);
            msgEditText.setEnabled(true);
            payButton.setVisibility(View.VISIBLE);
            // Status 1 is the only state where the button pays, so the flag is reset to 0 here.
            btnFlag = 0;
            payButton.setText("去付款");
            deleteButton.setVisibility(View.VISIBLE);
            
            // HDFK is offered only if every item allows it; one item with codAvai false, e.g. two
            // items true and false, hides the row.
            boolean isHDFKable = true;
            for(int i=0; i<detailEntity.goodsEntityList.size(); ++i) {
                if(detailEntity.goodsEntityList.get(i).isHDFKable == false) {
                    isHDFKable = false;
                    break;
                }
            }
            if(isHDFKable == true) {
                payTypeChooseEnable();
            }
            else {
                payTypeChooseEnableExceptHDFK();
            }
            
            break;
        // Paid online and waiting for shipment: message is read-only, and pay and delete are
        // hidden.
        case 2:
            stateTextView.setText("等待发货");
            stateDetailTextView.setText("商家已经收到你的货款，请等待商家发货。");

            msgEditText.setVisibility(View.VISIBLE);
            msgEditText.setEnabled(false);
            if(detailEntity.message == null || detailEntity.message.equals("")) {
                EditText editText = (EditText) findViewById(R.id.shop_order_detail_activity_msg);
                editText.setVisibility(View.GONE);
            }
            payButton.setVisibility(View.GONE);

            deleteButton.setVisibility(View.GONE);
            
            payTypeChooseDisable();
            
            break;
        // Closed orders (4, 13) and completed ones (3, 12) share the same layout and differ only
        // in the status text.
        case 4:
        case 13:
            stateTextView.setText("交易关闭");
            stateDetailTextView.setText("");

            msgEditText.setVisibility(View.GONE);
            setPayButton();

            deleteButton.setVisibility(View.VISIBLE);
            
            payTypeChooseDisable();
            
            break;
        case 3:
        case 12:
            stateTextView.setText("交易完成");
            stateDetailTextView.setText("");

            msgEditText.setVisibility(View.GONE);
            setPayButton();

            deleteButton.setVisibility(View.VISIBLE);
            
            payTypeChooseDisable();
            
            break;
        // Status 11 is the pay-on-delivery counterpart of status 2, with the same read-only
        // message and hidden buttons.
        case 11:
            stateTextView.setText("等待发货");
            stateDetailTextView.setText("请等待商家发货，收到货后向快递公司支付。");

            msgEditText.setVisibility(View.VISIBLE);
            msgEditText.setEnabled(false);
            if(detailEntity.message == null || detailEntity.message.equals("")) {
                EditText editText = (EditText) findViewById(R.id.shop_order_detail_activity_msg);
                editText.setVisibility(View.GONE);
            }
            payButton.setVisibility(View.GONE);

            deleteButton.setVisibility(View.GONE);
            
            payTypeChooseDisable();
            
            break;
        }
    }
    
    /**
     * Turns the pay button into a logistics button only when both the courier name and number are
     * non-empty, otherwise hides it.
     */
    private void setPayButton() {
        String companyName = detailEntity.deliveryCompanyName;
        String deliveyNum = detailEntity.deliveryNum;

        if(companyName != null && !"".equals(companyName) && deliveyNum != null && !"".equals(deliveyNum)) {
            btnFlag = 1;
            payButton.setText("查看物流");
            payButton.setVisibility(View.VISIBLE);
        }
        else {
            payButton.setVisibility(View.GONE);
        }
    }
    
    /**
     * Shows both choices as tappable and checks the one matching the server payType: 1 marks HDFK,
     * 2 marks ZFB, any other value checks neither.
     */
    private void payTypeChooseEnable() {
        payLayoutZFB.setClickable(true);
        payLayoutHDFK.setClickable(true);
        
        payLayoutZFB.setVisibility(View.VISIBLE);
        payLayoutHDFK.setVisibility(View.VISIBLE);

        switch (detailEntity.payType) {
        case 1:
            payIconHDFK.setImageResource(R.drawable.shop_pay_type_checked);
            TextView tipTextView = (TextView) findViewById(R.id.shop_order_detail_activity_pay_message);
            tipTextView
                    .setText("请你收到货后向快递公司支付。如需退款换货请及时与店主联系。闺蜜店官方不介入交易纠纷处理。");
            break;
        case 2:
            payIconZFB.setImageResource(R.drawable.shop_pay_type_checked);
            TextView tipTextView2 = (TextView) findViewById(R.id.shop_order_detail_activity_pay_message);
            tipTextView2
                    .setText("付款后，资金将直接转入店主账户。如需退款换货请及时与店主联系。闺蜜店官方不介入交易纠纷处理。");
            break;

        }
    }
    
    /**
     * Forces ZFB because at least one item cannot use HDFK.
     */
    private void payTypeChooseEnableExceptHDFK() {
        payLayoutZFB.setClickable(true);
        payLayoutHDFK.setClickable(false);
        
        payLayoutZFB.setVisibility(View.VISIBLE);
        payLayoutHDFK.setVisibility(View.GONE);

        payIconZFB.setImageResource(R.drawable.shop_pay_type_checked);
        // Writing payType 2 makes the pay button open the online payment dialog even if the server
        // said 1.
        detailEntity.payType = 2;
        TextView tipTextView2 = (TextView) findViewById(R.id.shop_order_detail_activity_pay_message);
        tipTextView2
                .setText("付款后，资金将直接转入店主账户。如需退款换货请及时与店主联系。闺蜜店官方不介入交易纠纷处理。");
    }
    
    /**
     * Read-only view of the chosen method: only the row for payType is shown, 1 for HDFK and 2 for
     * ZFB; other values change no row.
     */
    private void payTypeChooseDisable() {
        payLayoutZFB.setClickable(false);
        payLayoutHDFK.setClickable(false);
        
        switch(detailEntity.payType) {
        case 1:
            payIconHDFK.setImageResource(R.drawable.shop_pay_type_checked);
            payLayoutZFB.setVisibility(View.GONE);
            payLayoutHDFK.setVisibility(View.VISIBLE);

            TextView tipTextView = (TextView) findViewById(R.id.shop_order_detail_activity_pay_message);
            tipTextView
                    .setText("请你收到货后向快递公司支付。如需退款换货请及时与店主联系。闺蜜店官方不介入交易纠纷处理。");
            break;
        case 2:
            payIconZFB.setImageResource(R.drawable.shop_pay_type_checked);
            payLayoutZFB.setVisibility(View.VISIBLE);
            payLayoutHDFK.setVisibility(View.GONE);

            TextView tipTextView2 = (TextView) findViewById(R.id.shop_order_detail_activity_pay_message);
            tipTextView2
                    .setText("付款后，资金将直接转入店主账户。如需退款换货请及时与店主联系。闺蜜店官方不介入交易纠纷处理。");
            break;
        }
    }
    
    /**
     * Fills receiver, first item, totals, message, icon, order number and create time from
     * detailEntity.
     */
    private void setData() {
        TextView textView = (TextView) findViewById(R.id.shop_item_receiver_name);
        textView.setText(detailEntity.receiverEntity.recverName);

        textView = (TextView) findViewById(R.id.shop_item_receiver_phone);
        textView.setText(detailEntity.receiverEntity.recverPhone);
        
        // Maps the receiver's city code to city and province names through the named asset.
        GetAddressUtil addressUtil = new GetAddressUtil(this,"hometown.json");
        String shi = addressUtil.getCity(detailEntity.receiverEntity.cityCode);
        String sheng = addressUtil.getProvince(shi);
        // When the lookup yields the same name for province and city, the province is dropped so
        // it is not printed twice.
        if(sheng.equals(shi)) {
        	sheng = "";
        }
        
        textView = (TextView) findViewById(R.id.shop_item_receiver_addr);
        textView.setText(sheng + shi + " "
                + detailEntity.receiverEntity.recverAddr);
        
        // For the status codes changeUIByState handles, this text is replaced there straight
        // after.
        textView = (TextView) findViewById(R.id.shop_order_detail_activity_order_state);
        textView.setText(detailEntity.getOrderState());

        textView = (TextView) findViewById(R.id.shop_order_detail_activity_all_goods_num);
        textView.setText("共" + detailEntity.goodsEntityList.size() + "件");

        ShopOrderGoodsEntity goodsEntity;
        // Only the first item is drawn in detail; an empty goods list makes get(0) throw
        // IndexOutOfBoundsException.
        goodsEntity = detailEntity.goodsEntityList.get(0);

        TextView textView2 = (TextView) findViewById(R.id.shop_order_detail_activity_shop_name);
        textView2.setText(detailEntity.shopEntity.shopName);
        textView2 = (TextView) findViewById(R.id.shop_order_detail_activity_goods_title);
        textView2.setText(goodsEntity.goodsName);
        textView2 = (TextView) findViewById(R.id.shop_order_detail_activity_xinghao);
        String skuName = "";
        if (goodsEntity.skuName != null && !goodsEntity.skuName.equals("")) {
            skuName = "型号:" + goodsEntity.skuName;
        }
        textView2.setText(skuName);
        textView2 = (TextView) findViewById(R.id.shop_order_detail_activity_single_price);
        // Price is in hundredths, e.g. 1990 shows as 19.9.
        textView2.setText("价格:￥" + (float) goodsEntity.price / 100);
        textView2 = (TextView) findViewById(R.id.shop_order_detail_activity_num);
        textView2.setText("数量:" + goodsEntity.num);
        
        textView2 = (TextView)findViewById(R.id.shop_order_detail_activity_transport_price);
        String orderTotalTransportPriceText = "";
        // Freight 0 shows as free shipping; otherwise it is the float string, e.g. 500 becomes
        // "5.0".
        if(goodsEntity.freight == 0) {
        	orderTotalTransportPriceText = "免运费";
        }
        else {
        	orderTotalTransportPriceText += (float)goodsEntity.freight / 100;
        }
        textView2.setText(orderTotalTransportPriceText);
        
        textView2 = (TextView) findViewById(R.id.shop_order_detail_activity_total_price_text_2);
        // Subtotal of the first item only, e.g. price 1990 times num 2 gives 3980, shown as 39.8.
        textView2.setText("￥" + ((float) (goodsEntity.price * goodsEntity.num))
                / 100);
        
        // The status-1 and other branches set the same text; editing is enabled or disabled later
        // in changeUIByState.
        if(detailEntity.message == null || detailEntity.message.equals("")) {
            EditText editText = (EditText) findViewById(R.id.shop_order_detail_activity_msg);
            editText.setVisibility(View.GONE);
        }
        else {
            if(detailEntity.orderStatus == 1) {
                EditText editText = (EditText) findViewById(R.id.shop_order_detail_activity_msg);
                editText.setText(detailEntity.message);
            }
            else {
                EditText editText = (EditText) findViewById(R.id.shop_order_detail_activity_msg);
                editText.setText(detailEntity.message);
            }
        }

        textView2 = (TextView) findViewById(R.id.shop_order_detail_activity_price_all_text);
        // The grand total sums every item and adds the order-level totalFreight, not the per-item
        // freight shown above, e.g. (1990*2 + 500)/100 gives 44.8 for a single item.
        textView2.setText("￥" + ((float) detailEntity.getTotalPrice())/ 100);
        

        // The third argument is a style key passed to BitmapLoader.
        ImageView goodsIcon = (ImageView) findViewById(R.id.shop_order_detail_activity_icon);
        BitmapLoader.execute(goodsEntity.icon, goodsIcon, "type_rect");
        
        orderNumTxt.setText("订单号：" + detailEntity.orderId);
        // cTime is parsed again here, so a non-numeric ctime throws for any status, not just
        // status 1.
        orderCreateTimeTxt.setText("下单时间：" + 
                timeStamp2DateTime(Long.parseLong(detailEntity.cTime)));
    }
    
    /**
     * Formats a whole-second timestamp as year-month-day hours:minutes:seconds in the
     * Asia/Shanghai zone.
     */
    private String timeStamp2DateTime(long timestamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone timeZone = TimeZone.getTimeZone("Asia/Shanghai");
        // 设置时区
        format.setTimeZone(timeZone);
        // 秒级时间戳转为 java.util.Date 所需的毫秒
        Date date = new Date(timestamp * 1000);
        return format.format(date); 
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.shop_order_detail_activity_return:
            finish();
            break;
        case R.id.shop_order_detail_activity_delete:
            showDeleteDialog();
            break;
        case R.id.shop_order_detail_activity_pay_button:
            // btnFlag 1 is only set for closed or completed orders with logistics data, so the
            // button then opens logistics instead of paying.
            if (btnFlag == 1) {
                gotoOrderLogisticsActivity();
            }
            else {
                // payType 1 goes through the pay-on-delivery order request, 2 through online
                // payment; any other value makes the tap do nothing.
                switch(detailEntity.payType) {
                case 1:
                    showHDFKDialog();
                    break;
                case 2:
                   showPayDialog();
                   break; 
                }
            }
            break;
        // Opens the goods page of the first item in the order, not a shop page, tagged with its
        // origin.
        case R.id.shop_order_detail_activity_shop_layout:
            Intent intent = new Intent();
            intent.setClass(this, GoodsActivity.class);
            intent.putExtra("goods_id", detailEntity.goodsEntityList.get(0).id);
            intent.putExtra("from", "from_order_detail");
            startActivity(intent);
            break;
        case R.id.shop_order_detail_activity_atentiontv:
            showPayAttemtion();
            break;
        // Choosing ZFB checks only its icon, stores payType 2 and sets the button to pay.
        case R.id.shop_order_detail_activity_pay_type_list_layout3:
            payIconCFT.setImageResource(R.drawable.shop_pay_type_unchecked);
            payIconZFB.setImageResource(R.drawable.shop_pay_type_checked);
            payIconHDFK.setImageResource(R.drawable.shop_pay_type_unchecked);
            detailEntity.payType = 2;
            TextView tipTextView2 = (TextView) findViewById(R.id.shop_order_detail_activity_pay_message);
            tipTextView2
                    .setText("付款后，资金将直接转入店主账户。如需退款换货请及时与店主联系。闺蜜店官方不介入交易纠纷处理。");
            
            payButton.setText("去付款");
            btnFlag = 0;
            break;
        // Choosing HDFK stores payType 1 and relabels the button as placing the order, since
        // payment happens on delivery.
        case R.id.shop_order_detail_activity_pay_type_list_layout4:
            payIconCFT.setImageResource(R.drawable.shop_pay_type_unchecked);
            payIconZFB.setImageResource(R.drawable.shop_pay_type_unchecked);
            payIconHDFK.setImageResource(R.drawable.shop_pay_type_checked);
            detailEntity.payType = 1;
            TextView tipTextView3 = (TextView) findViewById(R.id.shop_order_detail_activity_pay_message);
            tipTextView3
                    .setText("请你收到货后向快递公司支付。如需退款换货请及时与店主联系。闺蜜店官方不介入交易纠纷处理。");

            payButton.setText("下单");
            btnFlag = 0;
            break;

        }
    }
    
    /**
     * Rechecks the same non-empty condition as setPayButton before opening logistics, and
     * otherwise shows a no-data tip.
     */
    private void gotoOrderLogisticsActivity() {
        String companyName = detailEntity.deliveryCompanyName;
        String deliveyNum = detailEntity.deliveryNum;
        
        if(companyName != null && !"".equals(companyName) && deliveyNum != null && !"".equals(deliveyNum)) {
            Intent intent = new Intent(this,ShopOrderLogisticsActivity.class);
            intent.putExtra("intent_key_company_name", companyName);
            intent.putExtra("intent_key_order_num", deliveyNum);
            startActivity(intent);
        }
        else {
            Tip.show(this, "暂无物流信息");
            if(companyName != null && deliveyNum != null) {
                ULog.d("companyName=" + companyName + "deliveyNum:" + deliveyNum);
            }
        }
    }

    /**
     * Opens the configured trade-notice page in the in-app web view with its title.
     */
    public void showPayAttemtion() {
        Intent intent = new Intent(this, H5Activity.class);
        intent.putExtra(H5Activity.INTENT_URL, H5URLConfig.BUSINESS_WARN_URL);
        intent.putExtra(H5Activity.INTENT_TITLE, "交易提醒");
        startActivity(intent);
    }
    
    /**
     * Status 1 warns that the order is also cancelled; statuses 3, 4, 12 and 13 warn only of
     * permanent deletion.
     */
    private void showDeleteDialog() {
        String tip = "";

        // changeUIByState hides the delete button for 2 and 11, so those codes never reach here;
        // an unlisted code leaves the tip empty.
        switch (detailEntity.orderStatus) {
        case 1:
            tip = "你确定删除当前订单么？\n删除后，订单将被取消，并且永久删除。你将无法再次查看该订单请，谨慎操作！";
            break;
        case 3:
        case 4:
        case 12:
        case 13:
            tip = "你确定删除当前订单么？\n删除后，订单将被永久删除。你将无法再次查看该订单请，谨慎操作！";
            break;
        }

        // Deletion runs only after the buyer confirms; cancel does nothing.
        GmqAlertDialog dialog = new GmqAlertDialog(this, tip, "确定", "取消",
                new GmqAlertDialog.Callback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public boolean onOk() {
                        deleteOrder();
                        return false;
                    }
                });

        dialog.show();
    }
       
    /**
     * Sends the delete request with detailEntity.orderId; on success the screen closes, on error
     * it stays open with a tip.
     */
    private void deleteOrder() {
        HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {
            @Override
            public void onSuccess(Object t) {
                Tip.show(ShopOrderDetailActivity.this, "订单已删除！");
                finish();
            }

            @Override
            public void onError(int errCode) {
                Tip.show(ShopOrderDetailActivity.this, "订单删除失败，请检查您的网络！");
            }

            @Override
            public Object doParse(JSONObject jsonObject) throws JSONException {
                return null;
            }
        };
        Map<String, String> params = new HashMap<String, String>();
        ShopOrderDataMaker orderDataMaker = new ShopOrderDataMaker();
        orderDataMaker.deleteOrder(this, "/mobi/v6/shop/buyer_order_delete.json", params, listener, detailEntity.orderId);
    }

    /**
     * Shows the online payment notice and calls pay only on confirm.
     */
    private void showPayDialog() {
        GmqAlertDialog dialog = new GmqAlertDialog(
                this,
                "注意：付款后，资金将直接转入店主账户。如需退款换货，请及时与店主联系。闺蜜店官方不介入交易纠纷处理。",
                "确定", "取消", new GmqAlertDialog.Callback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public boolean onOk() {
                        pay();
                        return false;
                    }
                });

        dialog.show();
    }
    
    /**
     * Checks connectivity first and otherwise only shows the no-network tip.
     */
    private void pay() {
        if (NetUtil.isConnected(this)) {
            AlipayHelper.order(this,detailEntity.orderId,
                    new AlipayHelper.AlipayCallback() {
                        
                        @Override
                        public void onFailed(int type) {
                            
                        }
                        
                        @Override
                        public void onSuccess() {
                            finish();
                            Intent intent = new Intent();
                            intent.setClass(ShopOrderDetailActivity.this,
                                    ShopOrderSuccActivity.class);
                            // The success screen gets type 1 after online payment, 2 when the
                            // order check fails, and 0 after pay-on-delivery.
                            intent.putExtra("intent_key_type", 1);
                            intent.putExtra("intent_key_orderid", orderId);
                            startActivity(intent);
                        }
                        
                        @Override
                        public void onCancel() {
                            
                        }

                        // A failed order check still leaves this screen and opens the success
                        // screen, with type 2.
                        @Override
                        public void onCheckOrderFailed() {
                            finish();
                            Intent intent = new Intent();
                            intent.setClass(ShopOrderDetailActivity.this,
                                    ShopOrderSuccActivity.class);
                            intent.putExtra("intent_key_type", 2);
                            intent.putExtra("intent_key_orderid", orderId);
                            startActivity(intent);
                        }
                    });
        } else {
            Tip.show(this, R.string.network_unavailable);
        }
    }
    
    /**
     * Shows the pay-on-delivery notice and calls hdfk only on confirm.
     */
    private void showHDFKDialog() {
        GmqAlertDialog dialog = new GmqAlertDialog(
                this,
                "注意：货到付款，请收到货后，向快递公司支付货款。如需退款换货，请及时与店主联系。闺蜜店官方不介入交易纠纷处理。",
                "确定", "取消", new GmqAlertDialog.Callback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public boolean onOk() {
                        hdfk();
                        return false;
                    }
                });

        dialog.show();
    }
    
    /**
     * Confirms a pay-on-delivery order on the server with fixOrder, then swaps this screen for the
     * success screen.
     */
    private void hdfk() {
        if (NetUtil.isConnected(this)) {
            HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {
                @Override
                public void onSuccess(Object t) {
                    GmqLoadingDialog.cancel();
                    finish();
                    Intent intent = new Intent();
                    intent.setClass(ShopOrderDetailActivity.this,
                            ShopOrderSuccActivity.class);
                    intent.putExtra("intent_key_type", 0);
                    intent.putExtra("intent_key_orderid", orderId);
                    startActivity(intent);
                }

                @Override
                public void onError(int errCode) {
                    GmqLoadingDialog.cancel();
                }

                @Override
                public Object doParse(JSONObject jsonObject)
                        throws JSONException {
                    return null;
                }
            };

            Map<String, String> params = new HashMap<String, String>();
            params.put("orderId", orderId);
            // The buyer's message comes from the edit box, which is editable only in status 1.
            params.put("message", "" + msgEditText.getText());
            params.put("payType", "1");

            GmqLoadingDialog.create(this);
            ShopOrderDataMaker dataMaker = new ShopOrderDataMaker();
            // The loading dialog opened just above is cancelled on both success and error.
            dataMaker.fixOrder(this, params, listener);
        } else {
            Tip.show(this, R.string.network_unavailable);
        }
    }
}
