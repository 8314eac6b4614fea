// Stand-in for the WNS SDK's com.tencent.wns.client.inte.IWnsCallback (not served by any registry): the callbacks the app passes to WnsService.
package com.tencent.wns.client.inte;

public interface IWnsCallback {

    interface WnsTransferCallback {
        void onTransferFinished(IWnsResult.IWnsTransferResult result);
    }

    interface WnsBindCallback {
        void onBindFinished(IWnsResult.IWnsBindResult result);
    }

    interface WnsUnbindCallback {
        void onUnbindFinished(IWnsResult.IWnsBindResult result);
    }

    interface WnsLoginCallback {
        void onLoginFinished(IWnsResult result);
    }

    interface WnsLogoffCallback {
        void onLogoffFinished(IWnsResult result);
    }
}
