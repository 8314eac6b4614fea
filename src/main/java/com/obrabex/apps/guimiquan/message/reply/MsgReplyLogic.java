/*
 * Fetches the user's notice list and deletes notices over HTTP, turning each JSON notice into a
 * MsgReplyDetailEntity. messageNoticeList passes a callback to getMessageDataModel; its doParse
 * stores hasMore and track in the shared singleton fields and builds the list through
 * analyzeMineMsg and parseItem, and its onSuccess reports the list together with those fields.
 * Both request paths first call isReady, which copies the logged-in account's auth and pauth into
 * fields that the request parameters then read. Callers get the single instance through
 * initMsgLogic, since the constructor is private.
 */
package com.obrabex.apps.guimiquan.message.reply;

import android.content.Context;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.JsonParamAnalyze;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.GmsAtFriendsEntity;
import com.obrabex.libs.common.util.NetUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgReplyLogic {
	
	public interface NoticeCallback {
		abstract public void onNoticeListSuccess(List<MsgReplyDetailEntity> list,boolean hasmore,String tk);
		abstract public void onNoticeListFail(int errCode);
	}
	
	public interface DelMessageCallback {
		abstract public void onDelSuccess();
		abstract public void onDelFail(int errCode);
	}

	/**
	 * auth and pauth are refreshed by every isReady call, even when the network is down, and are
	 * read by the request built right after it.
	 */
	private String auth = null;
	private String pauth = null;
	/**
	 * Written by doParse of the latest list request and read back when reporting success; the tk
	 * argument of onNoticeListSuccess is this track value.
	 */
	private boolean hasMore=false;
	private String track="";
	private static MsgReplyLogic msgReplyLogic = null;
	private MsgReplyLogic() {
		
	}
	
	/**
	 * Creates the instance on the first call and returns that same one afterward, so hasMore and
	 * track are shared by every caller.
	 */
	public static MsgReplyLogic initMsgLogic() {
		if (msgReplyLogic == null) {
			msgReplyLogic = new MsgReplyLogic();
		}
		return msgReplyLogic;
	}
	
	/**
	 * Reads the account credentials before checking connectivity, so the fields are set whatever
	 * the result; the return value is only whether NetUtil reports a connection.
	 */
	private boolean isReady(Context context) {
		LoginBusiness loginBusiness = LoginBusiness.getInstance();
		auth = loginBusiness.getAccount().getAuth();
		pauth = loginBusiness.getAccount().getPauth();
		return NetUtil.isConnected(context);
	}

	//获取消息推送
	private synchronized void getMessageDataModel(Context context,String track,
			HttpRequestHelper.Callback callback) {
		// When offline the request is never sent and the callback gets error code 1; a null
		// callback is skipped here.
		if (this.isReady(context)) {
			Map<String,String> params = new HashMap<String,String>();
			params.put("auth", auth);
			params.put("pauth", pauth);
			params.put("track", track);
			
			HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context,callback);
			httpRequestHelper.startGetting("/mobi/v10/my/notice_list.json", params);
		} else {
			if (callback != null) {
				callback.onError(1);
			}
		}
	}

	/**
	 * The NoticeCallback must not be null, since the success and error paths below call it without
	 * a check.
	 */
	public synchronized void messageNoticeList(Context context,String track,final NoticeCallback callback) {
		getMessageDataModel(context,track, new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object data) {
				// A null parse result is turned into error code -1, so the caller sees
				// onNoticeListFail(-1) rather than an empty list.
				if(data==null){
					onError(-1);
				}else{
					List<MsgReplyDetailEntity> list=(List<MsgReplyDetailEntity>)data;
					callback.onNoticeListSuccess(list,hasMore,MsgReplyLogic.this.track);
				}
			}
			
			@Override
			public void onError(int errCode) {
				callback.onNoticeListFail(errCode);
			}
			
			@Override
			public Object doParse(JSONObject json) throws JSONException {
				hasMore=JsonParamAnalyze.getBoolean(json, "hasMore");
				MsgReplyLogic.this.track=JsonParamAnalyze.getString(json, "track");
				return analyzeMineMsg(json);
			}
		});
	}
	
	/**
	 * 解析推送消息
	 */
	private List<MsgReplyDetailEntity> analyzeMineMsg(JSONObject jsonObject) throws JSONException {
		List<MsgReplyDetailEntity> list=new ArrayList<MsgReplyDetailEntity>();
		// getJSONArray throws JSONException when "data" is missing; an empty array yields an empty
		// list.
		JSONArray array=jsonObject.getJSONArray("data");
		if(array!=null&&array.length()>0){
			MsgReplyDetailEntity item=null;
			for(int i=0;i<array.length();i++){
				item=parseItem(array.getJSONObject(i));
				if(item!=null)list.add(item);
			}
			return list;
		}
		return list;
	}

	//解析消息
	private MsgReplyDetailEntity parseItem(JSONObject json) throws JSONException{
		// tid is first read from the top level and is replaced by thread.id when the thread object
		// has one.
		MsgReplyDetailEntity entity = new MsgReplyDetailEntity();
		entity.setUserAnswerTimestamp(JsonParamAnalyze.getLong(json, "timestamp"));
		entity.setTid(JsonParamAnalyze.getString(json, "tid"));
		entity.setMsgId(JsonParamAnalyze.getString(json,"id"));
		
		entity.setPostsSubject(JsonParamAnalyze.getString(json, "subject"));
		
		int type=JsonParamAnalyze.getInt(json, "type");
		entity.setMsgType(type);
		// Without a fromuser object the notice is marked anonymous and only the name is set; with
		// one, the display name is the remark, falling back to the nickname when the remark is
		// empty, so remark "" and nickname "abc" give "abc".
		if(json.has("fromuser")){
			entity.setAnonymouse(false);
			//非匿名
			JSONObject fromuser = json.getJSONObject("fromuser");
			String name=JsonParamAnalyze.getString(fromuser, "remark");
			String nick = JsonParamAnalyze.getString(fromuser, "nickname");
			if (TextUtils.isEmpty(name)) {
				name = nick;
			}
			String uid = JsonParamAnalyze.getString(fromuser, "id");
			String icon = JsonParamAnalyze.getString(fromuser, "icon");
			int rank = JsonParamAnalyze.getInt(fromuser, "level");
			boolean isOperate = JsonParamAnalyze.getBoolean(fromuser, "isBusiness");
			boolean isOnline = JsonParamAnalyze.getBoolean(fromuser, "isOnline");
			// optInt returns 0 when homeStatus is absent instead of throwing.
			int homeStatus = fromuser.optInt("homeStatus",0);
			entity.setUserInfo(uid, name, icon, rank, homeStatus, isOperate, isOnline);
		}else{
			entity.setUserName("匿名");
			entity.setAnonymouse(true);
		}
		//帖子信息
		if(json.has("thread")){
			JSONObject thread=json.getJSONObject("thread");
			int threadType=JsonParamAnalyze.getInt(thread, "type");
			boolean delete=getDelBoolean(thread, "deleted");
			String content=JsonParamAnalyze.getString(thread, "content");
			if(thread.has("id"))entity.setTid(JsonParamAnalyze.getString(thread, "id"));
			entity.setPostType(threadType);
			entity.setDeletePost(delete);
			entity.setPostContent(content);
		}

		// Only types 1 to 5 add type-specific fields; any other type keeps just the common user
		// and thread data set above.
		if(type==2)
			parseHeart(json,entity); 
		if(type==1)
			parsePost(json,entity);
		if(type==3)
			parseAtFriends(json,entity);
		if(type==4)
			parseVote(json,entity);
		if(type==5)
			parseReplyGood(json,entity);
		
		return entity;
	}
	
	private void parseHeart(JSONObject json,MsgReplyDetailEntity entity) throws JSONException{
		// The count is kept as a string; each froms entry is copied in order into a String array
		// of the same length.
		entity.setHeartCount(JsonParamAnalyze.getString(json,"count" ));
		if(json.has("froms")){
			JSONArray froms=json.getJSONArray("froms");
			String[] str=new String[froms.length()];
			for(int i=0;i<froms.length();i++)
				str[i]=froms.getString(i);
			entity.setHeartFroms(str);
		}
	}
	
	private void parsePost(JSONObject json,MsgReplyDetailEntity entity) throws JSONException{
		entity.setPid(JsonParamAnalyze.getString(json, "pid"));
		entity.setContent(JsonParamAnalyze.getString(json, "content"));
		// The branches are checked in order: a reply object wins over replyOther, and with neither
		// the notice is treated as a reply to the post itself.
		if(json.has("reply")){
			//回复我的回复
			entity.setReplyType(MsgReplyDetailEntity.reply_msg_reply);
			
			JSONObject reply = json.getJSONObject("reply");
			String replyContent = JsonParamAnalyze.getString(reply, "content");
			boolean deleted = getDelBoolean(reply, "deleted");
			entity.setReplyContent(replyContent);
			entity.setDeleteReply(deleted);
		}else if(json.has("replyOther")){
			//回复我的回复收到的回复
			entity.setReplyType(MsgReplyDetailEntity.reply_msg_reply_other_reply);
			
			JSONObject replyOther=json.getJSONObject("replyOther");
			String replyContent=JsonParamAnalyze.getString(replyOther, "content");
			boolean deleted=getDelBoolean(replyOther, "deleted");
			
			String at;
			boolean anonymous;
			// Without an at field the reply is marked anonymous and at is an empty string rather
			// than null.
			if(replyOther.has("at")){ 
				anonymous=false;
				at=JsonParamAnalyze.getString(replyOther, "at");
			}else{
				anonymous=true;
				at="";
			}
			
			entity.setReplyOtherInfo(replyContent, deleted, at, anonymous);
		}else{
			//回复我的帖子
			entity.setReplyType(MsgReplyDetailEntity.reply_msg_post);
		}
	}
	
	private void parseAtFriends(JSONObject json,MsgReplyDetailEntity entity) throws JSONException{
		// message is required here: getJSONObject throws JSONException if it is absent, and that
		// exception propagates out through parseItem and analyzeMineMsg.
		JSONObject message=json.getJSONObject("message");
		String detail=JsonParamAnalyze.getString(message, "detail");
		int type=MsgReplyDetailEntity.AT_FRIENDS_POST_TYPE;
		// This block reads its deleted flag under the key "delete". The kind defaults to a post
		// mention and becomes a reply mention only when the notice carries a pid.
		boolean del=getDelBoolean(message, "delete");
		int subType=JsonParamAnalyze.getInt(message, "type");
		if(json.has("pid")){ 
			type=MsgReplyDetailEntity.AT_FRIENDS_REPLY_TYPE;
			entity.setPid(JsonParamAnalyze.getString(json, "pid"));
		}
		entity.setAtFriendsInfo(detail, type, parseList(message), del);
		// Overwrites the post type that the thread block may have set with the message's own type.
		entity.setPostType(subType);
	}
	
	private void parseVote(JSONObject json,MsgReplyDetailEntity entity) throws JSONException{
		int type=JsonParamAnalyze.getInt(json,"voteType" );
		int count=JsonParamAnalyze.getInt(json, "count");
		entity.setVoteType(type);
		entity.setVoteCount(count);
		if(json.has("froms")){
			List<String> list=new ArrayList<String>();
			JSONArray array=json.getJSONArray("froms");
			for(int i=0,len=array.length();i<len;i++)
				list.add(array.getString(i));
			entity.setVoteFromsList(list);
		}
	}

	private void parseReplyGood(JSONObject json,MsgReplyDetailEntity entity) throws JSONException{
		// The pid, content and deleted flag of the liked reply come from the nested post object
		// and are stored in the same reply content and delete fields used by parsePost.
		entity.setReplyGoodCount(JsonParamAnalyze.getString(json, "count"));
		if(json.has("froms")){
			JSONArray froms=json.getJSONArray("froms");
			String[] str=new String[froms.length()];
			for(int i=0;i<froms.length();i++)
				str[i]=froms.getString(i);
			entity.setReplyGoodFroms(str);
		}
		if(json.has("post")){
			JSONObject post=json.getJSONObject("post");
			String pid=JsonParamAnalyze.getString(post, "id");
			String replyCotent=JsonParamAnalyze.getString(post, "content");
			boolean deleted=getDelBoolean(post, "deleted");
			entity.setPid(pid);
			entity.setReplyContent(replyCotent);
			entity.setDeleteReply(deleted);
			
		}

	}
	private List<GmsAtFriendsEntity> parseList(JSONObject json) throws JSONException{
		List<GmsAtFriendsEntity> list=new ArrayList<GmsAtFriendsEntity>();
		if(json.has("at")){
			JSONArray jsonArray=json.getJSONArray("at");
			for(int i=0;i<jsonArray.length();i++){
				JSONObject obj=jsonArray.getJSONObject(i);
				String fid = JsonParamAnalyze.getString(obj, "id");
				String name = JsonParamAnalyze.getString(obj, "name");
				String remark = JsonParamAnalyze.getString(obj, "remark");
				// homeStatus defaults to 0 for each mentioned friend; a message without an at
				// array gives an empty list.
				int type = obj.optInt("homeStatus",0);
				list.add(new GmsAtFriendsEntity(fid,name,remark,type));
			}
		}
		return list;
	}

	public synchronized void delMessage(Context context,String type, String id,
			final DelMessageCallback callback){
		// When offline, failure is reported as -1, unlike the code 1 used by the notice list
		// request.
		if (!this.isReady(context)) {
			if(callback!=null)callback.onDelFail(-1);
			return ;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("auth", auth);
		params.put("pauth", pauth);
		params.put("id",id);
		params.put("type", type);

		HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context,new HttpRequestHelper.Callback() {
			@Override
			public void onSuccess(Object data) {
				if(callback!=null)callback.onDelSuccess();
			}
			@Override
			public void onError(int errCode) {
				if(callback!=null)callback.onDelFail(errCode);
			}

			@Override
			public Object doParse(JSONObject json) throws JSONException {
				// The delete response body is not parsed; doParse returns null, and onSuccess
				// ignores its data.
				return null;
			}
		});
		httpRequestHelper.startGetting("/mobi/v3/my/notice_del.json",params);
	}
	
	// any value other than "0" counts as deleted
	private boolean getDelBoolean(JSONObject json, String key) throws JSONException{
		String str;
		// A missing key counts as not deleted; the value is trimmed first, so " 0 " gives false
		// and "1" gives true.
		if(!json.has(key)) return false;
		str=json.getString(key);
		if(!str.trim().equals("0")||str.trim().equals("true")) return true;
		else return false;
	}
	
	/**
	 * time is in seconds and is scaled to milliseconds, so 90 becomes 90000, then formatted in the
	 * device's default time zone as year-month-day hour:minute.
	 */
	static String getTime(long time) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = new Date(time * 1000);
		return dateFormat.format(date);
	}
}
