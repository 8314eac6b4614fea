/*
 * Asks the server to grant coins for a share and tells the user the outcome. addCoin posts the
 * account credentials and the share type from a background thread, then passes the raw JSON back
 * through a Handler to the calling thread. There, analyseCoinResponse parses it and shows a tip.
 * Nothing is shown when the post returns null, when the reply has no "ret" text, or when ret is
 * neither 0 nor 17.
 */
package com.obrabex.apps.guimiquan.share.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.accountSystem.AccountSystem;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCoinUtil {
    public static void addCoin(final Context context,final int  shareType){
        // new Handler() binds to the Looper of the thread calling addCoin, so that thread must
        // have one, normally the main thread, and the tip is shown there. The handler is created
        // before the worker starts so the worker can post to it.
        final Handler mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 0:
                        SwitchLogger.d("ShareTo", "add coin call back,msg.arg1:" + msg.arg1);
                        analyseCoinResponse((String)msg.obj, context);
                        break;
                }
                super.handleMessage(msg);
            }
        };
        new Thread(){
            @Override
            public void run() {
                Map<String, String> postArgs = new HashMap<String, String>();
                AccountSystem accountSystem = AccountSystem.instance(context.getApplicationContext());
                Account account = accountSystem.getAccount();
                postArgs.put("auth", account.getAuth());
                postArgs.put("pauth", account.getPauth());
                postArgs.put("type", String.valueOf(shareType));
                // This runs off the calling thread because post returns the reply body directly,
                // so it waits for the network.
                String json = GmqHttpUtil.post(context, "/mobi/v2/coin/get_feed_coin.json", postArgs);
                // A null reply sends no message, so the user sees nothing.
                if(null!=json){
                    SwitchLogger.d("ShareTo", "responseMsg" + json);
                    Message msg = mHandler.obtainMessage();
                    msg.what = 0;
                    msg.obj = json;
                    mHandler.sendMessage(msg);
                }
            }
        }.start();


    }

    private static int analyseCoinResponse(String response, Context context) {
        int coinNum = 0;
        // A cheap substring check runs before parsing, and any reply without "ret" returns 0. If
        // "data" or "coin" is missing, the JSONException is caught and printed, which also leaves
        // 0.
        if(response.contains("ret")){
            try {

                JSONObject json = new JSONObject(response);
                int ret = json.getInt("ret");
                if(ret==0){
                    MtaNewCfg.count(context,"v310_write_all","share");
                    JSONObject data = json.getJSONObject("data");
                    coinNum = data.getInt("coin");
                    // When the coin value is above zero it is shown in the tip; zero or less shows
                    // the plain success text.
                    if(coinNum>0){
                        Tip.show(context, "分享成功啦~奖励"+coinNum+"积分");
                    } else {
                        Tip.show(context, "分享成功啦~");
                    }
                } else if(ret ==17){
                    Tip.show(context, "未登录无法增加积分");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return coinNum;
    }
}
