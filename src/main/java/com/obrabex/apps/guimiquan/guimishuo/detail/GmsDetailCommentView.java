/*
 * Drives the reply box on a post detail screen. It wires the edit text, send button, face grid,
 * picture picker, at-friend picker and anonymous box found in the given content view, and switches
 * one shared panel between the soft keyboard, the face grid and the picture view. A send goes from
 * onSend through GmsDetailCommentLogic checks to either a direct post or a picture upload whose
 * success callback then posts the comment. The replyEntity field carries the draft between
 * reply(), cache restore, sending, resetComment and saveCommentToCache. The host activity must
 * forward onActivityResult here and choose when to call saveCommentToCache and showCacheComment.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import android.app.Activity;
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
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.smile.SmileEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * One object serves as the click listener, the anonymous box listener, the picture view callback
 * and the text watcher callback, so every control reports back to the shared draft state held
 * here.
 */
public class GmsDetailCommentView implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		GmsDetailCommentPicView.OnGmsDetailCommentPicEventCallBack, GmsDetailTextWatcher.OnGmsDetailCommentChange {
	/**
	 * Milliseconds to wait after hideInputMethod before showing the face or picture panel, or
	 * before opening the picture picker.
	 */
	private static final int DELAY_SWITCH_OPTION = 500;
	
	private SmileEditText commentContentEditText;
	
	private FrameLayout faceLayout, panelLayout;
	
	private LinearLayout facePagerIndicatorLayout;

	private TextView commentSendTxt, picNumTxt, atNumTxt;
	
	private RelativeLayout commentOptionLayout, picLayout;
	
	private GmsDetailCommentPicView picView;
	
	private ImageView faceImageView, picImageView, atImageView;
	
	private CheckBox anonymousCheckBox;
	
	private ViewPager faceViewPager;
	
	private View contentView;
	
	private GmsDetailActivity activity;
	
	private SoftInputBusiness softInputBusiness;
	
	private GmsDetailCommentCache commentCache;
	
	private OnGmsDetailCommentEventCallBack onGmsDetailCommentEventCallBack;
	
	/**
	 * Send button text colors; onTextChanged picks colorEmpty when the reply content is blank and
	 * colorNotEmpty otherwise.
	 */
	private int colorEmpty, colorNotEmpty; 
	
    private PostItemBaseEntity postEntity;
    
    /**
     * Current draft or reply target; null means a plain comment with no target. It is set by
     * reply, setupWithCommentEntity and onSend, and cleared by resetComment and onReplyDeleted.
     */
    public GmsPostsReplyEntity replyEntity = null;
    
    /**
     * The showing flags are set at request time, even though the panel itself appears only after
     * the delay; hidePanelLayoutIfNeed reads them to decide whether the panel may close.
     */
    private boolean isSending, isPicShowing, isFaceShowing;
    
	private GmsDetailCommentLogic logic;
	
	/**
	 * At-friend list last returned by the friend picker; it is created as an ArrayList so the cast
	 * in onAtClick holds.
	 */
	private List<String> friendList = new ArrayList<String>();
	
	public interface OnGmsDetailCommentEventCallBack {
		public void onSendSuccess(GmsDetailPojo comment);
	}

	/**
	 * Order matters: initData creates the helpers and logic used later, and setupView needs the
	 * views that findView has looked up.
	 */
	public GmsDetailCommentView(GmsDetailActivity activity, View contentView,
			PostItemBaseEntity postEntity) {
		this.activity = activity;
		this.contentView = contentView;
		this.postEntity = postEntity;
		
		initData();

		findView();

		setupView();
	}

	private void initData() {
		colorEmpty = activity.getResources().getColor(R.color.text2);
		colorNotEmpty = activity.getResources().getColor(R.color.gms_detail_send_not_empty);
		softInputBusiness = new SoftInputBusiness(activity);
		commentCache = new GmsDetailCommentCache(activity);
		logic = new GmsDetailCommentLogic(activity, postEntity);
	}

	private void findView() {

		commentSendTxt = (TextView) contentView.findViewById(R.id.post_comment_send_btn);
		commentContentEditText = (SmileEditText) contentView.findViewById(R.id.post_comment_edittext);
		commentOptionLayout = (RelativeLayout) contentView.findViewById(R.id.post_comment_option_layout);

		faceImageView = (ImageView) contentView.findViewById(R.id.gms_detail_option_face_imageview);
		faceLayout = (FrameLayout) contentView.findViewById(R.id.gms_detail_face_layout);

		picImageView = (ImageView) contentView.findViewById(R.id.gms_detail_option_pic_imageview);
		picNumTxt = (TextView) contentView.findViewById(R.id.gms_detail_option_pic_num_txt);
		picLayout = (RelativeLayout) contentView.findViewById(R.id.gms_detail_pic_layout);
		
		atImageView = (ImageView) contentView.findViewById(R.id.gms_detail_option_at_imageview);
		atNumTxt = (TextView) contentView.findViewById(R.id.gms_detail_option_at_num_txt);
		
		anonymousCheckBox = (CheckBox) contentView.findViewById(R.id.gms_detail_option_anonymous_checkbox);
		
		facePagerIndicatorLayout = (LinearLayout) contentView.findViewById(R.id.layout_picture_pager_dot);
		faceViewPager = (ViewPager) contentView.findViewById(R.id.face_viewpager);
		
		picView = new GmsDetailCommentPicView(activity, picLayout);
		panelLayout = (FrameLayout) contentView.findViewById(R.id.gms_detail_panel_layout);
	}


	private void setupView() {
		commentContentEditText.bindSmileParser(SmileBusiness.getSmileParser(activity));
		commentSendTxt.setOnClickListener(this);
		faceImageView.setOnClickListener(this);
		picImageView.setOnClickListener(this);
		picView.setOnGmsDetailCommentPicEventCallBack(this);
		
		commentContentEditText.setOnClickListener(this);
		commentContentEditText.addTextChangedListener(new GmsDetailTextWatcher(this));
	
		setupFaceLayout();

		setupAt();
		setupAnonymous();
	}

	/**
	 * The listener is attached only after setAnonymous(true), so the initial check does not run
	 * onCheckedChanged; for other posts the box stays hidden with no listener.
	 */
	private void setupAnonymous() {
		//设置匿名, 如果支持匿名且是自己的的帖子则显示匿名按钮
		if (postEntity.isAnonymous() && postEntity.getMyEntity().isOwned()) {
			anonymousCheckBox.setVisibility(View.VISIBLE);
			setAnonymous(true);
			anonymousCheckBox.setOnCheckedChangeListener(this);
		}
	}
	
	/**
	 * Business posts hide the at button; only non-business posts get a click listener on it.
	 */
	public void setupAt() {

		if (postEntity.isBusiness()) {
			atImageView.setVisibility(View.GONE);
		} else {
			atImageView.setOnClickListener(this);
		}
	}

	/**
	 * Text goes in through addSmile so smile codes render, and the cursor is placed at the raw
	 * string's length.
	 */
	public void showTextWithFace(String text) {
		commentContentEditText.setText("");
		commentContentEditText.addSmile(text);
		commentContentEditText.setSelection(text.length());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.post_comment_send_btn:
			onSend();
			break;
		case R.id.post_comment_edittext:
			onInput();
			break;
		case R.id.gms_detail_option_face_imageview:
			onFaceClick();
			break;
		case R.id.gms_detail_option_pic_imageview:
			onPicClick();
			break;
		case R.id.gms_detail_option_at_imageview:
			onAtClick();
			break;	
		default:
			break;
		}
	}

	/**
	 * The input starts only if goReplyGms runs the callback and no login dialog is needed.
	 */
	public void onInput() {
		FunctionControlBusiness.getInstance().goReplyGms(activity, new Runnable() {
			
			@Override
			public void run() {

				MtaNewCfg.count(activity, "v310_post_followinbox_click");
				if(PostLogic.isShowLoginDialog(activity)) {
					return;
				}
				startInput();
			}
		});
	}

	//	处理表情点击事件, 如表情布局显示则隐藏
	private void onFaceClick() {
		// A second tap while the face grid is visible goes back to the keyboard, because
		// startInput hides the face layout.
		if (faceLayout.getVisibility() == View.VISIBLE) {
			startInput();
		} else {
			showFaceLayout();
		}
	}

	private void onPicClick() {
		// Nothing happens unless isSdCardOK passes; the picture panel is requested first, and the
		// picker opens after the same delay.
		if(GmsDetailCommentLogic.isSdCardOK(activity)) {
			showPicLayout();
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					picView.jumpToSelectPic();					
				}
			}, DELAY_SWITCH_OPTION);
		}
	}
	
	private void onAtClick() {

		// Anonymous replies and at-friends exclude each other: with the box checked only a tip is
		// shown.
		if (anonymousCheckBox.isChecked()) {

			Tip.show(activity, R.string.posts_anonmy_to_friends);
			return;
		}
		
		MtaNewCfg.count(activity, "v190_at_friend", "v190_at_reply");
		Intent intent = new Intent(activity, MineAtFriendsIndexActivity.class);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("at_friends_list", (ArrayList<String>) friendList);
		intent.putExtras(bundle);
		// Request code 1005 must match the check in onActivityResult, or the chosen friends are
		// dropped.
		activity.startActivityForResult(intent, 1005);
		
	}

	/**
	 * Keyboard and panels are closed before the check. A draft with no file path is posted at
	 * once; otherwise the picture is uploaded first, and onUploadPicSuccess calls sendPostContent.
	 */
	private void onSend() {
		FunctionControlBusiness.getInstance().goReplyGms(activity, new Runnable() {
			
			@Override
			public void run() {

				MtaNewCfg.count(activity, "v310_followsend_click");
				if(PostLogic.isShowLoginDialog(activity)) {
					return;
				}
				stopInput();
				if (logic.isSendReady(replyEntity, getText(), isSending)) {
					isSending = true;
					// getEntityToUse folds the trimmed text, at list, pictures and anonymous flag
					// into the entity that is sent and later kept.
					replyEntity = logic.getEntityToUse(replyEntity, getText(), friendList, picView.getPicList(), isAnonymous());
					if (TextUtils.isEmpty(replyEntity.getFilePath())) {
						sendPostContent();
					} else {
						picView.uploadImg(replyEntity);
					}
				}			
			}
		});
	}

	/**
	 * The loading dialog stays open until one of the callbacks cancels it; both callbacks do
	 * nothing once the activity is gone or finishing.
	 */
	private void sendPostContent() {
		GmqLoadingDialog.create(activity, R.string.reply_loading_text);
		PostModel.initPostModel().sendPostComment(activity, "/mobi/v5/stream/posts_add.json", replyEntity, new PostCommonCallbacks.PostAddCommentCallback() {
			
			@Override
			public void commentSuccess(GmsDetailPojo comment, int applauseNum) {
				if (activity == null || activity.isFinishing()) {
					return;
				}
				
				isSending = false;

				new FirstGetScoreDialog(activity).show();
				logic.reportCommentSuccessMta(replyEntity);
				logic.showCommentSuccessTip(applauseNum);
				
				if (onGmsDetailCommentEventCallBack != null) {
					onGmsDetailCommentEventCallBack.onSendSuccess(comment);
				}
				resetComment();
				GmqLoadingDialog.cancel();
			}
			
			@Override
			public void commentFail(String msg) {
				if (activity == null || activity.isFinishing()) {
					return;
				}
				
				isSending = false;
				GmqLoadingDialog.cancel();
				
				logic.showCommentFailTip(msg);
			}
		});
	}
	
	/**
	 * Returns the box to its starting state: no target, panels closed, picture removed, at list
	 * cleared and the anonymous box back to the post's default.
	 */
	private void resetComment() {
		replyEntity = null;
		stopInput();
		hideFaceLayout();
		hidePicLayout();
		picView.deletePic();
		commentContentEditText.setText("");
		resetAtNum();
		resetAnonymous();
	}

	private void resetAnonymous() {
		//重置匿名, 如果支持匿名且是自己的的帖子则勾选, 否则取消勾选
		if (postEntity.isAnonymous() && postEntity.getMyEntity().isOwned()) {
			
			setAnonymous(true);
			
		} else {
			
			setAnonymous(false);
		}
	}

	/**
	 * Face pages use four lines, and the grid is given a 512-character limit for the edit text.
	 */
	private void setupFaceLayout() {

		FaceGridView faceGridView = new FaceGridView(activity, commentContentEditText,
				facePagerIndicatorLayout, faceViewPager);
		faceGridView.setLineNum(4);
		faceGridView.setMax_text_length(512);
		faceGridView.initFace();
	}

	// 使EditText获得焦点，弹出输入法键盘，同时展示发送布局
	public void startInput() {
		// Picture and face layouts are closed so that the keyboard alone fills the area under the
		// box.
		showOpitionLayout();
		hidePicLayout();
		hideFaceLayout();
		showInputMethod();
	}

	/**
	 * hidePanelLayoutIfNeed runs last because it reads the flags that hidePicLayout and
	 * hideFaceLayout have just set to false, so the panel really closes.
	 */
	public void stopInput() {
		hideInputMethod();
		hideOptionLayout();
		hidePicLayout();
		hideFaceLayout();
		hidePanelLayoutIfNeed();
	}

	public void hideOptionLayout() {

		commentOptionLayout.setVisibility(View.GONE);
	}

	private void showOpitionLayout() {

		commentOptionLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The icon goes back to normal only when the count text is hidden, that is, when no picture is
	 * selected; with a picture it stays pressed.
	 */
	public void hidePicLayout() {
		isPicShowing = false;
		picView.hide();
		if (picNumTxt.getVisibility() == View.GONE) {
			picImageView.setImageResource(R.drawable.gms_detail_icon_pic_selector);
		}
	}

	public void hideFaceLayout() {
		isFaceShowing = false;
		faceImageView.setImageResource(R.drawable.gms_detail_icon_face_selector);
		faceLayout.setVisibility(View.GONE);
	}
	
	/**
	 * The panel takes its height from setAndShowPanelLayout; when that height is below the
	 * face_layout_heigth dimension, for example when no keyboard height was reported, it is raised
	 * to that dimension.
	 */
	private void resizePanelLayoutIfNeed() {
		int minHeight = activity.getResources().getDimensionPixelSize(R.dimen.face_layout_heigth);
		if (panelLayout.getLayoutParams().height < minHeight) {
			//取不到键盘高度的情况下, 采用默认值
			panelLayout.getLayoutParams().height = minHeight;
		}
	}
	
	private void showPanelIfNeed() {
		if (panelLayout.getVisibility() == View.GONE) {
			panelLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * If the picture view is already visible only the flag is set; otherwise the face grid and
	 * keyboard are closed at once, and the panel is sized and shown after the delay.
	 */
	public void showPicLayout() {
		isPicShowing = true;
		if (picView.isVisiable() == false) {
			picImageView.setImageResource(R.drawable.gms_detail_icon_pic_pressed);
			hideFaceLayout();
			hideInputMethod();
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					resizePanelLayoutIfNeed();
					showPanelIfNeed();
					picView.show();					
				}
			}, DELAY_SWITCH_OPTION);
		}
	}

	/**
	 * The face icon is swapped for the input icon, so the next tap on it goes back to the keyboard
	 * through onFaceClick.
	 */
	private void showFaceLayout() {
		isFaceShowing = true;
		if (faceLayout.getVisibility() != View.VISIBLE) {
			hidePicLayout();
			hideInputMethod();
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					resizePanelLayoutIfNeed();
					showPanelIfNeed();
					faceImageView.setImageResource(R.drawable.gms_detail_icon_input_selector);
					faceLayout.setVisibility(View.VISIBLE);
				}
			}, DELAY_SWITCH_OPTION);
		}
	}
	
	public void hideInputMethod() {

		softInputBusiness.hideSoftInput(commentContentEditText);
	}

	/**
	 * Empties the at list and hides the count, for example after the friend picker returns nothing
	 * or the user chooses anonymous.
	 */
	public void resetAtNum() {
		friendList.clear();
		atNumTxt.setVisibility(View.GONE);
		atImageView.setImageResource(R.drawable.gms_detail_icon_at_selector);
	}
	
	public void hideAt() {
		atNumTxt.setVisibility(View.GONE);
		atImageView.setVisibility(View.GONE);
	}
	
	private void showAtNum(int num) {
		atNumTxt.setVisibility(View.VISIBLE);
		atNumTxt.setText(String.valueOf(num));
		atImageView.setImageResource(R.drawable.gms_detail_icon_at_pressed);
	}
	
	// 设置有输入焦点
	private void showInputMethod() {

		commentContentEditText.setFocusable(true);
		commentContentEditText.setFocusableInTouchMode(true);
		commentContentEditText.requestFocus();
		softInputBusiness.showEditSoftInput(commentContentEditText);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Only checking the box matters: with no friends chosen the at icon is just reset, and
		// with friends a dialog asks the user to drop them. Unchecking does nothing.
		if (isChecked) {
			
			if (friendList.size() <= 0) {
				
				atImageView.setImageResource(R.drawable.gms_detail_icon_at_selector);
				
			} else {
				
				showAnonymousTipDialog();
				
			}
			
		}			
	}
	
	/**
	 * The dialog cannot be dismissed without a choice: OK clears the at list and keeps the box
	 * checked, and Cancel unchecks the box. That uncheck comes back here with false and so changes
	 * nothing else.
	 */
	private void showAnonymousTipDialog() {
		GmqAlertDialog dialog = new GmqAlertDialog(activity,
				"\u533f\u540d\u53d1\u8868\u5c06\u53d6\u6d88@\u597d\u53cb\uff0c\u662f\u5426\u7ee7\u7eed\uff1f",
				"\u786e \u5b9a", "\u53d6\u6d88",
				new GmqAlertDialog.Callback() {
					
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
		dialog.setCancelble(false);
		dialog.show();
	}

	private void setAnonymous(boolean isChecked) {

		anonymousCheckBox.setChecked(isChecked);
	}
	
	private boolean isAnonymous() {
		return anonymousCheckBox.isChecked();
	}
		
	/**
	 * Trimmed, so text made only of spaces counts as empty for sending and caching.
	 */
	private String getText()
	{
		return commentContentEditText.getText().toString().trim();
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// The at list is read only for request 1005 with RESULT_OK, but every result is still
		// passed to picView for its own requests.
		if (requestCode == 1005 && resultCode == Activity.RESULT_OK) {
			
			List<String> atFriends =logic.getAtListFromIntent(data);

			showAtByList(atFriends);
			
		}
		picView.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A non-empty list replaces friendList and shows its size, for example 3 friends show "3"; an
	 * empty list clears everything through resetAtNum.
	 */
	private void showAtByList(List<String> atFriends) {
		if (atFriends.size() > 0) {
			showAtNum(atFriends.size());
			friendList.clear();
			friendList.addAll(atFriends);
		} else {
			
			resetAtNum();
			
		}
	}

	/**
	 * Builds a fresh target from the post id, the target's pId and its author, then goes through
	 * the non-cache branch of setupWithCommentEntity.
	 */
	public void reply(final GmsDetailPojo replyTarget) {

		FunctionControlBusiness.getInstance().goReplyGms(activity, new Runnable() {
			
			@Override
			public void run() {

				if (PostLogic.isShowLoginDialog(activity)) {
					return;
				}
				replyEntity = new GmsPostsReplyEntity(postEntity.getId(), replyTarget.getpId(), replyTarget.getAuthor());
				setupWithCommentEntity(replyEntity, false);
				startInput();				
			}
		});
	}

	/**
	 * With isFromCache, the anonymous flag is copied only from a cached draft whose trimmed tid
	 * equals this post's id; otherwise own anonymous-capable posts are forced to "1". Then text,
	 * at list, anonymous box and picture are restored.
	 */
	public void setupWithCommentEntity(GmsPostsReplyEntity commentEntity, boolean isFromCache) {
		
		replyEntity = commentEntity;
		
		if (isFromCache) {
			
			GmsPostsReplyEntity cacheEntity = commentCache.getCachedComment();
			
			// 把缓存中的是否匿名赋给replyEntity
			if (cacheEntity != null && cacheEntity.getTid().trim().equals(postEntity.getId())) {
			
				replyEntity.setAnoymous(cacheEntity.getAnoymous());
			}
			
		} else {			
			if (postEntity.isAnonymous() && postEntity.getMyEntity().isOwned()) {
				
				replyEntity.setAnoymous("1");
				
			}
		}
		
		List<String> templist = commentEntity.getAtFriendsList();
		if(templist != null && templist.size() > 0){
			showAtByList(templist);
		}
		
		showTextWithFace(logic.getTextFromCommentEntity(commentEntity));
		setAnonymous(commentEntity.getAnoymous().equals("1"));
		// A stored picture is restored only if its file still exists; with no file path the add
		// button is shown instead.
		if(!TextUtils.isEmpty(commentEntity.getFilePath())){
			final String filePath = commentEntity.getFilePath();
			File file = new File(filePath);
			if (file.exists()) {
				picImageView.setImageResource(R.drawable.gms_detail_icon_pic_pressed);
				picView.addPic(filePath);
			}
		}else{
			picView.showAddImg();
		}
		
		showOpitionLayout();
	}

	public void setSending(boolean isSending) {
		this.isSending = isSending;
	}
	
	/*
	 * 这里也有从缓存更改isAnonymous的问题
	 */
	public void showCacheComment() {
		GmsPostsReplyEntity cacheEntity = commentCache.getCachedComment();
		if (cacheEntity != null && cacheEntity.getTid().trim().equals(postEntity.getId())) {
			replyEntity = cacheEntity;
			setupWithCommentEntity(replyEntity, true);
		}
	}

	public void setOnGmsDetailCommentEventCallBack(OnGmsDetailCommentEventCallBack onGmsDetailCommentEventCallBack) {
		this.onGmsDetailCommentEventCallBack = onGmsDetailCommentEventCallBack;
	}

	@Override
	public void onTextTooLong(String textCanShow) {
		showTextWithFace(textCanShow);
		GmqTip.show(activity, R.string.post_surpass_limit);
	}

	@Override
	public void onTextChanged(String text) {
		if (PostLogic.getReplyContent(replyEntity, text).trim().equals("")) {
			commentSendTxt.setTextColor(colorEmpty);
		} else {
			commentSendTxt.setTextColor(colorNotEmpty);
		}
	}

	@Override
	public void onReplyDeleted() {
		if (replyEntity != null) {
			commentContentEditText.setText("");
			replyEntity = null;
		}

	}
	
	/**
	 * A box with nothing to keep (blank text, not anonymous, no pictures, no at friends) clears
	 * the cache only if the cached draft belongs to this post, so another post's draft survives.
	 * Otherwise the full entity is built and stored.
	 */
	public void saveCommentToCache() {
		if (postEntity != null ) {
			if (isContentToCachedIsEmpty()) {
				
				//评论框内容为空，不写入缓存, 若缓存属于当前帖子则清除
				if(isCleanCurrentCache()) {

					commentCache.cleanCache();
				}
			} else {
				
				//插入缓存前, 完善整个Entity
				replyEntity = logic.getEntityToUse(replyEntity, getText(), friendList, picView.getPicList(), isAnonymous());
				commentCache.addToCache(replyEntity);
			}
		}
	}

	private boolean isCleanCurrentCache() {
		GmsPostsReplyEntity cacheEntity = commentCache.getCachedComment();
		
		return cacheEntity != null && cacheEntity.getTid().equals(postEntity.getId());
	}
	
	/**
	 * A checked anonymous box alone makes the content non-empty, so on an own anonymous-capable
	 * post, where the box starts checked, a draft is always cached.
	 */
	private boolean isContentToCachedIsEmpty() {
		return getText().trim().equals("") && !isAnonymous() && picView.getPicList().size() <= 0 && friendList.size() <= 0;
	}

	@Override
	public void onUploadPicSuccess() {
		sendPostContent();
	}

	@Override
	public void onUploadPicCancel() {
		isSending = false;
	}

	@Override
	public void onPicSelected(int picNum) {
		picNumTxt.setVisibility(View.VISIBLE);
		picNumTxt.setText(String.valueOf(picNum));
		picImageView.setImageResource(R.drawable.gms_detail_icon_pic_pressed);		
	}

	@Override
	public void onShowPicLayout() {
		showPicLayout();		
	}

	@Override
	public void onPicDeleted() {
		picNumTxt.setVisibility(View.GONE);	
	}

	public boolean isPicLayoutShowing() {
		return isPicShowing;
	}

	public boolean isFaceLayoutShowing() {
		return isFaceShowing;
	}
	
	/**
	 * The height comes from the caller as the keyboard height. Values below 80dp are reported with
	 * the height as a count event but still applied; resizePanelLayoutIfNeed raises them later
	 * when face or picture content is shown.
	 */
	public void setAndShowPanelLayout(int height) {
		int minHeight = GmqUtil.dp2px(activity, 80.0F);
		SwitchLogger.d("PANEL", "keybordHeight="+height+";minHeight="+minHeight);
		if (height < minHeight) {
			Properties prop = new Properties();
			prop.put("height", String.valueOf(height));
			MtaNewCfg.count(activity, "v330_reply_higherror", prop);
		} 
		panelLayout.getLayoutParams().height = height;
		showPanelIfNeed();
	}
	
	/**
	 * The panel stays open while the face or picture flag is set, so stopInput can close it only
	 * after both flags are cleared.
	 */
	public void hidePanelLayoutIfNeed() {
		if (isFaceLayoutShowing() || isPicLayoutShowing()) {
			return;
		}
		if (panelLayout.getVisibility() != View.GONE) {
			panelLayout.setVisibility(View.GONE);
		}
	}
}
