// Stand-in for the WNS SDK's com.tencent.wns.ipc.data.BindRequest (not served by any registry): the BindRequest the client sends to the service.
package com.tencent.wns.ipc.data;

import com.tencent.wns.ipc.RemoteRequest;

public class BindRequest extends RemoteRequest.BindRequest {
}
