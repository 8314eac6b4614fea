/*
 * Shows one hairstyle's detail: a header with a description and a scaled image, a list of content
 * rows, and a footer with the collect count. The detail is loaded once at start through the model,
 * and its callback fills the header, footer and adapter. Collect taps flip a local flag and update
 * the UI right away. A one-second timer then posts to a main-thread handler, which sends a request
 * only if the local flag differs from the entity's confirmed state. The request's callback writes
 * the confirmed state back into the entity. Share and back-key handling route through a share
 * controller that is created on first use.
 */
package com.obrabex.apps.guimiquan.find.hairstyle;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.platform.SharePlatform;
import com.obrabex.apps.guimiquan.share.util.HairStyleShareUtil;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HairstyleDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Time of the last tap on the bottom button that did not scroll. It is used to detect a double
     * tap.
     */
    private long beforeClickTime = 0;
    private String title;
    private String id;
    /**
     * Collect state as currently shown to the user. It can run ahead of detailEntity's isCollect,
     * which holds the last state the server confirmed or reported.
     */
    private boolean isCollected;
    
    /**
     * Starts as an empty instance and is replaced by the parsed entity when the detail load
     * succeeds.
     */
    private HairstyleDetailEntity detailEntity = new HairstyleDetailEntity();
    private HairstyleModel model;
    private PageDataTipsViewBusiness pageDataTipsViewBusiness;
    private ShareController shareController;

    private View tipsView;
    private View header;
    private View footer;
    private LinearLayout collectHeaderLayout;
    private TextView collectHeaderTxt;
    private LinearLayout shareHeaderLayout;
    private TextView headerTxt;
    private ImageView headerImageView;
    private LinearLayout collectFooterLayout;
    private LinearLayout shareFooterLayout;
    private ImageView collectFooterImageView;
    private TextView collectFooterTxt;
    private ImageButton backBtn;
    private TextView titleTxt;
    private ListView listView;
    private LoginBusiness loginBusiness;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read first because init and setupViews use the title, and the load
        // request needs the id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hairstyle_detail);
        getIntentData();
        
        init();
        setupViews();
        
        getDataFirstTime();
        
        ReportClient.report(this, "hair_style_detail");
    }
    
    private void init() {
        initViews();
        setupPageDataTips();
        loginBusiness = LoginBusiness.getInstance();
        model = new HairstyleModel(this);
    }
    
    private void getDataFirstTime() {
        if (null != pageDataTipsViewBusiness) {
            pageDataTipsViewBusiness.showLoading();
        }
        model.getDetailList(id, new LoadDetailListCallBack());
    }

    private void setupViews() {
        titleTxt.setText(title);
        backBtn.setOnClickListener(this);
        // The header is added here and the footer after a successful load. Both are added before
        // setAdapter, the order that older ListView versions require for header and footer views.
        listView.addHeaderView(header);

        shareHeaderLayout.setOnClickListener(this);
        collectHeaderLayout.setOnClickListener(this);
        collectFooterLayout.setOnClickListener(this);
        shareFooterLayout.setOnClickListener(this);
        View bottomBtn = this.findViewById(R.id.bottomBtn);
        bottomBtn.setOnClickListener(this);
    }

    private void getIntentData() {
        id = getIntent().getExtras().getString("id");
        title = getIntent().getExtras().getString("title");
    }
    
    @SuppressLint("InflateParams")
    private void initViews() {
        // The header and footer are inflated with no parent because they become list rows rather
        // than parts of the activity layout.
        header = getLayoutInflater().inflate(R.layout.view_hairstyle_detail_header, null);
        headerTxt = ((TextView) header.findViewById(R.id.headerTxt));
        headerImageView = ((ImageView) header.findViewById(R.id.headerImageView));
        shareHeaderLayout = (LinearLayout) header.findViewById(R.id.shareHeaderLayout);
        collectHeaderLayout = (LinearLayout) header.findViewById(R.id.collectHeaderLayout);
        collectHeaderTxt = (TextView) header.findViewById(R.id.collectHeaderTxt);
        
        footer = getLayoutInflater().inflate(R.layout.view_hairstyle_detail_footer, null);
        collectFooterLayout = (LinearLayout) footer.findViewById(R.id.collectFooterLayout);
        shareFooterLayout = (LinearLayout) footer.findViewById(R.id.shareFooterLayout);
        collectFooterImageView = (ImageView) footer.findViewById(R.id.collectFooterImageView);
        collectFooterTxt = (TextView) footer.findViewById(R.id.collectFooterTxt);
        
        titleTxt = (TextView) this.findViewById(R.id.title_txt);
        backBtn = (ImageButton) this.findViewById(R.id.back_btn);
        listView = (ListView) this.findViewById(R.id.listView);
        tipsView = this.findViewById(R.id.tipsView);
    }
    
    private void setupPageDataTips() {
        try {
            // If any of this setup throws, the field is left null or partly configured. The
            // exception is only printed.
            pageDataTipsViewBusiness = new PageDataTipsViewBusiness(tipsView);
            // A failed load shows this action text and the server-connect error. Tapping the
            // action repeats the whole first load.
            pageDataTipsViewBusiness.setErrorActionTips("点击刷新");
            pageDataTipsViewBusiness.setErrorTips(getString(R.string.error_server_connect_txt));
            pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
                
                @Override
                public void onAction() {
                    getDataFirstTime();
                }
            });
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.back_btn:
            finish();
            break;
        // The header and footer each have their own share and collect buttons, and both lead to
        // the same handler.
        case R.id.shareFooterLayout:
        case R.id.shareHeaderLayout:
            onShare();
            break; 
       case R.id.collectHeaderLayout:
       case R.id.collectFooterLayout:
           onCollect();
           break; 
       case R.id.bottomBtn:
           moveToTop();
           break;
        }
    }
    
    private void moveToTop() {
        // A scroll needs two taps within 350 ms. For example, a tap at t=1000 only records the
        // time. A tap at t=1200 gives 200 ≤ 350 and scrolls. A tap at t=1500 gives 500 > 350 and
        // records a new time instead.
        long now = System.currentTimeMillis();
        if (now - beforeClickTime > 350) {
            beforeClickTime = now;
            return;
        }
        GmqUtil.listviewScrollToTop(listView);
    }

    private void onCollect() {
        // Users who are not logged in get the login dialog, and the collect state is left
        // untouched.
        if (!loginBusiness.isLogon()) {
            GmqLoginDialog.show(HairstyleDetailActivity.this, null);
            return;
        }
        isCollected =  !isCollected;
        if(isCollected) {
            collectFooterImageView.setImageResource(R.drawable.gmq_star_small_active);
            collectHeaderTxt.setText("已收藏");
            
            // The count shown is adjusted locally at once, before the server confirms anything.
            detailEntity.setCollectCount(detailEntity.getCollectCount() + 1);
            collectFooterTxt.setText(new StringBuffer("(")
                    .append(GmqUtil.convertNumberToString(detailEntity.getCollectCount()))
                    .append(")"));
        } else {
            collectFooterImageView.setImageResource(R.drawable.gmq_star_small_normal);
            collectHeaderTxt.setText("收藏");
            
            detailEntity.setCollectCount(detailEntity.getCollectCount() - 1);
            collectFooterTxt.setText(new StringBuffer("(")
                    .append(GmqUtil.convertNumberToString(detailEntity.getCollectCount()))
                    .append(")"));
        }
        
        // Each tap cancels the pending timer, so a burst of taps sends at most one request, one
        // second after the last tap.
        if(delayTimer != null) {
            delayTimer.cancel();
        }
        delayTimer = new Timer();
        delayTimer.schedule(new TimerTask() {            
            @Override
            public void run() {
                // TimerTask runs on the timer's background thread. The message hands the work to
                // the handler, which was created with the activity on the main thread.
                handler.sendEmptyMessage(1);
            }
        }, 1000);
    }

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch(msg.what) {
            case 1:
                collectRequest();
                break;
            }
        };
    };
    
    private Timer delayTimer;        
    
    /**
     * Sends only when the local flag differs from the confirmed one. For example, starting
     * uncollected and tapping twice within a second sets isCollected back to false, which equals
     * the entity's "0", so no request is sent.
     */
    private void collectRequest() {
        if(isCollected != isCollected(detailEntity)) {
            model.onCollect(String.valueOf(this.id), isCollected, new CollectTask());
        }
    }

    private void onShare() {
        // The share content is prepared from detailEntity only when the controller is first
        // created. Later changes to the entity are not passed to it again.
        if(shareController == null) {
            shareController = new ShareController(this, "v220_faxing");
            shareController.getSharePlatformConfig().addPlatform(SharePlatform.GMQ);
            HairStyleShareUtil.prepareToShare(shareController, detailEntity, title, id);
        }
        shareController.showShareBoard();
    }

    private class LoadDetailListCallBack implements HttpRequestHelper.Callback {
        @Override
        public void onSuccess(Object obj) {
            // The parsed entity replaces the placeholder. From here on, its isCollect value is the
            // baseline that collectRequest compares against.
            detailEntity = (HairstyleDetailEntity) obj;
            listView.setVisibility(View.VISIBLE);
            if (null != pageDataTipsViewBusiness) {
                pageDataTipsViewBusiness.hide();
            }
            
            // 设置头部View，以及图片
            headerTxt.setText(detailEntity.getHeader().getDesc());
            // The image is as wide as the screen minus 21 dp, and its height follows the header
            // ratio. For example, a 1080 px screen at density 3 gives 1080 - 63 = 1017 px wide,
            // and a ratio of 1.5 gives a height of (int)(1017 / 1.5) = 678 px.
            int imageWidth = DeviceInfo.getScreenWidth(HairstyleDetailActivity.this) - GmqUtil.dp2px(HairstyleDetailActivity.this, 21);
            String imageUrl = new StringBuffer(ServerCfg.CDN).append("/").append(detailEntity.getHeader().getImg()).toString();
            headerImageView.getLayoutParams().width = imageWidth;
            headerImageView.getLayoutParams().height = (int) (imageWidth / detailEntity.getHeader().getRatio());
            BitmapLoader.execute(imageUrl, headerImageView, "type_no_default_image");
            
            // 设置footer
            isCollected = isCollected(detailEntity);
            collectFooterTxt.setText(new StringBuffer("(")
                .append(GmqUtil.convertNumberToString(detailEntity.getCollectCount()))
                .append(")"));
            
            collectHeaderTxt.setText(isCollected ? "已收藏" : "收藏");
            collectFooterImageView.setImageResource(isCollected ?
                    R.drawable.gmq_star_small_active : R.drawable.gmq_star_small_normal);
            
            listView.addFooterView(footer);
            listView.setAdapter(new HairstyleDetailListViewAdapter(HairstyleDetailActivity.this, detailEntity.getContent()));
        }

        @Override
        public void onError(int errorCode) {
            // For error code 125 the screen closes and shows a text tip instead of the error page.
            // Any other code shows the retry page.
            if (errorCode == 125) {
                finish();
                // 内容已删除提示
                Tip.show(HairstyleDetailActivity.this, "该内容已被删除~");
            } else {
                pageDataTipsViewBusiness.showError();
                Tip.show(HairstyleDetailActivity.this, R.string.error_server_connect_txt);
            }
        }

        @Override
        public Object doParse(JSONObject jsonObj) throws JSONException {
            return model.parseDetailEntity(jsonObj);
        }
    }
    
    private class CollectTask implements HttpRequestHelper.Callback {
        @Override
        public void onSuccess(Object obj) {
            // Records the confirmed state in the entity, so a later collectRequest compares
            // against what the server now holds.
            if (isCollected) {
                MtaNewCfg.count(HairstyleDetailActivity.this, "v220_faxing_collect");
                Tip.show(HairstyleDetailActivity.this, R.string.topic_collect_succ);
                detailEntity.setIsCollect("1");
            } else {
                Tip.show(HairstyleDetailActivity.this, R.string.topic_collect_cancel_succ);
                detailEntity.setIsCollect("0");
            }
        }

        @Override
        public void onError(int errorCode) {
            // Error code 19 marks the entity as collected and returns before the local flag or the
            // displayed count is touched.
            if (errorCode == 19) {
                Tip.show(HairstyleDetailActivity.this, "已经收藏过了");
                detailEntity.setIsCollect("1");
                return;
            }
            // Any other error resets the local flag to the last confirmed state before the tips
            // and views are updated.
            isCollected = isCollected(detailEntity);
            if (errorCode == 125) {
                // 内容已删除提示
                Tip.show(HairstyleDetailActivity.this, "该文章已被删除");
                return;
            }
           
            if (!isCollected) {
                Tip.show(HairstyleDetailActivity.this, R.string.topic_collect_fail);
            } else {
                Tip.show(HairstyleDetailActivity.this, R.string.topic_collect_cancel_fail);
            }
            if(!isCollected) {
                collectFooterImageView.setImageResource(R.drawable.gmq_star_small_normal);
                collectHeaderTxt.setText("收藏");
                
                detailEntity.setCollectCount(detailEntity.getCollectCount() - 1);
                collectFooterTxt.setText(new StringBuffer("(")
                        .append(GmqUtil.convertNumberToString(detailEntity.getCollectCount()))
                        .append(")"));
            } else {
                collectFooterImageView.setImageResource(R.drawable.gmq_star_small_active);
                collectHeaderTxt.setText("已收藏");
                
                detailEntity.setCollectCount(detailEntity.getCollectCount() + 1);
                collectFooterTxt.setText(new StringBuffer("(")
                        .append(GmqUtil.convertNumberToString(detailEntity.getCollectCount()))
                        .append(")"));
            }
        }

        @Override
        public Object doParse(JSONObject jsonObj) throws JSONException {
            // The collect response body is not used, so there is nothing to parse.
            return null;
        }
    }
    
    /**
     * Only the exact string "1" counts as collected. The entity's flag must be non-null, because
     * equals is called on it.
     */
    private boolean isCollected(HairstyleDetailEntity entity) {
        return entity.getIsCollect().equals("1") ? true : false;
    }
    
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // While the share board is showing, the back key closes the board instead of the activity.
        if(keyCode == KeyEvent.KEYCODE_BACK && shareController != null && shareController.isShareBoardShow()) {
            shareController.dismissShareBoard();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
