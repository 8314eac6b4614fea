/*
 * Renders a vote post in a list as a BaseItemView. onCreate sets the vote_list_item layout and
 * looks up its views before setData runs, since every lookup goes through contentView. setData
 * hands nearly all drawing to static BaseItemRenderer helpers: author, tags, reply count, time,
 * images, location, like, topic title, text, reply previews and the top marker, with the VoteView
 * drawn last. Clicks on the arrow icon and the reply area come back to onClick and are passed on
 * to BaseItemAction. The from string, taken from the constructor, changes how several helpers
 * render and which extras topic detail receives.
 */
package com.obrabex.apps.guimiquan.commonitem.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.customText.CustomTextView;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.commonList.tools.LocationListener;
import com.obrabex.apps.guimiquan.commonitem.entity.VoteItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.renderer.BaseItemAction;
import com.obrabex.apps.guimiquan.commonitem.view.renderer.BaseItemRenderer;
import com.obrabex.apps.guimiquan.guimishuo.GmsTrendFragment;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.view.ImageViewContainer;
import com.obrabex.apps.guimiquan.view.LikeView;

import java.util.List;

public class VoteItemView extends BaseItemView<VoteItemEntity> {

    private ImageView authorHead;
    private TextView authorName;
    private TextView topicOwnerTag;
    private ImageView vipTag;
    private ImageView arrowIcon;

    private ImageView isTopImgv;
    private TextView time;
    private TextView distanceTxt;
    private TextView addressTxt;
    private LinearLayout locationLayout;

    private LikeView likeView;
    private RelativeLayout replyLayout;
    private TextView replyNum;

    private TextView topicTitleView;
    private TextView topicTitleTipsView;
    private LinearLayout topicTitleLayout;

    private CustomTextView content;
    private VoteView voteView;

    private LinearLayout replyInfoLayout;
    private ImageView replyTrigonImg;

    private LoginBusiness loginBusiness;

    public VoteItemView(Activity activity, String from, ViewGroup parent) {
        super(activity, from, parent);
    }

    @Override
    protected void onCreate() {
        // The layout must be set first, because initView finds every child through contentView.
        setContentView(R.layout.vote_list_item);
        initView();
        loginBusiness = LoginBusiness.getInstance();
    }

    private void initView() {
        authorHead = (ImageView) contentView.findViewById(R.id.author_head);
        authorName = (TextView) contentView.findViewById(R.id.authorView);
        topicOwnerTag = (TextView) contentView.findViewById(R.id.topic_owner_tag);
        vipTag = (ImageView) contentView.findViewById(R.id.vipTag);
        arrowIcon = (ImageView) contentView.findViewById(R.id.arrowIcon);
        isTopImgv = (ImageView) contentView.findViewById(R.id.is_top_imgv);
        time = (TextView) contentView.findViewById(R.id.timeView);

        content = (CustomTextView) contentView.findViewById(R.id.content);

        locationLayout = (LinearLayout) contentView.findViewById(R.id.location_layout);
        addressTxt = (TextView) contentView.findViewById(R.id.address_txt);
        distanceTxt = (TextView) contentView.findViewById(R.id.distance_txt);

        likeView = (LikeView) contentView.findViewById(R.id.like_view);
        replyLayout = (RelativeLayout) contentView.findViewById(R.id.reply_layout);
        replyNum = (TextView) contentView.findViewById(R.id.reply_num);

        topicTitleView = (TextView) contentView.findViewById(R.id.topicTitleView);
        topicTitleTipsView = (TextView) contentView.findViewById(R.id.topicTitleTipsView);
        topicTitleLayout = (LinearLayout) contentView.findViewById(R.id.topic_title_layout);
        
        voteView = (VoteView)contentView.findViewById(R.id.vote_view);

        replyInfoLayout = (LinearLayout) contentView.findViewById(R.id.reply_info_layout);
        replyTrigonImg = (ImageView) contentView.findViewById(R.id.reply_trigon_img);
    }

    @Override
    protected void setData() {
        // The anonymous flag goes to the author name, icon and icon-click renderers, so one flag
        // controls how the author is shown.
        BaseItemRenderer.renderAuthorName(authorName, itemEntity.getAuthorEntity().getNickName(), itemEntity.isAnonymous());
        BaseItemRenderer.renderAuthorIcon(authorHead, itemEntity.getAuthorEntity().getIcon(), itemEntity.isAnonymous());
        BaseItemRenderer.renderAuthorIconClick(authorHead, itemEntity.getAuthorEntity(), itemEntity.isAnonymous(), from);

        BaseItemRenderer.showTopicOwnerTagIfNeed(topicOwnerTag, itemEntity.getAuthorEntity(), itemEntity.getTopicOwnerId(), itemEntity.isAnonymous());
        BaseItemRenderer.showVipTagIfNeed(vipTag, itemEntity.getAuthorEntity());

        BaseItemRenderer.renderReplyTxt(replyNum, itemEntity.getStatusEntity().getReplyTimes());
        BaseItemRenderer.renderTimeTxt(time, itemEntity.getPostTime(), itemEntity.getLastPostEntity());

        showImages();
        // A new LocationListener is built on each binding; the renderer gets the entity's
        // isShowLocation flag and decides whether the row appears.
        BaseItemRenderer.renderLocationInfo(locationLayout, addressTxt, distanceTxt, itemEntity.getLocationEntity(), itemEntity.isShowLocation(), new LocationListener(activity, itemEntity));
        BaseItemRenderer.renderLikeView(likeView, itemEntity, from);
        // The click handler reads itemEntity when it is clicked, not when it is bound, so it
        // checks the deletion status of the entity bound at that moment.
        BaseItemRenderer.renderTopicView(topicTitleLayout, topicTitleView, topicTitleTipsView, itemEntity.getTopicTitle(), itemEntity.getTopicDeleted(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Topic detail opens only when canCliableTopic approves the current deletion
                // status for this from value.
                if (BaseItemAction.canCliableTopic(activity, itemEntity.getTopicDeleted(), from)) {
                    gotoTopicDetailActivity();
                }
            }
        }, isShowTopicTitle(), itemEntity.isTopicDisable());
        BaseItemRenderer.renderContentTxt(content, itemEntity.getContentEntity());

        BaseItemRenderer.renderReplyInfo(replyTrigonImg, replyInfoLayout, itemEntity.getPostReplyEntities(), itemEntity.getStatusEntity().isShowHotIcon());

        BaseItemRenderer.renderTopImg(isTopImgv, arrowIcon, itemEntity.isAdvert(), itemEntity.getLabel(), itemEntity.isPin());
        // The vote block is drawn after all the shared parts of the item.
        voteView.render(itemEntity);
        // The item itself is the listener; onClick tells the two views apart by id.
        arrowIcon.setOnClickListener(this);
        replyLayout.setOnClickListener(this);
    }

    private void showImages() {
        // layout is final so the anonymous image-click listener can use its context to report
        // which post was clicked.
        final RelativeLayout layout = (RelativeLayout) contentView.findViewById(R.id.img_container);
        List<PostImgEntity> imgList = itemEntity.getImgEntitys();
        // Images are shown under the post id, the anonymous flag and the author's name, with a
        // click hook added after the default image click.
        BaseItemRenderer.showImgs(layout, itemEntity.getId(), itemEntity.isAnonymous(), itemEntity.getAuthorEntity().getName(), imgList, new ImageViewContainer.OnAfterDefaultImageViewClickListener() {
            @Override
            public void onClick() {
                BaseItemAction.reportPictureClick(layout.getContext(), itemEntity.getId());
            }
        }, true);
    }

    private void gotoTopicDetailActivity() {
        // The click is reported before the screen opens, with the source set to article_list.
        ReportClient.report(activity, "circle_detail_click", "source", "article_list");
        Intent toIt = new Intent();
        toIt.setClass(activity, TopicDetailActivity.class);
        toIt.putExtra("topicId", itemEntity.getTopicId());
        // from must not be null, since equals is called on it; only the trend fragment's simple
        // class name adds the from extra 1001, and other sources send none.
        if (from.equals(GmsTrendFragment.class.getSimpleName())) {
            toIt.putExtra("from", 1001);
        }
        activity.startActivity(toIt);
    }

    @Override
    public void onClick(View v) {
        // Clicks from views with any other id are ignored.
        switch (v.getId()) {
            case R.id.arrowIcon:
                arrowIconClick();
                break;
            case R.id.reply_layout:
                reply();
                break;
        }
    }

    /**
     * Subclasses can override this to change what the arrow icon does.
     */
    protected void arrowIconClick() {
        BaseItemAction.arrowIconClick(activity, itemEntity, from);
    }

    /**
     * Subclasses can override this to change what a reply click does.
     */
    protected void reply() {
        BaseItemAction.reply(activity, itemEntity, from);
    }

    /**
     * Subclasses can override this to decide whether the topic title row is shown; by default the
     * choice depends on from.
     */
    protected boolean isShowTopicTitle() {
        return BaseItemRenderer.isShowTopicTitle(from);
    }

}
