/*
 * Notice rows reuse every part of the talk row except the content, which ignores drafts and sender
 * names and shows only the message, or empty text when it is null.
 */
package com.obrabex.apps.guimiquan.message.pillowTalk.itemViewRenderer;

import com.obrabex.libs.smile.SmileTextView;

/**
 * Row of a notice conversation (friend requests, group and topic notices): like a talk row, but
 * the content is the notice text alone.
 */
public class MPTItemViewMsgDataRenderer extends MPTItemViewChatDataRenderer {

    @Override
    public void renderContentText(SmileTextView contentTxt) {
        contentTxt.setText(null == entity.getMsg() ? "" : entity.getMsg());
    }
}
