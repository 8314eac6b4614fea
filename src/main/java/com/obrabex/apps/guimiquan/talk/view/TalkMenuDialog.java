/*
 * Long-press menu for one chat message, offering copy, delete and forward depending on the message
 * type. initDialog builds the labels in an order that handleMenuClicked must match index by index:
 * type 0 gets copy, delete and forward; type 1 gets delete and forward; any other type gets delete
 * only. Delete asks for confirmation, then removes the message from TalkModel and the talk logic,
 * drops a picture's local file when needed, and notifies the callback.
 */
package com.obrabex.apps.guimiquan.talk.view;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.LocalPicMgr;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqMenuDialog;
import com.obrabex.apps.guimiquan.mine.friend.command.TalkForwardCommand;
import com.obrabex.apps.guimiquan.mine.friend.latestTalk.LatestTalkFriendActivity;
import com.obrabex.apps.guimiquan.talk.TalkListItem;
import com.obrabex.apps.guimiquan.talk.logic.AbsTalkLogic;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.util.GmqUtil;

import java.util.ArrayList;
import java.util.List;

public class TalkMenuDialog {
    public interface Callback {
        public void onDeleted();
    }

    private GmqMenuDialog _dialog = null;
    private Activity _activity = null;
    private AbsTalkLogic _talkLogic = null;
    private TalkListItem _tli = null;
    /**
     * Optional; deleteMsg checks it for null before calling onDeleted.
     */
    private Callback _callback = null;

    public TalkMenuDialog(Activity activity, AbsTalkLogic talkLogic,
            TalkListItem tli, Callback callback) {
        _activity = activity;
        _talkLogic = talkLogic;
        _tli = tli;
        _callback = callback;

        initDialog();
    }

    public void show() {
        _dialog.show();
    }

    private void copyMsg() {
        //note: only offered for text messages.
        GmqUtil.copy(_activity, _tli.tmi.msg);
        MtaNewCfg.count(_activity, "v180_copy", "copy_chat");
    }

    private void deleteMsg() {
        // The message is removed from TalkModel first, then through the talk logic, both keyed by
        // the same msgId.
        TalkModel.instance().deleteMsg(_tli.tmi.msgId);
        _talkLogic.deleteMsg(_tli.tmi.msgId);

        delPictureCacheIfNeed();

        if (_callback != null) {
            _callback.onDeleted();
        }
        
        MtaNewCfg.count(_activity, "v180_delete", "delete_chat");
    }

    // for a picture message in one of these states, delete its local file too.
    private void delPictureCacheIfNeed() {
        // Only picture messages (item type 1, msgType 1) in states 1 to 4 have their local file,
        // whose path is msg, deleted; state 0 keeps it.
        if (_tli.type == 1
                && _tli.tmi.msgType == 1) {
            if (_tli.tmi.msgState == 1
                    || _tli.tmi.msgState == 2
                    || _tli.tmi.msgState == 4
                    || _tli.tmi.msgState == 3) {
                LocalPicMgr.instance().deleteFileAfterUsed(_activity,
                        _tli.tmi.msg);
            }
        }
    }

    /**
     * Indices mirror the label order in initDialog. For example, index 1 means delete for text but
     * forward for a picture, so any change to the labels must be made in both places.
     */
    private void handleMenuClicked(int index) {
        if (_tli.tmi.msgType == 0) {
            switch (index) {
            case 0:
                copyMsg();
                break;
            case 1:
                onDelete();
                break;
            case 2:
                onForward();
                break;
            default:
                break;
            }
        } else if (_tli.tmi.msgType == 1) {
            switch (index) {
            case 0:
                onDelete();
                break;
            case 1:
                onForward();
                break;
            default:
                break;
            }
        } else {
            switch (index) {
            case 0:
                onDelete();
                break;
            default:
                break;
            }
        }
    }

    private void onForward() {
        TalkForwardCommand command = null;
        if (_tli.tmi.msgType == 0) {
            command = new TalkForwardCommand(_tli.tmi.msg);
        } else if (_tli.tmi.msgType == 1) {
            // States 2 and 0 pass true and every other state passes false; TalkForwardCommand
            // decides what the flag means.
            if (_tli.tmi.msgState == 2
                    || _tli.tmi.msgState == 0) {
                command = new TalkForwardCommand(_tli.tmi.msg, true);
            } else {
                command = new TalkForwardCommand(_tli.tmi.msg, false);
            }

        } else {
            // The menu never lists forward for other types, so this tip only shows when onForward
            // is reached another way.
            GmqTip.show(_activity, "该信息无法转发");
            return;
        }

        // The forward command travels as an extra; the friend list screen decides where it is
        // sent.
        Intent intent = new Intent(_activity, LatestTalkFriendActivity.class);
        intent.putExtra("command", command);
        _activity.startActivity(intent);
    }

    private void onDelete() {
        String okTxt = _activity.getString(R.string.com_ok);
        String cancelTxt = _activity.getString(R.string.com_cancel);

        new GmqAlertDialog(_activity, "确认删除该条对话吗？", okTxt, cancelTxt,
                new GmqAlertDialog.Callback() {

                    @Override
                    public boolean onOk() {
                        deleteMsg();
                        return true;
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
    }

    private void initDialog() {
        List<String> menuList = new ArrayList<String>();
        if (_tli.tmi.msgType == 0) {
            menuList.add("复制该消息");
        }

        menuList.add("删除该消息");

        if (_tli.tmi.msgType == 0
                || _tli.tmi.msgType == 1) {
            menuList.add("转发该消息");
        }

        // Built once in the constructor; show() reuses this same dialog.
        _dialog = new GmqMenuDialog(_activity, menuList,
                new GmqMenuDialog.Callback() {

                    @Override
                    public void onItemClick(int index) {
                        handleMenuClicked(index);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }
}
