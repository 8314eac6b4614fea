/*
 * Runs the post-composing screen. onCreate reads the logged-in account and the intent extras
 * (source, post type, topic, picture path, sticker), builds a ThreadsIndexView, and hands that
 * same view to a ThreadsIndexMgr, which does the work behind it. initData then picks a layout by
 * type and checks for a cached draft for this user and type. If a draft exists, a dialog that
 * can't be dismissed asks whether to discard it. onPause saves the draft and each later onResume
 * reloads it, except around a picture pick. Topic picks (request 1006) are handled here and every
 * other result goes to the manager.
 */
package com.obrabex.apps.guimiquan.threads;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.util.SwitchLogger;

//主要是发帖页入口，有topicTitle 上一页没有标明topicTitle就是自由添加
public class ThreadsIndexActivity extends BaseActivity {
	private final String LOG_TAG = ThreadsIndexActivity.class.getSimpleName();
	public static final String THREADS_FROM_KEY = "post_from_key";
	public static final String THREADS_PICTURE_PATH_KEY = "threads_picture_path_key";
	public static final String THREADS_TOPIC_TITLE_KEY = "threads_topic_title_key";
	public static final String THREADS_TYPE_KEY="threads_type_key";
	public static final String THREADS_TOPIC_ID_KEY="threads_topic_id_key";
	protected String topicTitle = null;
	protected boolean isSendSuccess = false;
	protected String imgFilePath="";
	protected String topicId;// 话题ID
	protected String stickerId="";
	protected String stickerName="";
	private  int threadsFrom= 0;
	private  int threadsType=2;
	public static final int THREADS_FROM_VALUE_NORMAL = 0;
	public static final int THREADS_FROM_VALUE_MAIN = 1;
	public static final int THREADS_FROM_VALUE_TOPIC_DETAIL = 2;
	public static final int THREADS_FROM_VALUE_STICKER_GATHER = 3;
	public static final String THREADS_STICKER_ID_KEY = "threads_sticker_id";
	public static final String THREADS_STICKER_NAME_KEY = "threads_sticker_name";
	private Account account = null;
	
	private ThreadsIndexView indexView = null;
	private ThreadsIndexMgr indexMgr = null;
	
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initData, which calls account.getUid() for the cache lookup;
		// initGetIntent must run before the view and manager are built because both take
		// threadsType.
		initLoginData();
		initGetIntent();
		
		indexView = new ThreadsIndexView(this, threadsType);

		indexMgr = new ThreadsIndexMgr(this, indexView , threadsFrom , threadsType);
		initData();
		setContentView(indexView.getView());
	}
	private void initGetIntent() {
		Intent intent=getIntent();
		threadsFrom = intent.getIntExtra(THREADS_FROM_KEY, THREADS_FROM_VALUE_NORMAL);
		// Topic title and id come from the intent only for a topic-detail source; otherwise they
		// stay null until a topic is picked through request 1006.
		if(threadsFrom == THREADS_FROM_VALUE_TOPIC_DETAIL){
		    topicTitle=intent.getStringExtra(THREADS_TOPIC_TITLE_KEY);
		    topicId=intent.getStringExtra(THREADS_TOPIC_ID_KEY);
		}
		
		  // Defaults to 2 when the extra is absent; the type chooses both the layout and the cache
		  // slot.
		  threadsType=intent.getIntExtra(THREADS_TYPE_KEY,2);
		  imgFilePath = (String) intent
	                .getStringExtra(THREADS_PICTURE_PATH_KEY);
		  stickerId =(String)intent.getStringExtra(THREADS_STICKER_ID_KEY);
		  stickerName= (String)intent.getStringExtra(THREADS_STICKER_NAME_KEY);
		SwitchLogger.d(LOG_TAG, "ThreadsIndexActivity threadsFrom="+threadsFrom+",imgFilePath ="+imgFilePath); 
	}
	
	private void initData() {
	    if(threadsFrom == THREADS_FROM_VALUE_TOPIC_DETAIL){
            indexView.hideThreadsTopicLayout();
        }
		// Only types 2, 3 and 4 get a layout call; for example, type 5 falls through with no
		// layout change.
		switch (threadsType) {
		case 2:
		    indexView.showNormalLayout();
			break;
		case 3:
		    indexView.showVoteLayout();
			break;
		case 4:
			// For type 4 the keyboard starts hidden and the window resizes around it once it
			// opens.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
					|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			indexView.showPictureTypeLayout();
			indexView.showStickerGather(stickerName);
			break;
		}
		// When a draft is found, the intent's picture isn't applied here; onOk applies it after
		// the draft is discarded.
		ThreadsEntity temPostEntity = indexMgr.getCacheData().getCacheEntity(this, account.getUid(),threadsType);
		if (temPostEntity != null) {
		    createDeleteCacheDialog();
		} else {
			if( threadsType== 4){
				if (!TextUtils.isEmpty(imgFilePath)) {
					indexMgr.setPictureImg(imgFilePath);
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (threadsFrom == THREADS_FROM_VALUE_MAIN) {
			MtaNewCfg.count(this, "v190_guimi_post_pv");
		}
		initLoginData();
		// The first onResume follows onCreate, where initData has already dealt with the cache, so
		// only later resumes reload the draft.
		if (isFirst) {
			isFirst = false;
		} else {
			// Returning from anything other than a picture pick reloads the draft that onPause
			// saved.
			if (!indexMgr.isClickPic()) {
				indexMgr.initCacheData();
				if (indexView != null) {
					boolean isVisible = indexView.isShowMoreLayout();
					if (isVisible) {
						indexView.selectedInputBtn();
					}
				}
			} else {
				// After a picture pick the flag is cleared; if a topic search was started and the
				// more panel is hidden, the keyboard reopens after a 150 ms delay.
				indexMgr.setClickPic(false);
				if(!indexView.isShowMoreLayout()){
					if(indexMgr.isStartSearchTopic()){
						indexMgr.setStartSearchTopic(false);
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								indexView.showInputSoft();
							}
						}, 150);
					}
					
				}
			}
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The draft is saved on every pause except during a picture pick or once isSendSuccess is
		// set.
		if (!indexMgr.isClickPic() && !isSendSuccess) {
			indexMgr.savePostCacheData();
		}
		// Skipped while finishing, because finish() hides the keyboard itself.
		if(indexView != null && !isFinishing()){
			indexView.hideInputSoft();
		}
		
	}
	
	private void initLoginData() {
		LoginBusiness loginBusiness = new LoginBusiness(this);
		account = loginBusiness.getAccount();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A 1006 result that isn't RESULT_OK goes to the manager like any other result.
		if (requestCode == 1006 && resultCode == RESULT_OK) {// 选择话题
			topicTitle = (String) data.getStringExtra("topic_title");
			topicId = data.getStringExtra("topic_id");
			indexView.setThreadsTopicText(topicTitle);
		} else {
			if (indexMgr != null) {
				indexMgr.onActivityResult(requestCode, resultCode, data);
			}

		}
	}
	
	@Override
	public void finish() {
		indexView.hideInputSoft();
		indexView.hideSelectedPicLayout();
		super.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first closes an open face panel or picture panel; only when neither was open
			// does the screen finish, and otherwise ret stays false.
			if (!indexView.hideFaceLayout(false) && !indexView.hideSelectedPicLayout()) {
				this.finish();
				ret = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
	
	/**
	 * OK deletes the cached draft and applies the intent's topic and picture; cancel loads the
	 * draft through initCacheData. Because the dialog can't be dismissed, one of the two always
	 * runs.
	 */
	private void createDeleteCacheDialog() {
		GmqAlertDialog alertDialog = new GmqAlertDialog(this, this.getString(R.string.post_tips_delete_cache), "确 定", "取消", new GmqAlertDialog.Callback() {
			
			@Override
			public boolean onOk() {
				if (indexMgr != null) {
					ThreadsEntity temPostEntity = indexMgr.getCacheData().getCacheEntity(ThreadsIndexActivity.this, account.getUid(),threadsType);
					// If the draft has gone by now, onOk returns without setting the topic text or
					// the picture.
					if (temPostEntity == null) {
						return true;
					}
					indexMgr.getCacheData().deleteCache(temPostEntity);
				}
				indexView.setThreadsTopicText(topicTitle);
				indexMgr.setPictureImg(imgFilePath);
				return true;
			}
			
			@Override
			public void onCancel() {
				if (indexMgr != null) {
					indexMgr.initCacheData();
				}
			}
		});
		alertDialog.setCancelble(false);
		alertDialog.show();
	}
}
