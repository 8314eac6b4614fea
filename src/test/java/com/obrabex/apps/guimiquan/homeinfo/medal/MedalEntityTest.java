/*
 * Parses one three-medal reply with both MedalEntity parsers. The filtering parser drops the type
 * 10 medal and keeps types 2 and 17 in reply order. The unfiltered parser returns all three.
 */
package com.obrabex.apps.guimiquan.homeinfo.medal;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * One's own medal list (MedalMineActivity) shows only medals of the types the app knows; another
 * user's list (MedalPersonActivity) takes the unfiltered parse and keeps them all.
 */
@RunWith(RobolectricTestRunner.class)
public class MedalEntityTest {

    /**
     * The two status-0 medals end differently (type 10 dropped, type 17 kept), so in this reply
     * the type, not the status, decides what the filter keeps.
     */
    private static final String REPLY = "{\"ret\":0,\"data\":["
            + "{\"id\":\"1\",\"title\":\"签到达人\",\"type\":2,\"status\":1},"
            + "{\"id\":\"2\",\"title\":\"未知\",\"type\":10,\"status\":0},"
            + "{\"id\":\"3\",\"title\":\"明星\",\"type\":17,\"status\":0}]}";

    @Test
    public void listKeepsKnownTypesOnly() throws Exception {
        List<MedalEntity> shown = MedalEntity.parseMedalListJSONWithFilter(new JSONObject(REPLY));
        assertEquals(2, shown.size());
        assertEquals("签到达人", shown.get(0).getTitle());
        assertEquals(17, shown.get(1).getType());
        assertEquals(3, MedalEntity.parseMedalListJSON(new JSONObject(REPLY)).size());
    }
}
