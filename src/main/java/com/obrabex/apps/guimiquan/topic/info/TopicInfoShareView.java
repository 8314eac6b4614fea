/*
 * Wires the seven share buttons in a topic's share panel to share strategies, building content for
 * each platform on every click. The constructor registers this object as the click listener. The
 * caller then supplies the topic through setTopicItemEntity and, optionally, a QR code image URL.
 * Each click picks a SharePlatform, builds content from the stored topic entity and QR URL, and
 * passes it to that platform's strategy with a null third argument. WeChat, Moments, QZone and QQ
 * all receive the same generic content, while album, the in-app platform and Weibo each get their
 * own builder.
 */
package com.obrabex.apps.guimiquan.topic.info;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.share.content.AlbumShareContent;
import com.obrabex.apps.guimiquan.share.content.BaseShareContent;
import com.obrabex.apps.guimiquan.share.content.GmqShareContent;
import com.obrabex.apps.guimiquan.share.content.ShareContent;
import com.obrabex.apps.guimiquan.share.content.SinaShareContent;
import com.obrabex.apps.guimiquan.share.platform.SharePlatform;
import com.obrabex.apps.guimiquan.share.strategy.ShareStrategyFactory;

public class TopicInfoShareView implements View.OnClickListener {
	
	private Activity mActivity;
	private View mTopicInfoShareView;
	
	private TopicItemEntity mTopicItemEntity;
	/**
	 * Stays empty until setTopicQRCodeImgUrl is called; the Weibo and album builders test it with
	 * TextUtils.isEmpty, so an empty value means there is no QR code.
	 */
	private String mTopicQRCodeImgUrl = "";//圈子二维码
	
	public TopicInfoShareView(Activity activity, View topicInfoShareView) {
		mActivity = activity;
		mTopicInfoShareView = topicInfoShareView;
		initView();
	}
	
	public void setTopicItemEntity(TopicItemEntity entity) {
		mTopicItemEntity = entity;
	}
	
	//设置圈子二维码图片，用于保存到相册和新浪分享
	public void setTopicQRCodeImgUrl(String imgUrl) {
		mTopicQRCodeImgUrl = imgUrl;
	}
	
	private void initView() {
		mTopicInfoShareView.findViewById(R.id.topic_info_share_weixin_txt).setOnClickListener(this);
		mTopicInfoShareView.findViewById(R.id.topic_info_share_pengyouquan_txt).setOnClickListener(this);
		mTopicInfoShareView.findViewById(R.id.topic_info_share_album_txt).setOnClickListener(this);
		mTopicInfoShareView.findViewById(R.id.topic_info_share_gmq_txt).setOnClickListener(this);
		mTopicInfoShareView.findViewById(R.id.topic_info_share_weibo_txt).setOnClickListener(this);
		mTopicInfoShareView.findViewById(R.id.topic_info_share_zone_txt).setOnClickListener(this);
		mTopicInfoShareView.findViewById(R.id.topic_info_share_qq_txt).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Clicks that arrive before setTopicItemEntity are ignored, because every content builder
		// reads the entity's id, title or image.
		if (mTopicItemEntity == null) {
			return;
		}
		switch(v.getId()) {
		case R.id.topic_info_share_weixin_txt:
			shareWx();
			break;
		case R.id.topic_info_share_pengyouquan_txt:
			sharePengyou();
			break;
		case R.id.topic_info_share_album_txt:
			downloadToAlbum();
			break;
		case R.id.topic_info_share_gmq_txt:
			shareGmq();
			break;
		case R.id.topic_info_share_weibo_txt:
			shareSina();
			break;
		case R.id.topic_info_share_zone_txt:
			shareZone();
			break;
		case R.id.topic_info_share_qq_txt:
			shareQQ();
			break;
		}
	}
	
	private void shareWx() {
		ShareStrategyFactory.getShareStrategy(SharePlatform.WEIXIN).share(mActivity, getShareContent(), null);
	}
	
	private void sharePengyou() {
		ShareStrategyFactory.getShareStrategy(SharePlatform.CIRCLE).share(mActivity, getShareContent(), null);
	}
	
	private void downloadToAlbum() {
		ShareStrategyFactory.getShareStrategy(SharePlatform.ALBUM).share(mActivity, getAlbumShareContent(), null);
	}
	
	private void shareGmq() {
		ShareStrategyFactory.getShareStrategy(SharePlatform.GMQ).share(mActivity, getGmqShareContent(), null);
    }
	
	private void shareSina() {
		ShareStrategyFactory.getShareStrategy(SharePlatform.SINA).share(mActivity, getSinaShareContent(), null);
	}
	
	private void shareZone() {
		ShareStrategyFactory.getShareStrategy(SharePlatform.QZONE).share(mActivity, getShareContent(), null);
    }
	
	private void shareQQ() {
		ShareStrategyFactory.getShareStrategy(SharePlatform.QQ).share(mActivity, getShareContent(), null);
    }
	
	/**
	 * Uses a fixed title and text with a link built from the topic id: HOST plus "/topic.html?id="
	 * plus the id, so id 42 gives HOST/topic.html?id=42. The image is the CDN path joined to the
	 * topic image with a slash, and it is left unset when the topic has no image.
	 */
	private BaseShareContent getShareContent() {
		ShareContent shareContent = new ShareContent();
		shareContent.setTitle("地球上最纯的女性圈子，快来加入吧~");
		shareContent.setContent("我在闺蜜圈内创建了一个圈子，全部都是女生哦，快快来和姐妹们一起聊聊悄悄话吧~");
		shareContent.setTargetUrl(ServerCfg.HOST + "/topic.html?id=" + mTopicItemEntity.getId());
		if(mTopicItemEntity.getTopicImg() != null) {
			shareContent.setImgUrl(ServerCfg.CDN + "/" + mTopicItemEntity.getTopicImg());
		}
		return shareContent;
	}
	
	private BaseShareContent getGmqShareContent() {
		String title = mTopicItemEntity.getTopicTitle();
		String content = mTopicItemEntity.getContent();
		// Starts as an empty string rather than null, so GmqShareContent always receives a string
		// when the topic has no image.
		String imgUrl = "";
		if(mTopicItemEntity.getTopicImg() != null) {
			imgUrl = ServerCfg.CDN + "/" + mTopicItemEntity.getTopicImg();
		}
		return new GmqShareContent(1, mTopicItemEntity.getId(), title, content, imgUrl);
	}
	
	private BaseShareContent getSinaShareContent() {
		SinaShareContent shareContent = new SinaShareContent();
		shareContent.setTitle("地球上最纯的女性圈子，快来加入吧~");
		shareContent.setContent("我在闺蜜圈内创建了一个圈子，全部都是女生哦，快快来和姐妹们一起聊聊悄悄话吧~");
		shareContent.setTargetUrl(ServerCfg.HOST + "/topic.html?id=" + mTopicItemEntity.getId());
		if(mTopicItemEntity.getTopicImg() != null) {
			String topicImgUrl = ServerCfg.CDN + "/" + mTopicItemEntity.getTopicImg();
			// A non-empty QR code URL replaces the topic image, but only inside the null check.
			// When the topic has no image, no image is set at all, even if a QR URL exists.
			shareContent.setImgUrl(TextUtils.isEmpty(mTopicQRCodeImgUrl)?topicImgUrl:mTopicQRCodeImgUrl);
		}
		return shareContent;
	}
	
	private AlbumShareContent getAlbumShareContent() {
		AlbumShareContent shareContent = new AlbumShareContent();
		shareContent.setTitle(mTopicItemEntity.getTopicTitle());
		// Only the QR code image is saved; when the QR URL is empty, the content carries just the
		// title.
		if (!TextUtils.isEmpty(mTopicQRCodeImgUrl)) {
			shareContent.setImgUrl(mTopicQRCodeImgUrl);
		}
		return shareContent;
	}
}
