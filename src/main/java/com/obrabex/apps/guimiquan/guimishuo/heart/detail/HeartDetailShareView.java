/*
 * Handles the row of share buttons on the detail screen. The entity arrives through
 * setHeartDetailEntity() from HeartDetailHeadView.setData(), and taps before that are ignored.
 * Each button builds share content from the entity and passes it to the strategy that
 * ShareStrategyFactory returns for its platform, with null as the last argument. WeChat, Moments,
 * QZone and QQ use the generic ShareContent, while the GMQ and Sina buttons build their own
 * content types.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.share.content.BaseShareContent;
import com.obrabex.apps.guimiquan.share.content.GmqShareContent;
import com.obrabex.apps.guimiquan.share.content.ShareContent;
import com.obrabex.apps.guimiquan.share.content.SinaShareContent;
import com.obrabex.apps.guimiquan.share.platform.SharePlatform;
import com.obrabex.apps.guimiquan.share.strategy.ShareStrategyFactory;

public class HeartDetailShareView implements View.OnClickListener {
	
	private Activity mActivity;
	private View heartDetailShareView;
	private HeartDetailEntity entity;
	
	public HeartDetailShareView(Activity activity, View view) {
		this.mActivity  = activity;
		this.heartDetailShareView = view;
		initView();
	}
	
	public void setHeartDetailEntity(HeartDetailEntity entity) {
		this.entity = entity;
	}
	
	private void initView(){
		heartDetailShareView.findViewById(R.id.pt_share_wx).setOnClickListener(this);
		heartDetailShareView.findViewById(R.id.pt_share_pengyou).setOnClickListener(this);
		heartDetailShareView.findViewById(R.id.pt_share_gmq).setOnClickListener(this);
		heartDetailShareView.findViewById(R.id.pt_share_sina).setOnClickListener(this);
		heartDetailShareView.findViewById(R.id.pt_share_space).setOnClickListener(this);
		heartDetailShareView.findViewById(R.id.pt_share_qq).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Taps made before an entity is set are ignored, because the builders below read it
		// without a null check.
		if(null == entity)
			return;
		
		// The pt_share_space button maps to shareZone().
		switch(v.getId()){
		case R.id.pt_share_wx:
			shareWx();
			break;
		case R.id.pt_share_pengyou:
			sharePengyou();
			break;
		case R.id.pt_share_gmq:
			shareGmq();
			break;
		case R.id.pt_share_sina:
			shareSina();
			break;
		case R.id.pt_share_qq:
			shareQQ();
			break;
		case R.id.pt_share_space:
			shareZone();
			break;
		}
	}
	
	/*
	 * 微信
	 * */
	private void shareWx(){
		BaseShareContent shareContent = getShareContent();
		ShareStrategyFactory.getShareStrategy(SharePlatform.WEIXIN).share(mActivity, shareContent, null);
	}
	
	/*
	 * 朋友圈
	 * */
	private void sharePengyou(){
		BaseShareContent shareContent = getShareContent();
		ShareStrategyFactory.getShareStrategy(SharePlatform.CIRCLE).share(mActivity, shareContent, null);
	}
	
	/*
	 * 闺蜜圈
	 * */
	private void shareGmq(){
		GmqShareContent shareContent = getGmqShareContent();
		ShareStrategyFactory.getShareStrategy(SharePlatform.GMQ).share(mActivity, shareContent, null);
	}
	
	/*
	 * 新浪
	 * */
	private void shareSina(){
		SinaShareContent sinaShareContent = getSinaShareContent();
		ShareStrategyFactory.getShareStrategy(SharePlatform.SINA).share(mActivity, sinaShareContent, null);
	}
	
	/*
	 * qzone
	 * */
	private void shareZone(){
		BaseShareContent shareContent = getShareContent();
		ShareStrategyFactory.getShareStrategy(SharePlatform.QZONE).share(mActivity, shareContent, null);
	}
	
	/*
	 * qq
	 * */
	private void shareQQ(){
		BaseShareContent shareContent = getShareContent();
		ShareStrategyFactory.getShareStrategy(SharePlatform.QQ).share(mActivity, shareContent, null);
	}
	
	/**
	 * The thumbnail is CDN + "/" + shareImg when shareImg is non-empty, otherwise "". The target
	 * is HOST + detail path + id, so id "123" gives HOST + HEART_HOLE_DETAIL_URL + "123".
	 */
	private BaseShareContent getShareContent(){
		String title = entity.getTitle();
		String thumb = !TextUtils.isEmpty(entity.getShareImg())?ServerCfg.CDN + "/" + entity.getShareImg():"";
		String url = ServerCfg.HOST+H5URLConfig.HEART_HOLE_DETAIL_URL+entity.getId();
		String content = HeartDetailLogic.getShareDesc(entity.getContentEntityList());
		ShareContent shareContent = new ShareContent();
		shareContent.setTitle(title);
		shareContent.setContent(content);
		shareContent.setImgUrl(thumb);
		shareContent.setTargetUrl(url);			
		return shareContent;
	}
	
	private GmqShareContent getGmqShareContent(){
		String title = entity.getTitle();
		String thumb = !TextUtils.isEmpty(entity.getShareImg())?ServerCfg.CDN + "/" + entity.getShareImg():"";
		String desc = HeartDetailLogic.getShareDesc(entity.getContentEntityList());
		// The fixed value 3 is passed first, followed by the id, title, description and thumbnail;
		// this content type is given no target URL.
		return new GmqShareContent(3, entity.getId(), title, desc, thumb);
	}
	
	private SinaShareContent getSinaShareContent(){
		// Fills the Sina content type with the same title, description, target URL and thumbnail
		// rules as getShareContent().
		SinaShareContent sinaShareContent = new SinaShareContent();
		sinaShareContent.setTitle(entity.getTitle());
		sinaShareContent.setContent(HeartDetailLogic.getShareDesc(entity.getContentEntityList()));
		// 设置分享内容跳转URL
		sinaShareContent.setTargetUrl(ServerCfg.HOST + H5URLConfig.HEART_HOLE_DETAIL_URL + entity.getId());
		// 设置分享图片
		sinaShareContent.setImgUrl(!TextUtils.isEmpty(entity.getShareImg())?ServerCfg.CDN + "/" + entity.getShareImg():"");
		return sinaShareContent;
	}
}
