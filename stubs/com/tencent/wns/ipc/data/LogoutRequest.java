// Stand-in for the WNS SDK's com.tencent.wns.ipc.data.LogoutRequest (not served by any registry): the LogoutRequest the client sends to the service.
package com.tencent.wns.ipc.data;

import com.tencent.wns.ipc.RemoteRequest;

public class LogoutRequest extends RemoteRequest.LogoutRequest {
}
