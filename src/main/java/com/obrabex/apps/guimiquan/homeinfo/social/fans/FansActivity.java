/*
 * Lists the followers of the user whose id arrives in the "key_user_id" extra, using the loading
 * and paging flow of BaseUserListActivity with the fans_user_list endpoint. The title and the
 * empty text depend on whether that id belongs to the signed-in user. Tapping a row with user
 * status 0 opens that user's zone page. Any other status shows a dialog saying the account was
 * blocked by the system, which offers to end the friend relation or to remove the follower. Each
 * removal shows a loading dialog, calls the server and drops the row through removeItem on
 * success.
 */
package com.obrabex.apps.guimiquan.homeinfo.social.fans;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.common.view.TitleBarView;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.homeinfo.social.view.SocialPersonRenderEntity;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class FansActivity extends BaseUserListActivity {
    /**
     * The uid goes under the same key that the title, the tips and createUserListModel read back.
     */
    public static void start(Context context, String uid) {
        Intent intent = new Intent(context, FansActivity.class);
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
        // String.equals returns false for a null extra, so a missing uid is treated as another
        // user's list and titled "her fans" rather than "my fans".
        if (MineInfoModel.instance().getUid().equals(getIntent().getStringExtra("key_user_id"))) {
            titleBarView.getTitleTxtView().setText("我的粉丝");
        } else {
            titleBarView.getTitleTxtView().setText("她的粉丝");
        }
    }

    @Override
    protected UserListModel createUserListModel() {
        // Called from the base onCreate, when getIntent() already holds the launching intent.
        return new UserListModel("/mobi/v6/user/fans_user_list.json", getIntent().getStringExtra("key_user_id"));
    }

    @Override
    protected void initPageDataTips(PageDataTipsViewBusiness pageDataTipsViewBusiness) {
        // The empty text speaks to the viewer ("no fans follow you yet") or about the other user
        // ("...her").
        if (MineInfoModel.instance().getUid().equals(getIntent().getStringExtra("key_user_id"))) {
            pageDataTipsViewBusiness.setNullTips("这里空荡荡~还没有粉丝关注你");
        } else {
            pageDataTipsViewBusiness.setNullTips("这里空荡荡~还没有粉丝关注她");
        }
        pageDataTipsViewBusiness.setErrorTips(getResources().getString(R.string.load_failed_tip));
    }

    /**
     * Assigned when the activity is constructed, before the base onCreate converts any rows, so
     * getOnItemClickListener hands convertToRenderList a set listener.
     */
    private SocialPersonRenderEntity.OnItemClickListener onItemClickListener =
            new SocialPersonRenderEntity.OnItemClickListener() {
                @Override
                public void onItemClick(final SocialPersonRenderEntity socialPersonRenderEntity) {
                    // Status 0 opens the zone page. Every other value ends in a removal dialog,
                    // chosen by MineFriendModel.isFriend.
                    if (socialPersonRenderEntity.getUserStatus() == 0) {
                        ZoneActivity.startActivityToZoneMain(FansActivity.this, socialPersonRenderEntity.getUserId(), 0, socialPersonRenderEntity.getUserStatus());
                        return;
                    }

                    if (MineFriendModel.instance().isFriend(socialPersonRenderEntity.getUserId())) {
                        showRemoveFriendDialog(socialPersonRenderEntity);
                    } else {
                        showRemoveFansDialog(socialPersonRenderEntity);
                    }
                }
    };

    @Override
    protected SocialPersonRenderEntity.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    /**
     * The loading dialog stays up until a callback arrives. Both callbacks skip all UI work once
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
                        // The friend model is told about the deletion before the row leaves this
                        // list.
                        MineFriendModel.instance().afterDeleteFriend(socialPersonRenderEntity.getUserId());
                        removeItem(socialPersonRenderEntity);
                        GmqTip.show(FansActivity.this, "删除蜜友成功");
                    }

                    @Override
                    public void onFail() {
                        if(isFinishing() || isFinished()) {
                            return;
                        }
                        GmqLoadingDialog.cancel();
                        GmqTip.show(FansActivity.this, "删除蜜友失败");
                    }
                });
    }

    private void showRemoveFriendDialog(final SocialPersonRenderEntity socialPersonRenderEntity) {
        new GmqAlertDialog(this, "该用户已被系统拉黑，无法查看个人\n主页。是否解除蜜友关系", "确定", "取消",
                new GmqAlertDialog.Callback() {
            @Override
            public boolean onOk() {
                // Confirm starts the removal; cancel does nothing.
                removeFriend(socialPersonRenderEntity);
                return true;
            }

            @Override
            public void onCancel() {

            }
        }).show();
    }

    private void showRemoveFansDialog(final SocialPersonRenderEntity socialPersonRenderEntity) {
        new GmqAlertDialog(FansActivity.this, "该用户已被系统拉黑，无法查看个人\n主页。是否移除该粉丝",
                "确定", "取消", new GmqAlertDialog.Callback() {
            @Override
            public boolean onOk() {
                removeFans(socialPersonRenderEntity);
                return true;
            }

            @Override
            public void onCancel() {

            }
        }).show();
    }

    private void removeFans(final SocialPersonRenderEntity socialPersonRenderEntity){
        GmqLoadingDialog.create(FansActivity.this, "正在移除粉丝");
        // Sends the current login account's auth token with the target user id through FansModel.
        FansModel.removeFans(this, LoginBusiness.getInstance().getAccount().getAuth(),
                socialPersonRenderEntity.getUserId(), new NHttpRequestHelper.Callback() {
                    @Override
                    public Object doParse(JSONObject json) throws JSONException {
                        return null;
                    }

                    @Override
                    public void onSuccess(Object result) {
                        if (isFinishing() || isFinished()) return;
                        GmqLoadingDialog.cancel();
                        FansActivity.this.removeItem(socialPersonRenderEntity);
                        GmqTip.show(FansActivity.this, "移除粉丝成功");
                    }

                    @Override
                    public void onError(int errorCode, JSONObject error) {
                        if (isFinishing() || isFinished()) return;
                        GmqLoadingDialog.cancel();
                        GmqTip.show(FansActivity.this, "移除粉丝失败");
                    }
                });
    }
}
