/*
 * Shares an H5 link card to friends or groups after a confirmation dialog that previews the title,
 * text and icon. The same icon, title and text feed both the preview from getContentView and the
 * payload from getShareData. The payload's link comes from wrapping the target URL with
 * ActivityURIJumper.createH5Link.
 */
package com.obrabex.apps.guimiquan.mine.friend.command;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.ActivityURIJumper;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.dialog.GmqCommitDialog;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkShareData;
import com.obrabex.libs.addressBook.AddressBookData;

public class SendBeautySecretCommand extends AbsShareCommand{

	private static final long serialVersionUID = 1L;
	
	private String _title;	// title of sharing
	private String _targetUrl;
	private String _comtent;	//alert msg
	private String _bsIcon;

	public SendBeautySecretCommand(String targetUrl, String title, String content, String bsIcon) {
		_title = title;
		_targetUrl = targetUrl;
		_comtent = content;
		_bsIcon = bsIcon;
	}
	
	/**
	 * Unlike BrowserShareCommand, friend shares also go through the confirm dialog, and the
	 * payload is built only when OK is tapped.
	 */
	@Override
	public void excute(final Activity activity, final AddressBookData targetFriend) {
		View contentView = getContentView(activity);
		new GmqCommitDialog(activity).setContent(contentView)
			.setCancelText(activity.getString(R.string.cancel_btn), null)
			.setOkText(activity.getString(R.string.share_btn), new GmqCommitDialog.ActionCallBack() {
				
				@Override
				public boolean onAction() {
					shareFriendAndJumpToTalk(activity, targetFriend, getShareData());
					return true;
				}
			}).show();
	}
	
	@Override
	protected View getContentView(Context context) {
		// The layout is inflated without a parent. The title is always set; the text and image
		// keep their layout defaults when their fields are null.
		View view = LayoutInflater.from(context).inflate(R.layout.select_user_alert, null);
		TextView titleText = (TextView) view.findViewById(R.id.share_title_text);
		ImageView bsImg = (ImageView)view.findViewById(R.id.share_img);
		TextView contentText = (TextView) view.findViewById(R.id.share_content_text);
		
		titleText.setText(_title);
		if (_comtent!=null) {
			contentText.setText(_comtent);
		}
		if (_bsIcon!=null) {
			this.showImage(context, bsImg, _bsIcon);
		}
		
		return view;
	}

	private void showImage(Context context, final ImageView imageView, String url){
		BitmapLoader.execute(url, imageView,"type_rect");
	}
	
	@Override
	protected TalkShareData getShareData(){
		// The text goes into the link and is also used as the card's description.
		String wiki = ActivityURIJumper.createH5Link(_targetUrl, _comtent);
		
		return TalkShareData.create(wiki, _bsIcon,
									 _title, _comtent);
		
	}
	
	@Override
	public boolean isGroupEnable() {
		return true;
	}
}
