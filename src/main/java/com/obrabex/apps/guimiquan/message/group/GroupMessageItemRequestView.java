/*
 * Row for a request to join a group. It can show a voice clip or a picture (voice takes priority),
 * an accept button, and a "more" toggle that expands report, blacklist and ignore actions. Only
 * the row whose position matches the adapter's selected position is expanded, and toggling
 * reshapes the whole list through notifyDataSetChanged. Voice playback state comes from outside
 * through the constructor and setPlayingVoice. A voice tap only reports the message id and CDN url
 * via GroupMessageRequestCallback.
 */
package com.obrabex.apps.guimiquan.message.group;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.UserLogic;
import com.obrabex.apps.guimiquan.common.pictureBrowser.PictureBrowserDataEntity;
import com.obrabex.apps.guimiquan.commonList.tools.ImageViewerDialog;
import com.obrabex.apps.guimiquan.talk.model.AudioModel;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.webCache.WebCache;

import java.util.LinkedList;

/**
 * 群消息 申请-对应界面
 */
public class GroupMessageItemRequestView extends GroupMessageItemBaseView {

	public RelativeLayout voiceLayout = null;
	public Button voiceBtn = null;
	public TextView voiceTimeTxt = null;
	public ImageView voiceImg = null;
	public ImageView requestImg = null;
	public RadioButton moreRb = null;
	public RelativeLayout actionLayout = null;
	public Button reportBtn = null;
	public Button addInBlackBtn = null;
	public Button ignoreBtn = null;
	public TextView acceptTxt = null;
	public TextView acceptedTxt = null;
	/**
	 * Source of the single expanded row. With no adapter set, the row never expands and "more"
	 * does nothing.
	 */
	private GroupMessageListAdapter adapter = null;

	/**
	 * Kept with the narrower type so that onAudioClick and onMoreClick can be reached; the base
	 * field only has the base interface.
	 */
	private GroupMessageRequestCallback _requestCallback = null;
	
	private boolean isPlayingVioce = false;
	
	public void setAdapter(GroupMessageListAdapter adapter) {
		this.adapter = adapter;
	}
	
	public GroupMessageItemRequestView(Activity activity, View view, boolean isPlayingVoice, GroupMessageRequestCallback callBack) {
		super(activity, view, callBack);
		
		_requestCallback = callBack;
		this.isPlayingVioce = isPlayingVoice;
		
		initView();
	}

	private void initView() {
		voiceLayout = (RelativeLayout)view.findViewById(R.id.message_groupNews_item_requestLayout_voiceLayout);
		voiceBtn = (Button)view.findViewById(R.id.message_groupNews_item_requestLayout_voiceBtn);
		voiceTimeTxt = (TextView)view.findViewById(R.id.message_groupNews_item_requestLayout_voiceTime);
		voiceImg = (ImageView)view.findViewById(R.id.message_groupNews_item_requestLayout_voiceImg);
		
		requestImg = (ImageView)view.findViewById(R.id.message_groupNews_item_requestLayout_requestImg);
		
		moreRb = (RadioButton)view.findViewById(R.id.message_groupNews_item_requestLayout_moreRadioBtn);
		moreRb.setOnClickListener(this);
		
		acceptTxt = (TextView)view.findViewById(R.id.message_groupNews_item_requestLayout_requestAcceptTxt);
		acceptTxt.setOnClickListener(this);
		
		acceptedTxt = (TextView)view.findViewById(R.id.message_groupNews_item_requestLayout_acceptedTxt);
		actionLayout = (RelativeLayout)view.findViewById(R.id.message_groupNews_item_requestLayout_actionLayout);
		reportBtn = (Button)view.findViewById(R.id.message_groupNews_item_requestLayout_reportBtn);
		reportBtn.setOnClickListener(this);
		addInBlackBtn = (Button)view.findViewById(R.id.message_groupNews_item_requestLayout_addInBlackBtn);
		addInBlackBtn.setOnClickListener(this);
		ignoreBtn = (Button)view.findViewById(R.id.message_groupNews_item_requestLayout_ignoreBtn);
		ignoreBtn.setOnClickListener(this);
	}
	
	/**
	 * Leaves actionLayout alone because setData sets it right after, from the adapter selection.
	 */
	private void showNotDealView() {
		moreRb.setVisibility(View.VISIBLE);
		acceptTxt.setVisibility(View.VISIBLE);
		acceptedTxt.setVisibility(View.GONE);
	}
	private void showHadAcceptedView() {
		moreRb.setVisibility(View.GONE);
		acceptTxt.setVisibility(View.GONE);
		actionLayout.setVisibility(View.GONE);
		acceptedTxt.setVisibility(View.VISIBLE);
	}
	
	public void setData(int position, GroupMessage groupMessage) {
		super.setData(position, groupMessage);
		
		if (groupMessage.hadAccepted == 1) {
			showHadAcceptedView();
		} else {
			showNotDealView();
		}
		
		// Voice wins over image. With neither, both views are hidden.
		if (groupMessage.voice != null && !"".equals(groupMessage.voice)) {
			voiceLayout.setVisibility(View.VISIBLE);
			requestImg.setVisibility(View.GONE);
			setVoiceView();
		} else if (groupMessage.image != null && !"".equals(groupMessage.image)) {
			voiceLayout.setVisibility(View.GONE);
			requestImg.setVisibility(View.VISIBLE);
			setRequestImgView();
		} else {
			voiceLayout.setVisibility(View.GONE);
			requestImg.setVisibility(View.GONE);
		}
		
		// Keeps at most one row expanded, since only the adapter's single selected position
		// matches; -1 collapses all rows.
		if (adapter == null || adapter.getSelectedPosition() != position) {
			actionLayout.setVisibility(View.GONE);
			moreRb.setChecked(false);
		} else {
			actionLayout.setVisibility(View.VISIBLE);
			moreRb.setChecked(true);
		}
	}
	
	private void setRequestImgView() {
		// Size 1 gives the list thumbnail; the larger size for the viewer depends on the device.
		String listImgUrl = ServerCfg.CDN + GmqUrlUtil.getSizeUrl(groupMessage.image, 1);
		
		int sizeType = GmqUrlUtil.getBigPictureSizeType(activity);
		String bigImgUrl = ServerCfg.CDN + GmqUrlUtil.getSizeUrl(groupMessage.image, sizeType);
		UserLogic userLogic = new UserLogic(activity);
		userLogic.showIcon(requestImg, listImgUrl);
		WebCache webCache = WebCacheCfg.getInstance().getWebCache(activity, "type_cache_user_head_img");
		// The original-size url is the raw CDN path. The zero arguments and the sender name are
		// passed as given.
		final PictureBrowserDataEntity dataEntity = new PictureBrowserDataEntity(
				listImgUrl, bigImgUrl, ServerCfg.CDN + groupMessage.image, 0, 0,
				webCache, groupMessage.userName);
		final LinkedList<PictureBrowserDataEntity> list = new LinkedList<PictureBrowserDataEntity>();
		list.add(dataEntity);
		// The listener is set again on every bind so that it captures this message's image and not
		// one from a recycled row.
		requestImg.setOnClickListener(new View.OnClickListener() {
			// 点击后跳到图片浏览页面
			@Override
			public void onClick(View v) {
				ImageViewerDialog.Builder builder = new ImageViewerDialog.Builder(activity, list, 0);
				builder.buildPageNum().buildLongPresss().create().show();
			}
		});
	}
	private void setVoiceView() {
		AudioModel audioModel = AudioModel.getInstance(activity);
		final String voiceUrl = ServerCfg.CDN + groupMessage.voice;
		
		long voiceTime = 0;
		// Seconds are rounded up. For example, 1500 ms gives 1 + 1 = 2 and 2000 ms gives exactly
		// 2; 0 stays 0.
		if (groupMessage.voiceLength != 0) {
			voiceTime = (groupMessage.voiceLength / 1000)
					+ ((groupMessage.voiceLength % 1000 > 0) ? 1 : 0);
		}
		voiceTimeTxt.setText(voiceTime + "\"");
		
		showAudioWithTime(voiceBtn, groupMessage.voiceLength);
		// Recycled rows keep their AnimationDrawable, so the animation is started or reset on
		// every bind.
		if (isPlayingVoice()) {
			showSoundViewPlay();
		} else {
			showSoundViewInit();
		}
		voiceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_requestCallback != null) {
					// Passes this view so the receiver can later switch its animation through
					// setPlayingVoice and showSoundView methods.
					_requestCallback.onAudioClick(GroupMessageItemRequestView.this, groupMessage.msgId, voiceUrl);
				}
			}
		});
		// Starts a fetch of the clip when AudioModel does not yet have it, so the tap can play it
		// sooner.
		if (!audioModel.hasAudio(voiceUrl)) {
			audioModel.getAudio(voiceUrl);
		}
	}
	
	public void setPlayingVoice(boolean isPlayingVoice) {
		this.isPlayingVioce = isPlayingVoice;
	}
	private boolean isPlayingVoice() {
		return isPlayingVioce;
	}
	
	/**
	 * The cast assumes voiceImg's background is an AnimationDrawable.
	 */
	void showSoundViewPlay() {
		Drawable voiceWaveDrawable = voiceImg.getBackground();
		((AnimationDrawable) voiceWaveDrawable).start();
	}
	/**
	 * Stops and rewinds to frame 0 so a reused row does not show a half-played wave.
	 */
	void showSoundViewInit() {
		AnimationDrawable volumeAnimation = (AnimationDrawable) voiceImg.getBackground();
		if (volumeAnimation.isRunning()) {
			volumeAnimation.stop();
		}
		volumeAnimation.selectDrawable(0);
	}
	/**
	 * Widens the voice button in steps with the clip length. With density 2 and screen 1080: min
	 * 100, max 382, step 282/11 = 25. A 15 s clip gets +25 (over 1 s), +8·25 (seconds 3 to 10),
	 * then ceil(5/10) = 1 step, giving 350. From 30 s onward the last part is 2 steps, so the
	 * widest is min + 11 steps, which does not exceed max.
	 */
	private void showAudioWithTime(View audioView, long voiceLengthMs) {
		int defMinWidDP = 50;
		int length = 12;

		float density = DeviceInfo.getDensity(activity);
		int screenWidth = DeviceInfo.getScreenWidth(activity);
		int minWidth = (int)(defMinWidDP * density);
		int maxWidthPX = screenWidth * 85 / 240;
		int incrWidth = (maxWidthPX - minWidth) / (length - 1);
		ViewGroup.LayoutParams layoutParams = audioView.getLayoutParams();
		
		// 如果播放时长为大于0的数,需要向上取整
		long voiceLength = 0;
		if (voiceLengthMs > 0) {
			voiceLength = voiceLengthMs / 1000;
			if (voiceLengthMs % 1000 != 0) {
				voiceLength += 1;
			}
		}
		
		if (voiceLength > 1) {
			minWidth += incrWidth;
		}
		
		if (voiceLength > 2) {
			minWidth += Math.min(10 - 2, voiceLength - 2) * incrWidth;
		}
		
		if (voiceLength > 10) {
			long tmpDiv = ((voiceLength > 30) ? 30 : voiceLength) - 10;
			tmpDiv = (tmpDiv % (length - 2) == 0 ? (tmpDiv / (length - 2))
					: (tmpDiv / (length - 2) + 1));
			int couldIncrCnt = 5;
			minWidth += Math.min(couldIncrCnt, tmpDiv) * incrWidth;
		}

		layoutParams.width = minWidth;
		audioView.setLayoutParams(layoutParams);
	}
	
	/**
	 * Tapping the open row collapses it to -1; tapping another row moves the expansion there. The
	 * list is redrawn so the previous row closes.
	 */
	private void more() {
		if (null == adapter) {
			return ;
		}
		if (position == adapter.getSelectedPosition()) {
			adapter.setSelectedPosition(-1);
		} else {
			adapter.setSelectedPosition(position);
		}
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View view) {
		// Base handling comes first, so icon and group-name taps still work in this row.
		super.onClick(view);
		
		int id = view.getId();
		if(id == R.id.message_groupNews_item_requestLayout_moreRadioBtn){
			more();
			if (_requestCallback != null) {
				_requestCallback.onMoreClick();
			}
		} else if(id == R.id.message_groupNews_item_requestLayout_ignoreBtn){
			MtaNewCfg.count(activity, "v210_group_news_requestIgnore");
			if (callBack != null) {
				callBack.onIgnore(position, groupMessage);
			}
		} else if(id == R.id.message_groupNews_item_requestLayout_reportBtn){
			MtaNewCfg.count(activity, "v210_group_news_report");
			if (callBack != null) {
				callBack.onReport(position, groupMessage);
			}
		} else if(id == R.id.message_groupNews_item_requestLayout_addInBlackBtn) {
			MtaNewCfg.count(activity, "v210_group_news_black");
			if (callBack != null) {
				callBack.onInBlack(position, groupMessage);
			}
		} else if(id == R.id.message_groupNews_item_requestLayout_requestAcceptTxt) {
			MtaNewCfg.count(activity, "v210_group_news_requestAccept");
			if (callBack != null) {
				callBack.onAcceptRequest(position, groupMessage);
			}
		}
	}
	/**
	 * Adds the voice tap and the "more" toggle to the base actions, both of which only this row
	 * type has.
	 */
	public interface GroupMessageRequestCallback extends GroupMessageCallBack{
		public void onAudioClick(GroupMessageItemRequestView view, String msgID, String voiceUrl);

		void onMoreClick();
	}
}
