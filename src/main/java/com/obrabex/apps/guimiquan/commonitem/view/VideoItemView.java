/*
 * Renders a video post card in a feed. onCreate inflates the layout and caches its children.
 * setData hands author, time, reply count, location, like button, topic title, text, replies and
 * the top marker to static BaseItemRenderer helpers, then binds the video player. The from string
 * given at construction changes the behaviour: it decides whether the topic title shows, which
 * extra the topic screen receives and whether reply clicks are counted. Clicks on the arrow and on
 * the reply area come back through onClick.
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
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.customText.CustomTextView;
import com.obrabex.apps.guimiquan.commonList.tools.LocationListener;
import com.obrabex.apps.guimiquan.commonitem.entity.VideoItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.renderer.BaseItemAction;
import com.obrabex.apps.guimiquan.commonitem.view.renderer.BaseItemRenderer;
import com.obrabex.apps.guimiquan.guimishuo.GmsFavorFragment;
import com.obrabex.apps.guimiquan.guimishuo.GmsTrendFragment;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.video.play.VideoListItemView;
import com.obrabex.apps.guimiquan.view.LikeView;

public class VideoItemView extends BaseItemView<VideoItemEntity> {
    private ImageView authorHead;
    private TextView authorName;
    private TextView topicOwnerTag;
    private ImageView vipTag;
    private ImageView arrowIcon;
    private ImageView isTopImgv;
    private TextView time;
    private CustomTextView content;
    private TextView replyNum;
    private LikeView likeView;
    private LinearLayout locationLayout;
    private RelativeLayout replyLayout;
    private TextView addressTxt;
    private TextView distanceTxt;

    private TextView topicTitleView;
    private TextView topicTitleTipsView;
    private LinearLayout topicTitleLayout;

    private LinearLayout replyInfoLayout;
    private ImageView replyTrigonImg;

    private VideoListItemView videoView;

    public VideoItemView(Activity activity, String from, ViewGroup parent) {
        super(activity, from, parent);
    }
    
    private void initView() {
        authorHead = (ImageView) this.contentView.findViewById(R.id.author_head);
        authorName = (TextView) this.contentView.findViewById(R.id.author_name);
        topicOwnerTag = (TextView) this.contentView.findViewById(R.id.topic_owner_tag);
        vipTag = (ImageView) this.contentView.findViewById(R.id.vip_icon_view);
        arrowIcon = (ImageView) this.contentView.findViewById(R.id.arrow_icon);
        isTopImgv = (ImageView) this.contentView.findViewById(R.id.topImgv);
        time = (TextView) this.contentView.findViewById(R.id.publish_time);
        content = (CustomTextView) this.contentView.findViewById(R.id.content);
        locationLayout = (LinearLayout) this.contentView.findViewById(R.id.layoutLocationInfo);
        addressTxt = (TextView) this.contentView.findViewById(R.id.location_info_address);
        distanceTxt = (TextView) this.contentView.findViewById(R.id.location_info_disantce);
        likeView = (LikeView) this.contentView.findViewById(R.id.zan);
        replyLayout = (RelativeLayout)this.contentView.findViewById(R.id.trigon);
        replyNum = (TextView) this.contentView.findViewById(R.id.reply_num);

        topicTitleView = (TextView)this.contentView.findViewById(R.id.topic_title);
        topicTitleTipsView = (TextView)this.contentView.findViewById(R.id.topic_tips_title);
        topicTitleLayout = (LinearLayout)this.contentView.findViewById(R.id.layout_topic_title);

        videoView = (VideoListItemView) this.contentView.findViewById(R.id.video_view);

        replyInfoLayout = (LinearLayout)this.contentView.findViewById(R.id.reply_info);
        replyTrigonImg = (ImageView)this.contentView.findViewById(R.id.replytrigonimg);
    }

    @Override
    public void onClick(View v) {
        // Only the arrow icon and the reply area (id trigon) use this class as their listener; the
        // topic title gets its own listener in setData.
        switch (v.getId()) {
        case R.id.arrow_icon:
            arrowIconClick();
            break;
        case R.id.trigon:
            reply();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate() {
        setContentView(R.layout.video_item_view);
        initView();
    }

    @Override
    protected void setData() {
        // Every author helper receives isAnonymous together with the author data, so
        // BaseItemRenderer handles anonymous posts.
        BaseItemRenderer.renderAuthorName(
                authorName, itemEntity.getAuthorEntity().getNickName(), itemEntity.isAnonymous());
        BaseItemRenderer.renderAuthorIcon(
                authorHead, itemEntity.getAuthorEntity().getIcon(), itemEntity.isAnonymous());
        BaseItemRenderer.renderAuthorIconClick(authorHead, itemEntity.getAuthorEntity(), itemEntity.isAnonymous(), from);
        BaseItemRenderer.showTopicOwnerTagIfNeed(topicOwnerTag, itemEntity.getAuthorEntity(), itemEntity.getTopicOwnerId(), itemEntity.isAnonymous());
        BaseItemRenderer.showVipTagIfNeed(vipTag, itemEntity.getAuthorEntity());

        BaseItemRenderer.renderTimeTxt(time, itemEntity.getPostTime(), itemEntity.getLastPostEntity());
        BaseItemRenderer.renderReplyTxt(replyNum, itemEntity.getStatusEntity().getReplyTimes());

        // A new LocationListener is built for this entity on each bind.
        BaseItemRenderer.renderLocationInfo(locationLayout,
                addressTxt,
                distanceTxt,
                itemEntity.getLocationEntity(),
                itemEntity.isShowLocation(),
                new LocationListener(activity, itemEntity));

        BaseItemRenderer.renderLikeView(likeView, itemEntity, from);
        BaseItemRenderer.renderTopicView(topicTitleLayout, topicTitleView, topicTitleTipsView,
                itemEntity.getTopicTitle(), itemEntity.getTopicDeleted(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The topic opens only when BaseItemAction.canCliableTopic allows it for the
                // deleted flag and the source.
                if (BaseItemAction.canCliableTopic(activity, itemEntity.getTopicDeleted(), from)) {
                    gotoTopicDetailActivity();
                }
            }
        }, isShowTopicTitle(), itemEntity.isTopicDisable());

        BaseItemRenderer.renderContentTxt(content, itemEntity.getContentEntity());
        BaseItemRenderer.renderReplyInfo(
                replyTrigonImg,
                replyInfoLayout,
                itemEntity.getPostReplyEntities(),
                itemEntity.getStatusEntity().isShowHotIcon());

        BaseItemRenderer.renderTopImg(isTopImgv, arrowIcon, itemEntity.isAdvert(), itemEntity.getLabel(), itemEntity.isPin());

        // The player is set up from the whole entity and then disabled.
        videoView.setup(itemEntity);
        videoView.setEnabled(false);

        arrowIcon.setOnClickListener(this);
        replyLayout.setOnClickListener(this);
    }

    private void gotoTopicDetailActivity() {
        // The click is reported before the topic screen starts.
        ReportClient.report(activity, "circle_detail_click", "source", "article_list");

        Intent intent = new Intent();
        intent.setClass(activity, TopicDetailActivity.class);
        intent.putExtra("topicId", itemEntity.getTopicId());
        // from must be non-null here. The extra 1001 is added only for GmsTrendFragment, so other
        // sources open the topic without it.
        if (from.equals(GmsTrendFragment.class.getSimpleName())) {
            intent.putExtra("from", 1001);
        }
        activity.startActivity(intent);
    }

    protected void arrowIconClick() {
        BaseItemAction.arrowIconClick(activity, itemEntity, from);
    }

    protected void reply() {
        // The click counter fires only for the trend and favor fragments, but every source opens
        // the detail screen with reply, passing 1.
        if(from.equals(GmsTrendFragment.class.getSimpleName())
            || from.equals(GmsFavorFragment.class.getSimpleName())){
            MtaNewCfg.count(activity, "v190_guimi_reply_click");
        }
        GmsDetailActivity.gotoGmsDetailWithReply(activity, itemEntity, 1);
    }

    protected boolean isShowTopicTitle() {
        // The source name decides this in BaseItemRenderer; subclasses may override it.
        return BaseItemRenderer.isShowTopicTitle(from);
    }
}
