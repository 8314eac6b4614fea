/*
 * Default renderer for a talk row, reading everything from the MPTEntity given to setData. Every
 * render method dereferences that entity, so setData must come first and with a non-null value.
 * The user type icon and the clock are always hidden. The unread badge and the new-message dot
 * never show together: the badge needs reminders on, the dot needs them off, and both need an
 * unread count above zero.
 */
package com.obrabex.apps.guimiquan.message.pillowTalk.itemViewRenderer;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.message.pillowTalk.MPTEntity;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.libs.smile.SmileTextView;

/**
 * Row of a friend or group talk: avatar, name, the newest message (or the draft), its time and
 * the unread count; a talk without reminders shows a dot instead of the count.
 */
public class MPTItemViewChatDataRenderer implements MPTItemViewRenderer<MPTEntity> {

    /**
     * Protected so subclasses read the same entity; each setData replaces the reference.
     */
    protected MPTEntity entity;

    @Override
    public void setData(MPTEntity data) {
        this.entity = data;
    }

    @Override
    public void renderRootContainer(RelativeLayout rootContainer) {
        // Pinned talks get grey, others white, both fully opaque ARGB; a reused row always gets
        // one of them, so no old background stays.
        rootContainer.setBackgroundColor(entity.isTop() ? 0xfff3f3f3 : 0xffffffff);
    }

    @Override
    public void renderIconImg(ImageView iconImg) {
        BitmapLoader.execute(entity.getIconUrl(), iconImg, "type_circle_head");
    }

    @Override
    public void renderUserTypeImg(ImageView userTypeImg) {
        userTypeImg.setVisibility(View.GONE);
    }

    @Override
    public void renderMsgCntTxt(TextView msgCntTxt) {
        int count = entity.getNoReadCount();
        if (count <= 0 || !entity.isMessageRemind()) {
            msgCntTxt.setVisibility(View.GONE);
            return;
        }
        msgCntTxt.setVisibility(View.VISIBLE);
        // The text is capped at 99+: a count of 150 shows 99+, a count of 99 shows 99.
        msgCntTxt.setText(count > 99 ? "99+" : String.valueOf(count));
    }

    @Override
    public void renderTalkNewTipImg(ImageView talkNewTipImg) {
        boolean show = entity.getNoReadCount() > 0 && !entity.isMessageRemind();
        talkNewTipImg.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void renderTitleText(SmileTextView titleTxt) {
        titleTxt.setText(entity.getTitle());
    }

    @Override
    public void renderContentText(SmileTextView contentTxt) {
        // A non-empty draft wins over the last message; a null or empty draft counts as none.
        if (null != entity.getMsgDraft() && entity.getMsgDraft().length() > 0) {
            contentTxt.setText("[草稿]" + entity.getMsgDraft());
            return;
        }
        String msg = null == entity.getMsg() ? "" : entity.getMsg();
        // For type 1 the sender's name goes in front, for example name A and message hi give A:
        // hi; without a name the message stays bare.
        if (1 == entity.getType() && null != entity.getUserName() && entity.getUserName().length() > 0) {
            msg = entity.getUserName() + ": " + msg;
        }
        contentTxt.setText(msg);
    }

    @Override
    public void renderClockImg(ImageView clockImg) {
        clockImg.setVisibility(View.GONE);
    }

    @Override
    public void renderTimeTxt(TextView timeTxt) {
        // A time of 0 or less sets empty text, so a reused row never keeps a stale time.
        timeTxt.setText(entity.getDateTime() > 0 ? GmqTimeUtil.getGmqDefaultTimeString(entity.getDateTime()) : "");
    }
}
