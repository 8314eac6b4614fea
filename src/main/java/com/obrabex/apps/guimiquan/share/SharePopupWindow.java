/*
 * Builds and shows a full-screen, bottom-anchored share sheet whose grid of targets comes from
 * SharePopupWindowAdapter. The settings setters must run before showPopWindow, because each build
 * copies their values into a fresh adapter. The adapter closes the sheet by sending message 0 to
 * mHandler. A background tap or the cancel button closes it directly.
 */
package com.obrabex.apps.guimiquan.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.PlatformCfg;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.platform.PlatformFacotry;
import com.obrabex.libs.platform.tencent.PlatformTencent;
import com.obrabex.libs.platform.tencent.TencentCfg;

import java.util.Properties;

public class SharePopupWindow {
    private String Tag = SharePopupWindow.class.getSimpleName();

    private Activity _activity = null;
    private PopupWindow _popWindow = null;

    private PlatformTencent _platformTencent = null;
    private ShareParam _shareParam = null;
    /**
     * The value "3" is the only one checked here; it makes the popup focusable.
     */
    private String _type = null;

    private final int DISMISS_POPWINDOW = 0;
    public boolean _isVisible = false ;
    private boolean hasShareToFriendsItem = false; //是否有分享至闺蜜圈选项
    /**
     * The constructor resets this to 0 and only setPostType changes it. The adapter uses it to
     * choose the in-app friend share command.
     */
    private int postType;
    private String id;
    private String from = "";
    private ShareCallback shareCallback;
    private boolean _isShareTopic = false;
    private String _topicQRCodeImgUrl = "";
	
    
    /**
     * Creates the Tencent platform object once per popup, so every adapter built later shares it.
     * A null shareParam only skips the debug log.
     */
    public SharePopupWindow(Activity activity,ShareParam shareParam , String type, String from){
    	_activity = activity;
    	_shareParam = shareParam;
    	postType = 0;
    	_type = type;
    	this.from=from;

    	TencentCfg tencentCfg = PlatformCfg.getTencentCfg();
    	_platformTencent = (PlatformTencent)PlatformFacotry.createPlatform(activity, 1, tencentCfg);
    		if(shareParam!=null){
    		SwitchLogger.d(Tag, "prepare to share==>title:"+shareParam.getTitle()+",content:"+shareParam.getContent()+",imgUrl:"+shareParam.getImgUrl());
    	}
	}

    public void setPostType(int postType, String id){
        this.postType = postType;
        this.id = id;
    }

	public void setShareParam(ShareParam shareParam) {
	    this._shareParam = shareParam;
	}
	
	
	public void setHasShareToFriendsItem(boolean hasShareToFriendsItem) {
	    this.hasShareToFriendsItem = hasShareToFriendsItem;
	}
	
	
	public void setIsShareTopic(boolean isShareTopic){
	    _isShareTopic = isShareTopic;
	}
	
	public void setTopicQRCodeImgUrl(String url) {
	    _topicQRCodeImgUrl = url;
	}
	
	
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs this popup.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case DISMISS_POPWINDOW:
				dismissPopWindow();
				break;
			default: 
				break;	
			}
		}		
	};
	
	/**
	 * Inflates a new view and adapter on every call and pushes every stored setting into the
	 * adapter. It then shows the window over the activity's decor view unless the activity is
	 * finishing.
	 */
	private void initPopWindow(){
		View popView = LayoutInflater.from(_activity).inflate(R.layout.share_popupwindow,null);
		
		// A tap that no child consumes reaches this full-screen root and closes the sheet.
		popView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (_popWindow != null && _popWindow.isShowing()) {
						dismissPopWindow();
					}
				}
			});
		GridView mGridView = (GridView)popView.findViewById(R.id.gv_show_share);
		// Topic mode lays the seven topic targets out in four columns.
		if(_isShareTopic){
		    mGridView.setNumColumns(4); //分享贴吧用 所以就放4个
		}
		
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		Button cancelBtn = (Button)popView.findViewById(R.id.share_cancel_btn);
		// Not focusable by default; width and height both match the parent, so the window covers
		// the whole screen.
		_popWindow = new PopupWindow(popView, WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT,false);
		SharePopupWindowAdapter mAdapter = new SharePopupWindowAdapter(_activity,_platformTencent,_shareParam,_type,mHandler,from);
        if(shareCallback != null){
            mAdapter.setShareCallback(shareCallback);
        }
        
        mAdapter.setHasShareToFriendsItem(hasShareToFriendsItem);
        mAdapter.setIsShareTopic(_isShareTopic);
        mAdapter.setTopicQRCodeImaUrl(_topicQRCodeImgUrl);
        mAdapter.setPostType(postType, id);
		mGridView.setAdapter(mAdapter);
		
		_popWindow.setOutsideTouchable(true);
		if("3".equals(_type)){
		    _popWindow.setFocusable(true); 
		}
		_popWindow.setBackgroundDrawable(null); 
		_popWindow.setAnimationStyle(R.style.AnimationPopupWindow); 
		// When the activity is finishing, showing, dimming and wiring the cancel button are all
		// skipped, and _isVisible stays false.
		if(!_activity.isFinishing()){
			_popWindow.showAtLocation(_activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			_isVisible = true;
			if(_activity instanceof Activity){
                WindowManager wm = _activity.getWindowManager();
                // Dimming applies only when the inflated view itself carries window layout params.
                // It then sets a 50% dim behind the window and pushes the change with
                // updateViewLayout.
                if(popView.getLayoutParams() instanceof WindowManager.LayoutParams){
                    WindowManager.LayoutParams lp = (WindowManager.LayoutParams)popView.getLayoutParams();
                    lp.dimAmount = 0.5f;
                    lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                    wm.updateViewLayout(popView, lp);
                }
            }
		// Counts a cancel event tagged with the from position before closing.
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ULog.d("sharePopupWindow..............cancelBtn1");
				Properties prop = new Properties();
				prop.put("position", from);
				MtaNewCfg.count(_activity, "v190_share_cancel", prop);
				dismissPopWindow();
			}
		});   
		}
	}
	
	/**
	 * Same flow as the no-argument variant, but anchored to parentView. It forwards only the share
	 * callback, so the adapter keeps its defaults: no friends item, normal mode, empty QR url,
	 * post type 0 and a null id.
	 */
	private void initPopWindow(View parentView){
		View popView = LayoutInflater.from(_activity).inflate(R.layout.share_popupwindow,null);
		
		popView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (_popWindow != null && _popWindow.isShowing()) {
						dismissPopWindow();
					}
				}
			});
		GridView mGridView = (GridView)popView.findViewById(R.id.gv_show_share);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		Button cancelBtn = (Button)popView.findViewById(R.id.share_cancel_btn);
		_popWindow = new PopupWindow(popView, WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT,false);
		SharePopupWindowAdapter mAdapter = new SharePopupWindowAdapter(_activity,_platformTencent,_shareParam,_type,mHandler,from);
		if(shareCallback != null){
		    mAdapter.setShareCallback(shareCallback);
		}
		mGridView.setAdapter(mAdapter);
		
		_popWindow.setOutsideTouchable(true);
		if("3".equals(_type)){
		    _popWindow.setFocusable(true); 
		}
		_popWindow.setBackgroundDrawable(null); 
		_popWindow.setAnimationStyle(R.style.AnimationPopupWindow); 
		if(!_activity.isFinishing()){
			_popWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			_isVisible = true;
			if(_activity instanceof Activity){
                WindowManager wm = _activity.getWindowManager();
                if(popView.getLayoutParams() instanceof WindowManager.LayoutParams){
                    WindowManager.LayoutParams lp = (WindowManager.LayoutParams)popView.getLayoutParams();
                    lp.dimAmount = 0.5f;
                    lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                    wm.updateViewLayout(popView, lp);
                }
            }
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Properties prop = new Properties();
				prop.put("position", from);
				MtaNewCfg.count(_activity, "v190_share_cancel", prop);
				dismissPopWindow();
			}
		});   
		}
	}
	
	/**
	 * Records a page-view event and builds the sheet only when it is not already showing, so
	 * repeated calls while it is open do nothing.
	 */
	public void showPopWindow(){
		if (_popWindow==null||!_popWindow.isShowing()) {
			Properties prop = new Properties();
			prop.put("position", from);
			MtaNewCfg.count(_activity, "v190_shareAll_pv", prop);
			initPopWindow();
		}
	}
	
	/**
	 * Has no showing check, so each call records an event and builds a new window.
	 */
	public void showPopWindow(View parentView){
		Properties prop = new Properties();
		prop.put("position", from);
		MtaNewCfg.count(_activity, "v190_shareAll_pv", prop);
		initPopWindow(parentView);
	}
	
	
	/**
	 * Needs a prior show, since _popWindow stays null until initPopWindow runs.
	 */
	public void dismissPopWindow(){
	    _popWindow.dismiss();
	    _isVisible = false;
	}
	
	/**
	 * Hands the host activity's result to the Tencent platform object created in the constructor.
	 */
	public void qzoneCallBack(int requestCode, int resultCode, Intent data){
		_platformTencent.onActivityResult(requestCode, resultCode, data);
	}

	public boolean isVisible() {
	    return _isVisible;
	}
	
	/**
	 * Also needs an existing window; update applies the focus change to a popup that is already
	 * showing.
	 */
	public void setFocusable(){
	        _popWindow.setFocusable(true);
	        _popWindow.update();
	}
	/**
	 * Read only when the sheet is built, so set it before showPopWindow.
	 */
	public void setShareCallback(ShareCallback _shareCallback) {
        shareCallback = _shareCallback;
    }
}
