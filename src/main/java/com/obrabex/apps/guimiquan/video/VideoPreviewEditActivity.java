/*
 * Lets the user pick a cover frame from a video. It reads the video path and duration from the
 * launching intent. It reuses cached slice images whose names contain the video's base name, or
 * else asks VideoOperater to extract twelve frames. It then shows one frame large above a
 * six-thumbnail strip for choosing. Confirming copies the chosen frame to a new file and returns
 * its path under "file_path". The make button does nothing until _isSliceCreated is set, because
 * the render and select methods all index _sliceFrameArray, which showSliceView fills.
 */
package com.obrabex.apps.guimiquan.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.util.StatusBarUtil;
import com.obrabex.apps.guimiquan.video.operate.OperaterCommand;
import com.obrabex.apps.guimiquan.video.operate.VideoOperater;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.FileUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频预览界面
 */
public class VideoPreviewEditActivity extends BaseActivity
{
    private String _videoFile;//视频文件完整路径
    private long _videoTimeAccount = 0;//时长(ms)
    
    /**
     * Null until showSliceView runs, then exactly twelve frame paths.
     */
    private String[] _sliceFrameArray;
    
    private boolean _isSliceCreated = false;
    /**
     * Kept so onDestroy can cancel an extraction that is still running.
     */
    private OperaterCommand _operCommand;
    
    private View _loadingView;
    private ImageView _loadingImg;
    
    private ImageProgressView _progressView;
    private ImageView _previewImg;
    
    /**
     * Index into _sliceFrameArray, updated by the strip's selection callback.
     */
    private int _selctedFrame = 0;
    
    private ClickListener _onClickListener = new ClickListener();
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_preview_layout);
        
        // Must run before initView and show, since getVideoName and createPreview read the path
        // and duration it stores.
        if (!initData()) {
            GmqTip.show(this, "视频文件出错了");
            finish();
            return;
        }
        
        initView();
        show();
    }
    
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimary));
    }
    
    @Override
    protected void onDestroy()
    {
        if(_operCommand != null){
            _operCommand.cancel();
        }
        super.onDestroy();
    }
    
    private void show() {
        List<String> sliceList = getAvailableSlice();
        // A null list or fewer than twelve matching slices triggers a fresh extraction instead of
        // reuse.
        if (sliceList != null && sliceList.size() >= 12) {
            showSliceView(sliceList);
        } else {
            createPreview();
        }
    }
    
    private void showLoading(){
        _loadingView.setVisibility(View.VISIBLE);
        // onClick ignores this view's id, but giving it a listener makes it clickable, so taps on
        // the overlay do not reach the views beneath while loading.
        _loadingView.setOnClickListener(_onClickListener);
        // Requires loading_img's background to be an AnimationDrawable, or the cast throws.
        AnimationDrawable anim = (AnimationDrawable)_loadingImg.getBackground();
        anim.start();
    }
    
    private void hideLoading(){
        _loadingView.setVisibility(View.GONE);
        AnimationDrawable anim = (AnimationDrawable)_loadingImg.getBackground();
        if(anim.isRunning()){
            anim.stop();
        }
    }
    
    /**获取视频文件名字(不带扩展名)*/
    private String getVideoName(){
        File videoFile = new File(_videoFile);
        String videoName = videoFile.getName();
        // Keeps the text before the first dot, e.g. "clip.v2.mp4" gives "clip". A name made only
        // of dots splits to an empty array, so the whole name is returned.
        String[] videoNameArray = videoName.split("\\.");
        if(videoNameArray.length <= 0){
            return videoName;
        }
        return videoNameArray[0];
    }
    
    private void createPreview() {
        showLoading();
        // 12000 divided by the duration in ms, e.g. a 60000 ms video gives 0.2, passed with the
        // count of 12.
        float frameDurationTime = 12000.0F/(float)_videoTimeAccount;
        String patternFile = VideoStorageUtil.createSliceFilePattern(this, getVideoName());
        _operCommand = VideoOperater.getInstance().sliceFrame(_videoFile,
                12, frameDurationTime, patternFile,
                new VideoOperater.Callback() {
                    
                    @Override
                    public void onSucc()
                    {
                        // The callback can arrive after the activity started closing; returning
                        // early avoids touching its views then.
                        if(isFinishing() || isFinished()){
                            return;
                        }
                        hideLoading();
                        sliceSucc();
                    }
                    
                    @Override
                    public void onFail(int errorCode)
                    {
                        if(isFinishing() || isFinished()){
                            return;
                        }
                        hideLoading();
                        VideoStorageUtil.clearSliceDir(VideoPreviewEditActivity.this);
                        finish();
                    }
                });
    }
    
    private List<String> getAvailableSlice(){
        String[] fileArray = VideoStorageUtil.getSliceFile(this);
        if(fileArray != null && fileArray.length > 0){
            String videoName = getVideoName();
            List<String> sliceList = new ArrayList<String>();
            for(int i=0; i<fileArray.length; ++i){
                // Substring match on the base name, so any slice whose name contains it is
                // counted, in the order getSliceFile lists them.
                if(fileArray[i].contains(videoName)){
                    sliceList.add(fileArray[i]);
                }
            }
            // Returns an empty list, not null, when slice files exist but none match.
            return sliceList;
        }
        return null;
    }
    
    private void sliceSucc(){
        List<String> sliceList = getAvailableSlice();
        // A successful extraction that left no matching files closes the screen.
        if(sliceList == null || sliceList.size() <= 0){
            finish();
        }else{
            showSliceView(sliceList);
        }
    }
    
    private void showSliceView(List<String> sliceList) {
        if (sliceList.size() < 12) {
            return;
        }
        // Extra matches beyond twelve are dropped, keeping the first twelve in listing order.
        if (sliceList.size() > 12) {
            sliceList = sliceList.subList(0, 12);
        }
        _sliceFrameArray = sliceList.toArray(new String[sliceList.size()]);
        _isSliceCreated = true;
        showSelectView();
    }
    
    private void showSelectView(){
        renderSelected();
        renderProgress();
    }
    
    private void renderSelected(){
        // The large preview and the strip's selected marker share one Drawable decoded from the
        // chosen frame.
        Drawable selectedDr = Drawable.createFromPath(_sliceFrameArray[_selctedFrame]);
        _previewImg.setImageDrawable(selectedDr);
        _progressView.setSelectedDrawable(selectedDr);
    }
    
    private void renderProgress(){
        String[] frameArray = new String[6];
        // With twelve frames and six slots the step is 2, so the thumbnails are frames 0, 2, 4, 6,
        // 8 and 10.
        int step = _sliceFrameArray.length/frameArray.length;
        int datastep = 0;
        for(int i=0; i<frameArray.length; ++i){
            frameArray[i] = _sliceFrameArray[datastep];
            datastep += step;
        }
        _progressView.setProgressInfo(_sliceFrameArray.length, frameArray);
        _progressView.setSelectedDrawable(Drawable.createFromPath(_sliceFrameArray[0]));
        _progressView.setSelectedCallback(new ImageProgressView.SelectedCallback() {
            
            @Override
            public void onSelected(int selectedPos, int allPos)
            {
                SwitchLogger.d("VideoPreviewEditActivity", "selected:"+selectedPos+",all:"+allPos);
                // Maps the strip position to a frame by proportion, e.g. selectedPos 50 of allPos
                // 100 with twelve frames gives frame 6.
                int frame = _sliceFrameArray.length*selectedPos/allPos;
                _selctedFrame = frame < 0 ? 0 : frame;
                // A result at or past the end is clamped to the last index, 11.
                _selctedFrame = _selctedFrame >= _sliceFrameArray.length ? _sliceFrameArray.length-1 : frame;
                renderSelected();
            }
        });
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Either way the key still goes to the superclass afterwards.
        if(keyCode == KeyEvent.KEYCODE_BACK && _isSliceCreated){
            exitAndDeleteFile();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Only finishes without setting a result, so the caller receives the default canceled result.
     */
    private void exitAndDeleteFile(){
        finish();
    }
    
    private boolean initData()
    {
        
        _videoFile = getIntent().getStringExtra("video_file");
        _videoTimeAccount = getIntent().getLongExtra("video_time", 0);
        // Fails when the path is missing or empty, or when the duration is absent (default 0) or
        // not positive. A positive duration is also needed because createPreview divides by it.
        if (_videoFile == null || _videoFile.length() <= 0 || _videoTimeAccount <= 0) {
            return false;
        }
        File file = new File(_videoFile);
        if (!file.exists()) {
            return false;
        }
        
        return true;
    }
    
    private void initView()
    {
        findViewById(R.id.preview_delete_text).setOnClickListener(_onClickListener);
        findViewById(R.id.preview_make_text).setOnClickListener(_onClickListener);
        initVideoView();
        _progressView = (ImageProgressView)findViewById(R.id.preview_progress);
        
        _loadingView = findViewById(R.id.loading_layout);
        _loadingImg = (ImageView)findViewById(R.id.loading_img);
        _loadingView.setVisibility(View.GONE);
    }
    
    private void initVideoView(){
        _previewImg = (ImageView) findViewById(R.id.preview_img);
        // The preview's height is set to the screen width in pixels.
        int w = DeviceInfo.getScreenWidth(this);
        ViewGroup.LayoutParams lp = _previewImg.getLayoutParams();
        lp.height = w;
        _previewImg.setLayoutParams(lp);
    }
    
    private void selectThePreview(){
        File srcFile = new File(_sliceFrameArray[_selctedFrame]);
        // The chosen slice is copied to a new path from createPreviewFileUnique, and the copy's
        // path is what the caller receives.
        String imgPath = VideoStorageUtil.createPreviewFileUnique(this);
        FileUtil.copy(srcFile.getAbsolutePath(), imgPath);
        Intent data = new Intent();
        data.putExtra("file_path", imgPath);
        setResult(Activity.RESULT_OK, data);
        // Records a statistics event for choosing a cover before closing.
        MtaNewCfg.count(VideoPreviewEditActivity.this, "v330_setcover_time");
        finish();
    }
    
    private class ClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v)
        {
            if (v.getId() == R.id.preview_make_text) {
                // Taps before frames exist are ignored, since selectThePreview indexes
                // _sliceFrameArray.
                if(!_isSliceCreated){
                    return;
                }
                selectThePreview();
            }else if(v.getId() == R.id.preview_delete_text){
                exitAndDeleteFile();
            }
        }
        
    }
}
