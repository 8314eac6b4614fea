/*
 * Shares a user's profile card into a friend or group talk after a plain-text confirmation. Each
 * excute overload formats a prompt that names the target and shows an alert with ok and cancel. On
 * ok it builds the card payload and passes it to the inherited share-and-jump method. The card
 * links to the user by id, and it carries the user's icon and name.
 */
package com.obrabex.apps.guimiquan.mine.friend.command;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.ActivityURIJumper;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.mine.group.MineGroupEntity;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkShareData;
import com.obrabex.libs.addressBook.AddressBookData;

/**
** 分享名片
 */
public class SendUserCardCommand extends AbsShareCommand {
    private static final long serialVersionUID = 1607790477995034858L;
    
    /**
     * The id, name and icon fixed at construction are read only when the payload is built; the
     * prompts name the target, not this user.
     */
    private String userId;
    private String userName;
    private String userIcon;
    
    public SendUserCardCommand(String userId, String userName, String userIcon) {
        this.userId     = userId;
        this.userName   = userName;
        this.userIcon   = userIcon;
    }

    @Override
    public void excute(final Activity activity, final MineGroupEntity group) {
        // The prompt is built from the group name, so a null group throws here before any dialog
        // is shown.
        String message = String.format("确定将名片发送给%s？", group.getGroupName());
        new GmqAlertDialog(activity, message,
                activity.getString(R.string.gmq_ok), 
                activity.getString(R.string.gmq_cancel), 
                new GmqAlertDialog.Callback() {
                    @Override
                    public void onCancel() {
                    }
                    
                    @Override
                    public boolean onOk() {
                        // getShareData runs only here, once the user has confirmed.
                        shareGroupAndJumpToTalk(activity, group, getShareData());
                        return true;
                    }
                }).show();
    }

    @Override
    public void excute(final Activity activity, final AddressBookData data) {
        // A friend is named by getShowName from the address book entry; its prompt has no question
        // mark, while the group prompt ends with one.
        String message = String.format("确定将名片发送给%s", data.getShowName());
        new GmqAlertDialog(activity, message, activity.getString(R.string.gmq_ok), 
                activity.getString(R.string.gmq_cancel), new GmqAlertDialog.Callback() {
                @Override
                public void onCancel() {
                }
                
                @Override
                public boolean onOk() {
                    shareFriendAndJumpToTalk(activity, data, getShareData());
                    return true;
                }
        }).show();
    }

    @Override
    public boolean isGroupEnable() {
        // Always true, so this command also takes group targets.
        return true;
    }
    
    @Override
    protected View getContentView(Context context) {
        // both prompts above are plain text dialogs
        return null;
    }

    protected TalkShareData getShareData() {
        String shareUrl = ActivityURIJumper.getInternalUserInfoCardUrl(this.userId);
        // Unlike the goods and shop commands, the third payload field here is the user's name, not
        // a description, and the link is built from the user id.
        TalkShareData shareData = TalkShareData.create(shareUrl, this.userIcon, this.userName);
        
        return shareData;
    }
}
