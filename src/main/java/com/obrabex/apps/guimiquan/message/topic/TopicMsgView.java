/*
 * Inflates one list row for an ordinary topic notice and binds a TopicMsgEntity to it, showing the
 * topic icon and the notice content parsed as HTML.
 */
package com.obrabex.apps.guimiquan.message.topic;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;

public class TopicMsgView {
	
	private Activity _activity;
	private View _view;
	private ImageView _topicImg; //圈子图标
	private TextView _content; //消息内容
	
	public TopicMsgView(Activity activity , ViewGroup viewParent) {
		_activity = activity;
		_view = LayoutInflater.from(activity).inflate(R.layout.message_topic, viewParent, false);
		_topicImg = (ImageView) _view.findViewById(R.id.message_topic_img);
		_content = (TextView) _view.findViewById(R.id.message_topic_content);
	}
	
	public View getView() {
		return _view;
	}
	
	public void renderView(final TopicMsgEntity topicMsgEntity) {
		BitmapLoader.execute(topicMsgEntity.getMsgTopicImg(), _topicImg, "type_topic_round");
		_content.setText(Html.fromHtml(topicMsgEntity.getMsgContent()));
		// Type 11 notices get no icon click; every other type opens TopicDetailActivity with the
		// notice's topic id.
		if(topicMsgEntity.getMsgType() != 11) {
			_topicImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					goTopicDetail(topicMsgEntity);
				}
			});
		} else {
			// Clearing the listener matters when the view is reused, because otherwise a type 11
			// row would keep the click handler from an earlier entity.
			_topicImg.setOnClickListener(null);
		}
	}
	
	private void goTopicDetail(TopicMsgEntity msgEntity) {
		Intent intent = new Intent(_activity, TopicDetailActivity.class);
        intent.putExtra("topicId", msgEntity.getMsgTopicId());
        _activity.startActivity(intent);
	}
}
