/*
 * Checks and submits a topic, either new or edited, through TopicModel in two steps.
 * nextTopicValidate checks the content length and the network, asks the server to validate, and on
 * ret "0" hands _entity to the next screen. topicCreateSbumit needs exactly one chosen category,
 * then either uploads the images one index at a time through FileUploader or calls topicAdd
 * directly. When images are uploaded, the last upload success calls topicAdd with the JSON
 * collected in imagesInfoArray. topicAdd reports the reward and opens the detail screen with
 * request code 1002. _entity, dialogPostsProgress, imageUploader and uploadCanceled are shared
 * between these calls and their async callbacks.
 */
package com.obrabex.apps.guimiquan.topic;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.FileUploader;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.JsonParamAnalyze;
import com.obrabex.apps.guimiquan.common.entity.MainParser;
import com.obrabex.apps.guimiquan.common.entity.MainTopicEntity;
import com.obrabex.apps.guimiquan.common.entity.PostTypeChooseEntity;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.dialog.ProgressDialog;
import com.obrabex.apps.guimiquan.post.PostModel;
import com.obrabex.apps.guimiquan.post.common.PostCommonCallbacks;
import com.obrabex.apps.guimiquan.post.common.ResponseRetTips;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicEditLogic {

	private final String TAG = TopicEditLogic.class.getSimpleName();
	//当添加话题成功时，服务端会返回一个奖励的积分数；
	private final String ADD_TOPIC_SUCCESS_COIN_KEY = "add_topic_success_coin_key";
	private final String ADD_TOPIC_SUCCESS_TOPIC_ENTITY_KEY = "add_topic_success_entity_key";
	
	//图片上传成功后服务器返回的json对象，用于发帖子
	private JSONArray imagesInfoArray;
	
	/**
	 * Built anew by initDialogPostsProgress on each submit, so uploadImg and the upload callbacks
	 * rely on topicCreateSbumit having run first.
	 */
	private ProgressDialog dialogPostsProgress = null;
	private Context _context = null;
	/**
	 * Replaced by each call to nextTopicValidate or topicCreateSbumit, and read later by the async
	 * callbacks, which always see the latest entity.
	 */
	private TopicNextEntity _entity = null;
	private boolean _isCreateTopic = false;
	/**
	 * Kept after execute() so the failure dialog can call retry on the same uploader for the
	 * failed index.
	 */
	private FileUploader imageUploader;
	/**
	 * Reset to false at the start of each upload and set to true when the user confirms the
	 * cancel. Upload successes check it, so a late success neither records JSON nor calls
	 * topicAdd.
	 */
	private boolean uploadCanceled = false;
	
	/**
	 * The create flag fixes create-or-edit behaviour for this instance: it chooses the request
	 * type, the success text, the stats event and whether code 69 shows the "topic exists" dialog.
	 */
	public TopicEditLogic(boolean isCreateTopic, Context context) {
		this._isCreateTopic = isCreateTopic;
		this._context = context;
		imageUploader = null;
	}
	
	/**
	 * Runs the local checks first and returns with a tip at the first one that fails, so no dialog
	 * or request starts for invalid input.
	 */
	public void nextTopicValidate(final TopicEditActivity activity, final TopicNextEntity topicNextEntity) {
		_entity = topicNextEntity;
		SwitchLogger.d(TAG, TAG + "，是否是创建话题：" + _isCreateTopic + ",typeId："+topicNextEntity.getTypeId() + "，id："+_entity.getId());
		// Length is measured after trim: "  abcd " counts as 4 and is rejected, while 5 to 140
		// characters pass both checks.
		if (_entity.getContent().trim().length() < 5) {
			Tip.show(activity, activity.getResources().getString(R.string.topic_next_less_limit_content));
			return;
		}
		if (_entity.getContent().trim().length() > 140) {
			Tip.show(activity, activity.getResources().getString(R.string.post_surpass_limit));
			return;
		}
		if (!NetUtil.isConnected(activity)) {
			Tip.show(activity, activity.getResources().getString(R.string.connect_failed));
			return;
		}

		// Shown only once the local checks pass; both callback paths cancel it.
		GmqLoadingDialog.create(activity);
		// Image paths are copied into the entity here so the next activity gets them together with
		// the text.
		_entity.setTopicImgList(activity.getImagePathList());
		SwitchLogger.d(TAG, TAG + " nextTopicValidate image size："+activity.getImagePathList().size() + ",_isCreateTopic:" + _isCreateTopic + ",typeId："+_entity.getTypeId());
		TopicModel.initTopicModel().validateTopicAdd(activity, new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object data) {
				// data is the Boolean returned by doParse below.
				Boolean isBool = (Boolean) data;
				if(isBool) {
					GmqLoadingDialog.cancel();
					activity.startTopicNextActivity(_entity);
				} else {
					// A ret other than "0" is turned into error code 1, so the user sees whatever
					// ResponseRetTips maps "1" to.
					onError(1);
				}
			}
			
			@Override
			public void onError(int code) {
				GmqLoadingDialog.cancel();
				SwitchLogger.d(TAG, TAG + "是否是创建话题："+ _isCreateTopic);
				// Code 69 gets the special dialog only when creating; when editing it goes through
				// ResponseRetTips like any other code.
				if(_isCreateTopic && code == 69)
				{
					showTopicExistAndOverTips();
				} else {
					String tips = ResponseRetTips.resRet(activity, String.valueOf(code));
					Tip.show(activity, tips);
				}
			}
			
			@Override
			public Object doParse(JSONObject json) throws JSONException {
				boolean isOk = false;
				String status = json.getString("ret");
				if(status == null) {
					status = "";
				}
				// Only a trimmed "0" counts as success; for example, " 0 " passes and "12" yields
				// false.
				if(status.trim().equals("0")) {
					isOk = true;
				}
				return isOk;
			}
		}, _entity, _isCreateTopic);
		
	}
	
	/**
	 * The progress dialog is created before the category check, so it exists even when the method
	 * returns early, but it is not shown then.
	 */
	public void topicCreateSbumit(final TopicSortTypeActivity activity, final TopicNextEntity entity) {
		this._entity = entity;
		//初始化发贴进度条
		initDialogPostsProgress(activity);
		
		String faverId = "";
		boolean isSelectType = false;
		// The first chosen entry wins; the activity's grid click handler keeps at most one entry
		// chosen.
		for(PostTypeChooseEntity pojo : activity.getFaverPojos()) {
			if(pojo.isChoosed) {
				faverId = pojo.id;
				isSelectType = true;
				break;
			}
		}
		//没有选择
		if(!isSelectType) {
			Tip.show(activity, activity.getResources().getString(R.string.post_type_no_choice));
			return;
		}
		entity.setTypeId(faverId);
		
		SwitchLogger.d(TAG, TAG + " topicSbumit imglist.size："+entity.getTopicImgList().size());
		// With images, the upload path shows the progress dialog and topicAdd runs later from the
		// last upload success. Without images, the plain loading dialog is used and the topic is
		// sent at once.
		if(entity.getTopicImgList().size() > 0) {
			uploadImg(activity);
		}
		else {
			GmqLoadingDialog.create(activity);
			topicAdd(activity);
		}
	}
	
	/**
	 * Request code 1002 is the one TopicSortTypeActivity.onActivityResult checks; a null entity
	 * simply closes the activity.
	 */
	public void startTopicDetail(TopicSortTypeActivity activity, MainTopicEntity entity) {	
		if(entity == null) {
			activity.finish();
			return;
		}
		Intent intent = new Intent(activity, TopicDetailActivity.class);
		intent.putExtra("isMakeTopic", true);
		Bundle bundle = new Bundle();

		bundle.putSerializable("topicEntity", entity);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, 1002);			
	}
	
	private void showTopicExistAndOverTips() {
		// Shows the topic_exist_tips message with a single "确定" button; its OK handler does
		// nothing more than return true.
		new GmqAlertDialog(_context, _context.getString(R.string.topic_exist_tips),
				"确定", null, new GmqAlertDialog.Callback() {
					
					@Override
					public boolean onOk() {
						
						return true;
					}
					
					@Override
					public void onCancel() {
						
					}
				}).show();
	}
	
	/**
	 * Sends _entity as a create or an edit request; both dialogs are closed on success and on
	 * error, since either may be showing depending on whether images were uploaded.
	 */
	private void topicAdd(final TopicSortTypeActivity activity) {
		TopicModel.initTopicModel().topicAdd(activity, new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object data) {
				String topicType = "";
				//用于删除缓存图片
				if(_entity.getTopicImgList() != null &&
						_entity.getTopicImgList().size() > 0)
				{
					// topicType only labels the stats event below: "post_picture" when images were
					// attached, otherwise "post_word".
					topicType = "post_picture";
					PostModel.initPostModel().deleteFile(
							_entity.getTopicImgList().get(0), null, 0);
				}
				else {
					topicType = "post_word";
				}
				if(dialogPostsProgress != null && dialogPostsProgress.isShowing()) {
					dialogPostsProgress.dismiss();
				}
				GmqLoadingDialog.cancel();
				
				// With no parsed data the dialogs are already closed, but no tip is shown and the
				// detail screen is not opened.
				if(data == null) {
					return;
				}
				
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (HashMap<String, Object>) data;
				
				// Only the create path reports the stats event and the reward; editing shows a
				// fixed success text.
				if(_isCreateTopic) {
					String classify = _entity.getTypeId();
					if(classify == null) {
						classify = "";
					}
					Properties prop = new Properties();
					prop.put("type", topicType);
					prop.put("pindao", classify);
					MtaNewCfg.count(activity, "v180_post_huati", prop);
					
					// doParse stores coin as a boxed int, always 0 when editing. A coin of 5 gives
					// "创建话题成功，获得5积分！" and 0 gives the plain text.
					int coin = (Integer) map.get(ADD_TOPIC_SUCCESS_COIN_KEY);
					if(coin != 0) {
						Tip.show(activity, "创建话题成功，获得" + coin + "积分！");
					} else {
						Tip.show(activity, "创建话题成功！");
					}
				} else {
					Tip.show(activity, "编辑话题成功！");
				}
				
				//这段代码的意义是：创建话题或编辑话题成功时，到话题详情页面
				Object enity = map.get(ADD_TOPIC_SUCCESS_TOPIC_ENTITY_KEY);
				if(enity != null) {
					MainTopicEntity topicEnity = (MainTopicEntity)enity;
					if(topicEnity != null) {
						startTopicDetail(activity, topicEnity);
					}
				}				
			}
			
			@Override
			public void onError(int code) {
				// Clears the activity's send flag so the state reflects that nothing is in
				// progress.
				activity.setSend(false);
				if(dialogPostsProgress.isShowing()) {
					dialogPostsProgress.dismiss();
				}
				GmqLoadingDialog.cancel();
				if(_isCreateTopic && code == 69)
				{
					showTopicExistAndOverTips();
					return;
				}
				// When ResponseRetTips yields null or blank text, a generic create or edit failure
				// message is used instead.
				String tips = ResponseRetTips.resRet(activity, String.valueOf(code)); 
				if(tips == null || tips.trim().equals("")) {
					if(_isCreateTopic) {
						Tip.show(activity, "发表话题失败！");
					} else {
						Tip.show(activity, "编辑话题失败！");
					}
				}
				else {
					Tip.show(activity, tips);
				}
			}
			
			@Override
			public Object doParse(JSONObject json) throws JSONException {
				Map<String, Object> map = new HashMap<String, Object>();
				// Expects a "data" object containing a "topic" object; getJSONObject throws
				// JSONException when either is absent.
				JSONObject data = json.getJSONObject("data");
				int coin = 0;
				if(_isCreateTopic) {
					coin = JsonParamAnalyze.getInt(data, "coin");
				}
				MainTopicEntity entity = MainParser.parserOneTopicEntity(data.getJSONObject("topic"));
				map.put(ADD_TOPIC_SUCCESS_COIN_KEY, coin);
				map.put(ADD_TOPIC_SUCCESS_TOPIC_ENTITY_KEY, entity);
				return map;
			}
			
		}, _entity, _isCreateTopic);
	}
	
	/**
	 * Builds the Uri list in the same order as the path list, so uploader index i refers to path
	 * i.
	 */
	private void uploadImg(final TopicSortTypeActivity activity) {
		SwitchLogger.d(TAG, "uploadImg()");
        if (!dialogPostsProgress.isShowing()) {
            dialogPostsProgress.show();
        }
        ArrayList<Uri> uriList = new ArrayList<Uri>();
        int len = _entity.getTopicImgList().size();
        for (int i = 0; i < len; i++) {
            File file = new File(_entity.getTopicImgList().get(i));
            Uri uri = Uri.fromFile(file);
            uriList.add(uri);
        }
        final int imgSize = uriList.size();
       
        // Progress starts at 0 percent for index 0 of imgSize images.
        dialogPostsProgress.updateProgress(0, 0, imgSize);
        SwitchLogger.d(TAG, TAG + ",upload img url:" + _entity.getTopicImgList().get(0));
        // A new array per upload run, so JSON from an earlier run is not sent again.
        imagesInfoArray = new JSONArray();
        uploadCanceled = false;
        FileUploader.UploadCallback uploadCallback = new FileUploader.UploadCallback() {
            @Override
            public void onSuccess(int index, String key, String jsonInfo) {
                // Results are dropped once the activity is finishing or the user has confirmed the
                // cancel.
                if (activity != null && !activity.isFinishing() && !uploadCanceled) {
                    try {
                    	TopicEditLogic.this.imagesInfoArray.put(new JSONObject(jsonInfo));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Submission starts when the last index succeeds; with 3 images that is index
                    // 2, and imagesInfoArray then holds the entries in callback order.
                    if (index == imgSize - 1) {
                    	TopicEditLogic.this._entity.setImagesInfo(TopicEditLogic.this.imagesInfoArray.toString());
                    	topicAdd(activity);
                    }
                }
            }

            @Override
            public void onProgress(int index, long now, long max) {
                if (activity != null && !activity.isFinishing()) {
                    // now is a long, so 100 * now is computed in long before dividing; for
                    // example, now 512 and max 2048 give 25.
                    int percent = (int) (100 * now / max);
                    SwitchLogger.d(TAG, "onProgress() index = " + index + " , percent = " + percent);
                    dialogPostsProgress.updateProgress(percent, index, imgSize);
                }
            }

            @Override
            public void onFailed(int index, int errorCode) {
                if (activity != null && !activity.isFinishing()) {
                    // Shows the error code, clears the send flag and closes the progress dialog
                    // before offering a retry for this index.
                    Tip.show(activity, "发帖失败~ 请重试!" + " code=" + errorCode);
                    activity.setSend(false);
                    if (dialogPostsProgress != null && dialogPostsProgress.isShowing()) {
                        dialogPostsProgress.dismiss();
                    }
                    uploadImgFailDialog(activity, index);
                }
            }

            @Override
            public void onCancel(int index) {
                SwitchLogger.e(TAG, "取消图片上传");
            }
        };
        imageUploader = new FileUploader(activity, "attachment", uriList, uploadCallback);
        imageUploader.execute();
    }
	
	/**
	 * Retry calls imageUploader.retry for the failed index and shows the progress dialog again;
	 * Cancel leaves things as onFailed left them.
	 */
	private void uploadImgFailDialog(final TopicSortTypeActivity activity, final int index) {
        Resources res = activity.getResources();
        new GmqAlertDialog(activity,
                res.getString(R.string.post_upload_img_fail_msg),
                res.getString(R.string.retry), res.getString(R.string.cancel), new GmqAlertDialog.Callback() {
            @Override
            public boolean onOk() {
                if (imageUploader != null) {
                    imageUploader.retry(index);
                    if (!dialogPostsProgress.isShowing()) {
                        dialogPostsProgress.show();
                    }
                }
                return true;
            }

            @Override
            public void onCancel() {
            }
        }).show();
    }
	
	/**
	 * The cancel listener puts a confirmation step in front of stopping the submit, instead of
	 * closing at once.
	 */
	private void initDialogPostsProgress(TopicSortTypeActivity activity) {
		dialogPostsProgress = new ProgressDialog(activity, true);
		dialogPostsProgress.setCancelListener(new UploadCancelListener(activity));
	}
	
	/**
	 * Holds the activity so the confirmation dialog can be built with its resources and can clear
	 * its send flag.
	 */
	private class UploadCancelListener implements PostCommonCallbacks.UploadImageCancelListener {
		private TopicSortTypeActivity activity = null;

		public UploadCancelListener(TopicSortTypeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void cancelDialog() {
			Resources res = activity.getResources();
			new GmqAlertDialog(activity, res.getString(R.string.cancel_img_true),
					res.getString(R.string.ok), res.getString(R.string.cancel), new GmqAlertDialog.Callback() {
				@Override
				public boolean onOk() {
					// Confirming the cancel clears PostModel.threadIdList and closes the dialogs.
					// The uploader itself is not stopped here, but its result is no longer submitted.
					uploadCanceled = true;
					activity.setSend(false);
					PostModel.threadIdList.clear();
					GmqLoadingDialog.cancel();
					if (dialogPostsProgress != null && dialogPostsProgress.isShowing()) {
						dialogPostsProgress.dismiss();
					}
					return true;
				}

				@Override
				public void onCancel() {
					// Declining the cancel keeps the send flag while the upload continues.
				}
			}).show();
		}
	}
}
