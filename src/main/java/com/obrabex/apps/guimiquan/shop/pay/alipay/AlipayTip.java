/*
 * Turns an Alipay result status into a user-facing tip. Listed codes get their own message, and
 * any other non-negative code falls back to the poor-network text. For example, 6002 shows the
 * connection-error message, 8000 shows the fallback, and -1 shows nothing.
 */
package com.obrabex.apps.guimiquan.shop.pay.alipay;

import android.content.Context;

import com.obrabex.libs.common.ui.Tip;

public class AlipayTip {
    public static void show(Context mContext, int errorCode) {
        if(errorCode >= 0) { // 负数错误码不提示
            String errMsg = "网络不给力，请检查您的网络";
            switch(errorCode) {
            case 4000:
                errMsg = "操作未成功";
                break;
            case 4001:
                errMsg = "数据格式不正确";
                break;
            case 4003:
                errMsg = "您的支付宝账号被冻结或不允许支付";
                break;
            case 4004:
                errMsg = "您的支付宝账号已解除绑定";
                break;
            case 4005:
                errMsg = "您的支付宝账号绑定失败或没有绑定";
                break;
            case 4006:
                errMsg = "订单支付失败";
                break;
            case 4010:
                errMsg = "重新绑定账户";
                break;
            case 6000:
                errMsg = "支付服务正在进行升级操作";
                break;
            case 6001:
                errMsg = "您中途取消了支付操作";
                break;
            case 6002:
                errMsg = "网络连接异常";
                break;
            }
            Tip.show(mContext, errMsg);
        }
    }
}
