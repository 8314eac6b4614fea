/*
 * Registers the user's shop by sending all four fields, plus the account's auth and pauth, to the
 * business-register endpoint. submit sends nothing unless every field is non-empty and calls
 * onCancel instead. On success, the values are written into MineInfoModel and a network sync of
 * that model is started before onSucc. On error code 72 only the sync runs, and onFail follows on
 * every error.
 */
package com.obrabex.apps.guimiquan.mine.shop.business;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.libs.accountSystem.Account;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MineInfoShopRegisterBussiness extends MineInfoShopEditBaseBussiness {
    private Context _context;
    
    public MineInfoShopRegisterBussiness(Context context) {
        _context = context;
    }
    
    @Override
    public void submit(final SubmitCB callback) {
        if(!judgeParams()) {
            callback.onCancel();
            return ;
        }
        
        HttpRequestHelper helper = new HttpRequestHelper(_context, new HttpRequestHelper.Callback() {
            
            @Override
            public void onSuccess(Object result) {
                MineInfoModel.instance().setShopInfo(_name, _phone, _qq, _words);
                MineInfoModel.instance().syncInfoFromNetwork(null);
                callback.onSucc();
            }
            
            @Override
            public void onError(int errCode) {
                // shop already registered: refresh local info
                if(72 == errCode) {
                    MineInfoModel.instance().syncInfoFromNetwork(null);
                }
                callback.onFail(errCode);
                
            }
            
            @Override
            public Object doParse(JSONObject resultObj) throws JSONException {
                return null;
            }
        });
        helper.startGetting("/mobi/v4/user/business_register.json", getSubmitParams());
    }
    
    @Override
    protected boolean judgeParams() {
        // Every field is required, and the first null or empty one stops the check. For example, a
        // blank QQ makes submit call onCancel without a request.
        if(!judgeName()) {
            return false;
        }
        if(!judgePhone()) {
            return false;
        }
        if(!judgeQQ()) {
            return false;
        }
        if(!judgeWords()) {
            return false;
        }
        
        return true;
    }
    
    @Override
    protected boolean judgeName() {
        // Null and empty both fail; whitespace-only text has a length above zero and passes.
        return null == _name? false : _name.length() > 0;
    }

    @Override
    protected boolean judgePhone() {
        return null == _phone? false : _phone.length() > 0;
    }

    @Override
    protected boolean judgeQQ() {
    	return null == _qq? false : _qq.length()>0;
    }

    @Override
    protected boolean judgeWords() {
        return null == _words? false : _words.length() > 0;
    }
    
    private Map<String,String> getSubmitParams() {
        // Built fresh on each call from the current setter values, with no comparison against
        // earlier values, unlike the edit flow.
        Map<String, String> map = new HashMap<String, String>();
        Account account = LoginBusiness.getInstance().getAccount();
        map.put("auth", account.getAuth());
        map.put("pauth", account.getPauth());
        
        map.put("businessman", _name);
        map.put("phone", _phone);
        map.put("qq", _qq);
        map.put("productDesc", _words);
        return map;
    }
}
