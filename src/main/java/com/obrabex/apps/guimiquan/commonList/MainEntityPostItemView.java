/*
 * Binds one post entity to an item view inflated elsewhere, filling author, counters, time,
 * images, location, topic title and body text, and wiring the click handlers. The constructor
 * looks up every child widget once; each later call to setData rebinds the same widgets to a new
 * post. The int overload of setData turns a screen type into eight display and click flags and
 * hands them to the flag overload, which calls showImages, setTopicTitle and setContent in that
 * order. Images load asynchronously through two WebCache instances, and each ImageView's tag holds
 * the URL it should currently show, so results that arrive late for an older URL are dropped.
 * setData always hides the add-friend button; only showAddFriendLayout, called afterwards, can
 * reveal it.
 */
package com.obrabex.apps.guimiquan.commonList;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.GmqAtClickSpan;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.SmileBusiness;
import com.obrabex.apps.guimiquan.common.entity.GmsAtFriendsEntity;
import com.obrabex.apps.guimiquan.common.entity.MainPostEntity;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.common.entity.PostLastPostEntity;
import com.obrabex.apps.guimiquan.common.entity.PostLocationEntity;
import com.obrabex.apps.guimiquan.commonList.tools.AddFriendListener;
import com.obrabex.apps.guimiquan.commonList.tools.ImageClickListener;
import com.obrabex.apps.guimiquan.commonList.tools.LocationListener;
import com.obrabex.apps.guimiquan.commonList.tools.ShowLikeListener;
import com.obrabex.apps.guimiquan.commonList.tools.ShowZoneListener;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsUtil;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsPostsReplyEntity;
import com.obrabex.apps.guimiquan.search.GmsSearchUtils;
import com.obrabex.apps.guimiquan.share.SharePopupWindow;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;
import com.obrabex.libs.smile.SmileTextView;
import com.obrabex.libs.webCache.WebCache;

import java.util.List;

/**
 * Instances hold references to the children of one item view and are reused across setData calls,
 * so each branch that shows or styles a widget is paired with one that hides or resets it for the
 * next post.
 */
public class MainEntityPostItemView {
	
	private Activity activity				= null;
	private View view						= null;
	private ImageView authorHead			= null;
	private TextView authorName				= null;
	private ImageView authorRankIcon		= null;
	private ImageView arrowIcon				= null;//主题箭头图标
	private ImageView isHotIcon				= null;
	private TextView time					= null;
	private SmileTextView content			= null;
	private LinearLayout locationLayout		= null;
	private TextView locationText			= null;
	private TextView distanceText			= null;
	private LinearLayout goodLayout			= null;
	private ImageView goodIcon				= null;
	private TextView goodNum				= null;
	private LinearLayout saveLayout			= null;
	private TextView saveNum				= null;
	private LinearLayout replyLayout		= null;
	private TextView replyNum				= null;
	private LinearLayout addFriendLayout	= null;
	private ImageView addFriendIcon			= null;
	private TextView addFriendText			= null;
	
	private ImageView picOne				= null;
	private ImageView picOneMark			= null;
	/**
	 * Nine grid slots, with picMarks[i] overlaying pics[i] with a GIF or long-image badge; the
	 * single-image pair picOne and picOneMark is separate from these arrays.
	 */
	private ImageView[] pics				= new ImageView[9];
	private ImageView[] picMarks			= new ImageView[9];
	private ImageView tagImageView          = null;
	
	private boolean showTag 				= false;
	
	private WebCache headWebCache			= null;
	private WebCache imageWebCache			= null;
	private SharePopupWindow sharePopWindow = null;
	/**
	 * Screen type from the last int setData call; the topic-title callback reads this field when
	 * it is clicked, not when it is created, so it sees the latest bind. Calling the flag overload
	 * directly leaves it unchanged.
	 */
	private int type ;
	
	/**
	 * Screen types accepted by the int setData; any other value leaves all eight flags false.
	 */
	public final static int TYPE_DEFAULT_LIST = 0;
	public final static int TYPE_POST_DETAIL = 1;
	public final static int TYPE_TOPIC_DETAIL = 2;
	public final static int TYPE_LOCATION_DETAIL = 3;
	public final static int TYPE_ZONE_MAIN_LIST = 4;
	public final static int TYPE_POST_DETAIL_FROM_TOPIC_DETAIL = 5;
	
	/**
	 * One share popup is created per item and reused by every share click, which reconfigures it
	 * for the current post.
	 */
	public MainEntityPostItemView(Activity activity, View view, boolean showTag){	
		init(activity, view);
		this.showTag  = showTag;
		sharePopWindow = new SharePopupWindow(activity, null, "2", "v190_postShare");
	}
	
	/**
	 * Both caches come from WebCacheCfg keyed by type strings, one for author heads and one for
	 * small post images; binding the smile parser lets showSmile render emoticons in the content
	 * later.
	 */
	private void init(final Activity activity, View view) {
		this.activity = activity;
		this.view = view;
		headWebCache = WebCacheCfg.getInstance().getWebCache(activity, "type_cache_user_head_img");//作者头像。
		imageWebCache = WebCacheCfg.getInstance().getWebCache(activity, "type_cache_post_small_img");
		authorHead = (ImageView) view.findViewById(R.id.gms_main_icon);
		authorName = (TextView) view.findViewById(R.id.gms_main_name);
		authorRankIcon = (ImageView) view.findViewById(R.id.gms_main_rank);
		arrowIcon = (ImageView) view.findViewById(R.id.gms_main_icon_top_enter);
		isHotIcon = (ImageView) view.findViewById(R.id.gms_main_hot);
		time = (TextView) view.findViewById(R.id.gms_main_time);
		content = (SmileTextView) view.findViewById(R.id.gms_main_content);
		content.bindSmileParser(SmileBusiness.getSmileParser(activity));
		locationLayout = (LinearLayout) view.findViewById(R.id.gms_main_location_layout);
		locationText = (TextView) view.findViewById(R.id.gms_main_location_text);
		distanceText = (TextView) view.findViewById(R.id.gms_main_location_distance);
		goodLayout = (LinearLayout) view.findViewById(R.id.gms_main_good_layout);
		goodIcon = (ImageView) view.findViewById(R.id.gms_main_good);
		goodNum = (TextView) view.findViewById(R.id.gms_main_goodNum);
		saveLayout = (LinearLayout) view.findViewById(R.id.gms_main_save_layout);
		saveNum = (TextView) view.findViewById(R.id.gms_main_saveNum);
		replyLayout = (LinearLayout) view.findViewById(R.id.gms_main_reply_layout);
		replyNum = (TextView) view.findViewById(R.id.gms_main_replyNum);
		addFriendLayout = (LinearLayout) view.findViewById(R.id.gms_main_layout_add_friend);
		addFriendIcon = (ImageView) view.findViewById(R.id.gms_main_add_friend_icon);
		addFriendText = (TextView) view.findViewById(R.id.gms_main_add_friend_text);
		
		// Lookups sit in try blocks so that a failure is logged and construction goes on; slots
		// not reached stay null, which is why showImages checks some slots for null.
		try {
			picOne = (ImageView) view.findViewById(R.id.gms_main_onePic);
			pics[0] = (ImageView) view.findViewById(R.id.gms_main_pic1);
			pics[1] = (ImageView) view.findViewById(R.id.gms_main_pic2);
			pics[2] = (ImageView) view.findViewById(R.id.gms_main_pic3);
			pics[3] = (ImageView) view.findViewById(R.id.gms_main_pic4);
			pics[4] = (ImageView) view.findViewById(R.id.gms_main_pic5);
			pics[5] = (ImageView) view.findViewById(R.id.gms_main_pic6);
			pics[6] = (ImageView) view.findViewById(R.id.gms_main_pic7);
			pics[7] = (ImageView) view.findViewById(R.id.gms_main_pic8);
			pics[8] = (ImageView) view.findViewById(R.id.gms_main_pic9);
		} catch (Exception e) {
			SwitchLogger.e(e);
		}
		
		
		
		try {
			picOneMark = (ImageView) view.findViewById(R.id.gms_main_pic0_mark);
			picMarks[0] = (ImageView) view.findViewById(R.id.gms_main_pic1_mark);
			picMarks[1] = (ImageView) view.findViewById(R.id.gms_main_pic2_mark);
			picMarks[2] = (ImageView) view.findViewById(R.id.gms_main_pic3_mark);
			picMarks[3] = (ImageView) view.findViewById(R.id.gms_main_pic4_mark);
			picMarks[4] = (ImageView) view.findViewById(R.id.gms_main_pic5_mark);
			picMarks[5] = (ImageView) view.findViewById(R.id.gms_main_pic6_mark);
			picMarks[6] = (ImageView) view.findViewById(R.id.gms_main_pic7_mark);
			picMarks[7] = (ImageView) view.findViewById(R.id.gms_main_pic8_mark);
			picMarks[8] = (ImageView) view.findViewById(R.id.gms_main_pic9_mark);
		} catch (Exception e) {
			SwitchLogger.e(e);
		}
		
		tagImageView = (ImageView) view.findViewById(R.id.gms_main_item_post_tag);
	}

	public View getView() {
		return view;
	}
	/**
	 * Chooses display and click flags per screen type. For example, TYPE_LOCATION_DETAIL makes the
	 * location row not clickable because the user is already on that place's page, and
	 * TYPE_ZONE_MAIN_LIST makes the avatar not clickable. The two detail types show all images,
	 * show the level icon, hide the arrow and set isPostDetail.
	 */
	public void setData(final MainPostEntity postEntity , int  type) {
		this.type  = type; 
		boolean isShowAllPic 		= false;
		boolean levIconVisible 		= false;
		boolean arrowVisible 		= false;
		boolean layoutClickable 	= false;
		boolean headClickable 		= false;
		boolean locationClickable 	= false;
		boolean topicClickable 		= false;
		boolean isPostDetail 		= false;
		switch(type) {
		case TYPE_DEFAULT_LIST:
			isShowAllPic 		= false;
			levIconVisible 		= false;
			arrowVisible 		= true;
			layoutClickable 	= true;
			headClickable		= true;
			locationClickable 	= true;
			topicClickable 		= true;
			break;
		case TYPE_POST_DETAIL:
			isShowAllPic 		= true;
			levIconVisible 		= true;
			arrowVisible 		= false;
			layoutClickable 	= true;
			headClickable 		= true;
			locationClickable	= true;
			topicClickable 		= true;
			isPostDetail 		= true;
			break;
		case TYPE_TOPIC_DETAIL:
			isShowAllPic 		= false;
			levIconVisible 		= false;
			arrowVisible 		= true;
			layoutClickable 	= true;
			headClickable 		= true;
			locationClickable 	= true;
			topicClickable 		= false;
			break;
		case TYPE_LOCATION_DETAIL:
			isShowAllPic 		= false;
			levIconVisible 		= false;
			arrowVisible 		= true;
			layoutClickable 	= true;
			headClickable 		= true;
			locationClickable 	= false;//已经在同一个页面，不可点击
			topicClickable 		= true;
			break;
		case TYPE_ZONE_MAIN_LIST:
			isShowAllPic 		= false;
			levIconVisible 		= false;
			arrowVisible 		= true;
			layoutClickable 	= true;
			headClickable 		= false;//空间帖子列表页面，头像不可点击
			locationClickable 	= true;
			topicClickable 		= true;
			break;
		case TYPE_POST_DETAIL_FROM_TOPIC_DETAIL://与TYPE_POST_DETAIL基本一样，特别点是topicClickable为true，即可点击。但点击后，不会进入话题详情。
			isShowAllPic 		= true;
			levIconVisible 		= true;
			arrowVisible 		= false;
			layoutClickable 	= true;
			headClickable 		= true;
			locationClickable	= true;
			topicClickable 		= true;
			isPostDetail 		= true;
			break;	
		}
		// All rendering happens in the flag overload; this one only stores type and picks flags.
		setData(postEntity,isShowAllPic,levIconVisible,arrowVisible,layoutClickable,headClickable,locationClickable,topicClickable,isPostDetail);
		
	}
	
	/**
	 * Order matters: images are bound before the body text, and setContent runs after the pin
	 * check, so on detail screens it can hide the hot icon that the pin check showed.
	 */
	public void setData(final MainPostEntity postEntity,boolean isShowAllPic,boolean levIconVisible,boolean arrowVisible,
			boolean layoutClickable,boolean headClickable,boolean locationClickable,boolean topicClickable,boolean isPostDetail) {
		// Starts from the anonymous avatar on the CDN and switches to the author's icon only for
		// named posts, so anonymous posts never expose the author's picture or nickname.
		String headUrl = ServerCfg.CDN + "/resources/avatars/anonymous.jpg";
		if (postEntity.isAnonymous()) {
			authorName.setText("匿名");
		} else {
			headUrl = postEntity.getAuthorEntity().getIcon();
			authorName.setText(postEntity.getAuthorEntity().getNickName());
		}
		
		
		showHeadImage(authorHead, headUrl);
		final int goodNumber = postEntity.getStatusEntity().getGoodTimes();
		final int replyNumber = postEntity.getStatusEntity().getReplyTimes();
		final int shareNumber = postEntity.getStatusEntity().getFeedTimes();
		
		String text;
		// A count of zero shows a text label in place of "0", for example zero likes shows the
		// like label and seven likes shows "7".
		text = goodNumber == 0 ? "爱心" : String.valueOf(goodNumber);
		goodNum.setText(text);
		
		text = replyNumber == 0 ? "评论" : String.valueOf(replyNumber);
		replyNum.setText(text);
		
		
		text = shareNumber == 0 ? "分享" : String.valueOf(shareNumber);
		saveNum.setText(text);
		
		// Shows the last reply time with a reply suffix when a last post exists and its time is
		// non-empty; otherwise shows the post's own date with a posted suffix.
		PostLastPostEntity postLastPostEntity = postEntity.getLastPostEntity();
		if(null != postLastPostEntity) {
			String lastPostTime = postLastPostEntity.getPosttime();
			if(!TextUtils.isEmpty(lastPostTime)) {
				time.setText(lastPostTime + " " + "回复");
			} else {
				time.setText(postEntity.getDateLine() + " " + "发表");
			}	
		} else {
			time.setText(postEntity.getDateLine() + " " + "发表");
		}
		
		
		showImages(postEntity, isShowAllPic);
		
		// The level icon needs both the flag and a named author, since anonymous posts have no
		// author level to show.
		if(levIconVisible && !postEntity.isAnonymous()) {
			int level = postEntity.getAuthorEntity().getLevel();
			authorRankIcon.setVisibility(View.VISIBLE);
			authorRankIcon.setImageResource(UserLevel.getLevImageSourse(level));
		} else {
			authorRankIcon.setVisibility(View.GONE);
		}
		
		// Hidden on every bind so a recycled view never shows the previous post's friend state;
		// showAddFriendLayout must be called after setData to show it.
		addFriendLayout.setVisibility(View.GONE);
		
		
		//control arrow.
		if(arrowVisible) {
			arrowIcon.setVisibility(View.VISIBLE);
		} else {
			arrowIcon.setVisibility(View.GONE);
		}
		
		//judge see whether needing to show isHotIcon
		if(postEntity.isPin()){
			isHotIcon.setVisibility(View.VISIBLE);
			arrowIcon.setVisibility(View.GONE);
		}else {
			isHotIcon.setVisibility(View.GONE);
		}
		
		if(layoutClickable) {
				//control good icon
			if (postEntity.getMyEntity().isVotedGood()) {
				goodIcon.setImageResource(R.drawable.icon_post_zan_selected);
			} else {
				goodIcon.setImageResource(R.drawable.icon_post_zan_normal);
			}
						
			//add ClickListener for good.
			goodLayout.setOnClickListener(new ShowLikeListener(activity, postEntity, goodIcon, goodNum));

			// Each click points the shared popup at this post's tid, enables the share-to-friends
			// item, and dismisses a visible popup before GmsUtil.startToShare opens it again for
			// this post.
			saveLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(null != sharePopWindow){
						sharePopWindow.setPostType(1, postEntity.getTid());
						sharePopWindow.setHasShareToFriendsItem(true);
						if(sharePopWindow.isVisible()){
							sharePopWindow.dismissPopWindow();
						}
						GmsUtil.startToShare(activity, postEntity, sharePopWindow);
					}
				}
			});

			replyLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {	
					// Replying needs a login; when logged out, the dialog is shown with a null
					// callback, so nothing opens after logging in. Otherwise the detail screen
					// opens with the reply entity in the bundle and the post id as an extra, and
					// FLAG_ACTIVITY_CLEAR_TOP reuses an existing detail activity already in the
					// task.
					LoginBusiness loginBusiness = new LoginBusiness(activity);
					if(!loginBusiness.isLogon()) {
						loginBusiness.showLoginDialog(null);
					} else {
						GmsPostsReplyEntity replyEntity = new GmsPostsReplyEntity(postEntity.getTid(), "", "");
						
						Intent intent = new Intent(activity, GmsDetailActivity.class);
						Bundle bundle =new Bundle();
						bundle.putSerializable("replyEntity", replyEntity);
						intent.putExtra("postId", replyEntity.getTid());
						intent.putExtras(bundle);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.startActivity(intent);
					}
				}
			});
	        
		}
		
		if(headClickable) {
			// The entrance code passed to ShowZoneListener is 2 on the topic detail screen and 0
			// on every other screen; the listener also receives the anonymity flag.
			int typeEntrance = 0;
			if(this.type == TYPE_TOPIC_DETAIL){
				typeEntrance = 2;
			}
			authorHead.setOnClickListener(new ShowZoneListener(activity, postEntity.getAuthorEntity().getId(), postEntity.isAnonymous(), typeEntrance));
		}
		
		// The location row is shown only when the post carries a location, and its click opens the
		// location page only when locationClickable is set.
		if(postEntity.getLocationEntity() != null) {
			PostLocationEntity locationEntity = postEntity.getLocationEntity();
			locationLayout.setVisibility(View.VISIBLE);
			locationText.setText(locationEntity.getAddress());
			if(locationClickable) {
				locationLayout.setOnClickListener(new LocationListener(activity, postEntity));
			}
			
			
			// The location manager is initialised on each bind before reading the last fix; the
			// distance stays blank when there is no fix or when either stored coordinate is
			// exactly zero.
			LocationManager locationManager = LocationManager.getInstance();
	        locationManager.init(activity);
	        VLocation lastlLocation = locationManager.getLastLocation();
	        if (lastlLocation == null || locationEntity.getLat() == 0 || locationEntity.getLng() == 0) {
	        	distanceText.setText("");
			} else {
				distanceText.setText(locationEntity.getDistatce(lastlLocation.getLat(), lastlLocation.getLon()));
			}
			
		} else {
			distanceText.setText("");
			locationLayout.setVisibility(View.GONE);
		}
		
		//设置帖子正文
		content.setText("");
		content.setTextClickListener(0, null);
		if(postEntity.isTopicPost()) {
			setTopicTitle(postEntity, topicClickable);
		}
		
		setContent(postEntity, isPostDetail);
		
		// The tag image depends on the post's label and item type, and on the showTag flag given
		// to the constructor.
		MainEntityUtils.setTagImageView(tagImageView, postEntity.getLabel(),postEntity.getItemType(),showTag);
		
		
	}
	
	/**
	 * 设置是否显示好友图标。
	 * @param detailActivity 
	 * @param postEntity 
	 * @param isFriend
	 * @param reqWait
	 * @param inBlacklist :是否在自己的黑名单
	 * @param inOtherBlacklist : 是否在对方的黑名单
	 * @param isRefuseFriend : 是否拒绝加好友
	 * @param isInSystemBlacklist : 系统黑名单状态，为2时提示用户已被加入系统黑名单
	 */
	public void showAddFriendLayout(final GmsDetailActivity detailActivity , final MainPostEntity postEntity ,final boolean isFriend, final boolean reqWait, final boolean inBlacklist, final boolean inOtherBlacklist, final boolean isRefuseFriend, final int isInSystemBlacklist) {
		// When logged out, a generic friend button is shown and the real state is decided at click
		// time. If the user logs in through the dialog, the callback only sets addFriendIsLogin on
		// the detail activity and does not redraw this button itself. When already logged in, the
		// state is drawn at once.
		LoginBusiness loginBusiness = new LoginBusiness(activity);
		if(!loginBusiness.isLogon()) {
			addFriendLayout.setVisibility(View.VISIBLE);
			addFriendText.setText("好友");
			addFriendLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					LoginBusiness loginBusiness = new LoginBusiness(activity);
					if(loginBusiness.isLogon()) {
						showAddFriend(postEntity,isFriend, reqWait, inBlacklist, inOtherBlacklist, isRefuseFriend,isInSystemBlacklist);
					} else {
						loginBusiness.showLoginDialog(new LoginBusiness.Callback() {
							@Override
							public void onError(int ret) {
								
							}
							
							@Override
							public void onComplete() {
								// The flag is written only while the detail activity is not
								// finishing, since the login may complete after the user has left
								// that screen.
								if (!detailActivity.isFinishing()) {
									detailActivity.addFriendIsLogin = true;
								}
							}
							
							@Override
							public void onCancel() {

							}
						});
						
					}
				}
			});
		} else {
			showAddFriend(postEntity,isFriend, reqWait, inBlacklist, inOtherBlacklist, isRefuseFriend,isInSystemBlacklist);
		}
	}

	/**
	 * Checks run in a fixed order and the first match wins: own post, anonymous, friend, pending
	 * request, system blacklist, refused, own blacklist, the other user's blacklist, and finally a
	 * working add button. For example, a user who is a friend and also in one's blacklist still
	 * shows the added state.
	 */
	private void showAddFriend(final MainPostEntity postEntity,boolean isFriend, boolean reqWait, boolean inBlacklist, boolean inOtherBlacklist, boolean isRefuseFriend,int isInSystemBlacklist) {
		LoginBusiness loginBusiness = new LoginBusiness(activity);
		
		// 如果是 该用户自己则不显示好友
		if(postEntity.getAuthorEntity().getId().equals(loginBusiness.getAccount().getUid())) {
			addFriendLayout.setVisibility(View.GONE);
			addFriendLayout.setOnClickListener(null);
		} else if(postEntity.isAnonymous()) { //如果是匿名的，则不显示
			addFriendLayout.setVisibility(View.GONE);
			addFriendLayout.setOnClickListener(null);
		} else if(isFriend) { //是好友，显示已添加，不可点击
			// Friend and pending states show grey text on a white background, hide the plus icon
			// and have no click listener.
			addFriendLayout.setVisibility(View.VISIBLE);
			addFriendLayout.setBackgroundColor(Color.WHITE);
			addFriendText.setTextColor(activity.getResources().getColor(R.color.text_color_tip));
			addFriendText.setText("已添加");
			addFriendIcon.setVisibility(View.GONE);
			addFriendLayout.setOnClickListener(null);
		} else if(reqWait) { //已发送好友请求，显示“等待验证”
				SwitchLogger.d("MainEntityPostItemView","MainEntityPostItemView reqWait");
				addFriendLayout.setOnClickListener(null);
				addFriendLayout.setVisibility(View.VISIBLE);
				addFriendLayout.setBackgroundColor(Color.WHITE);
				addFriendText.setTextColor(activity.getResources().getColor(R.color.text_color_tip));
				addFriendText.setText("等待验证");
				addFriendIcon.setVisibility(View.GONE);
		} else if(isInSystemBlacklist == 2) { // 系统黑名单
			addFriendLayout.setVisibility(View.VISIBLE);
			addFriendText.setText("好友");
			addFriendLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Tip.show(activity, "用户已被加入系统黑名单");
				}});
		} else if(isRefuseFriend) { //拒绝加好友
			addFriendLayout.setVisibility(View.GONE);
			addFriendLayout.setOnClickListener(null);
			
		} else if(inBlacklist) { //已在自己的黑名单
			// Blacklist states keep the button visible so that a tap can explain why adding is not
			// allowed.
			addFriendLayout.setVisibility(View.VISIBLE);
			addFriendText.setText("好友");
			addFriendLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Tip.show(activity, "你已将该用户拉黑，不能加为蜜友");
				}});
		} else if(inOtherBlacklist) { //已在对方的黑名单
			addFriendLayout.setVisibility(View.VISIBLE);
			addFriendText.setText("好友");
			addFriendLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Tip.show(activity, "对方已将你拉黑，不能加为蜜友");
				}});
		} else {
			SwitchLogger.d("MainEntityPostItemView", " showAddFriends 其他情况");
			addFriendLayout.setVisibility(View.VISIBLE);
			addFriendText.setText("好友");
			// AddFriendListener receives the layout, text and icon so it can change the button
			// after it sends the request.
			addFriendLayout.setOnClickListener(new AddFriendListener(activity, postEntity.getAuthorEntity().getId(), addFriendLayout, addFriendText, addFriendIcon));
		}
	}
	
	/**
	 * Clears the text and listener as well as hiding, so nothing from the previous state can be
	 * tapped.
	 */
	public void hideAddFriendLayout() {
		addFriendLayout.setVisibility(View.GONE);
		addFriendText.setText("");
		addFriendLayout.setOnClickListener(null);
	}
	
	/**
	 * 设置话题标题，并设置点击监听器。
	 * @param postEntity
	 * @param topicClickable 
	 */
	private void setTopicTitle(final MainPostEntity postEntity, boolean topicClickable) {
		// A null or empty topic title adds no text and no click listener.
		String topicTitle = postEntity.getTopicTitle();
		if(topicTitle == null || topicTitle.equals(""))
			return ;
		// The title is wrapped in '#' marks and coloured through an HTML font tag that is appended
		// to the content.
		String htmlText = "<font color= '#ff6380' >#" + topicTitle + "# </font>";
		content.appendHtmlString(htmlText);
		
		
		if(topicClickable) {
			SmileTextView.Callback callback = new SmileTextView.Callback() {
				@Override
				public void onClick(String text) {
					// Coming from a topic detail page, a tap finishes this screen to return to
					// that topic rather than opening a second copy of it.
					if(type == TYPE_POST_DETAIL_FROM_TOPIC_DETAIL){
						activity.finish();
					}else{
						Intent intent = new Intent();
						intent.setClass(activity, TopicDetailActivity.class);
						intent.putExtra("topicId", postEntity.getTopicId());
						activity.startActivity(intent);
					}
					
				}
			};
			// The offset counts the title plus its two '#' marks, for example 3 + 2 = 5 for the
			// title "abc"; the trailing space inside the HTML is not counted.
			int start = topicTitle.length() + 2;
			content.setTextClickListener(start, callback);
		}
	}

	private void setContent(final MainPostEntity postEntity, boolean isPostDetail) {
		// On post detail screens the hot icon is hidden here, which overrides the pin check made
		// earlier in setData.
		if(isPostDetail && this.isHotIcon != null) {
			isHotIcon.setVisibility(View.GONE);
		}
		
		String contentString = postEntity.getContent();
		if(contentString != null){ 
			// When search keywords are present, GmsSearchUtils appends the text with the keywords
			// marked; otherwise the raw text is appended.
			String[] keywords = postEntity.getSearchMark();
			if(keywords != null){
				GmsSearchUtils.showKeyword(content, contentString, keywords);
			} else {
				content.append(contentString);
			}
			
			//显示@好友的StringBuffer
			List<GmsAtFriendsEntity> atFriendsList = postEntity.getAtFriendsList();
			
			// Mentions are shown only on detail screens. The buffer gets a leading space and then
			// "@name " for each friend, and a second pass places one span per name over the same
			// offsets. With names "Al" and "Bo" the text is " @Al @Bo " and the spans cover [1,5)
			// and [5,9). Both passes must choose the same name, remark first and user name as
			// fallback, or the spans would not line up.
			if(isPostDetail && atFriendsList.size() > 0) {
				StringBuffer contentBuffer = new StringBuffer();
				contentBuffer.append(" ");
				int start = contentBuffer.length();//点击区域的起始位置
				for(int i = 0, len = atFriendsList.size(); i < len; i++) {
					String userName = atFriendsList.get(i).getRemark();
					if(TextUtils.isEmpty(userName)) {
						userName = atFriendsList.get(i).getUserName();
					}
					contentBuffer.append("@" + userName + " ");
				}
				
				Spannable span = new SpannableString(contentBuffer.toString());
				for(int i = 0, len = atFriendsList.size(); i < len; i++) {
					String userName = atFriendsList.get(i).getRemark();
					if(TextUtils.isEmpty(userName)) {
						userName = atFriendsList.get(i).getUserName();
					}
					// Each span covers the name plus the '@' and the trailing space, so a name of
					// length n gives a span of length n + 2.
					int length = userName.length() + 2;//需要加上@ 和 空格长度
					span.setSpan(new GmqAtClickSpan(atFriendsList.get(i).getUid()), start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					start += length;
				}
				
				content.append(span);
				// Without a link movement method, the spans appended to the TextView would not
				// receive touches.
				content.setMovementMethod(LinkMovementMethod.getInstance());
			}
			
			// Emoticon parsing runs once, after the title, body and mention text are all in place.
			content.showSmile();
		}
		
	}
			
	private void showImages(MainPostEntity postEntity, boolean isShowAllPic) {
		// The whole image area is hidden when the post has no attachment flag or its image list is
		// null or empty.
		RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.gms_main_image_layout);
		List<PostImgEntity> imageGroups = postEntity.getImgEntitys();
		
		if(!postEntity.isHasAttachMent() || imageGroups == null || imageGroups.size() == 0) {
			layout.setVisibility(View.GONE);
		} else {
			layout.setVisibility(View.VISIBLE);
			
			// Detail screens show a single large image for one picture, or up to nine grid slots
			// for more, and hide the unused slots. For example, with five images, slots 0 to 4 are
			// shown and 5 to 8 hidden.
			if(isShowAllPic) {
				if (imageGroups.size() == 1) {
					picOne.setVisibility(View.VISIBLE);
					PostImgEntity postImgEntity = imageGroups.get(0);
					showImage(picOne, picOneMark, postImgEntity, true);
					for (int i = 0; i < pics.length; i++) {
						pics[i].setVisibility(View.GONE);
						picMarks[i].setVisibility(View.GONE);
					}
				} else {
					picOne.setVisibility(View.GONE);
					picOneMark.setVisibility(View.GONE);
					
					int j = 0;
					for (; j < imageGroups.size() && j < pics.length; j++) {
						pics[j].setVisibility(View.VISIBLE);
						PostImgEntity postImgEntity = imageGroups.get(j);
						showImage(pics[j], picMarks[j], postImgEntity, false);
					}
					
					for (; j < pics.length; j++) {
						pics[j].setVisibility(View.GONE);
						picMarks[j].setVisibility(View.GONE);
					}
				} 
			} else {
				// 只显示一组
				if(imageGroups.size() == 1) {
					picOne.setVisibility(View.VISIBLE);
					PostImgEntity postImgEntity = imageGroups.get(0);
					showImage(picOne, picOneMark, postImgEntity, true);
					
					for (int i = 0; i < pics.length; i++) {
						if(pics[i] != null) {
							pics[i].setVisibility(View.GONE);
						}
						
						if(picMarks[i] != null) {
							picMarks[i].setVisibility(View.GONE);
						}
					}
				} else {
					picOne.setVisibility(View.GONE);
					picOneMark.setVisibility(View.GONE);
					
					// 显示前3组
					int j = 0;
					for (; j < imageGroups.size() && j < 3 ; j++) {
						pics[j].setVisibility(View.VISIBLE);
						PostImgEntity postImgEntity = imageGroups.get(j);
						showImage(pics[j], picMarks[j], postImgEntity, false);
					}
					
					for (; j < 3; j++) {
						pics[j].setVisibility(View.GONE);
						picMarks[j].setVisibility(View.GONE);
					}
					
					// 设置剩余的隐藏
					
					for (j = 3; j < pics.length; j++) {						
						if(pics[j] != null) {
							pics[j].setVisibility(View.GONE);
						}
						
						if(picMarks[j] != null) {
							picMarks[j].setVisibility(View.GONE);
						}
					}
				}
			}
			
			//添加图片点击
			picOne.setOnClickListener(new ImageClickListener(activity, imageWebCache, imageGroups, 0));
			for (int i = 0; i < imageGroups.size() && i < pics.length; i++) {
				if(pics[i] != null) {
					pics[i].setOnClickListener(new ImageClickListener(activity, imageWebCache, imageGroups, i));
				}
			}
		}
	}
	
	/**
	 * The GIF badge takes priority over the long-image badge; with neither, the mark is hidden and
	 * set to an empty drawable so a reused view drops its old badge.
	 */
	private void showImage(ImageView imageView,ImageView markImageView, PostImgEntity postImgEntity, boolean isOne) {
		//标记Gif和长图
		if(postImgEntity.isGif()) {
			markImageView.setVisibility(View.VISIBLE);
			markImageView.setImageResource(R.drawable.icon_image_gif);
		} else if(postImgEntity.isLong()) {
			markImageView.setVisibility(View.VISIBLE);
			markImageView.setImageResource(R.drawable.icon_image_long);
		}  else {
			markImageView.setVisibility(View.GONE);
			markImageView.setImageResource(R.drawable.empty);
		}
		
		String url = null;
		if(isOne) {
			url = postImgEntity.getImage_small();
		} else {
			url = postImgEntity.getImage_small();
		}
		
		// 当复用ImageView时，立即从显示上清除旧的绑定到该ImageView上的图片
		if(imageView.getTag() == null || !imageView.getTag().equals(url)) {
			imageView.setImageBitmap(null);
		}
		imageView.setTag(url);//标记该ImageView当前应显示的图片url，异步加载完成时据此判断是否显示
		
		WebCache.GetImageCallback mCallback = new WebCache.GetImageCallback() {
			@Override
			public void onProgress(String url, int progress, ImageView imageView) {
				
			}
			
			@Override
			public void onFail(String url, int code, ImageView imageView) {
				
			}
			
			@Override
			public void onDone(String url, Bitmap bitmap,ImageView imageView) {
				// The bitmap is set only if the view's tag still equals the requested URL, so a
				// view already reused for another post ignores the late result.
				if(imageView != null && imageView.getTag().equals(url)) {
					imageView.setImageBitmap(bitmap);
				} 
				
			}
		};
		imageWebCache.getImage(url, mCallback, imageView, false);
	}

	
	/**
	 * Loads the author avatar through the head cache, using the same tag-and-compare scheme as
	 * showImage so a recycled avatar view never shows a late image for an older URL.
	 */
	private void showHeadImage(ImageView imageView, String url) {
		// 当复用ImageView时，立即从显示上清除旧的绑定到该ImageView上的图片
		if(imageView.getTag() == null || !imageView.getTag().equals(url)) {
			imageView.setImageBitmap(null);
		}
		imageView.setTag(url);
		
		headWebCache.getImage(url, new WebCache.GetImageCallback() {
			@Override
			public void onProgress(String url, int progress, ImageView imageView) {
				
			}
			
			@Override
			public void onFail(String url, int code, ImageView imageView) {
				
			}
			
			@Override
			public void onDone(String url, Bitmap bitmap,ImageView imageView) {
				if(imageView != null && imageView.getTag().equals(url)) {
					imageView.setImageBitmap(bitmap);
				}
				
			}
		}, imageView, false);
	}
}
