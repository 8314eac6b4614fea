/*
 * Keeps, per logged-in account, a list of topic group ids the user has deleted, stored as a JSON
 * array string in shared preferences. The preference key is the account uid plus a fixed suffix.
 * getInstance returns one lazily created instance and reloads the list whenever the uid differs
 * from the one the key was built with. deleteTalkMsgFromDb clears a group's messages and then
 * records the group id, writing the whole list back on each change.
 */
package com.obrabex.apps.guimiquan.message.pillowTalk.topicGroup;

import android.content.Context;

import com.obrabex.apps.guimiquan.GmqApplication;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MPTTopicGroupDeletedGroupModel {
    /**
     * In-memory copy of the stored array; every add or remove rewrites the full array under
     * deletedListKey.
     */
    private List<String> deletedIdList;

    /**
     * The key starts with the uid of the logged-in account; getInstance resets it and reloads the
     * list when the account changes.
     */
    private static String deletedListKey = "";
    private static Context applicationContext = GmqApplication.applicationContext;

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, not when this class loads.
     */
    private static class LazyHolder {
        private static final MPTTopicGroupDeletedGroupModel INSTANCE = new MPTTopicGroupDeletedGroupModel();
    }

    /**
     * The key must be set before readList, because readList reads the static deletedListKey.
     */
    private MPTTopicGroupDeletedGroupModel() {
        deletedIdList = new ArrayList<String>();
        deletedListKey = LoginBusiness.getInstance().getAccount().getUid() + "mpt_group_delete_data";
        deletedIdList.addAll(readList());
    }

    /**
     * synchronized so that the key comparison, key update and reload happen as one step.
     */
    public static synchronized MPTTopicGroupDeletedGroupModel getInstance() {
        MPTTopicGroupDeletedGroupModel instance = LazyHolder.INSTANCE;
        String key = LoginBusiness.getInstance().getAccount().getUid() + "mpt_group_delete_data";
        if (!key.equals(deletedListKey)) {
            deletedListKey = key;
            instance.deletedIdList.clear();
            instance.deletedIdList.addAll(readList());
        }
        return instance;
    }
    
    private static List<String> readList() {
        List<String> deletedList = new ArrayList<String>();
        // A missing key yields "", and parsing "" throws JSONException, which is caught, so a
        // fresh account starts with an empty list.
        String deletedListStr = SharedPerferencesUtils.initPerferencesUtils(applicationContext).getString(deletedListKey, "");

        try {
            JSONArray jsonArray = new JSONArray(deletedListStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                deletedList.add(jsonArray.getString(i));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return deletedList;
    }

    /**
     * Adds without checking for an existing copy; removeDeletedItemId drops only the first
     * occurrence.
     */
    private void addDeletedItemId(String groupId) {
        deletedIdList.add(groupId);
        saveDeletedIdLs(deletedIdList);
    }

    public void removeDeletedItemId(String groupId) {
        deletedIdList.remove(groupId);
        saveDeletedIdLs(deletedIdList);
    }

    public boolean hasGroupId(String groupId) {
        return deletedIdList.contains(groupId);
    }

    public boolean isEmpty() {
        return deletedIdList.isEmpty();
    }

    private static void saveDeletedIdLs(List<String> deletedList) {
        JSONArray jsonArray = new JSONArray();
        for (String id : deletedList) {
            jsonArray.put(id);
        }

        // Saves under the key of the account loaded most recently.
        SharedPerferencesUtils.initPerferencesUtils(applicationContext).putString(deletedListKey, jsonArray.toString());
    }

    public static void deleteTalkMsgFromDb(Context context, String groupId) {
        // Messages are cleared first; then getInstance makes sure the id is recorded for the
        // current account.
        TalkModel.instance().deleteLatestMsgAndCLearGroupMsg(groupId);
        MPTTopicGroupDeletedGroupModel.getInstance().addDeletedItemId(groupId);
    }
}
