/*
 * Shares a web page as a link card built from the title, text, image URL and link URL given to the
 * constructor. A friend share is sent at once with no dialog. A group share goes through the
 * inherited confirm dialog, which gets a null content view.
 */
package com.obrabex.apps.guimiquan.mine.friend.command;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkShareData;
import com.obrabex.libs.addressBook.AddressBookData;

public class BrowserShareCommand extends AbsShareCommand{

	
	//标题,内容，图片url，链接url
	private String _title;
	private String _content;
	private String _imgUrl;
	private String _linkUrl;
	
	public BrowserShareCommand(String title, String content, String imgUrl,
			String linkUrl) {
		super();
		_title = title;
		_content = content;
		_imgUrl = imgUrl;
		_linkUrl = linkUrl;
	}

	@Override
	public void excute(Activity activity, AddressBookData targetFriend) {
		shareFriendAndJumpToTalk(activity, targetFriend, getShareData());
	}
	
	@Override
	protected TalkShareData getShareData(){
		// The argument order differs from the constructor: link first, then image, title and text.
		return TalkShareData.create(_linkUrl, _imgUrl, _title, _content);
		
	}

	@Override
	protected View getContentView(Context context) {
		return null;
	}
	
	@Override
	public boolean isGroupEnable() {
		return true;
	}
}
