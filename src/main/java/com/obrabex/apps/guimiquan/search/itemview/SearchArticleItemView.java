/*
 * Builds one article row for search results. The constructor inflates article_item_view and caches
 * its child views, getView returns the root for the caller to add, and render fills the row from
 * an ArticleItemEntity. Most parts are drawn by the shared BaseItemRenderer and
 * ArticleItemViewRenderer helpers. The title and the first text block go through setCustomTxt,
 * which layers the SearchTextRender highlight render over their own render list.
 */
package com.obrabex.apps.guimiquan.search.itemview;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.customText.CustomTextView;
import com.obrabex.apps.guimiquan.common.customText.TextEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.article.ArticleItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.article.ArticleStringEntity;
import com.obrabex.apps.guimiquan.commonitem.view.article.ArticleItemViewRenderer;
import com.obrabex.apps.guimiquan.commonitem.view.renderer.BaseItemRenderer;
import com.obrabex.apps.guimiquan.search.SearchTextRender;

public class SearchArticleItemView {

	private final View contentView;
	
	private ImageView authorIconImg;
	private RelativeLayout pictureLayout;
	private ImageView topImg;
	private TextView readCntTxt;
	private TextView authorNameTxt;
	private CustomTextView titleTxt;
	private TextView topicOwnerTagTxt;
	private CustomTextView contentTxt;
	private TextView replyCntTxt;
	private TextView timeTxt;
	private LinearLayout replyInfoLayout;
	private ImageView replyIconTrigon;
	private final TextView topicTitleView;//所属主题
	private final TextView topicTitleTipsView;//主题不存在
	private final LinearLayout topicTitleLayout;
	private final View articleTipTxt;
	
	public SearchArticleItemView(Activity activity, ViewGroup container) {
		// Inflating with attachToRoot false lets the layout params come from the container while
		// leaving the caller to add the view.
		contentView = LayoutInflater.from(activity).inflate(R.layout.article_item_view, container, false);
		authorIconImg = (ImageView)contentView.findViewById(R.id.article_item_author_icon);
		pictureLayout = (RelativeLayout)contentView.findViewById(R.id.article_item_picture_layout);
		topImg = (ImageView)contentView.findViewById(R.id.article_item_top_img);
		readCntTxt = (TextView)contentView.findViewById(R.id.article_item_read_cnt_txt);
		authorNameTxt = (TextView)contentView.findViewById(R.id.article_item_author_name_txt);
		titleTxt = (CustomTextView)contentView.findViewById(R.id.article_item_title_txt);
		topicOwnerTagTxt = (TextView)contentView.findViewById(R.id.article_item_topic_owner_tag_txt);
		contentTxt = (CustomTextView)contentView.findViewById(R.id.article_item_content_txt);
		replyCntTxt = (TextView)contentView.findViewById(R.id.article_item_reply_cnt_txt);
		timeTxt = (TextView)contentView.findViewById(R.id.article_item_time_txt);
		replyInfoLayout = (LinearLayout)contentView.findViewById(R.id.article_item_reply_info_layout);
		replyIconTrigon = (ImageView)contentView.findViewById(R.id.article_item_reply_icon);
		topicTitleView = (TextView)contentView.findViewById(R.id.article_item_topic_title_txt);
		topicTitleTipsView = (TextView)contentView.findViewById(R.id.article_item_topic_title_tips);
		topicTitleLayout = (LinearLayout)contentView.findViewById(R.id.article_item_topic_title_layout);
		articleTipTxt = contentView.findViewById(R.id.article_item_tip_txt);
	}
	
	public View getView() {
		return contentView;
	}
	
	public void render(ArticleItemEntity entity, SearchTextRender render) {
		
		// getAuthorEntity() and getStatusEntity() are dereferenced directly here and below, so
		// both must be non-null.
		BaseItemRenderer.renderAuthorIcon(authorIconImg, entity.getAuthorEntity().getIcon(), entity.isAnonymous());
		BaseItemRenderer.renderAuthorIconClick(authorIconImg, entity.getAuthorEntity(), entity.isAnonymous(), "");
		BaseItemRenderer.renderAuthorName(authorNameTxt, entity.getAuthorEntity().getNickName(), entity.isAnonymous());
		BaseItemRenderer.showTopicOwnerTagIfNeed(topicOwnerTagTxt, entity.getAuthorEntity(), entity.getTopicOwnerId(), entity.isAnonymous());
		BaseItemRenderer.renderTimeTxt(timeTxt, entity.getPostTime(), entity.getLastPostEntity());
		ArticleItemViewRenderer.renderTopImg(articleTipTxt, topImg, entity.isAdvert(), entity.getLabel(), entity.isPin());
		BaseItemRenderer.renderTopicView(topicTitleLayout, topicTitleView, topicTitleTipsView, 
				entity.getTopicTitle(), entity.getTopicDeleted(), null, true, entity.isTopicDisable());
		
		ArticleItemViewRenderer.renderReplyCnt(replyCntTxt, entity.getStatusEntity().getReplyTimes());
		ArticleItemViewRenderer.renderReadCnt(readCntTxt, entity.getStatusEntity().getViewTimes());
		ArticleItemViewRenderer.showImages(pictureLayout, entity.getContentEntityList(), entity.getId(), 
				entity.isAnonymous(), entity.getAuthorEntity().getName());	
		ArticleItemViewRenderer.renderReplyInfo(replyIconTrigon, replyInfoLayout, entity.getPostReplyEntities(), entity.getStatusEntity().isShowHotIcon());
		
		// Only the first string block of the content list is shown as body text; images are
		// handled separately by showImages above.
		ArticleStringEntity firstStringContent = ArticleItemEntity.getFirstStringContent(entity.getContentEntityList());
		setCustomTxt(titleTxt, render, entity.getTitleEntity());
		// With no string block, the body view is emptied, so text left from an earlier entity does
		// not remain.
		if(null == firstStringContent){
			setCustomTxt(contentTxt, render, null);
		}else{
			String text = firstStringContent.getContentEntity().getText();
			// The body is cut to 300 characters, e.g. a 450-character block shows characters 0 to
			// 299, while the block's render list is passed on unchanged.
			if(text.length() > 300){
				text = text.substring(0, 300);
			}
			TextEntity textEntity = new TextEntity(text, firstStringContent.getRenderList());
			setCustomTxt(contentTxt, render, textEntity);
		}
	}
	
	/**
	 * Clears the view first; a null entity or empty text leaves it empty without changing its
	 * visibility, otherwise it is made visible and given the text with the search highlight render
	 * added.
	 */
	private static void setCustomTxt(CustomTextView txt, SearchTextRender render, TextEntity entity) {
		txt.setText("");
		if (null == entity || TextUtils.isEmpty(entity.getText())) {
			txt.setText("");
			return;
		}
		txt.setVisibility(View.VISIBLE);
		txt.setText(entity.addRender(render.getTextRender()));
	}
}
