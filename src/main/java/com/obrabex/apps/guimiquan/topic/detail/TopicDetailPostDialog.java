/*
 * Shows a full-width dialog offering post types: text, picture, vote, video and, when from is 1,
 * topic creation. Its option rows slide up from below on show and slide on past the top on back.
 * Picking text, picture, vote or topic stores a code in PostHandler and starts the exit animation.
 * When the text row's animator ends at the exit position, the handler receives that code, launches
 * the matching screen and dismisses the dialog 35 ms later. Video sends its code at once, with no
 * animation. Permission to post video is settled at construction from a whitelist and the user's
 * level, checked against a minimum supplied by the backend.
 */
package com.obrabex.apps.guimiquan.topic.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.mix.BackendCfgMix;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.appEnterRequester.VideoPermissionRequester;
import com.obrabex.apps.guimiquan.common.business.FunctionControlBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.post.common.PostConstant;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.threads.photo.PhotoPublishActivity;
import com.obrabex.apps.guimiquan.topic.add.TopicPermissionCheckActivity;
import com.obrabex.apps.guimiquan.video.VideoRecordActivity;
import com.obrabex.apps.guimiquan.video.play.VideoPlayManager;
import com.obrabex.libs.common.ui.DialogFactory;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.FileUtil;
import com.obrabex.libs.common.util.NetUtil;

import java.util.Properties;

public class TopicDetailPostDialog implements View.OnClickListener {

	private LinearLayout postWordLayout;
	private LinearLayout postPicLayout;
	private LinearLayout postVoteLayout;
	private LinearLayout postVideoLayout;
	private LinearLayout postTopicLayout;
	private TextView videoTipText;
	
	private ObjectAnimator postWordAnimator;
	private ObjectAnimator postPicAnimator;
	private ObjectAnimator postVoteAnimator;
	private ObjectAnimator postVideoAnimator;
	private ObjectAnimator postTopicAnimator;
	private Activity activity;
	/**
	 * Distance that places every option row just below the visible area; the rows animate between
	 * this value, 0 and its negative.
	 */
	private int translationY;
	private View view;
	private Dialog dialog;
	private PostHandler postHandler;
	private String topic;
	private String topicId;
	/**
	 * True from the start of the exit animation until it ends, so repeated back presses or taps do
	 * not restart it.
	 */
	private boolean isBacking = false;
	private boolean isQulifiedToPostVideo;
	/**
	 * Set by either backend callback; it ends the wait loop in checkIfQualifiedToPostVideo.
	 */
	private boolean isFinishGetVideoPost = false;
	/**
	 * Minimum level for video posting, shown in the not-qualified text; it starts at 2 and is
	 * replaced by the backend value on success.
	 */
	private int levelLimit = 2;
	/**
	 * A value of 1 shows the topic row and tags statistics as "home"; 2 tags them as "topic".
	 */
	private int from;
	
	public TopicDetailPostDialog(
			Activity activity, 
			String topic, 
			String topicId, 
			int from) {
		this.activity = activity;
		this.topic = topic;
		this.topicId = topicId;
		this.from = from;
		init();
	}
	
	
	/**
	 * initView must run first because both the position setup and the animator setup read the
	 * inflated rows.
	 */
	private void init() {
		initView();
		setupViewInitialPosition();
		setupAnimator();
		postHandler = new PostHandler();
		dialog = DialogFactory.createCenterDialog(activity, view, R.style.no_title_light_dialog, LayoutParams.MATCH_PARENT, 0, true);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean ret = true;
				// Only the key-up of BACK is consumed and starts the exit; the key-down and every
				// other key return false and get default handling.
				if (KeyEvent.KEYCODE_BACK == keyCode  && KeyEvent.ACTION_UP == event.getAction()) {
					onBack();
				}
				else {
					ret = false;
				}
				return ret;
			}
		});
	}


	private void initView() {		
		// Runs before inflation so that isQulifiedToPostVideo and levelLimit are settled before
		// any tip text is chosen.
		checkIfQualifiedToPostVideo();
		view = LayoutInflater.from(activity).inflate(R.layout.dlg_post_thread, null);
		postWordLayout = (LinearLayout)view.findViewById(R.id.post_word);
		postPicLayout = (LinearLayout)view.findViewById(R.id.post_pic);
		postVoteLayout = (LinearLayout)view.findViewById(R.id.post_vote);
		postVideoLayout = (LinearLayout)view.findViewById(R.id.post_video);
		postTopicLayout = (LinearLayout) view.findViewById(R.id.post_topic);
		if(from ==1){
			postTopicLayout.setVisibility(View.VISIBLE);
		}
		videoTipText = (TextView)view.findViewById(R.id.post_video_tip_tv);
		videoTipText.setVisibility(View.GONE);
		postWordLayout.setOnClickListener(this);
		postPicLayout.setOnClickListener(this);
		postVoteLayout.setOnClickListener(this);
		postVideoLayout.setOnClickListener(this);
		postTopicLayout.setOnClickListener(this);
	}
	
	
	private void checkIfQualifiedToPostVideo() {
		boolean qualifiedLevel;
		boolean isInWhiteList;
		isInWhiteList = isInVideoWhiteList();
		// Provisional answer using the default limit of 2; it stands if the backend does not
		// answer within the wait below.
		qualifiedLevel = MineInfoModel.instance().getLevel() >= 2;
		isQulifiedToPostVideo = qualifiedLevel || isInWhiteList;
		// Whitelisted users qualify regardless of level, so the backend lookup is skipped for
		// them.
		if (!isInWhiteList) {
			long startTime = System.currentTimeMillis();
			BackendCfgCenter.getInstance(activity).get(1, new BackendCfgCenter.Callback() {
				@Override
				public void onSucc(int id, IBackendCfg backendCfg) {
					boolean qualifiedLevel = false;
					BackendCfgMix bcm = (BackendCfgMix)backendCfg;
					BackendCfgMix.Maintence maintence = bcm.getMaintence();
					// For example, level 3 against a videoLevelLowest of 4 is not qualified unless
					// the user is whitelisted.
					qualifiedLevel = MineInfoModel.instance().getLevel() >= maintence.videoLevelLowest ? true : false;
					levelLimit = maintence.videoLevelLowest;
					boolean isInWhiteList = isInVideoWhiteList();
					isQulifiedToPostVideo = qualifiedLevel || isInWhiteList;
					isFinishGetVideoPost = true;
				}
				
				@Override
				public void onFail(int id) {
					// Falls back to the same limit of 2 used before the lookup and leaves
					// levelLimit unchanged.
					boolean qualifiedLevel = false;
					final int DEFALUT_LEVEL_LIMIT = 2;
					qualifiedLevel = MineInfoModel.instance().getLevel() >= DEFALUT_LEVEL_LIMIT ? true : false;
					boolean isInWhiteList = isInVideoWhiteList();
					isQulifiedToPostVideo = qualifiedLevel || isInWhiteList;
					isFinishGetVideoPost = true;
				}
			});
			
			// wait up to 800 ms for the backend config result
			while (!isFinishGetVideoPost && (System.currentTimeMillis() - startTime < 800L)) {
								 
			}
		}
	}


	private boolean isInVideoWhiteList() {
		VideoPermissionRequester requester = new VideoPermissionRequester(activity);
		return requester.isInWhiteList();
	}
	
	private void setupViewInitialPosition() {
		// Passing 0 for both specs measures in UNSPECIFIED mode, which gives the row's natural
		// height before layout.
		postWordLayout.measure(0, 0);
		// Half the screen height plus one row height; a 1920 px screen and a 200 px row give 960 +
		// 200 = 1160.
		translationY = DeviceInfo.getScreenHeight(activity) / 2  + postWordLayout.getMeasuredHeight();
		ViewHelper.setTranslationY(postWordLayout, translationY);
		ViewHelper.setTranslationY(postPicLayout, translationY);
		ViewHelper.setTranslationY(postVoteLayout, translationY);
		ViewHelper.setTranslationY(postVideoLayout, translationY);
		ViewHelper.setTranslationY(postTopicLayout,translationY);
	}
	
	private void setupAnimator() {	
		postWordAnimator = ObjectAnimator.ofFloat(postWordLayout, "translationY", translationY, 0);
		postPicAnimator = ObjectAnimator.ofFloat(postPicLayout, "translationY", translationY, 0);
		postVoteAnimator = ObjectAnimator.ofFloat(postVoteLayout, "translationY", translationY, 0);
		postVideoAnimator = ObjectAnimator.ofFloat(postVideoLayout, "translationY", translationY, 0);
		postTopicAnimator = ObjectAnimator.ofFloat(postTopicLayout, "translationY", translationY, 0);
		
		// Picture and topic rows start at once while the other three wait 100 ms, so the rows
		// arrive staggered. The text row therefore ends last, tied with vote and video, which is
		// why only its animator carries the listener.
		postWordAnimator.setDuration(200).setStartDelay(100);
		postPicAnimator.setDuration(200);
		postVoteAnimator.setDuration(200).setStartDelay(100);
		postVideoAnimator.setDuration(200).setStartDelay(100);
		postTopicAnimator.setDuration(200);
		
		postWordAnimator.addListener(new AnimatorListenerAdapter() {		
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// Ending at the exit position means the user picked an option or backed out; the
				// handler then runs whatever code setMsg stored, and 0 means dismiss only.
				if (ViewHelper.getTranslationY(postWordLayout) == -translationY) {
					isBacking = false;
					postHandler.sendMsg();
				}
				// Ending at 0 means the entrance has finished, and only from then on does a tap on
				// the background start the exit.
				if (ViewHelper.getTranslationY(postWordLayout) == 0) {
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onBack();
						}
					});
					
					// The video hint shows until the video button has been clicked once, which
					// onPostVideoClick records in preferences.
					if(!SharedPerferencesUtils.initPerferencesUtils(activity).getVideoPostButtonClick()){
						videoTipText.setVisibility(View.VISIBLE);
						if (isQulifiedToPostVideo) {							
							if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
					            videoTipText.setText(R.string.new_func_tip_android_ver_too_low);
					        }else{
					            videoTipText.setText(R.string.post_video_tip);
					        }
						} else {
							// The limit number is placed in front of the localized string.
							videoTipText.setText(levelLimit + activity.getString(R.string.likeviewpager_item_video_pre_toast) );
						}
					}
				}
			}
		});
	}
	
	
	public void onBack() {
		if (!isBacking) {
			isBacking = true;
			// Retargets the same animators to run from 0 up past the top; at the end the text
			// row's listener sees -translationY and fires the pending post.
			postWordAnimator.setFloatValues(0, -translationY);
			postPicAnimator.setFloatValues(0, -translationY);
			postVoteAnimator.setFloatValues(0, -translationY);
			postVideoAnimator.setFloatValues(0, -translationY);
			postTopicAnimator.setFloatValues(0, -translationY);
			postWordAnimator.start();
			postPicAnimator.start();
			postVoteAnimator.start();
			postVideoAnimator.start();
			postTopicAnimator.start();
		}
	}
	
	public void show() {
		// Stops any playing video before the dialog covers the screen.
		VideoPlayManager.stopAll();
		dialog.show();
		postWordAnimator.start();
		postPicAnimator.start();
		postVoteAnimator.start();
		postVideoAnimator.start();
		postTopicAnimator.start();
	}
	
	public TopicDetailPostDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
		dialog.setOnDismissListener(listener);
		return this;
	}
	
	private class PostHandler extends Handler {
		
		/**
		 * Code of the action to run when sendMsg is called; 0 matches no case, so only the dismiss
		 * happens.
		 */
		private int msg = 0;
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// 发文字
				ActivityJump.startThreadsIndexActivity(activity, PostConstant.THREADS_TYPE_VALUE_NORMAL, topic,topicId,from);
				break;
			case 2:
				// 发图片
				PhotoPublishActivity.start(activity, topicId, topic,from);
				break;
			case 3:
				// 发投票
				ActivityJump.startThreadsIndexActivity(activity, PostConstant.THREADS_TYPE_VALUE_VOTE, topic,topicId,from);
				break;
			case 4:
				// 发视频
				VideoRecordActivity.start(activity, topicId, topic,from);
				break;
			case 5:
				goTopicPermissionCheck();
				break;
			default:
				break;
			}	
		
			// Dismisses 35 ms after handling any code, including 0, so the dialog closes after the
			// target screen has been asked to start.
			this.postDelayed(new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
				}
			}, 35);
		}
		
		public void setMsg(int msg) {
			this.msg = msg;
		}
		
		public void sendMsg() {
			// Sends the current code as message.what; the value is captured at send time, so a
			// later setMsg does not change a queued message.
			this.sendEmptyMessage(msg);
		}
		
	};


	
	@Override
	public void onClick(final View v) {
		// The chosen action runs inside a Runnable handed to goPostGms; every choice first reports
		// "all" and then its own type.
		FunctionControlBusiness.getInstance().goPostGms(activity, new Runnable() {
			@Override
			public void run() {
				reportMta("all");
				switch (v.getId()) {
				case R.id.post_word:
					// 发文字
					onPostWordClick();
					break;
				case R.id.post_pic:
					// 发图片
					onPostPicClick();
					break;
				case R.id.post_vote:
					onPostVoteClick();
					break;
				case R.id.post_video:
					onPostVideoClick();
					break;
				case R.id.post_topic:
					onPostTopicClick();
					break;
				default:
					break;
				}
			}
		}); 
	}

	protected void onPostTopicClick() {
		// Code 5 makes the end of the exit animation open the permission check screen.
		postHandler.setMsg(5);
		ReportClient.report(activity, "circle_create");
		onBack();
	}


	private void onPostVideoClick() {
		reportMta("video");
		// Returns before the click is recorded, so the hint stays visible while storage is not
		// ready.
		if(!FileUtil.isSDCardReady()){
			//容量不足提示
			Tip.show(activity, "容量不足");
			return;
		}
		SharedPerferencesUtils.initPerferencesUtils(activity).setVideoPostButtonClick();
		videoTipText.setVisibility(View.GONE);		
		if (isQulifiedToPostVideo) {
			// Qualified users on Android versions older than Ice Cream Sandwich get a
			// version-too-low notice instead of the recorder.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				notQualifiedTipDialogShow(activity.getString(R.string.new_func_tip_android_ver_too_low));				
			}else{
				// Any network type other than 1 asks for confirmation first; declining leaves the
				// dialog open.
				if(NetUtil.getNetworkType(activity) != 1) {
					new GmqAlertDialog(activity, "您当前网络环境较慢，确认发布？", "是", "否", new GmqAlertDialog.Callback() {
						@Override
						public boolean onOk() {
							gotoVideoActivity();
							return true;
						}
						
						@Override
						public void onCancel() {
							
						}
					}).show();
				}else {
					gotoVideoActivity();
				}
			}
		}else {
			notQualifiedTipDialogShow(levelLimit + activity.getString(R.string.likeviewpager_item_video_pre_toast));
		}
	}

	/**
	 * Builds a separate small centered dialog sized from dimension resources; both of its buttons
	 * only close it.
	 */
	private void notQualifiedTipDialogShow(String string) {
		View contentView = LayoutInflater.from(activity).inflate(R.layout.dlg_new_func_tip, null);
		final int WIDTH = activity.getResources().getDimensionPixelSize(R.dimen.dlg_new_func_tip_width);
		final int HEIGHT = activity.getResources().getDimensionPixelSize(R.dimen.dlg_new_func_tip_height);
		
		contentView.findViewById(R.id.mainLayout).getLayoutParams().height = HEIGHT;
		contentView.findViewById(R.id.mainLayout).getLayoutParams().width = WIDTH;
		
		TextView tipTv = (TextView) contentView.findViewById(R.id.tipTv);
		tipTv.setText(string);
		final Dialog dialog = DialogFactory.createCenterDialog(activity, contentView, R.style.no_title_light_dialog, LayoutParams.WRAP_CONTENT, 0.5f, true);
		
		contentView.findViewById(R.id.moreBt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		contentView.findViewById(R.id.konwBt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}


	/**
	 * Sends code 4 at once with no exit animation, then resets the code to 0 so that a later back
	 * press only dismisses.
	 */
	private void gotoVideoActivity() {
		ReportClient.report(activity, "article_post_video");
		// 发视频
		postHandler.setMsg(4);
		postHandler.sendMsg();
		postHandler.setMsg(0);
	}

	private void onPostVoteClick() {
		reportMta("vote");
		ReportClient.report(activity, "article_post_vote");
		// 发投票
		postHandler.setMsg(3);
		onBack();
	}

	private void onPostPicClick() {
		reportMta("picture");
		if(!FileUtil.isSDCardReady()){
			//容量不足提示
			Tip.show(activity, "容量不足");
			return;
		}
		// 1024 * 1024 * 10 = 10,485,760 bytes, so 10 MB of external space is required.
		if(DeviceInfo.getExternalAvailableSize() < 1024 * 1024 * 10){
			Tip.show(activity, "没有足够的存储空间");
			return;
		}
		ReportClient.report(activity, "article_post_pic");
		// 发图片
		postHandler.setMsg(2);
		onBack();
	}

	public void onPostWordClick() {
		reportMta("word");
		postHandler.setMsg(1);
		ReportClient.report(activity, "article_post_text");
		onBack();
	}
	
	/**发帖MTA统计*/
	private void reportMta(String str){
		// When from is neither 1 nor 2, the event is counted with empty properties.
		Properties properties = new Properties();
		if (from ==1) {
			properties.put("home", str);
		}
		else if(from == 2){
			properties.put("topic", str);
		}
		MtaNewCfg.count(activity, "v310_post_typechoice", properties);
		
	}
	
	private void goTopicPermissionCheck(){
		// Started for a result with request code 12345, so the outcome arrives in the hosting
		// activity's onActivityResult.
		Intent intent = new Intent(activity, TopicPermissionCheckActivity.class);
		activity.startActivityForResult(intent, 12345);
	
	}
}
