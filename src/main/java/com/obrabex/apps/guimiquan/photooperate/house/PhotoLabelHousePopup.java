/*
 * Shows the dialog for a sticker the user does not own yet. It has a countdown, and an action
 * button that either shares the sticker or joins its activity. Both actions close the dialog and
 * then call getLabelPermission. On success, that marks the entity as owned, updates the other
 * sticker tabs of PhotoLabelHouseActivity, and for the join path either runs the sticker's link or
 * hands the sticker back through ActionCallback. The countdown is a java.util.Timer that ticks
 * once a second on a background thread and posts UI updates to the main thread. It is created in
 * show() and cancelled from the dialog's dismiss listener.
 */
package com.obrabex.apps.guimiquan.photooperate.house;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.LinkFactory;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.photooperate.PhotoLabelAddModel;
import com.obrabex.apps.guimiquan.share.ShareCallback;
import com.obrabex.apps.guimiquan.share.ShareParam;
import com.obrabex.apps.guimiquan.share.SharePopupWindow;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.ui.DialogFactory;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 表情商店中，点击表情时弹出的Popup
 *
 */
public class PhotoLabelHousePopup {
	
	/**
	 * Called only after the server grants the sticker on the join path with no link, so the
	 * receiver can use the sticker right away.
	 */
	public interface ActionCallback {
		//用户拥有了该表情
		public void userLabel(PhotoLabelEntity entity);
	}
	
	private Activity activity;
	/**
	 * Index of the tab the popup was opened from, used as a position in the activity's fragment
	 * list.
	 */
	private int fromWhichTab;
	private PhotoLabelEntity labelEntity;
	private ActionCallback callback;
	
	private Dialog dialog;
	
	private TextView remainTimeTxtView;
	private Button actionBtn;
	
	/**
	 * Created on each show() that is not off sale, and stopped only through the dismiss listener.
	 */
	private Timer remainTimer;
	private TimerTask remainTimerTask;
	/**
	 * Seconds left, written by the timer thread and read on the UI thread in the posted runnable.
	 */
	private long remainTime;
	
	public PhotoLabelHousePopup(Activity activity, int fromWhichTab, PhotoLabelEntity entity,  ActionCallback callback) {
		this.activity = activity;
		this.fromWhichTab = fromWhichTab;
		this.labelEntity = entity;
		this.callback = callback;
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.photo_label_dialog, null);
		actionBtn = (Button)contentView.findViewById(R.id.pl_dialog_action_btn);
		setupBtn(entity);
		TextView nameTxtView = (TextView)contentView.findViewById(R.id.pl_dialog_name_txt_view);
		nameTxtView.setText(entity.getName());
		remainTimeTxtView = (TextView)contentView.findViewById(R.id.pl_dialog_remain_time_txt_view);
		TextView descrTxtView = (TextView)contentView.findViewById(R.id.pl_dialog_descr_txt_view);
		descrTxtView.setText(entity.getAbout());
		
		contentView.findViewById(R.id.pl_dialog_close_img_view).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dialog != null) {
					dialog.dismiss();
				}
			}
		});
		ImageView imgView = (ImageView)contentView.findViewById(R.id.pl_dialog_bg_img_view);
		BitmapLoader.execute(entity.getBgImg(), imgView, "type_sticker");
		ViewGroup.LayoutParams params = imgView.getLayoutParams();
		// The background image height is the screen width minus four dialog margins. For example,
		// a 1080 px screen with a 30 px margin gives 960 px.
		params.height = DeviceInfo.getScreenWidth(activity) - activity.getResources().getDimensionPixelSize(R.dimen.pl_dialog_margin) * 4;
		imgView.setLayoutParams(params);
		
		initDialog(contentView);
	}
	
	private void initDialog(View contentVIew) {
		dialog = DialogFactory.createCenterDialog(activity, contentVIew, R.style.bottom_to_middle_anim_dialog_default, ViewGroup.LayoutParams.WRAP_CONTENT, 
				0.5f, true);
		// Dialog.cancel in both button listeners also leads to dismiss, so every way of closing
		// the dialog ends the countdown timer here.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(remainTimer != null) {
					remainTimer.cancel();
					remainTimer.purge();
				}
			}
		});
	}
	
	/**
	 * The button's text and click action are fixed once here, but show() can overwrite them for an
	 * off-sale sticker or when the countdown ends.
	 */
	private void setupBtn(PhotoLabelEntity entity) {
		if(entity.getGetWay() == 1) {
			actionBtn.setVisibility(View.VISIBLE);
			actionBtn.setText("分享使用");
			actionBtn.setOnClickListener(new PopupShareClickListener());
		} else if(entity.getGetWay() == 2) {
			actionBtn.setVisibility(View.VISIBLE);
			// getWay 2 with a link is labelled as joining an activity. Without a link, the same
			// listener later hands the sticker straight back through the callback.
			if(TextUtils.isEmpty(entity.getLink())) {
				actionBtn.setText("使用贴纸");
			} else {
				actionBtn.setText("参加活动");
			}
			actionBtn.setOnClickListener(new PopupPartInActivityClickListener());
		} else {
			actionBtn.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Calls only take effect while the dialog is hidden, so a second show() does not start a
	 * second timer.
	 */
	public void show() {
		if(!dialog.isShowing()) {
			dialog.show();
			// The remaining time is leftTime minus the whole seconds since parsing. For example,
			// leftTime 3600 parsed 90 s ago gives 3510, shown as "剩余58分30秒".
			remainTime = labelEntity.getLeftTime() - (System.currentTimeMillis() - labelEntity.getInitTime()) / 1000;
			remainTimeTxtView.setText(transLongRemainTime(remainTime));
			// Status 2 is set by the fail handler for return code 183. It disables the button
			// instead of starting the countdown.
			if(labelEntity.getStatus() == 2) {
				actionBtn.setText("贴纸已下架");
				actionBtn.setBackgroundResource(R.drawable.pl_dialog_btn_bg_disablie);
				actionBtn.setOnClickListener(null);
			} else {
				remainTimerTask = new TimerTask() {
					@Override
					public void run() {
						// The count stops at 0 instead of going negative once it reaches zero.
						remainTime = remainTime != 0 ? (remainTime - 1) : 0;
						// Views may only be touched on the main thread, so the timer thread posts
						// the update through the text view.
						remainTimeTxtView.post(new Runnable() {
							@Override
							public void run() {
								remainTimeTxtView.setText(transLongRemainTime(remainTime));
								if(remainTime == 0) {
									actionBtn.setBackgroundResource(R.drawable.pl_dialog_btn_bg_disablie);
									actionBtn.setOnClickListener(null);
									actionBtn.setText("活动已结束");
								}
							}
						});
					}
				};
				remainTimer = new Timer();
				// A zero delay makes the first tick run at once, so the display drops by one
				// second right after opening.
				remainTimer.schedule(remainTimerTask, 0, 1000);
			}
		}
	}
	
	private void showShareDialog() {
		ShareParam shareParam = new ShareParam();
		shareParam.setTitle(labelEntity.getAbout());
		shareParam.setContent(labelEntity.getDetail());
		String imgUrl = labelEntity.getBgImg();
		if(TextUtils.isEmpty(imgUrl)) {
			imgUrl = labelEntity.getImg();
		}
		// A relative image path gets a leading slash if needed and the CDN prefix. For example,
		// "a/b.png" becomes CDN + "/a/b.png", while full http or https URLs are kept.
		if(!imgUrl.startsWith("http://") && !imgUrl.startsWith("https://")) {
			if(!imgUrl.startsWith("/")) {
				imgUrl = "/" + imgUrl;
			}
			imgUrl = ServerCfg.CDN + imgUrl;
		}
		shareParam.setImgUrl(imgUrl);
		String targetUrl = getShareTargetUrl(labelEntity.getShortId());
		shareParam.setTargetUrl(targetUrl);
		SharePopupWindow window = new SharePopupWindow(activity, shareParam, "2", "");
		window.setShareCallback(new ShareCallback(){

			private static final long serialVersionUID = 1L;

			@Override
			public void onShareSucc() {
			}

			@Override
			public void onShareFail() {
			}

			@Override
			public void onShareClick() {
				// The sticker is marked as owned and the tabs are refreshed as soon as a share
				// target is clicked, without waiting for the request. Type 0 skips the link and
				// callback step on success.
				getLabelPermission(0);
				labelEntity.setIsOwn(1);
				refreshFragmentsDataView();
			}
		});
		window.showPopWindow();
	}
	
	/**
	 * Builds HOST + "/sticker/" + shortId + "?uid=" + uid + "&app_version=" + version name. An
	 * absent shortId leaves an empty path segment.
	 */
	private String getShareTargetUrl(String shortId) {
		StringBuilder builder = new StringBuilder();
		builder.append(ServerCfg.HOST).append("/sticker/").
			append(shortId).append("?uid=").
			append(new LoginBusiness(this.activity).getAccount().getUid()).append("&app_version=").
			append(GmqUtil.getVersionName(this.activity));
		return builder.toString();
	}
	
	/**
	 * Type 0 comes from sharing and type 1 from the join button; only type 1 acts on success
	 * beyond marking the sticker as owned.
	 */
	private void getLabelPermission(final int type) {
		PhotoLabelAddModel.requestLabelPermission(activity, labelEntity.getId(), new PhotoLabelAddModel.Callback() {
			
			@Override
			public void succ() {
				labelEntity.setIsOwn(1);
				refreshFragmentsDataView();
				switch (type) {
				//参加活动进入
				case 1:
					// With no link, the sticker is used through the callback. Otherwise the link
					// is opened, and this also happens when the callback is null and the link is
					// empty.
					if(TextUtils.isEmpty(labelEntity.getLink()) && callback != null) {
						callback.userLabel(labelEntity);
					} else {
						LinkFactory.execute(activity, labelEntity.getLink());
					}
					break;

				default:
					break;
				}
				
			}
			
			@Override
			public void fail(int ret) {
				// Return code 183 marks the local entity as status 2, so labelItemClick rejects it
				// later as off sale; other codes show a message that depends on the type.
				if(ret == 183) {
					labelEntity.setStatus(2);
					Tip.show(activity, "来晚啦~该贴纸已经下架啦~");
				} else {
					switch (type) {
					case 0:
						Tip.show(activity, "分享失败啦！");
						break;

					case 1:
						Tip.show(activity, R.string.request_fail);
						break;
					}
				}
			}
		});
	}
	
	/**
	 * Only runs inside PhotoLabelHouseActivity. It relies on the fragment list holding the tabs in
	 * tab order, with tab 0 as the combined list and tabs 1 to 3 after it.
	 */
	private void refreshFragmentsDataView() {
		if(activity instanceof PhotoLabelHouseActivity) {
			PhotoLabelHouseActivity plActivity = (PhotoLabelHouseActivity)activity;
			List<Fragment> fragments = plActivity.getSupportFragmentManager().getFragments();
			// The source tab is only redrawn, without an id search in its list.
			refreshPhotoLabelFragment(fragments.get(fromWhichTab), true);
			// Opening from tab 0 updates the three other tabs, and opening from any other tab
			// updates only tab 0, so fragments.get needs at least four entries in the first case.
			if(fromWhichTab==0) {
				Fragment normalLabelFragment = fragments.get(1);
				Fragment iconLabelFragment = fragments.get(2);
				Fragment wordLabelFragment = fragments.get(3);
				refreshPhotoLabelFragment(normalLabelFragment, false);
				refreshPhotoLabelFragment(iconLabelFragment, false);
				refreshPhotoLabelFragment(wordLabelFragment, false);
			} else {
				Fragment allLabelFragment = fragments.get(0);
				refreshPhotoLabelFragment(allLabelFragment, false);
			}
		}
	}
	
	/**
	 * When refreshViewOnly is false, the first entry with the same id is marked as owned before
	 * redrawing. Fragments that are null or of another type are skipped.
	 */
	private void refreshPhotoLabelFragment(Fragment fragment, boolean refreshViewOnly) {
		if(fragment != null && fragment instanceof PhotoLabelHouseFragment) {
			PhotoLabelHouseFragment labelFragment = (PhotoLabelHouseFragment)fragment;
			if(!refreshViewOnly) {
				List<PhotoLabelEntity> list = labelFragment.getPhotoLabelList();
				if(list != null) {
					for(PhotoLabelEntity entity : list) {
						if(entity.getId().equals(labelEntity.getId())) {
							entity.setIsOwn(1);
							break;
						}
					}
				}
			}
			labelFragment.simpleRefreshView();
		}
	}
	
	private class PopupShareClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// cancel closes the dialog, and through the dismiss listener stops the timer, before
			// the share window opens.
			dialog.cancel();
			MtaNewCfg.count(activity, "v320_shareclick", "tiezhiall");
			showShareDialog();
		}
	}
	
	private class PopupPartInActivityClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			dialog.cancel();
			MtaNewCfg.count(activity, "v320_joinclick", "tiezhiall");
			getLabelPermission(1);
		}
	}
	
	/**
	 * Returns an empty string for negative input and for exactly 0, so the text goes blank when
	 * time runs out or has already passed.
	 */
	private String transLongRemainTime(long remainSec) {
		if(remainSec < 0) {
			return "";
		}
		int OneDaySec = 60 * 60 * 24;
		int OneHourSec = 60 * 60;
		int oneMinSec = 60;
		String day, hour, min, sec;
		// The time is split into days, hours, minutes and seconds by integer division and
		// subtraction. For example, 90061 gives 1, 1, 1, 1.
		long _day = remainSec / OneDaySec;
		remainSec = remainSec - _day * OneDaySec;
		long _hour = remainSec / OneHourSec;
		remainSec = remainSec - _hour * OneHourSec;
		long _min = remainSec / oneMinSec;
		remainSec = remainSec - _min * oneMinSec;
		long _sec = remainSec;
		
		// A unit is hidden only while every larger unit is zero. For example, 86400 becomes
		// "剩余1天0小时0分0秒", but 45 becomes "剩余45秒".
		if(_day == 0) {
			day = "";
		} else {
			day = _day + "天";
		}
		if(_day == 0 && _hour == 0) {
			hour = "";
		} else {
			hour = _hour + "小时";
		}

		if(_day == 0 && _hour == 0 && _min == 0) {
			min = "";
		} else {
			min = _min + "分";
		}
		
		if(_day == 0 && _hour == 0 && _min == 0 && _sec == 0) {
			sec = "";
		} else {
			sec = _sec + "秒";
		}
		StringBuilder builder = new StringBuilder();
		builder.append(day).append(hour).append(min).append(sec);
		String remainTime = builder.toString();
		// An empty result is possible only when all four parts are zero, and then the prefix is
		// left off as well.
		if(remainTime.equals("")) {
			return "";
		}
		return "剩余" + remainTime;
	}
	
}
