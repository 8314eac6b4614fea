/*
 * Manages the image picker for a reply: a grid of up to three chosen pictures, followed by an
 * empty-string placeholder cell that opens the photo wall. Picks come back through
 * onActivityResult and go to PostCommonPictureWall for compression. CompressCallback then inserts
 * each output before the placeholder, and updateUI refreshes the tip text, the grid and the
 * listener's count. Tapping a real image opens a preview dialog, and the adapter's delete callback
 * removes entries. uploadImg sends a reply entity's image files through FileUploader under a
 * progress dialog, gathers each JSON response into an array stored on the entity, and offers a
 * retry on failure.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail.reply;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.FileUploader;
import com.obrabex.apps.guimiquan.common.LocalPicMgr;
import com.obrabex.apps.guimiquan.commonList.tools.GifOrLongPicViewDialog;
import com.obrabex.apps.guimiquan.dialog.ProgressDialog;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsPostsReplyEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsRetryDialog;
import com.obrabex.apps.guimiquan.photowall.PhotoWallHelper;
import com.obrabex.apps.guimiquan.post.common.DialogGridPicShow;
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

public class GmsDetailReplyPicView{
	
	/**
	 * Chosen image paths plus one trailing empty-string placeholder. The selected count is always
	 * size() - 1, and every insert goes at size() - 1 so the placeholder stays last.
	 */
	private List<String> picList = new ArrayList<>();
	/**
	 * Blocks a second photo wall launch while one is pending; cleared when its result arrives in
	 * onActivityResult.
	 */
	private boolean isJumpingToPhotoWall = false;
	private OnGmsDetailReplyPicEventCallBack onGmsDetailReplyPicEventCallBack;
	private Activity activity;
	private View contentView;
	private TextView tipsTxt;
	private GridView gridView;
	
	private ProgressDialog replyProgressDialog;
	private GmsDetailReplyPicAdapter adapter;
	
	/**
	 * Kept as a field so the retry dialog can call retry on the same uploader after a failure.
	 */
	private FileUploader imageUploader;
	private PostCommonPictureWall pictureWall;
	
	/**
	 * Called by the adapter after a delete attempt; a single success removes that entry and
	 * refreshes the tips and count.
	 */
	private PostCommonCallbacks.DeleteTempFileCallback deleteTempImgFileCallback =  new PostCommonCallbacks.DeleteTempFileCallback() {
		@Override
		public void onDeleteSingleSuccess(int position) {
			deletePic(position);
			updateUI();
		}

		@Override
		public void onDeleteFail() {
			Tip.show(activity, R.string.fragment_post_base_img_delete_failed);
		}

		@Override
		public void onDeleteAllSuccess() {
			
		}
		
	};
	
	/**
	 * The placeholder cell (blank after trim) opens the photo wall; any other cell previews that
	 * image.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			final String path = picList.get(position);
			if(path.trim().equals("")){
				jumpToSelectPic();
				return;
			}
			showPicDialog(path);
		}
	};
	
	/**
	 * initData must seed the placeholder and picture wall before setupView hands picList to the
	 * adapter.
	 */
	public GmsDetailReplyPicView(Activity activity, View contentView){
		this.activity = activity;
		this.contentView = contentView;
		initData();
		findView();
		setupView();
	}
	
	public void initData(){
		//最后一位为加号占位，不带路径的
		picList.add("");
		pictureWall = new PostCommonPictureWall(activity, new CompressCallback());
	}
	
	private void findView(){
		gridView = (GridView)contentView.findViewById(R.id.view_gms_detail_reply_img_gv);
		tipsTxt = (TextView)contentView.findViewById(R.id.view_gms_detail_reply_img_tips_txt);
		replyProgressDialog = new ProgressDialog(activity);
	}
	
	private void setupView(){
		// The adapter receives the same list instance, so changes to picList appear after
		// notifyDataSetChanged. The 3 matches the cap used by updateUI and jumpToSelectPic.
		adapter = new GmsDetailReplyPicAdapter(activity, picList, 3, deleteTempImgFileCallback);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(itemClickListener);
	}
	
	/*
	*
	* @Description 点开图片弹出对话框，主要为了支持宽广图和长图
	* 
	*/
	private void showPicDialog(final String path){
		BitmapFactory.Options options = new BitmapFactory.Options(); 
        options.inJustDecodeBounds = true;
		//Returns null, sizes are in the options variable
		BitmapFactory.decodeFile(path, options);
		
		// Example: a 1080x3000 image gives max 3000 and min 1080, ratio 0.36. That is below 0.4
		// with max >= 1280, so it opens in the web view dialog. A 1080x1920 image (ratio 0.5625)
		// uses the grid dialog.
		int max = options.outWidth>options.outHeight?options.outWidth:options.outHeight;
		int min = options.outWidth<options.outHeight?options.outWidth:options.outHeight;
		
		final boolean isGifOrLongPic = max>=1280 && min*1.0F/max<0.4F;
		
		if(isGifOrLongPic){
			// Builds an HTML page that centers the image at full width on black in a user-scalable
			// viewport; the dialog renders it from the local path.
			String url = "<html><head><meta name=\"viewport\" content=\"width=device-width,user-scalable=yes\">" +
			"<style type='text/css'>" +
			"html{height:100%;}" +
			"body{height:100%;width:100%; display:table; background:#000; } "+
			" #divImg{ display: table-cell; vertical-align:middle; text-align:center; } " +
			"img{ width: 100%;} " +
			"</style>" +
			"</head><body><div id=\"divImg\"><img src='" + path + "'/></div></body></html>";
			
			GifOrLongPicViewDialog dialog = new GifOrLongPicViewDialog(activity, null, url);
			dialog.show();
			
		}else{
			DialogGridPicShow dialog = new DialogGridPicShow(activity, path, false);
			dialog.show();
		}
	}
	
	private void showReplyProgressDialog(){
        if(!replyProgressDialog.isShowing()){
            replyProgressDialog.show();
        }
    }

	/**
	 * Only indices below the real-image count are removed, so the placeholder is never deleted and
	 * an empty selection returns at once. Files under the LocalPicMgr directory are also deleted
	 * from disk.
	 */
	private void deletePic(int position){
		int size = picList.size()-1;
		if(size <= 0){
			return;
		}
		if(position < size){
			final String picPath = picList.get(position);
			String parentPath = LocalPicMgr.instance().initDir(activity);
			// A null directory becomes "" so that contains receives a non-null argument.
			parentPath = parentPath == null ? "" : parentPath;
			//如果是删除本地文件
			if(picPath.contains(parentPath)){
				PostCommonModel.getInstance().deleteFile(picPath, null, 0);
			}
			
			picList.remove(position);
		}
	}

	public void deleteAllPic(){
		if(picList.size() < 2){
			return;
		}
		
		// Goes from the last real image down to index 0, so each removal leaves the indices still
		// to visit unshifted. With three images it deletes 2, then 1, then 0, and refreshes once.
		for(int i = picList.size() - 2; i >= 0; i--){
			deletePic(i);
		}
		
		updateUI();
	}
	
	private void updateUI(){
		int currentCount = picList.size()-1;
		if(currentCount < 3){
			// Example: one image gives "已选择1张，还可以选择2张图哦".
			String tips = currentCount == 0 ? 
					"你还没有选择图片哦" : "已选择" + currentCount + "张，还可以选择" + (3 - currentCount) + "张图哦";
			tipsTxt.setText(tips);
		}else{
			tipsTxt.setText("仅支持上传3张图片");
		}
		
		adapter.notifyDataSetChanged();
		
		if(onGmsDetailReplyPicEventCallBack != null){
			onGmsDetailReplyPicEventCallBack.onPicNumChanged(currentCount);
		}
	}
	
	private void dismissReplyProgressDialog(){
		if(replyProgressDialog.isShowing()){
			replyProgressDialog.dismiss();
		}
	}
	
	/**
	 * The photo wall flag is cleared before the result is checked, so an empty or failed pick
	 * still lets the user reopen it.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		switch (requestCode) {
			case 4097:
				isJumpingToPhotoWall = false;
				final ArrayList<String> pathArray = PhotoWallHelper.onActivityResult(requestCode, resultCode, data);
				if(pathArray == null || pathArray.size() <= 0){
					Tip.show(activity, R.string.common_photowall_exception);
					return;
				}
				// Compressed files arrive through CompressCallback, which applies the cap and size
				// checks.
				pictureWall.compressPic(activity.getApplicationContext(), pathArray);
			break;

		}

	}
	
	public void addPic(List<String> picList){
		if(this.picList != null){
			this.picList.addAll(this.picList.size()-1, picList);
			adapter.notifyDataSetChanged();
			updateUI();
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
	
	private void jumpToPhotoWall(int maxSelectNum){
		if(isJumpingToPhotoWall){
			return;
		}
		isJumpingToPhotoWall = true;
		PhotoWallHelper.openPhotowall(activity, maxSelectNum);
	}
	
	/**
	 * Requests only the remaining slots; with one image chosen the photo wall may select 3 - 1 =
	 * 2.
	 */
	public void jumpToSelectPic(){
		int currentCount = picList.size() - 1;
		if(currentCount >= 3){
			return;
		}
		
		jumpToPhotoWall(3 - currentCount);
	}
	
	public List<String> getPicList(){
		// Returns a copy without the placeholder, so callers cannot change picList through it.
		return new ArrayList<>(picList.subList(0, picList.size() - 1));

	}
	
	private class CompressCallback implements PostCommonPictureWall.Callback{

		@Override
		public void onSuccess(File outputFile) {
			//防御一下
			int currentCount = picList.size() - 1;
			// Rechecks the cap when each output arrives, so the list never grows beyond three
			// images.
			if(currentCount >= 3){
				return;
			}
			
			//超过8MB不支持上传
			if(outputFile.length()> 8388608L){
				Tip.show(activity, "你选择的图片过大，暂不支持上传");
				return;
			}
			picList.add(picList.size()-1, outputFile.getPath());
			updateUI();
		}

		@Override
		public void onFail() {
			Tip.show(activity, R.string.common_photowall_exception);
		}
		
	}

	/**
	 * Returns without showing anything if the entity has no images; otherwise progress starts at 0
	 * of imgSize.
	 */
	public void uploadImg(final GmsPostsReplyEntity replyEntity) {
		if(replyEntity.getImageList() == null || replyEntity.getImageList().size() == 0){
			return;
		}
		showReplyProgressDialog();
		ArrayList<File> fileList = new ArrayList<File>();
		
		final JSONArray imageInfoArray = new JSONArray();
		
		for ( int i = 0; i < replyEntity.getImageList().size(); i++ ){
			fileList.add(new File(replyEntity.getImageList().get(i)));
		}
		
		final int imgSize = fileList.size();
		replyProgressDialog.updateProgress(0, 0, imgSize);
		FileUploader.UploadCallback uploadCallback = new FileUploader.UploadCallback(){
			@Override
			public void onSuccess(int index, String key, String value) {
				// Callbacks are ignored once the activity is finishing, so no dialog or tip
				// touches a closing window.
				if(activity == null || activity.isFinishing()){
					return;
				}
				// A response that fails to parse is skipped, so the stored array can hold fewer
				// entries than there were images.
				try {
					JSONObject imgJson = new JSONObject(value);
					imageInfoArray.put(imgJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Completion is detected by the callback for the last index. Only then is the
				// collected array written to the entity as a JSON string and the listener
				// notified.
				if ( index == imgSize - 1 ) {
					replyEntity.setImagesInfo(imageInfoArray.toString());
					dismissReplyProgressDialog();
					if(onGmsDetailReplyPicEventCallBack != null){
						onGmsDetailReplyPicEventCallBack.onUploadPicSuccess();
					}
				}
				
			}
			
			@Override
			public void onProgress(int index, double percent) {
				if(activity == null || activity.isFinishing()){
					return;
				}
				// Scaled by 100 and truncated: 0.427 gives 42.
				final int currentProgress = (int)(percent * 100);
				replyProgressDialog.updateProgress(currentProgress, index, imgSize);
			}
			
			@Override
			public void onFailed(int index, int code) {
				if(activity == null || activity.isFinishing()){
					return;
				}
				final String tipsStr = "发帖失败~ 请重试!";
				Tip.show(activity, tipsStr + " code=" + code);
				
				dismissReplyProgressDialog();
				// Passes the failed index so that a retry resumes from that file.
				showUploadImgFailDialog(index);
			}
			
			@Override
			public void onCancel(int index) {
				
			}
		};
		
		imageUploader = new FileUploader(activity, "attachment", fileList, uploadCallback);
		imageUploader.execute();
	}
	
	/**
	 * OK retries the failed index on the same uploader and shows the progress again; cancel tells
	 * the listener the upload was abandoned.
	 */
	private void showUploadImgFailDialog(final int index){
		Resources res = activity.getResources();
		
		GmsRetryDialog dialog = new GmsRetryDialog(activity, res.getString(R.string.send_post_activity_exception_tips_title),
												res.getString(R.string.cjh_post_not_complete_upload_again),
												res.getString(R.string.common_giveup), 
												new GmsRetryDialog.Callback() {
													
													@Override
													public boolean onOk() {
														if(imageUploader != null){
															imageUploader.retry(index);
															showReplyProgressDialog();
														}	
														return true;
													}

													@Override
													public void onCancel() {
														if(onGmsDetailReplyPicEventCallBack != null){
															onGmsDetailReplyPicEventCallBack.onUploadPicCancel();
														}
													}
														 });
		
		dialog.show();
	}
	
	public void setOnGmsDetailReplyPicEventCallBack(
			OnGmsDetailReplyPicEventCallBack onGmsDetailReplyPicEventCallBack) {
		this.onGmsDetailReplyPicEventCallBack = onGmsDetailReplyPicEventCallBack;
	}



	//声明一个接口
	public interface OnGmsDetailReplyPicEventCallBack {

		void onUploadPicCancel();
		
		void onPicNumChanged(int num);
		
		void onUploadPicSuccess();
		
	}
	
	
}
