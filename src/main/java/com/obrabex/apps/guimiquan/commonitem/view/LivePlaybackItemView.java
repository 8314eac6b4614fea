/*
 * Renders one live-playback post card in a list and routes its clicks. onCreate installs the card
 * layout, and initView caches the card's child views from contentView. setData fills those views
 * from itemEntity, mostly by delegating to BaseItemRenderer, and registers this class as the
 * listener for the arrow icon and the reply area. onClick forwards those two clicks to
 * BaseItemAction. render is the CommonItemView entry point: it takes the entity wrapped by a
 * render entity, reruns setData, and then applies the settings that only the wrapper carries,
 * while activity, from, contentView and itemEntity are the shared state that BaseItemView supplies
 * to every method here.
 */
package com.obrabex.apps.guimiquan.commonitem.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.adapter.CommonItemView;
import com.obrabex.apps.guimiquan.common.customText.CustomTextView;
import com.obrabex.apps.guimiquan.commonList.tools.LocationListener;
import com.obrabex.apps.guimiquan.commonitem.entity.LivePlaybackItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.renderer.BaseItemAction;
import com.obrabex.apps.guimiquan.commonitem.view.renderer.BaseItemRenderer;
import com.obrabex.apps.guimiquan.live.LivePlaybackListItemView;
import com.obrabex.apps.guimiquan.live.list.LivePlaybackItemRenderEntity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.view.LikeView;

public class LivePlaybackItemView extends BaseItemView<LivePlaybackItemEntity> implements CommonItemView<LivePlaybackItemRenderEntity>{

    /**
     * Protected, unlike the other cached views, so subclasses can reach the playback view.
     */
    protected LivePlaybackListItemView videoView;
    private ImageView authorHead;
    private TextView authorName;
    private TextView topicOwnerTag;
    private ImageView vipTag;
    private ImageView arrowIcon;
    private ImageView isTopImgv;
    private TextView time;
    private CustomTextView content;
    private TextView addressTxt;
    private TextView distanceTxt;
    private LinearLayout locationLayout;
    private LikeView likeView;
    private RelativeLayout replyLayout;
    private TextView replyNum;
    private TextView topicTitleView;
    private TextView topicTitleTipsView;
    private LinearLayout topicTitleLayout;
    private LinearLayout replyInfoLayout;
    private ImageView replyTrigonImg;

    public LivePlaybackItemView(Activity activity, String from,
            ViewGroup parentView) {
        super(activity, from, parentView);
    }

    /**
     * Takes the activity from the parent's context, so that context must be an Activity or the
     * cast throws ClassCastException; the from tag is passed as an empty string.
     */
    public LivePlaybackItemView(ViewGroup parentView) {
        super((Activity)parentView.getContext(), "", parentView);
    }

    /**
     * Has to run after setContentView in onCreate, because every lookup searches contentView; the
     * address and distance views use card_status_ ids like the photo card, not the
     * live_playback_item_ ids of the rest.
     */
    private void initView(){
        // The views must be in the inflated layout, or the lookup gives null and setData fails.
        authorHead =    (ImageView) contentView.findViewById(R.id.live_playback_item_author_head);
        authorName =    (TextView) contentView.findViewById(R.id.live_playback_item_author_name);
        topicOwnerTag = (TextView) contentView.findViewById(R.id.live_playback_item_topic_owner_tag);
        vipTag =        (ImageView) contentView.findViewById(R.id.live_playback_item_vip_tag);
        arrowIcon =     (ImageView) contentView.findViewById(R.id.live_playback_item_arrow_icon);
        isTopImgv =     (ImageView) contentView.findViewById(R.id.live_playback_item_is_top_imgv);
        time =          (TextView) contentView.findViewById(R.id.live_playback_item_time);
        content =       (CustomTextView) contentView.findViewById(R.id.live_playback_item_content);
        
        locationLayout =(LinearLayout) contentView.findViewById(R.id.live_playback_item_location_layout);
        addressTxt =    (TextView) contentView.findViewById(R.id.card_status_address_txt);
        distanceTxt =   (TextView) contentView.findViewById(R.id.card_status_distance_txt);
        
        likeView =      (LikeView) contentView.findViewById(R.id.live_playback_item_like_view);
        replyLayout =   (RelativeLayout) contentView.findViewById(R.id.live_playback_item_reply_layout);
        replyNum =      (TextView) contentView.findViewById(R.id.live_playback_item_reply_num);
        
        topicTitleView        =    (TextView) contentView.findViewById(R.id.live_playback_item_topic_title_view);
        topicTitleTipsView    =    (TextView) contentView.findViewById(R.id.live_playback_item_topic_title_tips_view);
        topicTitleLayout      =    (LinearLayout) contentView.findViewById(R.id.live_playback_item_topic_title_layout);
        videoView =     (LivePlaybackListItemView)contentView.findViewById(R.id.video_view);
            
        replyInfoLayout =(LinearLayout) contentView.findViewById(R.id.live_playback_item_reply_info_layout);
        replyTrigonImg =(ImageView) contentView.findViewById(R.id.live_playback_item_reply_trigon_img);
    }
    /**
     * Only the arrow icon and the reply area route here.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
        case R.id.live_playback_item_arrow_icon:
            arrowIconClick();
            break;
        case R.id.live_playback_item_reply_layout:
            reply();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate() {
        // setContentView must precede initView, since initView searches the view that this call
        // installs.
        setContentView(R.layout.card_live_playback_list_item);
        initView();
    }

    @Override
    protected void setData() {
        // getAuthorEntity() and getStatusEntity() are dereferenced without checks, so the bound
        // entity must carry both; the same isAnonymous flag goes to the name, icon, icon-click and
        // owner-tag calls so they agree with each other.
        BaseItemRenderer.renderAuthorName(authorName, itemEntity.getAuthorEntity().getNickName(), itemEntity.isAnonymous());
        
        BaseItemRenderer.renderAuthorIcon(authorHead, itemEntity.getAuthorEntity().getIcon(), itemEntity.isAnonymous());

        BaseItemRenderer.renderAuthorIconClick(authorHead, itemEntity.getAuthorEntity(), itemEntity.isAnonymous(), from);
        
        BaseItemRenderer.showTopicOwnerTagIfNeed(topicOwnerTag, itemEntity.getAuthorEntity(), itemEntity.getTopicOwnerId(), itemEntity.isAnonymous());
        
        BaseItemRenderer.showVipTagIfNeed(vipTag, itemEntity.getAuthorEntity());

        BaseItemRenderer.renderTimeTxt(time, itemEntity.getPostTime(),
                itemEntity.getLastPostEntity());

        BaseItemRenderer.renderReplyTxt(replyNum, itemEntity.getStatusEntity().getReplyTimes());

        BaseItemRenderer.renderLocationInfo(locationLayout, addressTxt, distanceTxt, itemEntity.getLocationEntity(), itemEntity.isShowLocation(), new LocationListener(activity, itemEntity));
        
        BaseItemRenderer.renderLikeView(likeView, itemEntity, from);
        
        // The listener is rebuilt on every setData call and reads the itemEntity field when
        // clicked, so it acts on whichever entity was bound last; it opens the topic only when
        // BaseItemAction.canCliableTopic allows it for the deleted state and from tag.
        BaseItemRenderer.renderTopicView(topicTitleLayout, topicTitleView, topicTitleTipsView, itemEntity.getTopicTitle(), itemEntity.getTopicDeleted(), 
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(BaseItemAction.canCliableTopic(activity, itemEntity.getTopicDeleted(), from)){
                            TopicDetailActivity.start(activity, itemEntity.getTopicId(), from);
                        }
                    }
                }, isShowTopicTitle(), itemEntity.isTopicDisable());
        
        BaseItemRenderer.renderContentTxt(content, itemEntity.getContentEntity());
        BaseItemRenderer.renderReplyInfo(replyTrigonImg, replyInfoLayout, itemEntity.getPostReplyEntities(), itemEntity.getStatusEntity().isShowHotIcon());
        BaseItemRenderer.renderTopImg(isTopImgv, arrowIcon, itemEntity.isAdvert(), itemEntity.getLabel(), itemEntity.isPin());
        
        // The playback view receives the whole entity and is then disabled.
        videoView.setup(itemEntity);
        videoView.setEnabled(false);
        // Listeners are reattached on every bind; onClick tells the two sources apart by view id.
        arrowIcon.setOnClickListener(this);
        replyLayout.setOnClickListener(this);
    }

    /**
     * Protected so subclasses can change when the topic title row shows; by default only the from
     * tag decides.
     */
    protected boolean isShowTopicTitle(){
        return BaseItemRenderer.isShowTopicTitle(from);
    }

    /**
     * Overridable hooks that onClick calls; by default they hand the activity, entity and from tag
     * to BaseItemAction.
     */
    protected void arrowIconClick(){
        BaseItemAction.arrowIconClick(activity, itemEntity, from);
    }

    protected void reply(){
        BaseItemAction.reply(activity, itemEntity, from);
    }

    /**
     * The visibility calls run after setData so they override whatever renderTopicView set for the
     * title and tips views; for example, isShowFrom() false hides both even when
     * isShowTopicTitle() returned true. The click listener for the whole card also comes from the
     * wrapper.
     */
    @Override
    public void render(LivePlaybackItemRenderEntity entity){
        itemEntity = entity.getLivePlaybackItemEntity();
        setData();
        topicTitleView.setVisibility(entity.isShowFrom() ? View.VISIBLE : View.GONE);
        topicTitleTipsView.setVisibility(entity.isShowFrom() ? View.VISIBLE : View.GONE);
        contentView.setOnClickListener(entity.getItemClickLietenr());
    }

}
