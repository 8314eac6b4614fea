/*
 * Stores the user's preferred order payment type in a private SharedPreferences file whose name
 * includes the logged-in uid. Different accounts on one device therefore keep separate values.
 */
package com.obrabex.apps.guimiquan.shop.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.libs.accountSystem.Account;

public class ShopSharePerfUtils {

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	// 用户订单支付方式偏好
	private static final String ORDER_PAY_TYPE = "shop_order_pay_type";

	public ShopSharePerfUtils(Context context) {
		// The file name is fixed when this object is built, so after switching accounts a new
		// instance is needed.
		String shareName = "shop_shared_preferences" + loginUid(context);
		preferences = context.getSharedPreferences(shareName, Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	private String loginUid(Context context) {
		LoginBusiness loginBusiness = new LoginBusiness(context);
		Account account = loginBusiness.getAccount();
		return account.getUid();
	}

	/**
	 * 保存用户订单支付方式
	 */
	public void saveOrderPayType(int val) {
		editor.putInt(ORDER_PAY_TYPE, val).commit();
	}

	/**
	 * 获取本地保存的用户订单支付方式
	 */
	public int getOrderPayType() {
		// Returns 2 when no value has been saved for this account.
		return preferences.getInt(ORDER_PAY_TYPE, 2);
	}

}
