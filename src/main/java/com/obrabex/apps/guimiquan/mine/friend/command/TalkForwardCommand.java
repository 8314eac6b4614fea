/*
 * Forwards one stored message, either text or a picture, to a friend, a group or a topic group
 * once the user confirms in a dialog. The constructor that is used fixes the message type and
 * content. Each excute overload builds a confirmation prompt naming the target; its OK handler
 * sends through the shared GmqTalkClient and then finishes the activity. An already uploaded
 * picture is sent by its stored reference. A local picture is first copied into the directory
 * returned by LocalPicMgr.initDir under a fresh name, and that copy is sent.
 */
package com.obrabex.apps.guimiquan.mine.friend.command;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.LocalPicMgr;
import com.obrabex.apps.guimiquan.common.talk.GmqTalkClient;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.mine.group.MineGroupEntity;
import com.obrabex.apps.guimiquan.topic.group.mine.TopicGroupMineEntity;
import com.obrabex.libs.addressBook.AddressBookData;
import com.obrabex.libs.common.util.FileUtil;

import java.io.File;

//分享到朋友或群组
public class TalkForwardCommand extends ActionCommand {
    
    private static final long serialVersionUID = 1L;
    
    private final int TYPE_TEXT = 1;
    private final int TYPE_PIC = 2;
    
    /**
     * Set once by a constructor to TYPE_TEXT or TYPE_PIC. It decides which send call talkToGroup
     * and talkToFriend use.
     */
    private int _type;
    private String _textMsg;
    /**
     * When _picUploaded is true this holds a remote reference; otherwise it holds a local file
     * path. Either way it is passed to the matching send call as it is.
     */
    private String _picMsg;
    
    private boolean _picUploaded;//分享图片是否已上传
    
    public TalkForwardCommand(String msg) {
        this._type = TYPE_TEXT;
        this._textMsg = msg;
    }
    
    public TalkForwardCommand(String picMsg, boolean picUploaded) {
        this._type = TYPE_PIC;
        this._picMsg = picMsg;
        this._picUploaded = picUploaded;
    }

    @Override
    public void excute(final Activity activity, final MineGroupEntity group) {
        GmqAlertDialog dialog = new GmqAlertDialog(activity, "确定发送到" + group.getGroupName() + "?", 
                "确定", "取消", new GmqAlertDialog.Callback(){
                    @Override
                    public boolean onOk() {
                        // The send runs before finish, so any tip it shows still has a live
                        // activity. The activity is finished even when the send stopped early with
                        // a tip.
                        talkToGroup(activity, group.getGroupId());
                        activity.finish();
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
        // The name in the prompt comes from the topic description through the inherited
        // getTopicGroupName. Sending uses group.getId().
        String groupName = getTopicGroupName(group.getTopicGroupEntity().getDescription());
        GmqAlertDialog dialog = new GmqAlertDialog(activity, "确定发送到" + groupName + "?", 
                "确定", "取消", new GmqAlertDialog.Callback() {
                    @Override
                    public boolean onOk() {
                        // Topic groups reuse talkToGroup, so they go through the same group send
                        // calls as ordinary groups.
                        talkToGroup(activity, group.getId());
                        activity.finish();
                        return false;
                    }
                    @Override
                    public void onCancel() {
                    }
                });
        dialog.show();
    }
    
    @Override
    public void excute(final Activity activity, final AddressBookData friend) {
        // The prompt names the friend with getShowName, but sending uses only the uid.
        GmqAlertDialog dialog = new GmqAlertDialog(activity, "确定发送给" + friend.getShowName() + "?", 
                "确定", "取消", new GmqAlertDialog.Callback() {
                    @Override
                    public boolean onOk() {
                        talkToFriend(activity, friend);
                        activity.finish();
                        return false;
                    }
                    @Override
                    public void onCancel() {
                    }
                });
        dialog.show();
    }
    
    private void talkToGroup(Activity activity, String groupId) {
        if (_type == TYPE_TEXT) {
            GmqTalkClient.instance().talkGroupText(groupId, _textMsg);
        } else if (_type == TYPE_PIC) {
            // An uploaded picture needs no local file, so it is sent directly by reference.
            if (_picUploaded) {
                GmqTalkClient.instance().talkGroupRemotePic(groupId, _picMsg);
            } else {
                File file = new File(_picMsg);
                // If the source file no longer exists, the user is told and nothing is sent.
                if (!file.exists()) {
                    GmqTip.show(activity, "该文件已被删除");
                    return;
                }
                
                // The copy is named after the current time in milliseconds, so a reading of 1234
                // gives <dir>/1234.jpg. If a file with that name already exists, the send is
                // abandoned instead of overwriting it.
                String targetPath = LocalPicMgr.instance().initDir(activity)
                                + File.separator + System.currentTimeMillis() + ".jpg";
                File targetFile = new File(targetPath);
                if (targetFile.exists()){
                    GmqTip.show(activity, "分享失败");
                    return;
                }
                
                // A failed copy aborts with the same failure tip. Only the copied file, never
                // _picMsg itself, is handed to the talk client.
                if (!FileUtil.copy(_picMsg, targetPath)) {
                    GmqTip.show(activity, "分享失败");
                    return;
                }
                GmqTalkClient.instance().talkGroupLocalPic(groupId, targetFile);
            }
        } else {
            GmqTip.show(activity, "该信息无法转发");
        }
    }
    
    private void talkToFriend(Activity activity, AddressBookData friend) {
        if (_type == TYPE_TEXT) {
            GmqTalkClient.instance().talkText(friend.getUid(), _textMsg);
        } else if (_type == TYPE_PIC) {
            // Follows talkToGroup step for step, but addresses the friend by uid and uses the
            // one-to-one send calls.
            if (_picUploaded) {
                GmqTalkClient.instance().talkRemotePic(friend.getUid(), _picMsg);
            } else {
                File file = new File(_picMsg);
                if (!file.exists()) {
                    GmqTip.show(activity, "该文件已被删除");
                    return;
                }
                
                String targetPath = LocalPicMgr.instance().initDir(activity)
                                + File.separator + System.currentTimeMillis() + ".jpg";
                File targetFile = new File(targetPath);
                if (targetFile.exists()){
                    GmqTip.show(activity, "分享失败");
                    return;
                }
                
                if (!FileUtil.copy(_picMsg, targetPath)) {
                    GmqTip.show(activity, "分享失败");
                    return;
                }
                GmqTalkClient.instance().talkLocalPic(friend.getUid(), targetFile);
            }
        } else {
            GmqTip.show(activity, "该信息无法转发");
        }
    }

    @Override
    public boolean isGroupEnable() {
        return true;
    }
}
