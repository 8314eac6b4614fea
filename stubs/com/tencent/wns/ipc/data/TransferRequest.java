// Stand-in for the WNS SDK's com.tencent.wns.ipc.data.TransferRequest (not served by any registry): the TransferRequest the client sends to the service.
package com.tencent.wns.ipc.data;

import com.tencent.wns.ipc.RemoteRequest;

public class TransferRequest extends RemoteRequest.TransferRequest {
}
