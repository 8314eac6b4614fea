// Stand-in for the WNS SDK's com.tencent.wns.client.inte.WnsService (not served by any registry): the app-facing WNS client interface (its implementation is ralraro.dispatch.WnsClientService).
package com.tencent.wns.client.inte;

import android.app.Application;

import java.net.URL;
import java.util.HashMap;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.SocketFactory;

public interface WnsService {

    enum WnsSDKStatus {
        Disconnected, Connecting, Connected
    }

    interface WnsSDKStatusListener {
        void onWnsStateUpdate(WnsSDKStatus oldStatus, WnsSDKStatus newStatus);
    }

    interface GlobalListener {
        void onPrintLog(int level, String logType, String msg, Throwable tr);

        void showDialog(String title, String msg);
    }

    void enableDebugMode(boolean enable);

    void startWnsService();

    void stopWnsService();

    int getWnsServicePid();

    void cancelRequest(int seq);

    void reset();

    void setBackgroundMode(boolean isBackground);

    void setDebugIp(String ip, int port);

    void reportDebugLog(String entry, long reportTime, HashMap extra);

    HttpClient getWnsHttpClient();

    URL getWnsHttpUrl(String urlString);

    WnsAsyncHttpRequest createWnsAsyncHttpRequest(int requestType, String cmd);

    SocketFactory getWnsSocketFactory();

    void initWnsWithAppInfo(int appid, String appVersion, String appChannel, boolean isQuickVerification);

    void initWnsWithAppInfo(int appid, String appVersion, String appChannel, boolean isQuickVerification, int whichDnsSwitch);

    void initAndStartWns(Application app, WnsAppInfo config);

    long getWid();

    int sendRequest(String cmd, int timeout, byte[] buff, IWnsCallback.WnsTransferCallback callback);

    void bind(String uid, IWnsCallback.WnsBindCallback callback);

    void unbind(String uid, IWnsCallback.WnsUnbindCallback callback);

    String getStatus();

    void setStatusCallback(WnsSDKStatusListener listener);
}
