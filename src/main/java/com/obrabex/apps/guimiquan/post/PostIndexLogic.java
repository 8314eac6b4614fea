/*
 * Sends a post through a process-wide singleton, with isSend blocking a second submission while
 * one is running. submitPost stores the activity and the entity, then either uploads the images
 * with FileUploader or, when there are none, sends the content right away. When images are
 * uploaded, the last upload callback adds the collected image info and then sends the content. On
 * success it shows a tip, deletes local image copies, records statistics, deletes the draft, opens
 * the post's detail screen and finishes the activity. Failures reset isSend and show a tip, and a
 * failed upload offers to retry that image. It also provides a shared bitmap LruCache.
 */
package com.obrabex.apps.guimiquan.post;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.FileUploader;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.LocalPicMgr;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.dialog.ProgressDialog;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.post.common.PostCommonCallbacks;
import com.obrabex.apps.guimiquan.post.common.PostCommonModel;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *发帖逻辑
 **/

public class PostIndexLogic {

	private final String TAG = PostIndexLogic.class.getSimpleName();

	/**
	 * Static and created once by initBitmapCache, then shared by every caller.
	 */
	private static LruCache<String,Bitmap> bitmapCache; //缓存
	/**
	 * Rebuilt at the start of each uploadImage; onSuccess appends each parsed response in the
	 * order the callbacks arrive.
	 */
	private JSONArray  imagesInfoArray; //图片信息

	private ProgressDialog 	dialogPostsProgress = null;
	/**
	 * True from an accepted submitPost until success, failure, user cancel, or the last upload
	 * callback on a finished activity. While true, submitPost ignores new calls.
	 */
	private boolean 		isSend 				= false;
	private PostEntity 		entity				= null;

	private PostIndexActivity activity          = null;
	private FileUploader 	 imageUploader      = null;
	/**
	 * Process-wide singleton; activity and entity are replaced by each submitPost call made while no
	 * post is sending (a call ignored while sending leaves the running post's own).
	 */
	public  static PostIndexLogic commontLogic = null;

	private PostIndexLogic(){

	}

	/**
	 * synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized PostIndexLogic initCommontLogic(){
		if(commontLogic == null){
			commontLogic = new PostIndexLogic();
		}
		return commontLogic;
	}

	private class UploadCancelListener implements PostCommonCallbacks.UploadImageCancelListener {

		@Override
		public void cancelDialog() {
			final Resources     resource      = activity.getResources();
			GmqAlertDialog dialog = new GmqAlertDialog(activity, resource.getString(R.string.post_cancel_exist), 
					resource.getString(R.string.sure),
					resource.getString(R.string.cancel),
					new GmqAlertDialog.Callback() {
						
						@Override
						public boolean onOk() {
							// isSend is cleared first. The dialog is dismissed and the uploader
							// cancelled only when a progress dialog exists.
							isSend = false;
							if(dialogPostsProgress == null){
								return true;
							}
							if(dialogPostsProgress != null){
								if(dialogPostsProgress.isShowing()){
									dialogPostsProgress.dismiss();
								}
							}
							if(imageUploader != null){
								imageUploader.cancel();
							}
							return true;
						}
						
						@Override
						public void onCancel() {
							
						}
					});
			dialog.setCancelble(true);
			dialog.show();
		
		}
		
	}

	private void initDialogPostsProgress(){

		dialogPostsProgress = new ProgressDialog(activity,true);
		dialogPostsProgress.setCancelListener(new UploadCancelListener());
	}

	//提交
	public synchronized void submitPost(PostIndexActivity activity,PostEntity entity){

		if(isSend){
			return;
		}
		// These are assigned before the null check, so a null entity still replaces the stored
		// activity and entity but starts no send.
		this.entity     = entity;
		this.activity   = activity;

		if(entity==null){
			return;
		}
		isSend      = true;

		initDialogPostsProgress();

		// With local paths, images go first and the content is sent from the last upload callback.
		// Otherwise the loading dialog is shown and the content is sent directly.
		if(entity.getFilePathList().size() > 0){
			uploadImage();
		}else{
			GmqLoadingDialog.create(activity);
			submitContent(entity);
		}
	}

	//上传图片
	public void uploadImage(){

		if(!dialogPostsProgress.isShowing()){
			dialogPostsProgress.show();
		}

		ArrayList<File> files = new ArrayList<File>();
		int filePathSize  = entity.getFilePathList().size();
		for (int i = 0; i < filePathSize; i++) {
			files.add(new File(entity.getFilePathList().get(i)));
		}
		final int imgSize = files.size();
		// Progress starts at 0% for index 0 of imgSize images.
		dialogPostsProgress.updateProgress(0,0,imgSize);

		imagesInfoArray = new JSONArray(); //图片信息
		FileUploader.UploadCallback callback = new FileUploader.UploadCallback() {
			
			@Override
			public void onSuccess(int index, String filePath, String res) {
				//图片上传回调成功
				if(activity == null || activity.isFinishing()){
					// If the screen is gone, results are dropped and isSend is reset only at the
					// last index. With 3 images, that is index 2.
					if(index == imgSize-1){
						isSend = false;
					}
					return;
				}
				JSONObject object;
				try {
					object = new JSONObject(res);
					imagesInfoArray.put(object);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The content is sent once the callback for the last index arrives: index 2 when
				// there are 3 images.
				if(index == imgSize-1){
					entity.setImagesInfo(imagesInfoArray.toString());
					submitContent(entity);
				}
			}
			
			@Override
			public void onProgress(int index, double progress) {
				if(activity == null || activity.isFinishing()){
					return;
				}
				// Turns the fraction into a percent, so 0.42 shows as 42.
				dialogPostsProgress.updateProgress((int)(progress*100), index, imgSize);
				
			}
			
			@Override
			public void onFailed(int index, int code) {
				// Reset before the activity check so that a later submit can start even if the
				// screen is gone.
				isSend = false;
				if(activity == null || activity.isFinishing()){
					return;
				}
				Tip.show(activity, "发帖失败~ 请重试!" + " code=" + code);
				if(dialogPostsProgress!=null){
					if(dialogPostsProgress.isShowing()){
						dialogPostsProgress.dismiss();
					}
				}
				// Offers to retry the failed index through the same uploader.
				uploadImgFailDialog(index);
			}
			
			@Override
			public void onCancel(int index) {
				SwitchLogger.e(TAG,"取消图片上传");
				
			}
		};
		imageUploader = new FileUploader(activity,"attachment",files,callback);
		imageUploader.execute();
	}

	private void submitContent(final PostEntity entity){
	
		PostModel.initPostModel().sendAddPostThread(activity, entity, new PostCommonCallbacks.ThreadsAddCallback() {

			@Override
			public void onThreadsSuccess(int score,PostItemBaseEntity postBaseEntity) {
				// isSend and the loading dialog are reset before the activity check, so they are
				// cleared even when the screen has closed.
				isSend = false;
				GmqLoadingDialog.cancel();
				if(activity==null || activity.isFinishing()){
					return;
				}
				// A non-zero score is shown in the tip, so 5 gives "获得5积分"; zero shows the plain
				// success string.
				if(score != 0){
					Tip.show(activity, "发帖成功，获得"+score+"积分！");
				}else{
					Tip.show(activity,R.string.post_success);
				}
				// Only picture posts delete their local image copies, followed by every file in
				// the temp_change_angle_img directory.
				if(entity.getFilePathList()!=null && entity.getFilePathList().size()>0){
					//文件删除
					LocalPicMgr mgr  = LocalPicMgr.instance();
					String dirPath   = mgr.initDir(activity);
					if(dirPath == null){
						dirPath = "";
					}
					if(!dirPath.equals("")){
						PostCommonModel.getInstance().deleteFile(dirPath,entity.getFilePathList(),null);
					}
					String angleImgDir = mgr.initDir(activity,"temp_change_angle_img");
					deleteAllFile(angleImgDir);
				}
				if(dialogPostsProgress != null){
					if(dialogPostsProgress.isShowing()){
						dialogPostsProgress.dismiss();
					}
				}

				// classId is empty when the server returned no entity.
				String classId = postBaseEntity!=null?postBaseEntity.getClassId():"";
				postNewMta(entity,classId);

				// deleteCache runs before goTopicPost finishes the activity, so isSendSuccess is
				// already true when onPause checks whether to save the draft.
				deleteCache();
				if(postBaseEntity != null){
					goTopicPost(postBaseEntity);
				}
				
			}

			@Override
			public void onThreadsFail(int resultCode) {
				isSend = false;
				GmqLoadingDialog.cancel();
				if(activity==null || activity.isFinishing()){
					return;
				}
				if(dialogPostsProgress != null){
					if(dialogPostsProgress.isShowing()){
						dialogPostsProgress.dismiss();
					}
				}
				// Negative codes show the generic failure string; other codes are turned into a
				// message by GmqTip.showWithRet.
				if(resultCode < 0){
					 GmqTip.show(activity,R.string.post_failure);
				}else{
					 GmqTip.showWithRet(activity, resultCode);
				}
			}
		});
	}

	/**
	 * Deletes only plain files directly inside dir; subdirectories and their contents stay. A
	 * null, missing or non-directory path returns at once. A separator is added only when dir
	 * doesn't already end with one.
	 */
	public void deleteAllFile(String dir) {
		if (dir == null)
			return;
		File file = new File(dir);
		if (!file.exists()) {
			return;
		}
		if (!file.isDirectory()) {
			return;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			if (dir.endsWith(File.separator)) {
				temp = new File(dir + tempList[i]);
			} else {
				temp = new File(dir + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
		}
	}

	private void postNewMta(PostEntity entity,String classId){
		if(entity == null){
			return;
		}
		Properties properties = new Properties();

		String anoymous = "anonymity_no";
		// A null anonymous flag counts as "0", which means not anonymous.
		String anoymInfo = entity.getAnoymous() == null ? "0" : entity.getAnoymous();
		if(anoymInfo.equals("0")){
			anoymous = "anonymity_no";
		}else{
			anoymous = "anonymity_yes";
		}

		String positon = "position_no";
		if(entity.isTransferAddr()){
			positon = "position_yes";
		}else{
			positon = "position_no";
		}

		String type = "post_word";
		if(entity.getFilePathList() != null && entity.getFilePathList().size() > 0){
			type = "post_picture";
		}else{
			type = "post_word";
		}
		properties.put("position",positon);
		properties.put("type",type);
		properties.put("anonymity",anoymous);
		classId   = classId==null?"":classId;
		properties.put("pindao",classId);

		// Three events are counted per successful post; only the last one carries the position,
		// type, anonymity and channel properties.
		MtaNewCfg.count(activity, "v310_write_all", "post");
		MtaNewCfg.count(activity, "v180_post_all");
		MtaNewCfg.count(activity, "v180_post_taohuo",properties);

	}
	
	//发帖成功进入话题
	private void goTopicPost(PostItemBaseEntity postBaseEntity){

		Intent intent = new Intent(activity,GmsDetailActivity.class);
		intent.putExtra("postId", postBaseEntity.getId());
		activity.startActivity(intent);
		activity.finish();
	}

	//删除缓存
	private void deleteCache(){

		// Re-initialises the shared cache for the current account before deleting, so the queue
		// exists and belongs to that user.
		String uId = LoginBusiness.getInstance().getAccount().getUid();
		PostCacheData.initPostCache().initCacheData(activity,uId);
		PostCacheData.initPostCache().deleteCache(entity);
		// Written on the activity so that its onPause skips saving the draft again.
		activity.isSendSuccess = true;
	}
	
	private void uploadImgFailDialog(final int index){
		final Resources     resource      = activity.getResources();
		GmqAlertDialog dialog = new GmqAlertDialog(activity, resource.getString(R.string.post_fail),
				resource.getString(R.string.post_continue_upload),
				resource.getString(R.string.cancel),
				new GmqAlertDialog.Callback() {
					
					@Override
					public boolean onOk() {
						if(activity==null || activity.isFinishing()){
							return true;
						}
						SwitchLogger.d(TAG," upload fail  and retry...  index = " + index);
						if(imageUploader != null){
							// Restarts the upload from the failed index and shows the progress
							// dialog again if it was closed.
							imageUploader.retry(index);
							if(!dialogPostsProgress.isShowing()){
								dialogPostsProgress.show();
							}
						}
						return true;
					}
					
					@Override
					public void onCancel() {
						if(activity ==null || activity.isFinishing()){
							return;
						}
						SwitchLogger.d(TAG," upload fail and cancel  upload ");
					}
				});
		dialog.setCancelble(false);
		dialog.show();
	}
	

	//缓存初始化
	public LruCache<String,Bitmap> initBitmapCache(){
		if(bitmapCache == null){
			// An eighth of the max memory, capped to 4 MB. Example: with 64 MB max, that gives 8 MB,
			// which is capped to 4 MB.
			final int MAX_MEM =(int) (Runtime.getRuntime().maxMemory() / 8);
			final int cacheSize = MAX_MEM > 1024*1024*4 ? 1024*1024*4 : MAX_MEM; // equal 4MB
			bitmapCache = new LruCache<String,Bitmap>(cacheSize){
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// Counts 4 bytes per pixel, so a 100×100 bitmap counts as 40,000 bytes against
					// the limit.
					return bitmap.getWidth()* bitmap.getHeight()*4;
				}
			};
		}
		return bitmapCache;
	}
}
