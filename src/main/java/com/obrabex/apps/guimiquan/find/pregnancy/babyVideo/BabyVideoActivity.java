/*
 * Full-screen screen that plays one BabyVideoEntity passed in the Intent. start() stores the
 * entity under the extra key that initData reads back. onCreate makes the window title-less and
 * full-screen before setContentView. If the entity is missing it shows a tip and finishes;
 * otherwise it binds the views and starts playback. Tapping the content toggles the title bar and
 * the video's bottom controls together, and the back button finishes.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.babyVideo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.GmqTip;

public class BabyVideoActivity extends BaseActivity {
    private RelativeLayout contentLayout;
    private BabyVideoView babyVideoView;
    private RelativeLayout titleLayout;
    private ImageButton backImageBtn;

    private BabyVideoEntity babyVideoEntity;

    public static void start(Context context, BabyVideoEntity babyVideoEntity) {
        Intent intent = new Intent(context, BabyVideoActivity.class);
        // The key "babyVieoEntity" must match initData exactly.
        intent.putExtra("babyVieoEntity", babyVideoEntity);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.baby_video_activity);

        initData();

        // getSerializableExtra yields null when the extra is absent.
        if (babyVideoEntity == null) {
            GmqTip.show(this, "找不到视频>_<~等会儿再来看看吧");
            finish();
            // Returning here skips findView and setupView, which would otherwise run on a closing
            // activity.
            return;
        }

        findView();
        setupView();
    }

    // 全屏播放，不修改状态栏颜色
    @Override
    protected void setStatusBarColor() {
    }

    private void initData() {
        babyVideoEntity = (BabyVideoEntity) getIntent().getSerializableExtra("babyVieoEntity");
    }

    private void findView() {
        contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        babyVideoView = (BabyVideoView) findViewById(R.id.baby_video_view);
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        backImageBtn = (ImageButton) findViewById(R.id.back_image_btn);
    }

    private void setupView() {
        contentLayout.setOnClickListener(clickListener);
        backImageBtn.setOnClickListener(clickListener);

        setupVideo();
    }

    private void setupVideo() {
        babyVideoView.setup(babyVideoEntity);
        babyVideoView.play();
    }

    private void onContentClick() {
        // The title bar's visibility decides both toggles, so the bottom controls are assumed to
        // match its state.
        if (titleLayout.getVisibility() == View.GONE) {
            titleLayout.setVisibility(View.VISIBLE);
            babyVideoView.showBottomLayout();
        } else {
            titleLayout.setVisibility(View.GONE);
            babyVideoView.hideBottomLayout();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.content_layout:
                    onContentClick();
                    break;
                case R.id.back_image_btn:
                    finish();
                    break;
            }
        }
    };
}
