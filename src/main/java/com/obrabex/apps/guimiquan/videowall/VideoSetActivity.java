/*
 * Lists the device's video folders that hold videos within the selection strategy's duration and
 * size limits, and opens the video wall for a tapped folder. A loading tip covers the list while
 * the query runs on a background thread. The query posts its list to a main-thread handler, which
 * either fills the adapter or shows the empty tip. The tips view's retry action reruns the query.
 * The strategy arrives in the "command" extra and is passed on to the wall screen.
 */
package com.obrabex.apps.guimiquan.videowall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoSetActivity extends BaseActivity {
    private ListView listView;
    private VideoSetAdapter adapter;
    private ArrayList<VideoWallModel.VideoSet> videoSetList;
    private IVideoSelectedStragegy selectedStragegy;
    private PageDataTipsViewBusiness pageDataTipsViewBusiness;
    
    public static void start(Activity activity, IVideoSelectedStragegy selectedStragegy) {
        Intent intent = new Intent(activity, VideoSetActivity.class);
        intent.putExtra("command",selectedStragegy);
        activity.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoset);
        getIntentData();
        initView();
        initData();
    }
    
    private void getIntentData() {
        // A missing extra returns without setting selectedStragegy, while an extra of another type
        // closes the screen.
        Serializable serializable = getIntent().getSerializableExtra("command");
        if (serializable == null) {
            return;
        }
        if (!(serializable instanceof IVideoSelectedStragegy)) {
            finish();
        } else {
            selectedStragegy = (IVideoSelectedStragegy) serializable;
        }
    }
    
    private void initView() {
        listView = (ListView) findViewById(R.id.video_set_listitem);
        videoSetList = new ArrayList<VideoWallModel.VideoSet>();
        adapter = new VideoSetAdapter(this, listView, videoSetList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClick(position);
            }
        });
        findViewById(R.id.header_back_imgBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        initDataTips();
    }
    
    private void itemClick(int position) {
        // The position indexes videoSetList directly, which is the same list object the adapter
        // displays.
        VideoWallModel.VideoSet videoSet = this.videoSetList.get(position);
        VideoWallActivity.start(VideoSetActivity.this, selectedStragegy,videoSet.bucketDisplayName);
    }
    private void initData() {
        showLoadingView();
        // The media query runs off the main thread, and its result comes back through handler as
        // message 0.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<VideoWallModel.VideoSet> list = VideoWallModel.getVideoSetList(VideoSetActivity.this,
                        selectedStragegy.getMinDuration(),
                        selectedStragegy.getMaxDuration(),
                        selectedStragegy.getMaxFileSize());
                handler.obtainMessage(0, list).sendToTarget();
            }
        }).start();
    }

    /**
     * This handler is created with the activity on the main thread, so handleMessage, and with it
     * setData, runs where views and the adapter may be touched.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                ArrayList<VideoWallModel.VideoSet> list = (ArrayList<VideoWallModel.VideoSet>)msg.obj;
                setData(list);
            }
        }
    };

    private void setData(ArrayList<VideoWallModel.VideoSet> list){
        // A null or empty result shows the empty tip and keeps the list hidden.
        if (list == null || list.size() == 0) {
            showNullView();
            return;
        }
        showDataView();
        // Appends to the list the adapter already holds, then notifies the adapter so the rows
        // redraw.
        videoSetList.addAll(list);
        adapter.notifyDataSetChanged();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shuts down the shared thumbnail loader, which stops its threads and empties its cache
        // for every user of that single instance.
        if (adapter!=null) {
            adapter.shutdown();
        }
    }


    private void initDataTips() {
        View root = findViewById(R.id.videoset_data_tips_layout);
        // If the constructor throws, the failure is only logged and the field stays null, so the
        // show methods below skip the tips.
        try {
            pageDataTipsViewBusiness = new PageDataTipsViewBusiness(root);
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
    }
    private void showLoadingView() {
        listView.setVisibility(View.GONE);
        if (pageDataTipsViewBusiness != null) {
            pageDataTipsViewBusiness.showLoading();
        }
    }

    private void showDataView() {
        listView.setVisibility(View.VISIBLE);
        if (pageDataTipsViewBusiness != null) {
            pageDataTipsViewBusiness.hide();
        }
    }

    private void showNullView() {
        listView.setVisibility(View.GONE);
        if (pageDataTipsViewBusiness != null) {
            pageDataTipsViewBusiness.showNull();
        }
    }
}
