package com.obrabex.apps.guimiquan;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.accountSystem.AccountSystem;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MessageData extends Observable{
    private static final String LOG_TAG = MessageData.class.getSimpleName();
    
    private static MessageData _instance = null;
    
    public static MessageData instance(){
        if(_instance == null){
            synchronized(MessageData.class){
                if(_instance == null){
                    _instance = new MessageData();
                }
            }
        }
        return _instance;
    }
    
    private MessageDataEntity msgDataEntity;
    Handler handler = new Handler(Looper.getMainLooper()){
        public void handleMessage(Message msg){
            if(msg.what == 1){
                setChanged();
                if(null == msgDataEntity ) msgDataEntity = new MessageDataEntity();
                notifyObservers(msgDataEntity);
            }
        }
    };
    
    private Timer timer;
    
    private MessageData(){
        msgDataEntity = new MessageDataEntity();
    }
    
    public void cancel(){
        SwitchLogger.d(LOG_TAG, "cancel()");
        if(null != timer){
            timer.cancel();
            timer = null;
        }
    }
    
    public void getDataPoll(final Context context){
        SwitchLogger.d(LOG_TAG, "getdata poll   timer = "+timer);
        if(null == timer){
            timer = new Timer();
            timer.schedule(new TimerTask(){
                
                @Override
                public void run(){
                    boolean succ = loadMsgData(context);
                    if(succ){
                        handler.sendEmptyMessage(1);
                    }
                }
            }, 5000, 60000);//delay 5s
        }
    }
    
    private boolean loadMsgData(Context context){
        if(!LoginBusiness.getInstance().isLogon()){
            return false;
        }
        
        Map<String, String> params = new HashMap<String, String>();
        Account account = AccountSystem.instance(context.getApplicationContext()).getAccount();
        params.put("auth", account.getAuth());
        params.put("pauth", account.getPauth());
        String msgData = GmqHttpUtil.post(context, "/mobi/v8/mc/list.json", params);
        
        boolean succ = parseMsgData(msgData);
        
        return succ;
    }
    
    public void updateFromPush(String content){
        try{
            SwitchLogger.d(LOG_TAG, "content from push:" + content);
            JSONObject root = new JSONObject(content);
            JSONObject dataObj = root.getJSONObject("data");
            if(dataObj.has("bbs")){
                JSONObject bbsObj = dataObj.getJSONObject("bbs");
                int myMsgNum = bbsObj.getInt("count");
                if(myMsgNum > 0){
                    msgDataEntity.setMyMsgNum(myMsgNum);
                    JSONObject msgObj = bbsObj.getJSONObject("message");
                    msgDataEntity.setMyMsgContent(msgObj.getString("content"));
                    msgDataEntity.setMyMsgDateline(msgObj.getLong("dateline"));
                    handler.sendEmptyMessage(1);
                }
            }else if(dataObj.has("friendVali")){
                JSONObject friendValiObj = dataObj.getJSONObject("friendVali");
                int friendValiNum = friendValiObj.getInt("count");
                if(friendValiNum > 0){
                    msgDataEntity.setFriendRequestNum(friendValiNum);
                    JSONObject userObj = friendValiObj.getJSONObject("message");
                    msgDataEntity.setFriendRequestName(userObj.getString("username"));
                    msgDataEntity.setFriendRequestDateline(userObj.getLong("dateline"));
                    handler.sendEmptyMessage(1);
                }
            }
        }catch(Exception e){
            SwitchLogger.e(e);
        }
    }
    
    private boolean parseMsgData(String msgData){
        try{            
            JSONObject msgDataJson = new JSONObject(msgData);
            SwitchLogger.d(LOG_TAG, "load msg data success:\n" + msgDataJson.toString());
            int ret = msgDataJson.getInt("ret");
            if(ret != 0){
                return false;
            }
            
            JSONObject dataJson = msgDataJson.getJSONObject("data");
            JSONObject bbsJson = dataJson.getJSONObject("bbs");
            int myMsgNum = bbsJson.getInt("count");
            msgDataEntity.setMyMsgNum(myMsgNum);
            if(myMsgNum > 0){
                JSONObject message = bbsJson.getJSONObject("message");
                msgDataEntity.setMyMsgContent(message.getString("content"));
                msgDataEntity.setMyMsgDateline(message.getLong("dateline"));
            }else{
                msgDataEntity.setMyMsgContent("");
                msgDataEntity.setMyMsgDateline(0);
            }    
            
            JSONObject friendVali = dataJson.getJSONObject("friendVali");
            int fiendRequestNum = friendVali.getInt("count");
            msgDataEntity.setFriendRequestNum(fiendRequestNum);
            if(fiendRequestNum > 0){
                JSONObject friendInfo = friendVali.getJSONObject("message");
                msgDataEntity.setFriendRequestName(friendInfo.getString("username"));
                msgDataEntity.setFriendRequestDateline(friendInfo.getLong("dateline"));
            }else{
                msgDataEntity.setFriendRequestName("");
                msgDataEntity.setFriendRequestDateline(0);
            }
           
            JSONObject group = dataJson.getJSONObject("group");
            int groupMsgNum = group.getInt("count");
            msgDataEntity.setGroupMsgNum(groupMsgNum);
            if(groupMsgNum > 0){
                JSONObject groupMsg = group.getJSONObject("message");
                msgDataEntity.setGroupMsgContent(groupMsg.getString("content"));
                msgDataEntity.setGroupMsgDateline(groupMsg.getLong("dateline"));
            }else{
                msgDataEntity.setGroupMsgContent("");
                msgDataEntity.setGroupMsgDateline(0);
            }
         
            JSONObject friendFeed = dataJson.getJSONObject("friendFeed");
            int friendTrendNum = friendFeed.getInt("count");
            msgDataEntity.setFriendTrendNum(friendTrendNum);
            if(friendTrendNum > 0){
                JSONObject trend = friendFeed.getJSONObject("message");
                msgDataEntity.setFriendTrendContent(trend.optString("content"));
                msgDataEntity.setFriendTrendDateLine(trend.optLong("dateline"));
            }else{
                msgDataEntity.setFriendTrendContent("");
                msgDataEntity.setFriendTrendDateLine(0);
            }

            JSONObject topicNotice = dataJson.getJSONObject("topicNotice");
            int topicMsgNum = topicNotice.getInt("count");
            msgDataEntity.setTopicMsgNum(topicMsgNum);
            if(topicMsgNum > 0) {
                JSONObject topicNoticeSonObj = topicNotice.getJSONObject("message");
                msgDataEntity.setTopicMsgContent(topicNoticeSonObj.optString("content"));
                msgDataEntity.setTopicMsgDateLine(topicNoticeSonObj.optLong("dateline"));
            } else {
                msgDataEntity.setTopicMsgContent("");
                msgDataEntity.setTopicMsgDateLine(0);
            }

            JSONObject newFans = dataJson.getJSONObject("newFans");
            int newFansNum = newFans.getInt("count");
            msgDataEntity.setNewFansNum(newFansNum);
            if (newFansNum > 0) {
                JSONObject newFansSonObject = newFans.getJSONObject("message");
                msgDataEntity.setNewFansContent(newFansSonObject.optString("content"));
                msgDataEntity.setNewFansDateLine(newFansSonObject.optLong("dateline"));
            } else {
                msgDataEntity.setNewFansContent("");
                msgDataEntity.setNewFansDateLine(0);
            }
            return true;
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }
    
    public void clear(){
        setChanged();
        msgDataEntity = new MessageDataEntity();
        notifyObservers(msgDataEntity);
    }
    
    /**-------------------------------clear Number----------------------------------**/
    
    public void clearFriendRequestNum(){
        if(null != msgDataEntity){
            msgDataEntity.setFriendRequestNum(0);
        }
    }
    
    public void clearGroupMsgNum(){
        if(null != msgDataEntity){
            msgDataEntity.setGroupMsgNum(0);
        }
    }
    
    public void clearMyMsgNum(){
        if(null != msgDataEntity){
            msgDataEntity.setMyMsgNum(0);
        }
    }
    /**趋势信息数**/
    public void clearFriendTrendNum(){
        if(null != msgDataEntity){
            msgDataEntity.setFriendTrendNum(0);
        }
    }

    public void clearReplyTrendNum(){
        if(null != msgDataEntity){
            msgDataEntity.setReplyTrendNum(0);
        }
    }

    /**显示转发的话题**/
    public void clearTopicTransNum(){
        if(null != msgDataEntity){
            msgDataEntity.setTopicTransferNum(0);
        }
    }

    /**板块消息设置为0**/
    public void clearTopicMsgNum(){
        if (null != msgDataEntity){
            msgDataEntity.setTopicMsgNum(0);
        }
    }

    public void clearNewFansNum(){
        if(null != msgDataEntity){
            msgDataEntity.setNewFansNum(0);
        }
    }
}
