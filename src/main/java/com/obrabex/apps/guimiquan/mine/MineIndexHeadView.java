/*
 * Binds the views of the "mine" home page header from a given layout, writes user data into them,
 * and attaches click listeners that the caller supplies. The constructor looks up every view once,
 * sizes the decorative background to the screen width, and sets the score tip from shared
 * preferences. After that, each render or set method touches only its own views, so they can be
 * called in any order and more than once. Sign-in state switches the text and colours and starts
 * or clears a pulsing scale animation on one image.
 */
package com.obrabex.apps.guimiquan.mine;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.view.HomeInfoProgressView;
import com.obrabex.libs.common.util.DeviceInfo;

/**
 * 我的主页头部
 */
public class MineIndexHeadView {
    private ImageView userHeadIcon;
    private View smallCameraIcon;
    private TextView gmIdTxt;
    private HomeInfoProgressView userProgressView;
    private ImageView userLevelIcon;
    private TextView scoreNumTxt;
    private TextView medalNumTxt;
    private RelativeLayout scoreLayout;
    private RelativeLayout medalLayout;
    private RelativeLayout signLayout;
    private TextView signDayCntTxt;
    private TextView signTxt;
    private View scoreNewTips;
    private ImageView decorateBgImg;
    private RelativeLayout decorateBtnLayout;
    private TextView decorateNewTips;
    private ImageView medalNewTips;
    private ImageView signAnimImg;

    /**
     * Entry containers that this class only gives click listeners to, plus visibility for the
     * live-play and fen-hong-bao entries.
     */
    private final View myLivePlayContainer;
    private final View myCollectionLayout;
    private final View mySpeechLayout;
    private final View myFriendsLayout;
    private final View myTopicsLayout;
    private final View fenHongBaoEntranceContainer;

    /**
     * Counter labels whose numbers are shortened by GmqUtil.convertNumberToThousand before
     * display.
     */
    private final TextView focusCntTxt;
    private final TextView fansCntTxt;
    private final TextView receiveLikeCntTxt;

    /**
     * Every id must exist in the layout. Lookups are not null-checked, and decorateBgImg's layout
     * params are dereferenced right here in the constructor.
     */
    public MineIndexHeadView(View layout) {
        userHeadIcon = (ImageView) layout.findViewById(R.id.mine_index_userhead);
        userProgressView = (HomeInfoProgressView) layout.findViewById(R.id.mine_index_progress);
        userLevelIcon = (ImageView) layout.findViewById(R.id.mine_index_myinfo_lev);
        smallCameraIcon = layout.findViewById(R.id.mine_index_small_camera);
        signTxt = (TextView) layout.findViewById(R.id.mine_index_sign_txt);
        signDayCntTxt = (TextView) layout.findViewById(R.id.mine_index_sign_cnt);
        scoreNumTxt = (TextView) layout.findViewById(R.id.mine_index_score_num_txt);
        medalNumTxt = (TextView) layout.findViewById(R.id.mine_index_medal_num_txt);
        signLayout = (RelativeLayout) layout.findViewById(R.id.mine_index_sign_layout);
        scoreLayout = (RelativeLayout) layout.findViewById(R.id.mine_index_score_layout);
        medalLayout = (RelativeLayout) layout.findViewById(R.id.mine_index_medal_layout);
        gmIdTxt = (TextView) layout.findViewById(R.id.mine_index_gmid);
        scoreNewTips = layout.findViewById(R.id.mine_index_score_new_tips);
        // Must run after scoreNewTips is found, because initScoreTips reads that view's context
        // and sets its visibility.
        initScoreTips();
        decorateBgImg = (ImageView)layout.findViewById(R.id.mine_index_header_bg);
        decorateBtnLayout = (RelativeLayout)layout.findViewById(R.id.mine_index_decorate_background_btn);
        decorateNewTips = (TextView)layout.findViewById(R.id.mine_index_decorate_new_tips);
        medalNewTips = (ImageView)layout.findViewById(R.id.mine_index_medal_new_tips);
        signAnimImg = (ImageView)layout.findViewById(R.id.mine_index_sign_bg_anim);
        int screenWidth = DeviceInfo.getScreenWidth(layout.getContext());
        decorateBgImg.getLayoutParams().width = screenWidth;
        // Keeps a 1280:1028 aspect ratio at full screen width. For example, 720 px gives 720 /
        // 1280 * 1028 = 578.25, which the int cast truncates to 578.
        decorateBgImg.getLayoutParams().height = (int) ((screenWidth * 1.0 / 1280)* 1028);


        myCollectionLayout = layout.findViewById(R.id.mine_index_my_collection_layout);
        mySpeechLayout = layout.findViewById(R.id.mine_index_my_speech_layout);
        myFriendsLayout = layout.findViewById(R.id.mine_index_my_friends_layout);
        myTopicsLayout = layout.findViewById(R.id.mine_index_my_interest_topic_layout);
        myLivePlayContainer = layout.findViewById(R.id.mine_packet_container_layout_live_play);
        fenHongBaoEntranceContainer = layout.findViewById(R.id.mine_packet_container_layout_fen_hong_bao);

        receiveLikeCntTxt = (TextView) layout.findViewById(R.id.mine_header_receive_like_txt);
        focusCntTxt = (TextView) layout.findViewById(R.id.mine_header_focus_cnt_txt);
        fansCntTxt = (TextView) layout.findViewById(R.id.mine_header_fans_cnt_txt);
    }

    public void renderMyTopic(View.OnClickListener onClickListener) {
        myTopicsLayout.setOnClickListener(onClickListener);
    }

    public void renderMyFriend(View.OnClickListener onClickListener) {
        myFriendsLayout.setOnClickListener(onClickListener);
    }

    public void renderMySpeech(View.OnClickListener onClickListener) {
        mySpeechLayout.setOnClickListener(onClickListener);
    }

    public void renderMyCollection(View.OnClickListener onClickListener) {
        myCollectionLayout.setOnClickListener(onClickListener);
    }

    /**
     * The listener is attached whether or not the container is shown, so a later call with true
     * needs no extra wiring.
     */
    public void renderMyLivePlay(boolean isVisible, View.OnClickListener onClickListener) {
        myLivePlayContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        myLivePlayContainer.setOnClickListener(onClickListener);
    }

    public void renderFenHongBaoEntrance(boolean isVisible, View.OnClickListener onClickListener) {
        fenHongBaoEntranceContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        fenHongBaoEntranceContainer.setOnClickListener(onClickListener);
    }

    /**
     * The decorate button and the background image share one listener, so tapping either one
     * triggers the same action.
     */
    public void renderDecorateBtn(View.OnClickListener onClickListener){
        decorateBtnLayout.setOnClickListener(onClickListener);
        decorateBgImg.setOnClickListener(onClickListener);
    }
    public void renderMedalLayout(View.OnClickListener onClickListener) {
        medalLayout.setOnClickListener(onClickListener);
    }

    public void renderScoreLayout(View.OnClickListener onClickListener) {
        scoreLayout.setOnClickListener(onClickListener);
    }

    /**
     * Five identity views share one listener, so the id text, camera badge, avatar, progress bar
     * and level icon act as a single tap target.
     */
    public void renderMineInfoView(View.OnClickListener onClickListener) {
        gmIdTxt.setOnClickListener(onClickListener);
        smallCameraIcon.setOnClickListener(onClickListener);
        userHeadIcon.setOnClickListener(onClickListener);
        userProgressView.setOnClickListener(onClickListener);
        userLevelIcon.setOnClickListener(onClickListener);
    }

    public void renderSignLayout(View.OnClickListener onClickListener) {
        signLayout.setOnClickListener(onClickListener);
    }

    /**
     * Shows the score tip until the preferences report it was already shown. This only reads the
     * flag; setScoreNewTipsVisibility can override the result later.
     */
    private void initScoreTips(){
        SharedPerferencesUtils sharedPerferencesUtils = SharedPerferencesUtils.initPerferencesUtils(scoreNewTips.getContext());
        if(sharedPerferencesUtils.hasShowScoreNewTips()){
            scoreNewTips.setVisibility(View.GONE);
        }else{
            scoreNewTips.setVisibility(View.VISIBLE);
        }
    }


    /**
     * MineIndexLogic.setBackground takes an ImageView like this one to load the header background
     * into.
     */
    public ImageView getDecorateBgImg() {
        return decorateBgImg;
    }

    /**
     * Exposed so MineIndexLogic.getAchievementReward can write the updated coin total into it
     * after a reward.
     */
    public TextView getScoreNumTxt() {
        return scoreNumTxt;
    }

    public void renderSignDayCnt(String msg){
        signDayCntTxt.setText(msg);
    }

    public void renderMedalNum(String msg) {
        medalNumTxt.setText(msg);

    }

    public void renderScore(String msg) {
        scoreNumTxt.setText(msg);
    }

    /**
     * Signed: hide the pulsing image, stop its animation and switch to the "already" colours.
     * Unsigned: show the image, use white for both texts and start a new animation. A repeated
     * unsigned call starts a fresh animation object on the same image.
     */
    public void renderSignView(boolean hasSigned){
        //若已签到
        if(hasSigned){
            signAnimImg.setVisibility(View.GONE);
            signTxt.setText("已签到");
            signDayCntTxt.setTextColor(signDayCntTxt.getResources().getColor(R.color.alreay_mine_sign_cnt_txt_color));
            signTxt.setTextColor(signDayCntTxt.getResources().getColor(R.color.mine_index_sign_txt_alreay_color));
            stopSignBtnAnimation();
        }else{
            signAnimImg.setVisibility(View.VISIBLE);
            signTxt.setText("签到");
            int color = signDayCntTxt.getResources().getColor(R.color.white);
            signDayCntTxt.setTextColor(color);
            signTxt.setTextColor(color);
            setSignBtnAnimation();
        }
    }
    public void renderUserLevel(int lev){
        // UserLevel maps the numeric level to a drawable resource id for the header.
        userLevelIcon.setImageResource(UserLevel.getHomeInfoLevImageSourse(lev));
    }

    public void renderGmId(String gmId) {
        // A null or empty id falls back to the "not set" label, so the text is never left blank.
        if (gmId != null && gmId.length() > 0) {
            gmIdTxt.setText("闺蜜号：" + gmId);
        } else {
            gmIdTxt.setText("闺蜜号：未设置");
        }
    }

    public void renderCompleteDegree(int completeDegree) {
        // The progress bar is hidden once the profile is complete. For example, 100 or 120 hides
        // it, while 60 shows it with progress 60.
        if (completeDegree >= 100) {
            userProgressView.setVisibility(View.GONE);
        } else {
            userProgressView.setVisibility(View.VISIBLE);
            userProgressView.setProgress(completeDegree);
        }
    }

    public void renderUserIcon(String icon) {
        // Only URLs containing the CDN host are rewritten to a sized variant. Any other value,
        // including null, goes to BitmapLoader unchanged with the circular-head style.
        if(icon != null && icon.indexOf(ServerCfg.CDN) != -1){
           icon = GmqUrlUtil.getSizeUrl(icon, 2);
        }
        BitmapLoader.execute(icon, userHeadIcon, "type_circle_head");
    }

    public void setDecorateNewTipsVisibility(boolean isVisibility){
        decorateNewTips.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
    }

    public void setMedalNewTipsVisibility(boolean isVisibility){
        medalNewTips.setVisibility(isVisibility ? View.VISIBLE : View.GONE );
    }

    public void setScoreNewTipsVisibility(boolean isVisibility){
        scoreNewTips.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
    }

    private void setSignBtnAnimation(){
        // Scales between 80% and full size, 600 ms each way, reversing with no end. Only
        // stopSignBtnAnimation, or a new startAnimation call, ends it.
        Animation backAnim = new ScaleAnimation(0.8f, 1f, 0.8f, 1f);
        backAnim.setRepeatCount(Animation.INFINITE);
        backAnim.setRepeatMode(Animation.REVERSE);
        backAnim.setDuration(600);

        signAnimImg.startAnimation(backAnim);

    }

    public void stopSignBtnAnimation(){
        signAnimImg.clearAnimation();
    }


    public void renderReceiveLike(int receiveLikeCnt) {
        // For example, a count passes through convertNumberToThousand and the result fills "获赞
        // %s".
        receiveLikeCntTxt.setText(String.format("获赞 %s", GmqUtil.convertNumberToThousand(receiveLikeCnt)));
    }

    public void renderFocusCnt(int focusCnt, View.OnClickListener onClickListener) {
        // The text and the click listener are set in the same call, so callers refresh both
        // together.
        focusCntTxt.setText(String.format("关注 %s", GmqUtil.convertNumberToThousand(focusCnt)));
        focusCntTxt.setOnClickListener(onClickListener);
    }

    public void renderFansCnt(int fansCnt, View.OnClickListener onClickListener) {
        fansCntTxt.setText(String.format("粉丝 %s", GmqUtil.convertNumberToThousand(fansCnt)));
        fansCntTxt.setOnClickListener(onClickListener);
    }
}
