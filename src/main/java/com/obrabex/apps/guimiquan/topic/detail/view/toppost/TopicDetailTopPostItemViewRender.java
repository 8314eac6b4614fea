/*
 * Binds one PostItemBaseEntity onto a top-post item's widgets: avatar and name, owner and medal
 * tags, a time line, a content preview chosen by entity subtype, and tap and long-press handlers.
 * Anonymous posts get a fixed avatar and the name 匿名. Each setter reads only the activity and
 * entity fixed at construction, and TopicDetailTopPostItemView calls them in order after
 * inflating. Entities that are not text items show an unsupported-post notice; tapping it starts
 * an upgrade check.
 */
package com.obrabex.apps.guimiquan.topic.detail.view.toppost;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.customText.CustomTextView;
import com.obrabex.apps.guimiquan.common.customText.TextEntity;
import com.obrabex.apps.guimiquan.common.entity.PostAuthorEntity;
import com.obrabex.apps.guimiquan.common.entity.PostLastPostEntity;
import com.obrabex.apps.guimiquan.commonList.tools.ShowZoneListener;
import com.obrabex.apps.guimiquan.commonitem.entity.PhotoItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VideoItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VoteItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.article.ArticleItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.article.ArticleStringEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.mine.MineFacade;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailHeadView;
import com.obrabex.apps.guimiquan.upgrade.GmqUpgradeChecker;

public class TopicDetailTopPostItemViewRender {

    private Activity activity;
    private PostItemBaseEntity itemEntity;

    TopicDetailTopPostItemViewRender(Activity activity, PostItemBaseEntity itemEntity) {
        this.activity = activity;
        this.itemEntity = itemEntity;
    }

    /**
     * The avatar URL depends on the anonymous flag, but the zone listener still gets the real
     * author id and status, so the author entity must be non-null even for anonymous posts.
     */
    void setAuthorIcon(ImageView iconImg) {
        String url = itemEntity.isAnonymous() ? "/resources/avatars/anonymous.jpg" : itemEntity.getAuthorEntity().getIcon();
        BitmapLoader.execute(url, iconImg, "type_circle_head");

        iconImg.setOnClickListener(new ShowZoneListener(
            activity, itemEntity.getAuthorEntity().getId(), itemEntity.isAnonymous(),
            0, itemEntity.getAuthorEntity().getStatus()
        ));
    }

    void setAuthorName(TextView nameTxt) {
        String name = itemEntity.isAnonymous() ? "匿名" : itemEntity.getAuthorEntity().getNickName();
        nameTxt.setText(name);
    }

    /**
     * Hidden for anonymous posts and for authors whose status is not 0. Otherwise it is shown only
     * when the author id equals the topic owner id, so the author id must be non-null.
     */
    void showTopicOwnerTagIfNeed(TextView ownerTagTxt) {
        PostAuthorEntity authorEntity = itemEntity.getAuthorEntity();
        if (itemEntity.isAnonymous() || authorEntity.getStatus() != 0) {
            ownerTagTxt.setVisibility(View.GONE);
            return;
        }

        if (authorEntity.getId().equals(itemEntity.getTopicOwnerId())) {
            ownerTagTxt.setVisibility(View.VISIBLE);
        } else {
            ownerTagTxt.setVisibility(View.GONE);
        }
    }

    /**
     * The hidden branch clears the listener, so a rebound view no longer opens the medal page.
     */
    void showVipTagIfNeed(ImageView tagImg) {
        if (itemEntity.getAuthorEntity().hasMitangMadel()) {
            tagImg.setVisibility(View.VISIBLE);
            tagImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MineFacade.startMineMiTangMedal(activity);
                }
            });
        } else {
            tagImg.setVisibility(View.GONE);
            tagImg.setOnClickListener(null);
        }
    }

    /**
     * Prefers the last reply time: a posttime of "t" gives "t 回复". With no last post, or an empty
     * posttime, it falls back to the post's own time "p", giving "p 发表".
     */
    void setTime(TextView timeTxt) {
        PostLastPostEntity lastPostEntity = itemEntity.getLastPostEntity();
        if (lastPostEntity != null) {
            String time = lastPostEntity.getPosttime();
            if (!TextUtils.isEmpty(time)) {
                timeTxt.setText(time + " 回复");
            } else {
                time = itemEntity.getPostTime();
                timeTxt.setText(time + " 发表");
            }
        } else {
            String time = itemEntity.getPostTime();
            timeTxt.setText(time + " 发表");
        }
    }

    /**
     * Order matters. Non-text entities get the unsupported notice first, so only entities that are
     * both TextItemEntity and ArticleItemEntity reach the article branch. Remaining text items
     * with null or empty text get a type placeholder instead.
     */
    void setContent(CustomTextView contentTxt, CustomTextView articleTxt) {
        if (!(itemEntity instanceof TextItemEntity)) {
            setDefaultItemViewContent(contentTxt);
            return;
        }

        if (itemEntity instanceof ArticleItemEntity) {
            setArticleItemViewContent(contentTxt, articleTxt);
            return;
        }

        TextEntity contentEntity = ((TextItemEntity) itemEntity).getContentEntity();
        if (contentEntity == null || TextUtils.isEmpty(contentEntity.getText())) {
            setContentWithoutText(contentTxt);
            return;
        }

        contentTxt.setText(contentEntity);
    }

    /**
     * Puts the title in the main text, capped at two lines, and the first string block in the
     * preview. With no string block, the article view keeps its existing visibility.
     */
    private void setArticleItemViewContent(CustomTextView contentTxt, CustomTextView articleContentTxt) {
        ArticleItemEntity entity = (ArticleItemEntity)itemEntity;

        contentTxt.setText(entity.getTitle());
        contentTxt.setMaxLines(2);

        ArticleStringEntity articleStringEntity = ArticleItemEntity.getFirstStringContent(entity.getContentEntityList());
        if (articleStringEntity != null) {
            articleContentTxt.setText(articleStringEntity.getContent());
            articleContentTxt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Photo, vote and video items get a bracketed label; any other subtype leaves the content view
     * unchanged.
     */
    private void setContentWithoutText(CustomTextView contentTxt) {
        if (itemEntity instanceof PhotoItemEntity) {
            contentTxt.setText("[图片]");
        } else if (itemEntity instanceof VoteItemEntity) {
            contentTxt.setText("[投票]");
        } else if (itemEntity instanceof VideoItemEntity) {
            contentTxt.setText("[视频]");
        }
    }

    /**
     * The notice comes from an HTML string resource and is centered on a dark background.
     */
    private void setDefaultItemViewContent(CustomTextView contentTxt) {
        contentTxt.setText(Html.fromHtml(activity.getString(R.string.common_unsupport_post)));
        contentTxt.setGravity(Gravity.CENTER);
        contentTxt.setBackgroundColor(activity.getResources().getColor(R.color.bkgDark));
        contentTxt.setOnClickListener(clickListener);
    }

    /**
     * As a field initializer, it is set when the render object is constructed, before
     * setDefaultItemViewContent attaches it. The id check limits it to the content view.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.viewTopicDetailTopPostItemContentTxt) {
                checkUpgrade();
            }
        }
    };

    private void checkUpgrade() {
        GmqUpgradeChecker.getInstance().check(activity);
    }

    /**
     * A tap opens the post detail. A long press hands the entity to callback and returns true,
     * which consumes the event so no tap follows; callback must therefore be non-null.
     */
    void setViewListener(View view, final TopicDetailHeadView.Callback callback) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goGmsDetail();
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                callback.onTopPostLongClick(itemEntity);
                return true;
            }
        });
    }

    private void goGmsDetail() {
        GmsDetailActivity.start(activity, itemEntity, 0, 21);
    }

}
