package com.obrabex.apps.guimiquan.cfg;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The core config: the main screen asks the stand-in's hosts_get.json and applies its answer. */
@RunWith(RobolectricTestRunner.class)
public class CoreConfigTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** The main screen as the splash opens it (WelcomeLogic.jump). */
    private static void openMainScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    @Test
    public void mainScreenTakesTheHostsAndChatPortOfTheStandInsAnswer() throws Exception {
        // the chat port another area of the stand-in (the talk server) hands out
        standIn.server().store().put("chat.port", 45678);

        openMainScreen();
        StandIn.waitFor(() -> ServerCfg.TALK_PORT == 45678);

        assertEquals(45678, ServerCfg.TALK_PORT);
        assertEquals("127.0.0.1", ServerCfg.TALK_HOST);
        assertEquals(standIn.server().url(""), ServerCfg.HOST);
        assertEquals(standIn.server().url(""), ServerCfg.CDN);
    }
}
