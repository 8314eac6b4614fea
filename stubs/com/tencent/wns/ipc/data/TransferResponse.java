// Stand-in for the WNS SDK's com.tencent.wns.ipc.data.TransferResponse (not served by any registry): the answer to a transfer request as the client's callback gets it.
package com.tencent.wns.ipc.data;

import com.tencent.wns.client.inte.IWnsResult;

public class TransferResponse extends RemoteResponse implements IWnsResult.IWnsTransferResult {

    @Override
    public int getBizCode() {
        return data.getInt("bizCode");
    }

    @Override
    public byte[] getBusiBuffer() {
        return data.getByteArray("busiBuff");
    }

    @Override
    public String getErrMsg() {
        return getErrorMessage();
    }
}
