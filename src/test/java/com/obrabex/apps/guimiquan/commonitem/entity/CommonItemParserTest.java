/*
 * Feeds hand-written feed items to CommonItemParser.parseData and checks that the numeric type
 * field picks the entity class. Nested objects must be carried onto that entity: type 8 keeps its
 * liveVideo fields and its status counts, type 6 keeps its video, and an unrecognised type gives
 * exactly PostItemBaseEntity.
 */
package com.obrabex.apps.guimiquan.commonitem.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Feed items as the server sends them become the entity each list row is drawn from.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommonItemParserTest {

    @Test
    public void livePlaybackPostKeepsItsRecording() throws Exception {
        // The good count sits under status and is read back through
        // getStatusEntity().getGoodTimes(), so status must be parsed for this type as well.
        BaseItemEntity item = CommonItemParser.parseData(new JSONObject(
                "{\"type\":8,\"tid\":\"p8\",\"content\":\"replay\",\"status\":{\"good\":3},"
                        + "\"liveVideo\":{\"cover\":\"c.jpg\",\"duration\":125,\"resource\":\"r.m3u8\"}}"));

        assertTrue(item instanceof LivePlaybackItemEntity);
        LivePlaybackItemEntity live = (LivePlaybackItemEntity) item;
        assertEquals("p8", live.getId());
        assertEquals("c.jpg", live.getCover());
        assertEquals(125, live.getDuration());
        assertEquals("r.m3u8", live.getResource());
        assertEquals(3, live.getStatusEntity().getGoodTimes());
    }

    @Test
    public void videoPostKeepsItsVideo() throws Exception {
        VideoItemEntity video = (VideoItemEntity) CommonItemParser.parseData(new JSONObject(
                "{\"type\":6,\"tid\":\"p6\",\"content\":\"v\",\"video\":{\"resource\":\"v.mp4\","
                        + "\"rotate\":1,\"width\":640,\"height\":360,\"duration\":9}}"));

        assertEquals("v.mp4", video.getVideo().getResource());
        // rotate arrives as the number 1 and must come back as the boolean true from isRotate().
        assertTrue(video.getVideo().isRotate());
        assertEquals(640, video.getVideo().getWidth());
        assertEquals(360, video.getVideo().getHeight());
        assertEquals(9, video.getVideo().getDuration());
    }

    @Test
    public void unknownPostTypeIsAPlainPost() throws Exception {
        BaseItemEntity item = CommonItemParser.parseData(new JSONObject("{\"type\":99,\"tid\":\"p\"}"));
        // Comparing the exact class rather than using instanceof proves type 99 gets no subclass
        // at all. The check below adds that a text row is not the fallback either.
        assertEquals(PostItemBaseEntity.class, item.getClass());
        assertFalse(item instanceof TextItemEntity);
    }
}
