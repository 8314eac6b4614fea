/*
 * Binds a profile page header layout to profile values and click handlers. The constructor looks
 * up every view once, hides several views, and sizes the decorative background to the screen. The
 * render methods then write text, visibility or listeners into the held views. Formatting and
 * image loading are delegated to ZoneLogic, GmqUtil, UserLevel, GmqUrlUtil and AddFocusLogic, so
 * the class keeps no state beyond its view references.
 */
package com.obrabex.apps.guimiquan.zone;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimiquan.common.entity.PostLocationEntity;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.LabelEntity;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.apps.guimiquan.view.HomeInfoProgressView;
import com.obrabex.apps.guimiquan.zone.logic.AddFocusLogic;
import com.obrabex.libs.common.util.DeviceInfo;

import java.util.List;

public class ZoneHeadView {
	private ImageView userHeadIcon;
	private ImageView userLevelIcon;
	private TextView signDayCntTxt;
	private TextView scoreNumTxt;
	private TextView medalNumTxt;
	private RelativeLayout scoreLayout;
	private RelativeLayout medalLayout;
	private TextView gmIdTxt;
	private ImageView decorateBgImg;
	private View personInfoContainer;
	private TextView ageTxt;
	private TextView constellationTxt;
	private TextView isOnlineTxt;
	private TextView cityTxt;
	private TextView stateLabelTxts;
	private TextView actionTxt;
	private TextView identityAndInterestView;
	private View herTopicsView;
	private final View livePlayView;
	private final View playingLiveView;
	private final TextView receiveLikeCntTxt;
	private final TextView focusCntTxt;
	private final TextView fansCntTxt;
	private final TextView focusTxt;
	private final View focusTxtContainer;
	private final View friendActiveSecrectLayout;

	/**
	 * The passed view must contain each looked-up id. findViewById returns null for an absent id,
	 * which fails here or at the first render call that uses it.
	 */
	public ZoneHeadView(View view) {
		userHeadIcon = (ImageView) view.findViewById(R.id.user_head_icon);
		HomeInfoProgressView levelProgressView = (HomeInfoProgressView) view.findViewById(R.id.level_custom_progress);
		levelProgressView.setVisibility(View.INVISIBLE);
		userLevelIcon = (ImageView) view.findViewById(R.id.user_level_icon);
		
		// Hidden with GONE, so it takes no space, unlike the INVISIBLE views around it, which keep
		// their layout space.
		view.findViewById(R.id.user_info_level_handle_container).setVisibility(View.GONE);
		((TextView)view.findViewById(R.id.tvLeftLabel)).setText("签到");
		
		signDayCntTxt = (TextView) view.findViewById(R.id.user_sign_day_cnt_txt);
		scoreNumTxt = (TextView) view.findViewById(R.id.user_info_score_num_txt);
		medalNumTxt = (TextView) view.findViewById(R.id.user_info_medal_num_txt);
		RelativeLayout signLayout = (RelativeLayout) view.findViewById(R.id.personal_tab_number2);
		scoreLayout = (RelativeLayout) view.findViewById(R.id.personal_tab_middle);
		signLayout.setBackgroundResource(android.R.color.transparent);
		medalLayout = (RelativeLayout) view.findViewById(R.id.personal_tab_number3);
		gmIdTxt = (TextView) view.findViewById(R.id.user_gm_id_txt);
		View sectionLable = view.findViewById(R.id.section_lable);
		sectionLable.setVisibility(View.INVISIBLE);
		TextView contributeCredit = (TextView) view.findViewById(R.id.tv_contribute_credit);
		contributeCredit.setVisibility(View.INVISIBLE);
		ImageView sectionView = (ImageView) view.findViewById(R.id.section_img);
		sectionView.setVisibility(View.INVISIBLE);
		ImageView zeusLeader = (ImageView) view.findViewById(R.id.zeus_title_img);
		zeusLeader.setVisibility(View.INVISIBLE);
		decorateBgImg = (ImageView) view.findViewById(R.id.user_decorate_bg_img);
		TextView aboutUser = (TextView) view.findViewById(R.id.about_you);
		aboutUser.setVisibility(View.GONE);
		int screenWidth = DeviceInfo.getScreenWidth(decorateBgImg.getContext());
		decorateBgImg.getLayoutParams().width = screenWidth;
		// Keeps a 1280:1028 aspect. For example, a 1080-pixel-wide screen gives 1080 / 1280 * 1028
		// = 867.375, truncated to 867 pixels high.
		decorateBgImg.getLayoutParams().height = (int) (screenWidth * 1.0d / 1280 * 1028d);
		personInfoContainer = view.findViewById(R.id.personal_info_container);
		ageTxt = (TextView) view.findViewById(R.id.sex_and_age_tv);
		constellationTxt = (TextView) view.findViewById(R.id.constellation_txt);
		isOnlineTxt = (TextView) view.findViewById(R.id.is_online_txt);
		cityTxt = (TextView) view.findViewById(R.id.city_txt);
		stateLabelTxts = (TextView) view.findViewById(R.id.zone_state_label_txt);
		actionTxt = (TextView) view.findViewById(R.id.zone_action_txt);
		identityAndInterestView = (TextView) view.findViewById(R.id.zone_identity_and_interest_label_txt);
		herTopicsView = view.findViewById(R.id.my_theme_container);
		livePlayView = view.findViewById(R.id.zone_live_live);
		playingLiveView = view.findViewById(R.id.zone_playing_live_live);
		receiveLikeCntTxt = (TextView) view.findViewById(R.id.user_info_gather_num_txt);
		focusCntTxt = (TextView) view.findViewById(R.id.user_focus_num_txt);
		fansCntTxt = (TextView) view.findViewById(R.id.user_fans_num_txt);
		focusTxt = (TextView) view.findViewById(R.id.zone_focus_txt);
		focusTxtContainer = view.findViewById(R.id.zone_focus_txt_container);
		friendActiveSecrectLayout = view.findViewById(R.id.zone_friend_active_secrect_container);
		
	}
	/**
	 * Gives callers direct access to the background view, which renderBackground also targets.
	 */
	public ImageView getDecorateBgImg() {
		return decorateBgImg;
	}
	
	public void renderZoneTopicClick(View.OnClickListener listener) {
		herTopicsView.setOnClickListener(listener);
	}

	/**
	 * The two flags are independent, so the playing marker can show even when the live entry is
	 * hidden. The listener is attached to the live entry whatever its visibility.
	 */
	public void renderHerLivePlay(boolean isLiver, boolean isLive, View.OnClickListener listener) {
		livePlayView.setVisibility(isLiver ? View.VISIBLE : View.GONE);
		playingLiveView.setVisibility(isLive ? View.VISIBLE : View.GONE);
		livePlayView.setOnClickListener(listener);
	}

	public void renderActionClick(View.OnClickListener listener) {
		actionTxt.setOnClickListener(listener);
	}
	
	public void renderMedalClick(View.OnClickListener listener) {
		medalLayout.setOnClickListener(listener);
	}
	
	public void renderScoreClick(View.OnClickListener listener) {
		scoreLayout.setOnClickListener(listener);
	}	
	
	/**
	 * One listener serves all seven views, so it can tell them apart only by the View argument it
	 * receives.
	 */
	public void renderZoneInfoClick(View.OnClickListener listener) {
		cityTxt.setOnClickListener(listener);
		constellationTxt.setOnClickListener(listener);
		gmIdTxt.setOnClickListener(listener);
		userLevelIcon.setOnClickListener(listener);
		ageTxt.setOnClickListener(listener);
		personInfoContainer.setOnClickListener(listener);
		decorateBgImg.setOnClickListener(listener);
	}
	
	public void renderUserHeadIcon(View.OnClickListener listener) {
		userHeadIcon.setOnClickListener(listener);
	}
	
	/**
	 * The medal, sign-in and score counters go through ZoneLogic.formatNum, while the like, follow
	 * and fan counts below use GmqUtil.convertNumberToThousand.
	 */
	public void renderMedalNum(int medalNum) {
		medalNumTxt.setText(ZoneLogic.formatNum(medalNum));
	}	
	
	public void renderSignDay(int signDayCnt) {
		signDayCntTxt.setText(ZoneLogic.formatNum(signDayCnt));
	}
	
	public void renderScore(int scoreNum) {
		scoreNumTxt.setText(ZoneLogic.formatNum(scoreNum));
	}

	public void renderIsOnline(int isOnline) {
		// Only exactly 1 shows the tag; any other value hides it, including the 0 left when the
		// key was absent.
		if (isOnline == 1) {
			isOnlineTxt.setText(" 在线");
			isOnlineTxt.setVisibility(View.VISIBLE);
		} else {
			isOnlineTxt.setVisibility(View.GONE);
		}		
	}
	
	public void renderAge(int age) {
		// -1 marks a hidden age and shows 保密 instead of a number; any other value, including 0, is
		// shown followed by 岁.
		if (age == -1) {
			ageTxt.setText("保密");
		} else {
			ageTxt.setText(age + "岁");
		}
	}
	
	public void renderGmId(String gmId) {
		// Null and empty ids both show 未设置 after the 闺蜜号 prefix.
		if (gmId == null || gmId.equals("")) {
			gmIdTxt.setText("闺蜜号：" + "未设置");
		} else {
			gmIdTxt.setText("闺蜜号：" + gmId);
		}
	}
	
	public void renderLevelIcon(int level) {
		// UserLevel maps the level to a drawable resource id.
		userLevelIcon.setImageResource(UserLevel.getHomeInfoLevImageSourse(level));
	}

	public void renderUserIcon(String iconUrl) {
		// iconUrl must be non-null, since indexOf is called on it. A URL containing ServerCfg.CDN
		// is rewritten by GmqUrlUtil.getSizeUrl with 2 before loading; any other URL loads
		// unchanged.
		if (iconUrl.indexOf(ServerCfg.CDN) != -1) {
			iconUrl = GmqUrlUtil.getSizeUrl(iconUrl, 2);
			ULog.d("icon with app icon="+iconUrl);
		}
        ZoneLogic.setHeadIcon(userHeadIcon, iconUrl);
	}
    
	public void renderIdentityAndInterestLabel(final ZoneEntity zoneEntity) {
		ZoneLogic.renderIdentityAndInterestTable(zoneEntity, identityAndInterestView, personInfoContainer);
	}	
	
	public void renderStatusLabel(List<LabelEntity> labelList) {
		ZoneLogic.renderStatusLabelTxt(stateLabelTxts, labelList);
	}

	public void renderBackground(String backgroundIconUrl) {
		ZoneLogic.setBackground(decorateBgImg, backgroundIconUrl);
	}
	
	public void renderLocation(PostLocationEntity locationEntity) {
		ZoneLogic.setLocationInfo(cityTxt, locationEntity);
	}
	
	public void renderConstellation(String birth) {
		ZoneLogic.setConstellationByDate(constellationTxt, birth);
	}
	
	/**
	 * The checks run in order, so friendship wins over a pending request, which wins over a
	 * refusal. For example, isFriend false, isWaiting true and isRefuseFriend true shows 待验证, and
	 * with all three false it shows 加她.
	 */
	public void renderActionView(boolean isFriend, boolean isWaiting, boolean isRefuseFriend) {
		if (isFriend == true) {
			actionTxt.setText("蜜她");
		}
		else if (isWaiting == true) {
			actionTxt.setText("待验证");
		}
		else if (isRefuseFriend == true) {
			actionTxt.setText("拒蜜");
		}
		else {
			actionTxt.setText("加她");
		}
		
	}
	
	public void renderReceiveLike(int likeCnt) {
		// String.format here uses the default locale, unlike the Locale.CHINA call in
		// SlideWindows.
		receiveLikeCntTxt.setText(String.format("获赞 %s", GmqUtil.convertNumberToThousand(likeCnt)));
	}
	
	/**
	 * Also makes the count clickable with the given listener; renderFansCnt below works the same
	 * way.
	 */
	public void renderFocusCnt(int focusCnt, View.OnClickListener listener) {
		focusCntTxt.setText(String.format("关注 %s", GmqUtil.convertNumberToThousand(focusCnt)));
		focusCntTxt.setOnClickListener(listener);
	}	
	
	public void renderFansCnt(int fansCnt, View.OnClickListener listener) {
		fansCntTxt.setText(String.format("粉丝 %s", GmqUtil.convertNumberToThousand(fansCnt)));
		fansCntTxt.setOnClickListener(listener);
	}
	
	/**
	 * The arguments go to AddFocusLogic.renderFocusBtn as isRequestLeft then hasFoucus, the
	 * reverse of this method's parameter order.
	 */
	public void renderFocusBtn(boolean hasFoucus, boolean isRequestLeft) {
		AddFocusLogic.renderFocusBtn(focusTxtContainer, focusTxt, isRequestLeft, hasFoucus);
	}
	
	public void renderFocusClick(View.OnClickListener listener) {
		focusTxtContainer.setOnClickListener(listener);
	}

	public void renderIsFriendActiveSecret(boolean mIsMyFriend, boolean isHideActive) {
		// Shown only for a friend whose feed is not hidden; when hidden, INVISIBLE keeps the
		// layout's space reserved.
		friendActiveSecrectLayout.setVisibility(mIsMyFriend && !isHideActive ? View.VISIBLE : View.INVISIBLE);
	}
}
