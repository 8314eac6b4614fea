/*
 * Builds the overflow menu for a post detail screen and routes a tapped item to share, delete or
 * collect, or report. The constructor reads the login state and current uid from LoginBusiness and
 * the author id from the post, then builds the item list from them. onClick dispatches by
 * position, so the list order and the switch cases must stay aligned. The middle slot is shared:
 * the post's author sees delete there, and everyone else sees collect or uncollect.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import android.view.View;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.report.ReportPostDialog;
import com.obrabex.apps.guimiquan.commonList.tools.CollectListener;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.dialog.AbsDropDownDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.dialog.OverFlowDialog;
import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.util.PostShareUtil;

import java.util.ArrayList;
import java.util.List;

public class GmsDetailOverFlowDialog implements AbsDropDownDialog.Callback {
    private GmsDetailActivity activity;
    private OverFlowDialog dialog;
    private TextItemEntity postEntity;

    private LoginBusiness loginBusiness;
    /**
     * Set only in the constructor, so logging in while the menu is open does not change its labels
     * or handlers.
     */
    private boolean isLogon;
    private String myUid;
    private String authorId;
    private ShareController shareController;

    public GmsDetailOverFlowDialog(GmsDetailActivity activity, View anchorView, TextItemEntity textItemEntity, ShareController shareController){
        this.activity = activity;
        this.postEntity = textItemEntity;
        this.shareController = shareController;

        loginBusiness = LoginBusiness.getInstance();
        isLogon = loginBusiness.isLogon();
        myUid = loginBusiness.getAccount().getUid();
        authorId = textItemEntity.getAuthorEntity().getId();

        // createItemList reads isLogon, myUid and authorId, so those fields must be assigned
        // before this line.
        dialog = new OverFlowDialog(activity, anchorView, createItemList(activity, textItemEntity), this);
    }

    public void show(){
        dialog.show();
    }

    /**
     * Always returns three items: share (分享) at 0, delete (删除) or collect/uncollect (收藏/取消收藏) at
     * 1, and report (举报) at 2.
     */
    private List<OverFlowDialog.OverFlowItem> createItemList(GmsDetailActivity activity, TextItemEntity textItemEntity) {
        List<OverFlowDialog.OverFlowItem> list = new ArrayList<OverFlowDialog.OverFlowItem>();
        list.add(new OverFlowDialog.OverFlowItem(R.drawable.ic_over_flow_share, "分享"));
        if(isLogon && myUid.equals(authorId)) {
            list.add(new OverFlowDialog.OverFlowItem(R.drawable.ic_over_flow_delete, "删除"));
        } else {
            // The label reflects whether the post was collected at the time the menu was built.
            String collectLable = textItemEntity.getMyEntity().isCollected() ? "取消收藏": "收藏";
            list.add(new OverFlowDialog.OverFlowItem(R.drawable.ic_over_flow_collect, collectLable));
        }
        list.add(new OverFlowDialog.OverFlowItem(R.drawable.ic_over_flow_report, "举报"));
        return list;
    }

    @Override
    public void onClick(int position) {
        // Positions mirror the order in createItemList, so adding an item means updating both
        // places.
        switch (position) {
            case 0:
                onShareClick();
                break;
            case 1:
                onDeleteOrCollect();
                break;
            case 2:
                onReportClick();
                break;
            default:
                break;
        }
    }

    private void onShareClick(){
        // Business and ordinary posts are counted under different MTA events, but both go on to
        // share.
        if(postEntity.isBusiness()){
            MtaNewCfg.count(activity, "v180_taohuo_share");
        } else {
            MtaNewCfg.count(activity, "v180_post_share", "from_bottom");
        }
        PostShareUtil.startToShare(activity, postEntity, shareController);
    }

    private void onDeleteOrCollect() {
        // Deleting and collecting both need a login, so a guest only sees the login dialog.
        if(!isLogon) {
            GmqLoginDialog.show(activity, null);
            return;
        }

        // This uses the same author test as createItemList, so the action matches the label shown
        // at position 1.
        if(myUid.equals(authorId)){
            GmsDetailContentLongClickMenuDialog.showDeleteDialog(activity, postEntity, new GmsDetailContentLongClickMenuDialog.Callback() {
                @Override
                public void onDeletePostSuccess(String id) {
                    activity.deletePostFinish();
                }
            });
        } else {
            new CollectListener(activity, postEntity).action();
        }
    }

    private void onReportClick() {
        // Reporting also needs a login, and a guest gets the login dialog instead.
        if(isLogon) {
            ReportPostDialog reportPostDialog = new ReportPostDialog(activity, postEntity.getId(), postEntity.isBusiness());
            reportPostDialog.show();
        } else {
            GmqLoginDialog.show(activity, null);
        }
    }
}
