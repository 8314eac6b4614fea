/*
 * Tests HeartReplyEntity.parse on an object with a "post" array and no best-reply array. Values
 * given as strings become numbers, the author's fields are read, and a reply without an author is
 * anonymous with no likes.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail.reply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obrabex.apps.guimiquan.guimishuo.heart.detail.reply.item.entity.HeartReplyEntity;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.reply.item.entity.HeartReplyItemEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeartReplyEntityParseTest {

    @Test
    public void repliesParseWithAuthorLikesAndAnonymousWhenNoAuthor() throws Exception {
        JSONObject data = new JSONObject("{\"post\":["
                + "{\"pid\":\"p1\",\"content\":\"hi\",\"timestamp\":\"1700000000\",\"good\":\"4\","
                + "\"author\":{\"userid\":\"u1\",\"username\":\"Ann\",\"level\":\"3\"}},"
                + "{\"pid\":\"p2\",\"content\":\"anon\"}]}");

        HeartReplyEntity entity = HeartReplyEntity.parse(data);

        // Without a best-reply array in the input, getBestReplyList returns null rather than an
        // empty list.
        assertNull(entity.getBestReplyList());
        HeartReplyItemEntity first = (HeartReplyItemEntity) entity.getLatestReplyList().get(0);
        assertEquals("p1", first.getPid());
        // The timestamp string "1700000000" is parsed into the long 1700000000.
        assertEquals(1700000000L, first.getTimestamp());
        assertEquals("Ann", first.getAuthorEntity().getAuthorName());
        assertEquals(3, first.getAuthorEntity().getAuthorLevel());
        assertFalse(first.isAnonymous());
        // increaseLikeNum adds one to the parsed "good" of 4, returns 5 and keeps it, which
        // getLikeNum then returns.
        assertEquals(5, first.increaseLikeNum());
        assertEquals(5, first.getLikeNum());

        HeartReplyItemEntity second = (HeartReplyItemEntity) entity.getLatestReplyList().get(1);
        // The second reply has no author object, so it is anonymous, and with no "good" its like
        // count is 0.
        assertTrue(second.isAnonymous());
        assertEquals(0, second.getLikeNum());
    }
}
