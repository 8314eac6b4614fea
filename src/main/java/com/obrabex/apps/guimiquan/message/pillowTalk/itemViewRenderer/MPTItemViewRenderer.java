/*
 * Contract between MPTItemView and a row's data. setData stores the data of type T, then
 * MPTItemView.render calls the nine render methods once each, one per child view. One renderer can
 * serve many rows if setData is called again before each render.
 */
package com.obrabex.apps.guimiquan.message.pillowTalk.itemViewRenderer;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.libs.smile.SmileTextView;

/**
 * Fills the parts of one message list row (MPTItemView) from the data set last.
 */
public interface MPTItemViewRenderer<T> {
    /**
     * Must run before any render method, which all read what is stored here.
     */
    public void setData(T data);

    public void renderRootContainer(RelativeLayout rootContainer);

    public void renderIconImg(ImageView iconImg);

    public void renderUserTypeImg(ImageView userTypeImg);

    public void renderMsgCntTxt(TextView msgCntTxt);

    public void renderTalkNewTipImg(ImageView talkNewTipImg);

    public void renderTitleText(SmileTextView titleTxt);

    public void renderContentText(SmileTextView contentTxt);

    public void renderClockImg(ImageView clockImg);

    public void renderTimeTxt(TextView timeTxt);
}
