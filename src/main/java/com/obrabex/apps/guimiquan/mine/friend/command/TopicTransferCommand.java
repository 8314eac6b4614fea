/*
 * Transfers ownership of one topic, whose id is given at construction, to a friend the user picks.
 * Picking a friend first rejects the two assistant accounts, then shows a confirmation dialog.
 * Confirming checks the network, shows a loading dialog and sends the transfer request through
 * TopicTransferModel. On success the callback closes the loading dialog, logs a count event, sets
 * RESULT_OK and finishes. On failure it maps the server code to a tip. Group and topic-group
 * targets do nothing, and isGroupEnable returns false.
 */
package com.obrabex.apps.guimiquan.mine.friend.command;

import android.app.Activity;

import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.mine.group.MineGroupEntity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailModel;
import com.obrabex.apps.guimiquan.topic.group.mine.TopicGroupMineEntity;
import com.obrabex.apps.guimiquan.topic.transfer.TopicTransferModel;
import com.obrabex.libs.addressBook.AddressBookData;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

public class TopicTransferCommand extends ActionCommand {

    private static final long serialVersionUID = 1L;

    private String topicId;
    
    public TopicTransferCommand(String topicId) {
        this.topicId = topicId;
    }
    
    @Override
    public void excute(final Activity activity, AddressBookData addressBookData) {
        // A null friend is ignored without any tip.
        if (addressBookData == null) {
            return;
        }
        final String friendsId = addressBookData.getUid();
        // Both assistant ids are refused before any dialog or request, and the user is asked to
        // choose another friend.
        if (friendsId.equals(GmqConst.GMQ_ASSISTANT_ID)
                || friendsId.equals(GmqConst.GMQ_ASSISTANT_USER_ID)) {// 是否是小秘书或小喇叭
            Tip.show(activity,
                    "小秘书不能接受你的圈子转让哦，请选择其他蜜友~");
            return;
        }
        String msg = "你要转让该圈子给\"" + addressBookData.getName()
                + "\"吗？转让成功后，你将不能编辑和管理该圈子了哦";
        // Button labels come from string resources, while the prompt is built inline with the
        // friend's name.
        String cancelName = activity.getString(R.string.Cancel);
        String okName = activity.getString(R.string.ok);
        GmqAlertDialog dialog = new GmqAlertDialog(activity, msg,okName, cancelName, 
                new GmqAlertDialog.Callback() {
            @Override
            public boolean onOk() {
                // The activity is not finished here; that happens only in the success callback
                // after the server replies.
                transferTopic(activity,topicId ,friendsId);
                return false;
            }
            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }
    
    private void transferTopic(final Activity activity,String topicId,String friendsId){
        // When offline, no request is made and no loading dialog appears.
        if(!NetUtil.isConnected(activity)){
            Tip.show(activity, R.string.no_net_tip);
            return;
        }
        GmqLoadingDialog.create(activity);
        TopicTransferModel model = new TopicTransferModel(activity);
        model.topicTransfer( friendsId, topicId, new TopicDetailModel.TopicHttpBaseCallback() {
            @Override
            public void onSuccess() {
                // If the activity is gone or finishing by the time the reply arrives, the callback
                // stops here.
                if(activity == null || activity.isFinishing()){
                    return ;
                }
                GmqLoadingDialog.cancel();
                // The count event is recorded only on success, before the result is set and the
                // activity closes.
                MtaNewCfg.count(activity, "v240_topictransfer");
                Tip.show(activity, "圈子转让请求成功");
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }

            @Override
            public void onFail(int code) {
                if(activity == null || activity.isFinishing()){
                    return ;
                }
                String tipMsg = "转让圈子失败了哦";
                // Each listed code picks its own tip, and 149/150 and 28/36 each share one. Any
                // code not listed falls to the default and keeps the generic failure text.
                switch (code) {
                    case 65:
                        tipMsg = "该圈子已被删除";
                        break;
                    case 52:
                        tipMsg = "转让失败，对方已经不是你的蜜友了哦";
                        break;
                    case 149:
                    case 150:
                        tipMsg = "你的蜜友已经被禁言/拉黑，不能接受你的圈子了";
                        break;
                    case 171:
                        tipMsg = "今天已经向蜜友转让过圈子了哦";
                        break;
                    case 175:
                        tipMsg = "该圈子已被其他蜜友接受了";
                        break;
                    case 172:
                        tipMsg = "你今天发送圈子转让次数超过上限了";
                        break;
                    case 28:
                    case 36:
                        tipMsg = "你已被禁言/拉黑，不能进行转让圈子操作";
                        break;
                    default:
                        tipMsg = "转让圈子失败了哦";
                        break;
                }
                // The loading dialog is closed before the tip appears. On failure the activity
                // stays open.
                GmqLoadingDialog.cancel();
                Tip.show(activity, tipMsg);
            }
        });
    }
    
    /**
     * Only the friend overload acts; both group overloads return without doing anything.
     */
    @Override
    public void excute(Activity activity, MineGroupEntity group) {
    }

    @Override
    public void excute(Activity activity, TopicGroupMineEntity group) {
        
    }

    @Override
    public boolean isGroupEnable() {
        return false;
    }

    @Override
    public String getTitle() {
        return "选择转让蜜友";
    }
}
