/*
 * Builds one row of the message list by inflating its layout once and keeping its nine child views
 * in fields, so later renders need no view lookups. The caller passes a renderer that already
 * holds its data from setData. render then hands each child view to the matching renderer method
 * in a fixed order, and the renderer alone decides texts, images and visibility. The same row can
 * be rendered again with other data, so a renderer method must set every property it touches
 * rather than rely on what an earlier render left.
 */
package com.obrabex.apps.guimiquan.message.pillowTalk;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.message.pillowTalk.itemViewRenderer.MPTItemViewRenderer;
import com.obrabex.libs.smile.SmileTextView;

/**
 * One row of the message list; what it shows is filled in by a renderer.
 */
public class MPTItemView {
    /**
     * Root of the inflated row; the fields below are its children, found once in the constructor.
     */
    private View view;
    private RelativeLayout rootContainer;
    private ImageView iconImg;
    private ImageView userTypeImg;
    private TextView msgCntTxt;
    private ImageView talkNewTipImg;
    private SmileTextView titleTxt;
    private SmileTextView contentTxt;
    private ImageView clockImg;
    private TextView timeTxt;

    public MPTItemView(Activity activity, ViewGroup parent) {
        // The parent supplies layout parameters but the view is not attached (false), so whoever
        // calls getView adds it, for example a list adapter returning it as a row.
        view = LayoutInflater.from(activity).inflate(R.layout.mpt_item_view, parent, false);
        rootContainer = (RelativeLayout) view.findViewById(R.id.mpt_item_root);
        iconImg = (ImageView) view.findViewById(R.id.mpt_item_icon_img);
        userTypeImg = (ImageView) view.findViewById(R.id.mpt_item_user_type_img);
        msgCntTxt = (TextView) view.findViewById(R.id.mpt_item_msg_cnt_txt);
        talkNewTipImg = (ImageView) view.findViewById(R.id.mpt_item_talk_new_tip_img);
        titleTxt = (SmileTextView) view.findViewById(R.id.mpt_item_title_txt);
        contentTxt = (SmileTextView) view.findViewById(R.id.mpt_item_content_txt);
        clockImg = (ImageView) view.findViewById(R.id.mpt_item_clock_img);
        timeTxt = (TextView) view.findViewById(R.id.mpt_item_time_txt);
    }

    /**
     * Always the same view object, so it can be placed once and rendered again with new data.
     */
    public View getView() {
        return view;
    }

    /** A null renderer leaves the row as it is. */
    public void render(MPTItemViewRenderer<?> renderer) {
        if (null == renderer) {
            return;
        }
        // Each call gets one view and returns nothing, so the renderer must already hold its data
        // when render runs.
        renderer.renderRootContainer(rootContainer);
        renderer.renderIconImg(iconImg);
        renderer.renderUserTypeImg(userTypeImg);
        renderer.renderMsgCntTxt(msgCntTxt);
        renderer.renderTalkNewTipImg(talkNewTipImg);
        renderer.renderTitleText(titleTxt);
        renderer.renderContentText(contentTxt);
        renderer.renderClockImg(clockImg);
        renderer.renderTimeTxt(timeTxt);
    }
}
