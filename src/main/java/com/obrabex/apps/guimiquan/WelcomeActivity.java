/*
 * Runs the launch screen. It sets up hosts and the ad configuration centre, then shows either a
 * remote splash image or a GDT splash ad, as chosen by SplashScreenLogic. It then hands navigation
 * to WelcomeLogic.jump(). On the GDT path the ad listener jumps when the ad is dismissed or none
 * is returned. On the remote-image path a 2.5 s delayed message jumps, unless the user tapped the
 * image first: the tap sets canJump to false and opens MainActivity with the image's link.
 * Start-up work such as location, the device report, the custom host and the shortcut runs 100 ms
 * after onCreate.
 */
package com.obrabex.apps.guimiquan;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrara.dsp.dtdsp.DspAdConfigCenter;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.obrabex.apps.guimiquan.cfg.ReleaseConfig;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoadingListener;
import com.obrabex.apps.guimiquan.mine.setting.privacy.GuestureCreateActivity;
import com.obrabex.apps.guimiquan.push.PushUtil;
import com.obrabex.apps.guimiquan.splashscreen.SplashScreenEntity;
import com.obrabex.apps.guimiquan.splashscreen.SplashScreenLogic;
import com.obrabex.apps.guimiquan.splashscreen.ObrabexSplashScreenLogic;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.webCache.WebCache;

public class WelcomeActivity extends BaseActivity{
	
	private ImageView splashScreenImageView;
	private RelativeLayout defaultLayout;
	private FrameLayout gdtSplashAdContainerLayout;
	private TextView linkTxt;
	private ImageView firstImageView;
	private TextView environmentTxt;
	
	private WebCache webCache;
	private WelcomeLogic _welcomeLogic;
	/**
	 * Cleared when the splash image is tapped, so the pending message from jumpDelay does nothing
	 * once the tap has already started MainActivity.
	 */
	private boolean canJump = true;
 
	private SplashScreenLogic.OnShowListener showSplashListener = new SplashScreenLogic.OnShowListener() {
		@Override
		public void onShowObrabexSplash() {
			ObrabexSplashScreenLogic splashScreenLogic = new ObrabexSplashScreenLogic(WelcomeActivity.this);
			splashScreenLogic.showSplashScreen(showObrabexSplashListener);
			// The 2.5 s countdown starts as soon as the image load is requested, so a slow image
			// load can still be cut short by the jump.
			jumpDelay();
		}
		
		@Override
		public void onShowGdtSplash() {
			// The ad renders into gdtSplashAdContainerLayout, and on this path navigation comes
			// only from onADDismissed or onNoAD below.
			new SplashAD(WelcomeActivity.this, gdtSplashAdContainerLayout, DspAdConfigCenter.getGdtAppId(),
					DspAdConfigCenter.getGdtSplashId(), gdtSplashADListener);
		}
	};
	
	private SplashADListener gdtSplashADListener = new SplashADListener() {
		@Override
		public void onADPresent() {
		}
		
		@Override
		public void onADDismissed() {
			_welcomeLogic.jump();
		}
		
		@Override
		public void onNoAD(AdError error) {
			_welcomeLogic.jump();
		}
		
		@Override
		public void onADClicked() {
		}
		
		@Override
		public void onADTick(long millisUntilFinished) {
		}
	};
	
	private ObrabexSplashScreenLogic.OnShowListener showObrabexSplashListener = new ObrabexSplashScreenLogic.OnShowListener() {
		@Override
		public void onShow(SplashScreenEntity entity) {
			// The image callback can arrive after the activity is leaving, so it stops here rather
			// than touching the views of a finishing screen.
			if(isFinishing() || isFinished()) {
				return;
			}
			// webCache is set in initData before showSplash runs, so this returns only when
			// getWebCache gave null.
			if(webCache == null) {
				return;
			}
			BitmapLoader.execute(entity.getImgUrl(), splashScreenImageView, "type_no_default_image", new SplashScreenLoadingCompleteListener(entity));
		}
		
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStrictMode();

        super.onCreate(savedInstanceState);
        // Host setup and the ad config centre run before showSplash, so the configuration is in
        // place when a splash is requested.
        ServerCfg.updateHost(this);
        // 初始化定向广告配置中心
        DspAdConfigCenter.init(getApplicationContext(), false, ReleaseConfig.LOG_OPEN);
        setContentView(R.layout.activity_welcome);

        // Order matters: initData creates _welcomeLogic and webCache, and findView binds the
        // views, before showSplash starts the listeners that use both.
        initData();
        findView();
        setupView();
        showSplash();
        triggerOnCreate();
    }

    private void showSplash() {
        SplashScreenLogic.show(this, showSplashListener);
    }

    @TargetApi(11)
    private void setStrictMode() {
    }
    
    private void initData() {
        webCache = WebCacheCfg.getInstance().getWebCache(this, "type_ad_icon");
        _welcomeLogic = new WelcomeLogic(this);
    }
    
    private void findView() {
        defaultLayout = (RelativeLayout) findViewById(R.id.welcome_default_layout);
        splashScreenImageView = (ImageView) findViewById(R.id.splash_screen_img_view);
        linkTxt = (TextView) findViewById(R.id.jump_splash_screen_btn);
        firstImageView = (ImageView) findViewById(R.id.welcome_first_img_view);
        // 广点通开屏广告容器
        gdtSplashAdContainerLayout = (FrameLayout) findViewById(R.id.gdt_splash_ad_container_layout);
        environmentTxt = (TextView) findViewById(R.id.welcome_env_txt);
    }
    
    private void setupView() {
        setupEnvironment();
        setupFirstRelease();
    }
    
    private void setupEnvironment() {
    	// CURR_ENV 0 hides the label, and 1 to 5 each set a name. Value 4 is the custom host that
    	// initCustomHost reads later. Any other value shows the label with its layout text.
    	if(ReleaseConfig.CURR_ENV == 0) {
    		environmentTxt.setVisibility(View.GONE);
    	} else {
    		environmentTxt.setVisibility(View.VISIBLE);
    		switch(ReleaseConfig.CURR_ENV) {
    		case 1:
    			environmentTxt.setText(R.string.env_name_1);
    			break;
    		case 2:
    			environmentTxt.setText(R.string.env_name_2);
    			break;
    		case 3:
    			environmentTxt.setText(R.string.env_name_3);
    			break;
    		case 4:
    			environmentTxt.setText("自定义host");
    			break;
    		case 5:
    			environmentTxt.setText(R.string.env_name_5);
    			break;
    		default:break;
    		}
    	}
    }
    
    private void setupFirstRelease() {
    	if("".contains(GmqUtil.getInstallChannel(WelcomeActivity.this))) {
    		firstImageView.setVisibility(View.VISIBLE);
    	} else {
    		firstImageView.setVisibility(View.GONE);
    	}
    }
    
    private void triggerOnCreate() {
    	// The Handler is created on the main thread, so the runnable runs there 100 ms later,
    	// after onCreate has returned.
    	new Handler().postDelayed(new Runnable() {
    		@Override
    		public void run() {
    			LocationManager.getInstance().init(getApplicationContext());
                DeviceInfo.printDeviceInfo(WelcomeActivity.this, "DeviceInfo");
        		// When CURR_ENV is 4, this replaces the host that ServerCfg.updateHost set in
        		// onCreate.
        		initCustomHost();
    	        _welcomeLogic.createShortCut();
                // 启动过程中上报关键数据
                ReportDeviceInfo deviceInfo = ReportDeviceInfo.initDeviceInfo();
                deviceInfo.reportDeviceInfo(WelcomeActivity.this, "open_app");
    		}
    	}, 100);
    }

    @Override
    protected void setStatusBarColor() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        MobclickAgent.onResume(this);
        PushUtil.clearAllNotification(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key returns false before reaching super.onKeyDown, so the superclass never
            // handles back on this screen.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void jumpDelay() {
    	// Only message what 0 is handled. Each call builds its own Handler, so every call of
    	// jumpDelay schedules its own jump.
    	Handler jumpDelayHandler = new Handler() {
    		public void handleMessage(Message msg) {
    			switch(msg.what) {
    			case 0:
    				if(canJump == false ) {
    					return;
    				}
    				_welcomeLogic.jump();
    				break;
    			default:break;
    			}
    		}
    	};
    	jumpDelayHandler.sendEmptyMessageDelayed(0, 2500);
    }
    
    private void initCustomHost() {
    	if(ReleaseConfig.CURR_ENV == 4) {
    		ServerCfg.HOST = "http://" + SharedPerferencesUtils.initPerferencesUtils(this).getCustomHost();
    		Tip.show(this, "host = " + ServerCfg.HOST);
    	}
    }
    
    private void setupLinkTxt(String btnDesc) {
    	String texStr = btnDesc;
    	// Texts longer than 10 chars are cut, e.g. the 12-char abcdefghijkl becomes abcdefghij.
    	if(btnDesc.length() > 10) {
    		texStr = btnDesc.substring(0, 10);
    	}
		linkTxt.setText(texStr);
    }
    
    private void setupSplashScreenClickListener(final String btnLink) {
    	splashScreenImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Set before finish, so the delayed jump message that fires later does not start a
				// second activity.
				canJump = false;
				Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
				intent.putExtra("link", btnLink);
		        // The tap opens MainActivity as a push launch, carrying the link and whether
		        // gesture lock is enabled.
		        intent.putExtra("from", "push");
		        intent.putExtra("show_guesture", GuestureCreateActivity.isOpenGuesture(WelcomeActivity.this));
		        startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
    }
    
    private void setupSplashScreenImage(Bitmap bitmap) {
    	int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();

        int screenWidth = DeviceInfo.getScreenWidth(this);
        int screenHeight = DeviceInfo.getScreenHeight(this) - this.getStatusBarHeight();

        int viewWidth = screenWidth;
        int viewHeight = screenHeight;

        // 按比例铺满屏幕，超出的一边随图片放大
        if(imageWidth * screenHeight > screenWidth * imageHeight){
            viewWidth = imageWidth * screenHeight/imageHeight;
        }else{
            viewHeight = imageHeight * screenWidth/imageWidth;
        }
        splashScreenImageView.getLayoutParams().width = viewWidth;
        splashScreenImageView.getLayoutParams().height = viewHeight;
        splashScreenImageView.setImageBitmap(bitmap);
    }
    
    private int getStatusBarHeight(){
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;

        // frame.top can be 0 before the window is laid out. In that case the platform
        // status_bar_height dimension is used, and 0 is kept if that resource is missing.
        if(statusBarHeight == 0){
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if(resourceId > 0)
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }
    
    /**
     * Runs once the splash bitmap is loaded, and swaps the default layout for the image with its
     * optional button text and link.
     */
    private class SplashScreenLoadingCompleteListener extends BitmapLoadingListener {

    	private SplashScreenEntity entity;
    	
    	private SplashScreenLoadingCompleteListener(SplashScreenEntity entity) {
    		this.entity = entity;
    	}
    	
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if(isFinishing() || isFinished()) {
				return;
			}
			defaultLayout.setVisibility(View.GONE);
			if(TextUtils.isEmpty(entity.getBtnDesc())) {
				linkTxt.setVisibility(View.GONE);
			} else {
				linkTxt.setVisibility(View.VISIBLE);
				setupLinkTxt(entity.getBtnDesc());
			}
			// With no link the image gets no click listener, so only the delayed jump leaves the
			// screen.
			if(!TextUtils.isEmpty(entity.getBtnLink())) {
				setupSplashScreenClickListener(entity.getBtnLink());
			}
			setupSplashScreenImage(loadedImage);
		}
    	
    }
}
