/*
 * Inflates one list row for a topic transfer notice and binds a TopicMsgTransferEntity to it. The
 * constructor inflates the layout without attaching it to the parent and caches the child views.
 * renderView loads the topic icon and wires it to open the topic detail screen. It then sets the
 * texts and decides which of the accept button, ignore button and accepted label are visible,
 * based on transfer type and status. Accept and ignore clicks go, with the row position, to an
 * optional TopicTransferOperateCallack; this class never changes the entity.
 */
package com.obrabex.apps.guimiquan.message.topic;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.entity.PostAuthorEntity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;

public class TopicMsgTransferView {

	private Activity _activity;
	private View _view;
	private ImageView _icon; // 圈子图标
	private TextView _nameText; // 昵称：转让说明
	private TextView _content; // 【圈子标题】
	private TextView _acceptBtn; // 接受
	private TextView _ignoreBtn; // 忽略
	private TextView _acceptText ; // 已接受
	private TopicTransferOperateCallack _callback;
	
	/**
	 * Implemented by the row's owner to carry out the accept or ignore; position is the value that
	 * was given to renderView.
	 */
	public static interface TopicTransferOperateCallack {
		void onAcceptTopic(int position , TopicMsgTransferEntity topic);
		
		void onIngoreTopic(int position , TopicMsgTransferEntity topic);
		
	}
	
	public TopicMsgTransferView(Activity activity , ViewGroup viewParent) {
		_activity = activity;
		_view = LayoutInflater.from(activity).inflate(R.layout.message_transfer_topic, viewParent, false);
		_icon = (ImageView) _view.findViewById(R.id.message_transfer_topic_img);
		_nameText = (TextView) _view.findViewById(R.id.message_transfer_topic_name);
		_content = (TextView) _view.findViewById(R.id.message_transfer_topic_content);
		_acceptBtn = (TextView) _view.findViewById(R.id.message_transfer_topic_accept_btn);
		_ignoreBtn = (TextView) _view.findViewById(R.id.message_transfer_topic_ignore_btn);
		_acceptText = (TextView) _view.findViewById(R.id.message_transfer_topic_accepted_tv);
	}
	
	public void setCallback(TopicTransferOperateCallack callback) {
		_callback = callback;
	}
	
	public View getView() {
		return _view;
	}
	
	/**
	 * Can be called again on the same instance for another entity. For transfer types 1 and 2,
	 * every branch sets all three visibilities and both texts, so nothing from an earlier entity
	 * remains. Any other transfer type only rebinds the icon and leaves the texts and visibilities
	 * as they were.
	 */
	public void renderView(final int position , final TopicMsgTransferEntity entity) {
		PostAuthorEntity entityEntity = entity.getAuthorEntity();
		BitmapLoader.execute(entity.getMsgTopicImg(), _icon, "type_topic_round");
		iconClick(entity);
		if(entity.getTransferType() == 1) {
			String nameText = entityEntity.getNickName() + "：转让圈子";
			int status = entity.getStatus();
			int color = _activity.getResources().getColor(R.color.user_color);
			// Status 0 is pending, so both actions are shown. Status 1 shows the accepted label.
			// Status 2 is a deleted topic, which can only be ignored. Any other value, such as the
			// -1 default, hides all actions and the accepted label.
			if(status == 0) {
				showAcceptBtn();
				showIgnoreBtn();
				hideAcceptedText();
				_content.setText("【" + entity.getMsgTopicTitle() + "】");
				// Click listeners are set only in the branches where the button is visible. Other
				// branches keep any earlier listener, but a GONE button cannot be clicked.
				acceptOnClick(position , entity);
				ignoreOnClick(position , entity);
			} else if (status == 1) {
				hideAcceptBtn();
				hideIgnoreBtn();
				showAcceptedText();
				_content.setText("【" + entity.getMsgTopicTitle() + "】");
			} else if(status == 2) {
				color = _activity.getResources().getColor(R.color.user_color);
				hideAcceptBtn();
				showIgnoreBtn();
				hideAcceptedText();
				ignoreOnClick(position , entity);
				// The title is replaced here, but the ignore button stays wired, so the notice can
				// still be dismissed.
				_content.setText("该圈子已被删除...");
			} else {
				hideAcceptBtn();
				hideIgnoreBtn();
				hideAcceptedText();
				_content.setText("【" + entity.getMsgTopicTitle() + "】");
			}
			
			_content.setTextColor(color);
			_nameText.setText(nameText);
		} else if(entity.getTransferType() == 2) {
			String nameText = entityEntity.getNickName() + "：已接受你的圈子";
			_content.setText("【" + entity.getMsgTopicTitle() + "】");
			int color = _activity.getResources().getColor(R.color.user_color);
			_content.setTextColor(color);
			hideAcceptBtn();
			hideIgnoreBtn();
			hideAcceptedText();
			_nameText.setText(nameText);
		}
		
	}
	
	
	/**
	 * Set again on every render, so the listener holds the current entity rather than one from an
	 * earlier render.
	 */
	private void iconClick(final TopicMsgTransferEntity entity) {
		_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_activity, TopicDetailActivity.class);
                intent.putExtra("topicId", entity.getMsgTopicId());
                _activity.startActivity(intent);
			}
		});
	}
	
	/**
	 * The position and entity are captured at render time, so a click reports the row as it was
	 * last rendered.
	 */
	private void acceptOnClick(final int position , final TopicMsgTransferEntity entity) {
		_acceptBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(_callback != null) {
					_callback.onAcceptTopic(position , entity);
				}
			}
		});
	}
	
	
	private void ignoreOnClick(final int position , final TopicMsgTransferEntity entity) {
		_ignoreBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(_callback != null) {
					_callback.onIngoreTopic(position , entity);
				}
			}
		});
	}
	
	
	private void hideAcceptBtn() {
		_acceptBtn.setVisibility(View.GONE);
	}
	
	private void showAcceptBtn() {
		_acceptBtn.setVisibility(View.VISIBLE);
	}
	
	private void showIgnoreBtn() {
		_ignoreBtn.setVisibility(View.VISIBLE);
	}
	
	private void hideIgnoreBtn() {
		_ignoreBtn.setVisibility(View.GONE);
	}
	
	private void showAcceptedText() {
		_acceptText.setVisibility(View.VISIBLE);
	}
	
	private void hideAcceptedText() {
		_acceptText.setVisibility(View.GONE);
	}
}
