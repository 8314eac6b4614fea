package com.obrabex.apps.guimiquan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.ReleaseConfig;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.talk.GmqTalkClient;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.period.model.PeriodModel;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.accountSystem.AccountSystem;
import com.obrabex.libs.common.ui.Tip;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

/**
 * The tests' shared setup, as a rule: the backend stand-in up, the app pointed at it through its
 * custom-host setting, and {@link #signIn()} signing in a user of the stand-in the way the sign-in
 * screen does, with the user's models set up as on a start. {@link #waitFor}, {@link #texts} and {@link #next} run the main looper, read a
 * screen and open the screen that one started.
 */
public class StandIn extends ExternalResource {

    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "123456";

    private StubServer server;

    @Override
    protected void before() throws Exception {
        server = StubServer.start();
        // a phone with free storage: the host's file system reports none
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        Context context = RuntimeEnvironment.getApplication();
        // the app's singletons outlive a test's application: let them start anew with this one
        setStatic(AccountSystem.class, "_instance", null);
        setStatic(GmqLoadingDialog.class, "_dialog", null);
        setStatic(PeriodModel.class, "_periodModel", null);
        setStatic(MineInfoModel.class, "_instance", null);
        setStatic(com.obrabex.libs.location.LocationManager.class, "_instance", null);
        InstanceManager.clearGlobalInstance();
        // the stopped chat client keeps the callbacks of earlier tests' screens
        setStatic(GmqTalkClient.class, "_instance", null);
        // a post whose answer came after its test ended would leave the posting logic locked
        com.obrabex.apps.guimiquan.post.PostIndexLogic.commontLogic = null;
        // a toast of an earlier test within 3 s would hide the same one of this test
        setStatic(Tip.class, "_lastMsgTime", 0L);
        setStatic(Tip.class, "_lastResIdTime", 0L);
        ReleaseConfig.CURR_ENV = 4;
        SharedPerferencesUtils.initPerferencesUtils(context).saveCustomHost(server.host());
        ServerCfg.updateHost(context);
        LoginBusiness.getInstance().init(context);
    }

    @Override
    protected void after() {
        // the test's windows go: screens that stay open would still lay out in the next test
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            windows.removeView(windows.getRootView(name), true);
        }
        server.stop();
        ReleaseConfig.CURR_ENV = 0;
    }

    public static void setStatic(Class<?> type, String field, Object value) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    public StubServer server() {
        return server;
    }

    /** Signs in {@link #PHONE} (added to the stand-in on first use) by phone and password; returns its row. */
    public JSONObject signIn() throws Exception {
        if (server.store().first("users", "phone", PHONE) == null) {
            server.store().addUser(new JSONObject().put("phone", PHONE).put("password", PASSWORD)
                    .put("nickname", "小雨"));
        }
        return signIn(PHONE);
    }

    /** Signs in the stand-in's user of that phone by phone and {@link #PASSWORD}; returns its row. */
    public JSONObject signIn(String phone) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("password", PASSWORD);
        final AtomicInteger ret = new AtomicInteger(Integer.MIN_VALUE);
        LoginBusiness.getInstance().loginWithObrabex(ServerCfg.HOST + "/mobi/login/phone.json",
                GmqUtil.appendStandardParam(context, params), GmqUtil.getUserAgent(context),
                new LoginBusiness.ObrabexCallback() {
                    @Override
                    public void onSucc(JSONObject result) {
                        ret.set(0);
                    }

                    @Override
                    public void onError(int resultCode) {
                        ret.set(resultCode);
                    }
                });
        waitFor(() -> ret.get() != Integer.MIN_VALUE);
        if (ret.get() != 0 || !LoginBusiness.getInstance().isLogon()) {
            throw new IllegalStateException("sign-in failed: " + ret.get());
        }
        // the signed-in user's models and profile, as the main screen sets them up on a start
        InstanceManager.initLoginInstance(context);
        final AtomicInteger synced = new AtomicInteger();
        MineInfoModel.instance().syncInfoFromNetwork(new MineInfoModel.Callback() {
            @Override
            public void onComplete() {
                synced.set(1);
            }

            @Override
            public void onError() {
                synced.set(-1);
            }
        });
        waitFor(() -> synced.get() != 0);
        return server.store().first("users", "phone", phone);
    }

    /** Runs the main looper until done (at most 30 s, for a loaded machine), letting background requests come back. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps view as a user would: fails unless, once laid out, it is shown, has a width and height and shows
     * something (text, an image, a background or a child that does; an image button its image), then clicks it.
     */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        String name = view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            throw new AssertionError(name + " can't be tapped: shown " + view.isShown() + ", " + view.getWidth() + "x" + view.getHeight());
        }
        if (!showsSomething(view) || view instanceof ImageButton && ((ImageButton) view).getDrawable() == null) {
            throw new AssertionError(name + " shows nothing to tap");
        }
        view.performClick();
    }

    private static boolean showsSomething(View view) {
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) {
            return false;
        }
        if (view.getBackground() != null || view instanceof TextView && ((TextView) view).getText().length() > 0
                || view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsSomething(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** The shown text view under view that reads text, or null. */
    public static View textView(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = textView(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts of the shown text views under view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Opens, as the app would, the screen that from started last; null if it started none. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
