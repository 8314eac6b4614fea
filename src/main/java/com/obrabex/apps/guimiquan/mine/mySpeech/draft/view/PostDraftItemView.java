/*
 * Binds one post-draft row. The constructor looks up the delete icon, title and time views once.
 * render fills them from a PostDraftRenderEntity and attaches that entity's item and delete click
 * handlers to the row and the icon.
 */
package com.obrabex.apps.guimiquan.mine.mySpeech.draft.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.adapter.CommonItemView;
import com.obrabex.apps.guimiquan.common.customText.CustomTextView;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;

public class PostDraftItemView implements CommonItemView<PostDraftRenderEntity> {

    private View view;

    private final CustomTextView titleTxt;
    private final TextView timeTxt;
    private final View draftDelImg;

    public PostDraftItemView(View view) {
        this.view = view;
        draftDelImg = view.findViewById(R.id.mine_post_draft_del_img);
        titleTxt = (CustomTextView) view.findViewById(R.id.mine_post_draft_title_tv);
        timeTxt = (TextView) view.findViewById(R.id.mine_post_draft_time_tv);
    }

    @Override
    public void render(PostDraftRenderEntity renderEntity) {

        String title = renderEntity.getTitle();

        // TextUtils.isEmpty is true for null as well as "", so a draft without a title shows a
        // placeholder title instead of a blank line.
        if (TextUtils.isEmpty(title)) {
            title = "无标题";
        }
        titleTxt.setText(title);

        timeTxt.setText(GmqTimeUtil.getGmqTimeStringBysecRule1(renderEntity.getModifiedTime()) + "  更新");

        // Both listeners are set on every render, so a reused row always takes the handlers of the
        // entity it now shows.
        view.setOnClickListener(renderEntity.getOnItemClick());
        draftDelImg.setOnClickListener(renderEntity.getOnDelClick());

    }

    @Override
    public View getView() {
        return view;
    }
}
