/*
 * A list-row view for a post that shows author, reply count, time, topic title, like state, pin or
 * advert badge and location, and routes taps to reply, menu, upgrade check or topic detail.
 * onCreate builds the view once: it finds the child views and fixes the content text to an upgrade
 * tip. setData then fills every other child from itemEntity through BaseItemRenderer helpers.
 * onClick dispatches by view id using the shared activity, itemEntity and from fields.
 */
package com.obrabex.apps.guimiquan.commonitem.view;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonList.tools.LocationListener;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.commonitem.view.renderer.BaseItemAction;
import com.obrabex.apps.guimiquan.commonitem.view.renderer.BaseItemRenderer;
import com.obrabex.apps.guimiquan.guimishuo.GmsTrendFragment;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.upgrade.GmqUpgradeChecker;
import com.obrabex.apps.guimiquan.view.LikeView;

public class PostItemView extends BaseItemView<PostItemBaseEntity>{
	private ImageView authorHead;
	private TextView authorName;
	private TextView topicOwnerTag;
	private ImageView vipTag;
	private ImageView arrowIcon;
	private ImageView isTopImgv;
	private TextView time;
	private TextView content;
	private LinearLayout locationLayout;
	private TextView addressTxt, distanceTxt;
	private LikeView likeView;
	private RelativeLayout replyLayout;
	private TextView replyNum;
	private TextView topicTitleView, topicTitleTipsView;
	private LinearLayout topicTitleLayout;
	
	private LoginBusiness loginBusiness;
	
	public PostItemView(Activity activity, String from, ViewGroup parent) {
		super(activity, from, parent);
	}

	@Override
	protected void onCreate() {
		setContentView(R.layout.post_item_view);
		initView();
		loginBusiness = LoginBusiness.getInstance();
	}

	private void initView(){
		authorHead = (ImageView) contentView.findViewById(R.id.post_item_author_head);
		authorName = (TextView) contentView.findViewById(R.id.post_item_author_name);
		topicOwnerTag = (TextView) contentView.findViewById(R.id.post_item_topic_owner_tag);
		vipTag = (ImageView) contentView.findViewById(R.id.post_item_vip_tag);
		arrowIcon = (ImageView) contentView.findViewById(R.id.post_item_arrow_icon);
		isTopImgv = (ImageView) contentView.findViewById(R.id.post_item_is_top_imgv);
		time = (TextView) contentView.findViewById(R.id.post_item_time);
		
		content = (TextView) contentView.findViewById(R.id.post_item_content);
		locationLayout = (LinearLayout) contentView.findViewById(R.id.post_item_location_layout);
		addressTxt = (TextView) contentView.findViewById(R.id.item_location_address_txt);
		distanceTxt = (TextView) contentView.findViewById(R.id.item_location_distance_txt);
		likeView = (LikeView) contentView.findViewById(R.id.post_item_like_view);
		
		replyLayout = (RelativeLayout) contentView.findViewById(R.id.post_item_reply_layout);
		replyNum = (TextView) contentView.findViewById(R.id.post_item_reply_num);
		
		// Must run after content is looked up above, since it sets a listener and text on that
		// field.
		initContentView();
		
		topicTitleView = (TextView) contentView.findViewById(R.id.post_item_topic_title_view);
		topicTitleTipsView = (TextView) contentView.findViewById(R.id.post_item_topic_title_tips_view);
		topicTitleLayout = (LinearLayout) contentView.findViewById(R.id.post_item_topic_title_layout);
	}
	
	private void initContentView(){
		content.setOnClickListener(this);
		// The content text comes from an HTML string resource and is set once at creation rather
		// than in setData, so it reads the same for every entity bound to this view.
		content.setText(Html.fromHtml(activity.getString(R.string.post_item_upgrade_tip)));		
	}
	
	@Override
	public void onClick(View v) {
		// Only three ids reach this handler: content gets the listener in initContentView, while
		// the reply layout and arrow icon get it in setData. Other taps are handled by listeners
		// that the renderers attach.
		switch (v.getId()) {
		case R.id.post_item_content:
			checkUpgrade();
			break;
		case R.id.post_item_reply_layout:
			BaseItemAction.reply(activity, itemEntity, from);
			break;
		case R.id.post_item_arrow_icon:
			BaseItemAction.arrowIconClick(activity, itemEntity, from);
			break;
		}		
	}

	@Override
	protected void setData() {
		// Calls getAuthorEntity and getStatusEntity without null checks, so both must be present
		// on every bound entity.
		BaseItemRenderer.renderAuthorName(authorName ,itemEntity.getAuthorEntity().getNickName(), itemEntity.isAnonymous());
		BaseItemRenderer.renderAuthorIcon(authorHead, itemEntity.getAuthorEntity().getIcon(), itemEntity.isAnonymous());
		BaseItemRenderer.renderAuthorIconClick(authorHead, itemEntity.getAuthorEntity(), itemEntity.isAnonymous(), from);
		BaseItemRenderer.showTopicOwnerTagIfNeed(topicOwnerTag, itemEntity.getAuthorEntity(), itemEntity.getTopicOwnerId(), itemEntity.isAnonymous());
		BaseItemRenderer.showVipTagIfNeed(vipTag, itemEntity.getAuthorEntity());
		BaseItemRenderer.renderReplyTxt(replyNum, itemEntity.getStatusEntity().getReplyTimes());
		BaseItemRenderer.renderTimeTxt(time, itemEntity.getPostTime(), itemEntity.getLastPostEntity());
		BaseItemRenderer.renderTopicView(topicTitleLayout, topicTitleView, topicTitleTipsView, itemEntity.getTopicTitle(), itemEntity.getTopicDeleted()
				, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the topic only when BaseItemAction.canCliableTopic accepts the
						// entity's deletion flag and the current source.
						if(BaseItemAction.canCliableTopic(activity,itemEntity.getTopicDeleted(),from)){
							gotoTopicDetailActivity();
						}
					}
				}, BaseItemRenderer.isShowTopicTitle(from)
				, itemEntity.isTopicDisable());
		
		BaseItemRenderer.renderLikeView(likeView, itemEntity, from);
		
		BaseItemRenderer.renderTopImg(isTopImgv, arrowIcon, itemEntity.isAdvert(), itemEntity.getLabel(), itemEntity.isPin());
		// Both listeners are set again on each setData call, but always to this same view, so
		// rebinding a recycled row leaves one handler.
		replyLayout.setOnClickListener(this);	
		arrowIcon.setOnClickListener(this);
	
		BaseItemRenderer.renderLocationInfo(locationLayout, addressTxt, distanceTxt, itemEntity.getLocationEntity(), itemEntity.isShowLocation(), new LocationListener(activity, itemEntity));
	}
	
	private void checkUpgrade(){
		GmqUpgradeChecker.getInstance().check(activity);
	}
	
	private void gotoTopicDetailActivity(){
		ReportClient.report(activity, "circle_detail_click", "source", "article_list");
		Intent intent = new Intent();
		intent.setClass(activity, TopicDetailActivity.class);
		intent.putExtra("topicId", itemEntity.getTopicId());
		// The extra "from" = 1001 is added only when the source equals GmsTrendFragment's simple
		// class name. For example, a row from any other screen starts the activity with just
		// topicId. from must be non-null here.
		if(from.equals(GmsTrendFragment.class.getSimpleName())){
			intent.putExtra("from", 1001);
		}
		activity.startActivity(intent);
	}
}
