/*
 * Keeps the signed-in user's friend list. It has three parts: a list saved on disk (_deadCache),
 * an in-memory map from uid to friend (_map), and network calls that fetch the list or delete a
 * friend. init must run first; it loads the saved list and builds the map. Until init runs, and
 * again after cleanUp, every public query returns false or null, or fails. Fetching and deleting
 * run on new threads and report results through a Handler on the thread that called them. After a
 * fetch, the result is classified into letter groups, then written into the map and, when not
 * empty, into the saved list.
 */
package com.obrabex.apps.guimiquan.mine.friend;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.apps.guimiquan.util.StringClassifier;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.addressBook.AddressBookData;
import com.obrabex.libs.common.container.DeadList;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 我的好友model
 * 
 */
public class MineFriendModel {
    private static final String TAG = "MineFriendModel";

    /**
     * Single shared model created lazily by instance().
     */
    private static MineFriendModel _instance;
    private Context _context = null;
    private Account _account = null;
    /**
     * Relative paths passed to GmqHttpUtil.post for fetching and for removing friends.
     */
    private String _getFriendUrl = "/mobi/v7/friend/list.json";
    private String _deleteFriendUrl = "/mobi/v3/friend/remove.json";
    /**
     * Friend list saved on disk, stored per account, guarded by addressBookDataLock; it is null
     * before init and after cleanUp.
     */
    private DeadList<AddressBookData> _deadCache = null;
    private DeadList<MineFriendIndicator> _indicatorList = null;
    /**
     * Lookup by uid behind isFriend and getFriendInfo; it is rebuilt on every load or successful
     * fetch.
     */
    private Map<String, AddressBookData> _map = new HashMap<String, AddressBookData>();

    /**
     * Separate locks for the two saved lists, so their users do not block each other.
     */
    private Object addressBookDataLock = new Object();
    private Object indicatorLock = new Object();
    /**
     * Time of the last network sync, used by okToGet to throttle syncFromNet.
     */
    private long _lastGetTime = 0L ; 

    private List<ActionCallback> _callbackList;
    /**
     * Hooks given to the friend cache; both do nothing.
     */
    DeadList.DeadListCallback<AddressBookData> deadListCallBack = new  DeadList.DeadListCallback<AddressBookData>(){

        @Override
        public void onAdd(AddressBookData item) {
        }

        @Override
        public void onRemove(AddressBookData item) {
        }
    
    };

    private MineFriendModel() {

    }

    public static synchronized MineFriendModel instance() {
        if (_instance == null) {
            _instance = new MineFriendModel();
        }

        return _instance;
    }

    /**
     * Must be called before any other method. It replaces the account and reloads both saved lists
     * from that account's storage.
     */
    public synchronized void init(Context context, Account account) {
        _context = context;
        _account = account;
        initCache();
    }

    /**
     * Resets the model so isInited is false; later calls take their not-initialized paths until
     * init runs again.
     */
    public synchronized void cleanUp() {
        _account = null;
        _context = null;

        synchronized (addressBookDataLock) {
            _deadCache = null;
        }

        synchronized (indicatorLock) {
            _indicatorList = null;
        }
        _map.clear();
    }

    public static interface ActionCallback {
        void onDelete(AddressBookData data);
    }

    /**
     * Tells each registered listener that a friend was deleted; it returns at once when none are
     * registered.
     */
    private void dispatchDelete(AddressBookData data) {
        if (_callbackList == null || _callbackList.size() <= 0) {
            return;
        }

        for (int i = 0, size = _callbackList.size(); i < size; ++i) {
            _callbackList.get(i).onDelete(data);
        }
    }

    public synchronized boolean isInited() {
        return (_context != null) && (_account != null);
    }

    /**
     * Clears the latest message and message history with uid unless
     * isInTalkRelationAfterDeleteFriend reports a talk relation.
     */
    public void afterDeleteFriend(String uid) {
        boolean isInTalkRelation = isInTalkRelationAfterDeleteFriend(uid);
        if (!isInTalkRelation) {
            TalkModel.instance().deleteLatestMsgAndClearMsg(uid);
        }
    }

    private void initCache() {
        synchronized (addressBookDataLock) {
            // The storage key starts with the account uid, so each account reads its own saved
            // list.
            _deadCache = new DeadList<AddressBookData>(_context, _account.getUid() + "mine_friend_attibute", -1,
                    deadListCallBack);

            // Rebuilds the uid map from what was just loaded from disk.
            _map.clear();
            for (int i = 0; i < _deadCache.getList().size(); i++) {
                AddressBookData data = _deadCache.getList().get(i);
                _map.put(data.getUid(), data);
            }
        }

        synchronized (indicatorLock) {
            _indicatorList = new DeadList<MineFriendIndicator>(_context, _account.getUid() + "mine_friend_time", 200,
                    null);
            _indicatorList.destroy();
        }

    }

    /***
     * 从反本地的缓存中判断是否是是好友
     * 
     * @param uid
     * @return
     */
    public synchronized boolean isFriend(String uid) {
        // Checks only the in-memory map; it makes no network request.
        if (!isInited()) {
            return false;
        }
        boolean isFriend = false;

        if (_map.containsKey(uid)) {
            isFriend = true;
        }
        return isFriend;
    }

    /***
     * 获取好友信息
     * 
     * @return
     */

    public synchronized AddressBookData getFriendInfo(String uid) {
        if (!isInited()) {
            return null;
        }

        return _map
                .get(uid);
    }

    /**
     * Refreshes the uid map from the network at most once per minute, unless showDialog forces a
     * fetch. For example, after a fetch at 0 s, a call at 30 s without showDialog returns at once,
     * and a call at 60 s proceeds. The time is recorded before the request, so a failed request
     * still starts a new minute.
     */
    public synchronized void syncFromNet(final boolean showDialog) {

        if (!isInited()) {
            return;
        }

        long currrentTime = System.currentTimeMillis() ;
        
        if( !okToGet(currrentTime) &&  !showDialog   ) {
            return ; 
        } else {
            _lastGetTime = currrentTime ; 
        }
        
        getDataFromNet(new ReqauestCallBack() {

            @Override
            public void onSuccess(String[] classRule, List<AddressBookData> data) {
                // Runs on the Handler thread after GetData has already filled the map, and
                // rebuilds it from the same list.
                _map.clear();
                for (int i = 0; i < data.size(); i++) {
                    AddressBookData addressBookData = data.get(i);
                    _map.put(addressBookData.getUid(), addressBookData);
                }
            }

            @Override
            public void onFail(int type) {

            }
        });
    }




    /***
     * 从本地缓存中读取数据
     * 
     * @param back
     */
    public synchronized void getDataFromCache(ReqauestCallBack back) {
        // Reports failure type 0 when the model is not initialized.
        if (!isInited()) {
            back.onFail(0);
            return;
        }
        List<AddressBookData> list = new ArrayList<AddressBookData>();

        synchronized (addressBookDataLock) {
            list = _deadCache.getList();
        }

        // The callback gets a new ArrayList, not the list returned by getList.
        List<AddressBookData> addBookList = new ArrayList<AddressBookData>();
        addBookList.addAll(list);

        if (back != null) {
            back.onSuccess(StringClassifier.getLocalClassifyRule(), addBookList);
        }
    }

    /***
     * 获取本地缓存，并按本地拼音规则重新分类
     * 
     * @param back
     */
    public synchronized void getDataFromCacheAndClassify(ReqauestCallBack back) {
        // Reclassifies the saved list with the current local rule, sets each friend's letter, and
        // writes the result back to disk in grouped order. An empty saved list is reported as an
        // empty success.
        if (!isInited()) {
            back.onFail(0);
            return;
        }

        List<AddressBookData> addBookList = new ArrayList<AddressBookData>();

        synchronized (addressBookDataLock) {
            addBookList = _deadCache.getList();
        }

        if (addBookList.size() == 0) {
            back.onSuccess(StringClassifier.getLocalClassifyRule(), new ArrayList<AddressBookData>());
            return;
        }
        List<AddressBookDataClassifyObject> data = new ArrayList<AddressBookDataClassifyObject>();

        for (int i = 0; i < addBookList.size(); i++) {
            data.add(new AddressBookDataClassifyObject(addBookList.get(i)));
        }

        addBookList = classifyWithLocalRule(data);
        if (addBookList == null) {
            back.onFail(0);
        } else {
            _deadCache.clear();
            _deadCache.addAll(addBookList);
            back.onSuccess(StringClassifier.getLocalClassifyRule(), addBookList);
        }
    }

    /**
     * True once 60 000 ms have passed since the last recorded sync.
     */
    private boolean okToGet( long currrentTime) {
       return  (currrentTime - _lastGetTime  >= 60 * 1000L ) ;
    }
    
    /***
     * 从网络获取数据
     * 
     * @param back
     */
    public synchronized void getDataFromNet(ReqauestCallBack back) {
        // Starts a background fetch; the result reaches back through GetData's Handler.
        if (!isInited()) {
            back.onFail(0);
            return;
        }
        GetData getData = new GetData(back);
        getData.getData();
    }


    /**
     * Flattens the classifier's groups in their returned order and stamps each friend with its
     * group's tag. Groups A:[x,y] and B:[z] become [x(A), y(A), z(B)].
     */
    private static List<AddressBookData> classifyWithLocalRule(List<AddressBookDataClassifyObject> addressBookDataData) {
        List<?> ret = StringClassifier.classifyWithLocalRule(addressBookDataData) ;
        List<AddressBookData> retAddressBookData = new ArrayList<AddressBookData>() ;
        for( int i = 0 , size = ret.size(); i <size; i ++  ) {
            StringClassifier.StringClassifyFilter subAddressBookDataFillter = (StringClassifier.StringClassifyFilter) ret.get(i) ;
            List<?> subList = subAddressBookDataFillter.getData() ;
            for( int j = 0 ,subSize = subList.size(); j <subSize; j ++) {
                AddressBookDataClassifyObject subAddressBookDataObject = (AddressBookDataClassifyObject) subList.get(j)  ;
                AddressBookData subAddressBookData = subAddressBookDataObject.getAddressBookData() ;
                subAddressBookData.setLetter(subAddressBookDataFillter.getTag()) ;
                retAddressBookData.add(subAddressBookData) ;
            }
            
            
        }
       return retAddressBookData; 
    }



    /**
     * Does nothing after cleanUp has set the saved list to null.
     */
    private void addToCache(List<AddressBookData> addBookList) {
        synchronized (addressBookDataLock) {
            if (_deadCache == null) {
                return;
            }
            _deadCache.clear();
            _deadCache.addAll(addBookList);
        }
    }

    /***
     * 删除本地好友列表
     * 
     * @param uid
     */
    public synchronized void deleteLocalFriend(String uid) {
        // Removes the friend from disk, the map and all listeners. Removal from disk uses a new
        // object that carries only the uid.
        if (!isInited()) {
            return;
        }
        if (_deadCache == null) {
            return;
        }
        AddressBookData data = new AddressBookData();
        data.setUid(uid);
        _deadCache.remove(data);
        if (_map.containsKey(uid)) {
            _map.remove(uid);
        }
        dispatchDelete(data);
        SwitchLogger.d(TAG, "after delete local cache, deadcache size:" + _deadCache.size());
    }


    /**
     * Fails at once when the model is not initialized; otherwise the server call runs on a new
     * thread.
     */
    public void deleteFriend(String uid, DeleteFriendCallBack deleteFriendCallBack) {
        if (!isInited()) {
            deleteFriendCallBack.onFail();
            return;
        }
        DeleteFriendClass deleteFriend = new DeleteFriendClass(uid, deleteFriendCallBack);
        deleteFriend.delete();

    }

    /**
     * Sends one delete request. The no-argument Handler binds to the Looper of the thread that
     * builds this object, so deleteFriend must be called on a thread that has one.
     */
    private class DeleteFriendClass {
        /**
         * Credentials are read from the account when the object is built.
         */
        String auth = _account.getAuth();
        String pauth = _account.getPauth();
        String uid = null;

        Handler mHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                // Success removes the friend locally before the caller is told, so onSuccess sees
                // the updated model.
                case 0:
                    deleteLocalFriend(uid);
                    callBack.onSuccess();
                    break;
                case 1:
                    callBack.onFail();
                    break;
                }

            };
        };

        DeleteFriendCallBack callBack;

        public DeleteFriendClass(String uid, DeleteFriendCallBack callBack) {
            this.uid = uid;
            this.callBack = callBack;
        }

        private void delete() {
            final HashMap<String, String> map = new HashMap<String, String>();
            map.put("auth", auth);
            map.put("pauth", pauth);
            map.put("uid", uid);

            new Thread() {
                @Override
                public void run() {
                    // Network call on the worker thread; the result is returned only through
                    // messages to mHandler.
                    String response = GmqHttpUtil.post(_context, _deleteFriendUrl, map);
                    try {

                        if (null != response) {
                            JSONObject jsonObject = new JSONObject(response);
                            SwitchLogger.d(TAG, "delete friend, ret =" + jsonObject);
                            int ret = jsonObject.getInt("ret");
                            // Only ret 0 counts as success. Any other ret, a null response, or
                            // malformed JSON sends failure.
                            if (ret == 0) {
                                mHandler.sendEmptyMessage(0);
                            } else {
                                mHandler.sendEmptyMessage(1);
                            }
                        } else {
                            mHandler.sendEmptyMessage(1);
                        }
                    } catch (JSONException e) {
                        mHandler.sendEmptyMessage(1);
                        e.printStackTrace();
                    }

                }
            }.start();

        }
    }

    /***
     * 是否在会话列表中
     * 
     * @param uid
     * @return
     */
    public boolean isInTalkRelationAfterDeleteFriend(String uid) {
        return false;
    }


    /**
     * Runs one friend-list fetch. Its Handler also binds to the calling thread's Looper, so
     * getDataFromNet needs such a thread.
     */
    private class GetData {

        /**
         * Written on the worker thread before message 0 is sent, and read by the Handler when it
         * delivers the list.
         */
        List<AddressBookData> addBookList;

        Handler mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 0:
                    callBack.onSuccess(StringClassifier.getLocalClassifyRule(),addBookList);
                    break;
                case 1:
                    callBack.onFail(0);
                    break;
                default:
                    break;
                }
            }

            ;
        };

        ReqauestCallBack callBack;

        public GetData(ReqauestCallBack callBack) {
            this.callBack = callBack;
        }

        public void getData() {
            new Thread() {
                public void run() {

                    // cleanUp may have cleared the account after the thread was started.
                    if (_account == null) {
                        mHandler.sendEmptyMessage(1);
                        return;
                    }

                    Map<String, String> map = new HashMap<String, String>();
                    map.put("auth", _account.getAuth());
                    map.put("pauth", _account.getPauth());
                    String url = _getFriendUrl;

                    String response = GmqHttpUtil.post(_context, url, map);
                    SwitchLogger.d(TAG, "get data from net , response :" + response);
                    if (response != null) {

                        // A null response leaves addBookList null, which leads to the failure
                        // branch.
                        addBookList = analyticDataAndClassify(response);

                    }

                    if (addBookList != null) {
                        // Locks the model itself, because isFriend and getFriendInfo read the map
                        // inside synchronized methods.
                        synchronized (MineFriendModel.this) {
                            _map.clear();
                            for (int i = 0; i < addBookList.size(); i++) {
                                AddressBookData data = addBookList.get(i);
                                _map.put(data.getUid(), data);
                            }
                        }

                        // Success is posted before the list is saved to disk. An empty result is
                        // never saved, so the disk keeps the previous list.
                        mHandler.sendEmptyMessage(0);

                        if (addBookList.size() > 0) {
                            addToCache(addBookList);
                        }

                    } else {
                        mHandler.sendEmptyMessage(1);
                    }
                };

            }.start();
        }

        /**
         * A missing usericon, userid, username, about or guimiId field throws, and the whole parse
         * returns null. remark defaults to null and homeStatus to 0.
         */
        private List<AddressBookData> analyticDataAndClassify(String response) {
            JSONArray contactsDatas;
            List<AddressBookDataClassifyObject> data = new ArrayList<AddressBookDataClassifyObject>() ;
            try {
                SwitchLogger.d(TAG, "analyticData start");
                JSONObject jsonObject = new JSONObject(response);
                contactsDatas = jsonObject.getJSONArray("data");
                for (int i = 0; i < contactsDatas.length(); i++) {
                    JSONObject contactsData = contactsDatas.getJSONObject(i);
                    AddressBookData addressBookData = new AddressBookData();
                    String iconUrl = contactsData.getString("usericon");
                    String uid = contactsData.getString("userid");
                    String name = contactsData.getString("username");
                    String remarkName = contactsData.optString("remark", null);
                    String about = contactsData.getString("about");
                    String gmqId = contactsData.getString("guimiId");
                    int homeStatus = contactsData.optInt("homeStatus", 0);

                    addressBookData.setIconURL(iconUrl);
                    addressBookData.setUid(uid);
                    addressBookData.setName(name);
                    addressBookData.setRemarkName(remarkName);
                    addressBookData.setAbout(about);
                    addressBookData.setGmqId(gmqId);
                    addressBookData.setUserStatus(homeStatus);
                    data.add(new AddressBookDataClassifyObject(addressBookData)) ;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                SwitchLogger.d(TAG, "analyticData end");
                return null;
            }
            List<AddressBookData> ret = classifyWithLocalRule(data) ;
            SwitchLogger.d(TAG, "analyticData end");

            return ret;
        }

    }

    /**
     * Result of a friend-list load: the local classify rule plus the friends. onFail gets type 0
     * everywhere in this file.
     */
    public interface ReqauestCallBack {
        void onSuccess(String[] classifyRlue ,List<AddressBookData> data);

        void onFail(int type);
    }

    /**
     * Result of a server delete; onSuccess comes after the local removal.
     */
    public interface DeleteFriendCallBack {

        void onSuccess();

        void onFail();
    }
}
