/*
 * Turns the "fenhongbao" object of a backend config JSON into two on/off switches, one read by
 * isRegisterPageOpen and one by isHomePageOpen. parse builds a FenHongBaoCfg from the integer
 * fields "register" and "home" and wraps it. createUrlEntity describes the request that fetches
 * this config, tagged with type 16384.
 */
package com.obrabex.apps.guimiquan.backendCfgCenter.fenHongBao;

import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.libs.common.task.CfgMgr;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BackendCfgFenHongBao implements IBackendCfg {

    /**
     * Only the exact value 1 counts as open; 0, 2 or any other integer reads as closed.
     */
    public boolean isRegisterPageOpen() {
        if (fenHongBaoCfg.getRegister() == 1) {
            return true;
        }
        return false;
    }

    public boolean isHomePageOpen() {
        if (fenHongBaoCfg.getHome() == 1) {
            return true;
        }
        return false;
    }


    private final FenHongBaoCfg fenHongBaoCfg;

    public BackendCfgFenHongBao(FenHongBaoCfg fenHongBaoCfg) {
        this.fenHongBaoCfg = fenHongBaoCfg;
    }

    /**
     * Returns null for null input, or when "fenhongbao", "register" or "home" is missing or not
     * convertible to int, so callers must treat null as no config.
     */
    public static IBackendCfg parse(JSONObject jsonObj){
        if (jsonObj == null) {
            return null;
        }
        try {
            JSONObject fenhongboObj = (JSONObject) jsonObj.get("fenhongbao");
            int register = fenhongboObj.getInt("register");
            int home = fenhongboObj.getInt("home");

            BackendCfgFenHongBao.FenHongBaoCfg cfg = new BackendCfgFenHongBao.FenHongBaoCfg(register, home);
            return new BackendCfgFenHongBao(cfg);

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static CfgMgr.UrlEntity createUrlEntity(){
        CfgMgr.UrlEntity urlEntity = new CfgMgr.UrlEntity();
        urlEntity.url = ServerCfg.HOST + "/mobi/v4/config/latest.json";
        // urlKey repeats the type as a query string, so it stays distinct from the keys of other
        // configs that share the same url.
        urlEntity.urlKey = ServerCfg.HOST + "/mobi/v4/config/latest.json?type=16384";

        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("type","16384");
        urlEntity.urlParams = urlParams;

        return urlEntity;
    }


    public static class FenHongBaoCfg {
        private int register;
        private int home;

        public FenHongBaoCfg(int register, int home) {
            this.register = register;
            this.home = home;
        }

        public int getRegister() {
            return register;
        }

        public int getHome() {
            return home;
        }
    }
}
