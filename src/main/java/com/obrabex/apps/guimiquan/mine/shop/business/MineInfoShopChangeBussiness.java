/*
 * Checks which of the shop's name, phone, QQ and description differ from the values given at
 * construction, and sends only those fields to the save-info endpoint along with the account's
 * auth and pauth. submit first runs judgeParams, which rebuilds the request map from scratch and
 * fills it through setParams. getSumbitParams then reads the same map back for the GET request. If
 * no field changed, no request is made and the caller gets onNullChange; otherwise the network
 * result goes to onSucc or onFail.
 */
package com.obrabex.apps.guimiquan.mine.shop.business;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MineInfoShopChangeBussiness extends MineInfoShopEditBaseBussiness {
    private Context _context;
    
    /**
     * Values the shop had when this object was made; each judge method compares the matching
     * setter value against these.
     */
    private String _currentName;
    private String _currentPhone;
    private String _currentQQ;
    private String _currentWords;
    
    /**
     * Request parameters, rebuilt on every judgeParams call, so keys from an earlier submit never
     * carry over into the next one.
     */
    private Map<String,String> _params;
    
    public MineInfoShopChangeBussiness(Context context, String name, String phone, String qq, String words) {
        _context = context;
        initInfo(name,phone,qq,words);
    }
    
    private void initInfo(String name, String phone, String qq, String words) {
        _currentName = name;
        _currentPhone = phone;
        _currentQQ = qq;
        _currentWords = words;    
    }
    
    @Override
    public void submit(final SubmitCB callback) {
        // judgeParams has to run before the request is built, because it is what fills _params.
        if(!judgeParams()) {
            callback.onNullChange();
            return ;
        }
        HttpRequestHelper helper = new HttpRequestHelper(_context, new HttpRequestHelper.Callback() {
            
            @Override
            public void onSuccess(Object result) {
                callback.onSucc();
            }
            
            @Override
            public void onError(int errCode) {
                callback.onFail(errCode);
            }
            
            @Override
            public Object doParse(JSONObject resultObj) throws JSONException {
                return null;
            }
        });
        helper.startGetting("/mobi/v2/user/save_info.json", getSumbitParams());
    }
    
    @Override
    protected boolean judgeParams() {
        resetParams();
        // Each check adds its key only when that field changed. For example, an unchanged name
        // plus phone "123" against a stored "456" sends auth, pauth and phone only.
        boolean change = false;
        if(judgeName()) {
            setParams("businessman",_name);
            change = true;
        }
        
        if(judgePhone()) {
            setParams("phone",_phone);
            change = true;
        }
        
        if(judgeQQ()) {
            setParams("qq",_qq);
            change = true;
        }
        
        if(judgeWords()) {
            setParams("productDesc",_words);
            change = true;
        }
        return change;
    }
    
    @Override
    protected boolean judgeName() {
        // A null or empty new value counts as no change, so a field cannot be cleared through this
        // path; otherwise any difference from the stored value counts as a change.
        boolean judge = false;
        if(_name != null && _name.length()>0) {
            judge = !_name.equals(_currentName);
        }
        return judge;
    }

    @Override
    protected boolean judgePhone() {
        boolean judge = false;
        if(_phone != null && _phone.length()>0) {
            judge = !_phone.equals(_currentPhone);
        }
        return judge;
    }

    @Override
    protected boolean judgeQQ() {
        boolean judge = false;
        if(_qq != null && _qq.length()>0) {
            judge = !_qq.equals(_currentQQ);
        }
        return judge;
    }

    @Override
    protected boolean judgeWords() {
        boolean judge = false;
        if(_words != null && _words.length()>0) {
            judge = !_words.equals(_currentWords);
        }
        return judge;
    }


    
    private void resetParams() {
        _params = new HashMap<String, String>();
        
        LoginBusiness loginBusiness = LoginBusiness.getInstance();
        String auth = loginBusiness.getAccount().getAuth();
        String pauth = loginBusiness.getAccount().getPauth();
        
        _params.put("auth", auth);
        _params.put("pauth", pauth);
    }
    
    private void setParams(String key, String value) {
        // Builds the map with the auth keys first if judgeParams has not created it yet.
        if(_params == null) {
            resetParams();
        }
        _params.put(key, value);
    }
    
    private Map<String,String> getSumbitParams() {
        return _params;
    }
}
