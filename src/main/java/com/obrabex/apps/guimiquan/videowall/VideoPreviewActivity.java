/*
 * Shows one clicked video for preview, with a checkbox that marks it as the single chosen video.
 * The choice starts as the video passed in as checked. Toggling the box switches the choice
 * between the clicked video and none, and colors the finish text enabled or gray to match. Finish
 * hands the choice to the selection strategy. Closing the screen always returns RESULT_OK carrying
 * the current choice, if any, so the caller can sync its own selection.
 */
package com.obrabex.apps.guimiquan.videowall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.GmqTip;

public class VideoPreviewActivity extends BaseActivity {
    
    private ImageButton backImageButton;
    private TextView indexTxt;
    private TextView finishTxt;
    private CheckBox selectCheckBox;
    private VideoPreviewView videoPreviewView;
    
    private IVideoSelectedStragegy selectedStragegy;
    private String indexString;
    private VideoWallModel.Video videoClicked;
    private VideoWallModel.Video videoChecked;
    private VideoWallModel.Video videoResult;
    
    private int colorEnabled;
    private int colorDisabled;
    
    /**
     * Opens the preview for a result with request code 1001. The strategy and both videos travel
     * as serializable extras, and index is shown as-is in the header; videoChecked may be null
     * when nothing is chosen yet.
     */
    public static void startFromPreview(Activity activity, IVideoSelectedStragegy selectedStragegy, String index, VideoWallModel.Video videoChecked, VideoWallModel.Video videoClicked) {
        Intent intent = new Intent(activity, VideoPreviewActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("selectedStragegy", selectedStragegy);
        intent.putExtra("videoChecked", videoChecked);
        intent.putExtra("videoClicked", videoClicked);
        activity.startActivityForResult(intent, 1001);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        initData();
        findView();
        setupView();
    }
    
    private void initData() {
        Intent intent = getIntent();
        indexString = intent.getStringExtra("index");
        selectedStragegy = (IVideoSelectedStragegy) intent.getSerializableExtra("selectedStragegy");
        videoChecked = (VideoWallModel.Video) intent.getSerializableExtra("videoChecked");
        videoClicked = (VideoWallModel.Video) intent.getSerializableExtra("videoClicked");
        // Until the checkbox is touched, the result stays the video already chosen, even when it
        // differs from the one being previewed.
        videoResult = videoChecked;
        
        colorEnabled = getResources().getColor(R.color.common_style);
        colorDisabled = getResources().getColor(R.color.gray);
    }
    
    private void findView() {
        backImageButton = (ImageButton) findViewById(R.id.header_back_imgBtn);
        indexTxt = (TextView) findViewById(R.id.preview_index_txt);
        finishTxt = (TextView) findViewById(R.id.preview_finish_txt);
        selectCheckBox = (CheckBox) findViewById(R.id.preview_checkbox);
        videoPreviewView = (VideoPreviewView) findViewById(R.id.preview_video_preview_view);
    }
    
    private void setupView() {
        backImageButton.setOnClickListener(clickListener);
        finishTxt.setOnClickListener(clickListener);
        finishTxt.setTextColor(videoResult != null ? colorEnabled : colorDisabled);
        indexTxt.setText(indexString);
        videoPreviewView.setFilePath(videoClicked.data);
        // The box is ticked only when the previewed video is the one already chosen, compared by
        // id. The listener is attached afterwards, so this initial state does not overwrite
        // videoResult.
        selectCheckBox.setChecked(videoChecked != null && videoChecked.id == videoClicked.id);
        selectCheckBox.setOnCheckedChangeListener(checkChangeListener);
    }
    
    private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
            // Ticking picks the previewed video. Unticking clears the choice entirely, even when
            // the originally checked video was a different one.
            if (checked) {
                videoResult = videoClicked;
                finishTxt.setTextColor(colorEnabled);
            } else {
                videoResult = null;
                finishTxt.setTextColor(colorDisabled);
            }
        }
    };
    
    private void onBackClick() {
        finish();
    }
    
    private void onFinishClick() {
        // With no strategy, a finish tap does nothing; with no choice, it shows a tip instead of
        // running the strategy.
        if (selectedStragegy == null) {
            return;
        }
        if (videoResult == null) {
            GmqTip.show(this, "还木有选择视频哦");
            return;
        }
        
        selectedStragegy.excute(this, videoResult);
    }
    
    private View.OnClickListener clickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.header_back_imgBtn:
                onBackClick();
                break;
            case R.id.preview_finish_txt:
                onFinishClick();
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void finish() {
        // Every exit, back included, reports RESULT_OK; an absent resultVideo extra means nothing
        // is chosen.
        Intent intent = new Intent();
        if (videoResult != null) {
            intent.putExtra("resultVideo", videoResult);    
        }
        setResult(RESULT_OK, intent);
        super.finish();
    }
    
}
