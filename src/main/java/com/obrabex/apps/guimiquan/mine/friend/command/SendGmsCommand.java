/*
 * Shares an in-app thread, identified by its id, as a link card to friends or groups after a
 * preview dialog. The preview renders the description as HTML. getShareData passes the raw
 * description string into the payload, together with a link built by
 * ActivityURIJumper.getInternalThreadUrl. Topic-group shares use the inherited dialog flow
 * unchanged.
 */
package com.obrabex.apps.guimiquan.mine.friend.command;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.ActivityURIJumper;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.dialog.GmqCommitDialog;
import com.obrabex.apps.guimiquan.mine.group.MineGroupEntity;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkShareData;
import com.obrabex.libs.addressBook.AddressBookData;

public class SendGmsCommand extends AbsShareCommand{
	private static final long serialVersionUID = 1L;
	private String _gmsId;
	private String _gmsShareTitle;
	private String _gmsDesc;
	private String _gmsIcon;
	
	public SendGmsCommand(String gmsId, String gmsShareTitle, String gmsDesc, String gmsIcon){
		_gmsId = gmsId;
		_gmsShareTitle = gmsShareTitle;
		_gmsDesc = gmsDesc;
		_gmsIcon = gmsIcon;
	}
	
	@Override
	public void excute(final Activity activity, final AddressBookData targetFriend) {
		View contentView = getContentView(activity);
		new GmqCommitDialog(activity).setContent(contentView)
			.setCancelText(activity.getString(R.string.cancel_btn), null)
			.setOkText(activity.getString(R.string.share_btn), new GmqCommitDialog.ActionCallBack() {
				
				@Override
				public boolean onAction() {
					// SendGmsCommand.this names the outer command from inside the anonymous
					// callback; a plain getShareData() call would resolve to the same method.
					shareFriendAndJumpToTalk(activity, targetFriend, SendGmsCommand.this.getShareData());
					return true;
				}
			}).show();
	}

	/**
	 * Delegates straight to the inherited confirm-dialog flow.
	 */
	@Override
	public void excute(Activity activity, MineGroupEntity group) {
		super.excute(activity, group);
	}

	@Override
	protected View getContentView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.select_user_alert, null);
		TextView titleText = (TextView) view.findViewById(R.id.share_title_text);
		ImageView gmsImg = (ImageView)view.findViewById(R.id.share_img);
		TextView contentText = (TextView) view.findViewById(R.id.share_content_text);
		
		titleText.setText(_gmsShareTitle);
		if (_gmsDesc!=null) {
			// Html.fromHtml turns the markup into styled text for the preview only; the payload
			// keeps the raw string.
			contentText.setText(Html.fromHtml(_gmsDesc));
		}
		if (_gmsIcon!=null) {
			this.showImage(context, gmsImg, _gmsIcon);
		}
		
		return view;
	}
	
	private void showImage(Context context, final ImageView imageView, String url){
		BitmapLoader.execute(url, imageView,"type_rect");
	}
	
	@Override
	protected TalkShareData getShareData(){
		String gmsUri = ActivityURIJumper.getInternalThreadUrl(_gmsId);
		
		return TalkShareData.create(gmsUri, _gmsIcon,
									 _gmsShareTitle, _gmsDesc);
		
	}
	
	@Override
	public boolean isGroupEnable() {
		return true;
	}

	
}
