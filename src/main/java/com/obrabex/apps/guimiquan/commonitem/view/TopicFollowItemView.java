/*
 * A list-row view for a text post in a topic feed. It renders author, avatar, owner and VIP tags,
 * reply count, time, images, location with distance, likes, topic title, reply previews and pin or
 * advert badges, mostly with its own code rather than renderer helpers. onCreate finds the child
 * views once, and setData rebinds them all from itemEntity. The arrow icon opens a three-entry
 * menu whose positions map to share, collect or report. Many choices depend on the from string
 * being compared with the simple class names of the hosting screens.
 */
package com.obrabex.apps.guimiquan.commonitem.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.assistant.AssistantIndexActivity;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.customText.CustomTextView;
import com.obrabex.apps.guimiquan.common.customText.TextEntity;
import com.obrabex.apps.guimiquan.common.entity.PostAuthorEntity;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.common.entity.PostLastPostEntity;
import com.obrabex.apps.guimiquan.common.entity.PostLocationEntity;
import com.obrabex.apps.guimiquan.common.entity.PostReplyEntity;
import com.obrabex.apps.guimiquan.common.report.ReportPostDialog;
import com.obrabex.apps.guimiquan.commonList.MainEntityUtils;
import com.obrabex.apps.guimiquan.commonList.tools.CollectListener;
import com.obrabex.apps.guimiquan.commonList.tools.LocationListener;
import com.obrabex.apps.guimiquan.commonList.tools.ShowZoneListener;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.renderer.BaseItemRenderer;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.dialog.GmqMenuDialog;
import com.obrabex.apps.guimiquan.guimishuo.GmsFavorFragment;
import com.obrabex.apps.guimiquan.guimishuo.GmsTrendFragment;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.platform.SharePlatform;
import com.obrabex.apps.guimiquan.share.util.PostShareUtil;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailHotFragment;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailNewFragment;
import com.obrabex.apps.guimiquan.view.ImageViewContainer;
import com.obrabex.apps.guimiquan.view.LikeView;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.IdUtil;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TopicFollowItemView extends BaseItemView<TextItemEntity>{
		
	private ImageView authorHead;
	private TextView authorName;
	private TextView topicOwnerTag;
	private ImageView vipTag;
	private ImageView arrowIcon;
	private ImageView isTopImgv;
	private TextView time;
	private CustomTextView content;
	private LinearLayout locationLayout;
	private TextView addressTxt, distanceTxt;
	private LikeView likeView;
	private RelativeLayout replyLayout;
	private TextView replyNum;
	private TextView topicTitleView, topicTitleTipsView;
	private ShareController shareController;
	private LinearLayout topicTitleLayout;
	
	private LoginBusiness loginBusiness;
	
	private LinearLayout replyInfoLayout;
	private ImageView replyTrigonImg;
	
	public TopicFollowItemView(Activity activity, String from, ViewGroup parent) {
		super(activity, from, parent);
	}
		
	private void initView(){
		authorHead = (ImageView) contentView.findViewById(R.id.topic_follow_item_author_head);
		authorName = (TextView) contentView.findViewById(R.id.topic_follow_item_author_name);
		topicOwnerTag = (TextView) contentView.findViewById(R.id.topic_follow_item_topic_owner_tag);
		vipTag = (ImageView) contentView.findViewById(R.id.topic_follow_item_vip_tag);
		arrowIcon = (ImageView) contentView.findViewById(R.id.topic_follow_item_arrow_icon);
		isTopImgv = (ImageView) contentView.findViewById(R.id.topic_follow_item_is_top_imgv);
		time = (TextView) contentView.findViewById(R.id.topic_follow_item_time);		
		content = (CustomTextView) contentView.findViewById(R.id.topic_follow_item_content);
		locationLayout = (LinearLayout) contentView.findViewById(R.id.topic_follow_item_location_layout);
		addressTxt = (TextView) contentView.findViewById(R.id.item_location_address_txt);
		distanceTxt = (TextView) contentView.findViewById(R.id.item_location_distance_txt);
		likeView = (LikeView) contentView.findViewById(R.id.topic_follow_item_like_view);		
		replyLayout = (RelativeLayout) contentView.findViewById(R.id.topic_follow_item_reply_layout);
		replyNum = (TextView) contentView.findViewById(R.id.topic_follow_item_reply_num);
		
		topicTitleView = (TextView) contentView.findViewById(R.id.topic_follow_item_topic_title_view);
		topicTitleTipsView = (TextView) contentView.findViewById(R.id.topic_follow_item_topic_title_tips_view);
		topicTitleLayout = (LinearLayout) contentView.findViewById(R.id.topic_follow_item_topic_title_layout);
		
		replyInfoLayout = (LinearLayout) contentView.findViewById(R.id.topic_follow_item_reply_info_layout);
		replyTrigonImg = (ImageView) contentView.findViewById(R.id.topic_follow_item_reply_trigon_img);
		
	}
	
	private void setContent(){
		TextEntity entity = itemEntity.getContentEntity();
		// A missing entity and empty text both hide the view. Visibility is reset to VISIBLE on
		// the other path, so a recycled row that was hidden shows again.
		if(entity == null || TextUtils.isEmpty(entity.getText())){
			content.setVisibility(View.GONE);
			return;
		}
		content.setVisibility(View.VISIBLE);
		content.setText(entity);
	}
	
	private void showImages(){		
		// The image holder is looked up on each call, not cached in initView.
		RelativeLayout imageRelativeLayout = (RelativeLayout) contentView.findViewById(R.id.topic_follow_item_image_relative_layout);
		List<PostImgEntity> imgEntity = itemEntity.getImgEntitys(); 
		// Images show only when the entity flags an attachment and the list is non-empty. A
		// flagged attachment with a null list still hides the holder.
		if(!itemEntity.isHasAttachMent() || imgEntity == null || imgEntity.isEmpty()){
			imageRelativeLayout.setVisibility(View.GONE);
			return ;
		}
		imageRelativeLayout.setVisibility(View.VISIBLE);
		// Anonymous posts pass a null name to the image container. Otherwise the author's name is
		// used, not the nickname shown in the header.
		String nickName = itemEntity.isAnonymous()? null: itemEntity.getAuthorEntity().getName();
		ImageViewContainer imageViewContainer = new ImageViewContainer(activity);		
		imageViewContainer.setOnAfterDefaultImageViewClickListener(new ImageViewContainer.OnAfterDefaultImageViewClickListener() {

			@Override
			public void onClick() {
				reportPictureClick();
			}
		});
		// Old children are removed before the new container is added, so rebinding a recycled row
		// does not stack image grids.
		imageRelativeLayout.removeAllViews();
		imageRelativeLayout.addView(imageViewContainer);
		// The short 0 and the post id are passed straight through to ImageViewContainer.show.
		imageViewContainer.show(imgEntity, (short)0, nickName, itemEntity.getId());
	}
	
	//上报帖子图片被查看
	private void reportPictureClick(){
		HashMap<String, String> params = new HashMap<String, String>();
		// tid and deviceId are always sent. auth and pauth are added only when logged in, so
		// anonymous viewers are reported by device alone.
		params.put("tid", itemEntity.getId());
		params.put("deviceId", IdUtil.getDeviceUniqueId(activity));
		if(loginBusiness.isLogon()){
			params.put("auth", loginBusiness.getAccount().getAuth());
			params.put("pauth", loginBusiness.getAccount().getPauth());
		}		
		new NHttpRequestHelper<String>(activity, null).startGetting("/mobi/v6/stream/view_picture.json", params);
	}
	@Override
	public void onClick(View v) {
		// The content view gets no listener here, so its taps are not routed through this handler.
		switch (v.getId()) {
		case R.id.topic_follow_item_reply_layout:
			reply();
			break;
		case R.id.topic_follow_item_arrow_icon:
			arrowIconClick();
			break;
		}
	}

	@Override
	protected void onCreate() {
		setContentView(R.layout.topic_follow_item_view);
		initView();
		loginBusiness = LoginBusiness.getInstance();
	}

	@Override
	protected void setData() {
		// The default avatar path is kept only for anonymous posts. Otherwise it is replaced by
		// the author's icon.
		String icon = "/resources/avatars/anonymous.jpg";
		if(itemEntity.isAnonymous()){
			authorName.setText("匿名");
		}
		else{
			icon = itemEntity.getAuthorEntity().getIcon();
			authorName.setText(itemEntity.getAuthorEntity().getNickName());
		}
		showTopicOwnerTagIfNeed(itemEntity);
		// The VIP tag reads the author entity even for anonymous posts, so getAuthorEntity must be
		// non-null.
		vipTag.setVisibility(itemEntity.getAuthorEntity().hasMitangMadel() ? View.VISIBLE : View.GONE);
		BitmapLoader.execute(icon, authorHead, "type_circle_head");
		int replyCount = itemEntity.getStatusEntity().getReplyTimes();
		// A count of 0 shows a text label instead of a number. For example, 0 gives the label and
		// 7 gives "7".
		String reply = replyCount == 0 ? "评论" : String.valueOf(replyCount);
		replyNum.setText(reply);
		PostLastPostEntity lastPostEntity = itemEntity.getLastPostEntity();
		// The time line prefers the last reply time with a reply suffix. It falls back to the post
		// time with a posted suffix when there is no last post or its time is empty.
		if(lastPostEntity != null){
			String posttime = lastPostEntity.getPosttime();
			if(!TextUtils.isEmpty(posttime)){
				time.setText(posttime + " 回复");				
			}
			else{
				time.setText(itemEntity.getPostTime() + " 发表");
			}
		}
		else{
			time.setText(itemEntity.getPostTime() + " 发表");
		}
		showImages();
		setLocationInfo();
		
		boolean isFromTrend = from.equals(GmsTrendFragment.class.getSimpleName());
		likeView.setData(itemEntity, isFromTrend);
		replyLayout.setOnClickListener(this);
		
		if(isHeadClickable()){			
			// Passes 0 to ShowZoneListener when topic links are allowed from this screen,
			// otherwise 2.
			int showType = isTopicClickable() ? 0 : 2;
			authorHead.setOnClickListener(new ShowZoneListener(activity,itemEntity.getAuthorEntity().getId() ,itemEntity.isAnonymous(), showType, itemEntity.getAuthorEntity().getStatus()));
		}		
		BaseItemRenderer.renderTopicView(topicTitleLayout, topicTitleView, topicTitleTipsView, itemEntity.getTopicTitle(), itemEntity.getTopicDeleted()
		, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isTopicDeleted is checked second. It runs only on screens where topics are
				// clickable, and it may show a tip as a side effect.
				if(isTopicClickable() && !isTopicDeleted()){
					gotoTopicDetailActivity();
				}
			}
		}, isShowTopicTitle(), itemEntity.isTopicDisable());
		
		setContent();
		setReplyInfo();
		// Advert wins over pin. Either one hides the arrow and shows the badge: an advert badge
		// comes from its label, a pin uses a fixed drawable. Plain rows show the arrow and hide
		// the badge.
		if (itemEntity.isAdvert()) {
			arrowIcon.setVisibility(View.GONE);
			isTopImgv.setVisibility(View.VISIBLE);
			MainEntityUtils.setTagImageView(isTopImgv, itemEntity.getLabel());
		} else if(itemEntity.isPin()){
			isTopImgv.setVisibility(View.VISIBLE);
			arrowIcon.setVisibility(View.GONE);
			isTopImgv.setImageResource(R.drawable.topic_follow_item_top_icon);
		}else{
			isTopImgv.setVisibility(View.GONE);
			arrowIcon.setVisibility(View.VISIBLE);
		}
		
		arrowIcon.setOnClickListener(this);
	}
	
	private void setLocationInfo(){
		// With no location or the show flag off, the distance is cleared as well as hidden, so
		// stale text from a recycled row cannot reappear.
		if(itemEntity.getLocationEntity() == null || !itemEntity.isShowLocation()){
			distanceTxt.setText("");
			locationLayout.setVisibility(View.GONE);
		}
		else{
			PostLocationEntity locatioinEntity = itemEntity.getLocationEntity();
			locationLayout.setVisibility(View.VISIBLE);
			addressTxt.setText(locatioinEntity.getAddress());
			locationLayout.setOnClickListener(new LocationListener(activity, itemEntity));
			
			LocationManager locationManager = LocationManager.getInstance();
			// init is called before getLastLocation on every bind, and the last fix may still be
			// null.
			locationManager.init(activity);
			VLocation vLocation = locationManager.getLastLocation();
			// Distance is left blank when there is no fix, or when either stored coordinate is
			// exactly 0. For example, lat 31.2 with lng 0 gives an empty distance but still shows
			// the address.
			if(vLocation == null || locatioinEntity.getLat() == 0 || locatioinEntity.getLng() == 0){
				distanceTxt.setText("");
			}
			else{				
				distanceTxt.setText(locatioinEntity.getDistatce(vLocation.getLat(), vLocation.getLon()));
			}						
		}	
	}
		
	private void gotoTopicDetailActivity(){
		ReportClient.report(activity, "circle_detail_click", "source", "article_list");
		Intent intent = new Intent();
		intent.setClass(activity, TopicDetailActivity.class);
		intent.putExtra("topicId", itemEntity.getTopicId());
		// The extra "from" = 1001 is added only for rows shown in GmsTrendFragment. Every other
		// source passes only topicId.
		if(from.equals(GmsTrendFragment.class.getSimpleName())){
			intent.putExtra("from", 1001);
		}
		activity.startActivity(intent);
	}
	
	protected void arrowIconClick(){
		MtaNewCfg.count(activity, "v230_postList_downClick");
		List<String> menuList = new ArrayList<String>();
		menuList.add("分享");
		// The collect label reflects the collected state at the moment the menu opens.
		menuList.add(itemEntity.getMyEntity().isCollected() ? "取消收藏" : "收藏");
		menuList.add("举报");
		GmqMenuDialog menuDialog = new GmqMenuDialog(activity, menuList, new GmqMenuDialog.Callback() {
			
			@Override
			public void onItemClick(int position) {
				// Positions follow the insertion order above: 0 share, 1 collect toggle, 2 report.
				// Reordering the list requires changing these cases too.
				switch(position){
					case 0:
						share();
						break;
					case 1:
						collect();
						break;
					case 2:
						report();
						break;
				}
			}
			
			@Override
			public void onCancel() {							
				
			}
		});
		menuDialog.show();
	}
	
	private void collect(){
		// The click is counted before the login check, so taps by logged-out users are counted
		// too. Those taps only open the login dialog.
		MtaNewCfg.count(activity, "v230_postList_collectClick");
		if(!loginBusiness.isLogon()){
			GmqLoginDialog.show(activity, null);
			return;
		}
		CollectListener collectListener = new CollectListener(activity, itemEntity);
		collectListener.action();
	}
	
	private void report(){
		// As in collect, the count comes before the login gate, and logged-out users only see the
		// login dialog.
		MtaNewCfg.count(activity, "v230_postList_reportClick");
		if(!loginBusiness.isLogon()){
			GmqLoginDialog.show(activity, null);
			return;
		}
		ReportPostDialog reportPostDialog = new ReportPostDialog(activity, itemEntity.getId(), itemEntity.isBusiness());
		reportPostDialog.show();
	}
	
	protected void reply(){
		// The reply event is counted only from the trend or favor fragments, but every source
		// opens the detail screen with reply argument 1.
		if(from.equals(GmsTrendFragment.class.getSimpleName()) ||  from.equals(GmsFavorFragment.class.getSimpleName())){
			MtaNewCfg.count(activity, "v190_guimi_reply_click");
		}	
		GmsDetailActivity.gotoGmsDetailWithReply(activity, itemEntity,1);
	}	
	
	private void share(){
		// The controller is created lazily on the first share and then reused, so the GMQ platform
		// is added only once per view.
		if(shareController == null){
			shareController = new ShareController(activity, from);
			shareController.getSharePlatformConfig().addPlatform(SharePlatform.GMQ);
		}
		PostShareUtil.startToShare(activity, itemEntity, shareController);
	}
	
	//判断头像是否可点击
	private boolean isHeadClickable(){
		//个人主页界面,助手界面不需要跳转主页
		return !from.equals(ZoneActivity.class.getSimpleName()) && !from.equals(AssistantIndexActivity.class.getSimpleName());
	}
	
	private boolean isTopicClickable(){
		// Inside the topic detail screens, topic links are disabled, because the user is already
		// in that topic.
		if(from.equals(TopicDetailNewFragment.class.getSimpleName())
				|| from.equals(TopicDetailHotFragment.class.getSimpleName()) || from.equals(TopicDetailActivity.class.getSimpleName())){
			return false;
		}

		return true;
	}
	
	private boolean isTopicDeleted(){
		// 0 means not deleted, and 1 and 2 each show their own tip and return true. Any other
		// value returns false without a tip.
		switch(itemEntity.getTopicDeleted()){
			case 0:
				return false;
			case 1:
				Tip.show(activity, "圈子涉嫌违规，已被管理员删除");
				return true;
			case 2:
				Tip.show(activity, "圈子已被作者删除");
				return true;
		}
		return false;
	}
	
	protected boolean isShowTopicTitle(){
		return BaseItemRenderer.isShowTopicTitle(from);
	}	
	
	//判断头像是否需要加上圈主标签
	private void showTopicOwnerTagIfNeed(TextItemEntity textItemEntity){
		PostAuthorEntity authorEntity = textItemEntity.getAuthorEntity();
		// The tag is hidden for anonymous posts and for any author whose status is nonzero. It is
		// shown only when the author id equals the topic owner id, so getId must be non-null.
		if(textItemEntity.isAnonymous() || authorEntity.getStatus() != 0){
			topicOwnerTag.setVisibility(View.GONE);
			return;
		}
		if(authorEntity.getId().equals(textItemEntity.getTopicOwnerId())){
			topicOwnerTag.setVisibility(View.VISIBLE);
		}
		else{
			topicOwnerTag.setVisibility(View.GONE);
		}
	}
	
	private void setReplyInfo(){
		List<PostReplyEntity> replyEntitys = itemEntity.getPostReplyEntities();
		// Delegates to BaseItemRenderer with the reply list, which may be null, and the status
		// entity's hot-icon flag.
		BaseItemRenderer.renderReplyInfo(replyTrigonImg, replyInfoLayout, replyEntitys, itemEntity.getStatusEntity().isShowHotIcon());
	}
}
