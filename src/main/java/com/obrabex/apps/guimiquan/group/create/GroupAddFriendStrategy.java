/*
 * Sends group invitations for the friends chosen in InviteFriendsActivity, in one of two ways
 * picked by isOwner. An owner's submit sends the auth tokens, the group id and the comma-joined
 * ids to the INVITE endpoint through NHttpRequestHelper; anyone else posts a share card for the
 * group into each selected talk through GmqTalkClient. Both paths show a loading dialog, then
 * cancel it, show a tip and finish the activity, and submit logs a count event right after
 * starting either path.
 */
package com.obrabex.apps.guimiquan.group.create;

import android.app.Activity;
import android.os.Handler;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.ActivityURIJumper;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.talk.GmqTalkClient;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.mine.friend.invite.InviteFriendsActivity;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkShareData;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.ui.Tip;

import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAddFriendStrategy implements InviteFriendsActivity.InviteFriendStrategy {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Relative path of the invite endpoint, used only by the owner path.
     */
    String INVITE = "/mobi/v6/group/invite.json";
    
    private String groupId = "";
    private boolean isOwner = false;
    private String groupIcon = "";
    private String groupName = "";
    
    /**
     * Ids the caller passed in as already selected; whether this is null or empty picks which
     * count event mtaReport sends, and getSelectedFriendsList hands back this same list.
     */
    private List<String> selectedFriendId;
    
    
    public GroupAddFriendStrategy(String groupId, String groupName, String groupIcon, boolean isOwner, List<String> selectedFriendId) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupIcon = groupIcon;
        this.isOwner = isOwner;
        this.selectedFriendId = selectedFriendId;
    }

    @Override
    public void submit(final Activity activity, List<String> selectedTalkId) {
        // The report below runs right after the request or post is started, before its result is
        // known, so it counts attempts rather than successes.
        if (isOwner == true) {
            sumbitPhp(activity, selectedTalkId);
        } else {
            submitShare(activity, selectedTalkId);
        }
        mtaReport(activity, selectedTalkId.size());
    }
    
    private void mtaReport(Activity activity, int size) {
        if (selectedFriendId == null || selectedFriendId.size() == 0) {
            // The event label carries the number of chosen talks, e.g. 3 selected gives
            // "v210_group_invite_3"; with no preselected ids it counts under the build event,
            // otherwise under the groupdata event with a type telling owner from member.
            MtaNewCfg.count(activity, "v210_group_invite_build", "v210_group_invite_" + size);
        } else {
            Properties prop = new Properties();
            if (isOwner) {
                prop.put("type", "from_groupMaster");
            } else {
                prop.put("type", "from_groupMember");
            }
            prop.put("value", "v210_group_invite_" + size);
            MtaNewCfg.count(activity, "v210_group_invite_groupdata", prop);
        }
    }
    
    private void submitShare(final Activity activity, final List<String> selectedTalkId) {
        // 生成chatShare
        final TalkShareData shareData = TalkShareData.create(
                ActivityURIJumper.getInternalGroupUrl(groupId),
                ServerCfg.CDN + GmqUrlUtil.getSizeUrl(groupIcon, 1),
                groupName,
                "给你推荐个有趣的闺蜜群哦，点击进入群聊>>>");
        // If create returns null nothing is sent and no dialog is shown.
        if (shareData == null) {
            Tip.show(activity, R.string.hint_parameter_wrong);
            return;
        }
        GmqLoadingDialog.create(activity, "正在邀请蜜友...");
        
        // Posting defers the sends to a later turn of this thread's message loop, after the dialog
        // has been created; each talkShare call is made in turn and the success tip and finish
        // follow without checking any result.
        new Handler().post(new Runnable(){
            @Override
            public void run() {
                for (int i = 0; i < selectedTalkId.size(); ++i) {
                    GmqTalkClient.instance().talkShare(selectedTalkId.get(i), shareData);
                }
                GmqLoadingDialog.cancel();
                Tip.show(activity, "邀请成功");
                activity.finish();
            }
            
        });
        
    }
    
    
    private void sumbitPhp(final Activity activity, final List<String> selectedTalkId) {
        GmqLoadingDialog.create(activity, "正在邀请蜜友...");
        

        NHttpRequestHelper<Object> httpRequestHelper = new NHttpRequestHelper<Object>(activity, new NHttpRequestHelper.Callback<Object>() {

            @Override
            public Object doParse(JSONObject json) throws JSONException {
                return null;
            }

            @Override
            public void onSuccess(Object data) {
                GmqLoadingDialog.cancel();
                Tip.show(activity, "邀请成功");
                activity.finish();
            }

            @Override
            public void onError(int retCode, JSONObject json) {
                GmqLoadingDialog.cancel();
                // Shows the server's msg when it is present and non-empty; a missing json, a
                // missing key or an empty msg all fall back to the generic server error hint.
                if (null != json && json.has("msg")) {
                    String msg = json.optString("msg", "");
                    if (msg != null && !msg.equals("")) {
                        Tip.show(activity, msg);
                    } else {
                        Tip.show(activity, R.string.hint_server_error);
                    }
                } else {
                    Tip.show(activity, R.string.hint_server_error);
                }
            }
            
        });
        
        // Auth and pauth come from the account logged in at submit time.
        Account account = LoginBusiness.getInstance().getAccount();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("auth", account.getAuth());
        params.put("pauth", account.getPauth());
        params.put("groupId", groupId);
        // The "uid" value is the selected talk ids joined by commas, as built by getFriendIds.
        params.put("uid", getFriendIds(selectedTalkId));
        
        httpRequestHelper.startGetting(INVITE, params);
    }
    
    @Override
    public List<String> getSelectedFriendsList() {
        return selectedFriendId;
    }
    
    /**
     * Joins the ids with commas and no trailing comma: ["a","b","c"] gives "a,b,c", one id gives
     * just that id, and an empty list gives "".
     */
    private String getFriendIds(List<String> selectedFriendIds) {
        StringBuffer buff = new StringBuffer();
        int len = selectedFriendIds.size();
        for (int i = 0; i < len; ++i) {
            buff.append(selectedFriendIds.get(i));
            if (i < len - 1) {
                buff.append(",");
            }
        }
        return buff.toString();
    }

}
