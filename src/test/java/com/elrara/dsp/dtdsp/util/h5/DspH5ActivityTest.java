/*
 * Opens DspH5Activity through Robolectric with url and title extras and inspects its WebView
 * through the shadow. It checks the loaded URL, the JavaScript interface registered as Life, the
 * title text and how back is handled. open runs the full create-start-resume setup. The last test
 * runs only create, since the activity is expected to finish there already.
 */
package com.elrara.dsp.dtdsp.util.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.elrara.dsp.dtdsp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DspH5ActivityTest {

    private ActivityController<DspH5Activity> open(Intent intent) {
        return Robolectric.buildActivity(DspH5Activity.class, intent).setup();
    }

    private Intent page(String url, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DspH5Activity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        return intent;
    }

    @Test
    public void opensItsLayoutAndLoadsTheAdPageWithHttpPrefixed() {
        DspH5Activity activity = open(page("localhost/ad.html", "广告")).get();

        WebView webView = (WebView) activity.findViewById(R.id.dt_h5_webview);
        assertNotNull(webView);
        assertEquals("http://localhost/ad.html", shadowOf(webView).getLastLoadedUrl());
        assertNotNull(shadowOf(webView).getJavascriptInterface("Life"));
        assertEquals("广告", ((TextView) activity.findViewById(R.id.dt_h5_title_txt)).getText().toString());
    }

    @Test
    public void backButtonFinishesWhenThePageCannotGoBack() {
        DspH5Activity activity = open(page("http://localhost/ad.html", "")).get();

        // A fresh page has no history, so the title bar's back button finishes the activity.
        activity.findViewById(R.id.dt_h5_title_btn_back).performClick();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void onceThePageTakesTheBackKeyBackGoesToThePage() {
        DspH5Activity activity = open(page("http://localhost/ad.html", "")).get();
        WebView webView = (WebView) activity.findViewById(R.id.dt_h5_webview);
        AllJavaScriptInterface bridge = (AllJavaScriptInterface) shadowOf(webView).getJavascriptInterface("Life");

        // The page claims the back key through the bridge with control true. Idling the main
        // looper lets any work the bridge posted run before the key press.
        bridge.ControleBack("{\"control\":true}", 1);
        shadowOf(Looper.getMainLooper()).idle();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        // With control taken, back is handed to the page by loading a javascript: URL, and the
        // activity stays open.
        assertEquals("javascript:App.TriggerBack()", shadowOf(webView).getLastLoadedUrl());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutUrlAndTitleThePageCloses() {
        // With no extras at all, create alone is enough for the activity to finish.
        DspH5Activity activity = Robolectric.buildActivity(DspH5Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), DspH5Activity.class)).create().get();

        assertTrue(activity.isFinishing());
    }
}
