/*
 * Feeds hand-built JSON payloads to PushMsgFilter.filterMsg and checks whether a PushMsg or null
 * comes back. A known type with no version or channel passes, and so does a version list that
 * holds 1.0. Any other version, any channel, an unknown type or an incomplete or malformed payload
 * gives null.
 */
package com.obrabex.apps.guimiquan.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Which push payloads reach the app: known types for this version (the manifest's 1.0, no
 * channel) pass, others are dropped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PushMsgFilterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a payload with every field the filter reads. extra is spliced in just before the
     * closing brace, so it must start with a comma, e.g. ",\"channel\":\"store\"".
     */
    private static String msg(int type, String extra) {
        return "{\"type\":" + type + ",\"text\":\"t\",\"time\":1,\"title\":\"a\",\"ticker\":\"b\"" + extra + "}";
    }

    @Test
    public void untargetedKnownMessagePasses() {
        PushMsg pushMsg = PushMsgFilter.filterMsg(context, msg(PushMsg.REPLY, ",\"link\":\"gmq://x\""));
        assertNotNull(pushMsg);
        assertEquals("gmq://x", pushMsg.getLink());
    }

    @Test
    public void messageForOtherVersionsOrChannelsIsDropped() {
        assertNotNull(PushMsgFilter.filterMsg(context, msg(PushMsg.REPLY, ",\"version\":\"0.9,1.0\"")));
        assertNull(PushMsgFilter.filterMsg(context, msg(PushMsg.REPLY, ",\"version\":\"2.0\"")));
        assertNull(PushMsgFilter.filterMsg(context, msg(PushMsg.REPLY, ",\"channel\":\"store\"")));
    }

    @Test
    public void unknownTypeOrBrokenPayloadIsDropped() {
        assertNull(PushMsgFilter.filterMsg(context, msg(999, "")));
        // The object is never closed, so this is not valid JSON at all.
        assertNull(PushMsgFilter.filterMsg(context, "{\"type\":0"));
        // This parses, but it lacks text, title and ticker.
        assertNull(PushMsgFilter.filterMsg(context, "{\"type\":0,\"time\":1}"));
    }
}
