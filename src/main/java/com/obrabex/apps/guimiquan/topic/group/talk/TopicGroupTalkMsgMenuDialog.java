/*
 * Builds and runs the long-press menu for one group chat message. The menu offers copy, delete,
 * forward and report actions, and which of them appear depends on the message's msgType. The
 * constructor builds a GmqMenuDialog whose item order is fixed by msgType, and handleMenuClicked
 * turns a clicked position back into an action using the same msgType rules. Delete asks for
 * confirmation, then removes the message from TalkModel and the talk logic and notifies Callback.
 * Forward opens LatestTalkFriendActivity with a TalkForwardCommand, and report opens
 * GroupTalkMsgReportDialog, but only when the message yields non-empty report content.
 */
package com.obrabex.apps.guimiquan.topic.group.talk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.LocalPicMgr;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqMenuDialog;
import com.obrabex.apps.guimiquan.mine.friend.command.TalkForwardCommand;
import com.obrabex.apps.guimiquan.mine.friend.latestTalk.LatestTalkFriendActivity;
import com.obrabex.apps.guimiquan.talk.TalkListItem;
import com.obrabex.apps.guimiquan.talk.logic.AbsTalkLogic;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkAudioData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkShareData;
import com.obrabex.apps.guimiquan.topic.group.report.GroupTalkMsgReportDialog;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.List;

public class TopicGroupTalkMsgMenuDialog {

    private GmqMenuDialog _dialog = null;
    private Activity _activity = null;
    private String _groupId = null;
    private AbsTalkLogic _talkLogic = null;
    /**
     * Every menu choice is read from this item's tmi fields (msgType, msgState, msg, msgId,
     * fromUid), so the item must have a non-null tmi before construction.
     */
    private TalkListItem _tli = null;
    private Callback _callback = null;

    public TopicGroupTalkMsgMenuDialog(
            Activity activity, String groupId, AbsTalkLogic talkLogic, TalkListItem tli, Callback callback) {
        _activity = activity;
        _groupId = groupId;
        _talkLogic = talkLogic;
        _tli = tli;
        _callback = callback;

        // The menu is built here, so show() can be called at once; the item list is fixed from
        // msgType at this point.
        initDialog();
    }

    public void show() {
        _dialog.show();
    }

    private void initDialog() {
        // The order of the adds sets the positions that handleMenuClicked decodes. msgType 0 gives
        // copy 0, delete 1, forward 2, report 3; msgType 1 has no copy, so delete is 0, forward 1
        // and report 2.
        List<String> menuList = new ArrayList<String>();
        if (_tli.tmi.msgType == 0) {
            menuList.add("复制该消息");
        }
        menuList.add("删除该消息");
        if (_tli.tmi.msgType == 0 || _tli.tmi.msgType == 1) {
            menuList.add("转发该消息");
        }

        if (_tli.tmi.msgType == 0
                || _tli.tmi.msgType == 1
                || _tli.tmi.msgType == 4
                || _tli.tmi.msgType == 2) {
            menuList.add("举报该消息");
        }
        _dialog = new GmqMenuDialog(_activity, menuList,
                new GmqMenuDialog.Callback() {
            @Override
            public void onItemClick(int position) {
                handleMenuClicked(position);
            }

            @Override
            public void onCancel() {
            }
        }
        );
    }

    /**
     * This must mirror the add order in initDialog exactly; adding or moving a menu item needs the
     * same change here. Types other than 0, 1, 2 and 4 only get delete at position 0.
     */
    private void handleMenuClicked(int position) {
        if (_tli.tmi.msgType == 0) {
            switch (position) {
            case 0:
                onCopyMsg();
                break;
            case 1:
                onDeleteMsgConfirm();
                break;
            case 2:
                onForwardMsg();
                break;
            case 3:
                onReportMsg();
                break;
            default:
                break;
            }
        } else if (_tli.tmi.msgType == 1) {
            switch (position) {
            case 0:
                onDeleteMsgConfirm();
                break;
            case 1:
                onForwardMsg();
                break;
            case 2:
                onReportMsg();
                break;
            default:
                break;
            }
        } else if (_tli.tmi.msgType == 4 || _tli.tmi.msgType == 2) {
            switch (position) {
            case 0:
                onDeleteMsgConfirm();
                break;
            case 1:
                onReportMsg();
                break;
            default:
                break;
            }
        } else {
            switch (position) {
            case 0:
                onDeleteMsgConfirm();
                break;
            default:
                break;
            }
        }
    }

    private void onCopyMsg() {
        GmqUtil.copy(_activity, _tli.tmi.msg);
    }

    private void onDeleteMsgConfirm() {
        String ok = _activity.getString(R.string.phone_register_quit_message);
        String cancel = _activity.getString(R.string.phone_register_quit_ok);

        // deleteMsg runs only from onOk; cancelling leaves the message untouched.
        GmqAlertDialog dialog = new GmqAlertDialog(_activity, "确认删除该条对话吗？", ok, cancel,
                new GmqAlertDialog.Callback() {

            @Override
            public void onCancel() {
            }

            @Override
            public boolean onOk() {
                deleteMsg();
                return true;
            }
        }
        );
        dialog.show();
    }

    private void deleteMsg() {
        // The message is removed by msgId from the shared TalkModel store, then from the talk
        // logic, then its local picture file if one applies. The optional callback is told last.
        TalkModel.instance().deleteGroupMsg(_tli.tmi.msgId);
        _talkLogic.deleteMsg(_tli.tmi.msgId);
        delPictureCacheIfNeed();
        if(null != _callback) {
            _callback.onDeleted();
        }
    }

    private void delPictureCacheIfNeed() {
        // The local file whose path is in msg is released only when all three hold: item type 1,
        // msgType 1, and msgState 1, 2, 3 or 4. For example, a picture with msgState 0 keeps its
        // file.
        if(1 != _tli.type) {
            return;
        }
        if(1 != _tli.tmi.msgType) {
            return;
        }

        if(!(1 == _tli.tmi.msgState
                || 2 == _tli.tmi.msgState
                || 4 == _tli.tmi.msgState
                || 3 == _tli.tmi.msgState)) {
            return;
        }

        LocalPicMgr.instance().deleteFileAfterUsed(_activity, _tli.tmi.msg);
    }

    private void onForwardMsg() {
        TalkForwardCommand command;
        if (_tli.tmi.msgType == 0) {
            command = new TalkForwardCommand(_tli.tmi.msg);
            Intent intent = new Intent(_activity, LatestTalkFriendActivity.class);
            intent.putExtra("command", command);
            _activity.startActivity(intent);
            return;
        }
        if (_tli.tmi.msgType == 1) {
            // The boolean passed to TalkForwardCommand is true for msgState 2 or 0 and false for
            // any other state.
            if(_tli.tmi.msgState==2||_tli.tmi.msgState==0){
                command = new TalkForwardCommand(_tli.tmi.msg,true);
            } else {
                command = new TalkForwardCommand(_tli.tmi.msg,false);
            }

            Intent intent = new Intent(_activity, LatestTalkFriendActivity.class);
            intent.putExtra("command", command);
            _activity.startActivity(intent);
            return;
        }
        // This is reached only for msgTypes other than 0 and 1, and the menu never offers forward
        // for those types.
        GmqTip.show(_activity, "该信息无法转发");
    }

    private void onReportMsg() {

        // The initial type code 4 is always overwritten: text gives 1, picture 2, share 3, audio
        // 4. Any other type gives 1 with empty content, which ends at the tip below.
        String reportMsg = "";
        int reportMsgType = 4;
        if (_tli.tmi.msgType == 0) {
            reportMsg = getReportTextMsg();
            reportMsgType = 1;
        } else if (_tli.tmi.msgType == 1) {
            reportMsg = getReportPicMsg();
            reportMsgType = 2;
        } else if (_tli.tmi.msgType == 4) {
            reportMsgType = 3;
            reportMsg = getReportShareMsg();
        } else {
            if (_tli.tmi.msgType == 2) {
                reportMsg = getReportAudioMsg();
                reportMsgType = 4;
            } else {
                reportMsgType = 1;
            }
        }

        // Content is empty when msgState is not 0, when msg is empty, when the extend data fails
        // to parse, or when the type is unsupported. In each of these cases a tip is shown instead
        // of the report dialog.
        if (TextUtils.isEmpty(reportMsg)) {
            Tip.show(_activity, R.string.group_talk_msg_report_unable);
            return;
        }

        GroupTalkMsgReportDialog dialog = new GroupTalkMsgReportDialog(_activity, _groupId, _tli.tmi.fromUid,
                _tli.tmi.msgId, reportMsgType, reportMsg);
        dialog.show();
    }

    private String getReportAudioMsg() {
        // msg holds serialized audio data, and a null from create turns into empty content. The
        // path itself is the report content.
        TalkAudioData audioData = TalkAudioData.create(_tli.tmi.msg);
        if (audioData == null) {
            return "";
        }
        String url = audioData.getPath();
        if (_tli.tmi.msgState != 0 || TextUtils.isEmpty(url)) {
            return "";
        }
        return url;
    }

    private String getReportPicMsg() {
        if (_tli.tmi.msgState != 0) {
            return "";
        }

        if (TextUtils.isEmpty(_tli.tmi.msg)) {
            return "";
        }
        return _tli.tmi.msg;
    }

    private String getReportTextMsg() {
        if (_tli.tmi.msgState != 0) {
            return "";
        }

        if (TextUtils.isEmpty(_tli.tmi.msg)) {
            return "";
        }
        return _tli.tmi.msg;
    }

    private String getReportShareMsg() {
        // msg holds serialized share data, and the share URL is what gets reported when msgState
        // is 0.
        TalkShareData shareData = TalkShareData.create(_tli.tmi.msg);
        if (shareData == null) {
            return "";
        }
        String url = shareData.getShareUrl();
        if (_tli.tmi.msgState != 0 || TextUtils.isEmpty(url)) {
            return "";
        }
        return url;
    }

    public interface Callback {
        public void onDeleted();
    }

}
