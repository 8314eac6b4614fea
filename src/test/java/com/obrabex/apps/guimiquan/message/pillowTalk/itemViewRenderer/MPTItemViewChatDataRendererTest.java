/*
 * Drives MPTItemViewChatDataRenderer on a conversation entity and checks three rendered views: the
 * unread count, the dot and the content line. render wraps a latest message in an MPTEntity with
 * its remind flag, hands it to setData, and only then renders each view, so every call reads the
 * same entity.
 */
package com.obrabex.apps.guimiquan.message.pillowTalk.itemViewRenderer;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.message.model.LatestMsgEntity;
import com.obrabex.apps.guimiquan.message.pillowTalk.MPTEntity;
import com.obrabex.libs.smile.SmileTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MPTItemViewChatDataRendererTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final MPTItemViewChatDataRenderer renderer = new MPTItemViewChatDataRenderer();
    /**
     * Plain views the renderer writes into; no layout is inflated.
     */
    private final TextView cntTxt = new TextView(context);
    private final ImageView dotImg = new ImageView(context);
    private final SmileTextView contentTxt = new SmileTextView(context);

    private void render(LatestMsgEntity latestMsg, boolean remind) {
        MPTEntity entity = new MPTEntity(latestMsg);
        entity.setMessageRemind(remind);
        // setData comes first; the render calls below read the entity it was given.
        renderer.setData(entity);
        renderer.renderMsgCntTxt(cntTxt);
        renderer.renderTalkNewTipImg(dotImg);
        renderer.renderContentText(contentTxt);
    }

    @Test
    public void unreadShowsCountOrDotWhenMutedAndDraftWins() {
        // The 120 passed here is the unread count, which shows as "99+".
        LatestMsgEntity group = new LatestMsgEntity("g1", "hello", 1, 120, 0, "m1", 0);
        group.type = 1;
        group.userName = "Ann";
        // With remind on, the count shows and the dot stays hidden.
        render(group, true);
        assertEquals(View.VISIBLE, cntTxt.getVisibility());
        assertEquals("99+", cntTxt.getText().toString());
        assertEquals(View.GONE, dotImg.getVisibility());
        // A type-1 entry with a userName puts the name before the text: "Ann: hello".
        assertEquals("Ann: hello", contentTxt.getText().toString());

        group.msgDraft = "later";
        // With remind off, the count hides and the dot shows. The draft set above replaces the
        // last message, prefixed by "[草稿]".
        render(group, false);
        assertEquals(View.GONE, cntTxt.getVisibility());
        assertEquals(View.VISIBLE, dotImg.getVisibility());
        assertEquals("[草稿]later", contentTxt.getText().toString());
    }
}
