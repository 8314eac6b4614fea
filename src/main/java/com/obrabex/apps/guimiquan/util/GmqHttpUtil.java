/*
 * Wraps NetUtil HTTP POST calls. post adds the standard parameters and the user agent and resolves
 * the path against ServerCfg.HOST. postDirect sends the URL and map unchanged. setConnectType logs
 * the mode and forwards it to NetUtil.
 */
package com.obrabex.apps.guimiquan.util;

import android.content.Context;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.Map;

public class GmqHttpUtil {

    public static String post(Context context, String postUrl, Map<String, String> map) {
        
        map = GmqUtil.appendStandardParam(context, map);

        String userAgent = GmqUtil.getUserAgent(context);

        // No separator is added: postUrl is concatenated directly onto ServerCfg.HOST.
        String url = ServerCfg.HOST + postUrl;

        String resutl = NetUtil.httpPost(url, map, userAgent, 1);

        SwitchLogger.d("GmqHttpUtil", "post resutl=" + resutl);

        return resutl;
    }
    
    /**
     * http post 请求，不附加标准参数
     * @param postUrl url
     * @param map 参数
     */
    public static String postDirect(String postUrl, Map<String, String> map) {
        // Unlike post, the URL is used exactly as given and the user agent is empty.
        String url = postUrl;
        String result = NetUtil.httpPost(url, map, "", 0);
        SwitchLogger.d("GmqHttpUtil", "postDirect result=" + result);
        return result;
    }

    public static void setConnectType(int type) {
        
        SwitchLogger.d("GmqHttpUtil", "set connectType to " + type + "(1:original,2:wns)");
        
        NetUtil.setConnectType(type);
    }
}
