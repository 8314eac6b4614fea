/*
 * Drives the new-topic title screen of TopicInsertIndexActivity: it validates a typed title, asks
 * TopicModel whether that topic already exists, and moves the activity to the edit or post screen
 * based on the answer. It also loads hot topics and live title suggestions. Each request gets its
 * own private callback class. doParse turns the JSON "data" field into a Boolean or a list, and
 * onSuccess/onError pass that result to activity methods. Most callbacks first check that the
 * activity is still alive. The isSend flag is the only state shared between the submit path and
 * its callback.
 */
package com.obrabex.apps.guimiquan.topic.insert;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.JsonParamAnalyze;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.post.common.ResponseRetTips;
import com.obrabex.apps.guimiquan.topic.TopicModel;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicInsertTitleLogic {
    /**
     * Log tag, also used as a message prefix in the hot-list and suggestion callbacks.
     */
    private final String TAG = TopicInsertTitleLogic.class.getSimpleName();
    
    private TopicInsertIndexActivity activity = null;  
    /**
     * Set when an existence check starts and cleared in both TopicValidateHttpRequest callbacks,
     * so repeated taps while a check is pending send only one request.
     */
    private boolean isSend = false;
    
    public TopicInsertTitleLogic(TopicInsertIndexActivity activity) {
        this.activity = activity;
    }
    
    /**
     * The checks run in order (blank, special characters, network), and each failure shows a Tip
     * and stops. The loading dialog opens only after all of them pass, so no dialog is left open
     * on a rejected title.
     */
    public void topicInsertTitleSubmit(String topicTitle) {
        // Trimming first means a title of only spaces counts as empty.
        if (topicTitle.trim().equals("")) {
            Tip.show(activity, "内容不能输入空哦~");
            return;
        }
        boolean isExist = isExistSpecialChar(topicTitle);
        // The regex catches real tab, CR and LF characters. The contains calls also reject the
        // two-character sequences of a backslash followed by n, t or r typed as text.
        if (isExist || topicTitle.contains("\\n") || topicTitle.contains("\\t") || topicTitle.contains("\\r")) {
            Tip.show(activity, "包含有特殊字符");
            return;
        }
        if (!NetUtil.isConnected(activity)) {
            Tip.show(activity,
                    activity.getResources().getString(R.string.connect_failed));
            return;
        }

        if (!isSend) {
            isSend = true;
            // This dialog is cancelled in both onSuccess and onError of TopicValidateHttpRequest.
            GmqLoadingDialog.create(activity);
            TopicModel.initTopicModel().getTopicExist(activity,
                    new TopicValidateHttpRequest(), topicTitle);
        }
    }
    
    /**
     * 有特殊字符返回true，否则false
     */
    private boolean isExistSpecialChar(String topicTitle) {
        // A character class of hash, at sign, angle brackets, ampersand, curly and straight
        // quotes, tab, CR and LF. find() returns true if any one of them appears anywhere, e.g.
        // "a#b" gives true and "ab" gives false.
        String regex = "[#@<>&“”‘’\"'\t\r\n]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(topicTitle);

        boolean b = matcher.find();
        return b;
    }
    
    /**
     * Shows topic_exist_tips with a single confirm button. The callbacks do nothing except return
     * true from onOk.
     */
    private void showTopicExistAndOverTips() {
        // show Dialog
        new GmqAlertDialog(activity, activity.getString(R.string.topic_exist_tips), "确定", null,
                new GmqAlertDialog.Callback() {

                    @Override
                    public boolean onOk() {
                        return true;
                    }

                    @Override
                    public void onCancel() {
                    }

                }).show();
    }
    
    private void startTopicEditActivity() {
        activity.startTopicEditActivity();
    }

    /**
     * Callback for getTopicExist. doParse reduces the response to data.isExists, and onSuccess
     * uses that Boolean to pick the next screen.
     */
    private class TopicValidateHttpRequest implements HttpRequestHelper.Callback {

        @Override
        public void onSuccess(Object obj) {
            GmqLoadingDialog.cancel();
            boolean isBool = (Boolean) obj;
            isSend = false;
            // A title that does not exist yet goes to the topic edit screen. An existing one opens
            // the post index screen, but only if the activity is still alive.
            if (!isBool) {
                startTopicEditActivity();
            }
            else{
                if (activity == null || activity.isFinishing()){
                    return;
                }
                activity.startPostIndexActivity();
            }
        }

        @Override
        public void onError(int ret) {
            // isSend is cleared before the finishing check, so the flag is reset even when this
            // callback returns early.
            isSend = false;
            GmqLoadingDialog.cancel();
            
            if (activity == null || activity.isFinishing()){
                return;
            }
            
            // Error code 69 gets the dedicated dialog. Other codes are mapped to text by
            // ResponseRetTips, and a null or blank message falls back to post_upload_fail.
            if (ret == 69) {
                showTopicExistAndOverTips();
            } else {
                String msg = ResponseRetTips.resRet(activity, ret+"");
                if (msg != null && !msg.trim().equals("")) {
                    Tip.show(activity, msg);
                } else {
                    Tip.show(activity, activity.getResources().getString(R.string.post_upload_fail));
                }
            }
        }

        @Override
        public Object doParse(JSONObject jsonObject) throws JSONException {
            // getJSONObject throws JSONException if "data" is absent or is not an object.
            JSONObject dataObj = jsonObject.getJSONObject("data");
            boolean isExist = JsonParamAnalyze.getBoolean(dataObj, "isExists");
            return isExist;
        }

    }
    
    /**
     * Failures here go through the same callback's onError. If the activity is gone, that onError
     * returns silently, so only the offline case reaches topicSelectFail.
     */
    public void selectTopicTitle(String topicTitle) {
        TopicSelectCallback selectCallback = new TopicSelectCallback();
        if (activity == null || activity.isFinishing()) {
            selectCallback.onError(1);
            return;
        }
        if (!NetUtil.isConnected(activity)) {
            selectCallback.onError(1);
            return;
        }
        TopicModel.initTopicModel().selectTopicTitle(activity, selectCallback, topicTitle);
    }
    
    /**
     * Unlike selectTopicTitle, a dead activity or no network returns silently here without calling
     * topicHotFail.
     */
    public void hotTopicTitle() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (!NetUtil.isConnected(activity)) {
            return;
        }
        TopicModel.initTopicModel().hotTopicTitle(activity, new HotTopicTitleCallback());
    }
    
    private class HotTopicTitleCallback implements HttpRequestHelper.Callback {

        @Override
        public void onSuccess(Object obj) {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            List<TopicHotEntity> list = null;
            // A null result (doParse returns null for an empty data array) and an empty list are
            // both reported as failure through onError.
            if (obj == null) {
                onError(1);
                return;
            }
            list = (List<TopicHotEntity>)obj;
            if (list.size() <= 0) {
                onError(1);
                return;
            }
            SwitchLogger.d(TAG, TAG + " hot title success" + list.size());
            activity.topicHotSuccess(list);
        }

        @Override
        public void onError(int ret) {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            SwitchLogger.e(TAG, TAG + " hot title fail");
            activity.topicHotFail();
        }

        @Override
        public Object doParse(JSONObject jsonObject) throws JSONException {
            List<TopicHotEntity> hotList = null;
            // Each array item must be an object with "id" and "title". Items become TopicHotEntity
            // objects in array order.
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            if (jsonArray.length() <= 0) {
                return null;
            }
            hotList = new ArrayList<TopicHotEntity>();
            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemObject = jsonArray.getJSONObject(i);
                String topicId = itemObject.getString("id");
                if (topicId == null) {
                    topicId = "";
                }
                String topicTitle = itemObject.getString("title");
                if (topicTitle == null) {
                    topicTitle = "";
                }
                SwitchLogger.d(TAG, i + "，topicId：" + topicId + "，topicTitle：" + topicTitle);
                TopicHotEntity topicHotEntity = new TopicHotEntity(topicId, topicTitle);
                hotList.add(topicHotEntity);
            }
            return hotList;
        }
        
    }
    
    private class TopicSelectCallback implements HttpRequestHelper.Callback {

        @Override
        public void onSuccess(Object obj) {
            SwitchLogger.d(TAG, TAG + " onSuccess "+obj);
            if (activity == null || activity.isFinishing()) {
                onError(1);
                return;
            }
            List<String> titleList = null;
            // A null result, from an empty data array, is reported through onError, which calls
            // topicSelectFail.
            if (obj == null) {
                onError(1);
                return;
            }
            titleList = (List<String>) obj;
            activity.topicSelectSuccess(titleList);
        }

        @Override
        public void onError(int ret) {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.topicSelectFail();
            SwitchLogger.d(TAG, TAG + " onError ");
        }
        
        @Override
        public Object doParse(JSONObject jsonObject) throws JSONException {
            List<String> titleList = null;
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            SwitchLogger.d(TAG, TAG+",array:" + jsonArray);
            if (jsonArray == null) {
                return null;
            }
            titleList = new ArrayList<String>();
            // An empty array yields null rather than an empty list, so onSuccess treats no
            // suggestions as a failure.
            if (jsonArray.length() <= 0) {
                return null;
            }
            for(int i = 0; i < jsonArray.length(); i++) {
                // Each element is cast to String, so a non-string element makes the cast throw
                // ClassCastException.
                String topicTitle = (String) jsonArray.get(i);
                titleList.add(topicTitle);
            }
            return titleList;
        }
    }

}
