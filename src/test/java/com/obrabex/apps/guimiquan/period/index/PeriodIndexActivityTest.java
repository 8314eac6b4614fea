package com.obrabex.apps.guimiquan.period.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.ReleaseConfig;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.period.model.PeriodModel;
import com.obrabex.apps.guimiquan.period.model.VDate;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Calendar;

/**
 * The period screen (Find → period) against a loopback server: a period recorded two days ago
 * shows as day 3 in the header, and the recommended topics fill the list.
 */
@RunWith(RobolectricTestRunner.class)
public class PeriodIndexActivityTest {

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = path.equals("/mobi/v7/topic/scene_recommend.json")
                    ? "{\"ret\":0,\"data\":[{\"topic\":{\"tid\":\"7\",\"extra\":{\"topic\":\"经期小贴士\"}},"
                        + "\"posts\":[{\"content\":\"多喝热水\"}]}]}"
                    : "{\"ret\":0,\"data\":\"\"}";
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

        // the model is a process-wide singleton; start each test from a fresh one
        Field instance = PeriodModel.class.getDeclaredField("_periodModel");
        instance.setAccessible(true);
        instance.set(null, null);
        LoginBusiness.getInstance().init(context);
        PeriodModel model = PeriodModel.getInstance();
        model.init(context);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -2);
        model.initPeriodState(new VDate(c.getTime()), 5, 28, new PeriodModel.Callback() {
            @Override
            public void onSucc(com.obrabex.apps.guimiquan.period.model.VPeriod vperiod) {
            }

            @Override
            public void onFail(int code) {
                throw new AssertionError("init failed " + code);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
        ReleaseConfig.CURR_ENV = 0;
    }

    @Test
    public void showsPeriodDayAndRecommendedTopics() throws Exception {
        PeriodIndexActivity activity = Robolectric.buildActivity(PeriodIndexActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.activity_period_index_listView);
        long end = System.currentTimeMillis() + 10000;
        // header + one topic + footer
        while (list.getCount() < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(3, list.getCount());
        TextView dayTips = (TextView) activity.findViewById(R.id.view_period_index_user_state_day_tips_txt);
        assertEquals("3 天", dayTips.getText().toString());
        assertTrue(list.getVisibility() == android.view.View.VISIBLE);
    }
}
