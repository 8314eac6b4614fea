/*
 * Manages the one optional picture of a detail-page reply: picking, compressing, showing a
 * thumbnail, deleting and uploading it before the reply is sent. The add button opens the photo
 * wall. Its result returns through onActivityResult and is compressed by PostCommonPictureWall,
 * and CompressCallback passes files of at most 8 MiB to addPicAndShow. picList holds the chosen
 * path and decides which of the add, display and delete views are visible. uploadImg sends the
 * reply's file with FileUploader and shows progress. On success it stores the server's JSON in the
 * reply; on failure it offers a retry dialog. Each outcome is reported through
 * OnGmsDetailReplyPicEventCallBack.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.BitmapHelper;
import com.obrabex.apps.guimiquan.common.FileUploader;
import com.obrabex.apps.guimiquan.common.LocalPicMgr;
import com.obrabex.apps.guimiquan.dialog.ProgressDialog;
import com.obrabex.apps.guimiquan.photowall.PhotoWallHelper;
import com.obrabex.apps.guimiquan.post.common.PostCommonCallbacks;
import com.obrabex.apps.guimiquan.post.common.PostCommonModel;
import com.obrabex.apps.guimiquan.post.common.PostCommonPictureWall;
import com.obrabex.libs.common.ui.Tip;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详情页评论的图片管理
 * 
 */
public class GmsDetailReplyPicView implements View.OnClickListener{

	
	private PostCommonPictureWall 		pictureWall;
	
	/**
	 * addPic clears the list before adding, so it holds at most one path.
	 */
	private List<String>				picList		= new ArrayList<String>();	//单个帖子允许添加一张图片，所以仅使用一条数据即可
			
	private ImageView					picAddImageView;
	private ImageView					picDeleteImageView;
	private ImageView					picDisplayImageView;
	private ProgressDialog				replyProgressDialog;
	
	private OnGmsDetailReplyPicEventCallBack 		onGmsDetailReplyPicEventCallBack;
	
	private FileUploader				imageUploader;
	
	private GmsDetailActivity			activity;
	private View						contentView;
	
	
	/**
	 * findView must run before setupView, which sets listeners on the views it finds.
	 */
	public GmsDetailReplyPicView(GmsDetailActivity activity, View contentView) {
		this.activity = activity;
		this.contentView = contentView;
		initData();
		findView();
		setupView();
	}
	
	public void initData(){
		// CompressCallback receives the compressed files that onActivityResult passes to
		// compressPic.
		pictureWall = new PostCommonPictureWall(activity, new CompressCallback());
	}
	
	private void findView(){
		
		//图片+按钮区
		picAddImageView 	= (ImageView) contentView.findViewById(R.id.gms_detail_reply_input_pic_add);
		picDisplayImageView = (ImageView) contentView.findViewById(R.id.gms_detail_reply_input_pic_display);
		picDeleteImageView	= (ImageView) contentView.findViewById(R.id.gms_detail_reply_input_pic_delete);
		
		//图片进度条
		replyProgressDialog = new ProgressDialog(activity);
	}
	
	/**
	 * UI初始化，显示内容，配置监听器
	 */
	private void setupView(){
		picAddImageView.setOnClickListener(this);
		picDeleteImageView.setOnClickListener(this);
	}
	
	
	/*****************************************************图片+按钮区 事件Begin****************************************************************/
	private void showReplyProgressDialog() {
		if (!replyProgressDialog.isShowing()) {
			replyProgressDialog.show();
		}
	}
	
	//删除选择的图片
	public void deletePic(){
		if (picList.size() > 0) {
			// Files outside the LocalPicMgr temporary directory are only dropped from the list.
			// Files inside it are deleted through PostCommonModel, and the list is cleared only
			// when that reports success, so a failed delete keeps the picture selected and shows a
			// tip.
			File file = new File(picList.get(0));
			final String filePath = file.getPath();
			// 删除旧图片
			String picDir = LocalPicMgr.instance().initDir(activity);
			if(picDir == null){
				// With a null directory the empty string is used; since every path contains "",
				// every picture then takes the file-deleting branch.
				picDir = "";
			}
			// 不是暂存目录里的图片，直接清除，不删除文件
			if (!filePath.contains(picDir)) {
				picList.clear();
				onDeleteSingleSuccess();
			} else {
				PostCommonModel.getInstance().deleteFile(filePath, new PostCommonCallbacks.DeleteTempFileCallback() {
					
					@Override
					public void onDeleteSingleSuccess(int index) {
						picList.clear();
						GmsDetailReplyPicView.this.onDeleteSingleSuccess();
					}
					
					@Override
					public void onDeleteFail() {
						Tip.show(activity, R.string.reply_pic_delete_fail);
					}
					
					@Override
					public void onDeleteAllSuccess() {
					}
				},0);
			}
		}
	}
	
	private void dismissReplyProgressDialog() {
		if (replyProgressDialog.isShowing()) {
			replyProgressDialog.dismiss();
		}
	}
	
	//删除完成后的后续处理
	private void onDeleteSingleSuccess() {
		if(onGmsDetailReplyPicEventCallBack != null){
			onGmsDetailReplyPicEventCallBack.onPicDeleted();
		}
		// showAddImg clears picList again and resets the three views to the no-picture state.
		showAddImg();
	}
	
	//显示添加图片的按钮
	public void showAddImg(){
		picList.clear();
		picDeleteImageView.setVisibility(View.GONE);
		picDisplayImageView.setImageBitmap(null);
		picDisplayImageView.setVisibility(View.GONE);
		picAddImageView.setVisibility(View.VISIBLE);
	}
	
	//显示提前处理过的图片
	private void displayPic(String picPath) {
		// Scales to a 100×100 thumbnail; a null bitmap leaves whatever the view showed before.
		Bitmap bitmap = BitmapHelper.getBitmapThumbnails(picPath, 100,100);
		if (bitmap != null) {
			picDisplayImageView.setImageBitmap(bitmap);
		}
	}

	//activity回调，4097 为照片墙的请求码
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Results with other request codes are ignored; a null or empty selection shows a failure
		// tip.
		if(requestCode == 4097){
			ArrayList<String> list = PhotoWallHelper.onActivityResult(requestCode, resultCode, data);
			if(list != null && list.size() > 0){
				pictureWall.compressPic(activity.getApplicationContext(), list);
			}else 
				Tip.show(activity, R.string.post_photouwall_selected_fail);
		}
	}
	
	//添加图片，并显示
	public void addPicAndShow(String imgPath){
		if(picList == null){
			return;
		}
		addPic(imgPath);
		
		if(onGmsDetailReplyPicEventCallBack != null){
			onGmsDetailReplyPicEventCallBack.onShowPicLayout();
		}
	}
	
	//添加压缩好的图片
	public void addPic(String imgPath){
		if(picList == null){
			return;
		}
		
		// Replaces any earlier path, so picking again swaps the picture.
		picList.clear();
		picList.add(imgPath);
		displayPic(imgPath);
		hideAddImg();
		
		if(onGmsDetailReplyPicEventCallBack != null){
			// Reports the list size, which is 1 after the add above.
			onGmsDetailReplyPicEventCallBack.onPicSelected(picList.size());
		}
	}
	
	//显示删除按钮，隐藏添加按钮
	private void hideAddImg(){
		picDeleteImageView.setVisibility(View.VISIBLE);
		picDisplayImageView.setVisibility(View.VISIBLE);
		picAddImageView.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View event) {
		switch (event.getId()) {
		case R.id.gms_detail_reply_input_pic_add:
			onPicAddClick();
			break;
		case R.id.gms_detail_reply_input_pic_delete:
			onPicDeleteClick();
			break;
		default:
			break;
		}
	}
	
	//选择图片的“+”号被点击
	private void onPicAddClick(){
		// Only one picture is allowed, and the storage check runs before the photo wall opens;
		// with an empty list the wall is asked for 1 - 0 = 1 picture.
		if(picList.size() >= 1){
			Tip.show(activity, R.string.only_upload_one_pic);
		}else if(GmsDetailReplyLogic.isSdCardOK(activity)){
			jumpToPhotoWall(1 - picList.size());
		}
	}
	
	public void show(){
		contentView.setVisibility(View.VISIBLE);
	}
	
	public void hide(){
		contentView.setVisibility(View.GONE);
	}
	
	public boolean isVisiable(){
		return contentView.getVisibility() == View.VISIBLE;
	}
	 
	/**
	 * 跳至照片墙
	 */
	private void jumpToPhotoWall(int selectMaxNum) {
		PhotoWallHelper.openPhotowall(activity, selectMaxNum);
	}
	
	//选择删除的“x”号被点击
	private void onPicDeleteClick(){
		if(picList.size() > 0){
			deletePic();
		}
	}
	
	public void jumpToSelectPic(){
		// Like onPicAddClick but with no tip when full and no storage check.
		if(picList.size() < 1){
			int remainSize = 1 - picList.size();
			jumpToPhotoWall(remainSize);
		}
	}
	
	public List<String> getPicList(){
		return picList;
	}
	
	/*****************************************************图片+按钮区 事件End****************************************************************/
	
	//外界回调函数
	public interface OnGmsDetailReplyPicEventCallBack{
		
		//图片删除
		void onPicDeleted();
		//图片添加
		void onPicSelected(int size);
		//上传图片取消了
		void onUploadPicCancel();
		//上传图片成功
		void onUploadPicSuccess();
		//显示图片显示布局
		void onShowPicLayout();
	}
	
	public void setOnGmsDetailReplyPicEventCallBack(OnGmsDetailReplyPicEventCallBack onGmsDetailReplyPicEventCallBack) {
		this.onGmsDetailReplyPicEventCallBack = onGmsDetailReplyPicEventCallBack;
	}
	
	/***********************************************上传图片最终处理后，显示到界面Begin******************************************************/
	
	/**
	 * 上传选择的图片
	 */
	public void uploadImg(final GmsPostsReplyEntity replyData){
		// replyData must already hold a file path; exactly one URI is uploaded.
		showReplyProgressDialog();
		
		ArrayList<Uri> uriList = new ArrayList<Uri>();
		File file = new File(replyData.getFilePath());
		Uri uri = Uri.fromFile(file);
		uriList.add(uri);
		
		final int imgSize = uriList.size();
		// Resets the dialog to 0% for the first of imgSize (here 1) files.
		replyProgressDialog.updateProgress(0, 0, imgSize);
		
		FileUploader.UploadCallback uploadCallback = new FileUploader.UploadCallback(){

			@Override
			public void onCancel(int index) {
			}

			@Override
			public void onFailed(int index, int result) {
				// Callbacks that arrive after the activity is finishing are ignored, so no tips or
				// dialogs touch a closing screen.
				if (activity == null || activity.isFinishing()) {
					return;
				}
				
				Tip.show(activity, "发帖失败~ 请重试! code=" + result);
				dismissReplyProgressDialog();
				uploadImgFailDialog(index);
			}

			@Override
			public void onProgress(int index, long cur, long total) {
				if (activity == null || activity.isFinishing()) {
					return;
				}
				
				// Example: 512 of 2048 bytes sent gives (512 × 100) / 2048 = 25 percent.
				int per = (int) ((cur * 100) / total);
				replyProgressDialog.updateProgress(per, index, imgSize);
			}

			@Override
			public void onSuccess(int index, String fileKey, String data) {
				if (activity == null || activity.isFinishing()) {
					return;
				}
				
				//save infomation
				JSONArray jsonArray = new JSONArray();
				// If data is not valid JSON the array stays empty and "[]" is stored below.
				try {
					JSONObject jsonObject = new JSONObject(data);
					jsonArray.put(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// With one file the last index is 0, so the first success finishes the upload and
				// fires onUploadPicSuccess.
				if (index == imgSize - 1) {
					replyData.setImagesInfo(jsonArray.toString());
					dismissReplyProgressDialog();
					
					if(onGmsDetailReplyPicEventCallBack != null){
						onGmsDetailReplyPicEventCallBack.onUploadPicSuccess();
					}
				}
			}
			
		};
		
		imageUploader = new FileUploader(activity,
				"attachment", uriList, uploadCallback);
		imageUploader.execute();
	}
	
	/**
	 * 上传图片出错，用户选择重传的处理
	 */
	public void uploadImgFailDialog(final int index){
		Resources resources = activity.getResources();
		final GmsRetryDialog retryDialog = new GmsRetryDialog(activity, 
				resources.getString(R.string.gms_detail_upload_pic_fail),
				resources.getString(R.string.gms_detail_try_again),
				resources.getString(R.string.gms_detail_cancel), 
				new GmsRetryDialog.Callback() {
					
			@Override
			public boolean onOk() {
				if (imageUploader != null) {
					// Retries only the failed index on the same uploader, whose callback still
					// holds replyData, and shows progress again.
					imageUploader.retry(index);
					showReplyProgressDialog();
				}
				return true;
			}
			
			@Override
			public void onCancel() {
				// Cancel only notifies the listener; the picture stays selected.
				if(onGmsDetailReplyPicEventCallBack != null){
					onGmsDetailReplyPicEventCallBack.onUploadPicCancel();
				}
			}
		});
		retryDialog.show();
	}
	
	/***********************************************上传图片最终处理后，显示到界面End******************************************************/
	
	
	
	/***************************************************************************************************************/
	
	private class CompressCallback implements PostCommonPictureWall.Callback {

		@Override
		public void onSuccess(File newFile) {
			// 8 × 1024 × 1024 = 8388608 bytes; a larger compressed file shows a tip and is not
			// added.
			if (newFile.length() > 8 * 1024 * 1024) {
				Tip.show(activity, "你选择的图片过大，暂不支持上传");
			} else {
				addPicAndShow(newFile.getPath());
			}
		}

		@Override
		public void onFail() {
			// Compression failure shows the same tip as an empty photo-wall selection.
			Tip.show(activity, R.string.post_photouwall_selected_fail);
		}
	}
}
