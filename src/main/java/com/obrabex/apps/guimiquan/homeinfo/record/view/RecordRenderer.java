/*
 * Static helpers that fill record list rows: month and day labels from a timestamp, the topic
 * title row's visibility and color, tip colors, deletion notices, and pass-throughs to
 * ArticleItemViewRenderer for article images, title, content and counters. The class has no
 * fields, so callers can invoke the helpers in any order on each bind.
 */
package com.obrabex.apps.guimiquan.homeinfo.record.view;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.commonitem.entity.article.ArticleContentEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.article.ArticleItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.article.ArticleItemViewRenderer;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;

import java.util.List;

public class RecordRenderer {
	
	public static void renderMonthTxt(TextView monthTxt, long time) {
		// time is multiplied by 1000 in long arithmetic before formatting; RecordPublishView does
		// the same conversion inline.
		monthTxt.setText(GmqTimeUtil.getMonth(time * 1000));
	}
	
	public static void renderDayTxt(TextView dayTxt, long time) {
		dayTxt.setText(String.valueOf(GmqTimeUtil.getDay(time * 1000)));
	}
	
	public static void renderTopicTitle(View topicTitleContainer, TextView topicTitleTxt, String topicTitle, boolean isMine, boolean isBlack, boolean isDeleted, boolean isHideTitle) {
		// A hidden title returns before text or color are touched, so the view keeps its previous
		// text and color.
		if (isHideTitle) {
			topicTitleContainer.setVisibility(View.GONE);
			return;
		}
		
		topicTitleContainer.setVisibility(View.VISIBLE);
		
		// isMine puts a fixed label and a hyphen in front of the title.
		if (isMine) {
			topicTitleTxt.setText("淘货-" + topicTitle);
		} else {
			topicTitleTxt.setText(topicTitle);
		}
		
		if(isBlack){
			topicTitleTxt.setTextColor(topicTitleTxt.getResources().getColor(R.color.record_deleted_text));
		} else {
			topicTitleTxt.setTextColor(topicTitleTxt.getResources().getColor(R.color.period_tips_color));
		}
		
		if(isDeleted){
			topicTitleTxt.setTextColor(topicTitleTxt.getResources().getColor(R.color.record_deleted_text));
		} else {
			topicTitleTxt.setTextColor(topicTitleTxt.getResources().getColor(R.color.period_tips_color));
		}
	}
	
	public static void renderImages(RelativeLayout picGroupLayout, List<ArticleContentEntity> contentList, String source, boolean isDeleted, String deletedImageUrl) {
		ArticleItemViewRenderer.showImages(picGroupLayout, contentList, source, isDeleted, deletedImageUrl);
	}

	public static void renderTopicTipTxt(TextView topicTipTxt, boolean isMine) {
		if (isMine) {
			topicTipTxt.setTextColor(topicTipTxt.getResources().getColor(R.color.record_deleted_text));
		} else {
			topicTipTxt.setTextColor(topicTipTxt.getResources().getColor(R.color.record_topic_tip_text));
		}
	}
	
	public static void renderReplyCnt(TextView replyCntTxt, int replyCnt) {
		ArticleItemViewRenderer.renderReplyCnt(replyCntTxt, replyCnt);
	}
	
	public static void renderContent(TextView contentTxt, List<ArticleContentEntity> contentList) {
		// The preview shows the string ArticleItemEntity.getFirstStringContent picks from the
		// content list.
		ArticleItemViewRenderer.renderContent(contentTxt, ArticleItemEntity.getFirstStringContent(contentList));
	}
	
	public static void renderTitle(TextView titleTxt, String title) {
		ArticleItemViewRenderer.renderTitle(titleTxt, title);
	}

	public static void renderReadCnt(TextView readCntTxt, int readCnt) {
		ArticleItemViewRenderer.renderReadCnt(readCntTxt, readCnt);
	}
	
	public static void renderDelView(View delTipContainer, TextView delTipTxt, int deleted) {
		// Code 0 hides the notice and codes 1 to 3 each show their own fixed text; any other value
		// leaves the container and text as they were.
		switch (deleted) {
			case 0:
				delTipContainer.setVisibility(View.GONE);
				break;
			case 1:
				delTipContainer.setVisibility(View.VISIBLE);
				delTipTxt.setText("帖子涉嫌违规，已被管理员删除");
				break;
			case 2:
				delTipContainer.setVisibility(View.VISIBLE);
				delTipTxt.setText("帖子已被作者删除");
				break;
			case 3:
				delTipContainer.setVisibility(View.VISIBLE);
				delTipTxt.setText("帖子涉嫌违规，已被圈主删除");
				break;
			default:
				break;
		}
	}

}
