/*
 * Runs an Alipay payment for one order as a chain of steps that report to a shared Handler. order
 * asks the server for signed payment data, startAlipay hands it to the SDK, alipayCallback parses
 * the SDK result, verifyOrder sends that result to the server, and checkOrder asks five seconds
 * later whether the order is paid. Each outcome ends in one AlipayCallback method. The activity,
 * order id and callback are static, so a new order call replaces those of any payment still
 * running.
 */
package com.obrabex.apps.guimiquan.shop.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.android.app.sdk.AliPay;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.libs.common.ui.LoadingDialog;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AlipayHelper {
    private static Activity mActivity;
    private static AlipayCallback mCallback;
    private static String mOrderId = "";
    /**
     * 支付流程各步骤的结果在此处理;
     * */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Worker threads never call the AlipayCallback directly; they post one of these codes,
            // and the callback runs here. The success path is 12546, then verifyOrder, then 12547,
            // then checkOrder, then 12549 or 12548.
            switch(msg.what) {
            case 12544: // 生成支付订单失败
                Tip.show(mActivity, "支付订单生成失败，请重试");
                LoadingDialog.cancel();
                // Reason 0 is the only value this class passes to onFailed.
                payFailed(0);
                break;
            case 12545: // 支付宝支付未成功
                // arg1 holds the SDK status, or -1 when the SDK returned nothing, in which case
                // AlipayTip shows no message.
                AlipayTip.show(mActivity, msg.arg1);
                payCancel();
                break;
            case 12546: // 支付宝支付成功
                verifyOrder((String)msg.obj);
                break;
            case 12547: // 验证完成
                checkOrder();
                break;
            case 12548: // 订单检查失败
                payCheckOrderFailed();
                break;
            case 12549: // 订单检查成功
                paySuccess();
                break;
            }
        }
    };
    
    private static void init(Activity activity, String orderId, AlipayCallback callback) {
        mActivity = activity;
        mOrderId = orderId;
        mCallback = callback;
    }
    
    public static void order(Activity activity, String orderId, AlipayCallback callback) {
        SwitchLogger.d("AlipayHelper", "AlipayHelper.order()");
        init(activity, orderId, callback);
        
        // The dialog stays up until the request ends: it is cancelled before startAlipay on
        // success, or in handleMessage on failure.
        LoadingDialog.create(mActivity, "正在支付,请勿退出...");
        final Map<String, String> params = new HashMap<String, String>();
        params.put("orderId", mOrderId);
        params.put("auth", new LoginBusiness(mActivity).getAccount().getAuth());
        params.put("pauth", new LoginBusiness(mActivity).getAccount().getPauth());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = GmqHttpUtil.post(mActivity, "/mobi/v6/payment/info_get.json", params);
                    SwitchLogger.d("AlipayHelper", "AlipayHelper.order()  result=\n" + result);
                    JSONObject json = new JSONObject(result);
                    int ret = json.getInt("ret");
                    // A nonzero ret and any exception, such as a missing data or signData field,
                    // both end as message 12544.
                    if (ret != 0) {
                        mHandler.sendEmptyMessage(12544);
                    } else {
                        String orderInfo = json.getJSONObject("data").getString("signData");
                        LoadingDialog.cancel();
                        startAlipay(orderInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(12544);
                }
            }
        }).start();
    }
    
    public static void startAlipay(String orderInfo) {
        SwitchLogger.d("AlipayHelper", "AlipayHelper.startAlipay() orderInfo==\n" + orderInfo);
        AliPay alipay = new AliPay(mActivity, mHandler);
        String result = alipay.pay(orderInfo);
        alipayCallback(result);
    }
    
    public static void alipayCallback(String result) {
        SwitchLogger.e("AlipayHelper", "AlipayHelper.alipayCallback()   result==\n" + result);
        if (result == null) {
            // 没有返回结果
            Message msg = mHandler.obtainMessage();
            msg.what = 12545;
            msg.arg1 = -1;
            mHandler.sendMessage(msg);
        } else {
            // 结果形如 resultStatus={...};memo={...};result={...}
            String resultStatusBeg = "resultStatus=";
            String resultStatusTag = resultStatusBeg + "{";
            // The status digits sit between the 14-character "resultStatus={" and the next
            // "};memo=". For "resultStatus={9000};memo={};result={abc}", the start is 0+14 and the
            // end is 18, so the substring is "9000".
            int imemoStart = result.indexOf(resultStatusBeg);
            imemoStart += resultStatusTag.length();
            int imemoEnd = result.indexOf("};memo=");
            int status;
            try {
                status = Integer.parseInt(result.substring(imemoStart, imemoEnd));	
            } catch (Exception e) {
                SwitchLogger.e(e);
                // Any failure to locate or parse the status counts as 6002, so the user sees the
                // network-connection tip.
                status = 6002;
            }
            // Only 9000 counts as a paid result; every other status, parse failures included, goes
            // to onCancel, not onFailed.
            if (status != 9000) {
                Message msg = mHandler.obtainMessage();
                msg.what = 12545;
                msg.arg1 = status;
                mHandler.sendMessage(msg);
            } else {
                // The payload is the last ";"-separated part with its "result=" prefix and its
                // outer characters removed; in the example above, "result={abc}" becomes "{abc}"
                // and then "abc".
                String[] tempStrings = result.split(";");
                String resultStr = "result=";
                resultStr = tempStrings[tempStrings.length - 1].substring(resultStr.length());
                int resultAllLength = resultStr.length();
                resultStr = resultStr.substring(1, resultAllLength - 1);
                
                Message msg = mHandler.obtainMessage();
                msg.what = 12546;
                msg.obj = resultStr;
                mHandler.sendMessage(msg);
            }
        }
    }
    
    /**
     * Sends the SDK payload with the order id and account tokens; the second loading dialog opened
     * here is closed in checkOrder once the check request returns.
     */
    private static void verifyOrder(final String data) {
        SwitchLogger.d("AlipayHelper", "AlipayHelper.verifyOrder()");
        LoadingDialog.create(mActivity, "正在验证支付结果,请勿退出...");
        final Map<String, String> params = new HashMap<String, String>();
        params.put("data", data);
        params.put("orderId", mOrderId);
        params.put("auth", new LoginBusiness(mActivity).getAccount().getAuth());
        params.put("pauth", new LoginBusiness(mActivity).getAccount().getPauth());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = GmqHttpUtil.post(mActivity, "/mobi/v6/payment/order_verify.json", params);
                SwitchLogger.e("AlipayHelper", "AlipayHelper.verifyOrder()  result=" + result);
                // 无论验证结果如何都检查订单
                mHandler.sendEmptyMessage(12547);
            }
        }).start();
    }
    
    private static void checkOrder() {
        // Runs once on a Timer thread 5000 ms after verification, with no retry; a nonzero ret or
        // any exception reports 12548.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("orderId", mOrderId);
                params.put("auth", LoginBusiness.getInstance().getAccount().getAuth());
                params.put("pauth", LoginBusiness.getInstance().getAccount().getPauth());
                try {
                    String result = GmqHttpUtil.post(mActivity, "/mobi/v6/payment/order_check.json", params);
                    SwitchLogger.e("AlipayHelper", "AlipayHelper.checkOrder()  result=" + result);
                    LoadingDialog.cancel();
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("ret") == 0) {
                        mHandler.sendEmptyMessage(12549);
                    } else {
                        mHandler.sendEmptyMessage(12548);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(12548);
                }
            }
        }, 5000);
    }
    
    private static void payFailed(int reason) {
        // Each of these four methods does nothing when no callback was given, so a null callback
        // runs the payment without notifications.
        if(mCallback != null) {
            mCallback.onFailed(reason);
        }
    }
    
    private static void payCheckOrderFailed() {
        if(mCallback != null) {
            mCallback.onCheckOrderFailed();
        }
    }
    
    private static void payCancel() {
        if(mCallback != null) {
            mCallback.onCancel();
        }
    }
    
    private static void paySuccess() {
        if(mCallback != null) {
            mCallback.onSuccess();
        }
    }
    
    /**
     * 支付回调接口;
     * */
    public interface AlipayCallback {
        /**
         * @param reason 支付失败原因;
         * */
        public void onFailed(int reason);
        /**
         * Called when the SDK reported 9000 but the later server check failed or returned a
         * nonzero ret.
         */
        public void onCheckOrderFailed();
        /**
         * Called for every non-9000 SDK status and for an empty SDK result, after the tip is
         * shown.
         */
        public void onCancel();
        /**
         * Called only after the server check returns ret 0.
         */
        public void onSuccess();
    }
}
