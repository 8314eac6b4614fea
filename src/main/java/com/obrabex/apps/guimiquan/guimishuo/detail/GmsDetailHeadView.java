/*
 * Fills the header of a post detail screen, first from a post entity and later from an extra
 * entity that carries follow state and the list of likers. setupViewWihtPostEntity stores the post
 * and runs every per-section setup step. setupViewWithExtraEntity, setupLikeWithoutExtra and the
 * like-list helpers all read that stored post, so they must run after it. The liker row, the
 * empty-like text and the topic row are all routed through this class's onClick. Liking itself is
 * handled by the LikeClickListener on likeImageView, and other paths trigger it through
 * performClick(). Content rendering depends on the post's runtime type: articles go into an inner
 * list, text posts into a styled CustomTextView, and any other type shows an upgrade prompt.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.ActivityURIJumper;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.ScrollInsideListView;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimiquan.common.adapter.CommonBaseAdapter;
import com.obrabex.apps.guimiquan.common.adapter.RenderEntity;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.customText.AbsCustomText;
import com.obrabex.apps.guimiquan.common.customText.CustomTextView;
import com.obrabex.apps.guimiquan.common.customText.TextEntity;
import com.obrabex.apps.guimiquan.common.customText.TextSequence;
import com.obrabex.apps.guimiquan.common.customText.render.ClickTextRender;
import com.obrabex.apps.guimiquan.common.customText.render.ITextRender;
import com.obrabex.apps.guimiquan.common.entity.GmsAtFriendsEntity;
import com.obrabex.apps.guimiquan.common.entity.PostAuthorEntity;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.common.entity.PostLocationEntity;
import com.obrabex.apps.guimiquan.common.pictureBrowser.PictureBrowserDataEntity;
import com.obrabex.apps.guimiquan.commonList.tools.ImageViewerDialog;
import com.obrabex.apps.guimiquan.commonList.tools.LikeClickListener;
import com.obrabex.apps.guimiquan.commonList.tools.LikeLogic;
import com.obrabex.apps.guimiquan.commonList.tools.LocationListener;
import com.obrabex.apps.guimiquan.commonList.tools.ShowZoneListener;
import com.obrabex.apps.guimiquan.commonitem.entity.LivePlaybackItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VideoItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VoteItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.article.ArticleContentEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.article.ArticleImgEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.article.ArticleItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.article.ArticleStringEntity;
import com.obrabex.apps.guimiquan.commonitem.view.VoteView;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.guimishuo.detail.view.GmsDetailHeadLivePlaybackView;
import com.obrabex.apps.guimiquan.guimishuo.detail.view.GmsDetailHeadVideoView;
import com.obrabex.apps.guimiquan.mine.MineFacade;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.publish.entity.DetailArticleInfoRenderEntity;
import com.obrabex.apps.guimiquan.publish.entity.DetailGifRenderEntity;
import com.obrabex.apps.guimiquan.publish.entity.DetailHorizontalLongImgEntity;
import com.obrabex.apps.guimiquan.publish.entity.DetailImgRenderEntity;
import com.obrabex.apps.guimiquan.publish.entity.DetailLongImgRenderEntity;
import com.obrabex.apps.guimiquan.publish.entity.DetailStringRenderEntity;
import com.obrabex.apps.guimiquan.publish.entity.DetailTitleRenderEntity;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.upgrade.GmqUpgradeChecker;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.view.ImageViewContainer;
import com.obrabex.apps.guimiquan.zone.logic.AddFocusLogic;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.IdUtil;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;
import com.obrabex.libs.webCache.WebCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Owns no layout of its own; it binds into the views that findView looks up in contentView, so the
 * layout passed in must contain every id used there.
 */
public class GmsDetailHeadView implements View.OnClickListener {
    
    private GmsDetailActivity activity = null;
    private View contentView = null;
    
    private ImageView authorHead;
    private TextView authorName;
    private TextView topicOwnerTag;
    private ImageView vipTag;
    private ImageView authorRankIcon;
    private TextView time;
    private CustomTextView content;
    private TextView defaultContent;
    private TextView distanceText;
    private TextView locationText;
    private LinearLayout locationLayout;
    private LinearLayout topicLayout;
    private TextView topicFromTxt;
    private TextView topicPostNumTxt;
    private LinearLayout addFocusLayout;
    private TextView addFocusText;
    private LinearLayout likeUserContainerLayout;
    /**
     * Set by setupViewWihtPostEntity; nearly every other method dereferences it, so none of them
     * may run before that call.
     */
    private PostItemBaseEntity postEntity;
    /**
     * Stored only when setupViewWithExtraEntity passes its null checks; setupFocusHasLogin,
     * showLikeUser, fixMyLikeClickStatusWhenLogon and addMySelfToLikeList read it directly.
     */
    private GmsDetailExtraEntity extraEntity;
    private ImageView likeImageView;
    private TextView likeEmptyTxt;
    private TextView goodAddTxt;
    private ImageView authorOnlineIcon;
    /**
     * Decides what a tap on the topic row does: open a TopicDetailActivity when true, or finish
     * the current activity when false.
     */
    private boolean isJumpToNewTopic;
    private VoteView voteView;
    private GmsDetailHeadVideoView videoView;
    private ScrollInsideListView articleListView;
    private CommonBaseAdapter<RenderEntity> articleListAdapter;
    private GmsDetailHeadLivePlaybackView livePlaybackView;
    private LoginBusiness loginBusiness;
    
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            
            switch (msg.what) {
            case 3421:
                
                if(activity==null || activity.isFinishing() || activity.isFinished()){
                    return;
                }
                
                break;

            default:
                break;
            }
            
        }
    };
    
    /**
     * True when the liker list has at least as many entries as there are avatar slots;
     * addLikePeople reads it in its isCache path so that a prepended avatar does not overflow the
     * row.
     */
    private boolean isNumberFull;
    
    /**
     * contentView must be assigned before findView runs, because findView looks up every child
     * view in it; nothing is shown until setupViewWihtPostEntity is called.
     */
    public GmsDetailHeadView(GmsDetailActivity activity, View contentView, boolean isJumpToNewTopic){
        this.activity = activity;
        this.contentView = contentView;
        this.isJumpToNewTopic = isJumpToNewTopic;
        loginBusiness = LoginBusiness.getInstance();
        initData();
        findView();
    }

    protected void initData() {
        
    }

    /**
     * Each cast assumes the layout declares that id with that view type, otherwise a
     * ClassCastException is thrown. voteView receives its "postdetail" tracking parameter once,
     * here, rather than on each render.
     */
    private void findView() {
        topicLayout = (LinearLayout) contentView.findViewById(R.id.topicIdLl);
        topicFromTxt = (TextView) contentView.findViewById(R.id.topicFromTxt);
        topicPostNumTxt = (TextView) contentView.findViewById(R.id.topicPostNumTxt);
    	voteView = (VoteView)contentView.findViewById(R.id.vote_item_view);
    	voteView.setMtaParams("postdetail");
        videoView = (GmsDetailHeadVideoView)contentView.findViewById(R.id.video_item_view);
        livePlaybackView = (GmsDetailHeadLivePlaybackView)contentView.findViewById(R.id.head_live_playback_view);
        articleListView = (ScrollInsideListView)contentView.findViewById(R.id.gms_article_list_view);
        authorHead = (ImageView)contentView.findViewById(R.id.author_head);
        authorName = (TextView)contentView.findViewById(R.id.author_name);
        topicOwnerTag = (TextView)contentView.findViewById(R.id.author_topic_owner_tag);
        vipTag = (ImageView)contentView.findViewById(R.id.author_vip_tag);
        authorRankIcon = (ImageView)contentView.findViewById(R.id.author_grade);
        time = (TextView)contentView.findViewById(R.id.post_date);
        content = (CustomTextView)contentView.findViewById(R.id.content);
        defaultContent = (TextView)contentView.findViewById(R.id.default_content);
        locationLayout = (LinearLayout)contentView.findViewById(R.id.location_tv_layout);
        locationText = (TextView)contentView.findViewById(R.id.location_tv);
        distanceText = (TextView)contentView.findViewById(R.id.distance_tv);
        addFocusLayout = (LinearLayout)contentView.findViewById(R.id.add_friend_layout);
        addFocusText = (TextView)contentView.findViewById(R.id.add_friend_tv);
        likeEmptyTxt = (TextView)contentView.findViewById(R.id.like_empty_txt);
        likeUserContainerLayout = (LinearLayout)contentView.findViewById(R.id.like_user_container_layout);
        likeImageView = (ImageView)contentView.findViewById(R.id.like_img);
        goodAddTxt = (TextView)contentView.findViewById(R.id.good_add_txt);
        authorOnlineIcon = (ImageView)contentView.findViewById(R.id.author_image_online);
    }
    
    /**
     * Order matters: setupContent hides voteView for post types that are neither articles nor
     * text, and setupVote runs afterwards to show it again. A vote post of that kind therefore
     * ends up visible. Likewise setupPicture hides the picture area before setupContent picks the
     * body view.
     */
    public void setupViewWihtPostEntity(PostItemBaseEntity postEntity){
        this.postEntity = postEntity;
        showTopicLayoutIfNeed();
        showTopicOwnerTagIfNeed(postEntity);
        showVipTagIfNeed(postEntity);
        setupAvatar();
        setupAuthorName();
        setupTime();
        setupLevel();
        setupPicture();
        setupLocation();
        setupContent();
        setupVote();
        setupVideo();
        setupLivePlayback();
        setupOnline();
    }
    
    private void setupOnline() {
    	
    	// getAuthorEntity() is dereferenced even for anonymous posts, so the post entity must
    	// always carry an author object.
    	if(postEntity.getAuthorEntity().isOnline()){
    		 authorOnlineIcon.setVisibility(View.VISIBLE);
    	}else{
    		 authorOnlineIcon.setVisibility(View.GONE);
    	}
	}

	/**
	 * Only makes the playback view visible for a LivePlaybackItemEntity and never hides it, so for
	 * other types its visibility is whatever the layout set. start() is called right after setup,
	 * so the view is given its data before it is started.
	 */
	private void setupLivePlayback() {
		if(postEntity instanceof LivePlaybackItemEntity){
			livePlaybackView.setVisibility(View.VISIBLE);
			LivePlaybackItemEntity livePlaybackItemEntity = (LivePlaybackItemEntity)postEntity;
			livePlaybackView.setup(livePlaybackItemEntity);
			livePlaybackView.start();
		}
	}

	/**
	 * Same pattern as setupLivePlayback: shown and started only for VideoItemEntity. For articles
	 * setupContent also hides videoView explicitly.
	 */
	private void setupVideo() {
        if(postEntity instanceof VideoItemEntity){
            videoView.setVisibility(View.VISIBLE);
            videoView.setup((VideoItemEntity)postEntity);
            videoView.start();
        }
    }

    /**
     * Runs after setupContent, so it can show voteView again after setupContent has hidden it for
     * a non-text, non-article vote post.
     */
    private void setupVote() {
    	if(postEntity instanceof VoteItemEntity){
    		voteView.setVisibility(View.VISIBLE);
			voteView.render(((VoteItemEntity)postEntity));
    	}
	}

	/**
	 * The icon starts filled or empty depending on whether the current user has already liked the
	 * post. LikeClickListener receives the filled drawable and the +1 animation to play on a new
	 * like, along with the callback. The empty-like text and the liker row are routed to this
	 * class's onClick rather than liking directly.
	 */
	public void setupLikeWithoutExtra(TextView goodTimeTxt, ImageView renderGift, LikeLogic.Callback callback){
        likeImageView.setImageResource(
                postEntity.getMyEntity().isVotedGood() ? R.drawable.assets_activity_post_good_ed :
                    R.drawable.assets_activity_post_good);
        
        likeImageView.setOnClickListener(
                new LikeClickListener(activity, postEntity,
                		goodAddTxt, likeImageView, renderGift, null, 
                		goodTimeTxt, R.drawable.assets_activity_post_good_ed, 
                		R.drawable.add_to_one_like_anim, callback));
        
        likeEmptyTxt.setOnClickListener(this);
        likeUserContainerLayout.setOnClickListener(this);
    }
    
    public void setupViewWithExtraEntity(final GmsDetailExtraEntity extraEntity){
        // Returns without storing anything if the post has not been set yet or the extra data
        // lacks a state entity; in that case the follow row and the liker avatars keep their
        // earlier state.
        if(postEntity==null || extraEntity==null || extraEntity.getStateEntity()==null){
            return;
        }
        this.extraEntity = extraEntity;
        setupAddFocus();
        showLikeUser();
    }
    
    protected void setupLocation(){
        // When a location exists, the address is shown and the row opens a LocationListener. A
        // distance is added only if a last known device location exists and both post coordinates
        // are non-zero.
        if(postEntity.getLocationEntity() != null){
            PostLocationEntity locationEntity = postEntity.getLocationEntity();
            this.locationLayout.setVisibility(View.VISIBLE);
            this.locationText.setText(locationEntity.getAddress());
            this.locationLayout.setOnClickListener(new LocationListener(activity, postEntity));
            
            LocationManager locationManager = LocationManager.getInstance();
            locationManager.init(activity);
            VLocation curLocation = locationManager.getLastLocation();
            // For example, a post with lat 31.2 and lng 0 gets an empty distance even when the
            // device location is known, because lng 0 counts as missing.
            if(curLocation != null && locationEntity.getLat() != 0 && locationEntity.getLng() != 0){
                this.distanceText.setText(locationEntity.getDistatce(curLocation.getLat(), curLocation.getLon()) );
            }else {
                this.distanceText.setText("");
            }
        }else{
            // The distance is cleared in both empty cases so that a value from an earlier post
            // does not stay on screen.
            this.distanceText.setText("");
            this.locationLayout.setVisibility(View.GONE);
        }
    }
    
    protected void setupLevel(){
        //匿名不显示用户等级;
        if(postEntity.isAnonymous()){
            authorRankIcon.setVisibility(View.GONE);
            return;
        }
        int level = postEntity.getAuthorEntity().getLevel();
        authorRankIcon.setVisibility(View.VISIBLE);
        authorRankIcon.setImageResource(UserLevel.getLevImageSourse(level));
    }
    
    protected void setupTime(){
        time.setText(postEntity.getPostTime() + " 发表");
    }
    
    protected void setupAuthorName(){
        // Anonymous posts show a fixed label instead of the author's nickname.
        authorName.setText(postEntity.isAnonymous() ? "匿名" : postEntity.getAuthorEntity().getNickName());
    }
    
    protected void setupAvatar(){
        // Anonymous posts load a fixed avatar path instead of the author's icon. ShowZoneListener
        // still receives the real author id, together with the anonymous flag and the author's
        // status.
        BitmapLoader.execute(
                postEntity.isAnonymous() ? "/resources/avatars/anonymous.jpg" : postEntity.getAuthorEntity().getIcon(), 
                this.authorHead, 
                "type_circle_head");
        this.authorHead.setOnClickListener(new ShowZoneListener(
                activity, 
                postEntity.getAuthorEntity().getId(), 
                postEntity.isAnonymous(), 
                1, postEntity.getAuthorEntity().getStatus()));
    }
    
    //话题处理-----------------------------------------------------------------------------------------
    
    private void showTopicLayoutIfNeed() {
        // Business posts and posts whose topic is disabled never show the topic row. In the other
        // branch the row is not made visible here, so it relies on the layout's default
        // visibility.
        if (postEntity.isBusiness() || postEntity.isTopicDisable()) {
            this.topicLayout.setVisibility(View.GONE);
            return;
        }
        
        final int color = activity.getResources().getColor(R.color.font_red);
        final int color_black = activity.getResources().getColor(R.color.font_black);
        
        String topic = postEntity.getTopicTitle();
        
        if (topic == null || topic.trim().equals("")) { //没有专题，不显示
            this.topicLayout.setVisibility(View.GONE);
        } else { //显示话题
            this.topicFromTxt.setText(topic);
            // getTopicDeleted() returns 0 for a live topic, which is shown in black; any other
            // value is shown in red, and onTopicClick then refuses to navigate.
            this.topicFromTxt.setTextColor(postEntity.getTopicDeleted() == 0 ? color_black: color);
            this.topicPostNumTxt.setText("");
            this.topicLayout.setOnClickListener(this);
        }
    }
    
    private void onTopicClick() {
    	// A deleted topic (non-zero flag) only shows a tip. Otherwise the click either reports the
    	// event and opens the topic screen with the topic id and a source marker, or just finishes
    	// this activity, depending on isJumpToNewTopic.
    	if(postEntity.getTopicDeleted()!=0){
    		GmqTip.show(activity, "该圈子已被删除了哦~");
    		return;
    	}
    	
    	if(isJumpToNewTopic){
            ReportClient.report(activity, "circle_detail_click", "source", "article_detail");
    		Intent intent = new Intent();
    		intent.setClass(activity, TopicDetailActivity.class);
    		intent.putExtra("topicId", postEntity.getTopicId());
    		intent.putExtra("from", 1002);
    		activity.startActivity(intent);
    	}else{
    		activity.finish();
    	}
    }
    //话题------------------------------------------------------------------------------------------
    
    
    //增加关注-------------------------------------------------------------------------------------------
    
    /**
     * 在关注处进行登录操作
     */
    public void setupAddFocus(){
        // Logged-out users always get a plain follow button that opens the login dialog. Logged-in
        // users get a button rendered from the state entity, which setupFocusHasLogin reads from
        // extraEntity, so this public method needs the extra data stored first.
        if (!LoginBusiness.getInstance().isLogon()) {
            setupFocusLogout();
        } else {
            setupFocusHasLogin();
        }
    }
    
    protected void setupFocusLogout() {
        addFocusLayout.setVisibility(View.VISIBLE);
        addFocusText.setText("关注");
        addFocusLayout.setOnClickListener(new View.OnClickListener(){
            
            @Override
            public void onClick(View v) {
                GmqLoginDialog.show(activity, null);
            }
        });
    }
    
    private void setupFocusHasLogin() {
        final GmsStateEntity stateEntity = extraEntity.getStateEntity();
        // When renderFocusLayout hides the row, no click listener is installed.
        if(renderFocusLayout(stateEntity)) return;

        addFocusLayout.setOnClickListener(new View.OnClickListener(){
            
            @Override
            public void onClick(View v) {
                final Context context = v.getContext();
                // The current relationship flags are passed to AddFocusLogic. stateEntity is
                // captured by the listener and changed in the callback, so each later tap sends
                // the updated state without reloading anything.
                AddFocusLogic.clickFocus(context, postEntity.getAuthorEntity().getId(), stateEntity.isFriends(), stateEntity.isHasFocused(),
                		stateEntity.isInOtherBlacklist(), stateEntity.isInBlackList(), new AddFocusLogic.FocusRequestCallback() {
					@Override
					public void onSucc(boolean isAdd) {
						// The tip is chosen from the state before the toggle. For example,
						// hasFocused true means this request removed the follow, so the
						// "unfollowed" tip is shown. Only a new follow is reported.
						if(stateEntity.isHasFocused()){
		                    Tip.show(context, "已取消关注~");
		                }else{
		                	Tip.show(context, "关注成功~");
		                	ReportClient.report(context, "follow_request_send", "source", "article");
		                }
		                // Flipped locally after the tip is chosen, then the button is redrawn from
		                // the new value.
		                stateEntity.setHasFocused(!stateEntity.isHasFocused());
		                renderFocusLayout(stateEntity);
					}
					@Override
					public void onFail(int id) {
						GmqTip.showWithRet(context, id);
					}
				});
            }
        });
    }
    
    /**
     * Returns true when the row is hidden: the viewer is the author, the post is anonymous, or the
     * punish state is 2. getAccount() is dereferenced, so it is reached only from paths that have
     * already checked that the user is logged in.
     */
    private boolean renderFocusLayout(GmsStateEntity stateEntity){
        if(postEntity.getAuthorEntity().getId().equals(LoginBusiness.getInstance().getAccount().getUid())
                || postEntity.isAnonymous() || stateEntity.getPunishState() == 2){
            //自己与匿名帖，不出现关注行
            addFocusLayout.setVisibility(View.GONE);
            addFocusLayout.setOnClickListener(null);
            return true;
        }
        addFocusLayout.setVisibility(View.VISIBLE);
        AddFocusLogic.renderFocusBtn(addFocusLayout, addFocusText, stateEntity.isHasFocused(), stateEntity.isFriends());
        return false;
    }
    
    /**
     * 隐藏关注
     */
    public void hideAddFocusLayout() {
        // Hides the row, clears its text and removes its listener, so an earlier follow action
        // cannot fire.
        addFocusLayout.setVisibility(View.GONE);
        addFocusText.setText("");
        addFocusLayout.setOnClickListener(null);
    }
    
    /**
     * Builds the article's list rows in order: a title row, a view/reply count row, then one row
     * for each text or image block. An entity that is neither type adds nothing.
     */
    private static List<RenderEntity> getRenderList(Context context, String postEntityId, ArticleItemEntity articleItemEntity){
    	List<ArticleContentEntity> entityList = articleItemEntity.getContentEntityList();
        List<PictureBrowserDataEntity> pictureBrowserList = new ArrayList<PictureBrowserDataEntity>();
        List<RenderEntity> renderList = new ArrayList<RenderEntity>();
        renderList.add(new DetailTitleRenderEntity(articleItemEntity.getTitle()));
        renderList.add(new DetailArticleInfoRenderEntity(articleItemEntity.getStatusEntity().getViewTimes(), articleItemEntity.getStatusEntity().getReplyTimes()));
        for(int i = 0;i < entityList.size();i ++){
            ArticleContentEntity entity = entityList.get(i);
            if(entity instanceof ArticleStringEntity){
                renderList.add(new DetailStringRenderEntity(((ArticleStringEntity)entity).getContent()));
            }
            if(entity instanceof ArticleImgEntity){
                ArticleImgEntity imgEntity = (ArticleImgEntity)entity;
                // page is the image's index among images only, not among all blocks. For content
                // [text, img, text, img] the two images get pages 0 and 1. Each listener holds the
                // same growing pictureBrowserList, so a tap opens the viewer over every image in
                // the article.
                int page = pictureBrowserList.size();
                
                View.OnClickListener onClickListener = new View.OnClickListener(){
                    
                    @Override
                    public void onClick(View arg0) {
                        new ImageViewerDialog.Builder((Activity)arg0.getContext(), pictureBrowserList, page)
                        .buildPageNum()
                        .buildLike(postEntityId)
                        .buildLongPresss()
                        .create().show();
                    }
                };
                
                // itemType is passed to the picture browser: 3 for a tall long image, 2 for a wide
                // long image, 1 for a GIF and 0 otherwise. The long-image check comes first, so a
                // long GIF is treated as long. A long image with equal width and height takes the
                // wide branch.
                int itemType = 0;
                if(imgEntity.isLong()){
                    if(imgEntity.getWidth() < imgEntity.getHeight()){
                        renderList.add(new DetailLongImgRenderEntity(imgEntity.getWidth(), imgEntity.getHeight(), imgEntity.getImage(), onClickListener));
                        itemType = 3;
                    }else{
                        renderList.add(new DetailHorizontalLongImgEntity(imgEntity.getWidth(), imgEntity.getHeight(), imgEntity.getImage(), onClickListener));
                        itemType = 2;
                    }
                }else if(imgEntity.isGif()){
                    renderList.add(new DetailGifRenderEntity(imgEntity.getWidth(), imgEntity.getHeight(), imgEntity.getImage(), onClickListener));
                    itemType = 1;
                }else{
                    renderList.add(new DetailImgRenderEntity(imgEntity.getWidth(), imgEntity.getHeight(), imgEntity.getImage(), onClickListener));
                    itemType = 0;
                }
                pictureBrowserList.add(createPicBrowserEntity(context, imgEntity, itemType));
            }
        }
        return renderList;
    }
    
    /**
     * 创建BrowserEntity
     */
    private static PictureBrowserDataEntity createPicBrowserEntity(Context context, ArticleImgEntity entity,int itemType){
        // The small URL is used as stored. The big URL is the CDN prefix plus a variant path
        // chosen by the device's size type. The original URL is the CDN prefix, "/" and the raw
        // path; for example, image "a/b.jpg" gives CDN + "/a/b.jpg".
        WebCache cache = WebCacheCfg.getInstance().getWebCache(context, "type_cache_post_small_img");
        String uid = MineInfoModel.instance().getName();
        int sizeType = GmqUrlUtil.getBigPictureSizeType(context);
        String smallImg = entity.getImage_small();
        String bigImg = ServerCfg.CDN + GmqUrlUtil.getSizeUrl(entity.getImage(), sizeType);
        String originalBigImg = ServerCfg.CDN + "/" + entity.getImage();
        return new PictureBrowserDataEntity(smallImg, bigImg, originalBigImg, itemType, 0, cache, uid);

    }
    
    private void setupContent() {
        // Articles hide every other body view and show the inner list. classTypeList names the
        // seven render classes that the adapter can handle, which matches every class
        // getRenderList can emit; a new row class would have to be added to both places.
        if(postEntity instanceof ArticleItemEntity){
        	content.setVisibility(View.GONE);
    		voteView.setVisibility(View.GONE);
    		videoView.setVisibility(View.GONE);
    		defaultContent.setVisibility(View.GONE);
    		articleListView.setVisibility(View.VISIBLE);
    		Class[] classTypeList = new Class[]{
    				DetailTitleRenderEntity.class,
    				DetailArticleInfoRenderEntity.class,
    				DetailStringRenderEntity.class,
    				DetailImgRenderEntity.class,
    				DetailGifRenderEntity.class,
    				DetailLongImgRenderEntity.class,
    				DetailHorizontalLongImgEntity.class
    		};
    		List<RenderEntity> renderList = getRenderList(articleListView.getContext(), postEntity.getId(), (ArticleItemEntity)postEntity);
            articleListAdapter = new CommonBaseAdapter<RenderEntity>(renderList, classTypeList);
            articleListView.setAdapter(articleListAdapter);
            return;
        } else {
        	AbsCustomText contentTmp = null;
        	if(postEntity instanceof TextItemEntity){
        		content.setVisibility(View.VISIBLE);
        		defaultContent.setVisibility(View.GONE);
        		
                TextItemEntity textItemEntity = (TextItemEntity)postEntity;
        		// Cleared first so that text from an earlier post does not remain when getContent
        		// returns null.
        		content.setText("");

    		    if (null != (contentTmp = getContent(textItemEntity))) {
                    content.setText(contentTmp);
                }
                // Text that is empty or only whitespace hides the view, and no long-click listener
                // is attached. Otherwise a long press is forwarded to the callback, if one is set,
                // and is always consumed by returning true.
                if(content.getText().toString().trim().equals("")) {
                    content.setVisibility(View.GONE);
                } else {
                    content.setOnLongClickListener(new View.OnLongClickListener(){
                        @Override
                        public boolean onLongClick(View v) {
                            if(onGmsHeadViewEventCallBack!=null){
                                onGmsHeadViewEventCallBack.onContentLongClick();
                            }
                            return true;
                        }
                    });
                }
        	}else{
        		// Post types without their own renderer get the unsupported-type HTML message;
        		// tapping it starts the upgrade check.
        		content.setVisibility(View.GONE);
        		voteView.setVisibility(View.GONE);
                defaultContent.setVisibility(View.VISIBLE);
                defaultContent.setText(Html.fromHtml(activity.getString(R.string.base_unsuport_post_type)));
                defaultContent.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        GmqUpgradeChecker.getInstance().check(activity);
                    }
                });
                return;
        	}
        	

        }
    }
    
    /**
     * Combines the post's text with a trailing block of @-mentions. If both are missing it returns
     * null; if only one exists it returns that one; if both exist it returns a TextSequence with
     * the text first and the mentions after it.
     */
    private AbsCustomText getContent(TextItemEntity textItemEntity) {
        TextEntity textEntity = textItemEntity.getContentEntity();

        // 内容
        if (null != textEntity && !TextUtils.isEmpty(textEntity.getText())) {
        } else {
            textEntity = null;
        }

        // @的好友
        TextEntity firendsTextEntity = null;
        // The list is dereferenced without a null check, so the entity must always provide a list,
        // which may be empty.
        List<GmsAtFriendsEntity> atFriends = textItemEntity.getAtFriendsList();
        if (atFriends.size() > 0) {
            List<ITextRender> renderList = new LinkedList<ITextRender>();
            StringBuffer buff = new StringBuffer();
            // The mention block starts on a new line, so the first mention's span begins at offset
            // 1.
            buff.append("\n");

            int start = buff.length();
            for (int i = 0, size = atFriends.size(); i < size; ++i) {
                GmsAtFriendsEntity entity = atFriends.get(i);
                
                String atedName = entity.getRemark();
                // The viewer's remark for a friend takes precedence; the user name is the fallback
                // when the remark is empty.
                if (TextUtils.isEmpty(atedName)) {
                    atedName = atFriends.get(i).getUserName();
                }
                atedName = "@" + atedName + " ";
                buff.append(atedName);
                
                final String cid = entity.getUid();
                String linkUrl = getHomeInfoLink(cid);
                
                int color=0xff1999ED;
                // Each span covers "@name " including the trailing space, and start advances to
                // the buffer end. For example, "Ann" and "Bo" give "\n@Ann @Bo ", with spans (1,
                // 5) and (6, 4). Each span links to that user's info card in the fixed colour.
                renderList.add(new ClickTextRender(start, atedName.length(), atedName, linkUrl, color));
                start = buff.length();
            }

            if (buff.length() > 0) {
                firendsTextEntity = new TextEntity(buff.toString(), renderList);
            }
        }

        if (null == textEntity) {
            return firendsTextEntity;
        }

        if (null == firendsTextEntity) {
            return textEntity;
        }

        return new TextSequence.Builder().append(textEntity).append(firendsTextEntity).create();
    }
    
    /**
     * 用户资料卡的内部链接
     */
    private String getHomeInfoLink(String fuid){
        return ActivityURIJumper.getInternalUserInfoCardUrl(fuid);
    }
    
    private void setupPicture(){
    	// Only text posts with a non-empty image list show the picture area. Every other case
    	// hides it and returns.
    	final RelativeLayout picLayout = (RelativeLayout)contentView.findViewById(R.id.pic_layout);
    	
    	if(postEntity instanceof ArticleItemEntity){
    	    picLayout.setVisibility(View.GONE);
            return;
    	}
    	
    	if(postEntity instanceof VideoItemEntity){
    		picLayout.setVisibility(View.GONE);
    		return;
    	}
    	
    	if(!(postEntity instanceof TextItemEntity)){
    		picLayout.setVisibility(View.GONE);
    		return;
    	}
    	
        picLayout.setVisibility(View.VISIBLE);
        TextItemEntity textItemEntity = (TextItemEntity)postEntity;
        List<PostImgEntity> imgList = textItemEntity.getImgEntitys();
        if (imgList == null || imgList.size() ==  0) {
            picLayout.setVisibility(View.GONE);
            return;
        }

        picLayout.setVisibility(View.VISIBLE);
        ImageViewContainer imageViewContainer = new ImageViewContainer(activity);
        imageViewContainer.setOnAfterDefaultImageViewClickListener(new ImageViewContainer.OnAfterDefaultImageViewClickListener() {

			@Override
			public void onClick() {
				reportPictureClick();
			}
		});
        // Old children are removed before the new container is added, so calling setup again does
        // not stack image grids.
        picLayout.removeAllViews();
        picLayout.addView(imageViewContainer);
        // tj is the author's name, or null for anonymous posts, and is passed to the container
        // along with the images and the post id.
        String tj = textItemEntity.isAnonymous() ? null : textItemEntity.getAuthorEntity().getName();
        imageViewContainer.show(imgList, (short) 0, tj, textItemEntity.getId());
    }
    
	private void reportPictureClick() {
		// Sends a GET to the picture-view endpoint with the post id and device id, plus auth and
		// pauth when logged in. No result handling happens here.
		HashMap<String,String> params = new HashMap<String, String>();
		params.put("tid", postEntity.getId());
		params.put("deviceId", IdUtil.getDeviceUniqueId(activity));
		if(loginBusiness.isLogon()) {
			params.put("auth", loginBusiness.getAccount().getAuth());
			params.put("pauth", loginBusiness.getAccount().getPauth());
        }
		NHttpRequestHelper<Void> getting = new NHttpRequestHelper<Void>(activity, null);
		getting.startGetting("/mobi/v6/stream/view_picture.json", params); 
	}
    
    @Override
    public void onClick(View v) {
        // Only the three views registered with this listener arrive here: the liker row, the
        // empty-like text and the topic row. Tapping the empty text triggers the like button's own
        // listener.
        switch (v.getId()) {
            case R.id.like_user_container_layout:
                onLikeListClick();
                break;
                
            case R.id.like_empty_txt:
                likeImageView.performClick();
                break;
            
            case R.id.topicIdLl:
                onTopicClick();
                break;
                
            default:
                break;
        }
    }
    
    private void clickAddFriend(){
        if(addFocusLayout!=null){
            addFocusLayout.performClick();
        }
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // When the result for request code 6037 comes back OK, the follow row is clicked
        // programmatically, which runs whichever listener setupAddFocus installed last.
        if(requestCode==6037 
                && resultCode==Activity.RESULT_OK){
            clickAddFriend();
        }
    }
    
    private void onLikeListClick(){
        // A logged-in user who has not liked the post yet likes it first, then the like list
        // opens. Logged-out users only open the list.
        if(LoginBusiness.getInstance().isLogon()){
            //已经登陆，如果未赞则直接赞  
            if(!postEntity.getMyEntity().isVotedGood()){
                likeImageView.performClick();
            }
            //跳转到点赞列表
            jumpToLikeUserActivity();
        }else{
            jumpToLikeUserActivity();
        }
    }
    
    private void jumpToLikeUserActivity(){
        //跳转到点赞列表
        Intent intent = new Intent();
        // Passes the post id and the current like count to the like-list screen.
        intent.setClass(activity, GmsLoveListActivity.class);
        intent.putExtra("gms_id", postEntity.getId());
        intent.putExtra("love_num", postEntity.getStatusEntity().getGoodTimes());
        activity.startActivity(intent); 
    }
    
    private void showLikeUser(){
        // The row is cleared before the null check, so a null list leaves it empty. The empty-like
        // text is only hidden by addLikePeople, so an empty list leaves that text as it was.
        likeUserContainerLayout.removeAllViews();
        List<ZanPeopleEntity> list = extraEntity.getZanEntities();
        if (list == null) {
            return;
        }
        fixMyLikeClickStatusWhenLogon();
        // Slots are the screen width minus 75dp, divided by 34dp, since each avatar is 30dp plus
        // 2dp margin on each side. For example, a 1080px screen at density 3 gives (1080 - 225) /
        // 102 = 8 slots, so with 10 likers the first 8 are shown and isNumberFull is true.
        int sceenWidth = DeviceInfo.getScreenWidth(activity) - GmqUtil.dp2px(activity, 75);
        int itemWidth = GmqUtil.dp2px(activity, 34);
        int width = sceenWidth / itemWidth;
        if(width <= list.size()){
            isNumberFull = true;
        }else{
            isNumberFull = false;
        }
        if(list.size() > 0){
            for(int i = 0;i < list.size();i ++){
                if(i >= width){
                    break;
                }
                addLikePeople(list.get(i), false);
            }        
            // If the server reported a like count of zero but returned likers, the count is set to
            // the number of likers received.
            if(postEntity != null && postEntity.getStatusEntity() != null && 
                    (postEntity.getStatusEntity().getGoodTimes() == 0)){
                postEntity.getStatusEntity().setGoodTimes(list.size());
            }
        }
    }
    
    /**
     * If the logged-in user's uid is among the likers, the post is marked as liked and the filled
     * icon is shown. It never marks a post as not liked. It reads extraEntity, so it needs the
     * extra data stored first.
     */
    public void fixMyLikeClickStatusWhenLogon() {
        LoginBusiness instance = LoginBusiness.getInstance();
        if (instance.isLogon()) {
            String myUid = instance.getAccount().getUid();
            // 如果已经赞了则不能再赞
            for (ZanPeopleEntity entity : extraEntity.getZanEntities()) {
                if (myUid.equals(entity.id)) {
                    postEntity.getMyEntity().setZan(true);
                    likeImageView.setImageResource(R.drawable.assets_activity_post_good_ed);
                }
            }
        }
    }
    
    private void addLikePeople(ZanPeopleEntity zanPeople, boolean isCache){
        // Adding any avatar swaps the empty placeholder for the avatar row.
        if(likeEmptyTxt.getVisibility() == View.VISIBLE){
            likeEmptyTxt.setVisibility(View.GONE);
        }
        if(likeUserContainerLayout.getVisibility() == View.GONE){
            likeUserContainerLayout.setVisibility(View.VISIBLE);
        }
        int imgSize = GmqUtil.dp2px(activity, 30);
        int padding = GmqUtil.dp2px(activity, 2);
        int paddingItem = GmqUtil.dp2px(activity, 1);
        ImageView imageView = new ImageView(activity);
        imageView.setBackgroundResource(R.drawable.gms_attention_photo);
        imageView.setPadding(paddingItem,paddingItem,paddingItem,paddingItem);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgSize, imgSize);
        params.setMargins(padding, padding, padding, padding);
        imageView.setLayoutParams(params);
        BitmapLoader.execute(zanPeople.icon, imageView, "type_circle_head");
        // isCache adds the avatar at the front, as addMySelfToLikeList does for a fresh like. When
        // the row is already full, the last avatar is removed first so the visible count stays the
        // same. Avatars from the server are appended in list order.
        if(isCache){
            if(isNumberFull){
                int count = likeUserContainerLayout.getChildCount();
                likeUserContainerLayout.removeViewAt(count - 1);
                likeUserContainerLayout.addView(imageView, 0);
            }else{
                likeUserContainerLayout.addView(imageView, 0);
            }
        }else{
            likeUserContainerLayout.addView(imageView);
        }
    }
    //点赞-------------------------------------------------------------------------------------
    
    public void setOnGmsHeadViewEventCallBack(OnGmsHeadViewEventCallBack onGmsHeadViewEventCallBack) {
        this.onGmsHeadViewEventCallBack = onGmsHeadViewEventCallBack;
    }
    
    /**
     * Optional; when it is null, a long press on the content is consumed without any action.
     */
    private OnGmsHeadViewEventCallBack onGmsHeadViewEventCallBack;
    
    public interface OnGmsHeadViewEventCallBack {
        void onContentLongClick();
    }

    /**
     * Adds the current user's avatar at the front after a like, unless the server's liker list
     * already contains that uid. Requires extraEntity to be stored.
     */
    public void addMySelfToLikeList() {
        String myUid = MineInfoModel.instance().getUid();
        String myIcon = MineInfoModel.instance().getIcon();
     // 如果已经赞了则不能再赞
        for (ZanPeopleEntity entity : extraEntity.getZanEntities()) {
            if (myUid.equals(entity.id)) {
                return;
            }
        }
        addLikePeople(new ZanPeopleEntity(myUid, myIcon), true);
    }

    public ImageView getLikeImage() {
        return likeImageView;
    }
    
    private void showTopicOwnerTagIfNeed(PostItemBaseEntity entity) {
        PostAuthorEntity author = entity.getAuthorEntity();

        // Anonymous posts and authors with a non-zero status never show the topic-owner tag.
        // Otherwise it shows only when the author id equals the topic owner id.
        if (entity.isAnonymous() || author.getStatus() != 0) {
            topicOwnerTag.setVisibility(View.GONE);
            return;
        }

        if (author.getId().equals(entity.getTopicOwnerId())) {
            topicOwnerTag.setVisibility(View.VISIBLE);
        } else {
            topicOwnerTag.setVisibility(View.GONE);
        }
    }
    
    private void showVipTagIfNeed(PostItemBaseEntity entity) {
        PostAuthorEntity author = entity.getAuthorEntity();

        // The tag is shown with a click that opens the medal page only for authors who have the
        // medal. Otherwise it is hidden and its listener cleared, so no earlier listener remains.
        if (author.hasMitangMadel()) {
        	vipTag.setVisibility(View.VISIBLE);
        	vipTag.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MineFacade.startMineMiTangMedal(activity);
				}
			});
        } else {
        	vipTag.setVisibility(View.GONE);
            vipTag.setOnClickListener(null);
        }
    }
    
}
