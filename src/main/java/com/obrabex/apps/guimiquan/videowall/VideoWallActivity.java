/*
 * Shows a grid of device videos from one folder, filtered by the duration and size limits of a
 * strategy, and lets the user pick one of them. start() packs the strategy and the folder name
 * into the intent. onCreate reads them back, builds the views, and starts a worker thread that
 * queries VideoWallModel and posts the list to the main-thread handler. The adapter keeps the
 * single checked video and reports changes, so the finish and preview labels can recolor. Tapping
 * a cell opens VideoPreviewActivity, a returned result replaces the checked video, and finishing
 * passes the checked video to the strategy's excute.
 */
package com.obrabex.apps.guimiquan.videowall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.view.GridViewWithHeaderAndFooter;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoWallActivity extends BaseActivity {
    private GridViewWithHeaderAndFooter gridView;
    private TextView titleTxt;
    private ImageButton leftBtn;
    private TextView finishTxt;
    private TextView previewTxt;
    private PageDataTipsViewBusiness pageDataTipsViewBusiness;
    private int colorEnabled;
    private int colorFinishDisabled;
    private int colorPreviewDisabled;

    /**
     * Supplies the query limits, the footer tip text and the action run on finish. It is set only
     * from the intent, and onCreate stops early without it, so initView and initData can rely on
     * it being non-null.
     */
    private IVideoSelectedStragegy selectedStragegy;
    /**
     * Used both as the title and as the folder filter of the query. It may be null when the extra
     * is absent, and then the model query spans every folder.
     */
    private String bucketName;

    private VideoWallAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so setData appends into it and notifies the
     * adapter instead of replacing it.
     */
    private ArrayList<VideoWallModel.Video> videoList;
    private TextView tipsTxt;
    
    private VideoWallAdapter.OnCheckedNumChangedListener checkNumChangedListener = new VideoWallAdapter.OnCheckedNumChangedListener() {

        @Override
        public void onCheckedNumChanged(int num) {
            // The adapter only ever reports 0 or 1. Any positive count enables both labels with
            // one shared color, while each label has its own disabled color.
            if (num <= 0) {
                finishTxt.setTextColor(colorFinishDisabled);
                previewTxt.setTextColor(colorPreviewDisabled);
            } else {
                finishTxt.setTextColor(colorEnabled);
                previewTxt.setTextColor(colorEnabled);
            }
        }
    };
    
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            clickVideo(position);
        }
    };
    
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.finish_txt:
                onFinishClick();
                break;
            case R.id.preview_txt:
                onPreviewClick();
                break;
            }
        }
    };

    /**
     * Built by field initialization on the main thread, so handleMessage runs there. Message 0
     * carries the list posted from initData's worker thread, and the cast is unchecked because
     * Message.obj is an Object.
     */
    @SuppressWarnings("unchecked")
    private Handler handler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case 0:
                setData((ArrayList<VideoWallModel.Video>)msg.obj);
                break;
            }
        }
    };

    /**
     * The strategy travels as a Serializable extra under "comand", which is the exact key
     * getIntentData reads back.
     */
    public static void start(Activity from, IVideoSelectedStragegy stragegy, String bucketName) {
        Intent intent = new Intent(from, VideoWallActivity.class);
        intent.putExtra("comand", stragegy);
        intent.putExtra("bucket_name", bucketName);
        from.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_wall);
        
        // If the strategy extra is missing or of the wrong type, the activity closes before any
        // view setup or query touches selectedStragegy.
        if (!getIntentData()) {
            finish();
            return;
        }
        
        initView();
        initData();
    }
    
    /**
     * Returns true only when "comand" holds an IVideoSelectedStragegy. bucketName is read first
     * either way and can stay null.
     */
    private boolean getIntentData() {
        Intent intent = getIntent();
        bucketName = intent.getStringExtra("bucket_name");
        Serializable obj = intent.getSerializableExtra("comand");
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof IVideoSelectedStragegy)) {
            return false;
        }
        selectedStragegy = (IVideoSelectedStragegy)obj;
        return true;
    }
    
    private void initView() {
        // Created before the adapter so that the adapter and the activity share this one list.
        this.videoList = new ArrayList<VideoWallModel.Video>();
        
        colorEnabled = getResources().getColor(R.color.topic_filter_txt);
        colorFinishDisabled = getResources().getColor(R.color.goods_join_gray_03);
        colorPreviewDisabled = getResources().getColor(R.color.goods_join_gray_04);
        
        gridView = (GridViewWithHeaderAndFooter)findViewById(R.id.video_wall_gv);
        titleTxt = (TextView)findViewById(R.id.title_txt);
        leftBtn = (ImageButton)findViewById(R.id.left_btn);
        finishTxt = (TextView)findViewById(R.id.finish_txt);
        previewTxt = (TextView)findViewById(R.id.preview_txt);
        
        titleTxt.setText(bucketName);
        leftBtn.setOnClickListener(clickListener);
        finishTxt.setOnClickListener(clickListener);
        previewTxt.setOnClickListener(clickListener);
        gridView.setOnItemClickListener(itemClickListener);
        adapter = new VideoWallAdapter(this, gridView, videoList);
        adapter.setOnCheckedNumChangedListener(checkNumChangedListener);
        // The footer cell shows the strategy's selection tip after the last video.
        this.tipsTxt = (TextView)LayoutInflater.from(this).inflate(R.layout.video_wall_tips, null);
        tipsTxt.setText(this.selectedStragegy.getSelectedTips());
        gridView.addFooterView(tipsTxt);
        gridView.setAdapter(adapter);
        // Leaves the grid hidden and the loading state showing until setData receives the query
        // result.
        initDataTips();
    }
    
    private void onPreviewClick() {
        // Does nothing while no video is checked. The range is the checked video's 1-based place
        // in the list: index 2 of 10 videos gives "3/10". The checked video is passed as both the
        // selection and the video to show.
        if (adapter.getVideoChecked() != null) {
            VideoWallModel.Video checkedVideo = adapter.getVideoChecked();
            String range = (videoList.indexOf(checkedVideo) + 1)+"/"+videoList.size();
            VideoPreviewActivity.startFromPreview(this, this.selectedStragegy, range, checkedVideo, checkedVideo);
        }
    }
    
    private void onFinishClick() {
        // A missing strategy silently ignores the click. A missing selection shows a tip instead
        // of running the strategy.
        if (selectedStragegy == null) {
            return;
        }
        VideoWallModel.Video video = adapter.getVideoChecked();
        if (video == null) {
            GmqTip.show(this, "还木有选择视频哦");
            return;
        }
        selectedStragegy.excute(this, video);
    }
    
    private void clickVideo(int position) {
        // Positions at or past the list size are ignored, because the grid also holds a footer
        // cell. Example: position 0 of 5 videos gives range "1/5". The current selection, possibly
        // null, is sent along with the tapped video.
        if (position >= this.videoList.size()) {
            return;
        }
        VideoWallModel.Video checkedVideo = adapter.getVideoChecked();
        VideoWallModel.Video clickVideo = this.videoList.get(position);
        String range = (position + 1)+"/"+videoList.size();
        VideoPreviewActivity.startFromPreview(this, this.selectedStragegy, range, checkedVideo, clickVideo);
    }
    
    private void initData() {
        // The MediaStore query runs off the main thread. The result, which is null on failure, is
        // handed back through handler message 0. The error retry callback in initDataTips calls
        // this again.
        new Thread (new Runnable () {
            @Override
            public void run() {
                ArrayList<VideoWallModel.Video> videos = VideoWallModel.getVideos(
                        VideoWallActivity.this,
                        selectedStragegy.getMinDuration(),
                        selectedStragegy.getMaxDuration(),
                        selectedStragegy.getMaxFileSize(),
                        bucketName);
                handler.obtainMessage(0, videos).sendToTarget();
            }
        }).start();
    }
    
    private void setData(ArrayList<VideoWallModel.Video> videos) {
        // A null list, meaning a failed or null-cursor query, and an empty list both lead to the
        // empty view. Otherwise the grid is shown and the new videos are appended to the shared
        // list.
        if (null == videos || videos.size() <= 0) {
            showNullView();
            return;
        }
        showDataView();
        this.videoList.addAll(videos);
        this.adapter.notifyDataSetChanged();
    }
    
    private void initDataTips() {
        View rootView = findViewById(R.id.video_wall_data_tips);
        // A failure while building the tips view is only printed and leaves
        // pageDataTipsViewBusiness null. The show* methods check for that and then just toggle the
        // grid's visibility.
        try {
            pageDataTipsViewBusiness = new PageDataTipsViewBusiness(rootView);
            pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
                @Override
                public void onAction() {
                    initData();
                }
            });
            pageDataTipsViewBusiness.setNullTips("还没有可上传的视频哦");
        } catch (Exception e) {
            e.printStackTrace();
        }
        showLoadingView();
    }
    
    private void showLoadingView() {
        this.gridView.setVisibility(View.GONE);
        if (null != pageDataTipsViewBusiness) {
            pageDataTipsViewBusiness.showLoading();
        }
    }
    
    private void showDataView() {
        this.gridView.setVisibility(View.VISIBLE);
        if (null != pageDataTipsViewBusiness) {
            pageDataTipsViewBusiness.hide();
        }
    }
    
    private void showNullView() {
        this.gridView.setVisibility(View.GONE);
        if (null != pageDataTipsViewBusiness) {
            pageDataTipsViewBusiness.showNull();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 1001 and non-null data is handled. The "resultVideo"
        // extra replaces the adapter's checked video. If that extra is absent it is null, which
        // clears the selection and reports 0.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch(requestCode) {
        case 1001:
            if(data == null) {
                return;
            }
            Serializable obj = data.getSerializableExtra("resultVideo");
            VideoWallModel.Video retVideo = (VideoWallModel.Video)obj;
            this.adapter.updateWithCheckedVideo(retVideo);
            break;
        }
    }
}
