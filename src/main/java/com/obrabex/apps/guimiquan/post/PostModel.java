/*
 * Singleton that validates post content, adds threads and sends replies to the server. The
 * validate and add calls use isReady to read auth and pauth from the logged-in account and to
 * require a network connection, then give parameters to NHttpRequestHelper, whose doParse builds
 * the result that onSuccess or onError passes to the caller's callback. sendPostReply posts on a
 * new thread and sends the outcome back through a Handler made on the calling thread;
 * parseReturnReply builds the returned reply entity. auth, pauth and coins are instance fields
 * rewritten on each call.
 */
package com.obrabex.apps.guimiquan.post;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.common.JsonParamAnalyze;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.customText.render.TextRenderFactory;
import com.obrabex.apps.guimiquan.common.entity.GmsAtFriendsEntity;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.common.entity.StickerEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.CommonItemParser;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsPostsReplyEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.entity.GmsDetailReplyAuthorEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.entity.GmsDetailReplyBaseEntity;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.apps.guimiquan.post.common.PostCommonCallbacks;
import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.apps.guimiquan.util.JsonUtil;
import com.obrabex.libs.addressBook.AddressBookData;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发帖业务类
 */
public class PostModel {

	private final static String TAG = "PostModel";

	/**
	 * The single instance, created lazily by initPostModel.
	 */
	private static PostModel postModel = null;

	/**
	 * Message codes for sendPostReply's Handler; msg.what selects the success or failure branch.
	 */
	private final int request_success = 1;
	private final int request_fail = 2;

	/**
	 * Refreshed by isReady before each validate or add request.
	 */
	private String auth = null;
	private String pauth = null;
	/**
	 * Coin count from the latest threads_add reply; doParse sets it before onSuccess reads it.
	 */
	private int coins = 0;

	private PostModel() {
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized PostModel initPostModel() {
		if(postModel == null) {
			postModel = new PostModel();
		}
		return postModel;
	}
	
	/**
	 * 判断参数是否正常
	 */
	private boolean isReady(Context context) {
		// Credentials are read before the network check, so the fields are updated even when it
		// returns false.
		LoginBusiness loginBusiness = LoginBusiness.getInstance();
		this.auth = loginBusiness.getAccount().getAuth();
		this.pauth = loginBusiness.getAccount().getPauth();
		if(!NetUtil.isConnected(context)) {
			return false;
		}
		
		return true;
	}

	/**
	 * post_add 发贴提交接口封装
	 */
	public synchronized void sendAddPostThread(Context context, PostEntity thread, final PostCommonCallbacks.ThreadsAddCallback callback) {
		// Without a connection the callback gets -1 and no request is made.
		if(!isReady(context)) {
			if(callback != null) {
				callback.onThreadsFail(-1);
			}
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("auth", this.auth);
		params.put("pauth", this.pauth);
		params.put("content", thread.getPostContent());
		params.put("classid", thread.getTypeId());
		params.put("isanonymous", thread.getAnoymous());
		SwitchLogger.d(TAG, TAG+"getTypeId："+thread.getTypeId()+",imagesInfo ="+thread.getImagesInfo());
		// imagesInfo is sent only when it is non-empty.
		if(!TextUtils.isEmpty(thread.getImagesInfo())){
			params.put("imagesInfo", thread.getImagesInfo());
		}
		
		NHttpRequestHelper<TextItemEntity> request = new NHttpRequestHelper<TextItemEntity>(context, new NHttpRequestHelper.Callback<TextItemEntity>() { 
			
			@Override
			public void onSuccess(TextItemEntity model) {
				// A null parse result is routed to onError with -1, so the caller sees a failure.
				if(model == null) {
					onError(-1, null);
					return;
				}
				if (callback != null) {
					callback.onThreadsSuccess(coins, model);
				}
			}
			
			@Override
			public void onError(int errorCode, JSONObject error) {
				if(callback != null) {
					callback.onThreadsFail(errorCode);
				}
			}
			
			@Override
			public TextItemEntity doParse(JSONObject content) throws JSONException {
				// Expects data.coin and data.thread; the thread object is turned into a
				// TextItemEntity by CommonItemParser.
				JSONObject data = content.getJSONObject("data");
				coins = JsonParamAnalyze.getInt(data, "coin");
				JSONObject threadJSONObject = data.getJSONObject("thread");
				TextItemEntity postItemEntity = CommonItemParser.parsePostText(threadJSONObject);
				return postItemEntity;
			}
		});
		request.startGetting("/mobi/v6/stream/threads_add.json", params);
	}

	/**
	 * Joins ids with commas and no trailing comma, for example ["a","b","c"] gives "a,b,c"; null
	 * or empty gives "". The counter i marks the last element.
	 */
	private String atFriendsString(List<String> friendIds) {
		StringBuffer sb = new StringBuffer();
		
		if(friendIds == null || friendIds.size() <= 0) {
			return sb.toString();
		}
		int i= 1;
		for(String friendId : friendIds) {
			if(i < friendIds.size()) {
				sb.append(friendId+",");
				i++;
			} else {
				sb.append(friendId);
				break;
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * On failure, verifyFail receives the error code and the minutes left, which are 0 unless the
	 * code is 74.
	 */
	public synchronized void postContentVerify(Context context, PostEntity thread, final PostCommonCallbacks.ThreadsVerifyCallback callback) {
		if(!isReady(context)) {
			if(callback != null) {
				callback.verifyFail(-1,0);
			}
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("auth", this.auth);
		params.put("pauth", this.pauth);
		params.put("content", thread.getPostContent());
		// isBusiness is always "0"; title is added only when the topic title is non-empty.
		params.put("isBusiness", "0");
		String topicTitle = thread.getTopicTitle();
		SwitchLogger.d(TAG,TAG+" verify topicTitle ="+topicTitle);
		if(!TextUtils.isEmpty(topicTitle)){
			params.put("title",topicTitle);
		}
		
		NHttpRequestHelper<String> request = new NHttpRequestHelper<String>(context, new NHttpRequestHelper.Callback<String>() {
			@Override
			public void onSuccess(String tid) {
				if(callback != null) {
					callback.verifysuccess(tid);
				}
			}
			
			@Override
			public void onError(int errorCode, JSONObject error) {
				// For example, error 74 with leftTime "15" gives verifyFail(74, 15); a missing or
				// empty leftTime becomes "0".
				int leftMinut = 0;
				// 74: posting is locked, the server returns the remaining time
				if(errorCode == 74){
					String strLeftTime = "0";
					try {
						strLeftTime = JsonParamAnalyze.getString(error, "leftTime");
						strLeftTime = TextUtils.isEmpty(strLeftTime)?"0":strLeftTime;
					} catch (JSONException e) {
						e.printStackTrace();
						if(callback != null) {
							callback.verifyFail(errorCode, 0);
						}
					}
					leftMinut = Integer.parseInt(strLeftTime);
				}
				if(callback != null) {
					callback.verifyFail(errorCode, leftMinut);
				}
			}
			
			@Override
			public String doParse(JSONObject content) throws JSONException {
				// The server's tid string is what verifysuccess receives.
				JSONObject data = content.getJSONObject("data");
				return data.getString("tid");
			}
		});
		request.startGetting("/mobi/v3/stream/validate_threads_add.json", params);
	}

	public synchronized void sendPostReply(final Context context, final String url, final GmsPostsReplyEntity entity, final PostCommonCallbacks.PostAddReplyCallback callback) {
		// The no-argument Handler binds to the calling thread's Looper, so callbacks run on that
		// thread, which must have a Looper.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				switch (msg.what) {
				case request_success:
					GmsDetailReplyBaseEntity replyItem = null;
					if(msg.obj != null) {
						replyItem = (GmsDetailReplyBaseEntity)msg.obj;
					}
					
					callback.replySuccess(entity, replyItem, msg.arg1);
					break;
				case request_fail:
					String ret = "-1";
					if(msg.obj != null) {
						ret = (String)msg.obj;
					}
					
					callback.replyFail(ret);
					break;
				default:
					break;
				}
			}
		};
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Credentials come from the entity, not from isReady's fields.
				Map<String, String> params = new HashMap<String, String>();
				
				params.put("auth", entity.getAuth());
				params.put("pauth", entity.getPauth());
				params.put("content", entity.getContent());
				params.put("isanonymous", entity.getAnoymous());
				params.put("tid", entity.getTid());
				
				// Friends are @-mentioned only in non-anonymous replies ("0").
				if(entity.getAnoymous().equals("0")) {
					params.put("at", atFriendsString(entity.getAtFriendsList()));
				}
				
				// pid and imagesInfo are sent only when they are not blank.
				if(entity.getPid() != null && !entity.getPid().trim().equals("")) {
					params.put("pid", entity.getPid());
				}
				
				if(entity.getImagesInfo() != null &&
						entity.getImagesInfo().trim().length() > 0) {
					params.put("imagesInfo", entity.getImagesInfo());
				}
				
				String response = GmqHttpUtil.post(context, url, params);
				SwitchLogger.d(TAG, TAG+" sendPostReply response :"+response);
				// An empty response sends request_fail with no obj, which the Handler reports as
				// "-1".
				if(response == null || response.trim().equals("")) {
					handler.sendEmptyMessage(request_fail);
					return;
				}
				try {
					JSONObject result = new JSONObject(response);
					String ret = JsonParamAnalyze.getString(result, "ret");
					// ret "0" means success: the parsed reply travels in obj and the coin count in
					// arg1. Any other ret is passed as a string to replyFail.
					if(ret.equals("0")) {
						JSONObject data = result.getJSONObject("data");
						int coin = JsonParamAnalyze.getInt(data, "coin");
						JSONObject jsonPost = data.getJSONObject("post");
						GmsDetailReplyBaseEntity reply = parseReturnReply(jsonPost);
						Message msg = new Message();
						msg.what = request_success;
						msg.obj = reply;
						msg.arg1 = coin;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = request_fail;
						msg.obj = ret;
						handler.sendMessage(msg);
						SwitchLogger.d(TAG, TAG+" sendPostReply ret: "+ret+",coin：0");
					}
					
				} catch (JSONException e) {
					// A malformed reply also fails with no obj, which is reported as "-1".
					handler.sendEmptyMessage(request_fail);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * contentRender, author, at and imgs are optional. Missing lists stay null and a missing
	 * author becomes an empty GmsDetailReplyAuthorEntity.
	 */
	private GmsDetailReplyBaseEntity parseReturnReply(JSONObject threadsObj) throws JSONException {
		String pid = JsonUtil.getString(threadsObj, "pid");
		String content = JsonUtil.getString(threadsObj, "content");
		List contentRender = null;
		if(threadsObj.has("contentRender")) {
			JSONArray array = threadsObj.getJSONArray("contentRender");
			contentRender = TextRenderFactory.parse(array);
		}
		long timestamp = JsonUtil.getLong(threadsObj, "timestamp");
		GmsDetailReplyAuthorEntity author = null;
		if(threadsObj.has("author")) {
			JSONObject jsonAuthor = threadsObj.getJSONObject("author");
			author = GmsDetailReplyAuthorEntity.parse(jsonAuthor);
		} else {
			author = new GmsDetailReplyAuthorEntity();
		}
		List<GmsAtFriendsEntity> atList = null;
		if(threadsObj.has("at")) {
			atList = new ArrayList<GmsAtFriendsEntity>();
			JSONObject current = null;
			String userId = null;
			String userName = null;
			int homeStatus = 0;
			String remarkName = "";
			GmsAtFriendsEntity atItem = null;
			JSONArray array = threadsObj.getJSONArray("at");
			for(int i = 0; i < array.length(); i++) {
				current = array.getJSONObject(i);
				userId = JsonParamAnalyze.getString(current, "userid");
				userName = JsonParamAnalyze.getString(current, "username");
				homeStatus = current.optInt("homeStatus",0);
				remarkName = "";
				// The remark name comes from the local friend list and stays empty for users who
				// are not friends.
				AddressBookData friendData = MineFriendModel.instance().getFriendInfo(userId);
				if(friendData != null) {
					remarkName = friendData.getShowName();
				}
				
				atItem = new GmsAtFriendsEntity(userId, userName, remarkName, homeStatus);
			
				atList.add(atItem);
			}
		}
		
		List<PostImgEntity> images = null;
		if(threadsObj.has("imgs")) {
			images = new ArrayList<PostImgEntity>();
			JSONObject imgObj = null;
			JSONArray imgArr = threadsObj.getJSONArray("imgs");
			PostImgEntity imgItem = null;
			for(int i = 0; i < imgArr.length(); i++) {
				imgObj = imgArr.getJSONObject(i);
				String filename = imgObj.getString("filename");
				int width = imgObj.getInt("width");
				int height = imgObj.getInt("height");
				boolean isGif = JsonUtil.getBoolean(imgObj, "isGif");
				boolean isLong = JsonUtil.getBoolean(imgObj, "isLong");
				// largeSize takes size only when isLarge > 0; for example isLarge 1 with size 2048
				// gives 2048, and anything else gives 0.
				int size = imgObj.optInt("size");
				int largeSize = 0;
				if(imgObj.optInt("isLarge")>0) {
					largeSize = size;
				}
				// Stickers are parsed from the single image, so each image gets its own list.
				List<StickerEntity> stickers = CommonItemParser.parseStickerList(imgObj);
				imgItem = new PostImgEntity(filename, isGif, isLong, width, height, largeSize, stickers);
				images.add(imgItem);
			}
		}
		
		GmsDetailReplyBaseEntity reply = new GmsDetailReplyBaseEntity(pid, content, contentRender, timestamp, author, atList, images);
		return reply;
	}
}
