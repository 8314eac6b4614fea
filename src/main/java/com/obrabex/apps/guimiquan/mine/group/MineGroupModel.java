/*
 * Keeps the signed-in user's group list in a process-wide singleton, backed by a DeadList named
 * "mine_group" plus an id-keyed HashMap that holds the same entity objects. getFromNetWork
 * downloads the full list and replaces both stores. synRealTimeDataIfNeed, at most once every five
 * minutes, patches only the icon and punish status of groups already cached. Local add and remove
 * calls edit both stores, and removals are announced to registered GroupCallbacks. cleanUp or
 * clear drops the stores and the singleton, so the next getInstance builds a fresh model from the
 * account current at that moment.
 */
package com.obrabex.apps.guimiquan.mine.group;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.container.DeadList;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineGroupModel {
    private static final String LOG_TAG = MineGroupModel.class.getSimpleName();
    /**
     * Kept for the instance's lifetime and passed to the DeadList and to both request helpers.
     */
    private Context _context;
    /**
     * Compared with each group's masterId during parsing to set the is-master flag.
     */
    private String _uid;
    /**
     * _auth and _pauth are captured once at construction and sent by getFromNetWork; the real-time
     * sync reads fresh values from LoginBusiness instead.
     */
    private String _auth;
    private String _pauth;
    private static MineGroupModel _mineGroupModel = null;
    /**
     * Holds the group order; refreshGroupData rewrites its contents in place, so the same list
     * object is kept.
     */
    private DeadList<MineGroupEntity> _myGroupDeadList;
    /**
     * Index from group id to the same entity objects the list holds; rebuilt by refreshMapData and
     * null after cleanUp or clear, which is why readers check it for null.
     */
    private Map<String, MineGroupEntity> _myGroupMap;
    /**
     * Removal listeners; addGroupCallback keeps out null and duplicates.
     */
    private List<GroupCallback> _groupCallback = new ArrayList<GroupCallback>();

    /**
     * Result of getFromNetWork: onSucc gets the parsed list that was also written to the cache,
     * and onFail gets the request's error code.
     */
    public static interface Callback {
        public void onSucc(List<MineGroupEntity> MineGroupEntityList);

        public void onFail(int ret);
    }

    /**
     * Synchronized so concurrent first calls build one instance. The uid and tokens come from the
     * account at first creation and stay until cleanUp or clear resets the singleton; the context
     * argument is only used on that first call.
     */
    public static synchronized MineGroupModel getInstance(Context context) {
        if (null == _mineGroupModel) {
            LoginBusiness loginBusiness = LoginBusiness.getInstance();
            loginBusiness.isLogon();
            Account account = loginBusiness.getAccount();
            _mineGroupModel = new MineGroupModel(context,
                                                 account.getUid(),
                                                 account.getAuth(),
                                                 account.getPauth());
        }
        return _mineGroupModel;
    }

    private MineGroupModel(Context context, String uid, String auth, String pauth) {
        this._context = context;
        this._uid = uid;
        this._auth = auth;
        this._pauth = pauth;

        // The add and remove hooks are empty, so the DeadList's own notifications have no effect
        // here.
        DeadList.DeadListCallback listener = new DeadList.DeadListCallback<MineGroupEntity>() {

            @Override
            public void onAdd(MineGroupEntity data) {

            }

            @Override
            public void onRemove(MineGroupEntity data) {

            }

        };
        _myGroupDeadList = new DeadList<MineGroupEntity>(_context, "mine_group", 200,
                                                         listener);
        _myGroupMap = new HashMap<String, MineGroupEntity>();
        // Seeds the id map from whatever the DeadList already holds once constructed, so
        // getGroupInfo and contain work before any network fetch.
        refreshMapData(_myGroupDeadList.getList());

        SwitchLogger.d(LOG_TAG, "new instance with uid=" + uid);
    }

    /**
     * Returns a copy, so callers can sort or edit it without changing the cached list; the entity
     * objects are still shared.
     */
    public List<MineGroupEntity> getFromCache() {
        return new ArrayList<MineGroupEntity>(_myGroupDeadList.getList());
    }

    /**
     * Fetches the full group list with the stored tokens. Parsing reuses cached entities, so
     * references held elsewhere see the new values; on success the cache is replaced and the
     * callback, when given, receives the same list.
     */
    public void getFromNetWork(final Callback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", _auth);
        params.put("pauth", _pauth);

        new HttpRequestHelper(_context, new HttpRequestHelper.Callback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object data) {
                List<MineGroupEntity> groupList = (List<MineGroupEntity>) data;
                // Runs before the caller's callback, so the cache already matches the list the
                // callback sees.
                refreshGroupData(groupList);
                if (null != callback) {
                    callback.onSucc(groupList);
                }
            }

            @Override
            public void onError(int ret) {
                if (null != callback) {
                    callback.onFail(ret);
                }
            }

            @Override
            public Object doParse(JSONObject response) throws JSONException {
                JSONArray list = response.getJSONArray("data");
                List<MineGroupEntity> result = new ArrayList<MineGroupEntity>();

                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);

                    // getString and getInt throw JSONException when a key is missing; only
                    // joinCheck and visual fall back to 0.
                    String gid = item.getString("id");
                    String name = item.getString("name");
                    String icon = item.getString("icon");
                    int memberNum = item.getInt("memberNum");
                    String masterId = item.getString("masterId");
                    int joinCheck = item.optInt("joinCheck", 0);
                    int visual = item.optInt("visual", 0);
                    int messageRemindSwitch = item.getJSONObject("setting")
                            .getInt("messageRemindSwitch");
                    int callSwitch = item.getJSONObject("setting")
                            .getInt("callSwitch");
                    int punishStatus = item.getInt("punishStatus");

                    // Flags are true only when the server value is exactly 1, so a joinCheck of 0
                    // or 2 both give false; the master flag compares masterId with the uid held
                    // since construction.
                    MineGroupEntity entity = new MineGroupEntity(gid, name, memberNum, icon,
                                                                 masterId, punishStatus,
                                                                 masterId.equals(_uid), joinCheck == 1,
                                                                 messageRemindSwitch == 1,
                                                                 callSwitch == 1,
                                                                 visual == 1);
                    // When the id is already cached, the new values are handed to refreshEntity
                    // with the cached object, and that object goes into the result, keeping one
                    // instance per group id.
                    MineGroupEntity origEntity = getGroupInfo(entity.getGroupId());
                    if (null != origEntity) {
                        refreshEntity(origEntity, entity);
                        result.add(origEntity);
                    } else {
                        result.add(entity);
                    }
                }

                return result;
            }
        }).startGetting("/mobi/v6/group/my_group_list.json", params);
    }

    /**
     * Refuses to copy between entities with different ids, logging an error and leaving origEntity
     * untouched.
     */
    private void refreshEntity(MineGroupEntity origEntity, MineGroupEntity newEntity) {
        if (!origEntity.getGroupId().equals(newEntity.getGroupId())) {
            SwitchLogger.e(LOG_TAG, "refreshEntity with groupId equal fail");
            return;
        }
        origEntity.copyEntityData(newEntity);
    }

    /**
     * A null list is ignored, and after cleanUp or clear the DeadList is null, so nothing changes.
     */
    private void refreshGroupData(List<MineGroupEntity> groupList) {
        if (null == groupList) {
            return;
        }
        if (null == _myGroupDeadList) {
            SwitchLogger.w(LOG_TAG, "refreshGroupData with _myGroupDeadList null");
            return;
        }
        // Clears and refills the existing list rather than replacing it, then calls solidify on
        // the DeadList once the contents have changed.
        List<MineGroupEntity> deadList = _myGroupDeadList.getList();
        deadList.clear();
        deadList.addAll(groupList);
        _myGroupDeadList.solidify();

        // The map is rebuilt from the new list so both stores hold the same objects; groups
        // missing from the response drop out of both.
        refreshMapData(groupList);
    }

    /**
     * Synchronized with getGroupInfo so lookups never see a half-built map. If two entries share
     * an id, the later one wins in the map; an empty list leaves an empty map.
     */
    private synchronized void refreshMapData(List<MineGroupEntity> groupList) {
        _myGroupMap.clear();
        for (int i = 0; i < groupList.size(); i++) {
            MineGroupEntity mineGroupEntity = groupList.get(i);
            _myGroupMap.put(mineGroupEntity.getGroupId(), mineGroupEntity);
        }
    }

    /**
     * Returns null for an unknown id and after cleanUp or clear.
     */
    public synchronized MineGroupEntity getGroupInfo(String gid) {
        if (_myGroupMap == null) {
            return null;
        }
        return _myGroupMap.get(gid);
    }

    /**
     * Puts a group at the head of the list and into the map; an id already present is logged and
     * skipped, so the first entity added for an id stays.
     */
    public void addGroupEntity(MineGroupEntity entity) {
        if (_myGroupMap.containsKey(entity.getGroupId())) {
            SwitchLogger.d(LOG_TAG, "addGroupEntity which has contain");
            return;
        }
        _myGroupDeadList.getList().add(0, entity);
        _myGroupMap.put(entity.getGroupId(), entity);
    }

    public void addGroupCallback(GroupCallback callback) {
        if (null == callback) {
            return;
        }
        // contains uses equals, so a listener registered twice is still called once per removal.
        if (_groupCallback.contains(callback)) {
            return;
        }
        _groupCallback.add(callback);
    }

    /**
     * Walks listeners by index in registration order; each receives the id passed to
     * removeGroupEntity.
     */
    private void dispatchGroupRemove(String removeGroupId) {
        for (int i = 0; i < _groupCallback.size(); i++) {
            GroupCallback callback = _groupCallback.get(i);
            callback.onRemove(removeGroupId);
        }
    }

    /**
     * Removes a group by id from the map and the DeadList, then notifies listeners; an unknown id
     * or a cleared model returns without notifying anyone.
     */
    public void removeGroupEntity(String gid) {
        if (null == _myGroupMap) {
            return;
        }
        MineGroupEntity entity = _myGroupMap.get(gid);
        if (null == entity) {
            SwitchLogger.w(LOG_TAG, "removeGroupEntity which is not contain");
            return;
        }

        _myGroupMap.remove(entity.getGroupId());
        _myGroupDeadList.remove(entity);

        dispatchGroupRemove(gid);
    }

    public boolean contain(String gid) {
        if (null == _myGroupMap) {
            return false;
        }
        return _myGroupMap.containsKey(gid);
    }

    /**
     * Static teardown: calls solidify on the list before dropping it, then clears the fields and
     * the singleton so the next getInstance builds a new model.
     */
    public static void cleanUp() {
        SwitchLogger.d(LOG_TAG, "clean up with mineGroupModel = " + _mineGroupModel);
        if (null != _mineGroupModel) {
            _mineGroupModel._myGroupDeadList.solidify();
            _mineGroupModel._myGroupDeadList = null;
            _mineGroupModel._myGroupMap = null;
            _mineGroupModel = null;
        }
    }

    /**
     * Like cleanUp, but calls destroy on the DeadList instead of solidify; it acts only while a
     * singleton exists, and it nulls that singleton too.
     */
    public void clear() {
        SwitchLogger.d(LOG_TAG, "clear with mineGroupModel = " + _mineGroupModel);
        if (null != _mineGroupModel) {
            _myGroupDeadList.destroy();
            _myGroupDeadList = null;
            _myGroupMap = null;
            _mineGroupModel = null;
        }
    }

    /**
     * If the model was never torn down, solidify runs once more when the object is finalized.
     */
    @Override
    public void finalize() {
        if (null != _myGroupDeadList) {
            _myGroupDeadList.solidify();
        }
        try {
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Millisecond time of the last sync attempt; starts at 0, so the first call after creation
     * goes through.
     */
    private long _lastSynTime;

    public void synRealTimeDataIfNeed() {
        LoginBusiness loginBusiness = LoginBusiness.getInstance();
        if (!loginBusiness.isLogon()) {
            SwitchLogger.e(LOG_TAG, "synRealTimeData no login");
            return;
        }

        // Throttles to one attempt per 300,000 ms (five minutes). Example: last=1,000,000 and
        // now=1,200,000 give 200,000 < 300,000, so it returns. The time is stored before the
        // request, so a failed request also waits out the full interval.
        long now = System.currentTimeMillis();
        if (now - this._lastSynTime < 1000 * 60 * 5) {
            SwitchLogger.d(LOG_TAG, "do not synRealTimeData with last="
                    + this._lastSynTime + ",current=" + now);
            return;
        }

        SwitchLogger.d(LOG_TAG, "synRealTimeData");
        this._lastSynTime = now;

        Map<String, String> params = new HashMap<String, String>();
        // Tokens are read from the current account, not the ones stored at construction.
        params.put("auth", loginBusiness.getAccount().getAuth());
        params.put("pauth", loginBusiness.getAccount().getPauth());

        new NHttpRequestHelper<List<RealTimeData>>(_context,
                                                   new NHttpRequestHelper.Callback<List<RealTimeData>>() {

            @Override
            public void onSuccess(List<RealTimeData> result) {
                refreshGroupDataWithRealTimeData(result);
            }

            @Override
            public void onError(int ret, JSONObject result) {
                SwitchLogger.e(LOG_TAG, "synRealTimeData ret=" + ret);
            }

            @Override
            public List<RealTimeData> doParse(JSONObject response)
                    throws JSONException {
                JSONArray list = response.getJSONArray("data");
                List<RealTimeData> result = new ArrayList<RealTimeData>();

                for (int i = 0; i < list.length(); i++) {
                    // Each entry needs id, icon and punishStatus, otherwise getString or getInt
                    // throws JSONException.
                    JSONObject item = (JSONObject) list.get(i);

                    RealTimeData realtimeData = new RealTimeData();
                    realtimeData.id = item.getString("id");
                    realtimeData.Icon = item.getString("icon");
                    realtimeData.punishStatus = item.getInt("punishStatus");

                    result.add(realtimeData);
                }
                return result;
            }
        }).startGetting("/mobi/v6/group/my_group_info_sync.json", params);
    }

    /**
     * Only updates groups already in the map; ids the cache does not know are skipped, and list
     * order is untouched.
     */
    private void refreshGroupDataWithRealTimeData(List<RealTimeData> subList) {
        if (null == _myGroupDeadList) {
            SwitchLogger.w(LOG_TAG, "refreshGroupDataWithRealTimeData with _myGroupDeadList null");
            return;
        }

        int size = subList.size();
        for (int i = 0; i < size; i++) {
            RealTimeData item = subList.get(i);
            if (contain(item.id)) {
                MineGroupEntity entity = _myGroupMap.get(item.id);
                entity.setIconUrl(item.Icon);
                entity.setPunishStatus(item.punishStatus);
            }
        }
    }

    /**
     * Holder for one sync entry, filled only by doParse.
     */
    private static class RealTimeData {
        public String id;
        public String Icon;
        public int punishStatus;
    }

    /**
     * Notified from removeGroupEntity with the removed group id.
     */
    public static interface GroupCallback {
        public void onRemove(String removeGroupId);
    }
}
