/*
 * Plays a live stream for a viewer. onCreate reads the LiveItemEntity from the launch intent and
 * closes at once if it is missing or if the viewer is the stream's own author. Otherwise it builds
 * the views, registers a connectivity receiver, creates the presenter, renders, prepares playback
 * and starts the chat system, in that order. The activity is the presenter's view, so the
 * presenter drives the UI through the interface methods here. Lifecycle, click, room-close,
 * profile and share events are passed on to the presenter and the interaction view.
 */
package com.obrabex.apps.guimiquan.live.audience;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.obrabex.apps.guimiquan.BaseActivityWithoutStatusBar;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.commonitem.entity.LiveItemEntity;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.live.im.LiveIMClient;
import com.obrabex.apps.guimiquan.live.result.LiveResultActivity;
import com.obrabex.apps.guimiquan.live.result.LiveResultEntity;
import com.obrabex.apps.guimiquan.live.userintereact.LiveOwnerView;
import com.obrabex.apps.guimiquan.live.userintereact.LiveUserIntereactView;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.libs.common.util.ActivityUtil;

import java.io.Serializable;

public class LiveAudienceActivity extends BaseActivityWithoutStatusBar implements View.OnClickListener, ILiveAudienceView {

    private LiveUserIntereactView mLiveUserIntereactView;
    private LiveAudiencePresenter mLiveAudiencePresenter;
    private LiveItemEntity mLiveItemEntity;
    private PLVideoTextureView mPLVideoTextureView;
    private ImageView mLiveCoverImgv;
    private RelativeLayout mLiveCoverLayout;
    private NetworkStateReceiver mNetworkStateReceiver;
    private boolean mIsResumed;

    /**
     * The entity is stored under the key "live_entity", which getIntentData reads back; the cast
     * requires the entity to be Serializable at runtime.
     */
    public static void start(Context context, LiveItemEntity liveItemEntity) {
        Intent intent = new Intent(context, LiveAudienceActivity.class);
        intent.putExtra("live_entity", (Serializable) liveItemEntity);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audience_activity);
        //防止休眠
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setBackgroundDrawable(null);
        // A true result means finish() has already been called; returning here skips initView and
        // init, so the views and presenter stay null.
        boolean isNotValidData = getIntentData();
        if (isNotValidData) {
            return;
        }
        initView();
        init();
    }

    private boolean getIntentData() {
        Intent intent = getIntent();
        Serializable serializable = intent.getSerializableExtra("live_entity");
        // A missing extra or one of another type closes the screen without any message.
        if (serializable == null || !(serializable instanceof LiveItemEntity)) {
            finish();
            return true;
        }
        mLiveItemEntity = (LiveItemEntity) serializable;
        // A viewer who is the stream's author is sent back with a tip instead of watching their
        // own stream.
        if (mLiveItemEntity.getAuthorEntity().getId().equals(MineInfoModel.instance().getUid())) {
            finish();
            GmqTip.show(this, "已经分享成功啦，请返回上一级页面继续直播");
            return true;
        }
        return false;
    }

    private void init() {
        // Registration comes before the presenter exists, but onReceive is delivered on the main
        // thread after init returns, so the presenter is assigned by then.
        registerNetworkStateReceiver();
        // The presenter gets this activity as its view, so its results come back through the
        // ILiveAudienceView methods below.
        mLiveAudiencePresenter = new LiveAudiencePresenter(this, mLiveItemEntity);
        //view初始化
        mLiveAudiencePresenter.renderView();
        mLiveAudiencePresenter.prepare();
        //初始化聊天系统
        mLiveUserIntereactView.initLiveIMSystem(mLiveItemEntity.getId(), mLiveItemEntity.getLiveDetailEntity().getLiveRoomEntity());
    }

    private void initView() {
        mPLVideoTextureView = findViewById(R.id.live_audience_video_texture_view);
        mLiveCoverLayout = findViewById(R.id.live_audience_cover_layout);
        mLiveCoverImgv = findViewById(R.id.live_audience_cover_imgv);
        mLiveUserIntereactView = findViewById(R.id.live_user_interact_view);
        // The activity handles both clicks itself; onClick tells them apart by view id, so these
        // listeners must be attached to the owner_close_btn and owner_focus_layout views.
        mLiveUserIntereactView.setCloseClickListener(this);
        mLiveUserIntereactView.setFocusClickListener(this);
        mLiveUserIntereactView.setOnRoomCloseListener(new LiveUserIntereactView.OnRoomCloseListener() {
            @Override
            public void onRoomClose(LiveIMClient.LiveStatistic liveStatistic) {
                // A room-closed chat message hands its statistics to the presenter, which decides
                // how to end the screen.
                mLiveAudiencePresenter.finishAfterReceiveIM(liveStatistic);
            }
        });
        mLiveUserIntereactView.setOnGoToUserInfoListener(new LiveUserIntereactView.OnGoToUserInfoListener() {
            @Override
            public void onGoUser() {
                // Tells the presenter the viewer is navigating away to a user's info page.
                mLiveAudiencePresenter.setUserLeaving();
            }
        });
        mLiveUserIntereactView.setOnShareListener(new LiveUserIntereactView.OnShareListener() {
            @Override
            public void onShare() {
                mLiveAudiencePresenter.share(LiveAudienceActivity.this);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // This flag backs isActivityResumed, which the presenter can query before acting on the
        // UI.
        mIsResumed = true;
        mLiveUserIntereactView.onResume();
        mLiveAudiencePresenter.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsResumed = false;
        // Hides the soft keyboard so it doesn't stay open while the screen is in the background.
        ActivityUtil.hideInputPanel(this);
        mLiveUserIntereactView.onPause();
        mLiveAudiencePresenter.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mIsResumed = false;
        // The receiver is removed first, so no connectivity broadcast can reach the presenter
        // after it is destroyed.
        ungisterNetworkStateReceiver();
        userIntereactDestory();
        audiencePresenterDestroy();
    }

    /**
     * The null check covers the early-finish path, where init never created the presenter.
     */
    private void audiencePresenterDestroy() {
        if (mLiveAudiencePresenter != null) {
            mLiveAudiencePresenter.destory();
        }
    }

    /**
     * Null when onCreate returned before initView ran.
     */
    private void userIntereactDestory() {
        if (mLiveUserIntereactView != null) {
            mLiveUserIntereactView.onDestory();
        }
    }

    @Override
    public void updateUserView(LiveOwnerView.LiveOwnerInfo liveOwnerInfo) {
        mLiveUserIntereactView.renderUserView(liveOwnerInfo);
    }

    @Override
    public void updateStateView(String stateString, boolean isShowLoading) {
        mLiveUserIntereactView.updateStateView(stateString, isShowLoading);
    }

    /**
     * Opens the result screen with the final statistics, then closes this one.
     */
    @Override
    public void finishLive(LiveResultEntity liveResultEntity) {
        LiveResultActivity.start(this, liveResultEntity);
        finishActivity();
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public PLVideoTextureView getPLVideoTextureView() {
        return mPLVideoTextureView;
    }

    @Override
    public void renderLiveCoverView(String coverUrl) {
        // The "type_no_default_image" option is passed to the loader so it shows no default image.
        BitmapLoader.execute(coverUrl, mLiveCoverImgv, "type_no_default_image");
    }

    @Override
    public void updateFocusView(boolean hasFocus) {
        mLiveUserIntereactView.updateFocusView(hasFocus);
    }

    @Override
    public boolean isShowFocused() {
        return mLiveUserIntereactView.isShowFocused();
    }

    @Override
    public void showLoginDialog() {
        GmqLoginDialog.show(this, null);
    }

    @Override
    public void hideCoverView() {
        // GONE removes the cover layout so the video surface beneath it is visible.
        mLiveCoverLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean isActivityResumed() {
        return mIsResumed;
    }

    @Override
    public void showAlertDialog(String title, String content, String confirmString, GmqAlertDialog.Callback callback) {
        GmqAlertDialog gmqAlertDialog = new GmqAlertDialog(this, title, content, confirmString, callback);
        // Not cancelable, so the dialog can only be closed through its confirm callback.
        gmqAlertDialog.setCancelble(false);
        gmqAlertDialog.show();
    }

    @Override
    public void onClick(View view) {
        // Close leaves the screen; the follow area asks the presenter to follow the stream's
        // author.
        switch (view.getId()) {
            case R.id.owner_close_btn:
                finishActivity();
                break;
            case R.id.owner_focus_layout:
                mLiveAudiencePresenter.focus();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed, so it never closes the screen; viewers leave with the
        // close button. Other keys fall through to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    private void registerNetworkStateReceiver() {
        IntentFilter mIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mNetworkStateReceiver = new NetworkStateReceiver();
        registerReceiver(mNetworkStateReceiver, mIntentFilter);
    }

    /**
     * The receiver is null on the early-finish path; unregistering a receiver that was never
     * registered would throw IllegalArgumentException.
     */
    private void ungisterNetworkStateReceiver() {
        if (mNetworkStateReceiver != null) {
            unregisterReceiver(mNetworkStateReceiver);
        }
    }

    private class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every connectivity change, including losing the network, asks the presenter to
            // recover the stream.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                mLiveAudiencePresenter.recoverLive();
            }
        }
    }
}
