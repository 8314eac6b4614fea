/*
 * Runs a single-goods order confirmation screen: it finds a shipping address, validates a typed-in
 * address when none is saved, then submits the order and sends the user to payment or a result
 * screen. The constructor first looks for a saved local address and falls back to the network, and
 * setAddress then fills or hides the address views. Submitting goes commintBtn → createOrder →
 * showOrderAlertDialog → onOk. From there it calls commintOrder directly, or first commintAddress
 * when no address was saved, and on success it goes to AlipayHelper or to a result activity.
 * myShopCAData, hasDefaultAddr, addressCode and orderId are shared state across these steps and
 * their asynchronous callbacks.
 */
package com.obrabex.apps.guimiquan.shop.order;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.find.H5Activity;
import com.obrabex.apps.guimiquan.shop.common.ShopOrderAlertDialog;
import com.obrabex.apps.guimiquan.shop.common.ShopSharePerfUtils;
import com.obrabex.apps.guimiquan.shop.myshop.address.MyShopCAActivity;
import com.obrabex.apps.guimiquan.shop.myshop.address.MyShopCAData;
import com.obrabex.apps.guimiquan.shop.myshop.address.MyShopCALogic;
import com.obrabex.apps.guimiquan.shop.order.detail.ShopOrderDetailActivity;
import com.obrabex.apps.guimiquan.shop.pay.alipay.AlipayHelper;
import com.obrabex.libs.common.ui.LoadingDialog;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.GetAddressUtil;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.StringUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the hosting activity and its view, and reads and writes the view from both UI calls and
 * network callbacks, so the view must outlive any pending request.
 */
public class ShopOrderMsgEdtLogic {
    
    private Activity activity;
    
    private ShopOrderMsgEdtView shopOrderMsgEdtView = null;
    
    /**
     * Address used for the order; null means no saved address exists and the user must type one.
     * It is replaced by the chooser result (request 3), by the network load, or by getAddressData
     * building a new one from the form.
     */
    private MyShopCAData myShopCAData;
    private MyShopCALogic myShopCALogic = null;
    private ShopSharePerfUtils sharePerfUtils;
    /**
     * Area code returned by the region picker (request 0), copied into the address built by
     * getAddressData; stays "" if the picker never returned a result.
     */
    private String addressCode = "";
    
    /**
     * Set only after the server creates the order; onBack uses it to tell whether an order was
     * placed.
     */
    private String orderId = "";
    
    /**
     * Mirrors whether myShopCAData was non-null at the last setAddress call; a typed-in address
     * never sets it, so those orders save the address first.
     */
    private boolean hasDefaultAddr = false;
    /**
     * True only while the network address request is pending, reported through getAddrNow().
     */
    private boolean getAddrNow = false;
    public ShopOrderMsgEdtLogic(Activity activity, ShopOrderMsgEdtView shopOrderMsgEdtView) {
        this.activity = activity;
        this.shopOrderMsgEdtView = shopOrderMsgEdtView;
        myShopCALogic = new MyShopCALogic(activity);
        // Runs the address lookup at once, so the view passed in must already have its address
        // widgets ready for setAddress.
        getDefaultAddress();
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0 is the region picker and request 3 is the address chooser started by
        // gotoUpdateAddress; the picker result is used only when all three extras are present.
        if(0 == requestCode) {
            if(resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String province = data.getStringExtra("province");
                    String city = data.getStringExtra("city");
                    String code = data.getStringExtra("code");
                    if (province != null && city != null && code != null) {
                        shopOrderMsgEdtView.setAddress(province, city);
                        addressCode = code;
                        // Keeps an existing address object in step with the newly picked code, as
                        // well as the addressCode field used for typed-in addresses.
                        if (myShopCAData != null) {
                            myShopCAData.setCode(code);
                        }
                    }
                }
            }
        }else{
            // Any other request code, or a result that is not RESULT_OK, is ignored; the chosen
            // address replaces the current one and the views are refreshed.
            if(resultCode == Activity.RESULT_OK && requestCode == 3) {
                myShopCAData = (MyShopCAData) data.getSerializableExtra("key_chose_data");
                setAddress();
            }
        }
    }
    
    /**
     * Reads "orderId" from the "data" object; a missing "data" object is caught and gives null,
     * while a missing "orderId" key gives the empty string from optString.
     */
    public String parseOrderId(JSONObject json) {
        String orderId = null;
        try {
            JSONObject retObj = json.getJSONObject("data");
            orderId = retObj.optString("orderId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orderId;
    }
    
    /**
     * Wraps the single goods item into a one-element goods list inside a one-element shop list,
     * carrying the shop name and postage alongside it.
     */
    public List<OrderEntity> getOrderEntities(OrderSingleGoodsEntity data) {
        List<OrderEntity> orderEntities = new ArrayList<OrderEntity>();
        List<OrderGoodsEntity> orderGoodsEntities = new ArrayList<OrderGoodsEntity>();
        OrderGoodsEntity orderGoodsEntity = new OrderGoodsEntity();
        orderGoodsEntity.setName(data.getGoodsName());
        orderGoodsEntity.setUrl(data.getGoodsImage());
        orderGoodsEntity.setSkuId(data.getGoodsSkuId());
        orderGoodsEntity.setSkuName(data.getGoodsSkuName());
        orderGoodsEntity.setPrice(data.getGoodsPrice());
        orderGoodsEntity.setNum(data.getGoodsCnt());
        orderGoodsEntities.add(orderGoodsEntity);
        OrderEntity orderEntity = new OrderEntity();
        orderEntity.setName(data.getShopName());
        orderEntity.setTransportCost(data.getPostAge());
        orderEntity.setOrderGoodsEntities(orderGoodsEntities);
        orderEntities.add(orderEntity);
        return orderEntities;
    }
    
    /**
     * Adds up each entity's own total; a null or empty list gives 0. For example, entities
     * totalling 1200 and 800 give 2000.
     */
    public int getTotalPrice(List<OrderEntity> orderEntities) {
        int totalPrice = 0;
        if ((orderEntities != null) && (orderEntities.size() != 0)) {
            for (OrderEntity entity : orderEntities) {
                totalPrice += entity.getTotalPrice();
            }
        }
        return totalPrice;
    }
    
    /**
     * Prefers the local default or most recent address; only when there is none does it ask the
     * network.
     */
    private void getDefaultAddress() {
        myShopCAData = myShopCALogic.getDefaultOrRecentlyAddress();
        if (myShopCAData == null) {
            if (NetUtil.isConnected(activity)) {
                getAddrNow = true;
                myShopCALogic.getDataByNet(new MyShopCALogic.GetDataCallBack() {
        
                    @Override
                    public void onSucc(List<MyShopCAData> datas) {
                        // Saves and re-reads locally only a non-empty result. Both callbacks call
                        // setAddress so the view shows the outcome, while the offline branch only
                        // shows a tip and leaves hasDefaultAddr false.
                        if (datas != null && datas.size() > 0) {
                            myShopCALogic.saveLocalData(datas);
                            myShopCAData = myShopCALogic.getDefaultOrRecentlyAddress();
                        }
                        setAddress();
                        getAddrNow = false;
                    }
        
                    @Override
                    public void onFail() {
                        setAddress();
                        getAddrNow = false;
                    }
                });
            }else {
                Tip.show(activity, R.string.network_unavailable);
            }
        }else {
            setAddress();
        }
    }
    
    public boolean getAddrNow() {
        return getAddrNow;
    }
    
    /**
     * Derives hasDefaultAddr and toggles the address view with it, then resolves the stored code
     * to a city and that city to a province through the "hometown.json" table.
     */
    private void setAddress() {
        hasDefaultAddr = myShopCAData != null;
        SwitchLogger.d("ulex", "setAddr..hasDefaultAddr:" + hasDefaultAddr);
        shopOrderMsgEdtView.setAddressViewVisiable(hasDefaultAddr);
        if (hasDefaultAddr) {
            shopOrderMsgEdtView.getUserNameTxt().setText(myShopCAData.getName());
            shopOrderMsgEdtView.getUserPhoneTxt().setText(myShopCAData.getPhone());
            GetAddressUtil getAddressUtil = new GetAddressUtil(activity, "hometown.json");
            String city = getAddressUtil.getCity(myShopCAData.getCode());
            String province = getAddressUtil.getProvince(city);
            // Drops the province when it is missing or equal to the city, so a code whose city and
            // province are both "X" shows "X" plus the street address rather than "XX" plus it.
            if (province == null || province.equals(city)) {
                shopOrderMsgEdtView.getUserAddressTxt().setText(city + myShopCAData.getAddress()); 
            }else {
                shopOrderMsgEdtView.getUserAddressTxt().setText(province + city + myShopCAData.getAddress()); 
            }
        }
    }
    
    /**
     * Opens the chooser with the current address and request code 3, which onActivityResult reads
     * back through the "key_chose_data" extra.
     */
    public void gotoUpdateAddress() {
        Intent intent = new Intent(activity, MyShopCAActivity.class);
        intent.putExtra("intent_key_from", 3);
        intent.putExtra("intent_key_choose_addre", myShopCAData);
        activity.startActivityForResult(intent, 3);
    }
    
    /**
     * Creates the preferences helper lazily; savePayType shares the same instance, and the last
     * saved pay type preselects the pay view.
     */
    public void setPayTypeView(int availableCash) {
        if (sharePerfUtils == null) {
            sharePerfUtils = new ShopSharePerfUtils(activity);
        }
        shopOrderMsgEdtView.setPayView(sharePerfUtils.getOrderPayType(), availableCash);
    }
    
    private void savePayType(int payType) {
        if (sharePerfUtils == null) {
            sharePerfUtils = new ShopSharePerfUtils(activity);
        }
        sharePerfUtils.saveOrderPayType(payType);
    }
    
    /**
     * Message choice follows pay type 1, which the code elsewhere treats as cash on delivery. A
     * total cost of 50000 or more adds a second warning line; the total comes from getTotalPrice,
     * set in commintBtn.
     */
    private void showOrderAlertDialog(final OrderSingleGoodsEntity orderSingleGoodsEntity) {
        String msg;
        String addMsg = null;
        if (orderSingleGoodsEntity.getPayType() == 1) {
            msg = "注意：货到付款，请收到货后，向快递公司支付货款。如需退款换货，请及时与店主联系。闺蜜店官方不介入交易纠纷处理。";
        }else {
            msg = "注意：付款后，资金将直接转入店主账户。如需退款换货，请及时与店主联系。闺蜜店官方不介入交易纠纷处理。";
        }
        SwitchLogger.d("ulex", "" + orderSingleGoodsEntity.getTotalCost());
        if (orderSingleGoodsEntity.getTotalCost() >= 50000) {
            addMsg = "提示：本次交易金额过大，注意交易安全哦";
        }
        ShopOrderAlertDialog orderAlertDialog = new ShopOrderAlertDialog(activity, "确认订单", msg, addMsg, "确认", "取消", new ShopOrderAlertDialog.Callback() {
        
            @Override
            public boolean onOk() {
                if (!NetUtil.isConnected(activity)) {
                    Tip.show(activity, R.string.network_unavailable);
                }else {
                    // Shows loading and disables the finish button before any request, so a second
                    // tap cannot submit twice; only the error callbacks re-enable it.
                    LoadingDialog.create(activity, "订单提交中...");
                    setFinishEnabled(false);
                    // With a typed-in address, getAddressData has already filled myShopCAData, but
                    // hasDefaultAddr is still false, so that address goes to the server before the
                    // order.
                    if (hasDefaultAddr) {
                        commintOrder(orderSingleGoodsEntity);
                    } else {
                        commintAddress(myShopCAData, orderSingleGoodsEntity);
                    }
                }
                return false;
            }
        
            @Override
            public void onCancel() {
            }
        });
        orderAlertDialog.show();
    }
    
    /**
     * Copies the selected pay type and the computed total into data and saves the pay type for
     * next time. It takes the buyer's message from the first shop entity, then continues to
     * validation and confirmation.
     */
    public void commintBtn(OrderSingleGoodsEntity data, List<OrderEntity> orderEntites) {
        if (data == null) {
            return;
        }
        //订单提交
        data.setPayType(shopOrderMsgEdtView.getPayType());
        data.setTotalCost(getTotalPrice(orderEntites));
        savePayType(shopOrderMsgEdtView.getPayType());
        if (orderEntites != null && orderEntites.size() > 0) {
            String msg = orderEntites.get(0).getMsg();
            SwitchLogger.d("ulex", "msg:" + msg);
            data.setMsg(msg);
        }
        createOrder(data);
    }
    
    /**
     * For caller code 4098, returns the goods and SKU ids. The count is the real goods count only
     * once orderId is non-empty, otherwise 0; for example, 2 items with no order created report 0.
     */
    public void onBack(OrderSingleGoodsEntity data, int from) {
        if(from == 4098) {
            Intent intent = new Intent();
            intent.putExtra("goodsId", data.getGoodsId());
            intent.putExtra("goodsSkuId", data.getGoodsSkuId());
            if (orderId != null && !"".equals(orderId)) {
                intent.putExtra("goodsCnt", data.getGoodsCnt());
            }else {
                intent.putExtra("goodsCnt", 0);
            }
            
            activity.setResult(4098, intent);
        }
        activity.finish();
    }
    
    /**
     * Short-circuit means getAddressData runs only when no saved address exists; a failed check
     * shows its own tip and no dialog appears.
     */
    private void createOrder(OrderSingleGoodsEntity data) {
        if ((data != null) && (hasDefaultAddr || getAddressData())) {
            showOrderAlertDialog(data);
        }
    }

    /**
     * Builds the order form from the goods entity and myShopCAData, which must be non-null here,
     * as both callers ensure. The response is parsed by parseOrderId, and onSuccess receives that
     * String.
     */
    private void commintOrder(final OrderSingleGoodsEntity orderSingleGoodsEntity) {
        Map<String, String> map = new HashMap<String, String>();
        
        map.put("message", orderSingleGoodsEntity.getMsg());
        map.put("payType", String.valueOf(orderSingleGoodsEntity.getPayType()));
        map.put("recverName", myShopCAData.getName());
        map.put("recverPhone", myShopCAData.getPhone());
        map.put("recverAddr", myShopCAData.getAddress());
        map.put("recverCityCode", myShopCAData.getCode());
        map.put("sellerId", orderSingleGoodsEntity.getUserId());
        map.put("shopId", orderSingleGoodsEntity.getShopId());
        
        map.put("goodsId", orderSingleGoodsEntity.getGoodsId());
        map.put("goodsSkuId", orderSingleGoodsEntity.getGoodsSkuId());
        map.put("goodsNum", String.valueOf(orderSingleGoodsEntity.getGoodsCnt()));
        
        ShopOrderDataMaker orderDataMaker = new ShopOrderDataMaker();
        orderDataMaker.createOrder(activity, map, new HttpRequestHelper.Callback() {
        
            @Override
            public Object doParse(JSONObject json) throws JSONException {
                return parseOrderId(json);
            }
        
            @Override
            public void onSuccess(Object res) {
                LoadingDialog.cancel();
                
                Tip.show(activity, "提交成功");
                // May be null or "" when the response lacked the expected fields, and that value
                // is what later screens receive.
                orderId = (String)res;
                SwitchLogger.d("ulex", "orderId:" + orderId);
                //1:货到付款  其他:支付宝支付
                if (orderSingleGoodsEntity.getPayType() == 1) {
                    SwitchLogger.d("ulex", "货到付款，订单创建成功");
                    gotoShopOrderSuccActivity(0);
                }else {
                    SwitchLogger.d("ulex", "支付宝付款，订单创建成功");
                    createPayOrder(orderId);
                }
                
            }
        
            @Override
            public void onError(int ret) {
                LoadingDialog.cancel();
                setFinishEnabled(true);
                showCreateOrderErrorTips(ret);
            }
        });
    }
    
    /**
     * Sets both clickable and enabled, so the button neither reacts to taps nor looks active while
     * a submission is in flight.
     */
    private void setFinishEnabled(boolean b) {
        Log.i("ulex", "b:" + b);
        shopOrderMsgEdtView.getFinishBtn().setClickable(b);
        shopOrderMsgEdtView.getFinishBtn().setEnabled(b);
    }
    
    /**
     * Maps payment results to screens: success gives result type 1, a failed order check gives
     * type 2, and failure or cancel opens the order detail screen instead.
     */
    private void createPayOrder(String orderId) {
        AlipayHelper.order(activity, orderId, new AlipayHelper.AlipayCallback() {
            
            @Override
            public void onSuccess() {
                gotoShopOrderSuccActivity(1);
            }
            
            @Override
            public void onFailed(int errorCode) {
                goToShopOrderDetailActivity();
            }
            
            @Override
            public void onCancel() {
                goToShopOrderDetailActivity();
            }

            @Override
            public void onCheckOrderFailed() {
                gotoShopOrderSuccActivity(2);
            }
            
        });
    }
    
    /**
     * Opens the detail screen for the created order and closes this one, so back navigation does
     * not return to the filled form.
     */
    private void goToShopOrderDetailActivity() {
        Intent intent = new Intent(activity, ShopOrderDetailActivity.class);
        intent.putExtra("orderId", orderId);
        activity.startActivity(intent);
        activity.finish();
    }
    
    /**
     * Turns server error codes from order creation into tips, and any unlisted code gets the
     * generic failure text. Code 100, a bad phone number, is also handled in commintAddress.
     */
    private void showCreateOrderErrorTips(int errorCode) {
        switch (errorCode) {
            case 78:
                Tip.show(activity, "闺蜜号已被人使用");
                break;
            case 79:
                Tip.show(activity, "设备被封");
                break;
            case 80:
                Tip.show(activity, "商品已被删除，请选择其他商品");
                break;
            case 81:
                Tip.show(activity, "商品已下架，请选择其他商品");
                break;
            case 82:
                Tip.show(activity, "商品已经被冻结，请选择其他商品");
                break;
            case 83:
                Tip.show(activity, "商品不存在，请选择其他商品");
                break;
            case 84:
                Tip.show(activity, "商品库存不足，请等候商家补足商品或选择其他商品");
                break;
            case 85:
                Tip.show(activity, "该商品不可购买，请选择其他商品");
                break;
            case 96:
                Tip.show(activity, "该商品所属店铺已被冻结，请选择其他店铺的商品进行购买");
                break;
            case 86:
                Tip.show(activity, "该商品现在不支持货到付款，请选择其他支付方式");
                break;
            case 100:
                Tip.show(activity, "请输入正确的手机号码");
                break;
            case 90:
                Tip.show(activity, "获取订单锁失败");
                break;
            case 104:
                Tip.show(activity, "订单创建失败，交易金额不能超过5000元");
                break;
            default:
                Tip.show(activity, "订单创建失败");
                break;
        }
    }
    
    /**
     * Passes the result type (0 cash on delivery, 1 paid, 2 check failed) and the order id, then
     * finishes this activity.
     */
    private void gotoShopOrderSuccActivity(int type) {
        Intent intent = new Intent(activity, ShopOrderSuccActivity.class);
        intent.putExtra("intent_key_type", type);
        intent.putExtra("intent_key_orderid", orderId);
        activity.startActivity(intent);
        activity.finish();
    }
    
    /**
     * Checks the form in a fixed order: the four required fields, then phone format, then name,
     * then the cleaned detail address. It stops at the first failure with a single tip, and only
     * on success replaces myShopCAData with a new address.
     */
    private boolean getAddressData() {
        String userNameText = shopOrderMsgEdtView.getUserNameEdt().getText().toString().trim();
        String userPhoneNumText = shopOrderMsgEdtView.getUserPhoneEdt().getText().toString().trim();
        
        String userLocationAddressText = shopOrderMsgEdtView.getUserAddressEdt().getText().toString().trim();
        String userDetailAddressText = shopOrderMsgEdtView.getUserDetailAddressEdt().getText().toString().trim();
        
        if(userNameText == null || userNameText.equals("")) {
            Tip.show(activity, "收货人信息不能为空");
            return false;
        }
        
        if(userPhoneNumText == null || userPhoneNumText.equals("")) {
            Tip.show(activity, "手机号不能为空");
            return false;
        }
        
        if(userLocationAddressText == null || userLocationAddressText.equals("")) {
            Tip.show(activity, "所在地区不能为空");
            return false;
        }
        
        if(userDetailAddressText == null || userDetailAddressText.equals("")) {
            Tip.show(activity, "详细地区不能为空");
            return false;
        }
        
        if(!StringUtil.isLegalPhoneNumber(userPhoneNumText)) {
            Tip.show(activity, "请输入正确的手机号");
            return false;
        }
        
        if(!myShopCALogic.isLegalName(userNameText)) {
            Tip.show(activity, "请输入真实的姓名，中文或英文");
            return false;
        }
        
        // cleanAddress returns the cleaned text, empty when nothing is left; parentheses are
        // refused separately afterwards.
        userDetailAddressText = myShopCALogic.cleanAddress(userDetailAddressText);
        SwitchLogger.d("ulex", "after detailAddressText:" + userDetailAddressText);
        // Cleaning may empty the text, so emptiness is checked again, and parentheses are refused
        // even when cleaning leaves them.
        if(userDetailAddressText == null || userDetailAddressText.equals("") || userDetailAddressText.contains("(") || userDetailAddressText.contains(")")) {
            Tip.show(activity, "详细地区不能包含特殊字符~");
            return false;
        }
        
        // The new address is marked default and takes addressCode, which is "" if the region
        // picker was never used; it gets its uuid only after commintAddress saves it.
        myShopCAData = new MyShopCAData();
        myShopCAData.setAddress(userDetailAddressText);
        myShopCAData.setDefault(true);
        myShopCAData.setName(userNameText);
        myShopCAData.setPhone(userPhoneNumText);
        myShopCAData.setCode(addressCode);
        SwitchLogger.d("ulex", "3:" + myShopCAData.toString() + "name:" + myShopCAData.getName());
        return true;
    }
    
    /**
     * Saves the typed address to the server first. On success it stores the returned uuid, submits
     * the order and then records the address locally. On failure it stops loading, re-enables the
     * button, and shows a phone tip for code 100 or a network tip otherwise.
     */
    private void commintAddress(final MyShopCAData data, final OrderSingleGoodsEntity orderSingleGoodsEntity) {
        
        myShopCALogic.addOrEditAddress(data, true, new MyShopCALogic.SaveDataCallBack() {
            
            @Override
            public void onSucc(String uuid) {
                data.setUuid(uuid);
                
                commintOrder(orderSingleGoodsEntity);
                
                saveAddress(data);
            }
            
            @Override
            public void onFail(int ret) {
                LoadingDialog.cancel();
                setFinishEnabled(true);
                
                if(ret == 100) {
                    SwitchLogger.d("ulex", "ret=" + ret);
                    Tip.show(activity, "请输入正确的手机号码");
                    
                }else {
                    Tip.show(activity, R.string.network_unavailable);
                }
            }
        });
        
    }
    
    /**
     * Puts the new address at the head of the local list after deleteDefault, so it is the one
     * found first; with no local list a new one-element list is saved.
     */
    private void saveAddress(MyShopCAData data) {
        if (data == null) {
            return;
        }
        List<MyShopCAData> utmpDatas = myShopCALogic.getDataFromLocal();
        if (utmpDatas == null) {
            utmpDatas = new ArrayList<MyShopCAData>();
            utmpDatas.add(data);
        } else {
            utmpDatas = MyShopCALogic.deleteDefault(utmpDatas);
            utmpDatas.add(0, data);
        }
        myShopCALogic.saveLocalData(utmpDatas);
    }
    
    /**
     * Opens the in-app web page for the business warning URL titled "交易提醒" and, unlike the result
     * screens, leaves this activity open.
     */
    public void showPayAttemtion() {
        Intent intent = new Intent(activity, H5Activity.class);
        intent.putExtra(H5Activity.INTENT_URL, H5URLConfig.BUSINESS_WARN_URL);
        intent.putExtra(H5Activity.INTENT_TITLE, "交易提醒");
        activity.startActivity(intent);
    }

}
