/*
 * Runs the reply bar of a post detail screen: it binds to views inside the supplied content view,
 * switches between typing, the emoji panel and the picture panel, keeps the @-friend list and the
 * anonymous flag, and sends the reply. Clicks reach onClick, which leads to startInput,
 * showFaceLayout, showPicLayout or onSend. onSend merges the input into replyEntity; if there are
 * pictures, picView uploads them and its onUploadPicSuccess callback then calls sendPostContent.
 * replyEntity, friendList and isSending are shared by these paths and are cleared by resetReply
 * after a successful send. Drafts go to replyCache through saveReplyToCache and come back through
 * showCacheReply, but only for a draft whose tid matches this post's id. The host must forward
 * onActivityResult and may call setAndShowPanelLayout and hidePanelLayoutIfNeed as the keyboard
 * opens and closes.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail.reply;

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
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailTextWatcher;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsPostsReplyEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.entity.GmsDetailReplyBaseEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.entity.GmsDetailReplyItemEntity;
import com.obrabex.apps.guimiquan.mine.friend.MineAtFriendsIndexActivity;
import com.obrabex.apps.guimiquan.post.PostModel;
import com.obrabex.apps.guimiquan.post.common.PostCommonCallbacks;
import com.obrabex.apps.guimiquan.post.common.PostConstant;
import com.obrabex.apps.guimiquan.post.common.PostLogic;
import com.obrabex.apps.guimiquan.video.play.VideoPlayCenter;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.smile.SmileEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click and checkbox listener, and receives text-change callbacks from
 * GmsDetailTextWatcher and picture callbacks from picView.
 */
public class GmsDetailReplyView implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        GmsDetailTextWatcher.OnGmsDetailReplyChange, GmsDetailReplyPicView.OnGmsDetailReplyPicEventCallBack {
    private OnGmsDetailReplyEventCallBack onGmsDetailReplyEventCallBack;
    private OnPanelPopupStateCallback onPanelPopStateCallback;
    private Activity activity;
    private View contentView;
    private PostItemBaseEntity postEntity;
    /**
     * Colour of the send label while the reply content is blank; onTextChanged switches between
     * this and colorNotEmpty.
     */
    private int colorEmpty;
    private int colorNotEmpty;
    private RelativeLayout replyOptionLayout;
    private LinearLayout replyMainOptionsLayout;
    private ImageView replyImage;
    private ImageView likeImage;
    private TextView replyNumberText;
    private TextView likeNumberText;
    private TextView replySendTxt;
    private SmileEditText replyContentEditText;
    private ImageView faceImageView;
    private ImageView picImageView;
    private ImageView atImageView;
    private TextView atNumTxt;
    private TextView picNumTxt;
    private RelativeLayout picLayout;
    private FrameLayout panelLayout;
    private FrameLayout faceLayout;
    private LinearLayout facePagerIndicatorLayout;
    private ViewPager faceViewPager;
    private CheckBox anonymousCheckBox;
    private SoftInputBusiness softInputBusiness;
    private GmsDetailReplyPicView picView;
    private GmsDetailReplyCache replyCache;
    /**
     * The reply being composed and its target. Null means no target has been chosen. reply,
     * showCacheReply and onSend set it; resetReply and onReplyDeleted clear it.
     */
    public GmsPostsReplyEntity replyEntity = null;
    /**
     * Fallback target used by onSend when replyEntity is null. It stays null until
     * setupdefualtReplyEntity is called.
     */
    private GmsPostsReplyEntity defaultReplyEntity = null;
    /**
     * Friends chosen in the @ picker. It is sent to the picker so choices can be kept, merged into
     * the outgoing entity, and cleared by resetAtNum.
     */
    private List<String> friendList = new ArrayList<String>();
    private GmsDetailReplyLogic logic;
    /**
     * Like button elsewhere on the screen; this bar's like icon forwards clicks to it with
     * performClick, so the liking itself is done there.
     */
    private ImageView headerViewLikeImage;
    private ReplyMainOptionCallBack replyMainOptionCallBack;
    /**
     * Send-in-progress flag passed to isSendReady. It is set before upload or posting and cleared
     * on success, on failure, or when the picture upload is cancelled.
     */
    private boolean isSending;
    /**
     * The value 1 marks a reply to the main post (see replyMain): the bar then shows reply and
     * like counters in place of the send label until input starts.
     */
    private int replyScene;

    public TextView getLikeText() {
        return likeNumberText;
    }

    public ImageView getLikeImg() {
        return likeImage;
    }

    /**
     * Both extra fields are stored after the delegated constructor has already wired the views.
     * That works because they are read only inside click listeners, at click time.
     */
    public GmsDetailReplyView(Activity activity, View contentView, PostItemBaseEntity postEntity, int replyScene,
            ImageView headerViewLikeImage, ReplyMainOptionCallBack replyMainOptionCallBack) {
        this(activity, contentView, postEntity, replyScene);
        this.headerViewLikeImage = headerViewLikeImage;
        this.replyMainOptionCallBack = replyMainOptionCallBack;
    }

    /**
     * The order matters: initData builds the helpers and logic, findView looks up the views and
     * creates picView, and setupView then wires listeners onto those views.
     */
    public GmsDetailReplyView(Activity activity, View contentView, PostItemBaseEntity postEntity, int replyScene) {
        this.activity = activity;
        this.contentView = contentView;
        this.postEntity = postEntity;
        this.replyScene = replyScene;
        initData();
        findView();
        setupView();
    }

    /**
     * Builds the fallback target from a reply item: this post's id, the item's pId and its author.
     */
    public void setupdefualtReplyEntity(GmsDetailReplyItemEntity itemEntity) {
        defaultReplyEntity = new GmsPostsReplyEntity(postEntity.getId(), itemEntity.getpId(), itemEntity.getAuthor());
    }

    /**
     * Creates the per-instance helpers. logic is bound to this post and is used for send
     * readiness, entity merging and tips.
     */
    private void initData() {
        colorEmpty = activity.getResources().getColor(R.color.cor16);
        colorNotEmpty = activity.getResources().getColor(R.color.cor1);
        softInputBusiness = new SoftInputBusiness(activity);
        replyCache = new GmsDetailReplyCache(activity);
        logic = new GmsDetailReplyLogic(activity, postEntity);
    }

    private void findView() {
        replySendTxt = (TextView)contentView.findViewById(R.id.gms_detail_reply_send);
        replyContentEditText =(SmileEditText) contentView.findViewById(R.id.gms_detail_reply_content);
        replyOptionLayout = (RelativeLayout)contentView.findViewById(R.id.gms_detail_reply_option_layout);
        faceImageView = (ImageView)contentView.findViewById(R.id.gms_detail_reply_option_face);
        faceLayout = (FrameLayout)contentView.findViewById(R.id.gms_detail_reply_face_layout);
        picImageView = (ImageView)contentView.findViewById(R.id.gms_detail_reply_option_pic);
        picNumTxt = (TextView)contentView.findViewById(R.id.gms_detail_reply_option_pic_num);
        picLayout = (RelativeLayout)contentView.findViewById(R.id.gms_detail_reply_pic_layout);
        atImageView = (ImageView)contentView.findViewById(R.id.gms_detail_reply_option_at);
        atNumTxt = (TextView)contentView.findViewById(R.id.gms_detail_reply_option_at_num);
        anonymousCheckBox = (CheckBox)contentView.findViewById(R.id.gms_detail_reply_option_anonymous);
        facePagerIndicatorLayout = (LinearLayout)contentView.findViewById(R.id.gms_detail_reply_options_pager_indicator_layout);
        faceViewPager = (ViewPager)contentView.findViewById(R.id.gms_detail_reply_face_viewpager);
        // picView wraps picLayout. It must exist before setupView registers this class as its
        // callback.
        picView = new GmsDetailReplyPicView(activity, picLayout);
        panelLayout = (FrameLayout)contentView.findViewById(R.id.gms_detail_reply_panel);
    }

    /**
     * Called only when replyScene is 1. It looks up the header counters in contentView and makes
     * them visible.
     */
    private void setupOptionsWhenReplyMain() {
        replyImage = (ImageView) contentView.findViewById(R.id.gms_detail_header_image_reply);
        likeImage = (ImageView) contentView.findViewById(R.id.gms_detail_header_image_love);
        replyNumberText = (TextView) contentView.findViewById(R.id.gms_detail_header_text_reply);
        likeNumberText = (TextView) contentView.findViewById(R.id.gms_detail_header_text_love);
        replyMainOptionsLayout = (LinearLayout) contentView.findViewById(R.id.post_detail_header_options);
        replyMainOptionsLayout.setVisibility(View.VISIBLE);

        if (postEntity.getStatusEntity().getReplyTimes() > 0) {
            likeNumberText.setText(String.valueOf(postEntity.getStatusEntity().getReplyTimes()) );
        }
        // One listener serves both the reply icon and the reply count, and it delegates to
        // replyMainOptionCallBack.
        View.OnClickListener replyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyMainOptionCallBack.onClickReplyImg();
            }
        };
        replyNumberText.setOnClickListener(replyClickListener);
        replyImage.setOnClickListener(replyClickListener);

        setReplyNumber();

        // A zero like count shows a word label instead of "0".
        if (postEntity.getStatusEntity().getGoodTimes() == 0) {
            likeNumberText.setText("爱心");
        } else {
            likeNumberText.setText(String.valueOf(postEntity.getStatusEntity().getGoodTimes()));
        }
        // If the user has already liked the post, only the icon is swapped and no listener is
        // attached, so tapping it here does nothing.
        if(postEntity.getMyEntity().isVotedGood()) {
            likeImage.setImageResource(R.drawable.post_detail_header_loved);
        } else {
            View.OnClickListener likeClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (headerViewLikeImage != null) {
                        headerViewLikeImage.performClick();
                    }
                }
            };
            likeNumberText.setOnClickListener(likeClickListener);
            likeImage.setOnClickListener(likeClickListener);
        }
    }

    /**
     * Public so the host can refresh the count after replies change. It shows a word label when
     * the count is 0 and the number otherwise.
     */
    public void setReplyNumber() {
        if (postEntity.getStatusEntity().getReplyTimes() == 0) {
            replyNumberText.setText("评论");
        } else {
            replyNumberText.setText(String.valueOf(postEntity.getStatusEntity().getReplyTimes()) );
        }
    }

    private void setupView() {
        replyContentEditText.bindSmileParser(SmileBusiness.getSmileParser(activity));
        replySendTxt.setOnClickListener(this);
        faceImageView.setOnClickListener(this);
        picImageView.setOnClickListener(this);
        picView.setOnGmsDetailReplyPicEventCallBack(this);
        replyContentEditText.setOnClickListener(this);
        // The watcher reports back through onTextChanged, onTextTooLong and onReplyDeleted.
        replyContentEditText.addTextChangedListener(new GmsDetailTextWatcher(this));
        setupFaceLayout();
        setupAt();
        setupAnonymous();

        // In the main-post scene the counters stay until input starts. Otherwise the send label is
        // visible from the beginning.
        if (replyMain()) {
            setupOptionsWhenReplyMain();
        } else {
            replySendTxt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The anonymous option appears only for the owner of an anonymous post. The box is checked
     * before the listener is attached, so this first check does not reach onCheckedChanged.
     */
    private void setupAnonymous() {
        if (postEntity.isAnonymous() && postEntity.getMyEntity().isOwned()) {
            anonymousCheckBox.setVisibility(View.VISIBLE);
            setAnonymous(true);
            anonymousCheckBox.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Business posts hide the @ option entirely, so onAtClick can't be reached for them.
     */
    public void setupAt() {
        if(postEntity.isBusiness()) {
            atImageView.setVisibility(View.GONE);
        } else {
            atImageView.setOnClickListener(this);
        }
    }

    /**
     * Clears the field and then inserts through addSmile so that emoji codes render, and places
     * the cursor at the string's length. Non-empty text in the main-post scene swaps the counters
     * for the send label, as startInput does, but without opening the keyboard.
     */
    public void showTextWithFace(String str) {
        replyContentEditText.setText("");
        replyContentEditText.addSmile(str);
        replyContentEditText.setSelection(str.length());
        if(!TextUtils.isEmpty(str)){
            if (replyMain() && replyMainOptionsLayout != null) {
                replyMainOptionsLayout.setVisibility(View.GONE);
            }
            if (replyMain() && replySendTxt != null) {
                replySendTxt.setVisibility(View.VISIBLE);
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        // Dispatches by view id; these are the views that setupView and setupAt gave this
        // listener.
        switch(v.getId()) {
        case R.id.gms_detail_reply_send:
            onSend();
            break;
        case R.id.gms_detail_reply_option_face:
            onFaceClick();
            break;
        case R.id.gms_detail_reply_option_pic:
            onPicClick();
            break;
        case R.id.gms_detail_reply_option_at:
            onAtClick();
            break;
        case R.id.gms_detail_reply_content:
            onInput();
            break;
        default:
            break;
        }        
    }

    /**
     * Stops any playing video first. The rest runs inside the Runnable handed to goReplyGms: it
     * counts the click, returns if a login dialog is shown, and otherwise opens the keyboard.
     */
    public void onInput() {
        VideoPlayCenter.stop();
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

    /**
     * Acts as a toggle: if the emoji panel is already shown, the tap goes back to the keyboard.
     */
    private void onFaceClick() {
        if(faceLayout.getVisibility() == View.VISIBLE) {
            startInput();
        } else {
            showFaceLayout();
        }
    }

    /**
     * The picture panel opens only when the storage check in GmsDetailReplyLogic passes.
     */
    private void onPicClick() {
        if(!GmsDetailReplyLogic.isSdCardOK(activity)) {
            return;
        }
        showPicLayout();
        
    }

    /**
     * Anonymity and @-mentions exclude each other, so an anonymous reply only shows a tip.
     */
    private void onAtClick() {
        if ( isAnonymous() ) {
            Tip.show(activity, R.string.mine_at_friend_toast);
            return;
        }
        MtaNewCfg.count(activity, "v190_at_friend", "v190_at_reply");
        Intent intent = new Intent(activity, MineAtFriendsIndexActivity.class );
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("at_friends_list", (ArrayList<String>)friendList);
        intent.putExtras(bundle);
        // The request code is matched in onActivityResult to tell this picker's result apart from
        // the picture results handled by picView.
        activity.startActivityForResult(intent, PostConstant.AT_FREINDS_REQUEST_CODE);
    }

    /**
     * stopInput runs before the readiness check so the keyboard and panels close on every tap.
     * isSending is passed in so the check can take a send already in progress into account.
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
                if(!logic.isSendReady(replyEntity, getText(), isSending)){
                    return;
                }
                
                // Set before any upload or network call begins. replyFail, replySuccess and
                // onUploadPicCancel clear it.
                isSending = true;
                
                replyEntity = (replyEntity == null) ? defaultReplyEntity : replyEntity;
                
                // Merges the trimmed text, friends, picked pictures and anonymous flag into the
                // entity that will be sent.
                replyEntity = logic.getEntityToUse(replyEntity, getText(), friendList, picView.getPicList(), isAnonymous());
                
                // Only a non-null, empty image list posts directly. A null or non-empty list goes
                // to picView.uploadImg; for example, with 2 pictures the path is uploadImg, then
                // onUploadPicSuccess, then sendPostContent.
                if (replyEntity.getImageList() != null && 
                        replyEntity.getImageList().size() == 0) {
                    sendPostContent();
                } else {
                    picView.uploadImg(replyEntity);
                }
            }
        });
    }

    /**
     * Shows a loading dialog and posts replyEntity. The callbacks below clear isSending and
     * dismiss the dialog, unless the activity is finishing.
     */
    private void sendPostContent() {

        GmqLoadingDialog.create(activity, R.string.guimishuo_gmq_dialog_send_content);
        PostModel.initPostModel().sendPostReply(activity, "/mobi/v6/stream/post_add.json", replyEntity, new PostCommonCallbacks.PostAddReplyCallback() {

            @Override
            public void replySuccess(GmsPostsReplyEntity replyEntity, GmsDetailReplyBaseEntity replyResultEntity, int tipType) {
                // Once the activity is null or finishing, no dialog or UI update is attempted.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                isSending = false;
                new FirstGetScoreDialog(activity).show();
                // The parameter shadows the field, so GmsDetailReplyView.this is needed to report
                // the entity that was actually sent from here.
                logic.reportReplySuccessMta(GmsDetailReplyView.this.replyEntity);
                logic.showReplySuccessTip(tipType);
                if (onGmsDetailReplyEventCallBack != null) {
                    onGmsDetailReplyEventCallBack.onSendSuccess(replyEntity, replyResultEntity);
                }
                // resetReply returns the bar to its empty state before the loading dialog is
                // dismissed.
                resetReply();
                GmqLoadingDialog.cancel();
            }

            @Override
            public void replyFail(String tip) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                isSending = false;
                GmqLoadingDialog.cancel();
                logic.showReplyFailTip(tip);
            }
            
        });
    }

    /**
     * Clears the target, closes every panel, and removes pictures, text and mentions. Anonymity
     * goes back to its default for this post.
     */
    private void resetReply() {
        replyEntity = null;
        stopInput();
        hideFaceLayout();
        hidePicLayout();
        picView.deleteAllPic();
        replyContentEditText.setText("");
        resetAtNum();
        resetAnonymous();
    }
    
    /**
     * Uses the same rule as setupAnonymous: checked for the owner of an anonymous post, unchecked
     * otherwise.
     */
    private void resetAnonymous() {
        if (postEntity.isAnonymous() && postEntity.getMyEntity().isOwned()) {
            setAnonymous(true); 
        } else {
            setAnonymous(false);            
        }
    }

    /**
     * The emoji grid writes into the reply field in 4 rows and enforces the reply length limit.
     */
    private void setupFaceLayout() {
        FaceGridView faceGridView = new FaceGridView(activity, replyContentEditText, facePagerIndicatorLayout, faceViewPager);
        faceGridView.setLineNum(4);
        faceGridView.setMax_text_length(PostConstant.TEXT_LIMIT_REPLY_MAX_LENGTH);
        faceGridView.initFace();
    }

    private boolean replyMain() {
        return replyScene == 1;
    }
 
    /**
     * In the main-post scene the counters give way to the send label. The picture and emoji panels
     * are hidden before the keyboard is shown, and the field may grow to any number of lines.
     */
    public void startInput() {        
        if (replyMain() && replyMainOptionsLayout != null) {
            replyMainOptionsLayout.setVisibility(View.GONE);
        }
        if (replyMain() && replySendTxt != null) {
            replySendTxt.setVisibility(View.VISIBLE);
        }
        
        showPicOptionIfNeed();
        showOpitionLayout();
        hidePicLayout();
        hideFaceLayout();
        showInputMethod();
        replyContentEditText.setMaxLines(Integer.MAX_VALUE);
    }

    /**
     * Reverses startInput. hidePanelLayoutIfNeed runs after both panels are hidden so that the
     * panel can collapse, and the field shrinks back to one line.
     */
    public void stopInput() {
        if (replyMain()  && replyMainOptionsLayout != null) {
            replyMainOptionsLayout.setVisibility(View.VISIBLE);
        }
        if (replyMain() && replySendTxt != null) {
            replySendTxt.setVisibility(View.GONE);
        }
        hideInputMethod();
        hideOptionLayout();
        hidePicLayout();
        hideFaceLayout();
        hidePanelLayoutIfNeed();
        replyContentEditText.setMaxLines(1);
    }

    public void hideOptionLayout() {
        replyOptionLayout.setVisibility(View.GONE);
    }

    private void showOpitionLayout() {
        replyOptionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Always shows the picture icon, whatever the state.
     */
    private void showPicOptionIfNeed() {
        picImageView.setVisibility(View.VISIBLE);
    }
    
    /**
     * The icon returns to normal only when no picture count is shown, so it stays selected while
     * pictures are attached.
     */
    public void hidePicLayout() {
        picView.hide();
        if (picNumTxt.getVisibility() == View.GONE) {
            picImageView.setImageResource(R.drawable.ico_reply_image_manage_normal);
        }
    }

    public void hideFaceLayout() {
        faceImageView.setImageResource(R.drawable.ico_insert_expression_normal);
        faceLayout.setVisibility(View.GONE);
    }
    
    /**
     * Only grows the panel, never shrinks it. For example, a panel 300 px tall with a dimension of
     * 400 px becomes 400 px; a 500 px panel is left as it is.
     */
    private void resizePanelLayoutIfNeed() {
        int size = activity.getResources().getDimensionPixelSize(R.dimen.gms_detail_reply_pic_layout_height);
        if(panelLayout.getLayoutParams().height < size) {
            panelLayout.getLayoutParams().height = size;
            panelLayout.requestLayout();
            panelLayout.invalidate();
        }
        
    }

    /**
     * The host is notified on every call, even when the panel is already visible.
     */
    private void showPanelIfNeed() {
        if(onPanelPopStateCallback != null) {
            onPanelPopStateCallback.onPopup();
        }
        if(panelLayout.getVisibility() == View.GONE) {
            panelLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing if pictures are already shown. Otherwise it hides the emoji panel and the
     * keyboard, so that at most one of the three is up.
     */
    public void showPicLayout() {
        if(picView.isVisiable()) {
            return;
        }
        picImageView.setImageResource(R.drawable.ico_reply_image_manage_select);
        hideFaceLayout();
        hideInputMethod();
        picView.show();
        showAndResizePanelIfNeed();
    }
    
    /**
     * The panel is shown at once, but its resize runs 600 ms later on a Handler bound to the
     * calling thread's looper.
     */
    private void showAndResizePanelIfNeed() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                resizePanelLayoutIfNeed();                
            }
        }, 600);
        showPanelIfNeed();
    }

    /**
     * Mirrors showPicLayout for the emoji panel.
     */
    private void showFaceLayout() {
        if(faceLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        hidePicLayout();
        hideInputMethod();
        faceLayout.setVisibility(View.VISIBLE);
        faceImageView.setImageResource(R.drawable.ico_insert_expression_select);
        showAndResizePanelIfNeed();
    }

    public void hideInputMethod() {
        softInputBusiness.hideSoftInput(replyContentEditText);
    }
    
    /**
     * Drops every mention and clears the badge and the selected @ icon.
     */
    public void resetAtNum() {
        friendList.clear();
        atNumTxt.setVisibility(View.GONE);
        atImageView.setImageResource(R.drawable.ico_reply_at_normal);
    }

    private void showAtNum(int num) {
        atNumTxt.setVisibility(View.VISIBLE);
        atNumTxt.setText(String.valueOf(num));
        atImageView.setImageResource(R.drawable.ico_reply_at_select);        
    }
    
    /**
     * The field is made focusable before requestFocus, so that focus can land on it before the
     * keyboard opens.
     */
    private void showInputMethod() {
        replyContentEditText.setFocusable(true);
        replyContentEditText.setFocusableInTouchMode(true);
        replyContentEditText.requestFocus();
        softInputBusiness.showEditSoftInput(replyContentEditText);
    }

    /**
     * Only checking the box acts; unchecking does nothing. With no mentions, it just resets the @
     * icon. With mentions, the user must confirm that they will be removed.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        if (checked) {
            if (friendList.size() <= 0) {
                atImageView.setImageResource(R.drawable.ico_reply_at_normal);
                return;
            }
            showAnonymousTipDialog();
        }
    }
    
    /**
     * Confirming clears the mentions. Cancelling unchecks the box, which calls onCheckedChanged
     * with false, and that call does nothing.
     */
    private void showAnonymousTipDialog() {
        GmqAlertDialog alertDialog = new GmqAlertDialog(activity, "匿名发表将取消@好友，是否继续？", "确 定", 
                "取消", new GmqAlertDialog.Callback() {
                    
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
        alertDialog.setCancelble(false);
        alertDialog.show();
    }
    
    private void setAnonymous(boolean isAnonymous) {
        anonymousCheckBox.setChecked(isAnonymous);
    }
    
    /**
     * The checkbox is the only record of anonymity; every path reads it from here.
     */
    private boolean isAnonymous() {
        return anonymousCheckBox.isChecked();
    }

    
    /**
     * Trimmed, so text that is only spaces counts as empty for readiness checks and caching.
     */
    private String getText() {
        return replyContentEditText.getText().toString().trim();    
    }
    
    /**
     * Results from the @ picker update the mentions. Every result, whatever its code, is then also
     * passed to picView.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PostConstant.AT_FREINDS_REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {
            List<String> atFriendsList = logic.getAtListFromIntent(data);
            showAtByList(atFriendsList);
        }
        picView.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * An empty picker result clears all mentions. Otherwise the list is replaced, and for example
     * 3 friends show the badge "3".
     */
    private void showAtByList(List<String> atFriendsList) {
        if (atFriendsList.size() > 0) {
            showAtNum(atFriendsList.size());
            friendList.clear();
            friendList.addAll(atFriendsList);
        } else {
            resetAtNum();
        }
    }

    /**
     * Targets a specific reply: it builds a new entity from the post id, the reply's pId and its
     * author, fills the bar without using the cache, and opens input.
     */
    public void reply(final GmsDetailReplyBaseEntity replyEntity) {
        FunctionControlBusiness.getInstance().goReplyGms(activity, new Runnable() {
            @Override
            public void run() {
                if(PostLogic.isShowLoginDialog(activity)) {
                    return;
                }
                GmsDetailReplyView.this.replyEntity = new GmsPostsReplyEntity(postEntity.getId(), replyEntity.getpId(), replyEntity.getAuthor());
                setupWithReplyEntity(GmsDetailReplyView.this.replyEntity, false);
                startInput();
            }
        });
    }
    
    /**
     * With needRestoreFromCache false, the owner of an anonymous post gets the flag forced to "1".
     * With true, the flag is copied from the cached draft when that draft's tid matches this post.
     */
    public void setupWithReplyEntity(GmsPostsReplyEntity replyEntity, boolean  needRestoreFromCache) {
        this.replyEntity = replyEntity;
        if (!needRestoreFromCache) {
            if ((postEntity.isAnonymous()) && postEntity.getMyEntity().isOwned()) {
                this.replyEntity.setAnoymous("1");
            }
        } else {
            GmsPostsReplyEntity currentCacheGmsReply = replyCache.getCachedReply();
            if((currentCacheGmsReply != null) && (currentCacheGmsReply.getTid().trim().equals(postEntity.getId()))) {
                this.replyEntity.setAnoymous(currentCacheGmsReply.getAnoymous());
            }
        }
        List<String> atFriendsList = replyEntity.getAtFriendsList();
        if (atFriendsList != null && atFriendsList.size() > 0) {
            showAtByList(atFriendsList);
        }
        String txt = logic.getTextFromReplyEntity(replyEntity);
        showTextWithFace(txt);
        // Checked only when the flag is exactly "1", so getAnoymous must not return null here.
        setAnonymous(replyEntity.getAnoymous().equals("1"));
        // Restored images are put back into picView and the picture icon is marked as selected.
        if (replyEntity.getImageList() != null && replyEntity.getImageList().size() != 0) {
            picImageView.setImageResource(R.drawable.ico_reply_image_manage_select);
            picView.addPic(replyEntity.getImageList());
        }
        showPicOptionIfNeed();
        showOpitionLayout();
    }
    
    /**
     * Restores only a draft whose trimmed tid equals this post's id; a draft for another post is
     * left in the cache untouched.
     */
    public void showCacheReply() {
        GmsPostsReplyEntity currentCacheGmsReply = replyCache.getCachedReply();
        if(currentCacheGmsReply == null) {
            return;
        }
        if(!currentCacheGmsReply.getTid().trim().equals(postEntity.getId())) {
            return;
        }
        replyEntity = currentCacheGmsReply;
        setupWithReplyEntity(replyEntity, true);
    }

    /**
     * The watcher hands back the content to keep; the field is rewritten with it and a tip is
     * shown.
     */
    @Override
    public void onTextTooLong(String replyContent) {
        showTextWithFace(replyContent);
        GmqTip.show(activity, R.string.guimishuo_detail_gms_reply_content_is_too_long);
    }

    /**
     * The send label's colour reflects the combined content that PostLogic.getReplyContent builds
     * from the target and the text; a blank result uses colorEmpty.
     */
    @Override
    public void onTextChanged(String replyContent) {
        String gmsReplyContent = PostLogic.getReplyContent(replyEntity, replyContent);
        if (gmsReplyContent.trim().equals("")) {
            replySendTxt.setTextColor(colorEmpty);
        } else {
            replySendTxt.setTextColor(colorNotEmpty);
        }
    }
     
    /**
     * Acts only when a target exists: it clears the field and drops the target, so the next send
     * falls back to defaultReplyEntity.
     */
    @Override
    public void onReplyDeleted() {
        if(replyEntity != null) {
            replyContentEditText.setText("");
            replyEntity = null;
            showPicOptionIfNeed();
        }
    }

    /**
     * When there is nothing to keep, the cache is cleared only if it belongs to this post, so a
     * draft for another post survives. Otherwise the current input is merged into replyEntity and
     * stored.
     */
    public void saveReplyToCache() {
         if(postEntity == null) {
            return;
        }
        if(isContentToCachedIsEmpty()) {
            if(isCleanCurrentCache()) {
                replyCache.cleanCache();
            }
            return;
        }
        replyEntity = logic.getEntityToUse(replyEntity, getText(), friendList, picView.getPicList(), isAnonymous());
        replyCache.addToCache(replyEntity);
    }

    private boolean isCleanCurrentCache() {
        GmsPostsReplyEntity currentCacheGmsReply = replyCache.getCachedReply();
        return (( currentCacheGmsReply != null ) && (currentCacheGmsReply.getTid().equals(postEntity.getId())));
    }

    /**
     * Empty means blank text, unchecked anonymity, no pictures and no mentions. A checked
     * anonymous box on its own counts as content.
     */
    private boolean isContentToCachedIsEmpty() {
       return (getText().trim().equals("") && !isAnonymous() 
               && picView.getPicList().size() <= 0 && friendList.size() <= 0);
    }

    /**
     * The upload is finished, so posting continues; isSending stays true until sendPostContent's
     * callbacks run.
     */
    @Override
    public void onUploadPicSuccess() {
        sendPostContent();
    }

    /**
     * Clears the flag so that a later send passes the isSending check again.
     */
    @Override
    public void onUploadPicCancel() {
        isSending = false;
    }
    
    /**
     * At zero only the badge is hidden; hidePicLayout resets the icon later.
     */
    @Override
    public void onPicNumChanged(int picNum) {
        if (picNum <= 0) {
            picNumTxt.setVisibility(View.GONE);
        } else {
            picNumTxt.setVisibility(View.VISIBLE);
            picNumTxt.setText(String.valueOf(picNum));
            picImageView.setImageResource(R.drawable.ico_reply_image_manage_select);
        }
    }

    /**
     * If the emoji or picture panel is showing, the current size is kept. Otherwise the panel
     * takes the keyboard's height, for example 700 px, and is shown.
     */
    public void setAndShowPanelLayout(int keyBoardHeight) {
        for(int i=0; i<panelLayout.getChildCount(); i++) {
            if(panelLayout.getChildAt(i).getVisibility() == View.VISIBLE) {
                return;
            } 
        }
        panelLayout.getLayoutParams().height = keyBoardHeight;
        showPanelIfNeed();
    }
    
    /**
     * Collapses only when no child is visible, then notifies the host through onGone.
     */
    public void hidePanelLayoutIfNeed() {
        for(int i=0; i<panelLayout.getChildCount(); i++) {
            if(panelLayout.getChildAt(i).getVisibility() == View.VISIBLE) {
                return;
            } 
        }
        panelLayout.setVisibility(View.GONE);
        if(onPanelPopStateCallback != null) {
            onPanelPopStateCallback.onGone();
        }
    }
    
    public void setOnGmsDetailReplyEventCallBack(OnGmsDetailReplyEventCallBack onGmsDetailReplyEventCallBack) {
        this.onGmsDetailReplyEventCallBack = onGmsDetailReplyEventCallBack;
    }
    
    public void setOnPanelVisibilityCallback(OnPanelPopupStateCallback onPanelPopStateCallback) {
        this.onPanelPopStateCallback = onPanelPopStateCallback;
    }
    
    /**
     * 回复主贴选项功能回接口
     * 
     */
    public interface ReplyMainOptionCallBack {
        /**
         * Called when the reply icon or the reply count is tapped in the main-post scene.
         */
        public void onClickReplyImg();
    }
    
    /**
     * 设置并显示panel时，调用接口，令外部界面配合改变UI
     */
    public interface OnPanelPopupStateCallback {
        /**
         * Called every time showPanelIfNeed runs, before the panel is made visible.
         */
        public void onPopup();
        /**
         * Called after hidePanelLayoutIfNeed has hidden the panel.
         */
        public void onGone();
    }
    
    public interface OnGmsDetailReplyEventCallBack {
        /**
         * Receives the sent entity and the server's result after a successful send, before the bar
         * is reset.
         */
        public void onSendSuccess(GmsPostsReplyEntity replyEntity, GmsDetailReplyBaseEntity resultEntity);
    }
    
}
