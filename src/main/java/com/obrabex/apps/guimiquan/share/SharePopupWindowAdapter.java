/*
 * Supplies the share sheet's grid cells and performs the share when one is tapped. Normal mode has
 * six targets; the last is the in-app friend entry, shown only when hasShareToFriendsItem is set.
 * Topic mode shows seven targets in a different order and maps each tap back to a normal position
 * first. A tap either starts an external share through ShareTo.startToShare or, for the friend
 * entry, checks login and opens LatestTalkFriendActivity with a command chosen by postType. Both
 * paths end by sending message 0 to the handler, which the popup uses to dismiss itself.
 */
package com.obrabex.apps.guimiquan.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.mine.friend.command.AbsShareCommand;
import com.obrabex.apps.guimiquan.mine.friend.command.SendBeautySecretCommand;
import com.obrabex.apps.guimiquan.mine.friend.command.SendGmsCommand;
import com.obrabex.apps.guimiquan.mine.friend.command.SendHairStyleCommand;
import com.obrabex.apps.guimiquan.mine.friend.command.SendHeartHoleCommand;
import com.obrabex.apps.guimiquan.mine.friend.command.SendMedalCommand;
import com.obrabex.apps.guimiquan.mine.friend.command.SendTopicCommand;
import com.obrabex.apps.guimiquan.mine.friend.command.SendUserCardCommand;
import com.obrabex.apps.guimiquan.mine.friend.latestTalk.LatestTalkFriendActivity;
import com.obrabex.apps.guimiquan.share.logic.GmqShareLogic;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.platform.tencent.PlatformTencent;

import java.util.Properties;

public class SharePopupWindowAdapter extends BaseAdapter{
	private final String TAG = SharePopupWindowAdapter.class.getSimpleName();
	private Activity _activity;
	private boolean hasShareToFriendsItem = false; //是否有分享至闺蜜圈选项
	private int postType;
	private String id;
	private boolean isShareTopic = false;
	private String topicQRCodeImaUrl = "";
    /**
     * Normal-mode icons, parallel to _text; index 5 is the friend entry that getCount hides when
     * the friends option is off.
     */
    private int[] _icons = new int[]{R.drawable.share_platform_weixin,
									R.drawable.share_platform_circle,
									R.drawable.share_platform_qq,
		                            R.drawable.share_platform_sina,
									R.drawable.share_platform_qzone,
									R.drawable.share_platform_gmq
		                            };
    
	private int[] _text = new int[]{R.string.share_to_weixin,
	                                R.string.share_to_circle,
	                                R.string.share_to_qq,
	                                R.string.share_to_sina,
	                                R.string.share_to_qzone,
	                                R.string.share_to_gmq_friend};
	
	  /**
	   * Topic-mode icons, parallel to _shareTopicText; convertTopicSharePosToNormalPos relies on
	   * this exact order.
	   */
	  private int[] _shareTopicIcons = new int[]{R.drawable.share_platform_weixin,
		R.drawable.share_platform_circle,
		R.drawable.share_platform_album,
		R.drawable.share_platform_gmq,
		R.drawable.share_platform_sina,
		R.drawable.share_platform_qzone,
		R.drawable.share_platform_qq
		};

	  private int[] _shareTopicText = new int[]{R.string.share_to_weixin,
		    R.string.share_to_circle,
	        R.string.share_to_album,
	        R.string.share_to_gmq_friend,
	        R.string.share_to_sina,
	        R.string.share_to_qzone,
	        R.string.share_to_qq};
	
    
	private PlatformTencent _platformTencent = null;
	private ShareParam _shareParam = null;
	private String _type = null;
	/**
	 * Provided by the popup; an empty message 0 sent to it closes the sheet.
	 */
	Handler _mHandler = null;
	
	/**
	 * Static, so setShareCallback on any adapter replaces the callback for all of them and for
	 * every ShareToAppCallback already created.
	 */
	private static ShareCallback shareCallback;
	private String from = "";

	public SharePopupWindowAdapter(Activity activity ,PlatformTencent platformTencent,ShareParam shareParam,String type, Handler handler,String from){
		_activity = activity;
		_platformTencent = platformTencent;
		_shareParam = shareParam;
		_type = type;
		_mHandler = handler;
		this.from = from;
	}
	
	
	
	
	public void setPostType(int postType, String id){
	    this.postType = postType;
	    this.id = id;
	}
	
    public void setHasShareToFriendsItem(boolean hasShareToFriendsItem) {
        this.hasShareToFriendsItem = hasShareToFriendsItem;
    }
    
    public void setIsShareTopic(boolean isShareTopic){
        this.isShareTopic = isShareTopic;
    }
    
    public void setTopicQRCodeImaUrl(String url) {
        this.topicQRCodeImaUrl = url;
    }


	
    @Override
    public int getCount() {
        // Topic mode always shows all seven entries. Normal mode shows 6 with the friends item or
        // 5 without it, dropping the last icon.
        if(isShareTopic){
            return _shareTopicIcons.length;
        }else{
            return hasShareToFriendsItem ? _icons.length : _icons.length - 1;
        }
    }

    /**
     * Cells carry no data object; the position itself serves as both item and id.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new TextView is built on every call and convertView is ignored, so no cell is
        // recycled.
        TextView itemTxt = new TextView(_activity);
        itemTxt.setTextColor(_activity.getResources().getColor(R.color.share_popup_window_share_to_tv));
        itemTxt.setGravity(Gravity.CENTER_HORIZONTAL);
        // 分享贴吧图标不同
        if (isShareTopic) {
            itemTxt.setCompoundDrawablesWithIntrinsicBounds(0,
                    _shareTopicIcons[position], 0, 0);
            itemTxt.setText(_activity.getResources().getString(
                    _shareTopicText[position]));
        } else {
            itemTxt.setCompoundDrawablesWithIntrinsicBounds(0,
                    _icons[position], 0, 0);
            itemTxt.setText(_activity.getResources().getString(
                    _text[position]));
        }
        itemTxt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // These two checks only write debug logs and do not change which share path runs.
                if (_shareParam != null && _shareParam.mtaId != null) {
                    SwitchLogger.d(TAG, "share and mta report");
                }

                if (_shareParam != null
                        && _shareParam.title.contains(_activity.getResources()
                                .getString(R.string.share_guimishu_cat))) {
                    SwitchLogger.d(TAG, "share title is " + _shareParam.title);
                }

                // Topic positions are translated so that ShareTo and the friend check below see
                // normal-mode indexes.
                int convertPos = position;
                if (isShareTopic) {
                    convertPos = convertTopicSharePosToNormalPos(position);
                }

                // Only the friend entry at normal index 5 goes in-app, and only when the option is
                // on. In topic mode without the option, topic index 3 maps to 5 and goes to
                // ShareTo instead.
                if (hasShareToFriendsItem
                        && convertPos == _icons.length - 1) {
                    shareToFriend();
                } else {
                    ShareTo shareTo = new ShareTo(_activity, _shareParam,
                            _type, _platformTencent, from, id, postType);
                    if (shareCallback != null) {
                        shareTo.setShareCallback(shareCallback);
                    }
                    shareTo.setTopicQRCodeImgUrl(topicQRCodeImaUrl);
                    if (isShareTopic) {
                        shareTo.setIsShareTopic(true);
                    }
                    shareTo.startToShare(convertPos);
                    // Closes the sheet right after the share starts.
                    _mHandler.sendEmptyMessage(0);

                }
            }
        });

        return itemTxt;
    }
	
	// maps a position in the topic share grid to the matching position in the normal grid
	private int convertTopicSharePosToNormalPos(int position){
	    // For example, album at topic index 2 becomes 6, past the end of the normal arrays, qq at
	    // 6 becomes 2 and sina at 4 becomes 3. Indexes 0 and 1, and any unlisted value, pass
	    // through unchanged.
	    int normalPos = position;
        switch(position){
        case 2:
            normalPos = 6;
            break;
        case 3:
            normalPos = 5;
            break;
        case 4:
            normalPos = 3;
            break;
        case 5:
            normalPos = 4;
            break;
        case 6:
            normalPos = 2;
            break;
        }
        
        return normalPos;
    }
	
	/**
	 * When logged out it only shows the login dialog, and the sheet stays open because no dismiss
	 * message is sent.
	 */
	private void shareToFriend(){
	    LoginBusiness loginBusiness = new LoginBusiness(_activity);
	    if(loginBusiness.isLogon()){
	        reportWhenShareToAppFriends();
	        shareToAppFriends();
	        _mHandler.sendEmptyMessage(0);
	    } else{
	        GmqLoginDialog.show(_activity, null);
	    }
	}
	
	/**
	 * The report type depends on from: v190_heart and v220_faxing each have a code, and any other
	 * source reports a null type.
	 */
	private void reportWhenShareToAppFriends(){
	       String type = null;
	        if("v190_heart".equals(from)){
	            type = "2005";
	        } else if("v220_faxing".equals(from)){
	            type = "2006";
	        }
	        ShareTo.report(_activity, type, id);
	}
	
	private void shareToAppFriends(){
	    // Values 1 to 7 each build one command type. Any other value, including the default 0,
	    // sends nothing, yet the event below is still counted when from is non-empty.
	    switch(postType){
	    case 1:
	        postShare();
	        break;
	    case 2:
            topicShare();
            break;
	    case 3:
	        beautySecretShare();
	        break;
	    case 4:
	        heartHoleShare();
	        break;
	    case 5:
	        hairStyle();
	        break;
	    case 6:
	        medalShare();
	        break;
	    case 7:
	        shareUserCardToFriend();
	        break;
	    default:
	        break;
	    }
	    
	    if(from!=null&&!"".equals(from)){
            Properties prop = new Properties();
            prop.put("position", from);
            MtaNewCfg.count(_activity, "v190_share_gm_friend", prop);
        }
	}
	
	private void postShare(){
	    // Like the other command builders below, this dereferences _shareParam, so the friend path
	    // needs a share param set.
	    String desc = _shareParam.getTitle();
    	SendGmsCommand cmd = new SendGmsCommand(id, desc, _shareParam.getContent(), _shareParam.getImgUrl());
	    gotoLatestTalkFriendActivity(cmd);
	}
	
	private void topicShare(){
	       String desc = "";
	        // A null or empty topic name leaves the description empty; otherwise a fixed
	        // invitation sentence wraps the name.
	        if(!(_shareParam.getTopicName()==null||"".equals(_shareParam.getTopicName()))){
	            desc += "快来加入「"+_shareParam.getTopicName()+"」圈子，这是个女性聚集聊悄悄话的圈子哦，一起私密畅聊吧~";
	        }
	        SendTopicCommand cmd = new SendTopicCommand(id, _shareParam.getTopicName(), desc, _shareParam.getImgUrl());
	        gotoLatestTalkFriendActivity(cmd);
	}
	
	private void beautySecretShare() {
        SendBeautySecretCommand cmd = new SendBeautySecretCommand(id, _shareParam.getTitle(), _shareParam.getContent(), _shareParam.getImgUrl());
        gotoLatestTalkFriendActivity(cmd);
	}
	
	private void heartHoleShare() {
	    SendHeartHoleCommand cmd = new SendHeartHoleCommand(id, _shareParam.getTitle(), _shareParam.getContent(), _shareParam.getImgUrl());
	    gotoLatestTalkFriendActivity(cmd);
	}
	
	private void hairStyle() {
	    SendHairStyleCommand cmd = new SendHairStyleCommand(id, _shareParam.getTitle(), _shareParam.getContent(), _shareParam.getImgUrl());
	    gotoLatestTalkFriendActivity(cmd);
	}
	   
	private void medalShare() {
	    // The download phrase is removed and written back into the shared ShareParam, so later
	    // shares using the same object see the shortened content.
	    if(_shareParam.getContent().contains("点击下载闺蜜圈！")){
	        _shareParam.setContent(_shareParam.getContent().replace("点击下载闺蜜圈！", ""));
	    }
	    // The uid comes from the logged-in account, which shareToFriend has already checked.
	    SendMedalCommand cmd = new SendMedalCommand(id, new LoginBusiness(_activity).getAccount().getUid(),
	            _shareParam.getTitle(), _shareParam.getImgUrl(), _shareParam.getContent());
	    gotoLatestTalkFriendActivity(cmd);
    }

	private void shareUserCardToFriend() {
	    SendUserCardCommand cmd = new SendUserCardCommand(id, _shareParam.getTitle(), _shareParam.getImgUrl());
	    gotoLatestTalkFriendActivity(cmd);
    }
	
	private void gotoLatestTalkFriendActivity(AbsShareCommand cmd){
	    // A relay is attached only when a callback exists. The relay is not the callback itself
	    // but a ShareToAppCallback that reads the static field when it fires.
	    if(shareCallback != null){
           cmd.setShareCallback(new ShareToAppCallback()); 
	    }
	    Intent mIntent = new Intent(_activity, LatestTalkFriendActivity.class);
	    mIntent.putExtra("command", cmd);
	    _activity.startActivity(mIntent);
	}
	
	/**
	 * Affects every adapter instance because the field is static.
	 */
	public void setShareCallback(ShareCallback _shareCallback) {
        shareCallback = _shareCallback;
    }
	
	
	/**
	 * A static nested class that holds no adapter or activity reference. It forwards success and
	 * failure to whatever static shareCallback is set when the result arrives, and ignores clicks.
	 */
	private static class ShareToAppCallback implements ShareToAppFriendCallback, GmqShareLogic.GmqShareCallback {
	    private static final long serialVersionUID = 1L;

	    @Override
        public void onShareClick() {
            
        }

        @Override
        public void onShareSucc() {
            if(shareCallback != null){
                shareCallback.onShareSucc();
            }
        }

        @Override
        public void onShareFail() {
            if(shareCallback != null){
                shareCallback.onShareFail();
            }
        }
	}
}
