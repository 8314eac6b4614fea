/*
 * Builds one top-post page. It inflates the layout and looks up its child views once, then
 * delegates every binding step to a TopicDetailTopPostItemViewRender created for the entity. The
 * constructor runs initView before render because render reads the view fields, which stay null
 * until inflation. The finished root is exposed through getView so the pager can attach it.
 */
package com.obrabex.apps.guimiquan.topic.detail.view.toppost;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.customText.CustomTextView;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailHeadView;

public class TopicDetailTopPostItemView {

    private Activity activity;
    private View view;
    private ImageView iconImg;
    private TextView nameTxt;
    private TextView ownerTagTxt;
    private ImageView vipTagImg;
    private TextView timeTxt;
    private CustomTextView contentTxt;
    private CustomTextView articleContentTxt;
    private TopicDetailHeadView.Callback callback;

    TopicDetailTopPostItemView(Activity activity, PostItemBaseEntity itemEntity, TopicDetailHeadView.Callback callback) {
        this.activity = activity;
        this.callback = callback;
        initView();
        render(itemEntity);
    }

    private void initView() {
        // Because the root is null, the layout root's layout_ attributes are not applied until a
        // parent supplies params.
        view = LayoutInflater.from(activity).inflate(R.layout.view_topic_detail_top_post_item, null);
        iconImg = (ImageView) view.findViewById(R.id.viewTopicDetailTopPostItemIconImg);
        nameTxt = (TextView) view.findViewById(R.id.viewTopicDetailTopPostItemNameTxt);
        ownerTagTxt = (TextView) view.findViewById(R.id.viewTopicDetailTopPostItemOwnerTagTxt);
        vipTagImg = (ImageView) view.findViewById(R.id.viewTopicDetailTopPostItemVipImg);
        timeTxt = (TextView) view.findViewById(R.id.viewTopicDetailTopPostItemTimeTxt);
        contentTxt = (CustomTextView) view.findViewById(R.id.viewTopicDetailTopPostItemContentTxt);
        articleContentTxt = (CustomTextView) view.findViewById(R.id.viewTopicDetailTopPostItemArticleContentTxt);
    }

    /**
     * Can be called again to rebind another entity. A new render helper is made each time, and the
     * listeners it sets replace the earlier ones on the same views.
     */
    public void render(PostItemBaseEntity itemEntity) {
        TopicDetailTopPostItemViewRender viewRender = new TopicDetailTopPostItemViewRender(activity, itemEntity);
        viewRender.setAuthorIcon(iconImg);
        viewRender.setAuthorName(nameTxt);
        viewRender.showTopicOwnerTagIfNeed(ownerTagTxt);
        viewRender.showVipTagIfNeed(vipTagImg);
        viewRender.setTime(timeTxt);
        viewRender.setContent(contentTxt, articleContentTxt);
        viewRender.setViewListener(view, callback);
    }

    /**
     * Returns the same root on every call; the adapter uses it both as the page and as the page
     * key.
     */
    public View getView() {
        return  view;
    }

}
