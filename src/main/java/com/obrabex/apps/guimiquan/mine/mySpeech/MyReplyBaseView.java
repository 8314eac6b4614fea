/*
 * Builds one row of the user's own reply list: it inflates a fixed layout, fills the author area,
 * the reply text and the first reply image, and hands the replied-to post to a pluggable
 * IMyReplyPostView. The caller must call setPostView before renderView, because renderView ends by
 * delegating to that post view, which is inflated into the row's ViewStub. The reply text is built
 * by renderReplyTxt and clickAtFriendsToZone as one string with a "回复@nickname：" prefix and
 * trailing @mentions, with a clickable span over each name.
 */
package com.obrabex.apps.guimiquan.mine.mySpeech;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.GmqAtClickSpan;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.business.SmileBusiness;
import com.obrabex.apps.guimiquan.common.entity.GmsAtFriendsEntity;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.commonList.tools.ImageClickListener;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.libs.smile.SmileTextView;

import java.util.List;

/**
 * Holds one inflated row and its child views, looked up once in initView so later renders only set
 * content.
 */
public class MyReplyBaseView {
    private Activity activity;
    private View view;
    
    private ImageView userIconImg;                  //用户头像
    private ImageView userLevelImg;                 //用户等级
    private TextView userNameTxt;                   //用户名
    private TextView timeTxt;                       //回复时间
    private SmileTextView replyTxt;                 //回复内容
    private ImageView replyImg;                     //回复图
    private ImageView picMarkImg;                   //图片长微角标
    private ViewStub containVst;                    //贴子展示容器
    
    private IMyReplyPostView postView;
    
    public MyReplyBaseView(Activity activity, ViewGroup parent) {
        this.activity = activity;
        initView(parent);
    }

    private void initView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated with attachToRoot false, so the caller decides where getView's result is added.
        view = inflater.inflate(R.layout.my_reply_base_view, parent, false);
        userIconImg = (ImageView)view.findViewById(R.id.my_reply_base_view_user_icon_img);
        userLevelImg = (ImageView)view.findViewById(R.id.my_reply_base_view_user_level_img);
        userNameTxt = (TextView)view.findViewById(R.id.my_reply_base_view_user_name_txt);
        timeTxt = (TextView)view.findViewById(R.id.my_reply_base_view_time_txt);
        replyTxt = (SmileTextView)view.findViewById(R.id.my_reply_base_view_reply_txt);
        // The smiley parser is bound once here so every later setSmileText call can turn smiley
        // codes into images.
        replyTxt.bindSmileParser(SmileBusiness.getSmileParser(activity));
        replyImg = (ImageView)view.findViewById(R.id.my_reply_base_view_reply_img);
        picMarkImg = (ImageView)view.findViewById(R.id.my_reply_base_view_pic_mark_img);
        containVst = (ViewStub)view.findViewById(R.id.my_reply_base_view_contain_vst);
    }
    
    /**
     * A ViewStub can be inflated only once, so this should run once per base view and before any
     * renderView call.
     */
    public void setPostView(IMyReplyPostView myReplyPostView) {
        postView = myReplyPostView;
        postView.setViewContainer(containVst);
    }
    
    public void renderView(MySpeechReplyEntity data) {
        // The avatar comes from the reply data, but the level badge and name below come from the
        // MineInfoModel singleton, so they show the current account's own level and name.
        setUserPic(userIconImg, data.getIcon());
        MineInfoModel model = MineInfoModel.instance();
        userLevelImg.setBackgroundResource(UserLevel.getLevImageSourse(model.getLevel()));
        userNameTxt.setText(model.getName());
        timeTxt.setText(data.getDateLine());
        renderReplyTxt(data);
        showImage(data); //回复图片显示
        postView.renderView(data.getPassiveObject());
    }
    
    
    /**
     * 回复图片显示
     * @param data
     */
    private void showImage(MySpeechReplyEntity data) {
        List<PostImgEntity> imgs = data.getImgs();
        if (null == imgs || imgs.size() <= 0) {
            replyImg.setVisibility(View.GONE);
            picMarkImg.setVisibility(View.GONE);
            return;
        }
        // Clears any earlier bitmap before the asynchronous load so a reused row does not briefly
        // show another reply's picture.
        replyImg.setImageBitmap(null);
        replyImg.setVisibility(View.VISIBLE);
        // For an anonymous original post the viewer gets a null author name; otherwise it gets the
        // original author's name.
        if (data.getPassiveObject().isAnonymous()) {
            //匿名
            replyImg.setOnClickListener(new ImageClickListener(activity, imgs, 0, null, data.getTid()));
        } else {
            replyImg.setOnClickListener(new ImageClickListener(activity, imgs, 0, data.getPassiveObject().getAuthorEntity().getName(), data.getTid()));
        }
        // Only the first image is shown, and its click opens the viewer at index 0 of the full
        // list.
        PostImgEntity imgEntity = imgs.get(0);
        BitmapLoader.execute(imgEntity.getImage_small(), replyImg, "type_rect");
        // The GIF badge takes precedence: an image that is both GIF and long shows only the GIF
        // mark.
        if(imgEntity.isGif()){
            //gif图
            picMarkImg.setVisibility(View.VISIBLE);
            picMarkImg.setImageResource(R.drawable.gif);
        }else if(imgEntity.isLong()){
            //长微角标
            picMarkImg.setVisibility(View.VISIBLE);
            picMarkImg.setImageResource(R.drawable.long_pic);
        }else{
            picMarkImg.setVisibility(View.GONE);
        }
    }
    
    /**
	 * 渲染评论人的评论内容
	 * @param data
	 */
	private void renderReplyTxt(MySpeechReplyEntity data) {
		MySpeechReplyEntityReply replyInfo = data.getReply();   //@信息
		String replyMessage = data.getMessage();
		GmsAtFriendsEntity replyAtFriend = null;    //被@的人
		
		// Without reply info, replyAtFriend stays null and replyMessage stays the raw message, so
		// no red reply span is added later.
		if(null == replyInfo) {
			replyTxt.setText("");    //被评论人设置为空
		}else{
			// The nickname is stored as the user name here, which is the text clickAtFriendsToZone
			// searches for to place the red span.
			replyAtFriend = new GmsAtFriendsEntity(replyInfo.getReplyUserId(), replyInfo.getNickname(), "", replyInfo.getReplyUserStatus());
			replyMessage = "回复@"+replyInfo.getNickname()+"："+data.getMessage();
		}
		
		List<GmsAtFriendsEntity> atFriends = data.getAtFriendsEntities();   //另被@的好友列表
		int isReplyDeleted = data.getIsReplyDeleted();
		// Both branches set the color, so a later render on the same view never keeps the previous
		// reply's deleted color.
		if(1 == isReplyDeleted){
			replyTxt.setTextColor(activity.getResources().getColor(R.color.my_reply_del_text_color));
		}else{
			replyTxt.setTextColor(activity.getResources().getColor(R.color.my_reply_text_color));
		}
		//点击@朋友编辑框
		Spannable s = clickAtFriendsToZone(replyAtFriend, replyMessage, atFriends);
		replyTxt.setSmileText(s);
	}
	/**
	 * 动网点击@“@好友”跳转到个人空间
	 * @param replyAtFriend
	 * @param content
	 * @param atFriends
	 */
	private Spannable clickAtFriendsToZone(GmsAtFriendsEntity replyAtFriend, String content, List<GmsAtFriendsEntity> atFriends){
	    // Mentions are appended after a single space, and location records where the first one
	    // starts so the span loop below can walk forward through them.
	    StringBuffer sb = new StringBuffer();
        sb.append(content);
        int location = 0;
        if (null != atFriends && atFriends.size() > 0) {
            sb.append(" ");
            location = sb.length();
            for (int i = 0, len = atFriends.size(); i < len; i++) {
                // The remark is preferred and the user name is the fallback; the span loop repeats
                // this choice, so both must stay in step or the span offsets drift.
                String name = atFriends.get(i).getRemark();
                if (TextUtils.isEmpty(name)) {
                    name = atFriends.get(i).getUserName();
                }
                sb.append("@" + name + " ");
            }
        }
        Spannable s = new SpannableString(sb.toString());
        if (null != replyAtFriend) {
            // The first "@nickname" is found, which is the one in the "回复@" prefix. Example:
            // "回复@Ann：hi" gives index 2 and a span from 2 to 6, covering "@Ann" but not the colon.
            int replyLocation = sb.indexOf("@" + replyAtFriend.getUserName());
            s.setSpan(new GmqAtClickSpan(replyAtFriend.getUid(), replyAtFriend.getUserStatus(), Color.RED), replyLocation, replyLocation+replyAtFriend.getUserName().length()+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (null != atFriends && atFriends.size() > 0) {
            for (int i = 0, len = atFriends.size(); i < len; i++) {
                GmsAtFriendsEntity atFriend = atFriends.get(i);
                String name = atFriend.getRemark();
                if (TextUtils.isEmpty(name)) {
                    name = atFriend.getUserName();
                }
                // Each appended mention is "@" + name + " ", so its span covers the trailing space
                // too. Example: content "回复@Ann：hi" has length 9, the added space moves location
                // to 10, and friend "Bo" gets a span from 10 to 14.
                int nameLength = name.length() + 2;    //添加@与空格符
                GmqAtClickSpan click = new GmqAtClickSpan(atFriend.getUid(), atFriend.getUserStatus());
                s.setSpan(click, location, location + nameLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                location = location + nameLength;
            }
        }
        // LinkMovementMethod is needed for click spans to receive taps, so it is set only when at
        // least one span was added.
        if (null != replyAtFriend || (null != atFriends && atFriends.size() > 0)) {
            replyTxt.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return s;
	}
    /**
     * 设置用户头像
     * @param headView
     * @param picUrl
     */
    private void setUserPic(ImageView headView, String picUrl){
        // The "type_circle_head" mode is passed to BitmapLoader for avatars, while the reply image
        // uses "type_rect".
        BitmapLoader.execute(picUrl, headView, "type_circle_head");
    }
    
    public View getView() {
        return view;
    }
    
    public IMyReplyPostView getMyReplyPostView() {
        return postView;
    }
}
