/*
 * Shows a long-press menu for a reply on a post detail screen. It offers copy and report, plus
 * delete when the logged-in user wrote the reply. init builds the item list and a GmqMenuDialog
 * whose callback dispatches by position. Delete goes through a confirmation dialog and then
 * MineDataMaker.deleteMyReply. The Callback is told only when the server reports success, so the
 * caller can remove the reply, and tips report each outcome.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import android.app.Activity;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.customText.TextEntity;
import com.obrabex.apps.guimiquan.common.report.ReportReplyDialog;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqMenuDialog;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpListener;
import com.obrabex.apps.guimiquan.guimishuo.detail.entity.GmsDetailReplyBaseEntity;
import com.obrabex.apps.guimiquan.mine.MineDataMaker;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GmsDetailReplyLongClickMenuDialog {

    private Activity activity;
    private PostItemBaseEntity detailEntity;
    private GmsDetailReplyBaseEntity replyEntity;
    private GmqMenuDialog dialog;
    /**
     * May be null, and it is called only after a successful delete.
     */
    private Callback callback;

    public GmsDetailReplyLongClickMenuDialog(Activity activity, PostItemBaseEntity detailEntity, GmsDetailReplyBaseEntity replyEntity, Callback callback) {
        this.activity = activity;
        this.detailEntity = detailEntity;
        this.replyEntity = replyEntity;
        this.callback = callback;
        // show relies on the dialog that init creates, so init must run here.
        init();
    }

    public void show() {
        dialog.show();
    }

    private void init() {
        List<String> items = new ArrayList<String>();
        // Order fixes the positions: copy (复制) at 0, report (举报) at 1, and an optional delete at
        // 2.
        items.add("复制");
        items.add("举报");
    
        LoginBusiness loginBusiness = LoginBusiness.getInstance();
        String uid = loginBusiness.getAccount().getUid();
        // Delete is added only for a logged-in author of this reply; otherwise the menu has two
        // items and position 2 cannot occur.
        if (loginBusiness.isLogon() && (null != replyEntity) && uid.equals(replyEntity.getAuthor().getAuthorId())) {
            items.add("删除");
        }

        GmqMenuDialog.Callback dialogCallback = new GmqMenuDialog.Callback() {

            @Override
            public void onCancel() {
                
            }

            @Override
            public void onItemClick(int position) {
                switch (position) {
                case 0:
                    TextEntity textEntity = replyEntity.getTextEntity();
                    // Missing or empty reply text copies an empty string instead of null.
                    String text = "";
                    if (null != textEntity && !TextUtils.isEmpty(textEntity.getText())) {
                        text = textEntity.getText();
                    }
                    GmqUtil.copy(activity, text);
                    MtaNewCfg.count(activity, "v180_copy", "copy_reply");
                    Tip.show(activity, "复制成功");
                    break;
                case 1:
                    // Reports the reply by the post id and the reply pid, passing the post's
                    // business flag.
                    new ReportReplyDialog(activity, detailEntity.getId(), replyEntity.getpId(), detailEntity.isBusiness()).show();
                    break;
                case 2:
                    // Without a post entity, the delete choice does nothing.
                    if(detailEntity != null) {
                        showDeleteDialog(replyEntity);
                    }
                    break;
                default:
                    break;
                }

            }

        };
        dialog = new GmqMenuDialog(activity, items, dialogCallback);
    }

    private void showDeleteDialog(final GmsDetailReplyBaseEntity entity) {
        // The prompt warns that deleting a reply costs 5 points, and the request is sent only from
        // onOk.
        new GmqAlertDialog(activity, "确定要删除该回复吗？删除回复扣5积分。", "删除", "取消", new GmqAlertDialog.Callback() {

            @Override
            public void onCancel() {

            }

            @Override
            public boolean onOk() {
                deleteSecondaryEntity(entity);
                return true;
            }
        }).show();
    }

    private void deleteSecondaryEntity(final GmsDetailReplyBaseEntity entity) {
        // Counted before the request, whatever its result.
        MtaNewCfg.count(activity, "v180_delete", "delete_reply_changan");
        String pid = entity.getpId();
        new MineDataMaker().deleteMyReply(activity, new HttpListener() {

            @Override
            public void onReceive(int ret, JSONObject obj) {
                // ret 0 means success: the callback runs and then the success tip shows. A
                // negative ret shows the generic network tip, and a positive ret goes to
                // showWithRet.
                if (ret == 0) {
                    if (callback != null) {
                        callback.onDeleteReplySuccess(entity);
                    }
                    GmqTip.show(activity, R.string.publish_post_delete_success);
                } else if (ret < 0) {
                    GmqTip.show(activity, R.string.http_exception);
                } else {
                    GmqTip.showWithRet(activity, ret);
                }
            }

            @Override
            public void onError() {
                // A transport failure shows the same tip as a negative ret.
                GmqTip.show(activity, R.string.http_exception);
            }
        }, pid);
    }

    public interface Callback {
        public void onDeleteReplySuccess(GmsDetailReplyBaseEntity entity);
    }
}
