/*
 * Static binders that write a post item's fields into its row views: topic label, images, author,
 * time, location, text, replies, likes and picture grid. Each method takes the views plus plain
 * data and sets visibility, text and listeners. Most branches set every view they touch, so
 * binding new data leaves nothing from an earlier call. Several methods take fromName, the simple
 * class name of the hosting screen, and switch behaviour on it. The same topic-detail check
 * appears in BaseItemAction.
 */
package com.obrabex.apps.guimiquan.commonitem.view.renderer;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.assistant.AssistantIndexActivity;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.business.SmileBusiness;
import com.obrabex.apps.guimiquan.common.customText.CustomTextView;
import com.obrabex.apps.guimiquan.common.customText.TextEntity;
import com.obrabex.apps.guimiquan.common.entity.GmsAtFriendsEntity;
import com.obrabex.apps.guimiquan.common.entity.PostAuthorEntity;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.common.entity.PostLastPostEntity;
import com.obrabex.apps.guimiquan.common.entity.PostLocationEntity;
import com.obrabex.apps.guimiquan.common.entity.PostReplyEntity;
import com.obrabex.apps.guimiquan.commonList.MainEntityUtils;
import com.obrabex.apps.guimiquan.commonList.tools.LocationListener;
import com.obrabex.apps.guimiquan.commonList.tools.ShowZoneListener;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.guimishuo.GmsTrendFragment;
import com.obrabex.apps.guimiquan.guimishuo.shopChannel.ShopChannelCommonFragment;
import com.obrabex.apps.guimiquan.mine.MineFacade;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailHotFragment;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailNewFragment;
import com.obrabex.apps.guimiquan.view.ImageViewContainer;
import com.obrabex.apps.guimiquan.view.LikeView;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;
import com.obrabex.libs.addressBook.AddressBookData;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;
import com.obrabex.libs.smile.SmileTextView;

import java.util.List;

public class BaseItemRenderer {
		
	public static void renderTopicView(View topicPic, TextView topicSymTxt, TextView topicDiviline, String TopicTxt, int status, View.OnClickListener topicListener,boolean IsShowTopic,boolean isTopicClickable){
		// The topic row is hidden when IsShowTopic is false or when the isTopicClickable argument
		// is true.
		if(!IsShowTopic || isTopicClickable){
			topicPic.setVisibility(View.GONE);
			return ;
		}
		topicPic.setVisibility(View.VISIBLE);
		// Null or empty topic text hides both the label and its divider. Any non-zero status draws
		// the label dim gray, and status 0 draws it plain gray.
		if (TopicTxt == null || "".equals(TopicTxt)) {
			topicSymTxt.setVisibility(View.GONE);
			topicDiviline.setVisibility(View.GONE);
		} else {
			topicSymTxt.setVisibility(View.VISIBLE);
			topicDiviline.setVisibility(View.VISIBLE);
			topicSymTxt.setText(TopicTxt);
			topicSymTxt.setOnClickListener(topicListener);
			if(status != 0){
				topicSymTxt.setTextColor(topicSymTxt.getResources().getColor(R.color.gmq_font_gray_dim));
			}else{
				topicSymTxt.setTextColor(topicSymTxt.getResources().getColor(R.color.gray));
			}
		}
	}
	
	public static boolean isShowTopicTitle(String fromName){
		// The title is shown on every screen except ShopChannelCommonFragment.
		return !(fromName.equals(ShopChannelCommonFragment.class.getSimpleName()));
	}

	public static void renderTopImg(ImageView img, ImageView defaultImg,boolean isHasImg,int id,boolean isShowDefaultView){
		// There are three cases. A real image shows img tagged with id. Otherwise, if
		// isShowDefaultView is set, img shows the fixed reply drawable. Failing both, img is
		// hidden and defaultImg is shown.
		if (isHasImg) {
			defaultImg.setVisibility(View.GONE);
			img.setVisibility(View.VISIBLE);
			MainEntityUtils.setTagImageView(img, id);
		}else if(isShowDefaultView){
			img.setVisibility(View.VISIBLE);
			defaultImg.setVisibility(View.GONE);
			img.setImageResource(R.drawable.gms_reply_top_img);
		}else{
			img.setVisibility(View.GONE);
			defaultImg.setVisibility(View.VISIBLE);
		}
		
	}
	public static void renderAuthorName(TextView tvName, String nickName,boolean isAnonymous){
		tvName.setText(isAnonymous ? "匿名" : nickName);
	}
	public static void renderAuthorIcon(ImageView img, String authorIconUrl,boolean isAnonymous){
		// Anonymous authors always get a fixed avatar path, whatever URL is passed in.
		BitmapLoader.execute(isAnonymous ? "/resources/avatars/anonymous.jpg" : authorIconUrl, img, "type_circle_head");
	}
	public static void showTopicOwnerTagIfNeed(TextView tvTopicOwner,PostAuthorEntity author, String topicOwnerId,boolean isAnonymous){
		// The owner tag shows only when the author is not anonymous, the author status is 0, and
		// the author id equals topicOwnerId. author.getId() must be non-null.
		if (isAnonymous||author.getStatus()!=0) {
			tvTopicOwner.setVisibility(View.GONE);
		}else{
			if(author.getId().equals(topicOwnerId)){
				tvTopicOwner.setVisibility(View.VISIBLE);
			}else{
				tvTopicOwner.setVisibility(View.GONE);
			}	
		}
	}
	
	public static void showVipTagIfNeed(final ImageView imgVip,PostAuthorEntity author){
		if(author.hasMitangMadel()){
			imgVip.setVisibility(View.VISIBLE);
			imgVip.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MineFacade.startMineMiTangMedal(imgVip.getContext());
				}
			});
		}else{
			imgVip.setVisibility(View.GONE);
			// The listener is cleared as well as hidden, so a medal click set by an earlier call
			// does not stay.
			imgVip.setOnClickListener(null);
		}
	}
	
	public static void renderTimeTxt(TextView timeTxt, String postTime,PostLastPostEntity lastPostEntity){
		if(lastPostEntity!=null){
			String time = lastPostEntity.getPosttime();
			// For example, a last post with time "10:00" yields "10:00 回复". If lastPostEntity is
			// null or its time is empty, the text falls back to postTime + " 发表".
			timeTxt.setText(TextUtils.isEmpty(time)? postTime+" 发表" : time+" 回复");
		}else{
			timeTxt.setText(postTime+" 发表");
		}
	}
	public static  void renderAuthorIconClick(ImageView img, PostAuthorEntity authorEntity, boolean isAnonymous,String fromName){
		// On the zone and assistant screens no listener is set, and any listener already on img is
		// left as it was.
		if (isHeadClickable(fromName)) {
			// 0: topics shown in the zone, 2: no topic entry
			int showType = isTopicClickable(fromName) ? 0 : 2;
			img.setOnClickListener(new ShowZoneListener(img.getContext(),
					authorEntity.getId(), isAnonymous, showType, authorEntity.getStatus()));
		}
		
	}
	private static boolean isHeadClickable(String fromName){
		return !(fromName.equals(ZoneActivity.class.getSimpleName())||fromName.equals(AssistantIndexActivity.class.getSimpleName()));
	} 
	private static boolean isTopicClickable(String fromName){
		return !(fromName.equals(TopicDetailNewFragment.class.getSimpleName()) || fromName.equals(TopicDetailHotFragment.class.getSimpleName()) || fromName.equals(TopicDetailActivity.class.getSimpleName()));
	}
	public static void renderReplyTxt(TextView replyTxt, int replyCount){
		// A count of 0 shows the text label instead of "0".
		replyTxt.setText(replyCount==0 ? "评论" : String.valueOf(replyCount));
	}
	public static void renderLocationInfo(LinearLayout locationLayout,TextView tvAddress,TextView tvLocationDistatnce,PostLocationEntity locationEntity, boolean hasLocation,LocationListener locationListener){
		// A null entity or hasLocation false hides the row and also blanks the distance text.
		if(locationEntity==null || !hasLocation){
			tvLocationDistatnce.setText("");
			locationLayout.setVisibility(View.GONE);
			return;
		}
		locationLayout.setVisibility(View.VISIBLE);
		tvAddress.setText(locationEntity.getAddress());
		locationLayout.setOnClickListener(locationListener);
		LocationManager locationManager=LocationManager.getInstance();
	    // init runs on every bind, before the last known location is read.
	    locationManager.init(locationLayout.getContext());	
        VLocation currentLocation = locationManager.getLastLocation();
        // A lat or lng of exactly 0 is treated as missing, so no distance is shown.
        if(currentLocation==null||locationEntity.getLat()==0||locationEntity.getLng()==0){
            tvLocationDistatnce.setText("");
        }else{
            String distatnce = locationEntity.getDistatce(currentLocation.getLat(),currentLocation.getLon());
            tvLocationDistatnce.setText(distatnce);
        }
	}
	

	/**
	 * 渲染内容
	 */
	public static void renderContentTxt(CustomTextView tvContent, TextEntity postTextEntity){
		// A null entity or empty text hides the content view entirely.
		if (postTextEntity==null||TextUtils.isEmpty(postTextEntity.getText())) {
			tvContent.setVisibility(View.GONE);
			return;
		}
		tvContent.setVisibility(View.VISIBLE);
		tvContent.setText(postTextEntity);
	}
	
	public static void renderReplyInfo(ImageView imgMore,LinearLayout replyLayout,List<PostReplyEntity> replys, boolean showTopImg){
		// A null or empty reply list hides both the more icon and the reply block.
		if(replys ==null || replys.size() <= 0){
			imgMore.setVisibility(View.GONE);
			replyLayout.setVisibility(View.GONE);
			return ;
		}
		// The block is rebuilt from scratch, with one inflated row per reply added in list order.
		replyLayout.removeAllViews();
		View view = null;
		SmileTextView tvReplyContent = null;
		ImageView imgTopLine = null;
		boolean hasDrawTop = false;
		for (PostReplyEntity replyEntity : replys) {
			view = LayoutInflater.from(replyLayout.getContext()).inflate(R.layout.item_gms_reply, null);
			tvReplyContent = (SmileTextView) view.findViewById(R.id.gms_reply_content_txt);
			imgTopLine = (ImageView) view.findViewById(R.id.gms_reply_top_line_img);
			// With showTopImg, only the first row's top line is VISIBLE. Later rows use INVISIBLE
			// so they keep the same space. The block's left and top padding are set to 0.
			if(showTopImg){
				replyLayout.setPadding(0, 0, replyLayout.getPaddingRight(), replyLayout.getPaddingBottom());
				if(!hasDrawTop){
					imgTopLine.setVisibility(View.VISIBLE);
					hasDrawTop = true;
				}else{
					imgTopLine.setVisibility(View.INVISIBLE);
				}
			}else{
				// Without the top image, the line is removed from layout and the reply text's
				// margins are reset to zero.
				imgTopLine.setVisibility(View.GONE);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 0, 0, 0);
				tvReplyContent.setLayoutParams(lp);
			}
			
			tvReplyContent.bindSmileParser(SmileBusiness.getSmileParser(replyLayout.getContext()));
			
			StringBuilder builder = new StringBuilder();
			// Each row is built as HTML: the colored author name, the reply content, one " @name"
			// per mentioned friend, then an image marker. Html.fromHtml parses the whole string,
			// so markup inside the content is interpreted. getAtFriendList must be non-null.
			builder.append("<font color=\"#576b95\">" + BaseItemRenderer.getUserName(replyEntity.getAuthorId(), replyEntity.getAuthorName()) + ": </font>");
			builder.append(replyEntity.getContent());
			List<GmsAtFriendsEntity> atFriendsEntities = replyEntity.getAtFriendList();
			for(GmsAtFriendsEntity friendEntity : atFriendsEntities){
				builder.append(" @" + BaseItemRenderer.getUserName(friendEntity.getUid(), friendEntity.getUserName()));
			}
			if (replyEntity.isHasImg()) {
				builder.append("[图]");
			}
			
			tvReplyContent.setSmileText(Html.fromHtml(builder.toString()));
			replyLayout.addView(view);
		}
		imgMore.setVisibility(View.VISIBLE);
		replyLayout.setVisibility(View.VISIBLE);
	}

    private static String getUserName(String uid, String defaultName) {
        // A friend's display name from the address book overrides the name the post carries;
        // otherwise the passed defaultName is used.
        AddressBookData data = MineFriendModel.instance().getFriendInfo(uid);
        if (null != data) {
            return data.getShowName();
        } else {
            return defaultName;
        }
    }
	public static void renderLikeView(LikeView likeView,PostItemBaseEntity itemEntity,String fromName){	
		// The second argument is true only when the host is GmsTrendFragment.
		likeView.setData(itemEntity,fromName.equals(GmsTrendFragment.class.getSimpleName()));
	}
	
	public static void showImgs(RelativeLayout imgsLayout,String tid,boolean isAnonymous,String authorId,List<PostImgEntity> imgList,ImageViewContainer.OnAfterDefaultImageViewClickListener listener,
			boolean IsHaveFrom){
		// imgList must be non-null; an empty list hides the layout.
		if (imgList.isEmpty()) {
			imgsLayout.setVisibility(View.GONE);
			return;
		}
		imgsLayout.setVisibility(View.VISIBLE);
		// Anonymous posts pass a null uid to the container.
		String uid = isAnonymous ? null : authorId;
		ImageViewContainer imageViewContainer = new ImageViewContainer(imgsLayout.getContext());
		imageViewContainer.setOnAfterDefaultImageViewClickListener(listener);
		// A new container replaces any earlier children on every call, so images from a previous
		// bind are dropped.
		imgsLayout.removeAllViews();
		imgsLayout.addView(imageViewContainer);
        imageViewContainer.show(imgList, (short) 0, uid, tid, IsHaveFrom);
	}
}
