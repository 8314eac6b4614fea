/*
 * Holds the relative endpoints for fetching payment info, verifying an order and checking an
 * order, plus a delay constant of 5000 for order checks.
 */
package com.obrabex.apps.guimiquan.shop.pay.alipay;

public class AlipayConfig {


    public static final String URL_PAYMENT_INFO_GET = "/mobi/v6/payment/info_get.json";
    public static final String URL_PAYMENT_ORDER_VERIFY = "/mobi/v6/payment/order_verify.json";
    public static final String URL_PAYMENT_ORDER_CHECK = "/mobi/v6/payment/order_check.json";

    public static final long TIME_DELAY_CHECK_ORDER = 5000;

}
