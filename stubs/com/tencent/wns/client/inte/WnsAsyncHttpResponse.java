// Stand-in for the WNS SDK's com.tencent.wns.client.inte.WnsAsyncHttpResponse (not served by any registry): an HTTP answer that came over WNS.
package com.tencent.wns.client.inte;

import java.util.Map;

public interface WnsAsyncHttpResponse {

    int getWnsCode();

    int getWnsSubCode();

    int getHttpResponseCode();

    int getContentLength();

    byte[] getContent();

    String getWnsMessage();

    String getHeaderField(String key);

    Map getHeaderFields();
}
