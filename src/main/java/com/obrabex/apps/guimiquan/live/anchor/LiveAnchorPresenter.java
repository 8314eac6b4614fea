/*
 * Drives an anchor's live-broadcast screen by wrapping LiveQiniuSdkManager: the SDK's callbacks
 * are relayed to the ILiveAnchorView, and the view's lifecycle calls (start, resume, pause, stop,
 * destroy) are forwarded to the SDK. Ending a live merges two asynchronous results into one
 * LiveResultEntity. One is a captured frame, saved to a file on a worker thread and posted back
 * through mHandler. The other is statistics from finishAfterReceiveIM. The result screen opens
 * only once both parts are in place. A successful server close request stops the stream and arms a
 * 60-second fallback that finishes with placeholder counts. A change of network type triggers a
 * server status check that either restarts the stream or shows a finish dialog.
 */
package com.obrabex.apps.guimiquan.live.anchor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qiniu.pili.droid.streaming.widget.AspectFrameLayout;
import com.obrabex.apps.guimiquan.GmqApplication;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.LocalPicMgr;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.live.LiveShareLogic;
import com.obrabex.apps.guimiquan.live.anchor.sdk.LiveQiniuSdkManager;
import com.obrabex.apps.guimiquan.live.common.LiveCheckStatus;
import com.obrabex.apps.guimiquan.live.common.LiveUserEntity;
import com.obrabex.apps.guimiquan.live.create.LiveEntity;
import com.obrabex.apps.guimiquan.live.im.LiveIMClient;
import com.obrabex.apps.guimiquan.live.result.LiveResultEntity;
import com.obrabex.apps.guimiquan.live.userintereact.LiveOwnerView;
import com.obrabex.apps.guimiquan.util.NetworkUtil;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

class LiveAnchorPresenter {

    /**
     * Handler message codes: 257 carries the saved frame's file path in obj; 258 is the fallback
     * posted 60 seconds after a successful close request.
     */
    private static final int H_MSG_CAPTURE_FRAME_FINISH = 257;
    private static final int H_MSG_NO_CLOSE_REASON = 258;

    private final ILiveAnchorView mLiveAnchorView;
    private final LiveEntity mLiveEntity;

    private final Context mContext;

    private LiveQiniuSdkManager mLiveQiniuSdkManager;

    private NetworkUtil.NetType mCurNetType;

    /**
     * mIsUserClosing blocks repeat close calls while the server request is in flight and is
     * cleared in both callbacks. mIsCapturePending is set when close asks for a frame and is
     * cleared in finishAfterCapture. mIsLiveFinished is set when statistics arrive, so liveResume
     * can finish later.
     */
    private boolean mIsUserClosing;
    private boolean mIsCapturePending;
    private boolean mIsLiveFinished;

    /**
     * Whether this is null tells finishAfterReceiveIM and finishAfterCapture whether the other one
     * has already run. The first of them to run creates the entity, and the second one finishes.
     */
    private volatile LiveResultEntity mLiveResultEntity;

    public LiveAnchorPresenter(ILiveAnchorView liveAnchorView, LiveEntity liveEntity) {
        mContext = GmqApplication.applicationContext;
        mLiveAnchorView = liveAnchorView;
        mLiveEntity = liveEntity;
        // The type is recorded here so recoverLive can detect a later change by comparing against
        // it.
        mCurNetType = NetworkUtil.getConnectedType(mContext);
        initLiveQiniuSdkManager();
    }

    private void initLiveQiniuSdkManager() {
        // A close coming from the SDK goes through the same path as a close by the user, including
        // the frame capture and the server request.
        LiveQiniuSdkManager.LiveQiniuSdkCallback callback = new LiveQiniuSdkManager.LiveQiniuSdkCallback() {
            @Override
            public void switchBeauty(boolean isOpen) {
                mLiveAnchorView.updateBeautyView(isOpen);
            }

            @Override
            public void switchCamera(boolean isFront) {
                mLiveAnchorView.updateCameraView(isFront);
            }

            @Override
            public void switchFlash(boolean isOpen) {
                mLiveAnchorView.updateFlashView(isOpen);
            }

            @Override
            public void updateStatus(String status, boolean isLoading) {
                mLiveAnchorView.updateStateView(status, isLoading);
            }

            @Override
            public void captureFrame(Bitmap bitmap) {
                saveCaptureBitmap(bitmap);
            }

            @Override
            public void permissionForbidden() {
                showPermissionAlertDialog();
            }

            @Override
            public void finish() {
                Tip.show(mContext, R.string.live_anchor_recording_finish);
            }

            @Override
            public void close() {
                LiveAnchorPresenter.this.close();
            }
        };
        mLiveQiniuSdkManager = new LiveQiniuSdkManager(mContext, callback);
    }

    public void renderAnchorView() {
        LiveUserEntity liveUserEntity = mLiveEntity.getUserEntity();
        LiveOwnerView.LiveOwnerInfo liveOwnerInfo = new LiveOwnerView.LiveOwnerInfo(liveUserEntity.mUserId, liveUserEntity.mUserName,
                liveUserEntity.mUserIcon);
        mLiveAnchorView.updateUserView(liveOwnerInfo);
    }

    /**
     * init runs before prepare, and prepare passes the stream JSON from the entity to the SDK.
     */
    public void initLive(AspectFrameLayout newAspectFrameLayout, GLSurfaceView newCameraPreviewFrameView) {
        mLiveQiniuSdkManager.init(newAspectFrameLayout, newCameraPreviewFrameView);
        livePrepare();
    }

    public void switchCamera() {
        mLiveQiniuSdkManager.switchCamera();
    }

    public void switchFlash() {
        mLiveQiniuSdkManager.switchFlash();
    }

    public void switchFaceBeauty() {
        mLiveQiniuSdkManager.switchFaceBeauty();
    }

    private void captureFrame() {
        mLiveQiniuSdkManager.captureFrame();
    }

    public void liveStart() {
        mLiveQiniuSdkManager.start();
    }

    public void liveResume() {
        ULog.d("liveResume() called with: ");
        // Statistics that arrive while the activity is not resumed only set mIsLiveFinished, so
        // finishing is deferred until the activity comes back here.
        if (mIsLiveFinished && mLiveAnchorView.isActivityResumed()) {
            finishLive();
        } else {
            if (!NetUtil.isConnected(mContext)) {
                Tip.show(mContext, mContext.getString(R.string.live_check_status_error_not_net));
            }

            mLiveQiniuSdkManager.resume();
        }
    }

    public void livePause() {
        ULog.d("livePause() called with: ");
        mLiveQiniuSdkManager.pause();
    }

    public void liveStop() {
        ULog.d("liveStop() called with: ");
        mLiveQiniuSdkManager.stop();
    }

    public void liveDestroy() {
        ULog.d("liveDestroy() called with: ");
        mLiveQiniuSdkManager.destroy();
    }

    public void close() {
        // When offline, neither the server request nor the capture happens; the result opens at
        // once with -1 counts.
        if (!NetUtil.isConnected(mContext)) {
            finishWithoutData();
            return;
        }
        if (mIsUserClosing) {
            return;
        }
        mIsUserClosing = true;
        // Clearing the entity means both the capture and the statistics for this attempt start
        // from null. The one that arrives second therefore sees an existing entity and finishes.
        mLiveResultEntity = null;
        mIsCapturePending = true;
        mLiveAnchorView.showLoadingDialog();

        mLiveQiniuSdkManager.stopCountDownKillerIfNeed();

        // The capture is requested before the server call. Its bitmap comes back through the
        // captureFrame callback and then saveCaptureBitmap.
        captureFrame();
        String auth = LoginBusiness.getInstance().getAccount().getAuth();
        LiveAnchorModel.close(mContext, auth, new NHttpRequestHelper.Callback() {
            @Override
            public Object doParse(JSONObject json) throws JSONException {
                return null;
            }

            @Override
            public void onSuccess(Object result) {
                // The response can arrive after the activity has finished, so the UI and flags are
                // left untouched in that case.
                if (mLiveAnchorView.isActivityFinished()) {
                    return;
                }
                mIsUserClosing = false;
                mLiveAnchorView.hideLoadingDialog();
                liveStop();
                // The presenter then waits up to 60 seconds for the statistics message. If
                // finishLive has not removed this message by then, the handler finishes without
                // data.
                mHandler.sendEmptyMessageDelayed(H_MSG_NO_CLOSE_REASON, 60 * 1000);
            }

            @Override
            public void onError(int errorCode, JSONObject json) {
                if (mLiveAnchorView.isActivityFinished()) {
                    return;
                }
                mIsUserClosing = false;
                mLiveAnchorView.hideLoadingDialog();
                finishWithoutData();
            }
        });
    }

    public void finishAfterReceiveIM(LiveIMClient.LiveStatistic liveStatistic) {
        boolean resultEntityExisted;
        // Example with a user close where the capture comes first: finishAfterCapture creates the
        // entity and waits; then this call finds it existing and finishes. Reversed order: this
        // call creates the entity and sees mIsCapturePending still true, so it waits.
        // finishAfterCapture then finds the entity and finishes.
        if (mLiveResultEntity == null) {
            initLiveResultEntity();
            resultEntityExisted = false;
        } else {
            resultEntityExisted = true;
        }

        mLiveResultEntity.setDuration(liveStatistic.getDuration());
        mLiveResultEntity.setAudienceCnt(liveStatistic.getAudienceNum());
        mLiveResultEntity.setCommentCnt(liveStatistic.getReplyNum());
        mLiveResultEntity.setLikeCnt(liveStatistic.getLikeNum());
        mLiveResultEntity.setCloseReason(liveStatistic.getCloseReason());
        ULog.d("receive im finish msg......b=" + resultEntityExisted);
        // This is set before the resumed check, so liveResume can complete the finish if the
        // activity is in the background.
        mIsLiveFinished = true;
        if (!mLiveAnchorView.isActivityResumed()) {
            return;
        }
        // Finish now if the capture already arrived (resultEntityExisted) or the close was not
        // started by the user, for example a server-side end. If the user is closing and no capture
        // has come yet, finishAfterCapture will finish instead.
        if (resultEntityExisted || !mIsCapturePending) {
            finishLive();
        }
    }

    private void saveCaptureBitmap(Bitmap captureBitmap) {
        // A null bitmap skips the file write and goes straight to the result logic without a
        // background path.
        if (null == captureBitmap) {
            finishAfterCapture(null);
        } else {
            // The file write runs off the calling thread. The path is posted to mHandler, so
            // finishAfterCapture runs on the handler's thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String filePath = getBitmapFilePath(mContext);
                    BitmapUtil.saveBitmapToFile(captureBitmap, filePath);
                    mHandler.obtainMessage(H_MSG_CAPTURE_FRAME_FINISH, filePath).sendToTarget();
                }
            }).start();
        }
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs the
     * presenter.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case H_MSG_CAPTURE_FRAME_FINISH:
                    finishAfterCapture((String) msg.obj);
                    break;
                case H_MSG_NO_CLOSE_REASON:
                    finishWithoutData();
                    break;
            }
        }
    };

    private void finishWithoutData() {
        if (mLiveResultEntity == null) {
            initLiveResultEntity();
        }
        // Each -1 marks a count as unavailable. The close reason and any capture path already set
        // on the entity are kept.
        mLiveResultEntity.setCommentCnt(-1);
        mLiveResultEntity.setDuration(-1);
        mLiveResultEntity.setLikeCnt(-1);
        mLiveResultEntity.setAudienceCnt(-1);
        gotoLiveResultActivity();
    }

    private void finishAfterCapture(String filePath) {
        mIsCapturePending = false;
        boolean resultEntityExisted;
        if (mLiveResultEntity == null) {
            initLiveResultEntity();
            resultEntityExisted = false;
        } else {
            resultEntityExisted = true;
        }
        // A null or empty path leaves the background path unset, but the capture is still counted
        // as done.
        if (!TextUtils.isEmpty(filePath)) {
            mLiveResultEntity.setBackgroundBitmapPath(filePath);
        }
        ULog.d("capture.finish.b=" + resultEntityExisted);
        // For a new entity the statistics have not arrived yet. Because mIsCapturePending is now
        // false, finishAfterReceiveIM will finish as soon as they do.
        if (resultEntityExisted) {
            finishLive();
        }
    }

    private void initLiveResultEntity() {
        mLiveResultEntity = new LiveResultEntity();
        mLiveResultEntity.setLiveId(mLiveEntity.getLiveId());
        mLiveResultEntity.setUserEntity(mLiveEntity.getUserEntity());
    }

    private void finishLive() {
        // The 60-second fallback is cancelled here so the result is not delivered twice.
        mHandler.removeMessages(H_MSG_NO_CLOSE_REASON);
        // A non-zero close reason shows a dialog whose OK finishes with -1 counts. Zero opens the
        // result with the received statistics.
        if (mLiveResultEntity.getCloseReason() != 0) {
            showFinishAlertDialog("当前直播涉嫌严重违规，已被管理员删除");
        } else {
            ULog.d("anchor go to live result");
            gotoLiveResultActivity();
        }
    }

    private void showFinishAlertDialog(String contentText) {
        // OK replaces any statistics with -1 counts before opening the result screen.
        mLiveAnchorView.showAlertDialog(contentText, mContext.getString(R.string.live_common_alert_ok), null, new GmqAlertDialog.Callback() {
            @Override
            public boolean onOk() {
                finishWithoutData();
                return false;
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void showAlertDialog(String contentText) {
        mLiveAnchorView.showAlertDialog(contentText, mContext.getString(R.string.live_common_alert_ok), null, new GmqAlertDialog.Callback() {
            @Override
            public boolean onOk() {
                // This dialog closes the activity directly without opening a result screen; the
                // permission failure uses it.
                mLiveAnchorView.finishActivity();
                return false;
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void showPermissionAlertDialog() {
        showAlertDialog("暂无法直播，请先开启手机摄像头和麦克风权限");
    }

    private void gotoLiveResultActivity() {
        mLiveAnchorView.finishLive(mLiveResultEntity);
    }

    private void livePrepare() {
        mLiveQiniuSdkManager.prepare(mLiveEntity.getLiveStreamJson());
    }


    private String getBitmapFilePath(Context context) {
        // The file name is fixed, so each capture overwrites the previous file in the "live"
        // directory.
        String dirPath = LocalPicMgr.instance().initDir(context, "live");
        String filePath = dirPath + "/live.jpg";
        return filePath;
    }

    public void recoverLive() {
        // Example: constructed on Wi-Fi, then switched to Mobile. The types differ, so Mobile is
        // recorded, a tip is shown and, if the activity is resumed, the status is checked. Going
        // offline only records the new type and returns; reconnecting later counts as another
        // change.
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
        if (mLiveAnchorView.isActivityResumed()) {
            checkLiveStatus();
        }
    }

    private void checkLiveStatus() {
        String accessToken = LoginBusiness.getInstance().getAccount().getAuth();
        // The status is looked up by getId and parsed into an Integer by LiveCheckStatus.parse;
        // onSuccess decides between restarting the stream and showing the finish dialog.
        LiveCheckStatus.check(mContext, accessToken, mLiveEntity.getId(), new NHttpRequestHelper.Callback<Integer>() {

            @Override
            public Integer doParse(JSONObject json) throws JSONException {
                return LiveCheckStatus.parse(json);
            }

            @Override
            public void onSuccess(Integer result) {
                // status 0 means the live is still running
                if (result.intValue() == 0) {
                    liveStart();
                } else {
                    showFinishAlertDialog(mContext.getString(R.string.live_check_live_finished));
                }
            }

            @Override
            public void onError(int errorCode, JSONObject json) {

            }
        });
    }

    public void share(Activity activity) {
        // Share data comes entirely from the LiveEntity passed at construction.
        String liveId = mLiveEntity.getId();
        String userName = mLiveEntity.getUserEntity().mUserName;
        String liveTitle = mLiveEntity.getTitle();
        String coverUrl = mLiveEntity.getCover();
        LiveShareLogic.share(activity, liveId, userName, liveTitle, coverUrl);
    }
}
