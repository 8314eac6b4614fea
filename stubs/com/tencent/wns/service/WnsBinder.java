// Stand-in for the WNS SDK's com.tencent.wns.service.WnsBinder (not served by any registry): the WNS service's binder: it takes the client's info, passes each request to the account's BizServant and sends results back on the request's callback.
package com.tencent.wns.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.RemoteException;

import com.tencent.wns.client.data.Option;
import com.tencent.wns.data.Client;
import com.tencent.wns.data.WnsConst;
import com.tencent.wns.ipc.IWnsCallback;
import com.tencent.wns.ipc.IWnsService;
import com.tencent.wns.ipc.RemoteCallback;
import com.tencent.wns.ipc.RemoteRequest;
import com.tencent.wns.ipc.data.BindResult;
import com.tencent.wns.ipc.data.PushRegisterResult;
import com.tencent.wns.ipc.data.TransferArgs;

import ralraro.biz.BizServant;
import ralraro.config.NetworkDefaults;
import ralraro.log.WnsLogger;

import java.util.HashMap;
import java.util.Map;

public class WnsBinder extends Binder implements IWnsService {

    private static final String SERVANTS_KEY = "wns.servants";

    private volatile BizServant servant;
    private volatile Client client;
    private final Map<String, String> extras = new HashMap<String, String>();

    public WnsBinder() {
        attachInterface(this, IWnsService.class.getName());
    }

    @Override
    public android.os.IBinder asBinder() {
        return this;
    }

    /**
     * The account servant: the saved one, else a new anonymous one (uin 0 until the server gives a
     * wid). It is made on first use, after the client has handed over its info and settings.
     */
    synchronized BizServant servant() {
        if (servant == null) {
            String saved = Option.getString(SERVANTS_KEY, "");
            if (saved.length() > 0) {
                servant = BizServant.recover(this, saved);
            }
            if (servant == null) {
                servant = BizServant.create(this, 0, false);
            }
        }
        return servant;
    }

    @Override
    public boolean ping() {
        return true;
    }

    @Override
    public int setClientInfo(Bundle extras) {
        extras.setClassLoader(Client.class.getClassLoader());
        client = extras.getParcelable("ipc.client.info");
        if (client == null) {
            return Integer.MIN_VALUE;
        }
        WnsGlobal.setClient(client);
        if (WnsGlobal.getInstance().getBusinessType() == null) {
            WnsGlobal.getInstance().setBusinessType(WnsConst.BusinessType.SIMPLE);
        }
        return android.os.Process.myPid();
    }

    @Override
    public void setExtra(String key, String value) {
        synchronized (extras) {
            extras.put(key, value);
        }
        if ("wns.debug.ip".equals(key) && value != null) {
            int colon = value.lastIndexOf(':');
            NetworkDefaults.setDefaultServer(value.substring(0, colon), Integer.parseInt(value.substring(colon + 1)));
        } else if ("idle.timespan".equals(key)) {
            WnsGlobal.setRuntimeState(Boolean.parseBoolean(value)
                    ? WnsGlobal.RuntimeState.Background : WnsGlobal.RuntimeState.Foreground);
        }
    }

    /** The account's wid; asking for it first starts the account (session open and login). */
    @Override
    public long getWid() {
        return client == null ? 0 : servant().getUin();
    }

    @Override
    public String getStatus() {
        return "wid=" + getWid() + ", client=" + client;
    }

    @Override
    public Map getServiceMap() {
        Map<Long, String> map = new HashMap<Long, String>();
        map.put(System.currentTimeMillis(), "WnsMain:" + android.os.Process.myPid());
        return map;
    }

    @Override
    public void invoke(Client client, Bundle request, final IWnsCallback callback) {
        RemoteCallback reply = callback == null ? null : new RemoteCallback() {
            @Override
            public void onResult(Bundle result) {
                callback.onResponse(result);
            }
        };
        switch (request.getInt("ipc.cmd")) {
            case RemoteRequest.CMD_TRANSFER:
                servant().postTransfer(new TransferArgs(request), reply);
                break;
            case RemoteRequest.CMD_BIND:
                servant().postBindMessage(request.getString("uid"), request.getBoolean("bind"), reply);
                break;
            case RemoteRequest.CMD_LOGOUT:
                servant().logout(request.getBoolean("tellServer"));
                send(new Bundle(), reply);
                break;
            default:
                WnsLogger.warn("WnsBinder", "unhandled request " + request);
                break;
        }
    }

    /** Keeps the account servant so a restarted service recovers it. */
    public void saveServants() {
        BizServant s = servant;
        if (s != null) {
            Option.putString(SERVANTS_KEY, s.toString());
            Option.commit();
        }
    }

    public static void sendResult(BindResult result, int wnsCode, int bizCode, String errMsg, RemoteCallback cb) {
        result.setWnsCode(wnsCode);
        result.setBizCode(bizCode);
        result.setErrMsg(errMsg);
        send(result.toBundle(), cb);
    }

    public static void sendResult(PushRegisterResult result, int wnsCode, int bizCode, String errMsg, RemoteCallback cb) {
        result.setWnsCode(wnsCode);
        result.setBizCode(bizCode);
        result.setErrMsg(errMsg);
        send(result.toBundle(), cb);
    }

    private static void send(Bundle result, RemoteCallback cb) {
        if (cb == null) {
            return;
        }
        try {
            cb.onResult(result);
        } catch (RemoteException e) {
            WnsLogger.warn("WnsBinder", "result not delivered", e);
        }
    }
}
