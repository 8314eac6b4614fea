package com.obrabex.apps.guimiquan.shop.goods;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.ReleaseConfig;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * The goods page against a loopback server: the goods detail is shown with its price range and
 * postage, and a refused goods shows the server's message.
 */
@RunWith(RobolectricTestRunner.class)
public class GoodsActivityTest {

    private static final String GOODS = "{\"ret\":0,\"data\":{\"goodsInfo\":{\"id\":\"g1\",\"name\":\"手工香皂\","
            + "\"icon\":\"\",\"freight\":0,\"minPrice\":1250,\"maxPrice\":2000,\"stock\":9,\"sales\":3,\"codAvai\":0,"
            + "\"desc\":[{\"img\":\"\",\"text\":\"天然成分\",\"imgMode\":0}],"
            + "\"sku\":[{\"id\":\"s1\",\"name\":\"小块\",\"price\":1250,\"stock\":5},{\"id\":\"s2\",\"name\":\"大块\",\"price\":2000,\"stock\":4}]},"
            + "\"shopInfo\":{\"id\":\"p1\",\"name\":\"小店\",\"chatAvai\":1,\"icon\":\"\",\"seller\":{\"id\":\"u1\",\"name\":\"店主\"}}}}";

    private HttpServer server;
    private volatile String reply;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String body = exchange.getRequestURI().getPath().equals("/mobi/v6/shop/goods_detail_get.json")
                    ? reply : "{\"ret\":1,\"msg\":\"\"}";
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        ReleaseConfig.CURR_ENV = 4;
        SharedPerferencesUtils.initPerferencesUtils(context).saveCustomHost("127.0.0.1:" + server.getAddress().getPort());
        ServerCfg.updateHost(context);
        LoginBusiness.getInstance().init(context);
    }

    @After
    public void tearDown() {
        server.stop(0);
        ReleaseConfig.CURR_ENV = 0;
    }

    @Test
    public void showsGoodsWithPriceRange() throws Exception {
        reply = GOODS;
        GoodsActivity activity = open();
        TextView name = (TextView) activity.findViewById(R.id.activity_goods_tv_name);
        waitFor(name);
        assertEquals("手工香皂", name.getText().toString());
        assertEquals("￥12.5 — 20.0", text(activity, R.id.activity_goods_tv_price));
        assertEquals("免运费", text(activity, R.id.activity_goods_tv_postage));
    }

    @Test
    public void refusedGoodsShowsServerMessage() throws Exception {
        reply = "{\"ret\":3,\"msg\":\"商品已下架\"}";
        GoodsActivity activity = open();
        TextView result = (TextView) activity.findViewById(R.id.activity_goods_tv_result_null);
        waitFor(result);
        assertEquals("商品已下架", result.getText().toString());
        assertEquals(View.VISIBLE, result.getVisibility());
    }

    private static GoodsActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsActivity.class).putExtra("goods_id", "g1");
        return Robolectric.buildActivity(GoodsActivity.class, intent).setup().get();
    }

    private static void waitFor(TextView view) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (view.getText().length() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static String text(GoodsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
