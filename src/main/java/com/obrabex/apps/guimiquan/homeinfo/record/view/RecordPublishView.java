/*
 * Renders one of the user's own posts in the record list, with a progress row, or a failure row
 * offering delete and republish when status is 0. setData takes the date from the record item and
 * keeps the ThreadsEntity in a field. It then calls one setup method per section, and these branch
 * on the thread type (3 vote, 5 video, 6 article, otherwise text with pictures) or on status and
 * progress. The topic title opens the topic detail screen, and the failure row's controls go
 * through PublishCenter with the stored entity, so every handler relies on setData having bound a
 * ThreadsEntity first.
 */
package com.obrabex.apps.guimiquan.homeinfo.record.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VoteItemEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.VoteView;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.threads.common.ImagePublishContainer;
import com.obrabex.apps.guimiquan.threads.common.PublishCenter;
import com.obrabex.apps.guimiquan.threads.common.PublishDisplayUtil;
import com.obrabex.apps.guimiquan.threads.common.ThreadsEntity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.view.CustomProgressBar;
import com.obrabex.libs.common.util.DeviceInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the failure row; onClick dispatches by view id.
 */
public class RecordPublishView extends RecordBaseView implements View.OnClickListener{
	
	private Activity activity = null;
	
	private View view = null;
	
	private TextView timeMonthTxt = null;
	private TextView timeDayTxt = null;
	private ImageView divImg = null;
	
	private View topicTitleContainer = null;
	private TextView topicTitleTxt = null;
	
	private CustomTextView contentTxt = null;
	
    private LinearLayout contentLayout = null;
	private RelativeLayout picContainerLayout = null;
	
	private RelativeLayout articleContentLayout = null;
	private CustomTextView articleTitleTxt = null;
	private CustomTextView articleContentTxt = null;
	private ImageView articleImageView = null;
	
	private VoteView voteView = null;
	
	private View videoLayout = null;
	private ImageView videoPreviewImageView = null;
	private TextView videoTipTxt = null;
	private ImageView videoPlayImageView = null;
	
	private LinearLayout progressLayout = null;
	private CustomProgressBar progressBar = null;
	private TextView progressTxt = null;
	
	private RelativeLayout failureLayout = null;
	private TextView failureTxt = null;
	private ImageButton deleteImageBtn = null;
	private ImageButton republishImageBtn = null;

	/**
	 * Set by setData and read by the setup methods and the click, delete and republish handlers;
	 * it stays null until a ThreadsEntity is bound, and setData returns before replacing it when
	 * the item holds another type.
	 */
	private ThreadsEntity threadsEntity = null;
	
	public RecordPublishView(Activity activity, ViewGroup parentView) {
		this.activity = activity;
		initView(parentView);
	}
	
	private void initView(ViewGroup parentView) {
		// Inflated with attachToRoot false, so parentView supplies only layout parameters and the
		// caller decides where the row is added.
		view = LayoutInflater.from(activity).inflate(R.layout.record_publish_item, parentView, false);
		
		timeMonthTxt = (TextView) view.findViewById(R.id.time_month_txt);
		timeDayTxt = (TextView) view.findViewById(R.id.time_day_txt);
		divImg = (ImageView) view.findViewById(R.id.time_div_img);
		
		topicTitleContainer = view.findViewById(R.id.topic_title_container);
		topicTitleTxt = (TextView) view.findViewById(R.id.topic_title_txt);
		
		contentTxt = (CustomTextView) view.findViewById(R.id.thread_content_txt);
		
		contentLayout = (LinearLayout) view.findViewById(R.id.thread_content_layout);
		
		picContainerLayout = (RelativeLayout) view.findViewById(R.id.thread_pic_container_layout);
		
		articleContentLayout = (RelativeLayout) view.findViewById(R.id.article_layout);
		articleTitleTxt = (CustomTextView) view.findViewById(R.id.article_title_txt);
		articleContentTxt = (CustomTextView) view.findViewById(R.id.article_content_txt);
		articleImageView = (ImageView) view.findViewById(R.id.article_img_view);
		
		voteView = (VoteView) view.findViewById(R.id.vote);
		
		videoLayout = view.findViewById(R.id.video_layout);
		videoPreviewImageView = (ImageView) view.findViewById(R.id.video_preview);
		videoTipTxt = (TextView) view.findViewById(R.id.video_tip_txt);
		videoPlayImageView= (ImageView) view.findViewById(R.id.video_play);
		
		progressBar = (CustomProgressBar) view.findViewById(R.id.progress_bar);
		progressLayout = (LinearLayout) view.findViewById(R.id.publish_progress_layout);
		progressTxt = (TextView) view.findViewById(R.id.progress_txt);
		
		failureLayout = (RelativeLayout) view.findViewById(R.id.publish_failure_layout);
		failureTxt = (TextView) view.findViewById(R.id.republish_failure_txt);
		deleteImageBtn = (ImageButton) view.findViewById(R.id.delete_img_btn);
		republishImageBtn = (ImageButton) view.findViewById(R.id.republish_img_btn);
	}
	
	@Override
	public void setData(UserActiveItemEntity<BaseItemEntity> data, int position) {
		// The active time is multiplied by 1000 as a long before GmqTimeUtil formats it, so month
		// and day come from the record item rather than from the thread.
		timeMonthTxt.setText(GmqTimeUtil.getMonth(data.getActiveTime() * 1000L));
		timeDayTxt.setText(String.valueOf(GmqTimeUtil.getDay(data.getActiveTime() * 1000L)));
		BaseItemEntity baseItemEntity = data.getPassiveObject();
		// Items that do not carry a ThreadsEntity only get the date; the other sections keep
		// whatever the view showed before.
		if (!(baseItemEntity instanceof ThreadsEntity)) {
			return;
		}
		
		threadsEntity = (ThreadsEntity) baseItemEntity;
		// An empty topic id hides the topic title row; the three false flags render the title
		// without a prefix and in the normal color.
		boolean isHideTitle = threadsEntity.getTopicId().equals("");

		RecordRenderer.renderTopicTitle(topicTitleContainer, topicTitleTxt, threadsEntity.getTopicTitle(), false, false, false, isHideTitle);
        topicTitleTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoTopicDetail();
			}
		});
        // The content, bottom, image, vote and video steps set their layouts' visibility on every
        // branch, so a reused row does not keep sections from a previous item of another type.
        setupContent();
		setupBottom();
		setupButton();
		setupProgress();
		showImages();
		setupVote();
		setupVideo();
	}
    
    public void setupContent() {
		// Type 6 content is parsed as a JSON object with a title and a body array of typed blocks.
		if (threadsEntity.getThreadsType() == 6) {
			contentTxt.setVisibility(View.GONE);
			articleContentLayout.setVisibility(View.VISIBLE);
			try {
				JSONObject articleJsonObject = new JSONObject(threadsEntity.getPostContent());
				JSONArray jsonArray = articleJsonObject.getJSONArray("body");
				String content = null;
				// When several txt blocks exist the last one wins: for a body of txt "a", an image
				// block, then txt "b", the preview shows "b"; with no txt block the fixed
				// placeholder text is used.
				for (int i = 0; i < jsonArray.length(); i++) {
					String type = jsonArray.getJSONObject(i).getString("type");
					if (type.equals("txt")) {
						content = jsonArray.getJSONObject(i).getString("content");
					}
				}
				
				articleTitleTxt.setText(new TextEntity(articleJsonObject.getString("title")));
				articleContentTxt.setText(new TextEntity(content == null ? "没有文字" : content));
				// Returning here skips the plain-text path below, which would otherwise refill
				// contentTxt.
				return;
			} catch (JSONException e) {
				// On a parse error control falls through to the plain-text path, which shows the
				// raw post content in contentTxt while the article layout stays visible.
				e.printStackTrace();
			}
		} else {
			contentTxt.setVisibility(View.VISIBLE);
			articleContentLayout.setVisibility(View.GONE);
		}
    	
    	String contentText = threadsEntity.getPostContent();
    	// Null or empty content hides the text view entirely instead of showing a blank line.
    	if(TextUtils.isEmpty(contentText)){
    		contentTxt.setVisibility(View.GONE);
    	}else{
    		contentTxt.setVisibility(View.VISIBLE);
    		contentTxt.setText(new TextEntity(contentText));
    	}
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressWarnings("deprecation")
	private void setupVideo() {
    	if (threadsEntity.getThreadsType() == 5) {
			// Without a video entity or a path there is nothing to preview, so the whole video
			// block is hidden.
			if (threadsEntity.getVideoPostEntity() == null || threadsEntity.getVideoPostEntity().getVideoPaht() == null) {
				videoLayout.setVisibility(View.GONE);
				return;
			}
			
			videoLayout.setVisibility(View.VISIBLE);
			// The preview side is 105dp on screens at most 480 pixels wide, otherwise the
			// record_video_preview_size dimension.
			int width = DeviceInfo.getScreenWidth(activity) <= 480 ? GmqUtil.dp2px(activity, 105) : activity.getResources().getDimensionPixelSize(R.dimen.record_video_preview_size);
			int videoWidth = threadsEntity.getVideoPostEntity().getVideoWidth();
			int videoHeight = threadsEntity.getVideoPostEntity().getVideoHeight();
			// Ratio is width over height, falling back to 1 when either dimension is zero. With a
			// 200 px side, a 640x360 video takes the landscape branch and gets 200x112, a 360x640
			// video gets 112x200, and a zero dimension yields a 200x200 square in either branch.
			double ratio = (videoWidth == 0 || videoHeight == 0) ? 1 : (videoWidth * 1.0) / videoHeight;
			if (videoWidth > videoHeight) {
				videoPreviewImageView.getLayoutParams().width = width;
				videoPreviewImageView.getLayoutParams().height = (int) (width / ratio);
			} else {
				videoPreviewImageView.getLayoutParams().height = width;
				videoPreviewImageView.getLayoutParams().width = (int) (width * ratio) ;
			}
			
			// Below API level 14 no thumbnail is loaded: the box becomes a colored square with the
			// tip text shown and the play icon hidden.
			if (Build.VERSION.SDK_INT < 14) {
				videoPreviewImageView.getLayoutParams().width = width;
				videoPreviewImageView.getLayoutParams().height = width;
				videoPreviewImageView.setBackgroundColor(activity.getResources().getColor(R.color.record_video_preview_bg));
				videoTipTxt.setVisibility(View.VISIBLE);
				videoPlayImageView.setVisibility(View.GONE);
			} else {
				BitmapLoader.executeLocal(threadsEntity.getVideoPostEntity().getVideoPaht(), videoPreviewImageView, "type_no_default_image");	
			}
		} else {
			videoLayout.setVisibility(View.GONE);
		}
    }
 
    private void setupVote() {
    	if (threadsEntity.getThreadsType() == 3) {
    		voteView.setVisibility(View.VISIBLE);
    		// The vote entity is built from the thread id alone, with the current user's uid from
    		// MineInfoModel as its author.
    		VoteItemEntity voteItemEntity = new VoteItemEntity(threadsEntity.getId());
    		voteItemEntity.setAuthorEntity(new PostAuthorEntity(MineInfoModel.instance().getUid(), null, null, 0, 0, false));
    		voteView.render(voteItemEntity);
    		voteView.setEnabled(false);
    	} else {
    		voteView.setVisibility(View.GONE);
    	}
    }
    
    private void showImages() {
    	List<String> fileList = threadsEntity.getFilePathList();
    	// No local files hides both the picture grid and the article cover.
    	if (fileList == null || fileList.size() <= 0)  {
    		picContainerLayout.setVisibility(View.GONE);
    		articleImageView.setVisibility(View.GONE);
    		return;
    	}
    	
    	if (threadsEntity.getThreadsType() == 6) {
    		picContainerLayout.setVisibility(View.GONE);
    		articleImageView.setVisibility(View.VISIBLE);
    		// Article posts show only their first file, as a cover image.
    		BitmapLoader.executeLocal(fileList.get(0) , articleImageView, "type_no_default_image");
    		return;
    	}
    	
    	articleImageView.setVisibility(View.GONE);
    	// Video posts show their preview through setupVideo, so the picture grid stays hidden.
    	if (threadsEntity.getThreadsType() == 5) {
			picContainerLayout.setVisibility(View.GONE);
			return;
		}
		
		if (fileList == null || fileList.size() <= 0)  {
			picContainerLayout.setVisibility(View.GONE);
			return;
		}

		List<PostImgEntity> postImgList = PublishDisplayUtil.genPostImgList(fileList);
		picContainerLayout.setVisibility(View.VISIBLE);
		ImagePublishContainer imageContainer = new ImagePublishContainer(activity);
		// A fresh ImagePublishContainer replaces any earlier child, so rebinding a reused row does
		// not stack grids.
		picContainerLayout.removeAllViews();
		picContainerLayout.addView(imageContainer);
		// Anonymous posts pass a null name; otherwise the current user's name from MineInfoModel
		// is passed to the container.
		String name = threadsEntity.isAnonymous() ? null : MineInfoModel.instance().getName();
		imageContainer.show(postImgList, (short) 1, name, threadsEntity.getId());
		imageContainer.setEnabled(false);
    }
    
    private void setupProgress() {
		setProgress(threadsEntity.getProgress());
	}
    
    private void setupBottom() {
		// Status 0 shows the failure row; any other status shows the progress row.
		if (threadsEntity.getStatus() == 0) {
			failureLayout.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);
		} else {
			failureLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
		}
	}
    
    /**
     * Listeners are set again on every bind; the handlers read threadsEntity at click time, so
     * they act on the most recently bound post.
     */
    private void setupButton() {
    	failureTxt.setOnClickListener(this);
    	deleteImageBtn.setOnClickListener(this);
    	republishImageBtn.setOnClickListener(this);
    }

	@Override
    public View getView() {
    	return view;
    }
    
	@Override
    public View getDivView() {
    	return divImg;
    }

	@Override
	public void onClick(View v) {
		// The failure text and the republish button share one action.
		switch(v.getId()) {
		case R.id.delete_img_btn:
			onDelete();
			break;
		case R.id.republish_failure_txt:
		case R.id.republish_img_btn:
			onRepublish();
			break;
		default:
			break;
		}
	}

	private void gotoTopicDetail() {
		Intent intent = new Intent(activity, TopicDetailActivity.class);
		intent.putExtra("topicId", threadsEntity.getTopicId());
		intent.putExtra("from", 1005);
		activity.startActivity(intent);
	}
	
	/**
	 * The labels are passed swapped ("取消" as the OK text, "确定" as the cancel text), so the
	 * delete in onCancel runs on the button that reads 确定, and onOk on the one that reads 取消.
	 */
	private void onDelete() {
		//v330_我的记录_帖子_失败_删除
		MtaNewCfg.count(activity, "v330_postfail", "delete");
		
		String title = activity.getString(R.string.record_publish_delete_confirm);
		String cancel = "取消";
		String ok = "确定";
		GmqAlertDialog dialog = new GmqAlertDialog(activity, title, cancel, ok, new GmqAlertDialog.Callback() {
			@Override
			public boolean onOk() {
				return true;
			}
			
			@Override
			public void onCancel() {
				// Deletion goes through PublishCenter with the entity stored by setData; this view
				// does not remove its own row.
				PublishCenter.getInstance().delete(threadsEntity);
			}
        });
        dialog.show();
	}
	
	private void setProgress(int progress) {
		progressBar.setProgress(progress);
		// Progress is shown as a whole-number percentage, so 45 becomes "45%", and the bar and
		// label are updated together.
		String progressString = progress + "%";
		progressTxt.setText(progressString);
	}
	
	private void onRepublish() {
		//v330_我的记录_帖子_失败_重发
		MtaNewCfg.count(activity, "v330_postfail", "repeat");
		
		// The publish itself runs in the Runnable handed to FunctionControlBusiness.goPostGms,
		// which decides when and whether it runs.
		FunctionControlBusiness.getInstance().goPostGms(activity, new Runnable() {
			
			@Override
			public void run() {
				// Only an accepted publish resets the bar to 0 and swaps the failure row for the
				// progress row, matching what setupBottom shows for a non-zero status.
				if (PublishCenter.getInstance().publish(threadsEntity)) {
					setProgress(0);
					failureLayout.setVisibility(View.GONE);
					progressLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}
}
