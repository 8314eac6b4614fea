/*
 * List of topics the current user follows, loaded from the topic focus list endpoint through
 * CommonListFragment. setData configures the request, and then initData shows cached rows and
 * starts a refresh. A long press opens a confirmation dialog. Confirming sends a cancel-focus
 * request, and the row is removed from the shared data list only on success. Results from
 * activities started from this list go back to the base class under the key mainEntity.
 */
package com.obrabex.apps.guimiquan.mine.myTopicList;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.MainEntity;
import com.obrabex.apps.guimiquan.commonList.CommonListFragment;
import com.obrabex.apps.guimiquan.commonList.tools.CommonDataMaker;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.libs.common.ui.Tip;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTopicFocusFragment extends CommonListFragment {

    @Override
    protected void setData(Bundle data) {
        String subCgi = "/mobi/v5/my/topic_focus_list.json";
        int type = 9;
        Map<String, String> params = new HashMap<String, String>();
        // The inherited deadListNameAdd is set to the logged-in user's uid before super.setData
        // runs, so the base class already has it when it configures the list.
        deadListNameAdd = new LoginBusiness(getActivity()).getAccount().getUid();
        super.setData(type, subCgi, params, false);
    }

    @Override
    protected void initData() {
        // This call comes before super.initData, so it is in effect when the base class
        // initializes. The created-topics tab does not make it.
        lockFistPullDown();
        super.initData();
        showCache();
        dataRefresh();
        showRefreshView();
    }

    @Override
    protected void setOnItemLongListener(AdapterView.OnItemLongClickListener mItemLongListener) {
        // The listener passed in is discarded and replaced, so a long press on a row always leads
        // to the unfollow dialog.
        super.setOnItemLongListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                    long id) {
                final List<MainEntity> dataList = MyTopicFocusFragment.this.getDataList();
                final int index = position;
                MyTopicFocusFragment.this.showCancelFocusDialog(dataList, index);
                return true;
            }
        });
    }

    private void showCancelFocusDialog(final List<MainEntity> dataList, final int index) {
        // Positions at or past the data size are ignored, for example position 5 in a 5-row list,
        // so no dialog opens for them.
        if (index >= dataList.size()) {
            return;
        }
        GmqAlertDialog dialog = new GmqAlertDialog(getActivity(), "您要取消关注该话题吗？", "确定", "取消",
                new GmqAlertDialog.Callback() {
                    @Override
                    public boolean onOk() {
                        MyTopicFocusFragment.this.deleteFocusTopic(dataList, index);
                        return false;
                    }

                    @Override
                    public void onCancel() {

                    }
                });
        dialog.show();
    }

    private void deleteFocusTopic(final List<MainEntity> dataList, final int index) {
        HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {

            @Override
            public void onSuccess(Object entity) {
                Tip.show(getActivity(), "取消关注成功！");
                // The tip appears whatever the activity state. The list is changed only while the
                // activity exists and is not finishing, so a response that arrives after the user
                // leaves changes nothing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    // Removes the row by the position captured at long-press time. This relies on
                    // the list order staying the same until the response arrives.
                    dataList.remove(index);
                    refresh();
                }
            }

            @Override
            public void onError(int errorCode) {
                Tip.show(getActivity(), "取消关注失败！");
            }

            @Override
            public Object doParse(JSONObject data) throws JSONException {
                return null;
            }
        };
        // The topic id is read when the request is sent, from the row at the long-pressed
        // position.
        String topicId = dataList.get(index).getId();
        new CommonDataMaker().cancelFocus(getActivity(), topicId, listener);
    }

    @Override
    protected void setBottomText(String text) {
        // Ignores the text from the base class and always shows the fixed end-of-list message.
        super.setBottomText("话题列表加载完毕");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        super.returnMainEntity(requestCode, resultCode, data, "mainEntity");
    }

}
