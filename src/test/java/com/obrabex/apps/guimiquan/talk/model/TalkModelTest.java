/*
 * Exercises the TalkModel singleton directly, with no UI: unread counts and their callback, stored
 * messages, upload results, drafts and pins on the latest-message rows, and deleting a
 * conversation. setUp initialises the model for the user "me" and tearDown closes it, because the
 * one instance is shared by every test. The second test closes and re-initialises it partway
 * through to show what persists across a reopen.
 */
package com.obrabex.apps.guimiquan.talk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.obrabex.apps.guimiquan.message.model.LatestMsgEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TalkModelTest {
    private Context context;
    /**
     * TalkModel.instance() hands out the same object to every test, so state only resets through
     * the close and init pair.
     */
    private TalkModel model;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        model = TalkModel.instance();
        // Each test works as user "me", the receiver in the first test and the sender in the
        // second.
        model.init(context, "me");
    }

    @After
    public void tearDown() {
        // Closing after every test lets the next test's init start over on a fresh model.
        model.close();
    }

    @Test
    public void receivedMessagesAddUpUnreadAndNotifyOnlyWhenAsked() {
        final List<Integer> totals = new ArrayList<Integer>();
        model.addCallback(new TalkModel.Callback() {
            @Override
            public void onTotalUnreadChanged(int totalUnreadCount) {
                totals.add(totalUnreadCount);
            }
        });
        model.addMsg(new TalkMsgItem("m1", "f1", "me", "hi", 0, 100L, 100L));
        // State 3 and a local path stand for a picture that has not been uploaded yet.
        model.addMsg(new TalkMsgItem("m2", "f1", "me", "/local.jpg", 3, 200L, 200L));
        // Replaces the stored message text with the remote path; the state stays 3, as the checks
        // further down show.
        model.recordUploadPicSucc("m2", "/remote.jpg");

        // as AbsClientManager writes a batch: silent rows with 1 unread each, then one toast row
        model.addLatestMsg(new LatestMsgEntity("f1", "hi", 100, 1, 0, "m1", 0), false);
        model.addLatestMsg(new LatestMsgEntity("f1", "[pic]", 200, 1, 1, "m2", 0), false);
        // Rows added with notify false change unread counts silently, so the callback has not been
        // called yet.
        assertTrue(totals.isEmpty());
        // This row adds 0 unread but asks to notify: the total it reports is 1 + 1 + 0 = 2.
        model.addLatestMsg(new LatestMsgEntity("f1", "[pic]", 200, 0, 1, "m2", 0), true);

        assertEquals(2, model.getUnreadCountById("f1"));
        assertEquals(Integer.valueOf(2), totals.get(totals.size() - 1));
        List<TalkMsgItem> msgs = model.getMsgList("f1", Long.MAX_VALUE, 10);
        // Newest first: m2 at time 200 comes before m1 at time 100.
        assertEquals("m2", msgs.get(0).msgId);
        assertEquals("/remote.jpg", msgs.get(0).msg);
        assertEquals(3, msgs.get(0).msgState);

        model.clearUnreadCount("f1");
        assertEquals(0, model.getUnreadCountById("f1"));
        // Clearing unread also notifies, now with a total of 0.
        assertEquals(Integer.valueOf(0), totals.get(totals.size() - 1));
    }

    @Test
    public void latestRowsKeepDraftAndTopAcrossReopenAndGoWithTheirMessages() {
        // The draft is refused and false is returned, because there is no latest row for f1 yet to
        // hold it.
        assertFalse(model.setLatestMsgDraft("f1", "draft"));
        assertNull(model.getLatestMsgDraft("f1"));
        model.setLatestMsg(new LatestMsgEntity("f1", "old", 100, 0, 0, "m1", 0));
        // A second row, for g1, newer at time 300 than f1's at 100, so f1 can only come first
        // through its pin.
        model.setLatestMsg(new LatestMsgEntity("g1", "new", 300, 0, 1));
        assertTrue(model.setLatestMsgDraft("f1", "draft"));
        model.setLatestMsgTop("f1", true);
        // A message of f1's conversation, which the delete at the end has to remove along with the
        // row.
        model.addMsg(new TalkMsgItem("m1", "me", "f1", "old", 2, 100L, 100L));

        model.close();
        // Re-initialising for the same user reads back what the previous session stored.
        model.init(context, "me");
        List<LatestMsgEntity> rows = model.getLatestMsgList();
        // f1 comes first despite being older, so the pin is kept and outranks time order.
        assertEquals("f1", rows.get(0).id);
        assertEquals("draft", model.getLatestMsgDraft("f1"));
        assertTrue(model.getLatestMsgTop("f1"));

        model.deleteLatestMsgAndClearMsg("f1");
        // Only f1's row goes; g1's remains, and f1's messages are gone with it.
        assertEquals(1, model.getLatestMsgList().size());
        assertEquals(0, model.getMsgList("f1", Long.MAX_VALUE, 10).size());
    }
}
