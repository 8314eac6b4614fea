/*
 * Parses a two-item response through FindToolsTopicItemEntity.parseList. It checks that each
 * topic's id comes from "tid" and that post contents keep their order. An item without a "posts"
 * array still gives an empty list that can be sized.
 */
package com.obrabex.apps.guimiquan.find.tools.topic;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FindToolsTopicItemEntityTest {

    @Test
    public void recommendedTopicsParseTopicAndPostTexts() throws Exception {
        JSONObject rsp = new JSONObject("{\"ret\":0,\"data\":["
                + "{\"topic\":{\"tid\":\"t1\",\"title\":\"经期\"},\"posts\":[{\"content\":\"a\"},{\"content\":\"b\"}]},"
                + "{\"topic\":{\"tid\":\"t2\",\"title\":\"备孕\"}}]}");

        List<FindToolsTopicItemEntity> list = FindToolsTopicItemEntity.parseList(rsp.getJSONArray("data"));

        // One entity per element of "data", in the same order.
        assertEquals(2, list.size());
        assertEquals("t1", list.get(0).getTopicItemEntity().getId());
        assertEquals("b", list.get(0).getPostContents().get(1));
        assertEquals("t2", list.get(1).getTopicItemEntity().getId());
        // The second item has no "posts" key, yet getPostContents returns a list of size zero.
        assertEquals(0, list.get(1).getPostContents().size());
    }
}
