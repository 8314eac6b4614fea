package com.obrabex.libs.wns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.libs.common.util.NetUtil;
import com.tencent.base.Global;
import com.tencent.wns.client.inte.WnsClientFactory;
import com.tencent.wns.service.WnsMain;
import com.tencent.wns.standin.LoopbackWnsServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;


@RunWith(RobolectricTestRunner.class)
public class WnsMgrTest {

    private LoopbackWnsServer server;

    @After
    public void tearDown() throws Exception {
        GmqHttpUtil.setConnectType(1);
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void postGoesThroughWnsAndReturnsTheServersAnswer() throws Exception {
        server = new LoopbackWnsServer(new LoopbackWnsServer.Handler() {
            @Override
            public byte[] handle(String command, byte[] busiData) {
                String request = new String(busiData);
                String line = request.substring(0, request.indexOf("\r\n"));
                String body = request.substring(request.indexOf("\r\n\r\n") + 4);
                return LoopbackWnsServer.httpResponse(200, command + "|" + line + "|" + body);
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        Global.init(app);
        // the access server is a setting of the client
        WnsClientFactory.getThirdPartyWnsService().setDebugIp(server.getHost(), server.getPort());
        ComponentName service = new ComponentName(app, "com.tencent.wns.service.WnsMain");
        shadowOf(app).setComponentNameAndServiceForBindService(service,
                Robolectric.setupService(WnsMain.class).onBind(new Intent().setComponent(service)));

        WnsMgr.getInstance().initAndStart(app, 1001, "1.0", "test");
        long end = System.currentTimeMillis() + 30000;
        while (!WnsMgr.getInstance().isWnsReady() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("wns got a wid from the server", WnsMgr.getInstance().isWnsReady());

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", "7");
        // the app's own request path, switched to WNS as the server's http_transport "wns" does
        GmqHttpUtil.setConnectType(2);
        String answer = NetUtil.httpPost(
                "http://" + server.getHost() + ":" + server.getPort() + "/mobi/v1/config/hosts_get.json", params, "ua", 1);

        assertEquals("wns.http|POST /mobi/v1/config/hosts_get.json HTTP/1.1|uid=7", answer);
        assertTrue(server.getCommands().contains("wnscloud.handshake"));
        assertTrue(server.getCommands().contains("wnscloud.getwid"));
    }
}
