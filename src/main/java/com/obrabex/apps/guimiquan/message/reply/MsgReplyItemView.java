/*
 * Builds one row of the reply-message list by inflating the msg_reply_item layout once and caching
 * its child views, then hands those views out through getters so a caller can fill them. The three
 * SmileTextView fields get a smile parser in the constructor, so text set on them later goes
 * through that parser. The heart-count text and the user answer text share one slot, and
 * showHeartText and hideHeartText switch which of the two is visible.
 */
package com.obrabex.apps.guimiquan.message.reply;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.business.SmileBusiness;
import com.obrabex.libs.smile.SmileTextView;

public class MsgReplyItemView {
	private View view = null;
	private ImageView userIconImg = null;
	private ImageView userRankImg = null;
	private SmileTextView msgUserAnswerText = null;
	private SmileTextView msgAuthorAnswerText = null;
	private SmileTextView msgPostsText = null;
	private TextView msgAnswerTimeText = null;
	private TextView msgReplyTxt = null;
	private ImageView userOnlineImg = null;
	private TextView fromUserTxt = null;
	private TextView heartText=null;
	private Context context=null;
	private LinearLayout replyLayout;
	
	/**
	 * All lookups run once here against the freshly inflated view, so each getter returns the same
	 * instance on every call; the bindSmileParser calls rely on the casts above having found
	 * SmileTextView widgets.
	 */
	public MsgReplyItemView(Context context) {
		this.context=context;
		view = LayoutInflater.from(context).inflate(R.layout.msg_reply_item, null);
		heartText =(TextView)view.findViewById(R.id.msgHeartText);
		msgReplyTxt = (TextView)view.findViewById(R.id.msg_answerButtun);
		msgAnswerTimeText = (TextView)view.findViewById(R.id.msg_answerTimeText);
		msgPostsText = (SmileTextView)view.findViewById(R.id.msg_answerText);
		msgAuthorAnswerText = (SmileTextView)view.findViewById(R.id.msg_answerAuthorText);
		msgUserAnswerText = (SmileTextView)view.findViewById(R.id.msg_answerUserText);
		userRankImg = (ImageView)view.findViewById(R.id.msg_userRankImg);
		userIconImg = (ImageView)view.findViewById(R.id.userIconImg);
		userOnlineImg = (ImageView)view.findViewById(R.id.msg_userStatusImg);
		msgUserAnswerText.bindSmileParser(SmileBusiness.getSmileParser(context));
		msgPostsText.bindSmileParser(SmileBusiness.getSmileParser(context));
		msgAuthorAnswerText.bindSmileParser(SmileBusiness.getSmileParser(context));
		
		replyLayout=(LinearLayout)view.findViewById(R.id.msgAuthorReply);
		fromUserTxt=(TextView)view.findViewById(R.id.msgFromUserText);
	}
	
	/**
	 * Shows cnt in the heart text and hides the user answer text with GONE, so the row keeps no
	 * empty space for it; hideHeartText undoes both steps.
	 */
	public void showHeartText(String cnt){
		heartText.setVisibility(View.VISIBLE);
		msgUserAnswerText.setVisibility(View.GONE);
		heartText.setText(cnt);
	}
	public void hideHeartText(){
		heartText.setVisibility(View.GONE);	
		msgUserAnswerText.setVisibility(View.VISIBLE);
	}
	public View getView() {
		return view;
	}

	public ImageView getUserIconImg() {
		return userIconImg;
	}

	public ImageView getUserRankImg() {
		return userRankImg;
	}
	
	public SmileTextView getMsgAuthorAnswerText() {
		return msgAuthorAnswerText;
	}

	public SmileTextView getMsgUserAnswerText() {
		return msgUserAnswerText;
	}
	
	public SmileTextView getMsgPostsText() {
		return msgPostsText;
	}

	public TextView getMsgAnswerTimeText() {
		return msgAnswerTimeText;
	}

	/**
	 * Returns the TextView found by msg_answerButtun, not an ImageView.
	 */
	public TextView getMsgReplyImg() {
		return msgReplyTxt;
	}

	protected LinearLayout getReplyLayout() {
		return replyLayout;
	}

	protected ImageView getUserOnlineImg() {
		return userOnlineImg;
	}
	
	public TextView getHeartText() {
		return heartText;
	}
	public TextView getFromUserTxt() {
		return fromUserTxt;
	}
}
