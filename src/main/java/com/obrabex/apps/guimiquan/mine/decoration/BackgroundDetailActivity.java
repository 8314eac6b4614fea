/*
 * Shows the detail page for one background. The background entity comes from the launching intent;
 * if the intent carries only an id, the entity is fetched from the server first. The preview image
 * is then downloaded through a web cache and shown with the current user's name, level icon,
 * avatar and profile-completion progress. After the image arrives, the entity's level, permission
 * status and obtain way are compared with the user's info to pick one of five button states. The
 * operation button dispatches on that state, server callbacks update it in place, and finish()
 * hands the entity back to the caller.
 */
package com.obrabex.apps.guimiquan.mine.decoration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.mix.BackendCfgMix;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.LinkFactory;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.ShareListener;
import com.obrabex.apps.guimiquan.share.content.ShareContent;
import com.obrabex.apps.guimiquan.share.platform.SharePlatform;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.view.HomeInfoProgressView;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundDetailActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = BackgroundDetailActivity.class.getSimpleName();
    private TextView titleTxt; 
    private TextView nameTxt;
    private TextView levelTxt;
    private TextView descTxt;
    private Button operationBtn;
    private ImageButton backBtn;
    private WebCache webCache;
    /**
     * Either deserialized from the intent or filled by getBackgroundDetail; the preview, status
     * and button methods dereference it and are only reached after it is set.
     */
    private BackgroundItemEntity backgroundItemEntity;
    /**
     * Used only to fetch the entity when the intent carried none.
     */
    private String backgroundId;
    private LoginBusiness loginBusiness;
    private MineInfoModel mineInfoModel;
    /**
     * Holds one of the STATUS_ constants. It starts at 0, which is STATUS_LEVEL_NOT_ENOUGH, until
     * getCurrentStatus runs, and server callbacks overwrite it directly after a successful
     * permission or set-background request.
     */
    private int currentStatus ;
    /**
     * Read from the intent extra "from"; setBackground records its statistics event only when it
     * is non-zero, labelling 1 as "homebackground" and any other value as "mybackground".
     */
    private int from ;//0为不做区分
	private PageDataTipsViewBusiness pageDataTipsViewBusiness;
	private View tipView;
	
	/**
	 * Preview views are filled in two independent steps: the image from the web cache, and the
	 * name, level icon, avatar and progress from MineInfoModel.
	 */
	private RelativeLayout previewCenterLayout;
    private TextView previewTitleTxt;
    private ImageView previewUserHeadIcon;
    private HomeInfoProgressView previewUserProgressView;
    private ImageView previewUserLevelIcon;
    private ImageView previewImageView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.background_detail);
        // The order matters: initData reads the entity before anything decides whether to fetch,
        // findView must run before setupViewWithoutBitmap builds the tips helper on tipView, and
        // that helper must exist before either load path calls showLoading.
        initData();
        findView();
        setupViewWithoutBitmap();
        // Exactly one of these two starts loading: a passed-in entity goes straight to the image,
        // otherwise the entity is fetched first and the image follows from its success callback.
        showBackgroundIfHasData();
        getBackgroundDetailIfNeed();
    }
    
	private void showBackgroundIfHasData() {
		if(backgroundItemEntity != null){
        	this.getPreviewBitmap();
        }
	}

	private void getBackgroundDetailIfNeed() {
		if(backgroundItemEntity == null){
        	getBackgroundDetail();
        }
	}
    
    public void getBackgroundDetail(){
        pageDataTipsViewBusiness.showLoading();
        
        BackgroundModel.getBackgroundDetail(
                this, 
                backgroundId, 
                new HttpRequestHelper.Callback() {
                    
                    @Override
                    public void onSuccess(Object obj) {
                        // Ignores results that arrive once the page is finishing or finished, so
                        // no UI work is done on a closing page.
                        if(isFinishing() || isFinished()){
                            return;
                        }
                        backgroundItemEntity = (BackgroundItemEntity) obj;
                        getPreviewBitmap();                       
                    }
                    
                    @Override
                    public void onError(int errorCode) {
                        if(isFinishing() || isFinished()) {
                            return;
                        }
                        // Without an entity the page cannot show anything, so any error closes it;
                        // finish() then sets no result because the entity is still null.
                        GmqTip.showWithRet(BackgroundDetailActivity.this, errorCode);
                        BackgroundDetailActivity.this.finish();
                    }
                    
                    @Override
                    public Object doParse(JSONObject response) throws JSONException {
                        // Parses the entity from the response's "data" object; org.json's
                        // getJSONObject throws JSONException when that key is missing.
                        JSONObject data = response.getJSONObject("data");                        
                        return BackgroundModel.parseItemEntity(data);
                    }
                });
    }
    
    /**
     * Sets only what does not need the entity: a fixed title, the back button and the
     * loading/error tips.
     */
    public void setupViewWithoutBitmap(){
        titleTxt.setText("背景预览");
        backBtn.setOnClickListener(this);
        this.setupPageDataTips();
    }
    
    private void initData(){
        this.loginBusiness = LoginBusiness.getInstance();
        this.mineInfoModel = MineInfoModel.instance();
        
        from = getIntent().getIntExtra("from", 0);
        backgroundId = getIntent().getStringExtra("backgroundId");
        this.backgroundItemEntity = (BackgroundItemEntity) getIntent().getSerializableExtra("backgroundItemEntity");
        webCache = WebCacheCfg.getInstance().getWebCache(this, "type_cache_post_small_img");
    }
    
    private void findView() {
        backBtn = (ImageButton)findViewById(R.id.back_btn);
        titleTxt = (TextView)findViewById(R.id.title_txt);
        nameTxt = (TextView)findViewById(R.id.name_txt);
        levelTxt = (TextView)findViewById(R.id.level_txt);
        descTxt = (TextView)findViewById(R.id.desc_txt);
        operationBtn = (Button)findViewById(R.id.operation_btn);
        nameTxt = (TextView)findViewById(R.id.name_txt);
        
        previewCenterLayout = (RelativeLayout)findViewById(R.id.bg_preview_center);
        previewTitleTxt = (TextView)findViewById(R.id.bg_perview_username);
        previewUserHeadIcon = (ImageView)findViewById(R.id.bg_perview_user_icon);
        previewUserProgressView = (HomeInfoProgressView)findViewById(R.id.bg_perview_progress);
        previewUserLevelIcon = (ImageView)findViewById(R.id.bg_perview_user_level);
        previewImageView = (ImageView)findViewById(R.id.bg_view_perview);
        tipView = findViewById(R.id.page_data_tips_view);
    }
    
    /**
     * Runs from the image's onDone, so the fixed title set earlier is replaced with the entity's
     * title only once the preview has loaded.
     */
    private void setupView() {
        titleTxt.setText(backgroundItemEntity.getTitle());
        
        // The preview spans the screen width minus 50dp and keeps a 1280:1128 width-to-height
        // ratio; for example, a computed width of 1000px gives a height of (int)(1000 / 1280.0 *
        // 1128) = 881.
        int width = DeviceInfo.getScreenWidth(this) - GmqUtil.dp2px(this, 50);
        previewImageView.getLayoutParams().width = width;
        previewImageView.getLayoutParams().height = (int)(width * 1.0 / 1280 * 1128);
        
        nameTxt.setText(backgroundItemEntity.getTitle());
        levelTxt.setText("LV" + backgroundItemEntity.getLevel() + " 专用");
        descTxt.setText(backgroundItemEntity.getDescription());
        operationBtn.setOnClickListener(this);
        setupBtnByStatus();
    }

    /**
     * Maps currentStatus to text, colour and background. STATUS_LEVEL_NOT_ENOUGH and STATUS_USING
     * share the setting_level style, the other three states share the login button style, and an
     * unknown value leaves the button unchanged.
     */
    private void setupBtnByStatus(){
        switch(this.currentStatus){
        case STATUS_LEVEL_NOT_ENOUGH :
            operationBtn.setText("设置");
            operationBtn.setTextColor(getResources().getColor(R.color.setting_level_color));
            operationBtn.setBackgroundResource(R.drawable.setting_level_btn);
            break;
        case STATUS_LEVEL_ENOUGH :
            operationBtn.setText("设置");
            operationBtn.setTextColor(getResources().getColor(R.color.third_text_color));
            operationBtn.setBackgroundResource(R.drawable.login_btn_selector);
            break;
        case STATUS_USING: 
            operationBtn.setText("使用中");
            operationBtn.setTextColor(getResources().getColor(R.color.setting_level_color));
            operationBtn.setBackgroundResource(R.drawable.setting_level_btn);
            break;
        case STATUS_JOIN_ACTIVITY: 
            operationBtn.setText("参加活动");
            operationBtn.setTextColor(getResources().getColor(R.color.third_text_color));
            operationBtn.setBackgroundResource(R.drawable.login_btn_selector);
            break;
        case STATUS_SHARE_OBTAIN: 
            operationBtn.setText("分享使用");
            operationBtn.setTextColor(getResources().getColor(R.color.third_text_color));
            operationBtn.setBackgroundResource(R.drawable.login_btn_selector);
            break;
        default:;     
        }
    }
    
    /**
     * Button states. Their values are only compared with each other, and 0 doubles as the initial
     * value of currentStatus.
     */
    private final static int STATUS_LEVEL_NOT_ENOUGH = 0;
    private final static int STATUS_LEVEL_ENOUGH = 1;
    private final static int STATUS_USING = 2;
    private final static int STATUS_JOIN_ACTIVITY = 3;
    private final static int STATUS_SHARE_OBTAIN = 4;
    
    /**
     * Priority order: being the user's current background wins, then the level check, then
     * permission status and obtain way. Example: user level 5, item level 3, status 0 and obtain
     * way 2 give STATUS_SHARE_OBTAIN. Obtain way 1 gives STATUS_JOIN_ACTIVITY, any other way falls
     * back to STATUS_LEVEL_NOT_ENOUGH, and any non-zero status gives STATUS_LEVEL_ENOUGH.
     */
    private int getCurrentStatus() {
        // Calls equals on the entity's id, so that id must be non-null; a null background id in
        // MineInfoModel simply means "not in use".
        if(backgroundItemEntity.getId().equals(mineInfoModel.getBackgroundId())){
            return STATUS_USING;
        }

        int userLevel = mineInfoModel.getLevel();

        if(userLevel < backgroundItemEntity.getLevel()){
            return STATUS_LEVEL_NOT_ENOUGH;
        } else {
            // status 0: no permission yet, obtain way decides how to get it
            if(backgroundItemEntity.getStatus() == 0){
                if(backgroundItemEntity.getObtainWay() == 1){
                    return STATUS_JOIN_ACTIVITY;
                } else if(backgroundItemEntity.getObtainWay() == 2){
                    return STATUS_SHARE_OBTAIN;
                } else {
                    return STATUS_LEVEL_NOT_ENOUGH;
                }
            } else {
                return STATUS_LEVEL_ENOUGH;
            }
        }
    }
    
    /**
     * Starts two independent loads: the image through the web cache and the user info for the
     * header. It is also the retry action of the error tips, so a retry repeats both loads.
     */
    public void getPreviewBitmap(){
        pageDataTipsViewBusiness.showLoading();
        
        WebCache.GetCallback webCacheCallback = new WebCache.GetCallback() {	
            @Override
            public void onProgress(String url, int progress, Object extra) {
            }
            
            @Override
            public void onFail(String url, int why, Object extra) {
                // Only an image failure shows the error tips; the user info path reports its own
                // failure with a toast.
                pageDataTipsViewBusiness.showError();
                SwitchLogger.d(TAG, "load preview background fail");
            }
            
            @Override
            public void onDone(String url, File file, Object extra) {
                pageDataTipsViewBusiness.hide();
                // Status is computed once the preview image has arrived and again when the user
                // info sync completes; until the image arrives the operation button has no click
                // listener.
                currentStatus = getCurrentStatus();
                setupView();
                previewImageView.setImageBitmap(BitmapUtil.getBitmapForWelcome(file.getAbsolutePath(), DeviceInfo.getScreenWidth(BackgroundDetailActivity.this)));
            }
        };
        
        // The stored picUrl is turned into a full address by GmqUrlUtil before the cache lookup.
        String url = GmqUrlUtil.getBackgroundUrl(this, backgroundItemEntity.getPicUrl());
        webCache.get(url, webCacheCallback, previewImageView, false);
        
        getAndDisplayPreviewWithUserInfo();
    }
    
    /**
     * Uses MineInfoModel directly when it already has data, otherwise syncs it from the network.
     * The recomputation on completion matters because a status computed in the image's onDone may
     * have used the model before it had data.
     */
    private void getAndDisplayPreviewWithUserInfo() {
        final MineInfoModel mineInfoModel = MineInfoModel.instance();
        if(mineInfoModel.hasData()){
            displayPreviewWithUserInfo(mineInfoModel);
            return;
        }
        
        mineInfoModel.syncInfoFromNetwork(new MineInfoModel.Callback() {
            
            @Override
            public void onError() {
                if(isFinishing()){
                    return;
                }
                Tip.show(getApplicationContext(), R.string.fail_to_get_data);
            }
            
            @Override
            public void onComplete() {
                if(isFinishing()){
                    return;
                }
                displayPreviewWithUserInfo(mineInfoModel);
                currentStatus = getCurrentStatus();
                setupBtnByStatus();
            }
        });
    }
    
    private void displayPreviewWithUserInfo(MineInfoModel userEntity) {
        
        previewTitleTxt.setText(userEntity.getName());
        previewUserLevelIcon.setImageResource(UserLevel.getHomeInfoLevImageSourse(userEntity.getLevel()));
        
        // Avatar URLs on the CDN host are rewritten to a sized variant through getSizeUrl with
        // size 2; other URLs, and null, go to BitmapLoader unchanged.
        String url = userEntity.getIconOri();
        if(url !=null && (url.indexOf(ServerCfg.CDN) != -1)){
            url = GmqUrlUtil.getSizeUrl(url, 2);
        }
        BitmapLoader.execute(url, previewUserHeadIcon, "type_circle_head");
        
        // A completion degree of 100 or more hides the bar; for example, 80 shows it with progress
        // 80.
        if(userEntity.getCompleteDegree() >= 100){
                previewUserProgressView.setVisibility(View.GONE);
        } else {
                 previewUserProgressView.setVisibility(View.VISIBLE);
                 previewUserProgressView.setProgress(userEntity.getCompleteDegree());
         }
    }
    
    /**
     * The empty click listener makes the tips view consume taps, so they do not reach views
     * beneath it while it shows loading or an error. If building the helper throws, the method
     * returns before the retry action is attached.
     */
    private void setupPageDataTips(){
    	try{
	    	pageDataTipsViewBusiness = new PageDataTipsViewBusiness(tipView);
	    	tipView.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {}
	        });
    	} catch(Exception e){
    		e.printStackTrace();
    		return ;
    	}

        pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
            @Override
            public void onAction() {
            	getPreviewBitmap();
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.operation_btn : 
            onOperationBtnClick();
            break;
        case R.id.back_btn : 
            finish();
            break;
        default:;
        }
    }
    
    /**
     * STATUS_USING and unknown values fall to default, so tapping the button while the background
     * is in use does nothing.
     */
    private void onOperationBtnClick() {
        switch(currentStatus){
        case STATUS_LEVEL_NOT_ENOUGH :
            GmqTip.show(this, R.string.level_not_reach_tip);
            break;
        case STATUS_LEVEL_ENOUGH :
            setBackground();
            break;
        case STATUS_JOIN_ACTIVITY: 
            takePartInActivity();
            break;
        case STATUS_SHARE_OBTAIN: 
            share();
            break;
        default:;     
        }
    }
    
    /**
     * Fetches back-end config of type 1 and shares the downloadUrl of its feed as the target link.
     * The result is cast to BackendCfgMix, so type 1 must yield that class.
     */
    private void share(){
    	BackendCfgCenter.getInstance(this).get(
    			1, 
    			new BackendCfgCenter.Callback() {
					
					@Override
					public void onSucc(int type, IBackendCfg cfg) {
						if(isFinishing() || isFinished()){
	                        return;
	                    }
						BackendCfgMix.Feed feed = ((BackendCfgMix)cfg).getFeed();
						showShareDialog(feed.downloadUrl);
					}
					
					@Override
					public void onFail(int errorCode) {
						if(isFinishing()){
		                    return;
		                }
						GmqTip.show(BackgroundDetailActivity.this, "分享失败啦！");
					}
				});
    	
    }
    
    private void showShareDialog(String briefUrl){
    	ShareContent shareContent = new ShareContent();
    	shareContent.setContent(backgroundItemEntity.getDescription());
    	shareContent.setTitle(this.getString(R.string.bg_share_title));
    	
    	String imgUrl = backgroundItemEntity.getPicUrl();
    	if(!imgUrl.startsWith("http://") && !imgUrl.startsWith("https://")){    	    
    	    if(!imgUrl.startsWith("/")){
    	        imgUrl  = "/" + imgUrl;
    	    }
    	    imgUrl = ServerCfg.CDN + imgUrl;
    	}
    	
    	shareContent.setImgUrl(imgUrl);
    	
    	shareContent.setTargetUrl(briefUrl);
    	
    	ShareController controller = new ShareController(this, "");
    	
    	controller.setShareContent(shareContent);
    	controller.setShareListener(new ShareListener() {
			@Override
			public void onShareSucc(SharePlatform shareType) {}
			
			@Override
			public void onShareFail(SharePlatform shareType) {}
			
			// Permission is requested as soon as the user picks a platform, not when the share
			// succeeds; success, failure and cancel are all ignored.
			@Override
			public void onShareClick(SharePlatform shareType) {
				if(BackgroundDetailActivity.this == null || BackgroundDetailActivity.this.isFinishing() || BackgroundDetailActivity.this.isFinished()){
					return ;
				}
				getBackgroundPermission();
			}
			
			@Override
			public void onShareCancel(SharePlatform shareType) {}
    	});
    	
    	controller.showShareBoard();
        
    }
    
    /**
     * Unlocks the background on the server without parsing the response body. On success the
     * entity status becomes 1, so a later getCurrentStatus returns STATUS_LEVEL_ENOUGH and
     * finish() hands the unlocked entity back to the caller.
     */
    private void getBackgroundPermission(){
        GmqLoadingDialog.create(this);
        BackgroundModel.getBackgroundPermission(
                this, 
                loginBusiness, 
                backgroundItemEntity.getId(),
                new HttpRequestHelper.Callback() {
                    @Override
                    public void onSuccess(Object obj) {
                        if(isFinishing() || isFinished()){
                            return;
                        }
                        currentStatus = STATUS_LEVEL_ENOUGH;
                        setupBtnByStatus();
                        backgroundItemEntity.setStatus(1);
                        GmqLoadingDialog.cancel();
                    }
                    
                    @Override
                    public void onError(int errorCode) {
                        if(isFinishing() || isFinished()){
                            return;
                        }
                        
                        GmqTip.showWithRet(BackgroundDetailActivity.this, errorCode);
                        GmqLoadingDialog.cancel();
                    }
                    
                    @Override
                    public Object doParse(JSONObject jsonObject) throws JSONException {
                        return null;
                    }
                });
    }
    
    /**
     * Sets the background on the server. On success the new id and picture are stored in
     * MineInfoModel, so getCurrentStatus then matches the id and returns STATUS_USING.
     */
    private void setBackground(){
        GmqLoadingDialog.create(this);
        BackgroundModel.setBackground(
                this, 
                loginBusiness, 
                backgroundItemEntity.getId(),
                new HttpRequestHelper.Callback() {
                    @Override
                    public void onSuccess(Object obj) {
                        if(isFinishing() || isFinished()){
                            return;
                        }
                        if(from != 0){
                        	MtaNewCfg.count(
                        			BackgroundDetailActivity.this, 
                        			"v320_homebackground_setuptime", 
                        			from == 1 ? "homebackground" : "mybackground" 
                        			);
                        }
                        mineInfoModel.setNewBackground(backgroundItemEntity.getId(), backgroundItemEntity.getPicUrl());
                        currentStatus = STATUS_USING;
                        setupBtnByStatus();
                        GmqTip.show(BackgroundDetailActivity.this, R.string.set_background_suc);
                        GmqLoadingDialog.cancel();
                    }
                    
                    @Override
                    public void onError(int errorCode) {
                        if(isFinishing() || isFinished()){
                            return;
                        }
                        GmqTip.showWithRet(BackgroundDetailActivity.this, errorCode);
                        GmqLoadingDialog.cancel();
                    }
                    
                    @Override
                    public Object doParse(JSONObject jsonObject) throws JSONException {
                        return null;
                    }
                });
    }
    
    /**
     * The click is counted before the URL check, so it is recorded even when the entity has no
     * activity URL. A null or blank URL returns without a dialog or request; otherwise permission
     * is obtained first and the link opens only after that request succeeds.
     */
    public void takePartInActivity(){
        
    	MtaNewCfg.count(BackgroundDetailActivity.this, "v320_pro_homebackground_joinclick");
        
        String url = backgroundItemEntity.getActivityUrl();
        if(url == null || url.trim().equals("")){
            return;
        }
        GmqLoadingDialog.create(this);
        BackgroundModel.getBackgroundPermission(
                this, 
                loginBusiness, 
                backgroundItemEntity.getId(),
                new HttpRequestHelper.Callback() {
                    @Override
                    public void onSuccess(Object obj) {
                        if(isFinishing() || isFinished()){
                            return;
                        }
                        currentStatus = STATUS_LEVEL_ENOUGH;
                        setupBtnByStatus();
                        backgroundItemEntity.setStatus(1);
                        LinkFactory.execute(BackgroundDetailActivity.this, backgroundItemEntity.getActivityUrl());
                        GmqLoadingDialog.cancel();
                    }
                    
                    @Override
                    public void onError(int errorCode) {
                        if(isFinishing() || isFinished()){
                            return;
                        }
                        
                        GmqTip.showWithRet(BackgroundDetailActivity.this, errorCode);
                        GmqLoadingDialog.cancel();
                    }
                    
                    @Override
                    public Object doParse(JSONObject jsonObject) throws JSONException {
                        return null;
                    }
                });
    }
    /**
     * The back button, the detail-fetch error and any other finish() call pass through here. A
     * loaded entity, with any status change, is returned with RESULT_OK; with no entity no result
     * is set, so the caller gets Android's default RESULT_CANCELED.
     */
    @Override
    public void finish() {
    	if(backgroundItemEntity != null){
	    	Intent intent = new Intent();
	    	Bundle bundle = new Bundle();
	    	bundle.putSerializable("backgroundItemEntity", backgroundItemEntity);
	    	intent.putExtras(bundle);
	    	setResult(RESULT_OK, intent);
    	}
    	
    	super.finish();
    }
}
