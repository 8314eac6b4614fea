/*
 * Turns a server return code string into a tip text from string resources. A null or empty string,
 * or any exception, yields "". Codes 24 and 32 share one tip, 75 maps to a resource outside the
 * post_ret_tip set, and every unlisted code falls back to the general request_fail text.
 */
package com.obrabex.apps.guimiquan.post.common;

import android.content.Context;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.libs.common.util.SwitchLogger;

/**
 * 
 * 对于post的请求失败的返回错误码,在这里作统一处理
 *
 */
public class ResponseRetTips {
	private static final String TAG = "ResponseRetTips";
	
	/**
	 * @Description:请求的返回处理
	 * @param retstr
	 */
	public static String resRet(Context context, String retstr) {
		String msg = "";
        try {
            if(TextUtils.isEmpty(retstr)){
            	return "";
			}
            // parseInt throws on text such as "2a" or " 2". The exception is caught below, so the
            // method returns "".
            int ret = Integer.parseInt(retstr);
            // Code 1 is only logged, then falls through to the default tip.
            if (ret == 1) {
                SwitchLogger.e(TAG, TAG +"  retstr:"+retstr);
            }
            
            // 错误码对应的提示文字
            int resId;
            switch (ret) {
			case 2:
				resId = R.string.post_ret_tip_2;
				break;
			case 17:
				resId = R.string.post_ret_tip_17;
				break;
			case 19:
				resId = R.string.post_ret_tip_19;
				break;
			case 24:
			case 32:
				resId = R.string.post_ret_tip_24;
				break;
			case 25:
				resId = R.string.post_ret_tip_25;
				break;
			case 27:
				resId = R.string.post_ret_tip_27;
				break;
			case 28:
				resId = R.string.post_ret_tip_28;
				break;
			case 29:
				resId = R.string.post_ret_tip_29;
				break;
			case 30:
				resId = R.string.post_ret_tip_30;
				break;
			case 33:
				resId = R.string.post_ret_tip_33;
				break;
			case 36:
				resId = R.string.post_ret_tip_36;
				break;
			case 44:
				resId = R.string.post_ret_tip_44;
				break;
			case 45:
				resId = R.string.post_ret_tip_45;
				break;
			case 46:
				resId = R.string.post_ret_tip_46;
				break;
			case 47:
				resId = R.string.post_ret_tip_47;
				break;
			case 63:
				resId = R.string.post_ret_tip_63;
				break;
			case 64:
				resId = R.string.post_ret_tip_64;
				break;
			case 65:
				resId = R.string.post_ret_tip_65;
				break;
			case 69:
				resId = R.string.post_ret_tip_69;
				break;
			case 71:
				resId = R.string.post_ret_tip_71;
				break;
			case 75:
				resId = R.string.info_rebuild_fail_forbidden_tips_txt;
				break;
			case 79:
				resId = R.string.post_ret_tip_79;
				break;
			case 80:
				resId = R.string.post_ret_tip_80;
				break;
			case 81:
				resId = R.string.post_ret_tip_81;
				break;
			case 82:
				resId = R.string.post_ret_tip_82;
				break;
			default:
				resId = R.string.request_fail;
				break;
			}
            // A null context throws here, and the exception is caught, giving "".
            msg = context.getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        SwitchLogger.d(TAG, TAG + " msg ：" + msg + ",retStr:" + retstr);
        return msg;
	}
}
