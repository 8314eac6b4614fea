/*
 * Runs the dt channel end to end under Robolectric. The loopback server answers /v1/config with
 * channel dt and /v1/load with one item. ConfigManager then picks channelType 0, and DtNativeCache
 * loads items that AbsAdView subclasses receive through render. The tests wait on the cache's
 * per-type loadingFlags, so no load is still running when they assert or when tearDown stops the
 * server. The first test also recomputes the request signature; the second checks how a batch with
 * an item lacking an id is dropped.
 */
package com.elrara.dsp.dtdsp.dt;

import static com.elrara.dsp.dtdsp.LoopbackAdServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.elrara.dsp.dtdsp.DspAdConfigCenter;
import com.elrara.dsp.dtdsp.LoopbackAdServer;
import com.elrara.dsp.dtdsp.R;
import com.elrara.dsp.dtdsp.baseEntity.AbsAdEntity;
import com.elrara.dsp.dtdsp.baseEntity.AbsNativeEntity;
import com.elrara.dsp.dtdsp.config.ConfigManager;
import com.elrara.dsp.dtdsp.config.ServerConfig;
import com.elrara.dsp.dtdsp.render.AbsAdView;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The config centre picks the dt channel from the loopback ad server, and its ads reach the views. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DtAdJobTest {
    private LoopbackAdServer server;
    private Context context;

    /** An ad view as a host app writes one; it keeps what it was last given. */
    static class TestAdView extends AbsAdView<AbsAdEntity> {
        /**
         * The data type the view asks the cache for. The tests use 0 for the native view and 2 for
         * the banner.
         */
        final int type;
        AbsAdEntity shown;

        TestAdView(Context context, int type) {
            super(context);
            this.type = type;
        }

        @Override
        protected void initContentView() {
            // Any layout from the module's resources will do, since onRender only keeps the entity
            // it is given.
            setContentView(R.layout.layout_dt_message_view);
        }

        @Override
        protected int getAdDataType() {
            return type;
        }

        @Override
        protected void onRender(AbsAdEntity ad) {
            shown = ad;
        }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new LoopbackAdServer();
        // Both endpoints are scripted before setupDt and init, so the very first config fetch
        // already sees channel dt.
        server.answer("/v1/config", "{\"ret\":0,\"data\":{\"channel\":\"dt\"}}");
        server.answer("/v1/load", "{\"ret\":0,\"data\":{\"items\":[{\"id\":\"a1\",\"title\":\"一条广告\","
                + "\"action\":0,\"link\":\"localhost/a1\"}]}}");
        DspAdConfigCenter.setupDt("app1", "key1");
        ServerConfig.baseUrl = server.url();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void dtChannelFillsTheNativeAndBannerViewsWaitingForAds() throws Exception {
        ConfigManager.init(context);
        // channelType 0 is what the dt channel is expected to map to.
        await(() -> ConfigManager.getChannelType() == 0);

        TestAdView nativeView = new TestAdView(context, 0);
        TestAdView bannerView = new TestAdView(context, 2);
        // render asks the cache for an ad of the view's type. While the cache is still empty, the
        // views wait and are filled once the load answers.
        nativeView.render();
        bannerView.render();
        DtNativeCache cache = DtNativeCache.getInstance(context);
        // The wait also requires that no type is loading, so no request is in flight when the
        // assertions and tearDown run.
        await(() -> nativeView.shown != null && bannerView.shown != null && !isLoading(cache));

        assertEquals("一条广告", ((AbsNativeEntity) nativeView.shown).getTitle());
        // The banner view, type 2, gets a DtBannerEntity built from the same single item.
        assertTrue(bannerView.shown instanceof DtBannerEntity);

        // every request is signed over its sorted fields, app key included
        Map<String, String> form = new TreeMap<>(server.forms.get(server.paths.indexOf("/v1/config")));
        String sign = form.remove("sign");
        assertEquals("key1", form.get("appkey"));
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            // Joins the fields as key=value pairs with & and no leading separator. For example,
            // fields a=1 and b=2 give a=1&b=2.
            plain.append(plain.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest(plain.toString().getBytes(StandardCharsets.UTF_8));
        // %032x renders the MD5 as 32 lowercase hex digits and keeps the leading zeros that
        // BigInteger's value alone would drop.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), sign);
    }

    @Test
    public void aBatchWithAnItemWithoutIdIsDroppedAndTheTypeCanLoadAgain() {
        ConfigManager.init(context);
        await(() -> ConfigManager.getChannelType() == 0);
        DtNativeCache cache = DtNativeCache.getInstance(context);
        await(() -> !isLoading(cache));

        // From here on, every load answers a batch whose only item has no id.
        server.answer("/v1/load", "{\"ret\":0,\"data\":{\"items\":[{\"title\":\"no id\"}]}}");
        AbsAdEntity ad;
        // Drains type 3 of the ads the first load cached. Each getAd may start a load, so the loop
        // waits for loading to stop and ends at the first null.
        do {
            ad = cache.getAd(3);
            await(() -> !isLoading(cache));
        } while (ad != null);

        // Loads are counted after draining, so the next expected request is exactly one more.
        int loads = server.count("/v1/load");
        // The empty cache returns null and starts a load. That load's id-less batch is dropped, so
        // type 3 stays empty. Its loading flag must also clear, which the following wait checks.
        assertNull(cache.getAd(3));
        await(() -> server.count("/v1/load") == loads + 1 && !isLoading(cache));
        assertNull(cache.getAd(3));
    }

    /**
     * Returns true while any type in DATA_TYPE_ARRAY still has its loading flag set.
     */
    private static boolean isLoading(DtNativeCache cache) {
        for (int type : DspAdConfigCenter.DATA_TYPE_ARRAY) {
            if (cache.loadingFlags.get(type)) {
                return true;
            }
        }
        return false;
    }
}
