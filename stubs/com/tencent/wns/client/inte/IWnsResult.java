// Stand-in for the WNS SDK's com.tencent.wns.client.inte.IWnsResult (not served by any registry): the results the client's callbacks receive.
package com.tencent.wns.client.inte;

public interface IWnsResult {

    int getWnsCode();

    int getWnsSubCode();

    interface IWnsTransferResult extends IWnsResult {
        int getBizCode();

        byte[] getBusiBuffer();

        String getErrMsg();
    }

    interface IWnsBindResult extends IWnsResult {
        String getErrorMessage();
    }
}
