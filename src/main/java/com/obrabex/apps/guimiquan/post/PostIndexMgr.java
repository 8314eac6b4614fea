/*
 * Drives the post-composing screen: it keeps the chosen picture paths behind a grid adapter, opens
 * the photo wall and feeds compressed results back into the grid, restores and saves a per-user
 * draft, and validates and submits the post. Picture state lives in fileList, which ends with an
 * empty-string entry whenever isAddPic is true; the grid shows that entry as the add-picture cell.
 * selectPicSuccess and deleteData strip that entry, rebuild the list, then re-append it while
 * below the picture limit. Submission runs through postNextClick, which goes straight to
 * PostIndexLogic without pictures, or first asks PostModel to verify the content when pictures are
 * attached.
 */
package com.obrabex.apps.guimiquan.post;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.LocalPicMgr;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.photowall.PhotoWallHelper;
import com.obrabex.apps.guimiquan.post.common.DialogGridPicShow;
import com.obrabex.apps.guimiquan.post.common.PostCommonCallbacks;
import com.obrabex.apps.guimiquan.post.common.PostCommonModel;
import com.obrabex.apps.guimiquan.post.common.PostCommonPictureWall;
import com.obrabex.apps.guimiquan.post.common.PostConstant;
import com.obrabex.apps.guimiquan.post.common.PostPicGridViewAdapter;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.FileUtil;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PostIndexMgr{
	
	private final String TAG = PostIndexMgr.class.getSimpleName();
	private PostIndexActivity activity = null;
	private PostIndexView indexView = null;
	private PostEntity entity = null;
	/**
	 * Time in milliseconds of the last submit that passed validation; postNextClick uses it to
	 * drop submits less than 3000 ms apart.
	 */
	private long beforeTime = 0;
	/**
	 * Backing list of the grid adapter, so every change here needs notifyDataSetChanged to reach
	 * the screen.
	 */
	private List<String> fileList = null;
	/**
	 * Scratch buffer used while rebuilding fileList; the rebuild paths clear it when they finish.
	 */
	private List<String> tempList = null;
	private PostCacheData cacheData = null;
	private PostPicGridViewAdapter picAdapter = null;
	private LoginBusiness loginBusiness = null;
	private Account account = null;
	/**
	 * True when the last entry of fileList is the empty add-picture placeholder rather than a real
	 * path.
	 */
	public boolean isAddPic = false;
	/**
	 * Set to true each time the photo wall is opened from this class.
	 */
	private boolean isClickPic = false;
	/**
	 * Compresses picked images and reports each result to CompressCallback.
	 */
	private PostCommonPictureWall pictureWall = null;
	
	/**
	 * The lists must exist before initAdapterView, because the adapter is built around fileList
	 * itself.
	 */
	public PostIndexMgr(PostIndexActivity activity, PostIndexView view) {
		this.activity = activity;
		this.indexView = view;
		this.fileList = new ArrayList<String>();
		this.tempList = new ArrayList<String>();
		this.pictureWall = new PostCommonPictureWall(this.activity, new CompressCallback());
		this.initAdapterView();
		this.postAddLocalPicBtnClick();
		this.postSubmmitBtnClick();
	}
	
	public PostCacheData getCacheData() {
		return this.cacheData;
	}
	
	public void setClickPic(boolean isClickPic) {
		this.isClickPic = isClickPic;
	}
	
	public boolean isClickPic() {
		return this.isClickPic;
	}
	
	private void initAdapterView(){
		// cacheData is created here, so initCacheData and savePostCacheData depend on the
		// constructor having run.
		cacheData = PostCacheData.initPostCache();
		picAdapter = new PostPicGridViewAdapter(activity, fileList, new DeleteTempImgFileCallback());
		this.indexView.getPicGridView().setAdapter(picAdapter);
		this.indexView.getPicGridView().setOnItemClickListener(new PicGridviewItemListener());
	}
	
	private void postAddLocalPicBtnClick(){
		this.indexView.getLocalPicImgBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!FileUtil.isSDCardReady()) {
					Tip.show(activity, "请插入SD卡");
					return;
				}
				// Requires at least 10 MiB (10485760 bytes) of free external storage before
				// picking pictures.
				if (DeviceInfo.getExternalAvailableSize() < 10485760L) {
					Tip.show(activity, "没有足够的存储空间");
					return;
				} 
				KPSwitchConflictUtil.showPanel(indexView.getPanelLayout());
				indexView.showSelectedPicLayout();
				indexView.hideFaceLayout();
				// A full list with no placeholder means the limit is reached, so only the tip is
				// shown.
				if(fileList.size() == PostConstant.POST_PIC_MAX_NUM && !isAddPic){ 
					Tip.show(activity, R.string.post_pic_max_nine);
					return;
				}
				// With pictures and a placeholder already shown, the button only opens the panel;
				// further pictures are added through the placeholder cell in the grid.
				if(fileList.size() > 0 && fileList.size() <= PostConstant.POST_PIC_MAX_NUM && isAddPic){
					return;
				}
				isClickPic = true;
				startPhotoWall();
			}
		});
	}
	
	private void postSubmmitBtnClick() {
		this.indexView.getPostSubmitImageButton().setOnClickListener(new OnSubmitClick());
	}
	
	@SuppressWarnings("unchecked")
	public void postNextClick() {
		this.initLoginData();
		
		String postConent =  this.indexView.getSmileText();
		// The minimum is checked on the untrimmed text, while the 5000 maximum below is checked on
		// the trimmed text.
		if(postConent.length() < 5){
			Tip.show(this.activity, R.string.post_content_too_short);
			return;
		}
		
		if(postConent.trim().length() > 5000) {// 文本长度不能超过5000字
			Tip.show(this.activity, R.string.post_content_too_long);
			return;
		}
		
		if(!this.loginBusiness.isLogon()) {
			Tip.show(this.activity, R.string.post_need_login);
			return;
		}
		
		if(this.entity == null) {
			this.entity = new PostEntity();
		}
		String isAnonmy = this.indexView.getAnonmyCheckBox().isChecked()? "1" : "0";
		this.entity.setAnoymous(isAnonmy);
		this.entity.setPostContent(postConent.trim());
		this.entity.getFilePathList().clear();
		// A copy is used so the placeholder can be dropped for submission without changing the
		// grid's list.
		List<String> clone = new ArrayList<String>();
		clone.addAll(this.fileList);
		if(this.isAddPic&& clone.size() > 0) {
			clone.remove(clone.size() - 1);
		}
		this.entity.setFilePathList(clone);
		
		long current = System.currentTimeMillis();
		// The throttle returns silently, after the entity has already been filled with the current
		// input.
		if(current - this.beforeTime < 3000) {
			return;
		}
		this.entity.setTypeId(this.activity.postTypeId);
		this.entity.setBusinessType(true);
		this.entity.setTransferAddr(false);
		
		KPSwitchConflictUtil.hidePanelAndKeyboard(indexView.getPanelLayout());
		
		if(TextUtils.isEmpty(this.entity.getTypeId())) {
			Tip.show(this.activity, R.string.post_type_not_chosen);
			return;
		}
		
		if (!NetUtil.isConnected(this.activity)) {
			Tip.show(this.activity, R.string.network_unavailable);
			return;
		} 
		// beforeTime is updated only once every check has passed, so rejected attempts do not
		// start a new 3000 ms window.
		this.beforeTime = current;
		// OnSubmitClick ignores clicks while this flag is set; the verification callbacks below
		// clear it.
		if(this.activity.isSendRequest == false) {
			this.activity.isSendRequest = true;
		}
		if(this.entity.getFilePathList().size() > 0) {
			this.sendContentVerify();
		}else {
			PostIndexLogic.initCommontLogic().submitPost(this.activity, this.entity);
		}
		
	}
	
	private void sendContentVerify() {
		// The loading dialog stays up until one of the callbacks cancels it.
		GmqLoadingDialog.create(activity);
		PostModel.initPostModel().postContentVerify(activity, entity, new PostCommonCallbacks.ThreadsVerifyCallback() {

			@Override
			public void verifysuccess(String content) {
				GmqLoadingDialog.cancel();
				// Results arriving after the activity is gone are dropped.
				if(activity == null || activity.isFinishing())return;
				activity.isSendRequest = false;
				PostIndexLogic.initCommontLogic().submitPost(activity, entity);
			}

			@Override
			public void verifyFail(int code, int waitTime) {
				GmqLoadingDialog.cancel();
				if(activity == null || activity.isFinishing())return;
				activity.isSendRequest = false;
				if(code == 74 ){
					if(waitTime != 0){
						// waitTime is divided by 60 and rounded up, and the tip presents the
						// result as minutes; for example waitTime 125 gives ceil(2.08) = 3. The
						// tip appears only for 1 to 10; other values of code 74 show nothing.
						int seconds = (int)Math.ceil((double)waitTime/60);
						if(seconds > 0 && seconds <= 10  ){
							String content = "你发帖太频繁了还要"+seconds+"分钟才可发送";
							Tip.show(activity, content);
						}
					}
					return;
				}
				// Negative codes are treated as network failures; other codes go to
				// GmqTip.showWithRet.
				if (code < 0) {
					Tip.show(activity, R.string.network_unavailable);
				} else {
					GmqTip.showWithRet(activity, code);
				}
			}
			
		});
	}
	
	private void selectPicFail() {
		Tip.show(this.activity, R.string.post_select_pic_fail);
		// An empty list gets the placeholder, so the grid still offers the add cell after a failed
		// pick.
		if(0 == this.fileList.size()) {
			this.fileList.add("");
			isAddPic = true;
			this.picAdapter.notifyDataSetChanged();
		}
	}
	
	private void selectPicSuccess(String path) {
		// Called once per compressed file; the new path is placed after the real paths and before
		// any new placeholder.
		if(this.isAddPic && this.fileList.size() > 0){
			this.fileList.remove(this.fileList.size() - 1);
		}
		this.tempList.addAll(this.fileList);
		this.tempList.add(path);
		this.fileList.clear();
		this.fileList.addAll(tempList);
		this.tempList.clear();
		
		int picLimitNum = this.fileList.size();
		this.indexView.setPicLimitNum(picLimitNum);
		// For example, with 3 pictures plus the placeholder, adding one gives 4 real paths; the
		// tip says 4 chosen and the limit minus 4 remaining, and the placeholder is appended
		// again.
		if(picLimitNum < PostConstant.POST_PIC_MAX_NUM) {
			picLimitNum = PostConstant.POST_PIC_MAX_NUM - picLimitNum;
			String tipInfo = "已选择" + this.fileList.size() + "张，还可以选择" + picLimitNum + "张图哦";
			this.indexView.setLocalPicAddLimitNum(tipInfo);
			this.fileList.add("");
			this.isAddPic = true;
		} else {
			this.indexView.setLocalPicAddLimitNum("最多仅支持9张图片哦");
			this.isAddPic = false;
		}
		this.picAdapter.notifyDataSetChanged();
	}
	
	private void initLoginData(){
		this.loginBusiness = LoginBusiness.getInstance();
		this.account = this.loginBusiness.getAccount();
	}
	
	public void initCacheData() {
		this.initLoginData();
		// Without a logged-in account, the draft is looked up under an empty user id.
		String userId = "";
		if(this.account != null) {
			userId = this.account.getUid();
		}
		
		PostEntity cachedEntity = this.cacheData.getCacheEntity(this.activity, userId);
		if(cachedEntity == null) {
			return;
		}
		
		this.entity = cachedEntity;
		if(this.entity == null) {
			return;
		}
		
		String typeId = this.entity.getTypeId();
		// An empty cached type id leaves the activity's current postTypeId in place.
		if(!TextUtils.isEmpty(typeId)) {
			this.activity.postTypeId = typeId;
		}
		
		String pcContent = "";
		if(this.entity.getPostContent() == null){
			pcContent = "";
		}else{
			pcContent = this.entity.getPostContent().trim();
		}
		this.indexView.setSmileText(pcContent);
		int maxLeng =  5000;
		int hasLeng = pcContent.length();
		// Remaining characters out of 5000; for example, a 120-character draft shows 4880.
		int unLeng = maxLeng - hasLeng;
		this.indexView.setPostLimitNumText(""+unLeng);
		
		// Any stored value other than "0" checks the anonymous box.
		boolean isChecked = this.entity.getAnoymous().trim().equals("0") ? false : true;
		this.indexView.getAnonmyCheckBox().setChecked(isChecked);
		
		if (this.entity.getFilePathList().size() <= 0) {
			this.isAddPic = false;
			return;
		} 
		
		List<String> clones = new ArrayList<String>();
		// Paths whose files no longer exist are dropped; if none survive, fileList is left as it
		// was.
		for (int index = 0; index < this.entity.getFilePathList().size(); index++) {
			File file = new File(this.entity.getFilePathList().get(index));
			if (file.exists()) {
				clones.add(this.entity.getFilePathList().get(index));
			}
		}
		SwitchLogger.d(TAG, "" + TAG + " init cache data filelist.size："
				+ clones.size());
		if (clones.size() > 0) {
			this.fileList.clear();
			this.fileList.addAll(clones);
			clones.clear();
			int picLimitNum = this.fileList.size();
			this.indexView.setPicLimitNum(picLimitNum);
			if(picLimitNum > 0 && picLimitNum < PostConstant.POST_PIC_MAX_NUM) {
				String tipInfo = null;
				if(picLimitNum == 0) {
					tipInfo = "你还没有选择图片哦";
				} else {
					picLimitNum = PostConstant.POST_PIC_MAX_NUM - picLimitNum;
					tipInfo = "已选择" + this.fileList.size() + "张，还可以选择" + picLimitNum + "张图哦";
				}
				this.indexView.setLocalPicAddLimitNum(tipInfo);
				this.fileList.add("");
				this.isAddPic = true;
			} else if(picLimitNum >= PostConstant.POST_PIC_MAX_NUM) {
				this.indexView.setLocalPicAddLimitNum("最多仅支持9张图片哦");
				this.isAddPic = false;
			}
			picAdapter.notifyDataSetChanged();
		}
	}
	
	@SuppressWarnings("unchecked")
	public void savePostCacheData() {
		if(this.cacheData.getSolidQueue() == null) {
			return;
		}
		String pcContent = this.indexView.getSmileText();
		boolean isChecked = false;
		isChecked = this.indexView.getAnonmyCheckBox().isChecked();
		// This holds when the draft has no real pictures, blank text and no anonymous flag; such a
		// draft is not saved, and any existing cache entry is removed.
		if (this.fileList.size() <= 1 && pcContent.trim().equals("")
				&& !isChecked && (this.isAddPic || this.fileList.size() == 0)) {
			if(this.cacheData.getSolidQueue().size() > 0) {
				this.cacheData.deleteCache(this.entity);
			}
			return;
		}
		
		if(this.entity == null) {
			this.entity = new PostEntity();
		}
		this.entity.setTypeId(this.activity.postTypeId);
		this.entity.setPostContent(pcContent);
		
		String anonmy = isChecked == true ? "1" : "0";
		this.entity.setAnoymous(anonmy);
		
		SwitchLogger.d(TAG, "" + TAG + " save file.size：" + this.fileList.size()
				+ ",isAddPic：" + this.isAddPic);
		// Unlike postNextClick, this removes the placeholder from fileList itself rather than from
		// a copy.
		if(this.isAddPic && this.fileList.size() > 0) {
			this.fileList.remove(this.fileList.size() - 1);
		}
		this.entity.setBusinessType(true);
		this.entity.setFilePathList(this.fileList);
		
		this.cacheData.saveCache(this.entity);
	}
	
	@SuppressWarnings("unchecked")
	private void deleteData(int position){
		// The placeholder is removed first so that position indexes real paths only.
		if(!this.isAddPic || this.fileList.size() <= 0){

		} else {
			this.fileList.remove(this.fileList.size() - 1);
		}
		this.tempList.addAll(fileList);
		// A position past the real paths returns without rebuilding the list.
		if(position >= tempList.size() ){
			return ;
		}
		String fileUrl = tempList.get(position); 
		String tempDir = LocalPicMgr.instance().initDir(activity);
		if(tempDir == null )tempDir = ""; 
		// Only files under the directory from LocalPicMgr are deleted from storage; other paths
		// are just removed from the list.
		if(fileUrl.contains(tempDir)){
			PostCommonModel.getInstance().deleteFile(fileUrl, null, 0);
		}
		tempList.remove(position);
		this.fileList.clear();
		this.fileList.addAll(tempList);
		this.tempList.clear();
		int picLimitNum = this.fileList.size();
		this.indexView.setPicLimitNum(picLimitNum);
		// After a deletion the count is always below the limit, so the placeholder returns; for
		// example, deleting one of 9 leaves 8, the tip says 1 more, and the add cell reappears.
		if(picLimitNum < PostConstant.POST_PIC_MAX_NUM) {
			String tipInfo = null;
			if(picLimitNum == 0) {
				tipInfo = "你还没有选择图片哦";
			} else {
				tipInfo = "已选择" + this.fileList.size() + "张，还可以选择" + (PostConstant.POST_PIC_MAX_NUM - picLimitNum) + "张图哦";
			}
			this.indexView.setLocalPicAddLimitNum(tipInfo);
			this.fileList.add("");
			this.isAddPic = true;
		} 
		this.picAdapter.notifyDataSetChanged();
	}
	
	public void deleteCache(){
		if(this.cacheData == null) {
			return;
		}
		// Uses the current entity, which stays null if no draft was loaded or saved.
		this.cacheData.deleteCache(this.entity);
	}
	
	private void startPhotoWall(){
		   if (!FileUtil.isSDCardReady()) {
				Tip.show(activity, "请插入SD卡");
				return;
			}
			if (DeviceInfo.getExternalAvailableSize() < 10485760L) {
				Tip.show(activity, "没有足够的存储空间");
				return;
			} 
		 // The placeholder is counted in fileList.size(), so one is added back; for example, 3
		 // pictures plus the placeholder allow the limit minus 3.
		 int picNum = PostConstant.POST_PIC_MAX_NUM - fileList.size();
		 if(isAddPic){
			 picNum = picNum + 1;
		 }
		 PhotoWallHelper.openPhotowall(activity, picNum);
	}
	
	public void onActivityResult(int requestCode,int resultCode ,Intent data){
		// Other request codes are ignored; a null or empty selection is handled as a failed pick.
		if(requestCode == 4097){
			ArrayList<String> files = PhotoWallHelper.onActivityResult(requestCode, resultCode, data);
			if(null == files || files.size() <= 0) {
				this.selectPicFail();
				return;
			}
			// Each file that compresses successfully arrives through CompressCallback.
			pictureWall.compressPic( activity.getApplicationContext(), files);
		}
	}
	
	//点击发布按钮
	private class OnSubmitClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Panels and the keyboard are hidden even when a request is already in flight and the
			// click is ignored.
			KPSwitchConflictUtil.hidePanelAndKeyboard(indexView.getPanelLayout());
			indexView.hideFaceLayout();
			indexView.hideSelectedPicLayout();
			if(activity.isSendRequest) {
				return;
			}
			postNextClick();
		}
	}
	
	private class CompressCallback implements PostCommonPictureWall.Callback {

		@Override
		public void onSuccess(File file) {
			// Compressed files larger than 8 MiB (8388608 bytes) are rejected with a tip and not
			// added to the grid.
			if(file.length() > 8388608L ){
				Tip.show(PostIndexMgr.this.activity, "你选择的图片过大，暂不支持上传");
				return;
			}
			selectPicSuccess(file.getPath()); 
		}

		@Override
		public void onFail() {
			selectPicFail();
		}
		
	}
	
	private class PicGridviewItemListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String filePath = fileList.get(position);
			// A blank path is the placeholder cell, which opens the photo wall; any other cell
			// opens a preview dialog.
			if(filePath.trim().equals("")) {
				isClickPic = true;// 点击的是添加图片项，打开相册
				startPhotoWall();
			}else{
				DialogGridPicShow dialog = new DialogGridPicShow(PostIndexMgr.this.activity,filePath,true);
				dialog.show();
			}
		}
		
	}
	
	/**
	 * 删除临时图片文件的回调
	 */
	private class DeleteTempImgFileCallback implements PostCommonCallbacks.DeleteTempFileCallback{

		@Override
		public void onDeleteSingleSuccess(int position) {
			SwitchLogger.d(TAG, TAG + " DeleteTempImgFileCallback  onDeleteSingleSuccess ");
			// The adapter reports the removed item's grid position, which deleteData resolves
			// against the real paths.
			deleteData(position);
		}

		@Override
		public void onDeleteAllSuccess() {
			
		}

		@Override
		public void onDeleteFail() {
			SwitchLogger.d(TAG, TAG + " DeleteTempImgFileCallback  onDeleteFail 。");
			Tip.show(activity, activity.getString(R.string.post_delete_temp_img_fail));
		}
		
	}
	
}
