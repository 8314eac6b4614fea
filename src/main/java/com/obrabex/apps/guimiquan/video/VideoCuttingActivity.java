/*
 * Lets the user pick a span of a recorded video, up to 300 seconds, cuts that span into a new
 * file, grabs a preview frame and opens the publish screen. The entity from the intent stays as
 * the source, and a clone gathers the results: the new path, duration, preview and dimensions. A
 * publish tap runs cutAndSlice, which cuts (or skips cutting when the whole video is chosen), then
 * sliceAndCommit, then goPulish. A RESULT_OK from the publish screen is passed back and closes
 * this screen. The section selector reports percentages of a fixed 300-second scale, which set the
 * start and end positions in milliseconds used for playback and cutting.
 */
package com.obrabex.apps.guimiquan.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.threads.video.VideoPublishActivity;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.Serializable;

public class VideoCuttingActivity extends BaseActivity {

    private SectionSelecteView  _cuttingView;
    /**
     * The video as received; its path and record time are read as the source and are never changed
     * here.
     */
    private VideoPostEntity     _originVideoPostEntity;
    /**
     * A clone of the received entity that is changed as processing goes on and is then sent to the
     * publish screen.
     */
    private VideoPostEntity     _videoPostEntity;
    private TextView            _videoTimeSelectedTxt;
    /**
     * Start and end of the chosen span, in milliseconds from the start of the source video.
     */
    private long                _startVideoPosition     = 0;
    private long                _endVideoPostion        = 0;
    private ImageView           _videoActionImg;

    private View.OnClickListener _onClickListener       = new OnClickListener();

    private VideoPlayView       _playView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_cutting);
        if (!initData()) {
            GmqTip.show(this, "出错了，该视频暂不支持编辑");
            finish();
            return;
        }
        this.initView();
        ReportClient.report(this, "article_video_cut");
    }

    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed, even when there is no entity to clear.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (null != _videoPostEntity) {
                exit();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    
    
    private boolean initData() {
        Serializable serializable = this.getIntent().getSerializableExtra("video_post_entity");
        if (null == serializable || !(serializable instanceof VideoPostEntity)) {
            return false;
        }
        _originVideoPostEntity = (VideoPostEntity) serializable;
        
        _videoPostEntity = _originVideoPostEntity.clone();

        _startVideoPosition = 0;
        // The span starts as the whole video, capped at 300000 ms. For example, a 120000 ms
        // recording gives 0 to 120000.
        _endVideoPostion = Math.min(_originVideoPostEntity.getRecordTime(), 300000L);

        return true;
    }

    private void initView() {
        TextView commitTxt = (TextView) this.findViewById(R.id.txtv_publish);
        commitTxt.setOnClickListener(this._onClickListener);

        TextView backTxt = (TextView) this.findViewById(R.id.txtv_back);
        backTxt.setOnClickListener(this._onClickListener);

        int screenWidth = DeviceInfo.getScreenWidth(this);

        this.initVideoView(screenWidth);
        this.initCuttingView(screenWidth);

        _videoTimeSelectedTxt = (TextView) this.findViewById(R.id.txtv_video_time_selected);
        _videoActionImg = (ImageView) this.findViewById(R.id.imgv_action);
        RelativeLayout.LayoutParams layoutParams = 
                (RelativeLayout.LayoutParams)_videoActionImg.getLayoutParams();
        // Made as tall as the screen is wide, so the play overlay covers the square video area set
        // up in initVideoView.
        layoutParams.height = DeviceInfo.getScreenWidth(this);
        _videoActionImg.setLayoutParams(layoutParams);
        
        _videoActionImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays only the chosen span. Positions are cast to int, which holds milliseconds
                // up to the 300000 cap.
                _playView.start((int)_startVideoPosition, (int)_endVideoPostion);
                _videoActionImg.setVisibility(View.GONE);
            }
        });
    }

    /**
     * maxLength is the side of the square video area. The player is sized once from the entity's
     * stored dimensions, then again in onPrepared once the real ones are known.
     */
    private void initVideoView(final int maxLength) {
        View videoLayout = this.findViewById(R.id.vlayt_video_layout);
        ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
        layoutParams.width = maxLength;
        layoutParams.height = maxLength;
        videoLayout.setLayoutParams(layoutParams);

        _playView = (VideoPlayView) this.findViewById(R.id.vplayv_video);

        this.setPlayView(maxLength);


        _playView.initDafault(_originVideoPostEntity.getVideoPaht(), true);
        _playView.setPlayCallback(new VideoPlayView.OnPlayCallback() {
            @Override
            public void onPrepared(int height, int width) {
                // The callback's (height, width) are passed on in (width, height) order.
                _videoPostEntity.setVideoInfo(width, height);
                VideoCuttingActivity.this.setPlayView(maxLength);
            }
            
            @Override
            public void onStart() {
            }
            
            @Override
            public void onEnd() {                
                _videoActionImg.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fits the video inside the square while keeping its shape. For example, 720 wide by 1280 high
     * with maxLength 1080 gives height 1080 and width 1080*720/1280 = 607. Equal sides, including
     * both zero, fill the square without dividing.
     */
    private void setPlayView(int maxLength){
        ViewGroup.LayoutParams params = _playView.getLayoutParams();
        int height = _videoPostEntity.getVideoHeight();
        int width = _videoPostEntity.getVideoWidth();
        if (height > width) {
            params.height = maxLength;
            params.width = maxLength * width / height;
        } else if (height == width) {
            params.height = maxLength;
            params.width = maxLength;
        } else {
            params.width = maxLength;
            params.height = maxLength * height / width;
        }
        _playView.setLayoutParams(params);
    }
    
    private void cutAndSlice() {
        GmqLoadingDialog.create(this, R.string.video_cutting_loading_txt);

        // When the span covers the whole recording, no cutting is needed, so the clone keeps its
        // original path and duration.
        if (_endVideoPostion - _startVideoPosition >= _originVideoPostEntity.getRecordTime()) {
            this.sliceAndCommit();
            return;
        }

        final String filePath = VideoStorageUtil.createVideoFileUnique(this);
        // The cutter takes seconds: a start and a length. For example, 15000 to 45000 ms becomes
        // start 15.0 and length 30.0.
        float startTime = (_startVideoPosition / 1000F);
        float endTime = (_endVideoPostion / 1000F);
        VideoUtil.cutVideoWithFastStart(this, _originVideoPostEntity.getVideoPaht(), filePath,
                startTime, (endTime - startTime), new VideoUtil.OnOperatedCallback() {

                    @Override
                    public void onSucc() {
                        SwitchLogger.d("VideoUtil", "operate succ");

                        _videoPostEntity.setVideoPath(filePath);
                        // The clone now points at the cut file, so sliceAndCommit takes its
                        // preview from the cut video.
                        _videoPostEntity.setRecordTime(_endVideoPostion - _startVideoPosition);

                        sliceAndCommit();
                    }

                    @Override
                    public void onFail(int errCode) {
                        GmqLoadingDialog.cancel();
                        GmqTip.show(VideoCuttingActivity.this, "视频处理出错了");
                    }
                });
    }

    /**
     * Takes the preview from the clone's current path, either the original or the cut file. The
     * loading dialog is closed whether this succeeds or fails.
     */
    private void sliceAndCommit() {
        final String imgFilePath = VideoStorageUtil.createPreviewFileUnique(this);
        VideoUtil.sliceFrame(this, _videoPostEntity.getVideoPaht(), imgFilePath,
                new VideoUtil.OnOperatedCallback() {

                    @Override
                    public void onSucc() {
                        GmqLoadingDialog.cancel();
                        _videoPostEntity.setPreviewPath(imgFilePath);
                        goPulish();
                    }

                    @Override
                    public void onFail(int errCode) {
                        GmqLoadingDialog.cancel();
                        GmqTip.show(VideoCuttingActivity.this, "视频处理出错了");
                    }
                });
    }

    private void goPulish() {
        // onActivityResult does not check this request code; any RESULT_OK closes the screen.
        VideoPublishActivity.startForResult(this, _videoPostEntity, 257);
    }

    private void initCuttingView(int width) {
        RelativeLayout relativeLayout = (RelativeLayout) this
                .findViewById(R.id.rlayt_video_time_layout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativeLayout
                .getLayoutParams();
        // Places the time controls just below the square video, whose height equals the screen
        // width, plus a margin.
        layoutParams.topMargin = (int) this.getResources().getDimension(R.dimen.marginLeft) + width;
        relativeLayout.setLayoutParams(layoutParams);

        _cuttingView = (SectionSelecteView) this
                .findViewById(R.id.vcmv_video_compose_controller_view);
        _cuttingView.setSelectCallback(new SectionSelecteView.OnCutSelectedCallback() {

            @Override
            public void onCutSelected(int leftPercent, int rightPercent) {
                // percentages of the 300 second maximum
                _startVideoPosition = (300000 * leftPercent) / 100;

                // The span's length also uses the 300-second scale, not the recording's length.
                // For example, 10% and 40% give 30000 to 120000 ms.
                _endVideoPostion = _startVideoPosition
                        + (rightPercent - leftPercent) * 300000 / 100;
                // Playback is paused at the new start and the play overlay is shown, so the next
                // tap plays the new span.
                _videoActionImg.setVisibility(View.VISIBLE);
                _playView.pause();
                _playView.seekTo((int) _startVideoPosition);
                VideoCuttingActivity.this.showSelectedTime();
            }
        });

        int maxWidth = DeviceInfo.getScreenWidth(this);

        // Widths are in pixels, with the full screen width standing for 300 seconds. minTime is
        // the width of 10 seconds: 1080 px gives 36. showTime is the width of the recording, for
        // example 216 px for 60000 ms, but never narrower than minTime.
        int minTime = maxWidth * 10000 / 300000;
        int showTime = (int) (maxWidth * (_originVideoPostEntity.getRecordTime()) / 300000L);
        showTime = Math.max(showTime, minTime);

        // With a 1080 px screen the handle is 180 px wide.
        int handlerWith = maxWidth / 6;
        _cuttingView.setInfo(handlerWith, minTime, showTime);

        this.sliceFrames();
    }

    private void showSelectedTime() {
        float internalTime = (_endVideoPostion - _startVideoPosition) / 1000.0f;

        // The shown length is capped at the recording's length, raised to at least 10, and cut to
        // one decimal. For example, 12345 ms shows "12.3秒".
        internalTime = (int)(10 * Math.max(Math.min(internalTime, _originVideoPostEntity.getRecordTime() / 1000.0f), 10f)) / 10.0f;
        
        _videoTimeSelectedTxt.setText(internalTime + "秒");
    }

    /**
     * Frame count is the recording's share of six frames, rounded up and never below one. For
     * example, 120000 ms gives 6*0.4 = 2.4, which becomes 3. Frames are square crops from the top
     * left, with the side set by the clone's smaller dimension at this point.
     */
    private void sliceFrames() {
        GmqLoadingDialog.create(this, R.string.video_cutting_loading_txt);
        
        int length = Math.min(_videoPostEntity.getVideoHeight(), _videoPostEntity.getVideoWidth());

        float picf = 6f * _originVideoPostEntity.getRecordTime() / 300000f;
        int pic = (int) picf;
        pic = ((picf > pic) ? (pic + 1) : pic);
        pic = Math.max(1, pic);

        float rate = 0.02f;

        // Old slices are removed first, so the list read in onSucc holds only the frames written
        // by this call.
        VideoStorageUtil.clearSliceDir(this);
        
        VideoUtil.sliceFrame(this, 0, 0, length, length, pic, rate, _originVideoPostEntity
                .getVideoPaht(), VideoStorageUtil.createSliceFilePattern(this), new VideoUtil.OnOperatedCallback() {

                    @Override
                    public void onSucc() {
                        GmqLoadingDialog.cancel();

                        String[] frames = VideoStorageUtil.getSliceFile(VideoCuttingActivity.this);
                        int framesLength = frames.length;
                        // A run that reports success but leaves no frame files is handled as a
                        // failure and closes the screen.
                        if (framesLength <= 0) {
                            VideoCuttingActivity.this.sliceFail();
                            return;
                        }
                        // The same fractional frame count before rounding, for example 2.4, so the
                        // view can tell how much of the last frame the recording fills.
                        float recordTime = _originVideoPostEntity.getRecordTime() * 6f / 300000f;
                        _cuttingView.setFrames(frames, recordTime);
                    }

                    @Override
                    public void onFail(int errCode) {
                        GmqLoadingDialog.cancel();
                        VideoCuttingActivity.this.sliceFail();
                    }
                });
    }

    /**
     * The clone is cleared before the screen closes; the entity received in the intent is left
     * unchanged.
     */
    private void exit() {
        _videoPostEntity.clear();
        this.finish();
    }

    private void sliceFail() {
        if (null != _videoPostEntity) {
            _videoPostEntity.clear();
        }
        GmqTip.show(this, R.string.video_slice_error_txt);
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful publish closes this screen; other results leave it open so the user
        // can edit again.
        if (resultCode == RESULT_OK) {
            this.setResult(RESULT_OK);
            this.finish();
        }
    }

    private class OnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.txtv_publish:
                cutAndSlice();
                break;
            case R.id.txtv_back:
                exit();
                break;
            default:
                break;
            }
        }
    }

}
