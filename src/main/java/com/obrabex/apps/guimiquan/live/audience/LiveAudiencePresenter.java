/*
 * Runs the viewer side of a live stream: it creates a player manager on the view's texture view,
 * turns player state codes into status text and a loading flag, and passes lifecycle calls on to
 * the player. When the user leaves, the handler pauses playback one minute later, and a resume
 * before then cancels that pause. An end-of-live IM statistic becomes a result entity that is
 * shown at once if the activity is resumed, or on the next resume. A change of network type
 * triggers a server status check, which either re-prepares the stream or shows a finished dialog.
 */
package com.obrabex.apps.guimiquan.live.audience;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.GmqApplication;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.PostAuthorEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.LiveItemEntity;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.live.LiveShareLogic;
import com.obrabex.apps.guimiquan.live.common.LiveCheckStatus;
import com.obrabex.apps.guimiquan.live.common.LiveUserEntity;
import com.obrabex.apps.guimiquan.live.im.LiveIMClient;
import com.obrabex.apps.guimiquan.live.result.LiveResultEntity;
import com.obrabex.apps.guimiquan.live.userintereact.LiveOwnerView;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimiquan.util.NetworkUtil;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.apps.guimiquan.zone.logic.AddFocusLogic;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

class LiveAudiencePresenter {

    private final ILiveAudienceView mLiveAudienceView;
    private final LiveItemEntity mLiveItemEntity;
    /**
     * Application context, used for strings, tips and network queries.
     */
    private Context mContext;
    /**
     * Set only by finishAfterReceiveIM; while null, finishLive just closes the activity instead of
     * showing results.
     */
    private LiveResultEntity mLiveResultEntity;
    /**
     * Never reset once set, so every later resume ends the screen instead of restarting playback.
     */
    private boolean mIsLiveFinished;
    private LiveAudiencePlayerManager mLiveAudiencePlayerManager;
    /**
     * True from setUserLeaving until resume or the delayed message runs; while true, pause() does
     * nothing, so the stream keeps playing.
     */
    private boolean mIsUserLeaving;
    /**
     * Last observed connection type; recoverLive acts only when the current type differs from it.
     */
    private NetworkUtil.NetType mCurNetType;

    /**
     * Built without a Looper, so it binds to the constructing thread's looper; the presenter must
     * be created on a thread that has one.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Delayed message from setUserLeaving; the flag is cleared first because pause()
                // returns early while it is set.
                case 0x300 + 1:
                    mIsUserLeaving = false;
                    pause();
                    break;

                default:
                    break;
            }
        }
    };

    public LiveAudiencePresenter(ILiveAudienceView liveAudienceView, LiveItemEntity liveItemEntity) {
        mContext = GmqApplication.applicationContext;
        mLiveAudienceView = liveAudienceView;
        mLiveItemEntity = liveItemEntity;
        // Snapshot taken here, so a later recoverLive reacts only to a type that differs from the
        // one at screen creation.
        mCurNetType = NetworkUtil.getConnectedType(mContext);
        // The player is built in the constructor, so the view must already supply its texture
        // view.
        initLivePlayerManager();
    }

    public void renderView() {
        PostAuthorEntity authorEntity = mLiveItemEntity.getAuthorEntity();
        LiveOwnerView.LiveOwnerInfo liveOwnerInfo = new LiveOwnerView.LiveOwnerInfo(authorEntity.getId(), authorEntity.getNickName(),
                authorEntity.getIcon(), mLiveItemEntity.getLiveDetailEntity().isFollowed());
        mLiveAudienceView.updateUserView(liveOwnerInfo);
        renderCoverView();
    }

    private void renderCoverView() {
        String convertUrl = GmqUrlUtil.convertUrl(mLiveItemEntity
                .getLiveBriefEntity().getCover());
        // An empty converted URL leaves the cover untouched.
        if (!TextUtils.isEmpty(convertUrl)) {
            mLiveAudienceView.renderLiveCoverView(convertUrl);
        }
    }

    private void initLivePlayerManager() {

        LiveAudiencePlayerManager.LivePlayerCallback callback = new LiveAudiencePlayerManager.LivePlayerCallback() {

            @Override
            public void videoRenderingStart() {
                // The first frame has rendered, so the cover placeholder is no longer needed.
                mLiveAudienceView.hideCoverView();
            }

            @Override
            public void livePlayState(int state) {
                updateStateView(state);

            }
        };
        mLiveAudiencePlayerManager = new LiveAudiencePlayerManager(mLiveAudienceView.getPLVideoTextureView(), callback);
        mLiveAudiencePlayerManager.init();

    }

    /**
     * Only states 0 to 4 get text; any other state passes null text but still passes a loading
     * flag computed from the state.
     */
    private void updateStateView(int state) {
        String stateString = null;

        switch (state) {
            case 0:
                stateString = mContext.getString(R.string.live_play_state_preloading);
                break;

            case 1:
                stateString = mContext.getString(R.string.live_play_state_preparing);
                break;

            case 2:
                stateString = mContext.getString(R.string.live_play_state_ready);
                break;

            case 3:
                stateString = mContext.getString(R.string.live_play_state_buffering);
                break;

            // State 4 reuses the buffering text and also pops an error tip, so the user sees both.
            case 4:
                stateString = mContext.getString(R.string.live_play_state_buffering);
                Tip.show(mContext, "直播异常结束，请重试");
                break;
        }

        boolean isShowLoading = LiveAudiencePlayState.isShowLoading(state);

        mLiveAudienceView.updateStateView(stateString, isShowLoading);
    }

    /**
     * Also called from checkLiveStatus once the server reports the live as open again.
     */
    public void prepare() {
        mLiveAudiencePlayerManager.prepare(mLiveItemEntity.getLiveDetailEntity()
                .getRtmpPulishUrl());
    }

    /**
     * Example: setUserLeaving and then resume within 60 s, with the flag still true, only cancels
     * the pending pause and does not call start, because the player was never paused; if the live
     * ended meanwhile, the result is shown.
     */
    public void resume() {
        ULog.d("LiveAudienceP.start.mIsUserLeaving=" + mIsUserLeaving);
        if (mIsUserLeaving) {
            // 延时暂停尚未执行，取消即可
            mIsUserLeaving = false;
            mHandler.removeMessages(0x300 + 1);
            if (mIsLiveFinished) {
                finishLive();
            }
            return;
        }
        this.liveResume();

    }

    /**
     * Package-private entry that skips the leaving check and either finishes or restarts playback.
     */
    void liveResume() {

        if (mIsLiveFinished) {
            finishLive();
        } else {
            start();
        }
    }

    private void start() {
        mLiveAudiencePlayerManager.start();
    }

    public void pause() {
        ULog.d("LiveAudienceP.pause.mIsUserLeaving="+mIsUserLeaving);
        if (mIsUserLeaving) {
            return;
        }
        mLiveAudiencePlayerManager.pause();
    }

    public void destory() {
        ULog.d("LiveAudienceP.destory.mIsUserLeaving="+mIsUserLeaving);
        mLiveAudiencePlayerManager.destory();
    }

    /**
     * Not logged in shows the login dialog; a view already showing "followed" makes this a no-op;
     * otherwise the follow request runs.
     */
    public void focus() {

        if (!LoginBusiness.getInstance().isLogon()) {
            mLiveAudienceView.showLoginDialog();
            return;
        }

        if (mLiveAudienceView.isShowFocused()) {
            return;
        }

        AddFocusLogic.clickFocus(mContext, mLiveItemEntity.getAuthorEntity()
                .getId(), mLiveItemEntity.getLiveDetailEntity().isFollowed(),
                new AddFocusLogic.FocusRequestCallback() {

                    @Override
                    public void onSucc(boolean alreadyFocused) {
                        // The success tip is shown for every success, but the report is sent only
                        // when alreadyFocused is true.
                        Tip.show(mContext, mContext.getString(R.string.tip_focus_succ));
                        mLiveAudienceView.updateFocusView(alreadyFocused);

                        if (alreadyFocused) {
                            ReportClient.report(mContext, "follow_request_send", "source", "live_doing");
                        }
                    }

                    @Override
                    public void onFail(int status) {}
                });
    }

    /**
     * Copies the author and live details together with the IM statistics into a result entity that
     * is kept for finishLive.
     */
    public void finishAfterReceiveIM(LiveIMClient.LiveStatistic liveStatistic) {

        mLiveResultEntity = new LiveResultEntity();
        mLiveResultEntity.setLiveId(mLiveItemEntity.getId());
        mLiveResultEntity.setFollowed(mLiveItemEntity.getLiveDetailEntity().isFollowed());

        PostAuthorEntity authorEntity = mLiveItemEntity.getAuthorEntity();
        LiveUserEntity convertUserInfo = new LiveUserEntity(authorEntity.getId(),
                authorEntity.getIcon(), authorEntity.getNickName());
        mLiveResultEntity.setUserEntity(convertUserInfo);

        mLiveResultEntity.setDuration(liveStatistic.getDuration());
        mLiveResultEntity.setAudienceCnt(liveStatistic.getAudienceNum());
        mLiveResultEntity.setCommentCnt(liveStatistic.getReplyNum());
        mLiveResultEntity.setLikeCnt(liveStatistic.getLikeNum());
        mLiveResultEntity.setCloseReason(liveStatistic.getCloseReason());
        mLiveResultEntity.setCoverUrl(mLiveItemEntity.getLiveBriefEntity()
                .getCover());

        mIsLiveFinished = true;

        // If the activity is not resumed, the stored result is shown by finishLive on the next
        // resume.
        if (mLiveAudienceView.isActivityResumed()) {
            mLiveAudienceView.finishLive(mLiveResultEntity);
        }

    }

    private void finishLive() {
        if (mLiveResultEntity != null) {
            mLiveAudienceView.finishLive(mLiveResultEntity);
        } else {
            mLiveAudienceView.finishActivity();
        }
    }

    public void setUserLeaving() {
        mIsUserLeaving = true;
        // 60 000 ms; resume's removeMessages clears every queued copy, even if this was called
        // more than once.
        mHandler.sendEmptyMessageDelayed(0x300 + 1, 1000 * 60);
    }

    public void recoverLive() {
        // The new type is recorded before the connectivity check, so a disconnected state is
        // stored too, and the later reconnect counts as a change.
        if (mCurNetType == NetworkUtil.getConnectedType(mContext)) {
            return;
        }

        mCurNetType = NetworkUtil.getConnectedType(mContext);

        ULog.d("network state had changed...........................");

        if (!NetUtil.isConnected(mContext)) {
            return;
        }

        if (mCurNetType == NetworkUtil.NetType.Mobile) {
            Tip.show(mContext, "当前处于移动网络环境");
        }

        // The status is checked only while in the foreground; in the background the change is
        // recorded but nothing else happens.
        if (mLiveAudienceView.isActivityResumed()) {
            checkLiveStatus();
        }

    }

    /**
     * A single-button dialog (second text null) whose OK closes the activity.
     */
    private void showFinishAlertDialog() {
        mLiveAudienceView.showAlertDialog(mContext.getString(R.string.live_player_tip_finished),
                mContext.getString(R.string.live_player_finished_ok), null, new GmqAlertDialog.Callback() {

                    @Override
                    public boolean onOk() {
                        mLiveAudienceView.finishActivity();
                        return false;
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    private void checkLiveStatus() {
        ULog.d("checkLiveStatus.....");
        String auth = LoginBusiness.getInstance().getAccount().getAuth();
        LiveCheckStatus.check(mContext, auth, mLiveItemEntity.getId(),new NHttpRequestHelper.Callback<Integer>() {

            @Override
            public void onSuccess(Integer isClosed) {

                ULog.d("onSuccess() called with: isClosed = [" + isClosed + "]");

                // Zero means still live, so the stream is prepared again; any other value shows
                // the finished dialog. Errors are ignored.
                if (isClosed == 0) {
                    prepare();
                } else {
                    showFinishAlertDialog();
                }
            }
            public void onError(int error,JSONObject data){}

            @Override
            public Integer doParse(JSONObject obj) throws JSONException {
                int isClosed = LiveCheckStatus.parse(obj);
                return isClosed;
            }
        });
    }

    /**
     * Uses the author's name field rather than the nickname shown in the owner view.
     */
    public void share(Activity activity) {

        LiveShareLogic.share(activity, mLiveItemEntity.getLiveBriefEntity().getId(),
                mLiveItemEntity.getAuthorEntity().getName(),
                mLiveItemEntity.getLiveBriefEntity().getTitle(),
                mLiveItemEntity.getLiveBriefEntity().getCover());
    }

}
