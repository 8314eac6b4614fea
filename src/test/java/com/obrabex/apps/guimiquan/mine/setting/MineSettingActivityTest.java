/*
 * Checks the settings screen reached from the mine tab's more menu. It covers the about page, the
 * video-over-mobile-network switch, sign-out and the custom host form. Each sub-screen is fetched
 * with StandIn.next right after the tap that starts it. Results are read from preferences, from
 * LoginBusiness or from the activity's result.
 */
package com.obrabex.apps.guimiquan.mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.mine.MineAboutActivity;
import com.obrabex.apps.guimiquan.mine.MineScreens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The app settings that the tab's "more" menu opens: about, network, custom host and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class MineSettingActivityTest {

    @Rule public StandIn standIn = new StandIn();

    @Test
    public void settingsOpenFromTheTabAndSignOutEndsTheSession() throws Exception {
        String uid = MineScreens.signIn(standIn).getString("userid");
        MainActivity main = MineScreens.openTab().get();
        // Waits until the tab shows 小雨, so the more button is tapped only on a loaded tab.
        MineScreens.shown(MineScreens.tab(main), "小雨");
        MineScreens.tab(main).findViewById(R.id.mine_btn_show_more).performClick();
        // The menu is the fddl_list inside the latest popup window.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.fddl_list);
        // Position 3, the fourth item, opens settings.
        shadowOf(menu).performItemClick(3);
        Activity setting = StandIn.next(main);
        assertTrue(String.valueOf(setting), setting instanceof MineSettingActivity);
        System.out.println("SCREEN MineSettingActivity " + StandIn.texts(setting.getWindow().getDecorView()));

        setting.findViewById(R.id.mine_setting_about_txt).performClick();
        Activity about = StandIn.next(setting);
        assertTrue(String.valueOf(about), about instanceof MineAboutActivity);
        List<String> texts = StandIn.texts(about.getWindow().getDecorView());
        System.out.println("SCREEN MineAboutActivity " + texts);
        // The about page shows the signed-in user's id after the 您的ID： prefix.
        assertTrue(texts.toString(), texts.contains("您的ID：" + uid));

        setting.findViewById(R.id.mine_setting_network_layout).performClick();
        Activity network = StandIn.next(setting);
        ToggleButton video = (ToggleButton) network.findViewById(R.id.mine_setting_network_btn);
        // The switch state is read before the tap, so the test holds whichever way the preference
        // starts; the tap must store the opposite.
        boolean allowed = video.isChecked();
        video.performClick();
        assertEquals(!allowed, SharedPerferencesUtils.initPerferencesUtils(network).isAllowPlayVideoInMobileNetwork());

        setting.findViewById(R.id.mine_setting_logout_btn).performClick();
        // Sign-out needs the confirm dialog's OK. Afterwards the session ends and the screen
        // finishes with result code 4098.
        ShadowDialog.getLatestDialog().findViewById(R.id.b_dialog_ok).performClick();
        assertFalse(LoginBusiness.getInstance().isLogon());
        assertTrue(setting.isFinishing());
        assertEquals(4098, shadowOf(setting).getResultCode());
    }

    @Test
    public void theCustomHostIsKeptAndAnEmptyOneRefused() throws Exception {
        MineScreens.signIn(standIn);
        // Built directly, without going through the tab menu.
        MineSettingActivity setting = org.robolectric.Robolectric.buildActivity(MineSettingActivity.class).setup().get();
        setting.findViewById(R.id.mine_setting_custom_host_txt).performClick();
        Activity host = StandIn.next(setting);
        assertTrue(String.valueOf(host), host instanceof CustomHostActivity);
        // An empty input is refused with a toast, and the screen stays open.
        host.findViewById(R.id.okbtn).performClick();
        assertEquals("输入内容不可为空", ShadowToast.getTextOfLatestToast());
        assertFalse(host.isFinishing());

        ((EditText) host.findViewById(R.id.input_ET)).setText(standIn.server().host());
        // A non-empty host is saved to preferences unchanged, and the screen closes.
        host.findViewById(R.id.okbtn).performClick();
        assertEquals(standIn.server().host(), SharedPerferencesUtils.initPerferencesUtils(host).getCustomHost());
        assertTrue(host.isFinishing());
    }
}
