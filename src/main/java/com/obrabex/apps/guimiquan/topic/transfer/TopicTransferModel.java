/*
 * Sends signed-in GET requests for topic transfers through HttpRequestHelper: asking a friend to
 * take over a topic, accepting or ignoring a transfer notice, listing notices and clearing them.
 * Every public method first checks the network and the login state of the account taken at
 * construction; if either fails it calls onFail(-1) at once and sends nothing. Otherwise it sends
 * auth and pauth plus its own parameters. The list call parses the response into
 * TopicTransferEntity objects. The other four share one adapter that ignores the body and only
 * passes on success or the error code.
 */
package com.obrabex.apps.guimiquan.topic.transfer;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.PostAuthorEntity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailModel;
import com.obrabex.apps.guimiquan.util.JsonUtil;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicTransferModel {
    /**
     * Endpoint paths relative to the server, handed to startGetting; each public method uses
     * exactly one of them.
     */
    private String TOPIC_TRANSFER_URL = "/mobi/v6/my/topic_transfer_request.json";
    private String TOPIC_TRANSFER_ACCEPT_URL = "/mobi/v6/my/topic_transfer_accept.json";
    private String TOPIC_TRANSFER_IGNORE = "/mobi/v6/my/topic_transfer_notice_ignore.json";
    private String TOPIC_TRANSFER_NOTICE_LIST = "/mobi/v6/my/topic_transfer_notice_list.json";
    private String TOPIC_TRANSFER_CLEAR_URL = "/mobi/v6/my/topic_transfer_notice_cleanup.json";

    /**
     * Fetched once in the constructor; every request reads its login state, auth and pauth from
     * this same object.
     */
    private Account _account;

    private Activity _activity;

    public TopicTransferModel(Activity activity) {
        _activity = activity;
        _account = LoginBusiness.getInstance().getAccount();
    }

    /**
     * beforeId is sent unchanged as "beforeid"; the network and login check fails synchronously
     * with -1, before any request object is built.
     */
    public void topicTransferNoticeList(String beforeId, final TopicTransferListCallback callback) {
        if (!NetUtil.isConnected(_activity) || !_account.isLogon()) {
            if (null != callback) {
                callback.onFail(-1);
            }

            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("auth", _account.getAuth());
        map.put("pauth", _account.getPauth());
        map.put("beforeid", beforeId);

        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(_activity,
                new HttpRequestHelper.Callback() {
                    @Override
                    public void onSuccess(Object data) {
                        // If the parsed data is null, neither onSuccess nor onFail reaches the
                        // caller.
                        if (null != data && callback != null) {
                            // The cast matches the list that doParse below builds with
                            // parseTopicTransfer.
                            List<TopicTransferEntity> list = (List<TopicTransferEntity>) data;
                            callback.onSuccess(list);
                        }
                    }

                    @Override
                    public void onError(int code) {
                        if (callback != null) {
                            callback.onFail(code);
                        }
                    }

                    @Override
                    public Object doParse(JSONObject jsonObject) throws JSONException {
                        return parseTopicTransfer(jsonObject);
                    }
                }
        );
        httpRequestHelper.startGetting(TOPIC_TRANSFER_NOTICE_LIST, map);
    }

    /**
     * Builds one entity per element of the required "data" array, in array order, so an empty
     * array gives an empty list. "data", each element's "fromUser" object and, for type 1 only,
     * "status" are read with throwing getters. If any is missing the whole parse fails with
     * JSONException. homeStatus falls back to 0 through optInt.
     */
    private List<TopicTransferEntity> parseTopicTransfer(JSONObject json) throws JSONException {
        List<TopicTransferEntity> list = new ArrayList<TopicTransferEntity>();

        JSONArray dataJsonArray = json.getJSONArray("data");
        for (int i = 0; i < dataJsonArray.length(); i ++) {
            JSONObject dataJson = dataJsonArray.getJSONObject(i);
            String id = JsonUtil.getString(dataJson, "id");
            int type = JsonUtil.getInt(dataJson, "type");
            String topicName = JsonUtil.getString(dataJson, "topicTitle");
            String topicId = JsonUtil.getString(dataJson, "topicId");

            JSONObject authorJson = dataJson.getJSONObject("fromUser");
            String authorId = JsonUtil.getString(authorJson, "id");
            String authorNickName = JsonUtil.getString(authorJson, "nickname");
            String authorAvatar = JsonUtil.getString(authorJson, "icon");
            int authorStatus = authorJson.optInt("homeStatus", 0);
            int authorLevel = JsonUtil.getInt(authorJson, "level");
            boolean isUserBusiness = JsonUtil.getBoolean(authorJson, "isBusiness");
            PostAuthorEntity authorEntity = new PostAuthorEntity(authorId, authorNickName, authorAvatar, authorLevel, authorStatus, isUserBusiness);

            TopicTransferEntity transferEntity = new TopicTransferEntity(id, type, topicName, topicId, authorEntity);
            // Only type 1 notices carry a status. An element with type 1 and status 2 gets
            // setStatus(2); an element with type 2 never has setStatus called.
            if (type == 1) {
                int status = dataJson.getInt("status");
                transferEntity.setStatus(status);
            }

            list.add(transferEntity);
        }

        return list;
    }

    /**
     * Sends only auth and pauth. The response body is discarded and the caller hears just
     * onSuccess or onFail.
     */
    public void clearTopicTransferNotice(final TopicDetailModel.TopicHttpBaseCallback callback) {
        if (!NetUtil.isConnected(_activity) || !_account.isLogon()) {
            if (null != callback) {
                callback.onFail(-1);
            }

            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("auth", _account.getAuth());
        map.put("pauth", _account.getPauth());

        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(_activity,
                new TopicHttpRquestBaseCallback(callback)
        );
        httpRequestHelper.startGetting(TOPIC_TRANSFER_CLEAR_URL, map);
    }

    /**
     * noticeId names the notice to accept; the result reaches the callback without data.
     */
    public void acceptTopicTransfer(String noticeId, final TopicDetailModel.TopicHttpBaseCallback callback) {
        if (!NetUtil.isConnected(_activity) || !_account.isLogon()) {
            if (null != callback) {
                callback.onFail(-1);
            }

            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("auth", _account.getAuth());
        map.put("pauth", _account.getPauth());
        map.put("noticeId", noticeId);

        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(_activity,
                new TopicHttpRquestBaseCallback(callback)
        );
        httpRequestHelper.startGetting(TOPIC_TRANSFER_ACCEPT_URL, map);
    }

    /**
     * Same request shape as acceptTopicTransfer, differing only in the endpoint.
     */
    public void ignoreTopicTransfer(String noticeId, final TopicDetailModel.TopicHttpBaseCallback callback) {
        if (!NetUtil.isConnected(_activity) || !_account.isLogon()) {
            if (null != callback) {
                callback.onFail(-1);
            }

            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("auth", _account.getAuth());
        map.put("pauth", _account.getPauth());
        map.put("noticeId", noticeId);

        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(_activity,
                new TopicHttpRquestBaseCallback(callback)
        );
        httpRequestHelper.startGetting(TOPIC_TRANSFER_IGNORE, map);
    }

    /**
     * friendId names who is asked to take over topicId. Completion only means the server answered
     * without error.
     */
    public void topicTransfer(String friendId, String topicId, final TopicDetailModel.TopicHttpBaseCallback callback) {
        if (!NetUtil.isConnected(_activity) || !_account.isLogon()) {
            if (null != callback) {
                callback.onFail(-1);
            }

            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("auth", _account.getAuth());
        map.put("pauth", _account.getPauth());
        map.put("friendId", friendId);
        map.put("topicId", topicId);

        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(_activity,
                new TopicHttpRquestBaseCallback(callback)
        );
        httpRequestHelper.startGetting(TOPIC_TRANSFER_URL, map);
    }

    /**
     * Shared adapter for the four calls that return no data. doParse yields null, so onSuccess
     * forwards a bare success and never looks at data, unlike the list callback.
     */
    private class TopicHttpRquestBaseCallback implements HttpRequestHelper.Callback {

        private TopicDetailModel.TopicHttpBaseCallback callback;

        public TopicHttpRquestBaseCallback(TopicDetailModel.TopicHttpBaseCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(Object data) {
            if (callback != null) {
                callback.onSuccess();
            }
        }

        @Override
        public void onError(int code) {
            if (callback != null) {
                callback.onFail(code);
            }
        }

        @Override
        public Object doParse(JSONObject jsonObject) throws JSONException {
            return null;
        }
    }

    /**
     * Callback for topicTransferNoticeList; onFail gets -1 for the local network or login check,
     * or otherwise the code from HttpRequestHelper.
     */
    public interface TopicTransferListCallback {
        void onSuccess(List<TopicTransferEntity> list);
        void onFail(int code);
    }
}
