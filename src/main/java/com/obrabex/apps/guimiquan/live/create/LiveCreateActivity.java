/*
 * Screen where a user prepares a live broadcast, with a camera preview, avatar and name, a cover
 * image and a title field. User actions go to LiveCreatePresenter, which does the work and calls
 * back through ILiveCreateView. The camera starts only once the preview's surface texture exists:
 * either the texture listener starts it, or onResume does when the surface is already there. It is
 * released in onPause. Activity results are passed on so the cover picker can finish its
 * pick-and-crop flow.
 */
package com.obrabex.apps.guimiquan.live.create;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivityWithoutStatusBar;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.EditTextWatcher;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.video.CameraTextureView;
import com.obrabex.libs.common.ui.Tip;

public class LiveCreateActivity extends BaseActivityWithoutStatusBar implements
                                                                    View.OnClickListener,
                                                                    ILiveCreateView {

    private ImageView mCoverImgv;
    private ImageView mImageView;
    private TextView mNameTxt;
    private EditText mLiveTitleEdt;
    private LiveCreatePresenter mLiveCreatePresenter;
    private CameraTextureView mCameraTextureView;
    /**
     * True from the surface becoming available until it is destroyed. onResume restarts the camera
     * only when this is set; otherwise the listener starts it when the surface arrives.
     */
    private boolean isTextTureViewAvail;
    
    public static void start(Context context) {
        Intent intent = new Intent(context, LiveCreateActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_create_activity_layout);
        init();
        setupView();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void init() {
        findViewById(R.id.live_create_display_layout).setOnClickListener(this);
        mCameraTextureView = (CameraTextureView) findViewById(R.id.live_create_camera_texture_view);
        mImageView = (ImageView) findViewById(R.id.live_create_headicon_img);
        mNameTxt = (TextView) findViewById(R.id.live_create_name_txt);
        mCoverImgv = (ImageView) findViewById(R.id.live_create_cover_img);
        mCoverImgv.setOnClickListener(this);
        findViewById(R.id.live_create_close).setOnClickListener(this);
        mLiveTitleEdt = (EditText) findViewById(R.id.live_create_title_edt);
        findViewById(R.id.live_create_submit_btn).setOnClickListener(this);
        // The presenter's constructor reads getCameraTextureView, so mCameraTextureView must be
        // assigned before this line.
        mLiveCreatePresenter = new LiveCreatePresenter(LiveCreateActivity.this,this);
        mCameraTextureView.setSurfaceTextureListener(new TextureListener());

        // Limits the title to 16 characters. When the limit is hit, the content the watcher
        // reports is written back, the cursor is moved to its end and a tip is shown.
        mLiveTitleEdt.addTextChangedListener(new EditTextWatcher(16,
                                                                 new EditTextWatcher.Callback() {

                                                                     @Override
                                                                     public void onMaxLength(String content,
                                                                                             int maxLength) {
                                                                         mLiveTitleEdt.setText(content);
                                                                         mLiveTitleEdt.setSelection(content.length());
                                                                         Tip.show(LiveCreateActivity.this,
                                                                                  "最多编辑16个字");
                                                                     }

                                                                     @Override
                                                                     public void onInput(String content,
                                                                                         int currentLength) {

                                                                     }
                                                                 }));
    }

    private void setupView() {
        // Loads the avatar and name from the user profile and shows them through updateUserView.
        mLiveCreatePresenter.initData();
    }

    /**
     * Close finishes the screen and submit starts the create flow. Tapping the display area hides
     * the keyboard, and tapping the cover opens the picture picker.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.live_create_close:

                finish();
                break;

            case R.id.live_create_submit_btn:

                mLiveCreatePresenter.createLive();
                break;

            case R.id.live_create_display_layout:
                
                mLiveCreatePresenter.hideInputPanel();
                break;

            case R.id.live_create_cover_img:
                
                mLiveCreatePresenter.takeCoverPicture();
                break;

            default:
                break;
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if(isTextTureViewAvail){
            mLiveCreatePresenter.startCamera();
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Both the keyboard and the camera are dropped on every pause, and the camera comes back
        // through onResume.
        mLiveCreatePresenter.hideInputPanel();
        mLiveCreatePresenter.destroyCamera();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needed so the cover picker receives its photo-wall and crop results.
        mLiveCreatePresenter.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void updateLiveCoverView(Bitmap bitmap) {
        mCoverImgv.setImageBitmap(bitmap);
    }
    
    @Override
    public void updateUserView(String headIcon,String name) {
        // The head icon value goes to the shared bitmap loader with its circular head type.
        BitmapLoader.execute(headIcon, mImageView, "type_circle_head");
        mNameTxt.setText(name);
    }

    @Override
    public CameraTextureView getCameraTextureView() {
        return mCameraTextureView;
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public String getTitleDesc() {
        // Trimmed, so a title of only spaces becomes empty and the model leaves it out of the
        // request.
        return mLiveTitleEdt.getText().toString().trim();
    }

    @Override
    public boolean isDestory() {
        // Lets asynchronous callbacks skip view work once the activity is finishing or finished.
        return isFinishing() || isFinished();
    }
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private class TextureListener implements TextureView.SurfaceTextureListener {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Set before starting so a later onResume knows the surface exists.
            isTextTureViewAvail = true;
            mLiveCreatePresenter.startCamera();
        }
        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            
        }
        
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            isTextTureViewAvail = false;
            // Returning false leaves releasing the SurfaceTexture to the listener rather than the
            // TextureView.
            return false;
        }
        
        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            
        }
    }
}
