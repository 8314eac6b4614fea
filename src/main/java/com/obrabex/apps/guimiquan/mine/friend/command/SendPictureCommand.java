/*
 * Sends one picture URL to a friend, a personal group or a topic group, each behind a confirmation
 * GmqAlertDialog. On OK, each path first runs the inherited check for its target. It then strips
 * the host from the picture URL, sends the remaining path through the GmqTalkClient singleton,
 * opens the matching talk screen with FLAG_ACTIVITY_CLEAR_TOP and finishes the current activity.
 * No preview card is built here, so getShareData and getContentView return null.
 */
package com.obrabex.apps.guimiquan.mine.friend.command;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.talk.GmqTalkClient;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.mine.group.MineGroupEntity;
import com.obrabex.apps.guimiquan.talk.GroupTalkActivity;
import com.obrabex.apps.guimiquan.talk.TalkActivity;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkShareData;
import com.obrabex.apps.guimiquan.topic.group.mine.TopicGroupMineEntity;
import com.obrabex.apps.guimiquan.topic.group.talk.TopicGroupTalkActivity;
import com.obrabex.libs.addressBook.AddressBookData;
import com.obrabex.libs.common.ui.Tip;

import java.net.MalformedURLException;
import java.net.URL;

public class SendPictureCommand extends AbsShareCommand {

    private static final long serialVersionUID = 1L;
    /**
     * The full URL as given. Only its path part, or the raw string if it cannot be parsed, is
     * actually sent.
     */
    private String _picUrl;
    
    public SendPictureCommand(String picUrl) {
        this._picUrl = picUrl;
    }

    @Override
    public void excute(final Activity activity, final AddressBookData data) {

        // The prompt asks to confirm sending the picture to the named recipient. A null name is
        // concatenated as the text "null".
        String msg = "确定将图片发送给" + data.getName() + "?";

        GmqAlertDialog dialog = new GmqAlertDialog(activity, msg, activity.getString(R.string.ok), activity.getString(R.string.widget_cancel), new GmqAlertDialog.Callback() {
            @Override
            public boolean onOk() {
                // onOk returns false on every path, both when the check fails and after a send.
                if(false == checkUserForTalk(activity, data.getUid())){
                    return false;
                }         
                sendPicture(activity, data);
                return false;
            }

            @Override
            public void onCancel() {
            }

        });
        dialog.show();
    }

    @Override
    public void excute(final Activity activity, final MineGroupEntity group) {

        // Same confirmation prompt as the friend path, using the group name.
        String msg = "确定将图片发送给" + group.getGroupName() + "?";

        GmqAlertDialog dialog = new GmqAlertDialog(activity, msg, activity.getString(R.string.ok), activity.getString(R.string.widget_cancel), new GmqAlertDialog.Callback() {
            @Override
            public boolean onOk() {
                
                if (false == checkGroupForTalk(activity, group)) {
                    return false;
                }

                sendPicToGroup(activity, group);
                return false;
            }

            @Override
            public void onCancel() {
            }

        });
        dialog.show();

    }
    
    
    @Override
    public void excute(final Activity activity, final TopicGroupMineEntity group) {
        // The topic group's displayed name is derived from its description via ActionCommand
        // rather than read from a name field.
        String groupName = ActionCommand.getTopicGroupName(group
                .getTopicGroupEntity().getDescription());

        String msg = "确定将图片发送给" + groupName + "?";

        GmqAlertDialog dialog = new GmqAlertDialog(activity, msg, activity.getString(R.string.ok), activity.getString(R.string.widget_cancel), new GmqAlertDialog.Callback() {
            @Override
            public boolean onOk() {

                // A rejected code shows the group's own message as a tip and sends nothing.
                if (checkTopicGroupForTalk(group.getCode())) {
                    sendPicToTopicGroup(activity, group);
                    return false;
                } else {
                    Tip.show(activity, group.getMsg());
                }

                return false;
            }

            @Override
            public void onCancel() {

            }

        });

        dialog.show();

    }

    private String getPictureUrlwithoutHost() {
        String retUrl = null;
        try {
            retUrl = new URL(_picUrl).getPath();
        }
        catch(MalformedURLException mue) {
            mue.printStackTrace();
            retUrl = _picUrl;
        }
        return retUrl;
    }

    private void sendPicture(Activity activity, AddressBookData data) {
        final GmqTalkClient client = GmqTalkClient.instance(); 
        String picUrl = getPictureUrlwithoutHost();
        // Null can only come from the fallback above. The user gets a retry tip, and the screen
        // stays open.
        if(picUrl == null) {
            Tip.show(activity, R.string.fail_request_try_next);
            return;                
        }
        
        // The picture is sent before the talk screen opens, so it is already queued when the
        // conversation appears.
        client.talkRemotePic(data.getUid(), picUrl);
        
        // Passes the logged-in account's uid and, inside startTalkIntent, the cached own icon, so
        // the talk screen has both participants.
        startTalkIntent(activity, data.getUid(), data.getName(), data.getIconURL(), LoginBusiness.getInstance().getAccount().getUid());
        // Closes the current activity; no result code is set on this path, unlike the group paths.
        activity.finish();        
    }
    
    
    /**
     * Extras use the keys friend_id, friend_name, friend_icon, logon_uid and logon_icon.
     * FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing TalkActivity in the task instead
     * of stacking another on top.
     */
    private void startTalkIntent(Activity activity, String friendId, String friendName, String friendIconURL, String logonUid) {
        Intent intent = new Intent(activity, TalkActivity.class);
        intent.putExtra("friend_id", friendId);
        intent.putExtra("friend_name", friendName);
        intent.putExtra("friend_icon", friendIconURL);     
        intent.putExtra("logon_uid", logonUid);
        intent.putExtra("logon_icon", MineInfoModel.instance().getIcon());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);        
    }    
    
    private void sendPicToGroup(Activity activity, MineGroupEntity group) {
        String picUrl = getPictureUrlwithoutHost();
        if(picUrl == null) {
            Tip.show(activity, R.string.fail_request_try_next);
            return;
        }

        GmqTalkClient client = GmqTalkClient.instance();
        // The same event key is counted for personal and topic groups, and is counted before the
        // send call.
        MtaNewCfg.count(activity, "v310_share_groupsuccess");
        
        client.talkGroupRemotePic(group.getGroupId(), picUrl);

        Intent intent = new Intent(activity, GroupTalkActivity.class);
        intent.putExtra("group_id", group.getGroupId());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        // RESULT_OK is set before finish so the caller receives it when this activity closes.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
        
    }
    
    private void sendPicToTopicGroup(Activity activity,
            TopicGroupMineEntity group) {

        String picUrl = getPictureUrlwithoutHost();
        if (picUrl == null) {
            Tip.show(activity, R.string.fail_request_try_next);
            return;
        }

        GmqTalkClient client = GmqTalkClient.instance();      
        MtaNewCfg.count(activity, "v310_share_groupsuccess");
        
        // The send uses getId(), while the permission check used getCode().
        client.talkGroupRemotePic(group.getId(), picUrl);
        
        // startAndClearTop opens the topic group chat, clearing activities above it in the same
        // way as the other paths.
        TopicGroupTalkActivity.startAndClearTop(activity, group.getId());
        activity.setResult(Activity.RESULT_OK);
        activity.finish();

    }
        
    @Override
    protected TalkShareData getShareData() {
        // Returns null; none of this class's excute paths call it.
        return null;
    }

    @Override
    protected View getContentView(Context context) {
        // Returns null; the picture flow shows only a text prompt, never a preview card.
        return null;
    }

    @Override
    public boolean isGroupEnable() {
        return true;
    }

    @Override
    public String getGroupShareTitle() {
        // Replaces the base title with a fixed literal string.
        return "分享到闺蜜群";
    }
    
}
