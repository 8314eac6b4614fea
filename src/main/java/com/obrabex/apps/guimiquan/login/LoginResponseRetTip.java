/*
 * Maps a login status code to a string resource and shows it as a tip. Codes that are not listed
 * fall back to http_conn_failed.
 */
package com.obrabex.apps.guimiquan.login;

import android.content.Context;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.libs.common.ui.Tip;

public class LoginResponseRetTip {

	/**
	 *
	 * 处理登陆返回错误码对应的提示文本
	 */
	public static void responseRetTis(Context activity , int ret) {
		// Any code without a case, such as 48 or -1, shows the connection-failed text.
		int tip_resid = R.string.http_conn_failed;
		switch (ret) {
		case 79:
			tip_resid = R.string.gmq_access_limit;
			break;
		case 44:
			tip_resid = R.string.gmq_security_corp_text;
			break;
		case 45:
			tip_resid = R.string.gmq_login_account_incorrect;
			break;
		case 46:
			tip_resid = R.string.gmq_login_phone_register_expired;
			break;
		case 47:
			tip_resid = R.string.register_code_error;
			break;
		case 49:
			tip_resid = R.string.register_code_input_error;
			break;
		case 121:
			tip_resid = R.string.gmq_login_phone_exception;
			break;
		case 179:
			tip_resid = R.string.gmq_reset_passwd_time_out;
			break;
		default:
			tip_resid = R.string.http_conn_failed;
			break;
		}
		Tip.show(activity,activity.getResources().getString(tip_resid));
	}
}
