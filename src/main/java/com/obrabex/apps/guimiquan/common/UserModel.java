/*
 * Singleton cache of basic user info, storing UserBaseEntity objects serialized into a KvDb
 * (capacity 200, LRU threshold 20) keyed by user id. Reads come only from the local store.
 * getUsersFromNetWork requests a comma-joined id list from the batch info endpoint, parses each
 * record, writes it locally with a one-day lifetime, and then passes the list to the caller.
 * getUser with a callback combines both: a cached entry is reported at once, then a network
 * refresh follows. destroy closes the store and drops the singleton, so the next getInstance
 * reopens it.
 */
package com.obrabex.apps.guimiquan.common;

import android.content.Context;

import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.common.entity.UserBaseEntity;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.kvDb.KvDb;
import com.obrabex.libs.kvDb.KvDbCfg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserModel {
    private static UserModel _instance = null;
    private Context _context = null;
    private KvDb _kvDb = null;
    /**
     * Guards the loop in doParse that parses each user and writes it to the store.
     */
    private Object _writeLock = new Object();

    private UserModel(Context context){
        _context = context;
        KvDbCfg cfg = new KvDbCfg();
        cfg.setCapacity(200);
        cfg.setLruThreshold(20);
        _kvDb = new KvDb(_context,GmqConst.KV_DB_USER_INFO,cfg);
    }
    /**
     * The first caller's Context is kept for the life of the instance; later calls ignore their
     * argument until destroy resets it.
     */
    public static synchronized UserModel getInstance(Context context){
        if(_instance == null){
            _instance = new UserModel(context);
        }
        return _instance;
    }

    public UserBaseEntity getUser(String userId){
        return read(userId);
    }

    /**
     * 获取本地用户信息list
     */
    public synchronized Map<String,UserBaseEntity> getUser(String[] userIds){
        UserBaseEntity baseEntity = null;
        Map<String,UserBaseEntity> userMap = new HashMap<String,UserBaseEntity>();
        // Only ids found in the store appear in the result; missing ids are absent, and an empty
        // map is returned when none are found.
        Map<String,String> map = _kvDb.get(userIds);
        if(map != null && map.size() > 0){
            for(int i = 0;i < userIds.length; i++){
                String uid = userIds[i];
                String result = map.get(uid);
                if(result != null){
                    baseEntity = UserBaseEntity.parseToEntity(result);
                    userMap.put(uid,baseEntity);
                }
            }
            return userMap;
        }
        return userMap;
    }

    public boolean containUser(String userId){
        return read(userId) != null;
    }

    /**
     * The callback may fire twice: once with the cached entry, if there is one, and again with the
     * fresh network copy. A network reply with no users is only logged, and the callback is not
     * called.
     */
    public void getUser(String userId, final Callback callback){
        UserBaseEntity user = getUser(userId);
        if(user != null && callback != null) {
            callback.onSucc(user);
        }

        List<String> userIds = new ArrayList<String>();
        userIds.add(userId);

        BatchCallback batchCallback = new BatchCallback(){
            @Override
            public void onSucc(List<UserBaseEntity> uers) {
                int size = uers.size();
                if(size <= 0){
                    logMsg("getUser return size: 0");
                    return;
                }
                callback.onSucc(uers.get(0));
            }

            @Override
            public void onFail(int errCode) {
                callback.onFail(errCode);
            }
        };
        getUsersFromNetWork(userIds, batchCallback);
    }

    /**
     * 从网络获取用户信息list
     */
    public synchronized void getUsersFromNetWork(List<String> userIds, final BatchCallback callback){
        // A null or empty list returns without calling the callback at all.
        if(userIds == null || userIds.size() <= 0){
            logMsg("getUsersFromNetWork ids null or size 0");
            return;
        }
        // For example, ids ["7", "9"] become "7,9", sent as the uids parameter.
        final String ids = getidString(userIds);
        Map<String,String> params = new HashMap<String,String>();
        params.put("uids",ids);
        logMsg("getUsersFromNetWork ids:" + ids);
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(_context,new HttpRequestHelper.Callback() {

            @Override
            public void onSuccess(Object message) {
                List<UserBaseEntity>list = (List<UserBaseEntity>)message;
                callback.onSucc(list);
            }

            @Override
            public void onError(int errCode) {
                callback.onFail(errCode);
            }

            @Override
            public Object doParse(JSONObject jsonObj) throws JSONException {
                JSONArray userInfosJA = jsonObj.getJSONArray("data");
                List<UserBaseEntity> list = new ArrayList<UserBaseEntity>();
                UserBaseEntity entity;
                synchronized(_writeLock) {
                    for(int i = 0;i < userInfosJA.length(); i++){
                        JSONObject userInfoJO = userInfosJA.getJSONObject(i);
                        // Any positive isSeller counts as a seller, and homeStatus defaults to 0
                        // when absent. id, nickname, icon and isSeller are required, and a missing
                        // one throws JSONException.
                        boolean isSeller = userInfoJO.getInt("isSeller") > 0;
                        entity = new UserBaseEntity(userInfoJO.getString("id"), userInfoJO.getString("nickname"), userInfoJO.getString("icon"), userInfoJO.optInt("homeStatus",0), isSeller);
                        list.add(entity);
                        // Each user is stored as soon as it is parsed; list.get(i) is the entity
                        // just added.
                        write(list.get(i));
                    }
                    return list;
                }
            }

        });
        httpRequestHelper.startGetting("/mobi/v6/user/info_batch_get.json", params);
    }

    private String getidString(List<String> userIds) {
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < userIds.size();i++){
            if(i != 0) {
                sb.append(",");
            }
            sb.append(userIds.get(i));
        }
        return sb.toString();
    }

    /**
     * Closes the store before clearing the singleton, so a later getInstance builds a fresh
     * instance with a new KvDb.
     */
    public static void destroy(){
        if(_instance == null){
            return;
        }
        if(_instance._kvDb != null){
            _instance._kvDb.close();
        }
        _instance = null;
    }
    /**
     * 批量写入本地数据库
     */
    private synchronized void write(UserBaseEntity user){
        if(user == null){
            return;
        }
        // A null serialization skips the write. Otherwise the entry lives for 86400000 ms, which
        // is 24 × 60 × 60 × 1000.
        String result = UserBaseEntity.parseToString(user);
        if(result != null){
            // 有效期一天
            _kvDb.set(user.getId(),result,86400000L);
        }
    }

    /**
     * 根据Id从本地数据库获取对应信息
     */
    private synchronized UserBaseEntity read(String id){
        // A key not in the store gives null, which containUser reads as not cached.
        String result = _kvDb.get(id);
        if(result == null){
            return null;
        }
        return UserBaseEntity.parseToEntity(result);
    }

    private void logMsg(String message){
        SwitchLogger.d("UserModel",message);
    }

    public interface Callback{
        public void onSucc(UserBaseEntity user);
        public void onFail(int errCode);
    }

    public interface BatchCallback{
        public void onSucc(List<UserBaseEntity> user);
        public void onFail(int errCode);
    }

}
