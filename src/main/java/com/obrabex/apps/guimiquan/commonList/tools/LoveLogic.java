/*
 * Handles the heart (like) action on a post. zanAction checks login and whether the post is
 * already liked, and zan() plays the animations, records stats and sends the request through
 * GmsDataMaker. It then updates the post and its count text at once, without waiting for the
 * reply. The reply only clears the isLoading guard and tells the optional Callback about success
 * or failure. Any view passed to a constructor may be null, and each is checked before use.
 */
package com.obrabex.apps.guimiquan.commonList.tools;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpListener;
import com.obrabex.apps.guimiquan.util.GmqUtil;

import org.json.JSONObject;

public class LoveLogic {

	private Activity activity;
	private TextView goodAddTxt;
	private ImageView goodImg;
	private TextView goodNum;
	private PostItemBaseEntity postEntity;
	/**
	 * Set when a request is sent and cleared in both HttpListener callbacks, so zan() ignores taps
	 * while a request is pending.
	 */
	private boolean isLoading = false;
	/**
	 * Icon shown after a like; only the constructor taking lovePressedImg replaces this default.
	 */
	private int lovePressedImg = R.drawable.item_icon_love_pressed;
	private Callback callback;
	
	public interface Callback{
		public void onSuccess();
		public void onFailed();
	}
	
	public LoveLogic(Activity activity, TextView goodAddTxt, ImageView goodImg, TextView goodNum) {
		this.activity = activity;
		this.goodAddTxt = goodAddTxt;
		this.goodImg = goodImg;
		this.goodNum = goodNum;
	}

	
	public LoveLogic(Activity activity, TextView goodAddTxt, ImageView goodImg, TextView goodNum, int lovePressedImg, Callback callback) {
		this.activity = activity;
		this.goodAddTxt = goodAddTxt;
		this.goodImg = goodImg;
		this.goodNum = goodNum;
		this.lovePressedImg = lovePressedImg;
		this.callback = callback;
	}
	
	public LoveLogic(Activity activity, TextView goodAddTxt, ImageView goodImg, TextView goodNum, Callback callback) {
		this.activity = activity;
		this.goodAddTxt = goodAddTxt;
		this.goodImg = goodImg;
		this.goodNum = goodNum;
		this.callback = callback;
	}
	
	/**
	 * 点赞爱心
	 * @param postEntity
	 */
	public void zanAction(PostItemBaseEntity postEntity) {
		zanAction(postEntity, false);
	}
	/**
	 * 点赞爱心
	 * @param postEntity
	 */
	public void zanAction(PostItemBaseEntity postEntity, boolean isFromGms) {
		this.postEntity = postEntity;
		
		LoginBusiness login = LoginBusiness.getInstance();
		// A logged-out user gets the login dialog and nothing is sent; a post already marked as
		// voted is ignored.
		if(!login.isLogon()){ //没有登录
			GmqLoginDialog.show(activity, null);
		}else if(!postEntity.getMyEntity().isVotedGood()){ //没有点赞
			if (isFromGms) {// 需要单独统计点赞的次数
				MtaNewCfg.count(activity, "v310_guimi_heart_click");
			}
			zan();
		}
	}

	private void startTranslateAnimation() {
		
		if(goodAddTxt==null){
			return;
		}
		// Moves the text 100 px upward over 1500 ms, and the listener keeps it visible only while
		// the animation runs.
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -100);
		anim.setDuration(1500);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				goodAddTxt.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				goodAddTxt.setVisibility(View.GONE);
			}
		});
		
		goodAddTxt.startAnimation(anim);
	}
	
	private void zan(){
		if(isLoading){
			return;
		}
		if(goodImg!=null){
			GmqUtil.startScaleAnimation(goodImg);
		}
		startTranslateAnimation();
		isLoading = true;
		MtaNewCfg.count(activity, "v310_write_all", "heart");
		if(postEntity.isBusiness()){
			MtaNewCfg.count(activity, "v180_taohuo_fav");
		}
		
		
		HttpListener httpListener = new HttpListener(){
			@Override
			public void onReceive(int ret, JSONObject response){
				isLoading = false;
				
				// Only ret 0 counts as success; any other code goes to onFailed, the same as a
				// network error.
				if(ret == 0){
					if (callback != null) {
						callback.onSuccess();
					}
				}else{//接口报错
					if (callback != null) {
						callback.onFailed();
					}
				}
			}

			@Override
			public void onError() {
				isLoading = false;
				if (callback != null) {
					callback.onFailed();
				}
			}
		};
		GmsDataMaker dataMaker = new GmsDataMaker();
		dataMaker.zan(activity, postEntity.getId(), httpListener);
		if(goodImg!=null)goodImg.setImageResource(lovePressedImg);
		
		// The post is updated locally as soon as the request is sent, before any reply arrives.
		postEntity.zan();
		// A missing goodNum view is counted as postdetail and a present one as postlist.
		if (goodNum == null) {
			MtaNewCfg.count(activity, "v180_post_fav", "postdetail");
		} else {
			MtaNewCfg.count(activity, "v180_post_fav", "postlist");
		}
		// A count of 0 shows the text 爱心 instead of a number; a count of 5, for example, shows as
		// "5".
		if(postEntity.getStatusEntity().getGoodTimes()==0){
			if(goodNum!=null){
				goodNum.setText("爱心");
			}
		}else{
			if(goodNum!=null){
				goodNum.setText(postEntity.getStatusEntity().getGoodTimes()+"");
			}
		}
	}

	private void saveUpFlag(int floor) {
		SharedPerferencesUtils sharedPerferencesUtils=SharedPerferencesUtils.initPerferencesUtils(activity);
		sharedPerferencesUtils.saveAchievementLoveUpgradeFlag(floor);
	}
	
}
