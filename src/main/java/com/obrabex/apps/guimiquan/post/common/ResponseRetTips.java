package com.obrabex.apps.guimiquan.post.common;

import android.content.Context;
import android.text.TextUtils;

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
            int ret = Integer.parseInt(retstr);
            if (ret == 1) {
                SwitchLogger.e(TAG, TAG +"  retstr:"+retstr);
            }
            
            // 错误码对应的提示文字
            int resId;
            switch (ret) {
			case 2:
				resId = 2131493633;
				break;
			case 17:
				resId = 2131493630;
				break;
			case 19:
				resId = 2131493632;
				break;
			case 24:
			case 32:
				resId = 2131493634;
				break;
			case 25:
				resId = 2131493635;
				break;
			case 27:
				resId = 2131493636;
				break;
			case 28:
				resId = 2131493637;
				break;
			case 29:
				resId = 2131493639;
				break;
			case 30:
				resId = 2131493638;
				break;
			case 33:
				resId = 2131493640;
				break;
			case 36:
				resId = 2131493641;
				break;
			case 44:
				resId = 2131493642;
				break;
			case 45:
				resId = 2131493511;
				break;
			case 46:
				resId = 2131493643;
				break;
			case 47:
				resId = 2131493644;
				break;
			case 63:
				resId = 2131493645;
				break;
			case 64:
				resId = 2131493646;
				break;
			case 65:
				resId = 2131493647;
				break;
			case 69:
				resId = 2131493648;
				break;
			case 71:
				resId = 2131493649;
				break;
			case 75:
				resId = 2131493038;
				break;
			case 79:
				resId = 2131493650;
				break;
			case 80:
				resId = 2131493784;
				break;
			case 81:
				resId = 2131493785;
				break;
			case 82:
				resId = 2131493786;
				break;
			// Any unlisted code, including 1, gets the default message.
			default:
				resId = 2131493673;
				break;
			}
            msg = context.getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        SwitchLogger.d(TAG, TAG + " msg ：" + msg + ",retStr:" + retstr);
        return msg;
	}
}
