/*
 * List of topics the current user created, loaded from the topic list endpoint through
 * CommonListFragment. A long press opens a two-item menu. Edit goes through
 * FunctionControlBusiness.goEditTopic, whose runnable builds a TopicNextEntity from the row and
 * starts TopicEditActivity. Delete asks for confirmation, sends the request through
 * MyTopicListDataMaker and removes the row only on success. The empty-list layout reloads the list
 * on tap and also offers a button that opens PostIndexActivity.
 */
package com.obrabex.apps.guimiquan.mine.myTopicList;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.FunctionControlBusiness;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.MainEntity;
import com.obrabex.apps.guimiquan.common.entity.MainTopicEntity;
import com.obrabex.apps.guimiquan.commonList.CommonListFragment;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackBase;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackDefault;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqMenuDialog;
import com.obrabex.apps.guimiquan.post.PostIndexActivity;
import com.obrabex.apps.guimiquan.topic.TopicEditActivity;
import com.obrabex.apps.guimiquan.topic.TopicNextEntity;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTopicListFragment extends CommonListFragment {

    @Override
    protected void setData(Bundle data) {
        String subCgi = "/mobi/v5/my/topic_list.json";
        int type = 9;
        Map<String, String> params = new HashMap<String, String>();
        // The inherited deadListNameAdd is set to the logged-in user's uid before super.setData,
        // so the base class has it while configuring the list.
        deadListNameAdd = new LoginBusiness(getActivity()).getAccount().getUid();
        super.setData(type, subCgi, params, false);
    }

    @Override
    protected void initData() {
        // No pull-down lock is applied before the base init, unlike the followed-topics tab.
        // Cached rows are shown first, then a network refresh starts.
        super.initData();
        showCache();
        dataRefresh();
        showRefreshView();
    }

    @Override
    protected void setOnItemLongListener(AdapterView.OnItemLongClickListener mItemLongListener) {
        // The listener passed in is discarded, so a long press always opens this menu.
        super.setOnItemLongListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final List<MainEntity> dataList = MyTopicListFragment.this.getDataList();
                final int index = position;
                // Positions past the data, such as position 3 in a 3-row list, return false: the
                // event is not consumed and no menu opens.
                if (index >= dataList.size()) {
                    return false;
                }

                List<String> strList = new ArrayList<String>();
                strList.add("编辑");
                strList.add("删除");
                // Menu positions follow the order of strList, so 0 is edit and 1 is delete. Any
                // other position does nothing.
                new GmqMenuDialog(getActivity(), "操 作", strList, new GmqMenuDialog.Callback() {
                    @Override
                    public void onItemClick(int pos) {
                        switch (pos) {
                            case 0:
                                MtaNewCfg.count(getActivity(), "v180_topic_edit");
                                // The editing steps are wrapped in a runnable handed to
                                // goEditTopic, which decides whether and when it runs. The row is
                                // read from dataList at that time, not at long-press time.
                                FunctionControlBusiness.getInstance().goEditTopic(getActivity(),
                                        new Runnable() {

                                            @Override
                                            public void run() {
                                                MainTopicEntity topicEntity = dataList.get(index)
                                                        .getTopicEntity();

                                                TopicNextEntity nextEntity = new TopicNextEntity(
                                                        topicEntity.getTopicTitle(),
                                                        topicEntity.getContent());
                                                // Only the small version of the first attachment
                                                // image goes to the editor, so a topic with three
                                                // images opens with one.
                                                if (topicEntity.isHasAttachMent()) {
                                                    List<String> topicImgList = new ArrayList<String>();
                                                    topicImgList.add(topicEntity.getImgEntitys()
                                                            .get(0).getImage_small());
                                                    nextEntity.setTopicImgList(topicImgList);
                                                }
                                                // The existing tid and class id, together with
                                                // is_create_topic set to false, mark this as an edit
                                                // of the existing topic.
                                                nextEntity.setId(topicEntity.getTid());
                                                nextEntity.setTypeId(topicEntity.getClassId());

                                                Intent intent = new Intent(getActivity(),
                                                        TopicEditActivity.class);
                                                intent.putExtra("topicEntity", nextEntity);
                                                intent.putExtra("is_create_topic", false);
                                                // The result for request code 9 comes back through
                                                // onActivityResult, which hands it to
                                                // returnMainEntity.
                                                startActivityForResult(intent, 9);
                                            }
                                        });

                                break;
                            case 1:
                                MyTopicListFragment.this.showDeleteDialog(dataList, index);
                                break;
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
                return true;
            }
        });
    }

    private void showDeleteDialog(final List<MainEntity> dataList, final int index) {
        GmqAlertDialog dialog = new GmqAlertDialog(getActivity(), "您真的要删除话题吗？", "确定", "取消",
                new GmqAlertDialog.Callback() {
                    @Override
                    public boolean onOk() {
                        MyTopicListFragment.this.deleteTopic(dataList, index);
                        return true;
                    }

                    @Override
                    public void onCancel() {

                    }
                });
        dialog.show();
    }

    private void deleteTopic(final List<MainEntity> dataList, final int index) {
        // The delete event is counted when the request is sent, before it is known whether the
        // request succeeds.
        MtaNewCfg.count(getActivity(), "v180_delete", "delete_huati");
        HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {

            @Override
            public void onSuccess(Object entity) {
                Tip.show(getActivity(), "删除话题成功！");
                // The list is changed only while the activity exists and is not finishing, so a
                // late response after leaving the screen does not touch it.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    dataList.remove(index);
                    refresh();
                }
            }

            @Override
            public void onError(int errorCode) {
                Tip.show(getActivity(), "删除话题失败！");
            }

            @Override
            public Object doParse(JSONObject data) throws JSONException {
                return null;
            }
        };
        String topicId = dataList.get(index).getId();
        // Deleting a topic goes through MyTopicListDataMaker, whereas the followed-topics tab
        // sends its unfollow request through CommonDataMaker.
        new MyTopicListDataMaker().deleteTopic(getActivity(), topicId, listener);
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

    @Override
    protected void setBackLayout(CommonLoadingBackBase topView, boolean ifLoading) {
        // Tapping the retry view reloads the list from the network.
        CommonLoadingBackDefault defaultBackLayout = new CommonLoadingBackDefault(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataRefresh();
            }
        });
        // The empty-list tip gets its own button. Its tap goes through goPostGms, which decides
        // whether to run the runnable that opens the post screen.
        defaultBackLayout.setNullTipsShow("暂无内容，点击发帖", "点击发帖", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FunctionControlBusiness.getInstance().goPostGms(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        // Skips the launch if the fragment has no activity by the time the
                        // runnable runs.
                        if (getActivity() != null) {
                            Intent intent = new Intent(getActivity(), PostIndexActivity.class);
                            // FLAG_ACTIVITY_CLEAR_TOP makes the launch reuse a PostIndexActivity
                            // already in the task and finish the activities above it, instead of
                            // adding another copy.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            getActivity().startActivity(intent);
                        }
                    }
                });
            }
        });
        // Both the topView and the ifLoading values from the caller are replaced, by the new
        // layout and by true.
        super.setBackLayout(defaultBackLayout, true);
    }

}
