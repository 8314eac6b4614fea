/*
 * Fills one topic row with its follower and post counts, title and head image. It also sets a
 * click on the row that either shows a tip for a deleted topic or reports the click and opens the
 * topic detail screen.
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

public class MyTopicViewDataSetter {

	public static void setDataToView(final Activity activity, View view,
			TextView peopleCntTxt, TextView postCntTxt, TextView topicTitleTxt,
			ImageView topicHeadIcon, final TopicItemEntity topicItemEntity) {

		peopleCntTxt.setText(GmqUtil.convertNumberToThousand(topicItemEntity.getFocuses()));
		postCntTxt.setText(GmqUtil.convertNumberToThousand(topicItemEntity.getFollows()));
		topicTitleTxt.setText(topicItemEntity.getTopicTitle());

		showImage(topicHeadIcon, topicItemEntity.getTopicImg());

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Any nonzero deleted flag stops here, so a deleted topic is neither reported nor
				// opened.
				if (topicItemEntity.isDeleted() != 0) {
					GmqTip.show(activity, "该圈子涉嫌违规已被删除~");
					return;
				}

				ReportClient.report(activity, "circle_detail_click", "source", "my_circle");
				MyTopicLogic.goToTopicDetailActivity(activity, topicItemEntity);
			}
			
		});
	}
	
	private static void showImage(ImageView imgeView, String url) {

		// With an empty or null URL, the placeholder drawable is shown and any click listener on
		// the image view is cleared. Otherwise a resized variant of the URL is loaded in the round
		// topic style.
		if (!TextUtils.isEmpty(url)) {
			BitmapLoader.execute(GmqUrlUtil.getSizeUrl(url, 1), imgeView, "type_topic_round");
		} else {
			imgeView.setOnClickListener(null);
			imgeView.setImageResource(R.drawable.partner_search);
		}
	}
}
