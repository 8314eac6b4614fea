/*
 * Lets the user write the content of a topic and attach a single picture before the next step.
 * onCreate calls initView, which calls initData to read the create flag, the type id and a
 * TopicNextEntity from the intent; without an entity the screen shows a tip and closes. With one,
 * it builds TopicEditLogic, loads any existing image, starts a 140-character counter, sets the
 * image picker listener and fills location fields into that same entity. The next button trims the
 * content into the entity and passes it to TopicEditLogic, and the sort screen opened with code
 * 1002 later hands back a MainEntity that is returned to this screen's caller.
 */
package com.obrabex.apps.guimiquan.topic;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.entity.MainEntity;
import com.obrabex.apps.guimiquan.dialog.BottomListDialog;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.post.PostModel;
import com.obrabex.apps.guimiquan.post.common.PostLogic;
import com.obrabex.libs.common.task.CachedImageLoader;
import com.obrabex.libs.common.ui.MaxInputTextWatcher;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.imageLoader.ImageLoader;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;
import com.obrabex.libs.smile.SmileEditText;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TopicEditActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener{
	
	/**
	 * Keys read from the launching intent in initData.
	 */
	public static final String TOPIC_ENTITY_KEY = "topicEntity";
    public static final String TOPIC_IS_CREATE_TOPIC_KEY = "is_create_topic";
    public static final String TOPIC_TYPE_ID_KEY = "topic_type_id";
	
	private static final String TAG = TopicEditActivity.class.getSimpleName();
	//话题名称
	private TextView _topicName;
	//返回按钮
	private ImageButton _backBtn;
	//话题内容编辑框
	private SmileEditText _editText;
	// 剩余限制字符数
	private TextView _limitNum;	
	//添加图片按钮（可用于贴实景图）
	private RelativeLayout _addPicLayout;
	//添加图片背景（用于添加贴实景图后将其设为背景）
	private ImageView _addPicImg;
	//添加图片
	private ImageView _addPicIcon;
	//添加图片文本（“实景图”）
	private TextView _addPicText;
	/**
	 * The code here keeps at most one path: it is cleared before a saved image is added, and
	 * back() counts it as unsaved work.
	 */
	private List<String> imagePathList = new ArrayList<String>();
	private WebCache _webCache;
    //图片加载器
    private ImageLoader _imageLoader;
    private CachedImageLoader _cacheImageLoader;
    private TextView _createTopicTips = null;
    //话题下一页实体
    private TopicNextEntity _topicNextEntity;
    //是否为创建话题
    private boolean isCreateTopic = false;
    private String topicTypeId = "";
    /**
     * Created only when the intent carries an entity; nextValidate relies on it.
     */
    private TopicEditLogic topicLogic = null;
    
    public String getTopicTypeId(){return topicTypeId;}
    /**返回图片列表(只有一个)
     */
    public List<String> getImagePathList() {return imagePathList;}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_edit);	
		// Emptied on each creation so back() and deleteTempTopicImg see no stale path.
		imagePathList.clear();
		//初始化控件
		initView();
	}
	
	/**
     * 初始化页面
     */
    private void initView() {
    	//话题名称
    	_topicName = (TextView) findViewById(R.id.topic_edit_name);
    	//返回按钮
    	_backBtn = (ImageButton) findViewById(R.id.topic_edit_title_btn_back);
    	//下一步按钮
    	ImageButton _nextBtn = (ImageButton) findViewById(R.id.topic_edit_title_btn_next);
    	//话题内容编辑框
    	_editText = (SmileEditText) findViewById(R.id.topic_edit_editText);
    	//剩余限制字符数
    	_limitNum = (TextView) findViewById(R.id.topic_edit_limit_tips_text);
    	//贴实景图按钮
    	_addPicLayout = (RelativeLayout) findViewById(R.id.topic_edit_add_pic_layout);
    	//贴实景图背景图
    	_addPicImg = (ImageView) findViewById(R.id.topic_edit_local_pic_img);
    	//贴实景图上的“+”号
    	_addPicIcon = (ImageView) findViewById(R.id.topic_edit_add);
    	//贴实景图文本（文本：“实景图”）
    	_addPicText = (TextView) findViewById(R.id.topic_edit_local_pic_text);
    	//创建话题提示
    	_createTopicTips = (TextView) findViewById(R.id.topic_edit_tips_text);
    	// Touching the header or the content area hides the soft keyboard through onTouch.
    	RelativeLayout editHeadLayout = (RelativeLayout) findViewById(R.id.topic_edit_head);
    	RelativeLayout editContentLayout = (RelativeLayout) findViewById(R.id.topic_edit_content_layout);
    	editHeadLayout.setOnTouchListener(this);
    	editContentLayout.setOnTouchListener(this);
    	_addPicLayout.setOnClickListener(this);
    	_backBtn.setOnClickListener(this);
    	_nextBtn.setOnClickListener(this);
    	//数据初始化
    	initData();
    }
    
    /**
     * 数据初始化
     */
    private void initData(){
    	_imageLoader = new ImageLoader(this);
    	_cacheImageLoader = new CachedImageLoader();
    	_webCache = WebCacheCfg.getInstance().getWebCache(this, "type_cache_post_small_img");
    	Intent intent = getIntent();
    	isCreateTopic = intent.getBooleanExtra(TOPIC_IS_CREATE_TOPIC_KEY, false);
    	topicTypeId = intent.getStringExtra(TOPIC_TYPE_ID_KEY);
    	// A missing extra becomes "" so nextValidate can call equals on it without a null check.
    	topicTypeId = topicTypeId == null ? "" : topicTypeId.trim();
    	SwitchLogger.d(TAG, TAG + " initData topicTypeId：" + topicTypeId);
    	_topicNextEntity = (TopicNextEntity) intent.getSerializableExtra(TOPIC_ENTITY_KEY);
    	//如果是创建话题，显示创建话题提示
    	if (isCreateTopic) {
    		_createTopicTips.setVisibility(View.VISIBLE);
    	} else {
    		_createTopicTips.setVisibility(View.GONE);
    	}
    	// Without an entity the screen finishes and the rest is skipped, so topicLogic is never
    	// created.
    	if (_topicNextEntity == null) {
    		Tip.show(this, "网络错误，请重试~");
        	finish();
    	} else {
    		topicLogic = new TopicEditLogic(this.isCreateTopic,this);
    	
	    	if (_topicNextEntity != null) {
	    		// Only the first image URL is shown, as the background of the add-picture area.
	    		if (_topicNextEntity.getTopicImgList() != null && _topicNextEntity.getTopicImgList().size() > 0) {
	    			setWebCacheImage(_addPicLayout, _topicNextEntity.getTopicImgList().get(0));
	    		}
	    	}
	    	if (_topicNextEntity != null && _topicNextEntity.getContent() != null) {
	    		// The counter starts at 140 minus the existing content length, so 20 characters
	    		// show 120.
	    		_limitNum.setText((140 - _topicNextEntity.getContent().length()) + "");
	    	} else {
	    		_limitNum.setText(140 + "");
	    	}
	    	_topicName.setText("#" + _topicNextEntity.getTitle() + "#");
	    	// 设置编辑框默认数据
	    	_editText.setText(_topicNextEntity.getContent());
	    	// Caps input at 140; each change shows maxLen minus the current length, and reaching
	    	// the cap shows a tip.
	    	MaxInputTextWatcher textWatcher = new MaxInputTextWatcher(_editText,
	    			140,new MaxInputTextWatcher.Callback() {
	    				@Override
	                    public void onTextChanged(String currentStr, int maxLen) {
	                        SwitchLogger.d(TopicEditActivity.TAG, "currentStr:" + currentStr + ",maxLen:"+ maxLen);
	                        _limitNum.setText(String.valueOf(maxLen - currentStr.length()));
	                    }
					@Override
					public void onMaxInputReached(int maxLen) {
                        SwitchLogger.d(TAG, "maxLen:" + maxLen);
                        Tip.show(TopicEditActivity.this, R.string.post_surpass_limit);
					}
	    	});
	 	    _editText.addTextChangedListener(textWatcher);
	 	    _imageLoader.setListener(new TopicImageLoadListener());
	 	   // Runs after the entity is known, because locationSuccess writes address fields into
	 	   // it.
	 	   initLocation();
    	}
    }
    
    /**
     * 点击事件
     */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		// 返回按钮 
		case R.id.topic_edit_title_btn_back: 
			// In create mode the button goes through back(), which may ask before leaving;
			// otherwise it closes at once.
			if (isCreateTopic) {
				back();
			} else {
				finish();
			}
			break;
		// 下一步按钮
		case R.id.topic_edit_title_btn_next:
			ActivityUtil.hideInputPanel(this);
			nextValidate();
			break;
		// 添加图片
		case R.id.topic_edit_add_pic_layout:
			showDialog();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key always goes through back() and is consumed by returning true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 返回上一页
	 */
	private void back() {
		// Confirms only when creating and either trimmed text or a chosen image would be lost.
		if (isCreateTopic &&(!_editText.getText().toString().trim().equals("")  
				|| imagePathList.size() > 0)) {
			backDialog();
		} else {
			finish();
		}
	}
	
	/**
	 * 下一步验证
	 */
	private void nextValidate() {
		// The type id from the intent overrides the entity's own only when it is non-empty.
		if (!topicTypeId.equals("")) {
			_topicNextEntity.setTypeId(topicTypeId);
		}
		_topicNextEntity.setContent(_editText.getText().toString().trim());
		topicLogic.nextTopicValidate(this, _topicNextEntity);
	}
	
    /**
     * 下一步按钮事件
     */
	public void startTopicNextActivity(TopicNextEntity topicNextEntity) {
		// Request code 1002 is the one onActivityResult forwards back to this screen's caller.
		Intent intent = new Intent(this, TopicSortTypeActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("topic_add_entity_key", topicNextEntity);
		bundle.putBoolean("topic_iscreate_key", isCreateTopic);
		intent.putExtras(bundle);
		startActivityForResult(intent,1002);
	}
	private void showDialog() {
        List<String> btnTextList = new ArrayList<String>();
        
        Resources res = getResources();
        btnTextList.add(res.getString(R.string.dialog_menu_camera));
        btnTextList.add(res.getString(R.string.dialog_menu_pic));
        new BottomListDialog(this, btnTextList, new BottomListDialog.Callback(){
             @Override
             public void onClick(int index) {
                 // Index 0 takes a photo with the camera, index 1 picks a local one; both pass
                 // true to the loader.
                 switch(index){
                 case 0:
                     _imageLoader.takeAndCutPhotoFromCamera(true);
                     break;
                 case 1:
                     _imageLoader.chooseAndCutPhotoFromLocal(true);
                     break;
                 }
             }
             @Override
             public void onCancel() {
                  SwitchLogger.d(TAG, "bottom btn, cancel");
             }
            
        }).show();
    }

	
	 /**
	 *选择图片回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result first goes to the image loader, which handles camera and gallery returns
		// and then reports through TopicImageLoadListener.
		_imageLoader.onActivityResult(requestCode, resultCode, data);
		SwitchLogger.d(TAG, TAG + " onActivityResult requestCode：" + requestCode + ",resultCode：" + resultCode);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1002:
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The MainEntity from the sort screen is passed on unchanged as this screen's
					// result before it closes.
					MainEntity mainEntity = (MainEntity) data.getSerializableExtra("mainEntity");
					bundle.putSerializable("mainEntity", mainEntity);
					intent.putExtras(bundle);
					setResult(RESULT_OK,intent);
					finish();
					break;
			}
		}
	}
	
	/** 
	 * 隐藏或显示添加实景图按钮图片
	 * @param isHide true：隐藏，false：显示
	 */
	private void hideOrDisplay(boolean isHide) {
		SwitchLogger.d(TAG, "isHide:" + isHide);
		// true makes the background image and the label invisible and the icon visible; false
		// reverses this and removes the icon from layout.
		if (isHide) {
			_addPicImg.setVisibility(View.INVISIBLE);
			_addPicText.setVisibility(View.INVISIBLE);
			_addPicIcon.setVisibility(View.VISIBLE);
		} else {
			_addPicImg.setVisibility(View.VISIBLE);
			_addPicText.setVisibility(View.VISIBLE);
			_addPicIcon.setVisibility(View.GONE);
		}
	}
	
	public void deleteTempTopicImg() {
		// Deletes the saved temporary image through PostModel only when a path was recorded.
		if (imagePathList.size() > 0) {
			PostModel postModel = PostModel.initPostModel();
			postModel.deleteFile(imagePathList.get(0), null, 0);
		}
	}
		
	/**
	 * 设置WebCache下载图片
	 * @param mLayout 显示图片的RelativeLayout
	 * @param url 图片URL地址
	 */
	private void setWebCacheImage(final RelativeLayout mLayout, String url) {
		// On success the bitmap becomes the layout background; progress and failure are ignored,
		// leaving the placeholder.
		_cacheImageLoader.loadImage(url, _webCache, new CachedImageLoader.Callback() {
            @Override
            public void onSucc(String url, Bitmap bitmap) {
                SwitchLogger.d(TopicEditActivity.TAG, "load image success");
    			mLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
    			hideOrDisplay(true);
            }

            @Override
            public void onProgress(String url, int progress) {
            }

            @Override
            public void onFail(String url) {
            }
        });
	}
	
	private void backDialog() {
		new GmqAlertDialog(this, 
				getString(R.string.topic_tips_content), "确定", "取消",
				new GmqAlertDialog.Callback() {
					@Override
					public boolean onOk() {
						finish();
						// Returning true follows the dialog's callback contract after the screen
						// is closed.
						return true;
					}

					@Override
					public void onCancel() {
					}
				}).show();
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		// Hides the keyboard on touch down and returns false so the touch still reaches other
		// handlers.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			ActivityUtil.hideInputPanel(this);
		}
		return false;
	}
	
	private final void initLocation() {
        LocationManager locationMgr = LocationManager.getInstance();
        locationMgr.init(getApplicationContext());
        // A cached last location is used at once; otherwise an asynchronous locate is started and
        // its callbacks do nothing once the screen is finishing.
        VLocation location = locationMgr.getLastLocation();
        
        if (location != null) {
            locationSuccess(location);
            
        } else {
            locationMgr.locate(new LocationManager.CallBack(){
                @Override
                public void onSucc(VLocation location) {
                    if (TopicEditActivity.this == null || TopicEditActivity.this.isFinishing()) {
                        return;
                    }
                    
                    locationSuccess(location);
                }
    
                @Override
                public void onFail() {
                    if (TopicEditActivity.this == null || TopicEditActivity.this.isFinishing()) {
                        return;
                    }
                }
            });
        }
    }
	
	private class TopicImageLoadListener implements ImageLoader.ImageLoadListener {
		@Override
		public void onSuccess(File f) {
			// The picked image is scaled to the screen width by half of it, so a width of 1080
			// gives 1080x540.
			Display display = getWindowManager().getDefaultDisplay();
			SwitchLogger.d(TAG,"get bitmap success" + display.getWidth() + "  " + display.getHeight());
			int screenWidth = display.getWidth();
			TopicEditActivity.this.hideOrDisplay(true);
			Bitmap fitBitmap = BitmapUtil.getSuitableBitmap(f);
			Bitmap compressBitmap = BitmapUtil.compressBitmapByResolution(fitBitmap, screenWidth, screenWidth/2);
			String path = PostLogic.getTopicTmpIconFilePath(TopicEditActivity.this);
			boolean result = BitmapUtil.saveBitmapToFile(compressBitmap, path);
			// The path is recorded only if the save succeeded, yet the bitmap is shown as the
			// background either way.
			if (result) {
				imagePathList.clear();
				imagePathList.add(0, path);
			}
			Drawable mDrawable = new BitmapDrawable(compressBitmap);
			_addPicLayout.setBackgroundDrawable(mDrawable);
		}

		@Override
		public void onFailed(String msg) {
			Tip.show(TopicEditActivity.this, R.string.change_icon_fail);

		}
	}
	
    private void locationSuccess(VLocation location) {
    	// Incomplete location data leaves the entity unchanged.
    	if (!location.isSucc()) {
            SwitchLogger.d(TAG, "have not got all location data");            
            return;
        }
        
        // Null parts become "", so city "X" with no district gives the address "X"; setCity below
        // still receives the raw value.
        String city = location.getCity() == null ? "" : location.getCity();
        String district = location.getDistrit() == null ? "" : location.getDistrit();
        String adr = city + district;
        SwitchLogger.d(TAG, TAG + " address :" + adr + ",location："  + location.getLon() + "_" + location.getLat());
        _topicNextEntity.setAddress(adr);
        _topicNextEntity.setCity(location.getCity());
        // Latitude and longitude are stored as strings by concatenation with "".
        _topicNextEntity.setLat(location.getLat() + "");
        _topicNextEntity.setLng(location.getLon() + "");
    }
}
