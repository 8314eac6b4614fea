/*
 * Lists the users followed by the user in the "key_user_id" extra, using BaseUserListActivity with
 * the follow_user_list endpoint. The title and the empty text depend on whether that id belongs to
 * the signed-in user. A row with user status 0 opens the zone page. Other rows get a dialog saying
 * the account was blocked by the system, offering to end the friendship when MineFriendModel
 * reports a friend and to unfollow otherwise. Unfollowing goes through AddFocusLogic.removeFocus
 * and deleting a friend through MineFriendModel; each drops the row via removeItem on success.
 */
package com.obrabex.apps.guimiquan.homeinfo.social.fans;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.common.view.TitleBarView;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.homeinfo.social.view.SocialPersonRenderEntity;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;
import com.obrabex.apps.guimiquan.zone.logic.AddFocusLogic;

public class FocusUsersActivity extends BaseUserListActivity {

    public static void start(Context context, String uid) {
        Intent intent = new Intent(context, FocusUsersActivity.class);
        intent.putExtra("key_user_id", uid);
        context.startActivity(intent);
    }

    @Override
    protected void initTitleBar(TitleBarView titleBarView) {
        titleBarView.getTitleBtnRight().setVisibility(View.GONE);
        titleBarView.setOnLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // A null extra makes equals return false, so the list is titled "her follows" instead of
        // "my follows".
        if (MineInfoModel.instance().getUid().equals(getIntent().getStringExtra("key_user_id"))) {
            titleBarView.getTitleTxtView().setText("我的关注");
        } else {
            titleBarView.getTitleTxtView().setText("她的关注");
        }
    }

    @Override
    protected UserListModel createUserListModel() {
        // Called from the base onCreate, so the launching intent is available here.
        return new UserListModel("/mobi/v6/user/follow_user_list.json", getIntent().getStringExtra("key_user_id"));
    }

    @Override
    protected void initPageDataTips(PageDataTipsViewBusiness pageDataTipsViewBusiness) {
        if (MineInfoModel.instance().getUid().equals(getIntent().getStringExtra("key_user_id"))) {
            // The empty text says the viewer, or the other user, follows no one yet.
            pageDataTipsViewBusiness.setNullTips("这里空荡荡~你还没有关注的闺蜜~");
        } else {
            pageDataTipsViewBusiness.setNullTips("这里空荡荡~她还没有关注的闺蜜~");
        }
        pageDataTipsViewBusiness.setErrorTips(getResources().getString(R.string.load_failed_tip));
    }

    /**
     * Assigned at construction, before any rows are converted, so every row receives this
     * listener.
     */
    private SocialPersonRenderEntity.OnItemClickListener onItemClickListener =
            new SocialPersonRenderEntity.OnItemClickListener() {
        @Override
        public void onItemClick(final SocialPersonRenderEntity socialPersonRenderEntity) {
            // Status 0 goes to the zone page. Any other status leads to one of two removal
            // dialogs.
            if (socialPersonRenderEntity.getUserStatus() == 0) {
                ZoneActivity.startActivityToZoneMain(FocusUsersActivity.this,
                        socialPersonRenderEntity.getUserId(), 0,
                        socialPersonRenderEntity.getUserStatus());
                return;
            }

            if (MineFriendModel.instance().isFriend(socialPersonRenderEntity.getUserId())) {
                showRemoveFriendDialog(socialPersonRenderEntity);
            } else {
                showRemoveFocusUserDialog(socialPersonRenderEntity);
            }
        }
    };

    @Override
    protected SocialPersonRenderEntity.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    private void showRemoveFocusUserDialog(final SocialPersonRenderEntity socialPersonRenderEntity) {
        new GmqAlertDialog(FocusUsersActivity.this, "该用户已被系统拉黑，无法查看个人\n主页。是否取消关注该用户",
                "确定", "取消", new GmqAlertDialog.Callback() {
            @Override
            public boolean onOk() {
                removeFocusedUser(socialPersonRenderEntity);
                return true;
            }

            @Override
            public void onCancel() {

            }
        }).show();
    }

    /**
     * Same flow as in FansActivity: the dialog stays until a callback, and UI work is skipped once
     * the activity is finishing or finished.
     */
    private void removeFriend(final SocialPersonRenderEntity socialPersonRenderEntity) {
        GmqLoadingDialog.create(this, "正在删除蜜友");
        MineFriendModel.instance().deleteFriend(socialPersonRenderEntity.getUserId(),
                new MineFriendModel.DeleteFriendCallBack() {
            @Override
            public void onSuccess() {
                if(isFinishing() || isFinished()) {
                    return;
                }
                GmqLoadingDialog.cancel();
                MineFriendModel.instance().afterDeleteFriend(socialPersonRenderEntity.getUserId());
                removeItem(socialPersonRenderEntity);
                GmqTip.show(FocusUsersActivity.this, "删除蜜友成功");
            }

            @Override
            public void onFail() {
                if(isFinishing() || isFinished()) {
                    return;
                }
                GmqLoadingDialog.cancel();
                GmqTip.show(FocusUsersActivity.this, "删除蜜友失败");
            }
        });
    }

    private void showRemoveFriendDialog(final SocialPersonRenderEntity socialPersonRenderEntity) {
        new GmqAlertDialog(this, "该用户已被系统拉黑，无法查看个人\n主页。是否解除蜜友关系", "确定", "取消",
                new GmqAlertDialog.Callback() {
            @Override
            public boolean onOk() {
                removeFriend(socialPersonRenderEntity);
                return true;
            }

            @Override
            public void onCancel() {

            }
        }).show();
    }

    private void removeFocusedUser(final SocialPersonRenderEntity socialPersonRenderEntity) {
        GmqLoadingDialog.create(this, "正在取消关注");

        // The loading dialog opened above is closed in both callbacks unless the activity is
        // already closing.
        AddFocusLogic.removeFocus(this, socialPersonRenderEntity.getUserId(), new AddFocusLogic.FocusRequestCallback() {
            @Override
            public void onSucc(boolean isAventure) {
                if(isFinishing() || isFinished()) {
                    return;
                }
                GmqLoadingDialog.cancel();
                // When the flag is true, the dialog closes but the row stays and no tip is shown.
                if(isAventure){
                    return;
                }
                FocusUsersActivity.this.removeItem(socialPersonRenderEntity);
                GmqTip.show(FocusUsersActivity.this, "取消关注成功");
            }

            // A failed unfollow only closes the dialog, shows no message and keeps the row.
            @Override
            public void onFail(int errCode) {
                if(isFinishing() || isFinished()) {
                    return;
                }
                GmqLoadingDialog.cancel();
            }
        });
    }
}
