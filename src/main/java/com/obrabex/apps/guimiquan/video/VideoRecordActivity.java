/*
 * Runs one recording screen. The texture listener and onResume open the camera once its surface
 * exists, and onPause or a destroyed surface releases it. A tap builds a VideoRecordHelper that
 * writes to a fresh file, and the helper's onStart starts the TimeMarkView. Stopping pauses the
 * mark and finishes the helper, whose onFinished checks the elapsed time against the minimum.
 * isRecording is the shared flag that gates the record button, the gallery button and the release
 * path.
 */
package com.obrabex.apps.guimiquan.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.videowall.VideoSetActivity;
import com.obrabex.libs.common.ui.Tip;

import java.io.File;

/**
 * Records a video of 2 to 10 seconds from the back camera: a tap on the record button starts,
 * a second tap (or the 10 seconds) stops. A long enough recording gets a preview frame and goes
 * on to VideoCommitActivity; the gallery button picks a video through VideoSetActivity instead.
 * startToClearAndDestroy closes this screen and every screen opened above it.
 */
public class VideoRecordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Recording limits in milliseconds, passed to TimeMarkView.init, which does the timing.
     */
    private static final int MIN_TIME = 2 * 1000;
    private static final int MAX_TIME = 10 * 1000;
    /**
     * Output size in pixels, given both to the helper and to the post entity.
     */
    private static final int VIDEO_WIDTH = 480;
    private static final int VIDEO_HEIGHT = 640;

    private String topicId;
    private String topic;
    private int from;

    private CameraTextureView textureView;
    private TimeMarkView timeMarkView;
    private Camera camera;
    private VideoRecordHelper recordHelper;
    private String videoFile;
    /**
     * True from startRecord until stopRecord or an error callback. It guards against a second stop
     * and blocks the gallery while recording.
     */
    private boolean isRecording = false;

    public static void start(Activity activity, String topicId, String topic, int from) {
        Intent intent = new Intent(activity, VideoRecordActivity.class);
        intent.putExtra("topic_id", topicId);
        intent.putExtra("topic", topic);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    public static void startToClearAndDestroy(Activity activity) {
        Intent intent = new Intent(activity, VideoRecordActivity.class);
        intent.putExtra("clear_and_destroy", true);
        // CLEAR_TOP finishes the screens stacked above an existing instance, and SINGLE_TOP
        // delivers the intent to its onNewIntent, which then finishes it. If no instance exists,
        // onCreate receives the extra and finishes at once.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView, so an instance started only to clear the stack never sets
        // up views or opens the camera.
        if (getIntent().getBooleanExtra("clear_and_destroy", false)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_video_record);
        topicId = getIntent().getStringExtra("topic_id");
        topic = getIntent().getStringExtra("topic");
        from = getIntent().getIntExtra("from", 0);

        textureView = (CameraTextureView) findViewById(R.id.video_record_texture);
        textureView.setSurfaceTextureListener(new TextureListener());
        timeMarkView = (TimeMarkView) findViewById(R.id.video_record_time_mark);
        // The mark view owns timing from here. Reaching MAX_TIME calls onMaxTime, which stops the
        // recording the same way a second tap does.
        timeMarkView.init(MIN_TIME, MAX_TIME);
        timeMarkView.setCallback(new TimeMarkView.Callback() {
            @Override
            public void onProgress(long time) {
            }

            @Override
            public void onMaxTime(long time) {
                stopRecord();
            }
        });
        findViewById(R.id.video_record_btn).setOnClickListener(this);
        findViewById(R.id.video_record_back).setOnClickListener(this);
        findViewById(R.id.video_record_gallery).setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("clear_and_destroy", false)) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.video_record_btn) {
            if (isRecording) {
                stopRecord();
            } else {
                startRecord();
            }
        } else if (id == R.id.video_record_back) {
            finish();
        } else if (id == R.id.video_record_gallery) {
            if (!isRecording) {
                VideoSetActivity.start(this, new VideoSelectedStragegy(topicId, topic, from));
            }
        }
    }

    private void startRecord() {
        // camera stays null until the surface is available and Camera.open succeeds.
        if (camera == null) {
            Tip.show(this, "无法打开相机");
            return;
        }
        videoFile = VideoStorageUtil.createVideoFileUnique(this);
        recordHelper = new VideoRecordHelper(videoFile, VIDEO_WIDTH, VIDEO_HEIGHT, new RecordCallback());
        // The flag is set before start, so a callback arriving during start already sees the
        // recording state. The mark view only starts when the helper reports onStart.
        isRecording = true;
        recordHelper.start(camera, true);
    }

    private void stopRecord() {
        if (!isRecording) {
            return;
        }
        // Cleared first, so a max-time callback and a tap can't both finish the helper.
        isRecording = false;
        timeMarkView.pause();
        recordHelper.finish();
    }

    private void onRecordFinished() {
        // The elapsed time decides whether the take counts. A take that is too short has its file
        // deleted and the mark reset, so the next tap starts over.
        if (!timeMarkView.isMatchStandardTime()) {
            new File(videoFile).delete();
            timeMarkView.reset();
            Tip.show(this, "录制时间太短，至少2秒");
            return;
        }
        // Time in ms taken from the paused mark view. For example, 7400 ms is labelled "7秒", since
        // the division truncates.
        final long recordTime = timeMarkView.getRecordTime();
        final VideoPostEntity entity = new VideoPostEntity(topicId, topic, videoFile, recordTime,
                VIDEO_WIDTH, VIDEO_HEIGHT, from);
        final String previewFile = VideoStorageUtil.createPreviewFileUnique(this);
        // A frame is cut into a separate preview file before moving on. Only on success does the
        // entity get its preview path and the next screen open.
        VideoUtil.sliceFrame(this, videoFile, previewFile, new VideoUtil.OnOperatedCallback() {
            @Override
            public void onSucc() {
                entity.setPreviewPath(previewFile);
                timeMarkView.reset();
                VideoCommitActivity.start(VideoRecordActivity.this, entity, (recordTime / 1000) + "秒");
            }

            @Override
            public void onFail(int errorCode) {
                entity.clear();
                timeMarkView.reset();
                Tip.show(VideoRecordActivity.this, "视频处理失败，请重新录制");
            }
        });
    }

    private void openCamera() {
        // Both onResume and the surface callback call this; the null check stops a second open.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            // Rotates the displayed preview by 90 degrees.
            camera.setDisplayOrientation(90);
            textureView.start(camera);
        } catch (RuntimeException e) {
            // Camera.open throws a RuntimeException when the camera can't be opened. camera stays
            // null, so a later tap on record shows the same tip.
            camera = null;
            Tip.show(this, "无法打开相机");
        }
    }

    private void releaseCamera() {
        // A running recording is stopped first, so the helper finishes before it is cleared and
        // the camera is released.
        if (isRecording) {
            stopRecord();
        }
        if (recordHelper != null) {
            recordHelper.clear();
            recordHelper = null;
        }
        if (camera != null) {
            // The preview stops before the release. Setting camera to null lets openCamera open it
            // again on the next resume.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the surface is usually not ready, so the open waits for
        // onSurfaceTextureAvailable. On later resumes the surface still exists and the camera
        // opens here.
        if (textureView != null && textureView.isAvailable()) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    private class RecordCallback implements VideoRecordHelper.RecordCallback {
        @Override
        public void onStart() {
            timeMarkView.start();
        }

        @Override
        public void onFinished() {
            onRecordFinished();
        }

        @Override
        public void onError(int errno) {
            isRecording = false;
            timeMarkView.reset();
            // errno 1 gets the too-short message; any other code gets the general failure message.
            Tip.show(VideoRecordActivity.this, errno == 1 ? "录制时间太短，至少2秒" : "录制失败，请重试");
        }

        @Override
        public void onPemissionDeny() {
            isRecording = false;
            timeMarkView.reset();
            Tip.show(VideoRecordActivity.this, "请允许使用相机和麦克风");
        }
    }

    private class TextureListener implements TextureView.SurfaceTextureListener {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            releaseCamera();
            // Returning true lets the view release the surface texture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    }
}
