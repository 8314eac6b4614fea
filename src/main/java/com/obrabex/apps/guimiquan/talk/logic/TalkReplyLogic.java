/*
 * Drives the reply bar of a chat screen: text, GIFs, voice recordings, gallery picks, camera
 * shots, calls and add-time requests. ReplyAutoStateMachine switches the input areas and reports
 * user actions through IReplyCallBack. This class checks the SD card, free space and login before
 * forwarding each action to its Callback. Picked or captured images come back through
 * onActivityResult. They are then compressed by PostCommonPictureWall, whose CompressCallback
 * applies a size limit before reporting success or failure. cameraFile links the camera launch to
 * its later result.
 */
package com.obrabex.apps.guimiquan.talk.logic;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.PictureBrowserLogic;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.face.GifFaceGridView;
import com.obrabex.apps.guimiquan.photowall.PhotoWallHelper;
import com.obrabex.apps.guimiquan.post.common.PostCommonPictureWall;
import com.obrabex.apps.guimiquan.post.common.PostLogic;
import com.obrabex.apps.guimiquan.talk.logic.reply.IReplyCallBack;
import com.obrabex.apps.guimiquan.talk.logic.reply.ReplyAutoStateMachine;
import com.obrabex.apps.guimiquan.talk.view.TalkReplyView;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.FileUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.util.ArrayList;

public class TalkReplyLogic {

	/**
	 * 回调逻辑
	 */
	private Callback callback;
	
	private final String TAG = TalkReplyLogic.class.getSimpleName();
	
	/**
	 * Upper bound on images picked per gallery trip, passed to PhotoWallHelper.openPhotowall.
	 */
	private final int MAX_PIC = 9;
	
	private boolean sendMsgBool = false;
	
	private Activity activity = null;
	
	private TalkReplyView replyView = null;
	
	private PostCommonPictureWall pictureWall = null;
	
	/**
	 * 照相机文件
	 */
	private File cameraFile;
	
	/**
	 * 回复状态机，回复时不同区域的视图切换
	 */
	private ReplyAutoStateMachine _autoMachine;
	
	private class CompressCallback implements PostCommonPictureWall.Callback {
		
		@Override
		public void onSuccess(File file) {
			
			// 8 * 1024 * 1024 = 8,388,608 bytes. A compressed file above this only shows a tip,
			// and neither onPicSuccess nor onPicFail reaches the callback.
			if (file.length() > 8 * 1024 * 1024) {
				Tip.show(activity, "你选择的图片过大，暂不支持上传");
			} else {
				selectPicSuccess(file);
			}
			
		}

		@Override
		public void onFail() {
			selectPicFail();
		}

	}
	
	public TalkReplyLogic(Activity activity, TalkReplyView replyView, Callback callback) {
		
		this.callback = callback;
		this.activity = activity;
		this.replyView = replyView;
		this.pictureWall = new PostCommonPictureWall(activity, new CompressCallback());
		initReply();
		initGif();
	}
	
	/**
	 * 设定gif点击监听器
	 */
	private void initGif() {
		
		replyView.setGifItemClickListener(new GifFaceGridView.OnGifItemClickListener() {
			@Override
			public void onItemClick(String gdata) {
				// A null callback drops GIF taps silently; every other callback path in this class
				// has the same null check.
				if (callback != null) {
					callback.onSendGif(gdata);
				} 
			}
		});
	}
	
	/**
	 * 隐藏表情及“+”输入区域
	 * @return
	 */
	public boolean hideFaceAndMoreInput(){
		
		// Depends on _autoMachine, which initReply sets during construction.
		return _autoMachine.hideFaceAndMoreInput();
	}
	
	/**
	 * 初始化回复功能
	 */
	private void initReply() {
		
		_autoMachine = new ReplyAutoStateMachine();
		_autoMachine.init(activity, replyView, new IReplyCallBack() {
			
			@Override
			public void onSendMsg() {
				sendMsg();
			}
			
			@Override
			public boolean onSendLocalPicture() {
                
				return startPhotoWall(MAX_PIC);
			}
			
			@Override
			public boolean onSendCameraPicture() {
				return sendCameraPic();
			}
			
			@Override
			public void onSendAudio(String filePath, long recordTimeSecond) {
				
				// A null or empty path stops here with a tip, so sendAudio never builds a File
				// from an empty path.
				if (filePath == null || filePath.length() <= 0) {
					Tip.show(activity, "录音文件为空");
					return;
				}
				
				sendAudio(filePath, recordTimeSecond);
			}
	    	
	    	/**
	    	 * 开始录音，但没有真正录音。
	    	 * 判断SDCard存储及录音是否播放
	    	 * @return true表示可以录音，false表示无法录音
	    	 */
			@Override
			public boolean onStartRecordAudio() {
				if (!FileUtil.isSDCardReady()) {
					Tip.show(activity, "请插入SD卡");
					return false;
				}
				
				long availdableSize = DeviceInfo.getExternalAvailableSize();
				SwitchLogger.d(TAG, TAG + " availdableSize：" + availdableSize);
				
				// 153600 bytes is 150 KiB (150 × 1024), a far lower bar than the 10 MiB that the
				// picture paths require.
				if (availdableSize < 153600L) {
					Tip.show(activity, "SD卡存储空间不够，请清理");
					return false;
				}
				
				/*
				 * 录制语音时停掉所有正在播放的音乐
				 */
				MediaPlayerLogic mpl = MediaPlayerLogic.getInstance();
				mpl.cancelPlaying();
				return true;
			}

			@Override
			public void onSendCall() {
				sendCall();
			}

			@Override
			public void onAddTime() {
				addTime();
			}
			
			
		});
		
		// start runs only after init has wired the view and this callback set.
		_autoMachine.start();
	}
	
	/**
	 * 发送文本消息
	 */
    private void sendMsg() {
		
		if (PostLogic.isShowLoginDialog(activity)) {
			return;
		}
		sendReply();
	}
	
	/**
	 * 发送照相图片
	 * 
	 * @return
	 */
	private boolean sendCameraPic() {
		
	    cameraFile = null; //清理上一张照片信息
		
	    if (!FileUtil.isSDCardReady()) {
			Tip.show(activity, "请插入SD卡");
			return false;
		}
		
		long availdableSize = DeviceInfo.getExternalAvailableSize();
		SwitchLogger.d(TAG, TAG + " availdableSize：" + availdableSize);
		
		// 10485760 bytes is 10 MiB (10 × 1024 × 1024).
		if (availdableSize < 10485760L) {
			Tip.show(activity, "没有足够的存储空间");
			return false;
		}
		
		// The returned file is kept for onActivityResult. If the checks above fail, cameraFile
		// stays null, and a later 4098 result reports failure.
		cameraFile = PhotoWallHelper.openCamera(activity);
		
		return true;
	}
	
	/**
	 * 发送录制的音频
	 * @param filePath
	 * @param recordTimeSecond
	 */
	private void sendAudio(String filePath, long recordTimeSecond) {
		
		File file = new File(filePath);
        if (callback == null) {
        	return;
        }
        callback.onSendAudio(file, recordTimeSecond);
	}
	
	private void sendCall() {
		if (callback != null) {
			callback.onSendCall();
        }
	}
	
	private void addTime() {
		// Only a TopicGroupTalkCallback receives add-time requests; a plain Callback ignores them.
		if (callback != null && callback instanceof TopicGroupTalkCallback) {
			((TopicGroupTalkCallback) callback).onAddTime();
        }
	}
	
	/**
	 * 清理聊天框
	 */
    public void chatTextClear(){
    	
    	if (replyView == null) {
			return;
		}
    	
    	if (replyView.getSmileEditText() == null) {
    		return;
    	}
    	
    	replyView.getSmileEditText().setText("");
    }
	
	/**
	 * 发送文本消息
	 */
	private void sendReply(){
		if (sendMsgBool) {
			return;
		}
		
		// The text is trimmed, so input made only of whitespace counts as empty and shows the
		// empty-reply tip.
		String text = replyView.getSmileEditText().getText().toString().trim();
		if (null == text) {
			text = "";
		}

		if (text.equals("")) {
			Tip.show(activity, activity.getResources().getString(R.string.post_reply_is_null));
			return;
		}
		
		// Returns without a tip; sendMsg has already run PostLogic.isShowLoginDialog before
		// reaching here.
		if (!LoginBusiness.getInstance().isLogon()) {
			return;
		}
		
		if (callback != null) {
			callback.onMessage(text);
        }
	}
	
	private void selectPicFail(){
		
		SwitchLogger.e(TAG, " onFail msg");
		if (callback == null) {
			return;
		}
		
		callback.onPicFail();
	}
	
	private void selectPicSuccess(File file){
		
		SwitchLogger.d(TAG, TAG + " onsuccess file:" + file);
		if (callback == null) {
			return;
		}
        callback.onPicSuccess(file);
	}
	
	/**
	 * 打开系统图库选择多张图片
	 */
	private boolean startPhotoWall(int selectMax) {
		

		if (!FileUtil.isSDCardReady()) {
			Tip.show(activity, "请插入SD卡");
			return false;
		}
		
		long availdableSize = DeviceInfo.getExternalAvailableSize();
		SwitchLogger.d(TAG, TAG + " availdableSize：" + availdableSize);
		
		if (availdableSize < 10485760L) {
			Tip.show(activity, "没有足够的存储空间");
			return false;
		}
		
        PhotoWallHelper.openPhotowall(activity, selectMax);
		
		return true;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Both branches hand paths to pictureWall.compressPic, whose CompressCallback later
		// reports through selectPicSuccess or selectPicFail. An empty pick, or a missing camera
		// file, fails at once.
		if (requestCode == 4097) {
			ArrayList<String> urlList = PhotoWallHelper.onActivityResult(requestCode, resultCode, data);
			if (urlList != null && urlList.size() > 0) {
				pictureWall.compressPic(activity.getApplicationContext(), urlList);
			} else {
				selectPicFail();
			}
		} else if (requestCode == 4098) {
			if (cameraFile == null || !cameraFile.exists()) {
				selectPicFail();
			} else {
				// The camera file path is passed to PictureBrowserLogic.scanMediaFile before the
				// file is compressed.
				PictureBrowserLogic.scanMediaFile(activity, cameraFile.getAbsolutePath());
				ArrayList<String> urlList = new ArrayList<String>();
				urlList.add(cameraFile.getAbsolutePath());
				pictureWall.compressPic(activity.getApplicationContext(), urlList);
			}
		}
	}
		
		
	/**
	 * Receives every outcome of the reply bar: text, an audio file with its duration in seconds,
	 * picture results, GIF data and call requests.
	 */
	public interface Callback {

		/**
		 * 录制语音的回调接口
		 * @param file 文件名
         * @param recordTimeSecond 语音时间 单位（秒）
         */
		public void onSendAudio(File file, long recordTimeSecond);
		
		public void onMessage(String text);
		public void onPicFail();
        public void onPicSuccess(File file);
        public void onSendGif(String gifName);
        public void onSendCall();
	}
	
	/**
	 * Adds add-time support; addTime checks for this subtype at runtime.
	 */
	public interface TopicGroupTalkCallback extends Callback {
        public void onAddTime();
	}
	
	
}
