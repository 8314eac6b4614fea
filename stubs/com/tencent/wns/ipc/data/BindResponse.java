// Stand-in for the WNS SDK's com.tencent.wns.ipc.data.BindResponse (not served by any registry): the answer to a bind or unbind request.
package com.tencent.wns.ipc.data;

import com.tencent.wns.client.inte.IWnsResult;

public class BindResponse extends RemoteResponse implements IWnsResult.IWnsBindResult {
}
