/*
 * Renders a post the current user is publishing as a list row, with its upload progress or a
 * failure bar offering retry and delete. onCreate inflates the layout, caches every child view and
 * takes the MineInfoModel instance. setData then runs a fixed chain of setup steps. Each step
 * reads itemEntity and both fills and shows or hides its own section, so a reused row is fully
 * reset on each bind. Thread type 3 shows a vote, 5 a video preview and 6 an article, and any
 * other type shows text and an image grid. Author name, avatar and VIP tag come from MineInfoModel
 * rather than from the entity.
 */
package com.obrabex.apps.guimiquan.topic.detail.view;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.business.FunctionControlBusiness;
import com.obrabex.apps.guimiquan.common.customText.CustomTextView;
import com.obrabex.apps.guimiquan.common.customText.TextEntity;
import com.obrabex.apps.guimiquan.common.entity.PostAuthorEntity;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.common.entity.PostLocationEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VoteItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.BaseItemView;
import com.obrabex.apps.guimiquan.commonitem.view.VoteView;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.threads.common.ImagePublishContainer;
import com.obrabex.apps.guimiquan.threads.common.PublishCenter;
import com.obrabex.apps.guimiquan.threads.common.PublishDisplayUtil;
import com.obrabex.apps.guimiquan.threads.common.ThreadsEntity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.apps.guimiquan.video.play.VideoEntity;
import com.obrabex.apps.guimiquan.video.play.VideoListItemView;
import com.obrabex.apps.guimiquan.view.CustomProgressBar;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicPublishView extends BaseItemView<ThreadsEntity> {
	private VideoListItemView   videoView; 
	private ImageView vipTag;
	private VoteView     voteView;
	private TextView topicOwnerTag;
	private MineInfoModel   mineModel;
	/**
	 * Distance limits in meters for getDistatce: results under 1000 get the within-1 km label, and
	 * results over 100000 show nothing.
	 */
	private static int  maxDistance     = 100000;
	private static int  minDistance     = 1000;
	private ImageView authorHead;
	private TextView authorName;
	private TextView time;
	private CustomTextView content;
	private LinearLayout contentLayout;
	private LinearLayout locationLayout;
	private TextView addressTxt;
	private TextView distanceTxt;
	private RelativeLayout picContainerlayout;
	private LinearLayout progressLayout;
	private CustomProgressBar progressBar;
	private TextView progressTxt;
	private RelativeLayout failureLayout;
	private TextView failureTxt;
	private ImageButton deleteImageBtn;
	private ImageButton republishImageBtn;
	
	private RelativeLayout articleContentLayout;
	private CustomTextView articleTitleTxt;
	private CustomTextView articleContentTxt;
	private ImageView articleImageView;
	
	public TopicPublishView(Activity activity, String objName, ViewGroup parent) {
		super(activity, objName, parent);
	}

	@Override
	protected void onCreate() {
		setContentView(R.layout.topic_text_item_view);
		initView();
		mineModel = MineInfoModel.instance();
	}
	
	private void initView() {
		
		// Returning true consumes any touch that no child handled, so the root view's own click
		// and long-press handling never runs for this row.
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		authorHead = (ImageView) contentView.findViewById(R.id.authorIcon);
		authorName = (TextView) contentView.findViewById(R.id.authorName);
		topicOwnerTag = (TextView) contentView.findViewById(R.id.topic_owner_tag);
		vipTag = (ImageView) contentView.findViewById(R.id.vipTag);
		time = (TextView) contentView.findViewById(R.id.time);
		content = (CustomTextView) contentView.findViewById(R.id.content);
		contentLayout = (LinearLayout) contentView.findViewById(R.id.content_layout);
		articleContentLayout = (RelativeLayout) contentView.findViewById(R.id.article_content_layout);
		articleTitleTxt = (CustomTextView) contentView.findViewById(R.id.article_title_txt);
		articleContentTxt = (CustomTextView) contentView.findViewById(R.id.article_content_txt);
		articleImageView = (ImageView) contentView.findViewById(R.id.article_image_view);
		
		picContainerlayout = (RelativeLayout) contentView.findViewById(R.id.pic_container);
		locationLayout = (LinearLayout) contentView.findViewById(R.id.location_layout);
		addressTxt = (TextView) contentView.findViewById(R.id.address);
		distanceTxt = (TextView) contentView.findViewById(R.id.distance);
		
		progressLayout = (LinearLayout) contentView.findViewById(R.id.progress_layout);
		progressBar = (CustomProgressBar) contentView.findViewById(R.id.progress_bar);
		progressTxt = (TextView) contentView.findViewById(R.id.progress_txt);
		
		failureLayout = (RelativeLayout) contentView.findViewById(R.id.failure_layout);
		failureTxt = (TextView) contentView.findViewById(R.id.failure_txt);
		deleteImageBtn = (ImageButton) contentView.findViewById(R.id.delete_img_btn);
		republishImageBtn = (ImageButton) contentView.findViewById(R.id.republish_img_btn);
		voteView = (VoteView) contentView.findViewById(R.id.vote_view);
		videoView = (VideoListItemView)contentView.findViewById(R.id.topic_video_item_view);
		
		contentView.findViewById(R.id.bottom_layout).setVisibility(View.GONE);
	}
	
	@Override
	protected void setData() {
		showTopicOwnerTagIfNeed();
		showVipTagIfNeed();
		setupName();
		setupAvatar();
		setupTime();
		setupContent();
		setupBottom();
		setupButton();
		setupProgress();
		setLocationInfo();
		showImages();
		setupVote();		
		setupVideo();
	}
	
	private void setupVideo(){
		if(itemEntity.getThreadsType() == 5){
			videoView.setVisibility(View.VISIBLE);
			// only read the preview image's size, not its pixels
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			
			BitmapFactory.decodeFile(itemEntity.getVideoPostEntity().getPreviewpath(), options);

			// Duration is recordTime in milliseconds rounded up to whole seconds, e.g. 1500 ms
			// gives ceil(1.5) = 2. Width and height come from the bounds-only decode above.
			VideoEntity videoEntity = new VideoEntity(null, null, "file://" + itemEntity.getVideoPostEntity().getPreviewpath(),options.outWidth, options.outHeight, (long)Math.ceil(itemEntity.getVideoPostEntity().getRecordTime() * 1.0 / 1000));
			videoView.setup(videoEntity, false);
			// The preview is display-only: disabled, with time and full-screen controls hidden.
			videoView.setEnabled(false);
			videoView.hideTime();
			videoView.hideFullScreen();
		}
		else
		{
			videoView.setVisibility(View.GONE);
		}
	}
	
	private void setupVote(){
		if(itemEntity.getThreadsType() == 3){
			voteView.setVisibility(View.VISIBLE);
			VoteItemEntity voteItemEntity = new VoteItemEntity(itemEntity.getId());
			// The vote is rendered with the current user's uid as author. The other author fields
			// are left null or zero.
			voteItemEntity.setAuthorEntity(new PostAuthorEntity(MineInfoModel.instance().getUid(), null, null, 0, 0, false));
			voteView.render(voteItemEntity);
			voteView.setEnabled(false);
		}
		else
		{
			voteView.setVisibility(View.GONE);
		}
	}
	
	private void setLocationInfo() {
		// A null or blank address hides the whole location row and clears any distance left from a
		// previous bind.
		if(itemEntity.getAddress() == null || itemEntity.getAddress().trim().equals("")){
			distanceTxt.setText("");
			locationLayout.setVisibility(View.GONE);
		}else{
			locationLayout.setVisibility(View.VISIBLE);
			String address = itemEntity.getAddress();
			addressTxt.setText(address);
			
			LocationManager locationManager = LocationManager.getInstance();
			// init runs before getLastLocation so the manager has the activity context.
			locationManager.init(activity);
			VLocation lastLocation = locationManager.getLastLocation();
			double srcLat = Double.parseDouble(itemEntity.getLat()),
				   srcLon = Double.parseDouble(itemEntity.getLng());
			// Zero latitude or longitude is treated as no stored position. With no last fix the
			// address still shows but the distance stays blank.
			if(lastLocation == null || srcLat == 0.0d || srcLon == 0.0d){
				distanceTxt.setText("");
				return ;
			}
			double endLat = lastLocation.getLat(),
				   endLon = lastLocation.getLon();
			distanceTxt.setText(getDistatce(srcLat,srcLon,endLat,endLon));
		}
	}
	
	private void setupProgress() {
		int progress = itemEntity.getProgress();
		setProgress(progress);
	}
	
	private void setProgress(int progress) {
		progressBar.setProgress(progress);
		progressTxt.setText(progress + "%");
	}

	private void setupBottom() {
		// Status 0 shows the failure bar; any other status shows the progress bar.
		if (itemEntity.getStatus() == 0) {
			failureLayout.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);
		}else {
			failureLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
		}
	}

	public void setupName() {
		if (itemEntity.isAnonymous()) {
			authorName.setText("匿名");
		}else {
			authorName.setText(mineModel.getName());
		}
	}
	
	public void setupAvatar() {
		// Anonymous posts use a fixed server avatar path; otherwise the current user's icon is
		// used. Either one is loaded as a circular head image.
		String avatarUrl = itemEntity.isAnonymous() ? "/resources/avatars/anonymous.jpg" : mineModel.getIcon();
		BitmapLoader.execute(avatarUrl, authorHead, "type_circle_head");
	}

	private void setupTime() {
		String strTime = GmqTimeUtil.getGmqDefaultTimeString(itemEntity.getTime()) + " 发表";
		time.setText(strTime);
	}

	private void setupContent() {
		// Type 6 content is JSON with a "title" and a "body" array of typed blocks. Only the last
		// block of type "txt" is kept: for txt "a", an image block, then txt "b", the text is "b".
		// With no txt block, the placeholder text is shown.
		if(itemEntity.getThreadsType() == 6){
			contentLayout.setVisibility(View.GONE);
			articleContentLayout.setVisibility(View.VISIBLE);
			try {
				JSONObject object = new JSONObject(itemEntity.getPostContent());
				
				JSONArray array = object.getJSONArray("body");
				String textContent = null;
				for(int i = 0; i < array.length(); i++){
					if(array.getJSONObject(i).getString("type").equals("txt")){
						textContent = array.getJSONObject(i).getString("content");
					}
				}
				articleTitleTxt.setText(new TextEntity(object.getString("title")));
				articleContentTxt.setText(new TextEntity(textContent == null ? "没有文字" : textContent));
				// Returning here skips the plain-text path below. On a JSONException the code
				// instead falls through, setting the raw string as plain content while the article
				// layout stays visible.
				return;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else{
			contentLayout.setVisibility(View.VISIBLE);
			articleContentLayout.setVisibility(View.GONE);
		}
		String strContent = itemEntity.getPostContent();
		if (!TextUtils.isEmpty(strContent)) {
			content.setVisibility(View.VISIBLE);
			TextEntity textEntity = new TextEntity(strContent);
			content.setText(textEntity);
		}else {
			content.setVisibility(View.GONE);
		}
	}
	
	private void setupButton() {
		// Listeners are set on every bind and all route to onClick below.
		failureTxt.setOnClickListener(this);
		deleteImageBtn.setOnClickListener(this);
		republishImageBtn.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.delete_img_btn:
			onDelete();
			break;
		// Tapping the failure text and tapping the republish button both retry the publish.
		case R.id.failure_txt:
		case R.id.republish_img_btn:
			onRepublish();
			break;
		default:
			break;
		}
	}

	private void onDelete() {
		// An analytics count is recorded before the confirm dialog opens.
		MtaNewCfg.count(activity, "v330_postfail", "delete");
		GmqAlertDialog dialog = new GmqAlertDialog(activity,
												   activity.getString(R.string.deletefailurePublish),
				 								   "取消",
				 								   "确定",
												   new GmqAlertDialog.Callback() {
													@Override
													public boolean onOk() {
														return true;
													}
													@Override
													public void onCancel() {
														// PublishCenter.delete is called from the onCancel
														// callback; onOk does nothing but return true.
														PublishCenter.getInstance().delete(itemEntity);
													}
												   });
		dialog.show();
	}

	private void onRepublish() {
		MtaNewCfg.count(activity, "v330_postfail", "repeat");
		// The retry runs inside the Runnable handed to goPostGms.
		FunctionControlBusiness.getInstance().goPostGms(activity, new Runnable() {			
			@Override
			public void run() {
				boolean isSuccess = PublishCenter.getInstance().publish(itemEntity);
				// On success the row switches to a progress bar at 0% in place, without a rebind.
				// If publish returns false, the failure bar stays.
				if(isSuccess){
					setProgress(0);
					failureLayout.setVisibility(View.GONE);
					progressLayout.setVisibility(View.VISIBLE);
				}
			}
		});		
	}
	
	private String getDistatce(double srcLatitude,double srcLongitude,double endLatitude, double endLongitude){ 
		// The library method takes latitudes first and then longitudes, so arguments are reordered
		// here. Its result in kilometers is turned into whole meters.
		int distance = (int)(PostLocationEntity.getDistatce(srcLatitude, endLatitude, srcLongitude, endLongitude)*1000.0D);
		if(distance < minDistance ){
			return "1.0公里以内";
		}else if(distance > maxDistance){
			return "";
		}
		else{
			// Truncates to one decimal in kilometers. For example, 12345 m gives 12345/1000*10 =
			// 123.45, which truncates to 123 and returns 12.3 km. Exactly 1000 m gives 1.0 and
			// exactly 100000 m gives 100.0.
			double distance100 = ((double)((int)(distance/1000.0d*10)))/10.0D;
			return distance100 + "公里";			
		}
		
	}
	
	private void showImages() {
		List<String> picList = itemEntity.getFilePathList();
		// No image paths hides both the grid and the article image.
		if (null == picList || picList.size() <= 0) {
			picContainerlayout.setVisibility(View.GONE);
			articleImageView.setVisibility(View.GONE);
		}else{
			if(itemEntity.getThreadsType() == 6){
				picContainerlayout.setVisibility(View.GONE);
				articleImageView.setVisibility(View.VISIBLE);
				
				// Articles show only the first path, loaded from local storage with no default
				// placeholder.
				BitmapLoader.executeLocal(picList.get(0), articleImageView, 
						"type_no_default_image");
		
			} else {
				articleImageView.setVisibility(View.GONE);
				List<PostImgEntity> imgEntityList = PublishDisplayUtil.genPostImgList(picList);
				
				articleImageView.setVisibility(View.GONE);
				picContainerlayout.setVisibility(View.VISIBLE);
				ImagePublishContainer imageContainer = new ImagePublishContainer(activity);
				// A new ImagePublishContainer replaces the old one on every bind. removeAllViews
				// keeps grids from piling up in a reused row.
				picContainerlayout.removeAllViews();
				picContainerlayout.addView(imageContainer);
				// Anonymous posts pass a null user name to the grid.
				String userName = itemEntity.isAnonymous() ? null : mineModel.getName();
				String threadsLocalId = itemEntity.getId();
				imageContainer.show(imgEntityList, (short) 0, userName, threadsLocalId);
				imageContainer.setEnabled(false);
			}
		}
	}
	
	/**
	 * 显示帖主标志
	 */
	private void showTopicOwnerTagIfNeed(){
		// The owner tag is only possible inside TopicDetailActivity; in any other host it is
		// hidden.
		if(activity instanceof TopicDetailActivity == false){
			this.topicOwnerTag.setVisibility(View.GONE);
			return;
		}
		
		TopicDetailActivity topicDetailActivity = (TopicDetailActivity)activity;
		TopicItemEntity itemEntity = topicDetailActivity.getTopicItemEntity();
		// The local itemEntity is the topic, while this.itemEntity is the post. An empty current
		// uid or an anonymous post hides the tag.
		if(TextUtils.isEmpty(mineModel.getUid()) || this.itemEntity.isAnonymous()
				){
			this.topicOwnerTag.setVisibility(View.GONE);
			return;
		}
		
		// The tag shows when the current user is the author of the topic, not of this post.
		if(mineModel.getUid().equals(itemEntity.getAuthorEntity().getId())){
			this.topicOwnerTag.setVisibility(View.VISIBLE);
		}else{
			this.topicOwnerTag.setVisibility(View.GONE);
		}
	}
	
	
	private void showVipTagIfNeed() {
		// The VIP tag shows only when the medal flag is exactly 1.
		if (mineModel.getHasMitangMedal() == 1) {
			this.vipTag.setVisibility(View.VISIBLE);
		}else {
			this.vipTag.setVisibility(View.GONE);
		}
	}
}
