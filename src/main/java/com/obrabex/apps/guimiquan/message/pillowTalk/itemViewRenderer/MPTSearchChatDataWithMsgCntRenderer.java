/*
 * Wraps a chat-data item renderer for search result rows that carry a match count. Every visual
 * slot except the title and the content line is passed unchanged to the wrapped renderer. setData
 * must run before any render method, because it stores the search entity (for its search string
 * and count) and hands the inner chat entity to the base renderer. The title is first rendered by
 * the base, then read back from the view so the first occurrence of the search string can be
 * wrapped in colored HTML; the content line is replaced by the match count.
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

public class MPTSearchChatDataWithMsgCntRenderer implements MPTItemViewRenderer<MPTSearchEntity> {

    /**
     * Does the normal drawing of the inner chat entity; the adapter gives either a plain chat-data
     * renderer or a topic-group one here.
     */
    private MPTItemViewChatDataRenderer baseRenderer;
    private MPTSearchEntity searchEntity;

    public MPTSearchChatDataWithMsgCntRenderer(MPTItemViewChatDataRenderer renderer) {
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
        // The base must set the title first, because the highlight works on the text it leaves in
        // the view.
        baseRenderer.renderTitleText(titleTxt);
        String title = titleTxt.getText().toString();
        String searchString = searchEntity.getSearchString();
        // Without a literal match the base title is left as it is.
        if (!title.contains(searchString)){
            return;
        }
        // highlight the first literal occurrence of the search string
        title = title.replaceFirst(Pattern.quote(searchString),
                Matcher.quoteReplacement("<font color=\"#ff5e5e\">" + searchString + "</font>"));
        // Parsing as HTML turns the font tag into a colored span; e.g. title "abc" and search "b"
        // become a, a colored b, then c.
        Spanned highlightSpanned = Html.fromHtml(
                title);
        titleTxt.setText(highlightSpanned);
    }

    @Override
    public void renderContentText(SmileTextView contentTxt) {
        // The base content is not used here; e.g. a count of 3 fills the %d of the format to make
        // the row text.
        contentTxt.setText(String.format("%d条消息", searchEntity.getSearchMsgCnt()));
    }

    @Override
    public void renderClockImg(ImageView clockImg) {
        baseRenderer.renderClockImg(clockImg);
    }

    @Override
    public void setData(MPTSearchEntity data) {
        this.searchEntity = data;
        // The cast holds because count rows wrap an MPTEntity, and getItem returns it for that
        // item type.
        baseRenderer.setData((MPTEntity) data.getItem());
    }

    @Override
    public void renderTimeTxt(TextView timeTxt) {
        baseRenderer.renderTimeTxt(timeTxt);
    }
}
