/*
 * Runs the viewer-side interaction overlay of a live room: the owner header, audience avatars,
 * chat list, like animation, input bar and emoji panel, all inflated from one layout and wired
 * together in init. It is the View half of a presenter pair. The presenter pushes chat items, like
 * counts and audience changes in through the contract methods, and clicks and sends from child
 * views go back to it. Keyboard and emoji panel switching goes through the KPSwitch helpers, and
 * the touch, keyboard and layout listeners share the isKeyboardShowing and isInputOpen flags. On
 * each global layout pass the chat list and like area are resized to the space left by the header,
 * audience row and input bar.
 */
package com.obrabex.apps.guimiquan.live.userintereact;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchFSPanelFrameLayout;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.adapter.RenderEntity;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.face.FaceGridView;
import com.obrabex.apps.guimiquan.live.im.LiveIMClient;
import com.obrabex.apps.guimiquan.live.im.LiveIMEntity;
import com.obrabex.apps.guimiquan.live.userintereact.like.LikeController;
import com.obrabex.apps.guimiquan.live.userintereact.talk.LiveTalkView;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.List;

public class LiveUserIntereactView extends RelativeLayout implements LiveUserIntereactContract.View {
    private static final String TAG = "LiveUserIntereactView";
    private LiveUserIntereactContract.Presenter liveUserIntereactPresenter;
    private LiveOwnerView liveOwnerView;
    private LiveAudienceView liveAudienceView;
    private LiveTalkView liveTalkView;
    private LikeController likeController;
    private LiveInputView liveInputView;
    private KPSwitchFSPanelFrameLayout livePanelLayout;
    private LinearLayout facePagerIndicatorLayout;
    private ViewPager faceViewPager;
    private OnRoomCloseListener onRoomCloseListener;
    private String liveId;
    private OnShareListener onShareListener;
    /**
     * Written only by keyboardShowingListener. touchListener reads it to decide whether a touch
     * should dismiss the input.
     */
    private boolean isKeyboardShowing = false;
    /**
     * Set true in operateToKeyboard and false in toOperate. While it is true, every layout pass
     * keeps the chat list and like surface hidden.
     */
    private boolean isInputOpen = false;

    public LiveUserIntereactView(Context context) {
        super(context);
        init();
    }

    public LiveUserIntereactView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveUserIntereactView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * initView must run before setupView and setupLikeController, because both use the child views
     * it looks up. The height limits read here are only used later by the layout listener.
     */
    private void init() {
        liveUserIntereactPresenter = new LiveUserIntereactPresenter(this);
        talkViewHeight = getResources().getDimensionPixelSize(R.dimen.live_talk_layout_height);
        likeViewHeight= getResources().getDimensionPixelSize(R.dimen.live_like_height);
        initView();
        setupView();
        setupLikeController();
    }

    /**
     * Upper bounds in pixels, from dimension resources, that resizeTalkView and resizeLikeView
     * clamp their computed heights to.
     */
    private int talkViewHeight;
    private int likeViewHeight;

    private void setupLikeController(){
        likeController = new LikeController(this);
        likeController.setLikeClickListener(likeClickListener);
    }

    /**
     * liveId is kept so showUserInfoDialog can pass it on. A dialog opened before this call gets a
     * null liveId.
     */
    public void initLiveIMSystem(String liveId, LiveIMEntity liveIMEntity){
        this.liveId = liveId;
        liveUserIntereactPresenter.initLiveIMSystem(liveIMEntity);
    }

    @Override
    public void initAudienceList(List<LiveAudienceView.LiveAudienceItem> audienceList) {
        liveAudienceView.setAudienceList(audienceList);
    }

    @Override
    public void addTalkItem(RenderEntity renderEntity) {
        liveTalkView.addTalkItem(renderEntity);
    }

    @Override
    public void updateLikeNum(long allNum) {
        likeController.updateLikeNum(allNum);
    }

    @Override
    public long getLikeNum() {
        return likeController.getLikeNum();
    }

    @Override
    public void updateAudienceList(List<LiveAudienceView.LiveAudienceItem> audienceList) {
        liveAudienceView.setAudienceList(audienceList);
    }

    @Override
    public void addLikeItem(int number) {
        likeController.feed(number);
    }

    @Override
    public void updateAudienceCnt(int cnt) {
        liveOwnerView.updateAudienceCntView(cnt);
    }

    @Override
    public void addAudienceCnt() {
        liveOwnerView.addOneAudience();
    }

    @Override
    public void reduceAudienceCnt() {
        liveOwnerView.removeOneAudience();
    }

    @Override
    public void showUserInfoDialog(String userId) {
        // The dialog gets the anchor id from the owner view, and userInfoCallback routes its
        // login, follow and go-user actions back here.
        new LiveUserInfoDialog(getContext(), liveId, userId, liveOwnerView.getAnchoerId(), userInfoCallback).show();
    }

    @Override
    public void showLoginDialog() {
        // Casts the context to Activity, so this throws ClassCastException if the view is not
        // hosted directly in an Activity.
        GmqLoginDialog.show((Activity) getContext(), null);
    }

    @Override
    public void cleanInput() {
        liveInputView.getInputEditText().setText("");
    }

    /**
     * The host must forward its resume, pause and destroy callbacks here to keep the like
     * animation and presenter in step.
     */
    public void onResume(){
        likeController.resume();
        liveUserIntereactPresenter.onResume();
    }

    public void onPause(){
        likeController.pause();
    }

    public void onDestory(){
        likeController.destroy();
        liveUserIntereactPresenter.onDestory();
    }

    @Override
    public void finish() {
        // Guarded by instanceof, so it does nothing when the context is not an Activity.
        if(getContext() instanceof Activity)
            ((Activity)getContext()).finish();
    }

    public interface OnRoomCloseListener{
        void onRoomClose(LiveIMClient.LiveStatistic liveStatistic);
    }

    @Override
    public void onRoomClose(LiveIMClient.LiveStatistic liveStatistic) {
        // Room close statistics are dropped when no listener has been set.
        if(onRoomCloseListener != null)
            onRoomCloseListener.onRoomClose(liveStatistic);
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.live_userintereact_view, this, true);
        liveOwnerView = (LiveOwnerView) findViewById(R.id.liveOwnerView);
        liveTalkView = (LiveTalkView) findViewById(R.id.liveTalkView);
        liveAudienceView = (LiveAudienceView) findViewById(R.id.liveAudienceView);
        liveInputView = (LiveInputView) findViewById(R.id.liveInputView);
        livePanelLayout = (KPSwitchFSPanelFrameLayout) findViewById(R.id.livePanelLayout);
        facePagerIndicatorLayout = (LinearLayout) findViewById(R.id.facePagerIndicatorLayout);
        faceViewPager = (ViewPager) findViewById(R.id.faceViewPager);
    }

    private void setupView(){
        liveOwnerView.setAvatarClickListener(ownerAvatarClickListener);
        liveInputView.setOnEntranceShowListener(viewEventListener);
        liveAudienceView.setAvatarClickListener(avatarClickListener);
        liveTalkView.setOnBackgroundClickListener(touchListener);
        // Registered once. It fires on every layout change, including keyboard show and hide, and
        // drives both resize methods.
        getViewTreeObserver().addOnGlobalLayoutListener(layoutChangedListener);
        // The same listener is also attached to the chat list background. It returns false, so
        // touches still reach child views after the input is dismissed.
        setOnTouchListener(touchListener);
        setupFaceLayout();
    }

    public void setCloseClickListener(OnClickListener listener){
        liveOwnerView.setCloseClickListener(listener);
    }

    public void setFocusClickListener(OnClickListener listener){
        liveOwnerView.setFocusClickListener(listener);
    }

    private void setupFaceLayout(){
        // Binds the emoji grid to the input's edit text, page indicator and pager. Line number 4
        // and text length 512 are set before initFace builds the pages.
        FaceGridView faceGridView = new FaceGridView(getContext(), liveInputView.getInputEditText(), facePagerIndicatorLayout, faceViewPager);
        faceGridView.setLineNum(4);
        faceGridView.setMax_text_length(512);
        faceGridView.initFace();
    }

    /**
     * When the emoji panel is up, no keyboard-hidden event will arrive, so the panel is hidden and
     * toOperate is called directly. Otherwise hiding the keyboard leads to
     * onKeyboardShowing(false), which calls toOperate.
     */
    private void hideKeyboardOrPanel(){
        if(liveInputView.isFaceShowing()){
            livePanelLayout.setVisibility(View.GONE);
            toOperate();
        }else {
            KeyboardUtil.hideKeyboard(liveInputView.getInputEditText());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Needs the window and an Activity context to track keyboard height for the panel layout.
        KeyboardUtil.attach((Activity) getContext(), livePanelLayout, keyboardShowingListener);
    }

    /**
     * Uses the gap between the header's bottom and the audience row's top, in screen coordinates.
     * For example, audience y 900, owner y 100 and owner height 120 give 680. That is clamped to
     * talkViewHeight (say 500), and a negative gap becomes 0.
     */
    private void resizeTalkView(){
        int surfaceY[] = new int[2];
        int ownerY[] = new int[2];
        liveAudienceView.getLocationOnScreen(surfaceY);
        liveOwnerView.getLocationOnScreen(ownerY);
        int surfaceHeight = surfaceY[1] - ownerY[1] - liveOwnerView.getHeight();
        int likeHei = Math.max(Math.min(surfaceHeight, talkViewHeight), 0);
        RelativeLayout.LayoutParams params = (LayoutParams) liveTalkView.getLayoutParams();
        // Visibility follows the reply switch on every layout pass, so a layout after the switch
        // cannot bring the talk list back while replies are off or the input is open.
        liveTalkView.setVisibility(liveInputView.isReplyTurnOff() || isInputOpen ? GONE : VISIBLE);
        // setLayoutParams triggers another layout. Writing only when the height changes avoids a
        // new global layout callback on every pass.
        if(params.height != likeHei){
            params.height = likeHei;
            liveTalkView.setLayoutParams(params);
        }
    }

    private void resizeLikeView(){
        int inputY[] = new int[2];
        liveInputView.getLocationOnScreen(inputY);
        // The input bar's top y on screen is capped by likeViewHeight. For example, input y 1700
        // with a limit of 600 gives 600, and input y 300 gives 300.
        int likeHei = Math.max(Math.min(inputY[1], likeViewHeight), 0);
        // The like surface follows the same rule as the chat list: hidden while replies are off or
        // the input is open.
        likeController.setSurfaceVisible(!liveInputView.isReplyTurnOff() && !isInputOpen);
        if(likeController.getLikeHeight() != likeHei){
            likeController.setLikeHeight(likeHei);
        }
    }

    public void updateStateView(String tips ,boolean visible) {
        liveOwnerView.updateStateMsg(tips);
        liveOwnerView.updateLoadingView(visible);
    }

    public void renderUserView(LiveOwnerView.LiveOwnerInfo liveInfo) {
        liveOwnerView.render(liveInfo);
    }

    /**
     * Only a true value notifies the presenter through sendFocus. False just updates the header.
     */
    public void updateFocusView(boolean focused) {
        liveOwnerView.updateFocus(focused);
        if(focused){
            liveUserIntereactPresenter.sendFocus();
        }
    }

    public boolean isShowFocused(){
        return liveOwnerView.isShowFocused();
    }

    private LikeController.LikeClickListener likeClickListener = new LikeController.LikeClickListener() {
        @Override
        public void onClick() {
            // Each tap on the like area is sent through the presenter.
            liveUserIntereactPresenter.sendLike();
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener layoutChangedListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            resizeTalkView();
            resizeLikeView();
        }
    };

    private LiveOwnerView.OwnerAvatarClickListener ownerAvatarClickListener = new LiveOwnerView.OwnerAvatarClickListener() {
        @Override
        public void onAvatarClick(String userId) {
            showUserInfoDialog(userId);
        }
    };

    private LiveAudienceView.OnAvatarClickListener avatarClickListener = new LiveAudienceView.OnAvatarClickListener() {
        @Override
        public void onAvatarClick(String userId) {
            // Unlike an owner avatar click, an audience avatar click also dismisses the keyboard
            // or emoji panel.
            showUserInfoDialog(userId);
            hideKeyboardOrPanel();
        }
    };

    /**
     * View 的事件监听
     */
    private LiveInputView.OnViewEventListener viewEventListener = new LiveInputView.OnViewEventListener() {
        @Override
        public void onReplySwitch(boolean replyTurnOff) {
            // Turning replies off hides the chat list, audience row and like surface, pauses the
            // like animation and hides the input entrance. Turning them back on reverses each
            // step.
            if(replyTurnOff){
                liveTalkView.setVisibility(GONE);
                liveAudienceView.setVisibility(GONE);
                likeController.setSurfaceVisible(false);
                likeController.pause();
                liveInputView.hideEntrance();
            }else {
                liveTalkView.setVisibility(VISIBLE);
                liveAudienceView.setVisibility(VISIBLE);
                likeController.setSurfaceVisible(true);
                likeController.resume();
                liveInputView.showEntrance();
            }
        }

        @Override
        public void onInputTypeSwitch(boolean isFaceShow) {
            // Switches between the emoji panel and the soft keyboard in the same panel area.
            if(isFaceShow){
                keyboardToFace();
            }else {
                faceToKeyboard();
            }
        }

        @Override
        public void onOperateLayoutHide() {
            // Hiding the operate layout means the user starts typing, so the keyboard opens.
            operateToKeyboard();
        }

        @Override
        public boolean isEnableToShowInput() {
            // The presenter decides whether input may open.
            return liveUserIntereactPresenter.isEnableToInput();
        }

        @Override
        public void onSend(String content) {
            liveUserIntereactPresenter.sendReply(content);
        }

        @Override
        public void onShare() {
            if(onShareListener != null)
                onShareListener.onShare();
        }
    };

    private View.OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touches only act while the keyboard or emoji panel is up. Otherwise they pass
            // through with no effect.
            if (isKeyboardShowing || liveInputView.isFaceShowing()) {
                hideKeyboardOrPanel();
            }
            return false;
        }
    };

    private KeyboardUtil.OnKeyboardShowingListener keyboardShowingListener = new KeyboardUtil.OnKeyboardShowingListener() {
        @Override
        public void onKeyboardShowing(boolean isShowing) {
            isKeyboardShowing = isShowing;
            // If the keyboard closes while the emoji panel is up, the user is switching to emoji,
            // so the operate layout is not restored.
            if (!isShowing && !liveInputView.isFaceShowing()) {//键盘从弹出状态切换到收起状态
                toOperate();
            }
        }
    };

    private void operateToKeyboard(){
        // The chat list and like surface are hidden at once here, and isInputOpen keeps later
        // layout passes from showing them again while typing.
        isInputOpen = true;
        liveTalkView.setVisibility(GONE);
        likeController.setSurfaceVisible(false);
        KPSwitchConflictUtil.showKeyboard(livePanelLayout, liveInputView.getInputEditText());
    }

    private void keyboardToFace(){
        // Logs the panel height, then shows the emoji panel in place of the keyboard.
        SwitchLogger.d(TAG, "keyboardToFace h=" + livePanelLayout.getHeight());
        KPSwitchConflictUtil.showPanel(livePanelLayout);
    }

    private void toOperate(){
        // Clearing the flag lets the next layout pass show the chat list and likes again, unless
        // replies are off.
        isInputOpen = false;
        liveInputView.showOperateLayout();
    }

    private void faceToKeyboard(){
        KPSwitchConflictUtil.showKeyboard(livePanelLayout, liveInputView.getInputEditText());
    }

    private LiveUserInfoDialog.Callback userInfoCallback = new LiveUserInfoDialog.Callback() {
        @Override
        public void showLogin() {
            liveUserIntereactPresenter.goLogin();
        }

        @Override
        public void onFocused(String userId) {
            // Follow state in the header changes only when the followed user is the anchor.
            if(liveOwnerView.getAnchoerId().equals(userId)){
                updateFocusView(true);
            }
        }

        @Override
        public void goUser() {
            // Forwarded only when a listener has been set.
            if(onGoToUserInfoListener != null)
                onGoToUserInfoListener.onGoUser();
        }
    };

    public void setOnRoomCloseListener(OnRoomCloseListener onRoomCloseListener) {
        this.onRoomCloseListener = onRoomCloseListener;
    }

    public void setOnShareListener(OnShareListener onShareListener) {
        this.onShareListener = onShareListener;
    }

    public interface OnShareListener{
        void onShare();
    }

    /**
     * Optional. When it is null, the dialog's go-user action does nothing.
     */
    private OnGoToUserInfoListener onGoToUserInfoListener;

    public void setOnGoToUserInfoListener(OnGoToUserInfoListener onGoToUserInfoListener){
        this.onGoToUserInfoListener = onGoToUserInfoListener;
    }

    public interface OnGoToUserInfoListener{
        void onGoUser();
    }
}
