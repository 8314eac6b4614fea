// Stand-in for the WNS SDK's com.tencent.wns.http.base.QZoneHttpClient (not served by any registry): the
// SDK's DefaultHttpClient subclass, here the library client as it is.
package com.tencent.wns.http.base;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class QZoneHttpClient extends DefaultHttpClient {

    public QZoneHttpClient(ClientConnectionManager manager, HttpParams params) {
        super(manager, params);
    }
}
