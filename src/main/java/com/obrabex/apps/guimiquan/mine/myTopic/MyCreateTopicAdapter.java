/*
 * Backs the list of topics the user created. Each row is a MyCreateTopicView bound to one
 * MineTopicItemEntity, and its delete button sends a delete request through TopicDetailModel. When
 * the server confirms, the entity is removed from the list, the list is redrawn and the registered
 * OnDeleteTopicCallback is told, so the owner can update its count and its empty state.
 */
package com.obrabex.apps.guimiquan.mine.myTopic;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.guimishuo.topic.mine.MineTopicItemEntity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailModel;

import java.util.List;

public class MyCreateTopicAdapter extends BaseAdapter {

    private List<MineTopicItemEntity> datas;

    private Activity activity;

    private OnDeleteTopicCallback deleteTopicCallback;

    public MyCreateTopicAdapter(
            Activity activity,
            List<MineTopicItemEntity> datas
    ) {
        this.activity = activity;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever an earlier row is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final MineTopicItemEntity mineTopicItemEntity = datas.get(position);
        MyCreateTopicView myCreateTopicView = null;
        // Rows are reused: a new view stores itself as the tag, and a recycled convertView hands
        // its view back through that tag.
        if (convertView == null) {
            myCreateTopicView = new MyCreateTopicView(activity, parent);
            convertView = myCreateTopicView.getView();
            convertView.setTag(myCreateTopicView);
        } else {
            myCreateTopicView = (MyCreateTopicView) convertView.getTag();
        }
        // The listener is rebuilt on every bind because a recycled row may now show a different
        // entity, and an old listener would delete the wrong topic.
        myCreateTopicView.setDeleteTopicButtonListener(createDeteTopicListener(position, mineTopicItemEntity));
        myCreateTopicView.setTopicItemEntity(mineTopicItemEntity.getTopicEntity());

        return convertView;
    }

    /**
     * 设置 删除topic的 按钮 事件监听器
     *
     * @param mineTopicItemEntity 作为删除依据
     */
    private View.OnClickListener createDeteTopicListener(final int position, final MineTopicItemEntity mineTopicItemEntity) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new TopicDetailModel(activity).deleteTopic(activity, mineTopicItemEntity.getTopicEntity().getId(),
                        new TopicDetailModel.TopicHttpBaseCallback() {
                    @Override
                    public void onSuccess() {
                        // The reply can arrive after the screen has closed; in that case nothing
                        // is touched.
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }

                        // Removes the captured entity itself, so changes to the list before the
                        // reply arrives do not affect which row is removed.
                        if (!datas.remove(mineTopicItemEntity)) {
                            // If the entity is already gone, the redraw and the callback are
                            // skipped, so the owner never counts the same deletion twice.
                            return;
                        }
                        notifyDataSetChanged();

                        if (deleteTopicCallback != null) {
                            deleteTopicCallback.onDeleteTopic();
                        }
                    }

                    @Override
                    public void onFail(int errCode) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }

                        // A failure only shows a short tip, and the row stays in place.
                        GmqTip.show(activity, "删除圈子失败");
                    }
                });
            }
        };
    }

    public void setDeleteTopicCallback(OnDeleteTopicCallback deleteTopicCallback) {
        this.deleteTopicCallback = deleteTopicCallback;
    }

    /**
     * 删除 topic的 监听器
     */
    public interface OnDeleteTopicCallback {
        void onDeleteTopic();
    }

}
