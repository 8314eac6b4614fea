/*
 * Wraps an MPTItemViewChatDataRenderer for search results. setData keeps the search entity and
 * passes its item on to the wrapped renderer, and every render method except the title forwards
 * unchanged. The title is first rendered by the wrapped renderer and then read back from the view.
 * The first occurrence of the search string is then wrapped in a coloured font tag and turned into
 * styled text with Html.fromHtml.
 */
package com.obrabex.apps.guimiquan.message.pillowTalk.itemViewRenderer;

import android.text.Html;
import android.text.Spanned;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.message.pillowTalk.MPTEntity;
import com.obrabex.apps.guimiquan.message.pillowTalk.search.MPTSearchEntity;
import com.obrabex.libs.smile.SmileTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wraps a chat-data renderer; only the title is changed, to highlight the search term, and all
 * other parts render as the base does.
 */
public class MPTSearchChatDataRenderer implements MPTItemViewRenderer<MPTSearchEntity> {

    /**
     * Any subclass can be wrapped, so a topic group or notice renderer keeps its own behaviour for
     * all parts but the title.
     */
    private MPTItemViewChatDataRenderer baseRenderer;
    /**
     * renderTitleText reads this, so setData must run before rendering.
     */
    private MPTSearchEntity searchEntity;

    public MPTSearchChatDataRenderer(MPTItemViewChatDataRenderer renderer) {
        // The wrapped renderer gets its data through this object's setData, not from the caller.
        this.baseRenderer = renderer;
    }

    @Override
    public void renderRootContainer(RelativeLayout rootContainer) {
        baseRenderer.renderRootContainer(rootContainer);
    }

    @Override
    public void renderIconImg(ImageView iconImg) {
        baseRenderer.renderIconImg(iconImg);
    }

    @Override
    public void renderUserTypeImg(ImageView userTypeImg) {
        baseRenderer.renderUserTypeImg(userTypeImg);
    }

    @Override
    public void renderMsgCntTxt(TextView msgCntTxt) {
        baseRenderer.renderMsgCntTxt(msgCntTxt);
    }

    @Override
    public void renderTalkNewTipImg(ImageView talkNewTipImg) {
        baseRenderer.renderTalkNewTipImg(talkNewTipImg);
    }

    @Override
    public void renderTitleText(SmileTextView titleTxt) {
        // Runs first so the highlight works on the title text the base renderer produced.
        baseRenderer.renderTitleText(titleTxt);
        String title = titleTxt.getText().toString();
        // contains and replaceFirst both match exactly, case included: searching ab leaves title
        // xAb plain, and in title ab-ab only the first ab is coloured.
        String searchString = searchEntity.getSearchString();
        // Titles that do not contain the term are left as the base renderer set them.
        if (!title.contains(searchString)){
            return;
        }
        // highlight the first literal occurrence of the search string
        title = title.replaceFirst(Pattern.quote(searchString),
                Matcher.quoteReplacement("<font color=\"#ff5e5e\">" + searchString + "</font>"));
        // HTML parsing also acts on any markup characters already present in the title.
        Spanned highlightSpanned = Html.fromHtml(
                title);
        // The Spanned replaces the plain text the base renderer set, so the row shows the coloured
        // term.
        titleTxt.setText(highlightSpanned);
    }

    @Override
    public void renderContentText(SmileTextView contentTxt) {
        baseRenderer.renderContentText(contentTxt);
    }

    @Override
    public void renderClockImg(ImageView clockImg) {
        baseRenderer.renderClockImg(clockImg);
    }

    /**
     * Call before rendering; the title highlight depends on the search string kept here.
     */
    @Override
    public void setData(MPTSearchEntity data) {
        // Only renderTitleText reads the search entity; the wrapped renderer sees just the item.
        this.searchEntity = data;
        // The item must be an MPTEntity, so this applies to chat entries only.
        baseRenderer.setData((MPTEntity)data.getItem());
    }

    @Override
    public void renderTimeTxt(TextView timeTxt) {
        baseRenderer.renderTimeTxt(timeTxt);
    }
}
