/*
 * Keeps the signed-in user's group chats in a process-wide singleton: a DeadList named after the
 * uid, plus an id-keyed map that mirrors it, both in static fields. init must run before the first
 * getInstance, because the constructor reads context and uid to open the list and fill the map.
 * Sync calls send GET requests carrying auth and pauth, then fold the replies into the cache
 * through update and add; a full sync also prunes stale entries. cleanUp solidifies and clears the
 * statics, after which late replies are discarded and the next getInstance rebuilds.
 */
package com.obrabex.apps.guimiquan.topic.group.mine;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.topic.group.TopicGroupKeyDataEntity;
import com.obrabex.apps.guimiquan.topic.group.TopicGroupMemberEntity;
import com.obrabex.libs.common.container.DeadList;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicGroupMineModel {

    /**
     * These are static so that init, solify and cleanUp can reach them without an instance. init
     * sets the first four, and the constructor and the request builders read them.
     */
    private static Context context;
    private static String uid;
    private static String auth;
    private static String pauth;
    private static TopicGroupMineModel topicGroupMineModel;

    /**
     * The list and the map hold the same entries. Every add and remove below changes both, so
     * getEntityById stays in step with the list.
     */
    private static DeadList<TopicGroupMineEntity> topicGroupTalkDeadList;
    private static Map<String, TopicGroupMineEntity> topicGroupTalkMap;


    /**
     * Loads whatever the named list already holds and indexes it by id. If the list holds the same
     * id twice, the later entry wins in the map.
     */
    private TopicGroupMineModel() {
        topicGroupTalkDeadList = new DeadList<TopicGroupMineEntity>(context, "topic_group_talk_list_" + uid, -1, null);
        topicGroupTalkMap = new HashMap<String, TopicGroupMineEntity>();
        refreshMapData(topicGroupTalkDeadList.getList());
    }

    public static synchronized TopicGroupMineModel getInstance() {

        if (null == topicGroupMineModel) {
            topicGroupMineModel = new TopicGroupMineModel();
        }
        return topicGroupMineModel;
    }

    /**
     * Only stores the values. An instance that already exists keeps the list opened for the
     * earlier uid until cleanUp runs. The application context is stored rather than the caller's
     * context.
     */
    public static synchronized void init(Context context, String uid, String auth, String pauth) {
        TopicGroupMineModel.context = context.getApplicationContext();
        TopicGroupMineModel.uid = uid;
        TopicGroupMineModel.auth = auth;
        TopicGroupMineModel.pauth = pauth;
    }

    private synchronized void refreshMapData(List<TopicGroupMineEntity> dataList) {
        topicGroupTalkMap.clear();
        for (int i = 0; i < dataList.size(); i++) {
            TopicGroupMineEntity topicGroupTalkEntity = dataList.get(i);
            topicGroupTalkMap.put(topicGroupTalkEntity.getId(), topicGroupTalkEntity);
        }
    }

    /**
     * Builds a new list on each call, so callers can change it without touching the cache; the
     * entities inside are shared, not copied.
     */
    public synchronized List<TopicGroupMineEntity> getActiveGroupList() {
        List<TopicGroupMineEntity> activeList = new ArrayList<TopicGroupMineEntity>();
        List<TopicGroupMineEntity> list = topicGroupTalkDeadList.getList();
        for (TopicGroupMineEntity entity : list) {
            if (entity.getCode() == TopicGroupMineEntity.CODE_NORMAL) {
                activeList.add(entity);
            }
        }
        return activeList;
    }


    /**
     * Returns null for an unknown id, and also once cleanUp has cleared the map.
     */
    public synchronized TopicGroupMineEntity getEntityById(String talkId) {
        if (null == topicGroupTalkMap) {
            return null;
        }
        return topicGroupTalkMap.get(talkId);
    }

    public boolean contain(String talkId) {
        return null != topicGroupTalkMap.get(talkId);
    }

    /**
     * Silently ignores an entry without group details or with an id already cached, so add never
     * replaces anything. Merges call update first for ids that are known.
     */
    public synchronized void add(TopicGroupMineEntity newEntity) {

        if (null == newEntity.getTopicGroupEntity() || contain(newEntity.getId())) {
            return;
        }

        topicGroupTalkDeadList.add(newEntity);
        topicGroupTalkMap.put(newEntity.getId(), newEntity);
    }

    /**
     * <br/><b>概要：</b>更新数据
     */
    public synchronized boolean update(TopicGroupMineEntity changeEntity) {

        // Replaces the group details only when the change carries them. On CODE_TIME_OUT, the
        // deadline of the resulting details is set to the current time in seconds. Code and msg
        // are always copied. A false return tells merging callers to add the entry instead.
        TopicGroupMineEntity oldEntity = getEntityById(changeEntity.getId());

        if (null == oldEntity) {
            return false;
        }

        if (null != changeEntity.getTopicGroupEntity()) {
            oldEntity.setTopicGroupEntity(changeEntity.getTopicGroupEntity());
        }
        if (changeEntity.getCode() == TopicGroupMineEntity.CODE_TIME_OUT) {
            oldEntity.getTopicGroupEntity().setDeadline(System.currentTimeMillis() / 1000);
        }

        oldEntity.setCode(changeEntity.getCode());
        oldEntity.setMsg(changeEntity.getMsg());
        return true;
    }

    /**
     * Applies a status check by copying deadline, code and msg from the key data. Group details
     * and members are left as they are. A false return means the id is not cached.
     */
    public synchronized boolean update(TopicGroupKeyDataEntity keyDataEntity) {
        TopicGroupMineEntity oldEntity = getEntityById(keyDataEntity.getId());

        if (null == oldEntity) {
            return false;
        }

        oldEntity.getTopicGroupEntity().setDeadline(keyDataEntity.getDeadline());
        oldEntity.setCode(keyDataEntity.getCode());
        oldEntity.setMsg(keyDataEntity.getMsg());
        return true;
    }

    public synchronized boolean update(String id, long deadline) {
        TopicGroupMineEntity oldEntity = getEntityById(id);
        if (null == oldEntity) {
            return false;
        }

        // eliminateItemIfNeed later compares this value against the current time in seconds.
        oldEntity.getTopicGroupEntity().setDeadline(deadline);
        return true;
    }

    /**
     * 移除一个作废的topic group
     */
    public synchronized boolean remove(String id) {

        SwitchLogger.d("TopicGroupMineModel", String.format("remove: id:%s", id));
        TopicGroupMineEntity entity = getEntityById(id);
        if (null == entity) {

            return false;
        }
        // Removes the entry from the list by entity and from the map by id, so both stay in step.
        topicGroupTalkDeadList.remove(entity);
        topicGroupTalkMap.remove(entity.getId());
        return true;
    }

    public synchronized boolean update(String id, List<TopicGroupMemberEntity> memberList) {
        TopicGroupMineEntity oldEntity = getEntityById(id);
        if (null == oldEntity) {
            return false;
        }

        // The member count comes from the given list's size, so the two agree after this call.
        oldEntity.getTopicGroupEntity().setMemberList(memberList);
        oldEntity.getTopicGroupEntity().setMemberCount(memberList.size());
        return true;
    }

    /**
     * Asks the server only about entries whose code is 0. The reply is merged and stale entries
     * are pruned before the callback sees the whole list.
     */
    public void syncAll(final SyncAllCallback callback) {
        String talkIds = getIdsToRequest();
        getListFromNetwork(talkIds, callback);
    }

    public void syncOne(String id, final SyncOneCallback callback) {
        // Fetches one group's full info and merges it into the cache. SyncOneCallback receives the
        // cached entity.
        NHttpRequestHelper<TopicGroupMineEntity> httpRequest = new NHttpRequestHelper<TopicGroupMineEntity>(context, new NHttpRequestHelper.Callback<TopicGroupMineEntity>() {

            @Override
            public void onSuccess(TopicGroupMineEntity result) {

                if (null == topicGroupTalkDeadList || null == topicGroupTalkMap) {
                    return;
                }

                // A group not cached yet (entered from its topic) is added, as a merge does.
                if (!update(result)) {
                    add(result);
                }
                if (null != callback) {
                    // Passes the cached entity, not the parsed result; this is null if the reply
                    // carried no group details.
                    callback.onSuccess(getEntityById(result.getId()));
                }

            }

            @Override
            public void onError(int errorNum, JSONObject jobj) {
                if (null != callback) {
                    callback.onError(errorNum);
                }
            }

            @Override
            public TopicGroupMineEntity doParse(JSONObject jobj) throws JSONException {
                jobj = jobj.getJSONObject("data");
                return TopicGroupMineEntity.parse(jobj);
            }
        });

        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", auth);
        params.put("pauth", pauth);
        params.put("id", id);
        httpRequest.startGetting("/mobi/v7/group/info.json", params);
    }

    public void syncKeyData(String id, final SyncKeyDataCallback callback) {
        // Fetches only the status data for one group. The parsed result still reaches the callback
        // when the id is not cached and update changed nothing.
        NHttpRequestHelper<TopicGroupKeyDataEntity> httpRequest = new NHttpRequestHelper<TopicGroupKeyDataEntity>(context, new NHttpRequestHelper.Callback<TopicGroupKeyDataEntity>() {

            @Override
            public void onSuccess(TopicGroupKeyDataEntity result) {

                if (null == topicGroupTalkDeadList || null == topicGroupTalkMap) {
                    return;
                }

                update(result);
                if (null != callback) {
                    callback.onSuccess(result);
                }

            }

            @Override
            public void onError(int errorNum, JSONObject jobj) {
                if (null != callback) {
                    callback.onError(errorNum);
                }
            }

            @Override
            public TopicGroupKeyDataEntity doParse(JSONObject jobj) throws JSONException {
                jobj = jobj.getJSONObject("data");
                return TopicGroupKeyDataEntity.parse(jobj);
            }
        });

        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("auth", auth);
        params.put("pauth", pauth);
        httpRequest.startGetting("/mobi/v7/group/check_status.json", params);
    }

    private String getIdsToRequest() {

        // Joins the ids of code-0 entries with '|' and then drops the last separator. For example,
        // ids a and b give "a|b"; with no such entries the result is empty.
        StringBuilder sb = new StringBuilder();
        List<TopicGroupMineEntity> list = topicGroupTalkDeadList.getList();
        for (TopicGroupMineEntity topicGroupTalkEntity : list) {
            if (topicGroupTalkEntity.getCode() != 0) {
                continue;
            }
            sb.append(topicGroupTalkEntity.getId());
            sb.append("|");
        }
        int delIndex = sb.lastIndexOf("|");
        if (-1 != delIndex) {
            sb.deleteCharAt(delIndex);
        }
        return sb.toString();
    }

    private void getListFromNetwork(String idList, final SyncAllCallback callback) {

        NHttpRequestHelper<List<TopicGroupMineEntity>> httpRequest = new NHttpRequestHelper<List<TopicGroupMineEntity>>(context, new NHttpRequestHelper.Callback<List<TopicGroupMineEntity>>() {

            @Override
            public void onSuccess(List<TopicGroupMineEntity> result) {

                // cleanUp may have cleared the statics while the request was in flight. In that
                // case the late reply is dropped and the callback is not called.
                if (null == topicGroupTalkDeadList || null == topicGroupTalkMap) {
                    return;
                }

                // Merging runs before pruning, so entries the server just changed are judged by
                // their new code and deadline.
                mergeTopicGroupTalkData(result);
                eliminateItemIfNeed(topicGroupTalkDeadList.getList());
                if (null != callback) {
                    callback.onSuccess(topicGroupTalkDeadList.getList());
                }
            }

            @Override
            public void onError(int errorNum, JSONObject jobj) {
                if (null != callback) {
                    callback.onError(errorNum);
                }
            }

            @Override
            public List<TopicGroupMineEntity> doParse(JSONObject jobj) throws JSONException {
                // The reply's "data" must be an array of entries; a single malformed entry fails
                // the whole parse.
                JSONArray data = jobj.getJSONArray("data");
                return parseTopicGroupTalkList(data);
            }
        });

        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", auth);
        params.put("pauth", pauth);
        params.put("idList", idList);
        httpRequest.startGetting("/mobi/v7/group/data_sync.json", params);
    }

    /**
     * update changes known ids in place. Unknown ids go to add, which skips entries that lack
     * details.
     */
    private void mergeTopicGroupTalkData(List<TopicGroupMineEntity> netList) {
        for (int i = 0; i < netList.size(); i++) {
            if (!update(netList.get(i))) {
                add(netList.get(i));
            }
        }
    }

    private void eliminateItemIfNeed(List<TopicGroupMineEntity> oldList) {
        // Walks from the end so that removals which shrink this list do not shift entries not yet
        // visited. Entries without details are removed. Any other entry is removed once its
        // deadline is more than 86400 s in the past, unless its code is CODE_TIME_OUT. For
        // example, a deadline of now - 90000 is removed because 90000 > 86400, while now - 3600 is
        // kept.
        for (int i = (oldList.size() - 1); i >= 0; i--) {
            TopicGroupMineEntity topicGroupTalkEntity = oldList.get(i);
            if (null == topicGroupTalkEntity.getTopicGroupEntity()) {
                remove(topicGroupTalkEntity.getId());
            } else if (topicGroupTalkEntity.getCode() != TopicGroupMineEntity.CODE_TIME_OUT && (System.currentTimeMillis() / 1000 - topicGroupTalkEntity.getTopicGroupEntity().getDeadLine()) > 3600 * 24) {
                remove(topicGroupTalkEntity.getId());
            }

        }
    }

    private List<TopicGroupMineEntity> parseTopicGroupTalkList(JSONArray jarr) throws JSONException {

        // Keeps the server's order and does not drop duplicates; add skips ids that are already
        // cached.
        List<TopicGroupMineEntity> dataList = new ArrayList<TopicGroupMineEntity>();
        for (int i = 0; i < jarr.length(); i++) {
            TopicGroupMineEntity topicGroupTalkEntity = TopicGroupMineEntity.parse(jarr.getJSONObject(i));
            dataList.add(topicGroupTalkEntity);
        }
        return dataList;
    }

    /**
     * Static and null-guarded, so entities can call it after cleanUp; it never creates the
     * instance or reopens the list.
     */
    public static void solify() {
        if (null != topicGroupTalkDeadList) {
            topicGroupTalkDeadList.solidify();
        }
    }

    /**
     * Solidifies the list before dropping the references. Reply handlers then see the cleared
     * fields and stop. A later getInstance opens the list again for whatever uid init last stored.
     */
    public static synchronized void cleanUp() {

        if (null != topicGroupMineModel) {
            topicGroupTalkDeadList.solidify();
            topicGroupTalkDeadList = null;
            topicGroupTalkMap = null;
            topicGroupMineModel = null;
        }
    }

    /**
     * onSuccess receives the full cached list after merge and pruning, including entries whose
     * code is not normal.
     */
    public interface SyncAllCallback {
        void onSuccess(List<TopicGroupMineEntity> entityList);

        void onError(int errorNum);
    }

    public interface SyncOneCallback {
        void onSuccess(TopicGroupMineEntity entity);

        void onError(int errorNum);
    }

    public interface SyncKeyDataCallback {
        void onSuccess(TopicGroupKeyDataEntity keyDataEntity);

        void onError(int errorNum);
    }
}
