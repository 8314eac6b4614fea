/*
 * Fills one topic row from a TopicItemEntity: its two counts, its title and its icon. It also
 * supplies a click listener that opens the topic's detail screen, or shows a tip when the topic is
 * deleted.
 */
package com.obrabex.apps.guimiquan.mine.myTopic;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimiquan.util.GmqUtil;

public class MyTopicViewRenderer {
	public static void setDataToView(View topicview, TextView newNumTv, TextView topicNum, TextView topicTitle, 
			ImageView topicIconIv, TopicItemEntity entity, TopicOnClickListener listener) {
		// Both counts pass through convertNumberToThousand before display.
		newNumTv.setText(GmqUtil.convertNumberToThousand(entity.getFocuses()));
		topicNum.setText(GmqUtil.convertNumberToThousand(entity.getFollows()));
		topicTitle.setText(entity.getTopicTitle());
		showImage(topicIconIv, entity.getTopicImg());
		topicview.setOnClickListener(listener);
	}
	
	private static void showImage(ImageView topicIconView, String smallImageUrl) {
		// A non-empty URL is rewritten by getSizeUrl with size 1 and loaded in the round topic
		// style. A null or empty URL shows the add_pic_img placeholder and clears any click
		// listener on the icon.
		if(!TextUtils.isEmpty(smallImageUrl)) {
			smallImageUrl = GmqUrlUtil.getSizeUrl(smallImageUrl, 1);
			BitmapLoader.execute(smallImageUrl, topicIconView, "type_topic_round");
		}else {
			topicIconView.setOnClickListener(null);
			topicIconView.setImageResource(R.drawable.add_pic_img);
		}
	}
	
	public static class TopicOnClickListener implements View.OnClickListener {

		private final TopicItemEntity _topicItemEntity;
		private final Activity _activity;
		public TopicOnClickListener(TopicItemEntity topicItemEntity, Activity activity) {
			_topicItemEntity = topicItemEntity;
			_activity = activity;
		}
		@Override
		public void onClick(View v) {
			// Any nonzero deleted flag shows the removal tip and stops there. No report is sent
			// and no navigation happens.
			if(_topicItemEntity.isDeleted() != 0) {
				GmqTip.show(_activity, "该圈子涉嫌违规已被删除~");
				return;
			}
			// The click is reported with source my_circle before the detail screen opens.
			ReportClient.report(_activity, "circle_detail_click", "source", "my_circle");
			MyTopicLogic.goToTopicDetailActivity(_activity, _topicItemEntity);
		}
		
	}

}
