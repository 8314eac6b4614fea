/*
 * Runs the reply bar of a post detail screen. It covers the smiley-aware text box, the face,
 * picture and @-friend buttons, the anonymous check box, and a panel below them that holds either
 * the face grid or the picture picker in the space the keyboard uses. Entering text and sending
 * both pass through FunctionControlBusiness and a login check first. On send, GmsDetailReplyLogic
 * turns the text, friends, pictures and anonymity into a GmsPostsReplyEntity; a picture is
 * uploaded first, and its callback then posts the reply. A single draft in GmsDetailReplyCache is
 * restored only when its tid matches this post's id, and the host activity must forward
 * onActivityResult here.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.business.FunctionControlBusiness;
import com.obrabex.apps.guimiquan.common.business.SmileBusiness;
import com.obrabex.apps.guimiquan.common.business.SoftInputBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.dialog.FirstGetScoreDialog;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.face.FaceGridView;
import com.obrabex.apps.guimiquan.mine.friend.MineAtFriendsIndexActivity;
import com.obrabex.apps.guimiquan.post.PostModel;
import com.obrabex.apps.guimiquan.post.common.PostCommonCallbacks;
import com.obrabex.apps.guimiquan.post.common.PostLogic;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.smile.SmileEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GmsDetailReplyView implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, GmsDetailReplyPicView.OnGmsDetailReplyPicEventCallBack,GmsDetailTextWatcher.OnGmsDetailReplyChange{

	private TextView replySendTxt;
	private SmileEditText replyContentEditText;
	private RelativeLayout replyOptionLayout;
	
	private ImageView faceImageView;
	private FrameLayout faceLayout;
	private LinearLayout facePagerIndicatorLayout;
    private ViewPager faceViewPager;
	
	private ImageView picImageView;
	private TextView picNumTxt;
	private RelativeLayout picLayout;
	
	private ImageView atImageView;
	private TextView atNumTxt;
	
	private CheckBox anonymousCheckBox;
	
	/**
	 * Null until a reply target is chosen, a draft is restored or a send builds one; resetReply
	 * and onReplyDeleted set it back to null.
	 */
	public GmsPostsReplyEntity replyEntity = null;
	
	private View contentView;
	private FrameLayout panelLayout;
	private GmsDetailReplyCache replyCache;
	private GmsDetailReplyPicView picView;
	
	private SoftInputBusiness softInputBusiness;
	private GmsDetailActivity activity;
	
	private GmsDetailReplyLogic logic;

	/**
	 * Friends picked for @; it is handed to the picker, copied into the entity on send or save,
	 * and emptied by resetAtNum.
	 */
	private List<String> friendList = new ArrayList<String>();
	private int colorEmpty,colorNotEmpty;
	
	/**
	 * Set just before upload or posting and cleared on success, failure or upload cancel;
	 * isSendReady receives it so a second tap while sending is refused.
	 */
	private boolean isSending;
	
	public interface OnGmsDetailReplyEventCallBack{
		void onSendSuccess(GmsDetailPojo gmsDetailPojo);
	}
	private PostItemBaseEntity postEntity;
	private OnGmsDetailReplyEventCallBack onGmsDetailReplyEventCallBack;
	
	/**
	 * findView must run before setupView, because setupView attaches listeners to the views that
	 * findView looks up.
	 */
	public GmsDetailReplyView(GmsDetailActivity activity,View contentView,PostItemBaseEntity entity){
		this.activity = activity;
		this.contentView = contentView;
		this.postEntity = entity;
		initData();
		findView();
		setupView();
	}
	
	private void initData(){
		colorEmpty = activity.getResources().getColor(R.color.dark_gray);
		colorNotEmpty = activity.getResources().getColor(R.color.green);
		softInputBusiness = new SoftInputBusiness(activity);
		replyCache = new GmsDetailReplyCache(activity);
		logic = new GmsDetailReplyLogic(activity,postEntity);
	}
	
	private void findView(){
		replySendTxt = (TextView)contentView.findViewById(R.id.post_detail_reply_send_txt);
		replyContentEditText = (SmileEditText)contentView.findViewById(R.id.post_detail_reply_content_edit);
		replyOptionLayout = (RelativeLayout) contentView.findViewById(R.id.post_detail_reply_option_layout);

		faceImageView = (ImageView) contentView.findViewById(R.id.post_detail_reply_face_img);
		faceLayout = (FrameLayout) contentView.findViewById(R.id.post_detail_reply_face_layout);
		
		picImageView = (ImageView) contentView.findViewById(R.id.post_detail_reply_pic_img);
		picNumTxt = (TextView) contentView.findViewById(R.id.post_detail_reply_pic_num_txt);
		picLayout = (RelativeLayout) contentView.findViewById(R.id.post_detail_reply_pic_layout);
		
		atImageView	= (ImageView) contentView.findViewById(R.id.post_detail_reply_at_img);
		atNumTxt = (TextView) contentView.findViewById(R.id.post_detail_reply_at_num_txt);
		anonymousCheckBox = (CheckBox) contentView.findViewById(R.id.post_detail_reply_anonymous_chkbox);
		
		facePagerIndicatorLayout = (LinearLayout)contentView.findViewById(R.id.post_panel_faceIndicatorLayout);
        faceViewPager = (ViewPager) contentView.findViewById(R.id.post_panel_faceViewPager);
		
		// The picture view owns picLayout and reports back through the
		// OnGmsDetailReplyPicEventCallBack methods of this class.
		picView = new GmsDetailReplyPicView(activity, picLayout);
		panelLayout = (FrameLayout) contentView.findViewById(R.id.post_detail_reply_panel_layout);
	}
	
	private void setupView(){
		replyContentEditText.bindSmileParser(SmileBusiness.getSmileParser(activity));
		replySendTxt.setOnClickListener(this);
		faceImageView.setOnClickListener(this);
		picImageView.setOnClickListener(this);
		picView.setOnGmsDetailReplyPicEventCallBack(this);
		replyContentEditText.setOnClickListener(this);
		replyContentEditText.addTextChangedListener(new GmsDetailTextWatcher(this));
		
		setupFaceLayout();
		setupAt();
		setupAnonymous();
	}
	
	/**
	 * The box appears only on an anonymous post owned by the current user and starts checked; the
	 * listener is attached after setAnonymous(true), so that first check does not reach
	 * onCheckedChanged.
	 */
	private void setupAnonymous() {
		if(postEntity.isAnonymous()&&postEntity.getMyEntity().isOwned()){
			anonymousCheckBox.setVisibility(View.VISIBLE);
			setAnonymous(true);
			anonymousCheckBox.setOnCheckedChangeListener(this);
		}
	}

	/**
	 * Business posts hide the @ button; otherwise it gets a click listener.
	 */
	public void setupAt(){
		if(postEntity.isBusiness()){
			atImageView.setVisibility(View.GONE);
		}else{
			atImageView.setOnClickListener(this);
		}
	}
	
	/**
	 * Clears the box, then appends through addSmile so smiley codes are parsed, and places the
	 * cursor at content.length().
	 */
	public void showTextWithFace(String content){
		replyContentEditText.setText("");
		replyContentEditText.addSmile(content);
		replyContentEditText.setSelection(content.length());
	}
	
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.post_detail_reply_pic_img:
			onPicClick();
			break;
		case R.id.post_detail_reply_face_img:
			onFaceClick();
			break;
		case R.id.post_detail_reply_at_img:
			onAtClick();
			break;
		case R.id.post_detail_reply_send_txt:
			onSend();
			break;
		case R.id.post_detail_reply_content_edit:
			onInput();
			break;
		}
			
	}
	
	/**
	 * Counts the tap and opens the keyboard, unless the login dialog is shown instead.
	 */
	public void onInput(){
		FunctionControlBusiness.getInstance().goReplyGms(activity, new Runnable() {
			@Override
			public void run() {
				MtaNewCfg.count(activity, "v310_post_followinbox_click");
				if(PostLogic.isShowLoginDialog(activity)){
					return;
				}
				startInput();
			}
		});
	}
	
	/**
	 * Toggles: while the face grid is visible, a tap returns to keyboard input.
	 */
	private void onFaceClick() {
		if(faceLayout.getVisibility() == View.VISIBLE){
			startInput();
		}else{
			showFaceLayout();
		}
	}
	
	/**
	 * The picker opens 600 ms later, which matches the delay showAndResizePanelIfNeed uses before
	 * the panel appears.
	 */
	private void onPicClick() {
		if(GmsDetailReplyLogic.isSdCardOK(activity)){
			showPicLayout();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					picView.jumpToSelectPic();
				}
			}, 600);
		}
	}
	
	/**
	 * Anonymous replies cannot @ friends. Request code 1005 is the one onActivityResult checks,
	 * and the cast holds because friendList is created as an ArrayList.
	 */
	private void onAtClick() {
		if(anonymousCheckBox.isChecked()){
			Tip.show(activity, R.string.post_anonymous_not_at_tip);
		}else{
			MtaNewCfg.count(activity, "v190_at_friend", "v190_at_reply");
			Intent intent = new Intent(activity, MineAtFriendsIndexActivity.class);
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("at_friends_list", (ArrayList<String>)friendList);
			intent.putExtras(bundle);
			activity.startActivityForResult(intent, 1005);
		}
		
	}
	
	/**
	 * Flow: login check, close the inputs, validate, mark as sending, build the entity, then post
	 * it directly or upload its picture first.
	 */
	private void onSend() {
		FunctionControlBusiness.getInstance().goReplyGms(activity, new Runnable() {
			@Override
			public void run() {
				MtaNewCfg.count(activity, "v310_followsend_click");
				if(PostLogic.isShowLoginDialog(activity)){
					return;
				}
				stopInput();
				if(logic.isSendReady(replyEntity, getText(), isSending) == false){
					return;
				}
				isSending = true;
				replyEntity = logic.getEntityToUse(replyEntity, getText(),friendList,picView.getPicList(),isAnonymous());
				// Without a file path the reply is posted at once; otherwise picView uploads and
				// later calls onUploadPicSuccess or onUploadPicCancel.
				if(TextUtils.isEmpty(replyEntity.getFilePath())){
					sendPostContent();
				}else{
					picView.uploadImg(replyEntity);
				}
			}
		});
	}
	
	/**
	 * Shows a loading dialog and posts the entity; each callback returns early if the activity is
	 * gone or finishing.
	 */
	private void sendPostContent() {
		GmqLoadingDialog.create(activity,  R.string.dialog_reply_posting_message);
		PostModel.initPostModel().sendPostReply(activity, "/mobi/v5/stream/posts_add.json", replyEntity, new PostCommonCallbacks.PostAddReplyCallback() {
			@Override
			public void replySuccess(GmsDetailPojo gmsDetailPojo, int innerScore) {
				if(activity == null || activity.isFinishing()){
					return;
				}				
				// Reporting and the listener run before resetReply, because resetReply sets
				// replyEntity to null.
				isSending = false;
				new FirstGetScoreDialog(activity).show();
				logic.reportReplySuccessMta(replyEntity);
				logic.showReplySuccessTip(innerScore);
				if(onGmsDetailReplyEventCallBack != null){
					onGmsDetailReplyEventCallBack.onSendSuccess(gmsDetailPojo);
				}
				resetReply();
				GmqLoadingDialog.cancel();				
			}

			@Override
			public void replyFail(String ret) {
				if(activity == null || activity.isFinishing()){
					return;
				}
				isSending = false;
				GmqLoadingDialog.cancel();
				logic.showReplyFailTip(ret);
			}
		});
	}

	/**
	 * Returns the bar to its empty state: entity, inputs, panels, picture, text, @ friends and the
	 * default anonymity.
	 */
	private void resetReply() {
		replyEntity = null;
		stopInput();		
		hideFaceLayout();
		hidePicLayout();
		picView.deletePic();
		
		replyContentEditText.setText("");
		resetAtNum();
		resetAnonymous();
	}
	
	/**
	 * Uses the same condition as setupAnonymous, so after a send the box returns to its starting
	 * value.
	 */
	private void resetAnonymous() {
		if(postEntity.isAnonymous()&&postEntity.getMyEntity().isOwned()){
			setAnonymous(true);
		}else{
			setAnonymous(false);
		}	
	}


	/**
	 * A face grid of four lines that writes into the edit text, with a text limit of 512 set on
	 * it.
	 */
	private void setupFaceLayout(){		
        FaceGridView faceGridLayout = new FaceGridView(activity,replyContentEditText,facePagerIndicatorLayout,faceViewPager);
        faceGridLayout.setLineNum(4);
        faceGridLayout.setMax_text_length(512);
        faceGridLayout.initFace();
	}
	
	/**
	 * Hides both panels but leaves the panel container as is, so the keyboard can open in its
	 * place.
	 */
	public void startInput(){
		showOpitionLayout();
		hidePicLayout();
		hideFaceLayout();
		showInputMethod();
	}
	
	/**
	 * hidePanelLayoutIfNeed runs last, after the picture and face views are hidden, so that it
	 * finds no visible child and can collapse the container.
	 */
	public void stopInput(){
		hideInputMethod();
		hideOptionLayout();
		hidePicLayout();
		hideFaceLayout();
		hidePanelLayoutIfNeed();
	}

	public void hideOptionLayout(){
		replyOptionLayout.setVisibility(View.GONE);
	}
	
	private void showOpitionLayout(){
		replyOptionLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The picture icon goes back to normal only when no count badge is shown, so an attached
	 * picture keeps the selected icon.
	 */
	public void hidePicLayout(){
		picView.hide();
		if(picNumTxt.getVisibility() == View.GONE){
			picImageView.setImageResource(R.drawable.gmq_pic_button);
		}
	}
	
	public void hideFaceLayout(){
		faceImageView.setImageResource(R.drawable.gmq_face_button);
		faceLayout.setVisibility(View.GONE);
	}

	/**
	 * Only grows the panel to the reply_panel_height dimension; a taller height, such as one set
	 * from the keyboard, is kept.
	 */
	private void resizePanelLayoutIfNeed(){
		int minPanelHeight = activity.getResources().getDimensionPixelSize(R.dimen.reply_panel_height);
		if(panelLayout.getLayoutParams().height < minPanelHeight){
			panelLayout.getLayoutParams().height = minPanelHeight;
			panelLayout.requestLayout();
			panelLayout.invalidate();
		}
	}

	private void showPanelIfNeed(){
		if(panelLayout.getVisibility() == View.GONE){			
			panelLayout.setVisibility(View.VISIBLE);			
		}
	}
	
	/**
	 * Does nothing if the picture view is already showing; otherwise it switches the icon, hides
	 * the face grid and keyboard, and shows the panel after a delay.
	 */
	public void showPicLayout(){
		if(picView.isVisiable() == false){
			picImageView.setImageResource(R.drawable.gmq_pic_clicked_button);
			hideFaceLayout();
			hideInputMethod();
			picView.show();
			showAndResizePanelIfNeed();
		}
	}
	
	/**
	 * new Handler() binds to the calling thread's looper; resizing and showing happen 600 ms
	 * later, in that order.
	 */
	private void showAndResizePanelIfNeed() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				resizePanelLayoutIfNeed();
				showPanelIfNeed();
			}
		}, 600);				
	}
	
	/**
	 * The face button then shows the keyboard icon, matching the toggle in onFaceClick.
	 */
	private void showFaceLayout(){
		if(faceLayout.getVisibility() != View.VISIBLE){
			hidePicLayout();
			hideInputMethod();
			faceLayout.setVisibility(View.VISIBLE);
			faceImageView.setImageResource(R.drawable.gmq_input_method_button);
			showAndResizePanelIfNeed();
		}
	}
	
	public void hideInputMethod(){
		softInputBusiness.hideSoftInput(replyContentEditText);
	}
	
	/**
	 * Empties friendList and restores the plain @ icon with no badge.
	 */
	public void resetAtNum(){
		friendList.clear();
		atNumTxt.setVisibility(View.GONE);				
		atImageView.setImageResource(R.drawable.gmq_at_button);
	}
	
	private void showAtNum(int num){
		atNumTxt.setVisibility(View.VISIBLE);				
		atNumTxt.setText(String.valueOf(num));				
		atImageView.setImageResource(R.drawable.gmq_at_clicked_button);	
	}

	private void showInputMethod(){
		replyContentEditText.setFocusable(true);
		replyContentEditText.setFocusableInTouchMode(true);
		replyContentEditText.requestFocus();
		softInputBusiness.showEditSoftInput(replyContentEditText);
	}
	
	/**
	 * Only checking matters: with no friends the @ icon is simply reset, and with friends the user
	 * must confirm dropping them. Unchecking does nothing.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			if(friendList.size() <= 0){
				atImageView.setImageResource(R.drawable.gmq_at_button);	
			}else{
				showAnonymousTipDialog();
			}
		}
	}
	
	/**
	 * The dialog cannot be dismissed on its own. Confirming clears the @ friends; cancelling
	 * unchecks anonymity, which goes back through onCheckedChanged with false and so does nothing
	 * more.
	 */
	private void showAnonymousTipDialog(){		
		GmqAlertDialog gmqAlertDialog = new GmqAlertDialog(activity, "匿名发表将取消@好友，是否继续？", "确 定", "取消", new GmqAlertDialog.Callback() {
			
			@Override
			public boolean onOk() {
				resetAtNum();
				return true;
			}

			@Override
			public void onCancel() {
				anonymousCheckBox.setChecked(false);
			}
		});
		gmqAlertDialog.setCancelble(false);
		gmqAlertDialog.show();
	}
	
	private void setAnonymous(boolean isChecked){
		anonymousCheckBox.setChecked(isChecked);
	}

	private boolean isAnonymous(){
		return anonymousCheckBox.isChecked();
	}
	
	/**
	 * Trimmed, so text of only spaces counts as empty for validation and for the draft check.
	 */
	private String getText(){
		return replyContentEditText.getText().toString().trim();
	}
	
	/**
	 * Request 1005 is the friend picker. Every result is then passed on to picView, which handles
	 * its own requests.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if(requestCode == 1005 && 
		   resultCode == activity.RESULT_OK){
			List<String> atList = logic.getAtListFromIntent(data);
			showAtByList(atList);
		}
		picView.onActivityResult(requestCode,resultCode,data);
	}
	
	/**
	 * An empty list resets the @ state. For example, three friends show the badge "3" and replace
	 * friendList with those three.
	 */
	private void showAtByList(List<String> atList){
		if(atList.size() > 0){
			showAtNum(atList.size());
			friendList.clear();
			friendList.addAll(atList);		
		}else{			
			resetAtNum();
		}
	}

	/**
	 * Targets one comment: the new entity carries the post id, the comment's pId and its author,
	 * and is set up without the cache.
	 */
	public void reply(final GmsDetailPojo gmsDetailPojo)
	{
		FunctionControlBusiness.getInstance().goReplyGms(activity, new Runnable() {
			@Override
			public void run() {
				if (PostLogic.isShowLoginDialog(activity)) {
					return;
				}
				replyEntity = new GmsPostsReplyEntity(postEntity.getId(),
						gmsDetailPojo.getpId(),
						gmsDetailPojo.getAuthor()
				);

				setupWithReplyEntity(replyEntity, false);
				startInput();
			}
		});
	}
	
	/**
	 * tempReplyEntity and replyEntity are the same object, so the anonymity set in the branches
	 * below is what setAnonymous reads later; getAnoymous must not be null.
	 */
	public void setupWithReplyEntity(GmsPostsReplyEntity tempReplyEntity,boolean isUseCache){
		replyEntity = tempReplyEntity;
		// From the cache, only the anonymity of a draft with the same tid is copied; a fresh reply
		// on the owner's anonymous post is forced to "1".
		if(isUseCache){
			GmsPostsReplyEntity cacheReplyEntity = replyCache.getCachedReply();
			if(cacheReplyEntity != null){	
				String tid = cacheReplyEntity.getTid().trim();
				if(tid.equals(postEntity.getId())){
					replyEntity.setAnoymous(cacheReplyEntity.getAnoymous());
				}
			}
		}else{
			if(postEntity.isAnonymous()&&postEntity.getMyEntity().isOwned()){
				replyEntity.setAnoymous("1");
			}
		}
		List<String> atFriendsList = tempReplyEntity.getAtFriendsList();
		if(atFriendsList != null && atFriendsList.size() > 0){
			showAtByList(atFriendsList);
		}
		String content = logic.getTextFromReplyEntity(tempReplyEntity);
		showTextWithFace(content);
		setAnonymous(tempReplyEntity.getAnoymous().equals("1"));
		// If a path is set but the file no longer exists, neither addPic nor showAddImg is called.
		if(TextUtils.isEmpty(tempReplyEntity.getFilePath()) == false ){
			String picPath = tempReplyEntity.getFilePath();
			File file = new File(picPath);
			if(file.exists()){
				picImageView.setImageResource(R.drawable.gmq_pic_clicked_button);
				picView.addPic(picPath);
			}
		}else{
			picView.showAddImg();
		}
		showOpitionLayout();
	}
	
	/**
	 * Loads the cached draft only when its trimmed tid equals this post's id; setupWithReplyEntity
	 * then copies its anonymity onto itself.
	 */
	public void showCacheReply(){
		GmsPostsReplyEntity cacheEntity = replyCache.getCachedReply();
		if(cacheEntity == null){
			return;
		}
		String tid = cacheEntity.getTid().trim();
		if(tid.equals(postEntity.getId()) == false){
			return;
		}
		replyEntity = cacheEntity;
		setupWithReplyEntity(replyEntity, true);
	}
	
	/**
	 * Replaces the text with the part that fits and warns the user.
	 */
	@Override
	public void onTextTooLong(String textCanShow) {
		showTextWithFace(textCanShow);
		GmqTip.show(activity, R.string.post_reply_discription_too_long);
	}

	/**
	 * The send label turns green only when PostLogic.getReplyContent, given the current entity and
	 * text and then trimmed, is not empty.
	 */
	@Override
	public void onTextChanged(String content) {
		String tempContent = PostLogic.getReplyContent(replyEntity, content).trim();
		if(tempContent.equals("")){
			replySendTxt.setTextColor(colorEmpty);
		}else{
			replySendTxt.setTextColor(colorNotEmpty);
		}
	}

	/**
	 * Called by the picture view; when an entity exists, the text and the entity are both
	 * discarded.
	 */
	@Override
	public void onReplyDeleted() {
		if(replyEntity != null){
			replyContentEditText.setText("");
			replyEntity = null;
		}		
	}
	
	/**
	 * An empty draft clears the cache only if the cached draft belongs to this post, so another
	 * post's draft survives. A non-empty one is built and stored, and it also becomes replyEntity.
	 */
	public void saveReplyToCache(){	
		if(postEntity != null){
			if(isContentToCachedIsEmpty()){
				if(isCleanCurrentCache()){
					replyCache.cleanCache();
				}
			}else{
				replyEntity = logic.getEntityToUse(replyEntity, getText(), friendList, picView.getPicList(), isAnonymous());
				replyCache.addToCache(replyEntity);
			}
		}
	}

	private boolean isCleanCurrentCache() {
		GmsPostsReplyEntity cacheEntity = replyCache.getCachedReply();
		if(cacheEntity != null){
			String curTid = postEntity.getId();
			return cacheEntity.getTid().equals(curTid);
		}
		return false;
	}

	/**
	 * Empty means no trimmed text, anonymity off, no picture and no @ friends; a checked anonymous
	 * box alone still counts as content.
	 */
	private boolean isContentToCachedIsEmpty() {
		if(getText().trim().equals("")
		   && isAnonymous() == false 
		   && picView.getPicList().size() <= 0
		   && friendList.size() <= 0
		){
			return true;
		}
		return false;
	}
	
	/**
	 * The picture is uploaded, so the text reply is posted now.
	 */
	@Override
	public void onUploadPicSuccess() {
		sendPostContent();			
	}

	/**
	 * Clears the sending flag so the user can send again.
	 */
	@Override
	public void onUploadPicCancel() {
		isSending = false;		
	}

	/**
	 * Shows the picture count badge; while the badge is visible, hidePicLayout keeps the selected
	 * icon.
	 */
	@Override
	public void onPicSelected(int num) {
		picNumTxt.setVisibility(View.VISIBLE);
		picNumTxt.setText(String.valueOf(num));
		picImageView.setImageResource(R.drawable.gmq_pic_clicked_button);
	}

	@Override
	public void onShowPicLayout() {
		showPicLayout();
	}

	@Override
	public void onPicDeleted() {
		picNumTxt.setVisibility(View.GONE);
	}

	// Only takes the keyboard height while no panel child is showing
	public void setAndShowPanelLayout(int keyboardHeight) {	
		for(int i=0; i<panelLayout.getChildCount();i++){
			if(panelLayout.getChildAt(i).getVisibility() == View.VISIBLE){
				return;
			}
		}
		// The height is set without requestLayout; showPanelIfNeed then changes visibility when
		// the panel was GONE.
		panelLayout.getLayoutParams().height = keyboardHeight;		
		showPanelIfNeed();
	}

	/**
	 * The container collapses only when none of its children is visible.
	 */
	public void hidePanelLayoutIfNeed() {
		for(int i=0; i<panelLayout.getChildCount();i++){			
			if(panelLayout.getChildAt(i).getVisibility() == View.VISIBLE){				
				return;
			}
		}			
		panelLayout.setVisibility(View.GONE);
	}

	/**
	 * Holds a single listener; a new call replaces the old one, and null turns success notices
	 * off.
	 */
	public void setOnGmsDetailReplyEventCallBack(OnGmsDetailReplyEventCallBack onGmsDetailReplyEventCallBack) {
		this.onGmsDetailReplyEventCallBack = onGmsDetailReplyEventCallBack;
	}
	
}
