/*
 * Keeps one process-wide copy of the signed-in user's profile, status counters, shop data and
 * label lists, and mirrors it to a key-value store. init opens the store for a uid and loads the
 * saved values. syncInfoFromNetwork later fetches the profile on a worker thread, parses it,
 * writes every field back to the store and reports through Callback on the calling thread's
 * Looper. Setters change fields in memory and most of them rewrite the whole store record, which
 * is skipped after close. Label lists are held as JSON array strings and converted to and from
 * LabelEntity lists on each access.
 */
package com.obrabex.apps.guimiquan.mine;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.LabelEntity;
import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.kvDb.KvDb;
import com.obrabex.libs.kvDb.KvDbCfg;
import com.obrabex.libs.kvDb.MetaData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All callers share the one instance from instance(); the fields below are the cached profile, and
 * the getters read them without taking the lock.
 */
public class MineInfoModel {
    private static final String LOG_TAG = "MineInfoModel";
    /**
     * Created lazily by instance() and never reset here, so a new user is switched in through init
     * rather than by a new object.
     */
    private static MineInfoModel _instance = null;
    /**
     * Stored as the text "true" or "false" and read back with Boolean.valueOf.
     */
    private boolean _isLiveMaster;
    
    private MineInfoModel() {
    }
    
    /**
     * Synchronized so two threads racing on the first call cannot create two instances.
     */
    public static synchronized MineInfoModel instance() {
        if(null == _instance) {
            _instance = new MineInfoModel();
        }
        return _instance;
    }
    
    @SuppressWarnings("FieldCanBeLocal")
    private String _uid = "";
    private String _gmId = "";
    private String _name = "";
    private String _icon = "";
    private String _iconOri = "";
    private String _backgroundId = "";
    private String _backgroundIcon = "";
    private String _sign = "";
    private int _coin = 0;
    private int _level = 0;
    private int _userMedalCnt = 0;
    private int _punishStatus = 0;
    private int _ipForbidden = 0;
    /**
     * -1 until an age is loaded from the store or the server.
     */
    private int _age = -1;
    private String _birth = "";
    private String _hometown = "";
    private int _job = 0;
    private int _hasBindPhone = 0;
    private int _hasMitangMedal = 0;
    /**
     * Kept as text; isShop() treats only "1" as a shop, so "0", "" and null all mean not a shop.
     */
    private String _isShop = "0";
    private String _shopName = "";
    private String _shopPhone = "";
    private String _shopQQ = "";
    private String _shopWords = "";
    /**
     * Null until init runs; syncInfoFromNetwork passes it to the connectivity check and the HTTP
     * post.
     */
    private Context _context = null;

    private KvDb _kvDb = null;
    @SuppressWarnings("FieldCanBeLocal")
    private String _pauth = "";
    private String _auth = "";
    /**
     * 0 before init, 2 once init has run (even if nothing was loaded), 1 after a successful
     * network parse; hasData accepts 1 or 2.
     */
    private int _dataSource = 0;
    /**
     * Starts true so the first init cannot take the early return; close sets it back to true, and
     * the store writers then skip their work.
     */
    private boolean _dbClosed = true;
    private String _isShopSeller = "0";
    private String _shopSellerId = "";
    /**
     * Sign-in counter, persisted as sign_cnt; hasSigned, by contrast, is never written to the
     * store and comes only from the server or the setters.
     */
    private int signCnt = 0;
    private int hasSigned = 0;
    /**
     * Null means nothing to show; set only from a non-null server value and cleared by the clean
     * methods.
     */
    private String achievementPop = null;
    private String medalPop = null;
    private int _completeDegree = 0;

    // 数据类型为List<LabelEntity>，需要转成json存储于数据库
    private String _identityLabels = "";

    // 数据类型为List<LabelEntity>，需要转成json存储于数据库
    private String _interestedLabels = "";

    // 数据类型为List<LabelEntity>，需要转成json存储于数据库
    private String _stateLabels = "";
    private int _receivLikeCnt;
    private int _focusCnt;
    private int _fansCnt;

    /**
     * Returns early only when the store is open, a context is set and the same uid is passed
     * again, so repeated calls for one user keep the loaded values. Any other case, including a
     * call after close, stores the new context and credentials, opens the store named by
     * GmqConst.KV_DB_MINE_PERSONAL_INFO and reloads from it.
     */
    public synchronized void init(Context context, String uid, String pauth, String auth) {
        if(false == _dbClosed) {
            if(null != _context) {
                if(null != _uid && null != uid && _uid.equals(uid)) {
                    return ;
                }
            }
        }
        _context = context;
        _uid = uid;
        _pauth = pauth;
        _auth = auth;

        // A fresh KvDb is built every time the early return is not taken.
        _kvDb = new KvDb(_context, GmqConst.KV_DB_MINE_PERSONAL_INFO, new KvDbCfg());
        _dbClosed = false;
        
        // Loading must come after _dbClosed is cleared, because syncInfoFromKvDb returns at once
        // while the flag is true.
        syncInfoFromKvDb();
        // 2: 数据来自本地数据库
        _dataSource = 2;
    }
    
    public int getDataSource() {
        return _dataSource;
    }
    
    /**
     * Writes every cached field as a string MetaData entry in one set call, so each setter
     * rewrites the whole record rather than a single key. Does nothing if init never ran or close
     * was called; any exception from the store is printed and dropped.
     */
    private synchronized void syncInfoToKvDb() {
        if(null == _kvDb) {
            return ;
        }
        if(_dbClosed) {
            SwitchLogger.d(LOG_TAG, "info modle kv db has closed, ignore get info return");    
            return;
        }
        List<MetaData> metaDataList = new ArrayList<MetaData>();
        // The uid is written so that syncInfoFromKvDb can later refuse a record saved for another
        // user.
        metaDataList.add(new MetaData("uid", _uid));
        metaDataList.add(new MetaData("guimiId", _gmId));
        metaDataList.add(new MetaData("name", _name));
        metaDataList.add(new MetaData("icon", _icon));
        metaDataList.add(new MetaData("icon_ori", _iconOri));
        metaDataList.add(new MetaData("background_id", _backgroundId));
        metaDataList.add(new MetaData("background_icon", _backgroundIcon));
        metaDataList.add(new MetaData("sign", _sign));
        metaDataList.add(new MetaData("coin", String.valueOf(_coin)));
        metaDataList.add(new MetaData("level", String.valueOf(_level)));
        metaDataList.add(new MetaData("punish_status", String.valueOf(_punishStatus)));
        metaDataList.add(new MetaData("ip_forbidden", String.valueOf(_ipForbidden)));
        metaDataList.add(new MetaData("age", String.valueOf(_age)));
        metaDataList.add(new MetaData("birth", _birth));
        metaDataList.add(new MetaData("hometown", _hometown));
        metaDataList.add(new MetaData("is_shop", _isShop));
        metaDataList.add(new MetaData("shop_name", _shopName));
        metaDataList.add(new MetaData("shop_phone", _shopPhone));
        metaDataList.add(new MetaData("shop_qq", _shopQQ));
        metaDataList.add(new MetaData("shop_words", _shopWords));
        metaDataList.add(new MetaData("shop_seller", _isShopSeller));
        metaDataList.add((new MetaData("sign_cnt", String.valueOf(signCnt))));
        metaDataList.add((new MetaData("complete_degree", String.valueOf(_completeDegree))));
        metaDataList.add(new MetaData("individual_labels", _identityLabels));
        metaDataList.add(new MetaData("interested_labels", _interestedLabels));
        metaDataList.add(new MetaData("state_labels", _stateLabels));

        metaDataList.add(new MetaData("medal_cnt", String.valueOf(_userMedalCnt)));
        metaDataList.add(new MetaData("job", String.valueOf(_job)));
        metaDataList.add(new MetaData("has_bind_phone", String.valueOf(_hasBindPhone)));
        metaDataList.add(new MetaData("has_mitang_medal",String.valueOf(_hasMitangMedal)));
        metaDataList.add(new MetaData("receive_like_cnt", String.valueOf(_receivLikeCnt)));
        metaDataList.add(new MetaData("receive_focus_cnt", String.valueOf(_focusCnt)));
        metaDataList.add(new MetaData("fans_cnt", String.valueOf(_fansCnt)));
        // String.valueOf on the boolean gives "true" or "false", matching the Boolean.valueOf read
        // in syncInfoFromKvDb.
        metaDataList.add(new MetaData("is_live_master", String.valueOf(_isLiveMaster)));

        try {
        	_kvDb.set(metaDataList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Records today's sign-in: increments the counter and writes only the sign_cnt key, e.g. a
     * count of 4 becomes 5 and "5" is stored. If the store is missing or closed, neither the
     * counter nor hasSigned changes.
     */
    public synchronized void setHasSigned() {
        if(null == _kvDb) {
            return ;
        }
        if(_dbClosed) {
            SwitchLogger.d(LOG_TAG, "info modle kv db has closed, ignore get info return");    
            return;
        }
        // The pre-increment updates the field before its text is stored, so memory and store hold
        // the same number.
        _kvDb.set("sign_cnt", String.valueOf(++signCnt));
        hasSigned = 1;
    }
    
    /**
     * Changes only the in-memory flag; nothing is persisted.
     */
    public void setHasSigned(int hasSign){
        hasSigned = hasSign;
    }
    
    /**
     * Copies a saved record into the fields, but only when the record's uid matches the uid passed
     * to init; a missing or different stored uid leaves every field as it was. Called from init,
     * which already holds the model's lock.
     */
    private void syncInfoFromKvDb() {
        if(null == _kvDb) {
            return ;
        }
        if(_dbClosed) {
            SwitchLogger.d(LOG_TAG, "info modle kv db has closed, ignore get info return");    
            return;
        }
        long st = System.currentTimeMillis();
        String uid = _kvDb.get("uid");
        // Example: init with uid "b" over a store last written for "a" logs and returns, so the
        // fields keep their current values until a network sync.
        if(null == uid || false == uid.equals(_uid)) {
            SwitchLogger.d(LOG_TAG, "sync mine info from kv db fail, _uid=" + _uid
                              + ",uidFromKvDb=" + uid);
            return ;
        }
        Map<String, String> dataMap = getDataFromDb();
        if(null == dataMap || dataMap.size() == 0) {
            ULog.d("mine info data null....");
            return;
        }
        
        // The loop body runs once and always ends at the break. A NumberFormatException from any
        // key jumps to the catch, so fields assigned before it keep their new values and the rest
        // keep their old ones.
        while(true) {
            try {
                // These six text fields take whatever the map returns, null included, with no
                // default.
                _name = dataMap.get("name");
                _icon = dataMap.get("icon");
                _iconOri = dataMap.get("icon_ori");
                _backgroundId = dataMap.get("background_id");
                _backgroundIcon = dataMap.get("background_icon");
                _sign = dataMap.get("sign");
                // coin and level are parsed with no null check, so a record without them throws
                // NumberFormatException here and none of the keys below are applied.
                _coin = Integer.parseInt(dataMap.get("coin"));
                _level = Integer.parseInt(dataMap.get("level"));
                
                // From here on, null values are skipped, but an empty string still reaches the
                // integer parse and throws, which ends the copy.
                String value = dataMap.get("punish_status");
                if(null != value) {
                    _punishStatus = Integer.parseInt(value);
                }
                value = dataMap.get("ip_forbidden");
                if(null != value) {
                    _ipForbidden = Integer.parseInt(value);
                }
                value = dataMap.get("age");
                if(null != value) {
                    _age = Integer.parseInt(value);
                }
                value = dataMap.get("birth");
                if(null != value) {
                    _birth = value;
                }
                value = dataMap.get("hometown");
                if(null != value) {
                    _hometown = value;
                }
                value = dataMap.get("is_shop");
                if(null != value) {
                    _isShop = value;
                }
                value = dataMap.get("shop_name");
                if(null != value) {
                    _shopName = value;
                }
                value = dataMap.get("shop_phone");
                if(null != value) {
                    _shopPhone = value;
                }
                value = dataMap.get("shop_qq");
                if(null != value) {
                    _shopQQ = value;
                }
                value = dataMap.get("shop_words");
                if(null != value) {
                    _shopWords = value;
                }
                value = dataMap.get("guimiId");
                if(null != value) {
                    _gmId = value;
                }
                value = dataMap.get("shop_seller");
                if(null != value) {
                    _isShopSeller = value;
                }
                value = dataMap.get("shop_seller_id");
                if(null != value) {
                    _shopSellerId = value;
                }
                value = dataMap.get("sign_cnt");
                if(null != value) {
                    signCnt = Integer.valueOf(value);
                }
                value = dataMap.get("complete_degree");
                if(null != value) {
                    _completeDegree = Integer.valueOf(value);
                }

                // 获取用户标签
                value = dataMap.get("individual_labels");
                if(null != value) {
                    _identityLabels = value;
                }

                // 获取感兴趣标签
                value = dataMap.get("interested_labels");
                if(null != value) {
                    _interestedLabels = value;
                }

                // 获取状态标签
                value = dataMap.get("state_labels");
                if(null != value) {
                    _stateLabels = value;
                }

                // These keys use TextUtils.isEmpty, so both null and "" leave the field unchanged,
                // e.g. an empty fans_cnt keeps the previous count.
                value = dataMap.get("medal_cnt");
                if (!TextUtils.isEmpty(value)) {
                    _userMedalCnt = Integer.valueOf(value);
                }

                value = dataMap.get("job");
                if (!TextUtils.isEmpty(value)) {
                    _job = Integer.valueOf(value);
                }

                value = dataMap.get("has_bind_phone");
                if (!TextUtils.isEmpty(value)) {
                    _hasBindPhone = Integer.valueOf(value);
                }

                value = dataMap.get("has_mitang_medal");
                if (!TextUtils.isEmpty(value)) {
                    _hasMitangMedal = Integer.valueOf(value);
                }

                value = dataMap.get("receive_like_cnt");
                if (!TextUtils.isEmpty(value)) {
                    _receivLikeCnt = Integer.valueOf(value);
                }

                value = dataMap.get("receive_focus_cnt");
                if (!TextUtils.isEmpty(value)) {
                    _focusCnt = Integer.valueOf(value);
                }

                value = dataMap.get("fans_cnt");
                if (!TextUtils.isEmpty(value)) {
                    _fansCnt = Integer.valueOf(value);
                }

                value = dataMap.get("is_live_master");
                if(!TextUtils.isEmpty(value)){
                    // Boolean.valueOf gives true only for "true", ignoring case; any other text
                    // gives false.
                    _isLiveMaster = Boolean.valueOf(value);
                }

            } catch(NumberFormatException e) {
                e.printStackTrace();
            }
            // Set even when the catch ran, so a partly applied record still counts as loaded.
            _dataSource = 2;
            break;
        }
        ULog.d("get user msg time=" + (System.currentTimeMillis() - st));
    }
    
    /**
     * Asks the store for a fixed key list in one call and returns its map. syncInfoFromKvDb reads
     * from that map by the same key names, so a key must appear in this list to be loaded.
     */
    private Map<String, String> getDataFromDb() {
        List<String> keyList = new ArrayList<String>();
        keyList.add("name");
        keyList.add("icon");
        keyList.add("icon_ori");
        keyList.add("background_id");
        keyList.add("background_icon");
        keyList.add("sign");
        keyList.add("coin");
        keyList.add("level");
        keyList.add("heart_num");
        keyList.add("topic_heart_num");
        keyList.add("punish_status");
        keyList.add("age");
        keyList.add("birth");
        keyList.add("hometown");
        keyList.add("hometown_code");
        keyList.add("is_shop");
        keyList.add("shop_name");
        keyList.add("shop_phone");
        keyList.add("shop_qq");
        keyList.add("shop_words");
        keyList.add("guimiId");
        keyList.add("shop_seller");
        keyList.add("shop_seller_id");
        keyList.add("shop_seller_name");
        keyList.add("shop_seller_icon");
        keyList.add("sign_cnt");
        keyList.add("topic_cnt");
        keyList.add("love_cnt");
        keyList.add("complete_degree");
        keyList.add("individual_labels");
        keyList.add("interested_labels");
        keyList.add("state_labels");
        keyList.add("job");
        keyList.add("medal_cnt");
        keyList.add("has_bind_phone");
        keyList.add("receive_like_cnt");
        keyList.add("receive_focus_cnt");
        keyList.add("fans_cnt");
        keyList.add("is_live_master");

        // The array is sized from the list so toArray fills it directly.
        String[] keyArr = keyList.toArray(new String[keyList.size()]);
        return _kvDb.get(keyArr);
    }
    
    /**
     * Fills the fields from the server's user object and returns true only if every required key
     * was present with the right type. getString, getInt and getJSONObject throw JSONException on
     * a missing key, so the method then returns false, while fields assigned before the failing
     * key keep their new values.
     */
    private boolean parseGetInfoResponse(JSONObject jobj) {
        boolean result = false;
        try{

            JSONObject profile = jobj.getJSONObject("profile");
            JSONObject status = jobj.getJSONObject("status");
            _uid = profile.getString("id");
            _icon = profile.getString("icon");
            // optString yields "" when the key is missing, so this and the two background keys
            // below clear the old value rather than keep it.
            _iconOri = profile.optString("rawIcon");
            
            _backgroundId = profile.optString("backgroundId");
            _backgroundIcon = profile.optString("backgroundIcon");
            
            _name = profile.getString("nickname");
            _sign = profile.getString("about");
            _age = profile.getInt("age");
            _birth = profile.getString("birth");
            _hometown = profile.getString("hometown");
            // A missing guimiId becomes "" instead of failing the parse.
            if (!profile.has("guimiId")) {
                _gmId = "";
            } else {
                _gmId = profile.getString("guimiId");
            }

            // Each label array is kept as its JSON text; when a key is absent, the previous string
            // stays. The profile keys are "lables", "interests" and "status".
            JSONArray identityLabels = profile.optJSONArray("lables");
            if (null != identityLabels) {
                _identityLabels = identityLabels.toString();
            }
            JSONArray interestedLabels = profile.optJSONArray("interests");
            if (null != interestedLabels) {
                _interestedLabels = interestedLabels.toString();
            }

            JSONArray states = profile.optJSONArray("status");

            if (null != states) {
                _stateLabels = states.toString();
            }

            // optInt gives 0 for a missing key, and any nonzero isLiveMaster counts as true.
            _job = profile.optInt("job");
            _hasBindPhone = profile.optInt("isBindPhone");
            _hasMitangMedal = profile.optInt("hasMitangMedal");
            _isLiveMaster = profile.optInt("isLiveMaster") == 0 ? false : true;


            // Kept as the server text; isShop() later tests it for "1".
            _isShop = profile.getString("isBusiness");

            _coin = status.getInt("coin");
            _level = status.getInt("level");
            _punishStatus = status.getInt("punishStatus");
            _ipForbidden = status.getInt("ipForbidden");
            signCnt = status.getInt("signCount");

            // The sign-in flag comes from the server here; it is not among the values written to
            // the store.
            hasSigned = status.getInt("hasSignToday");

            // The pop values change only when the key holds a non-null value; otherwise the
            // previous value stays until a clean method resets it.
            if (!status.isNull("achievementPop")) {
                achievementPop = status.getString("achievementPop");
            }
            if (!status.isNull("medalPop")) {
                medalPop = status.getString("medalPop");
            }
            _completeDegree = status.getInt("completeRate");


            _focusCnt = status.getInt("follows");
            _fansCnt = status.getInt("beFollows");


            // userMedalCount is optional, unlike the status counters around it, which fail the
            // parse when absent.
            if (status.has("userMedalCount")) {
                _userMedalCnt = status.getInt("userMedalCount");
            }
            _receivLikeCnt = status.getInt("totalGoodCount");

            // Shop fields are updated only when a business object is present; without one, the
            // previous shop fields stay.
            if(jobj.has("business")) {
                JSONObject business = jobj.getJSONObject("business");
                _shopName = business.getString("businessman");
                _shopPhone = business.getString("phone");
                _shopQQ = business.getString("qq");
                _shopWords = business.getString("productDesc");
            }
            // A missing isSeller becomes "", which isShopSeller() reads as false.
            if(jobj.has("isSeller")) {
                _isShopSeller = jobj.getString("isSeller");
            } else {
                _isShopSeller = "";
            }

            result = true;
        } catch(JSONException e) {
            SwitchLogger.e(e);
        }
        return result;
    }
    
    /**
     * Both methods normally run on the thread whose Looper backs the Handler in
     * syncInfoFromNetwork; the no-network onError runs directly on the caller's thread instead.
     */
    public interface Callback {
        void onComplete();
        void onError();
    }
    
    /**
     * Without a connection, it calls onError at once and starts nothing. Otherwise it posts auth
     * and pauth from init on a new thread, parses the reply, persists it and signals the result
     * through a Handler. The no-argument Handler binds to the calling thread's Looper, so the
     * caller must be on a thread that has one, such as the main thread.
     */
    public void syncInfoFromNetwork(final Callback callback) {
        if(!NetUtil.isConnected(_context)) {
            SwitchLogger.d(LOG_TAG, "syncInfoFromNetwork fail, network not connected");
            if(null != callback) {
                callback.onError();
            }
            return;
        }
        // what 0 means success and 1 means failure; both are sent from the worker thread and
        // handled here on the caller's Looper thread.
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    case 0:
                        if(null != callback) {
                            callback.onComplete();
                        }
                        break;
                    case 1:
                        if(null != callback) {
                            callback.onError();
                        }
                        break;
                    default:
                        break;
                }
            }
            
        };
        new Thread() {

            @Override
            public void run() {
                Map<String, String> param = new HashMap<String, String>();
                param.put("auth", _auth);
                param.put("pauth", _pauth);
                // A blocking call, which is why it runs off the calling thread; a null reply is
                // treated as failure.
                String respData = GmqHttpUtil.post(_context, "/mobi/v7/entry.json", param);
                if(null == respData) {
                    SwitchLogger.e(LOG_TAG, "get info return null");
                    handler.sendEmptyMessage(1);
                    return;
                }
                SwitchLogger.d(LOG_TAG, "get info response=" + respData);
                
                // Runs once: each outcome below ends in return or break after sending one message.
                while (true) {
                    try {
                        JSONObject jobj = new JSONObject(respData);
                        // Any nonzero ret is a server-side failure and ends the thread with
                        // message 1.
                        int ret = jobj.getInt("ret");
                        if(0 != ret) {
                            handler.sendEmptyMessage(1);
                            return;
                        }
                        JSONObject dataObject = jobj.getJSONObject("data");
                        if (dataObject == null) {
                            handler.sendEmptyMessage(1);
                            break;
                        }

                        // The user object is what parseGetInfoResponse expects, holding profile,
                        // status and the optional business and isSeller keys.
                        JSONObject userMsg = dataObject.getJSONObject("user");
                        if (userMsg == null) {
                            handler.sendEmptyMessage(1);
                            break;
                        }

                        // On success, the source flag is set to 1 and the whole record is written
                        // before message 0 is sent, so onComplete sees both the fields and the
                        // store updated.
                        if (parseGetInfoResponse(userMsg)) {
                            // 1: 数据来自服务器
                            _dataSource = 1;
                            // 同步web的修改信息到本地
                            syncInfoToKvDb();
                            handler.sendEmptyMessage(0);
                        } else {

                            handler.sendEmptyMessage(1);
                        }
                    } catch (JSONException e) {
                        // Malformed JSON or a missing ret, data or user key lands here and reports
                        // failure.
                        SwitchLogger.e(e);
                        handler.sendEmptyMessage(1);
                        break;
                    }
                    break;
                }
            }
        }.start();
        
    }

    /**
     * True only if some load has run and left a non-empty name; e.g. after init on an empty store,
     * _dataSource is 2 but _name is "", so it returns false.
     */
    public boolean hasData() {
        int ds = getDataSource();
        return (ds == 2 || ds == 1) && (_name != null && _name.length() > 0);
    }

    /**
     * A second call returns at once. After closing, setters still change memory but their store
     * writes are skipped, and the next init reopens the store even for the same uid.
     */
    public synchronized void close() {
        if(_dbClosed) {
            return;
        }
        SwitchLogger.d(LOG_TAG, "close mine info model db");
        _dbClosed = true;
        if(null != _kvDb) {
            _kvDb.close();
        }
    }
    
    // getters    
    public String getUid() {
        return _uid;
    }

    public String getGmId() {
        return _gmId;
    }

    public String getName() {
        return _name;
    }
    
    public String getIcon() {
        return _icon;
    }
    
    public String getIconOri() {
        return _iconOri;
    }
    
    public String getBackgroundId () {
        return _backgroundId;
    }
    
    public String getBackgroundIcon () {
        return _backgroundIcon;
    }
    
    public String getSign() {
        return _sign;
    }
    
    public int getCoin() {
        return _coin;
    }

    /**
     * Like most setters below, it changes the field and then rewrites the full record through
     * syncInfoToKvDb.
     */
    public void setCoin(int coin) {
        _coin = coin;
        syncInfoToKvDb();
    }
    
    public int getLevel() {
        return _level;
    }
    
    public int getPunishStatus() {
        return _punishStatus;
    }
    
    public int getIpForbidden() {
        return _ipForbidden;
    }

    public String getBirth() {
        return _birth;
    }

    public String getHometown() {
        return _hometown;
    }

    public int getJob() {
        return _job;
    }

    public int getHasBindPhone() {
        return _hasBindPhone;
    }

    public int getHasMitangMedal(){return _hasMitangMedal;}

    /**
     * Only the exact text "1" counts.
     */
    public boolean isShop() {
        if(_isShop != null && _isShop.equals("1")) {
            return true;
        }
        return false;
    }
    
    public String getShopName() {
        return _shopName;
    }
    
    public String getShopPhone() {
        return _shopPhone;
    }

    public String getShopQQ() {
        return _shopQQ;
    }

    public String getShopWords() {
        return _shopWords;
    }
    
    /**
     * Same rule as isShop: only "1" is true.
     */
    public boolean isShopSeller() {
        if(_isShopSeller != null && _isShopSeller.equals("1")) {
            return true;
        }
        return false;
    }

    /**
     * Filled only from the store's shop_seller_id key; the network parse does not set it.
     */
    public String getShopSellerId() {
        return _shopSellerId;
    }
    
    /**
     * Marks the user as a shop by setting the flag text to "1" along with the details, then
     * persists.
     */
    public void setShopInfo(String shopName, String shopPhone,
            						String qq, String words) {
        _isShop = "1";
        _shopName = shopName;
        _shopPhone = shopPhone;
        _shopQQ = qq;
        _shopWords = words;
        syncInfoToKvDb();
    }

    /**
     * Each label list is turned into JSON text before the single store write; a null or empty list
     * becomes "", which the getters read back as an empty list.
     */
    public void setUserInfo(String name, String iconOri, String gmid, String birth, String hometown, int job, String sign, int completeDegree
            , List<LabelEntity> labels, List<LabelEntity> interestedLabels, List<LabelEntity> states) {
        _name = name;
        _iconOri = iconOri;
        _gmId = gmid;
        _birth = birth;
        _completeDegree = completeDegree;
        _hometown = hometown;
        _job = job;
        _sign = sign;
        setIdentityLabels(labels);
        setInterestedLabels(interestedLabels);
        setStateLabels(states);

        syncInfoToKvDb();
    }

    public void setCompleteDegree(int combleteDegree){
        _completeDegree = combleteDegree;
        syncInfoToKvDb();
    }

    public void setNewBackground(String id, String icon) {
        _backgroundId = id;
        _backgroundIcon = icon;
        syncInfoToKvDb();
    }

    public void setIdentityLabelList(List<LabelEntity> labelList) {
        setIdentityLabels(labelList);
        syncInfoToKvDb();
    }

    public void setInterestLabelList(List<LabelEntity> labelList) {
        setInterestedLabels(labelList);
        syncInfoToKvDb();
    }

    public void setStateLabelList(List<LabelEntity> labelList) {
        setStateLabels(labelList);
        syncInfoToKvDb();
    }

    public int getSignCnt() {
        return signCnt;
    }
    
    public int getHasSigned() {
        return hasSigned;
    }

    public String getAchievementPop() {
        return achievementPop;
    }

    public String getMedalPop() {
        return medalPop;
    }

    public int getCompleteDegree() {
        return _completeDegree;
    }
    public int getUserMedalCnt(){return _userMedalCnt;}
    public int getReceivLikeCnt(){return _receivLikeCnt;}
    public int getFocusCnt(){return _focusCnt;}

    public boolean isLiveMaster() {return _isLiveMaster;}

    public int getFansCnt(){return _fansCnt;}

    public void setUserMedalCnt(int userMedalCnt){
        this._userMedalCnt = userMedalCnt;
        syncInfoToKvDb();
    }

    /**
     * Only ever sets the flag to 1; it changes again only through a load from the store or the
     * server.
     */
    public void setHasBindPhone(){
        _hasBindPhone = 1;
        syncInfoToKvDb();
    }

    /**
     * Parses the stored JSON text on every call and returns a new list; empty text, an empty array
     * or malformed JSON all give an empty list, never null.
     */
    public List<LabelEntity> getIndividualLabels() {
        try {
            List<LabelEntity> labels = translateJsonToList(_identityLabels);
            if (null != labels) {
                return labels;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    public List<LabelEntity> getInterestedLabels() {
        try {
            List<LabelEntity> interestedLabels = translateJsonToList(_interestedLabels);
            if (null != interestedLabels) {
                return interestedLabels;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    public List<LabelEntity> getStateLabels() {
        try {
            List<LabelEntity> states = translateJsonToList(_stateLabels);
            if (null != states) {
                return states;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }


    /**
     * If conversion throws, the field keeps its previous text.
     */
    private void setIdentityLabels(List<LabelEntity> labels) {
        try {
            _identityLabels = translateListToJson(labels);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setInterestedLabels(List<LabelEntity> labels) {
        try {
            _interestedLabels = translateListToJson(labels);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setStateLabels(List<LabelEntity> labels) {
        try {
            _stateLabels = translateListToJson(labels);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for null, "" or an array with no elements; otherwise it returns one LabelEntity
     * per element, in order, e.g. text holding two objects gives a list of size 2. A non-object
     * element or bad text throws JSONException to the caller.
     */
    private List<LabelEntity> translateJsonToList(String jsonArray) throws JSONException {
        List<LabelEntity> labelList = null;
        if (null != jsonArray && jsonArray.length() > 0) {
            JSONArray array = new JSONArray(jsonArray);
            int num = array.length();
            if (num > 0) {
                labelList = new ArrayList<>();
                for (int i = 0; i < num; ++i) {
                    LabelEntity label = LabelEntity.parseToLabelEntity(array.getJSONObject(i));
                    labelList.add(label);
                }
                return labelList;
            }
        }
        return labelList;
    }

    /**
     * Inverse of translateJsonToList: a null or empty list gives "", otherwise the JSON array text
     * of each label's object in list order, e.g. two labels give a two-element array string.
     */
    private String translateListToJson(List<LabelEntity> labelList) throws JSONException {
        String result = "";
        if (null != labelList && labelList.size() > 0) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < labelList.size(); ++i) {
                JSONObject labelObj = LabelEntity.parseToJsonObject(labelList.get(i));
                array.put(labelObj);
            }
            result = array.toString();
        }

        return result;
    }

    /**
     * Resets the value so getAchievementPop returns null until a later network parse brings a
     * non-null one.
     */
    public void cleanAchievementPop() {
        achievementPop = null;
    }

    /**
     * Same as cleanAchievementPop, for the medal value.
     */
    public void cleanMedalPop() {
        medalPop = null;
    }

}
