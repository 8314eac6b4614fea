/*
 * Opens the share window or the report dialog for a topic from the activity passed in.
 */
package com.obrabex.apps.guimiquan.topic.detail;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.report.ReportTopicDialog;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.util.TopicShareUtil;

public class TopicDetailLogic {
	public final int FUCUS_ICON = 40;
	
	private Activity _activity;

	public TopicDetailLogic(Activity activity) {
		_activity = activity;
	}

	public void showShareWindow(TopicItemEntity topic, ShareController _controller){				
		// A null topic is ignored without notice; showReportDialog does not check its id.
		if(null == topic) {
			return;
		}
		TopicShareUtil.startToShare(_activity, topic, _controller);
	}

	public void showReportDialog(String topicId) {
		new ReportTopicDialog(_activity, topicId).show();
	}

}
