/*
 * Screen for writing a post. onCreate reads the account, builds the view and the manager, reads
 * the intent extras and, if the user has a cached draft, asks whether to discard it. onPause saves
 * the draft unless the user left to pick a picture or the post was sent. Every onResume after the
 * first reloads the draft unless the user is back from picking a picture. A result for request
 * 1000 passes the created entity back to the caller, clears the draft and finishes. isSendSuccess
 * is set from PostIndexLogic once a post succeeds.
 */
package com.obrabex.apps.guimiquan.post;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.util.StatusBarUtil;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.util.SwitchLogger;

/**
 * 发帖界面
 **/
public class PostIndexActivity extends BaseActivity {
	private final String LOG_TAG = PostIndexActivity.class.getSimpleName();

	protected boolean isSendRequest = false;
	/**
	 * Set to true by PostIndexLogic after a successful post, so that onPause stops saving a draft
	 * that was just deleted.
	 */
	protected boolean isSendSuccess = false;
	/**
	 * Trimmed value of the "post_add_type" extra, or an empty string when the extra is absent.
	 */
	protected String  postTypeId = "";
	
	private Account account      = null;
	private PostIndexView indexView = null;
	private PostIndexMgr  indexMgr  = null;


	/**
	 * Lets onResume skip the call that follows onCreate, where the cached draft has already been
	 * handled.
	 */
	private boolean isFirst       = true;
	private boolean fromBusiness  = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The account must be set before initGetIntent, which reads its uid.
		initLoginData();

		indexView = new PostIndexView(this);
		// The manager is built before initGetIntent because that method reads the cache through
		// indexMgr.
		indexMgr  = new PostIndexMgr(this,indexView);
		initGetIntent();
		setContentView(indexView.getView());
		indexView.initKeyboard();
		
	}

	@Override
	protected void setStatusBarColor() {
		StatusBarUtil.setColorLollipop(this, getResources().getColor(R.color.title_bar_bg));
	}
	
	private void initGetIntent(){
		Intent intent = getIntent();
		postTypeId    = intent.getStringExtra("post_add_type");
		postTypeId    = (null == postTypeId? "" : postTypeId.trim());
		fromBusiness  = intent.getBooleanExtra("post_add_from_business",false);

		SwitchLogger.d(LOG_TAG,LOG_TAG + " postTypeId=" + postTypeId + ",fromBusiness="+fromBusiness);
		// getCacheEntity also re-initialises the shared cache queue for this user.
		PostEntity cache = indexMgr.getCacheData().getCacheEntity(this, account.getUid());

		if(cache!=null){
			createDeleteCacheDialog();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		initLoginData();

		if(isFirst){
			isFirst = false;
			return;
		}
		
		// Coming back from picking a picture only clears the flag. Any other resume reloads the
		// draft and switches back to the input button if the more-layout is showing.
		if(!indexMgr.isClickPic()){
			indexMgr.initCacheData();
			if (null != indexView && indexView.isShowMoreLayout()){
				indexView.selectedInputBtn();
			}
		}else{
			indexMgr.setClickPic(false);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The draft is saved on every pause except when leaving to pick a picture or after a
		// successful send.
		if(!indexMgr.isClickPic() && !isSendSuccess){
			indexMgr.savePostCacheData();
		}

		if(null != indexView){
			if(isFinishing()){
				return;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initLoginData(){
		account   = LoginBusiness.getInstance().getAccount();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request 1000 with RESULT_OK, the "postEntity" extra (null if absent) is returned
		// under "post_topic_entity_key", the draft is cleared and the screen finishes. All other
		// results go to indexMgr.
		if(requestCode == 1000 && resultCode == RESULT_OK){
			BaseItemEntity postEntity = null;
			if(data!=null && data.getExtras()!=null){
				postEntity = (BaseItemEntity) data.getSerializableExtra("postEntity");
			}
			Intent postIntent = new Intent();
			Bundle  bundle    = new Bundle();
			bundle.putSerializable("post_topic_entity_key", postEntity);
			postIntent.putExtras(bundle);
			setResult(RESULT_OK,postIntent);
			if (indexMgr.getCacheData() != null) {
				indexMgr.deleteCache();
			}
			finish();
			return;
		}
		if(indexMgr != null){
			indexMgr.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void finish() {
		KPSwitchConflictUtil.hidePanelAndKeyboard(indexView.getPanelLayout());
		indexView.hideSelectedPicLayout();
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			KPSwitchConflictUtil.hidePanelAndKeyboard(indexView.getPanelLayout());
			// Back first closes the face layout or the selected-picture layout and returns false
			// without finishing. Because of the short-circuit, the picture layout is tried only
			// when hideFaceLayout returned false.
			if(indexView.hideFaceLayout() || indexView.hideSelectedPicLayout()){
				return false;
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	//提示发帖缓存
	private void createDeleteCacheDialog() {
		// OK re-reads the cache and deletes that draft's files and queue entry, closing the dialog
		// in every case. Cancel keeps the draft and loads it through initCacheData.
		GmqAlertDialog dialog = new GmqAlertDialog(this,this.getString(R.string.post_cache_clear_cache),"确 定","取消",new GmqAlertDialog.Callback() {
			
			@Override
			public boolean onOk() {
				if(indexMgr != null){
					PostEntity cache = indexMgr.getCacheData().getCacheEntity(PostIndexActivity.this,account.getUid());
					if(cache == null){
						return true;
					}
					indexMgr.getCacheData().deleteCache(cache);
				}
				return true;
			}
			
			@Override
			public void onCancel() {
				if(indexMgr != null){
					indexMgr.initCacheData();
				}
			}
		});
		// Not cancellable, so the user must pick one of the two buttons.
		dialog.setCancelble(false);
		dialog.show();
	}
}
