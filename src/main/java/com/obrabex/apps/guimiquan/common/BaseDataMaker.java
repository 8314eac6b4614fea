/*
 * Gives data-loading subclasses a readiness check that copies the current account tokens into auth
 * and pauth and reports connectivity, plus a helper that shows a network error tip.
 */
package com.obrabex.apps.guimiquan.common;

import android.content.Context;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

public class BaseDataMaker{
    protected String auth = "";
    protected String pauth = "";

    /**
     * A null context returns false before the tokens are read, and otherwise auth and pauth are
     * refreshed even when the network is down.
     */
    public boolean isReady(Context context) {
        
        if (null == context) {
            return false;
        }
        LoginBusiness loginBusiness = LoginBusiness.getInstance();
		auth = loginBusiness.getAccount().getAuth();
		pauth = loginBusiness.getAccount().getPauth();
        
        return NetUtil.isConnected(context);
    }
    
    public static void showConnectedErrorTip(Context context){
        if(context == null){
            return;
        }
        // Being connected means a request failed, so the generic network error is shown, and
        // otherwise the no-network message is shown.
        if(NetUtil.isConnected(context)){
            Tip.show(context, R.string.common_network_error);
        }else{
            Tip.show(context, R.string.common_no_network);
        }
    }
}
