/*
 * Builds the group-notice HTTP requests and parses the notice list into GroupMessage objects.
 * Every request first reads the logged-in account from LoginBusiness and sends its auth and pauth
 * values along with any action-specific parameters. The list, delete, report and clear calls go
 * through HttpRequestHelper. The invite, request and blacklist actions use NHttpRequestHelper
 * typed to Object. Results reach the caller only through the callback passed in;
 * parseGroupMessages is separate and turns a response object into a list the caller supplies to
 * the adapter.
 */
package com.obrabex.apps.guimiquan.message.group;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.libs.accountSystem.Account;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMessageLogic {

    private Activity activity;
    
    public GroupMessageLogic(Activity activity) {
        this.activity = activity;
    }

    public void getGroupMessageListData(String beforeId,
            HttpRequestHelper.Callback callback) {

        Map<String, String> params = new HashMap<String, String>();

        Account account = LoginBusiness.getInstance().getAccount();
        params.put("auth", account.getAuth());
        params.put("pauth", account.getPauth());
        
        // A null or empty beforeId leaves the beforeid parameter out, so the request is sent with
        // only the two auth values.
        if(beforeId != null && !"".equals(beforeId)) {
            params.put("beforeid", beforeId);
        }

        new HttpRequestHelper(activity, callback).startGetting(
                "/mobi/v6/group/my_notice_list.json", params);

    }
    
    /**
     * Throws if the "data" array is missing or any element fails to parse, so one bad item
     * discards the whole list. An empty array gives an empty list.
     */
    public List<GroupMessage> parseGroupMessages(JSONObject jobj) throws JSONException {

        List<GroupMessage> groupMessages = new ArrayList<GroupMessage>();
        
        JSONArray array = jobj.getJSONArray("data");
        int len = array.length();
        for (int i = 0; i < len; i++) {
            groupMessages.add(parseGroupMessage(array.getJSONObject(i)));
        }

        return groupMessages;
    }

    private GroupMessage parseGroupMessage(JSONObject item)
            throws JSONException {
        
        GroupMessage gm = new GroupMessage();
        
        // The type decides the adapter's row layout, and type 4 also decides whether the voice
        // fields below are read.
        gm.type = item.getInt("type");
        // 消息ID
        gm.msgId = item.getString("id");
        // 消息时间
        gm.msgTime = item.getLong("ctime");
        
        // 用户信息
        JSONObject fromUser = item.getJSONObject("fromUser");
        // The id, icon and name fields are required and throw if absent. homeStatus is optional
        // and defaults to 0.
        gm.userId = fromUser.getString("id");
        gm.userIcon = fromUser.getString("icon");
        gm.userName = fromUser.getString("name");
        gm.userStatus = fromUser.optInt("homeStatus", 0);
        
        // 群ID
        JSONObject groupInfo = item.getJSONObject("groupInfo");
        gm.groupId = groupInfo.getString("id");
        gm.groupName = groupInfo.getString("name");
        
        // extra is optional, and when it is absent hadAccepted keeps the default GroupMessage
        // gives it. When extra exists but has no accepted key, optInt gives 0.
        if (item.has("extra")) {
            JSONObject extra = item.getJSONObject("extra");
            gm.hadAccepted = extra.optInt("accepted");
            // Image and voice data are read only for type 4, the join-request rows whose clip the
            // adapter builds a URL for and plays. Missing image or voice gives an empty string,
            // and a missing voiceLength gives 0.
            if (gm.type == 4) {
	            gm.image = extra.optString("image");
	            gm.voice = extra.optString("voice");
	            gm.voiceLength = extra.optLong("voiceLength");
            }
        }
        return gm;
    }

    /**
     * Deletes one notice by its id.
     */
    public void delGroupMsg(String id, HttpRequestHelper.Callback callback) {

        Map<String, String> params = new HashMap<String, String>();

        Account account = LoginBusiness.getInstance().getAccount();

        params.put("auth", account.getAuth());
        params.put("pauth", account.getPauth());
        params.put("id", id);
        
        new HttpRequestHelper(activity, callback).startGetting(
                "/mobi/v6/group/my_notice_del.json", params);
    }
    
    public void accpetInvite(String id, NHttpRequestHelper.Callback<Object> callback) {

        Map<String, String> params = new HashMap<String, String>();

        Account account = LoginBusiness.getInstance().getAccount();

        params.put("auth", account.getAuth());
        params.put("pauth", account.getPauth());
        params.put("id", id);
        
        new NHttpRequestHelper<Object>(activity, callback).startGetting(
                "/mobi/v6/group/invite_accept.json", params);
    }

    public void accpetRequest(String id, NHttpRequestHelper.Callback<Object> callback) {

        Map<String, String> params = new HashMap<String, String>();

        Account account = LoginBusiness.getInstance().getAccount();

        params.put("auth", account.getAuth());
        params.put("pauth", account.getPauth());
        params.put("id", id);
        
        new NHttpRequestHelper<Object>(activity, callback).startGetting(
                "/mobi/v6/group/join_request_accept.json", params);
    }

    /**
     * Uses an older v3 friend endpoint and identifies the reported user by uid rather than by a
     * message id.
     */
    public void report(String uid, String type, HttpRequestHelper.Callback callback) {
        
        Map<String, String> params = new HashMap<String, String>();
        
        Account account = LoginBusiness.getInstance().getAccount();
        
        params.put("auth", account.getAuth());
        params.put("pauth", account.getPauth());
        params.put("uid", uid);
        params.put("type", type);
        
        new HttpRequestHelper(activity, callback)
                .startGetting("/mobi/v3/friend/vali_report_user.json", params);
        
    }
    
    public void addBlack(String groupId, String uid, NHttpRequestHelper.Callback<Object> callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("auth", LoginBusiness.getInstance().getAccount().getAuth());
        params.put("pauth", LoginBusiness.getInstance().getAccount().getPauth());
        params.put("groupId", groupId);
        params.put("uid", uid);
        // Sends report as the fixed string "0" with every blacklist add.
        params.put("report", "0");
        
        new NHttpRequestHelper<Object>(activity, callback).startGetting("/mobi/v6/group/group_blacklist_add.json", params);
    }
    
    /**
     * Sends only the auth values, with no id, so the whole notice list is cleared rather than a
     * single message.
     */
    public void clearGroupMsg(HttpRequestHelper.Callback callback) {
        
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("auth", LoginBusiness.getInstance().getAccount().getAuth());
        params.put("pauth", LoginBusiness.getInstance().getAccount().getPauth());
        
        new HttpRequestHelper(activity, callback).startGetting("/mobi/v6/group/my_notice_clean.json", params);
    }
}
