/*
 * Adapts a list of MineTopicItemEntity to rows drawn by MyFocusTopicView, and keeps each row
 * holder in its view's tag for reuse. Every bind attaches a new ShowFocusListener to the row's
 * button. When an unfollow succeeds, its callback removes that item from the list and refreshes
 * the list. It also sets a need-refresh flag through SharedPerferencesUtils and then calls the
 * OnCancelFocusCallback. The list is stored by reference, so these removals also change the
 * caller's list.
 */
package com.obrabex.apps.guimiquan.mine.myTopic;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.commonList.tools.ShowFocusListener;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.topic.mine.MineTopicItemEntity;

import java.util.List;

public class MyFocusTopicAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Same instance the owner passes in; MyFocusTopicFragment passes mineTopicEntity's topic list
     * and mutates it in place.
     */
    private List<MineTopicItemEntity> datas;
    private OnCancelFocusCallback onCancelFocusCallback;

    public MyFocusTopicAdapter(Activity activity, List<MineTopicItemEntity> datas) {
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
        // Position doubles as the id, so ids are not stable when a row before it is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyFocusTopicView view;
        // A holder is only created when there is no recycled view; otherwise the one stored in the
        // tag is reused.
        if (convertView == null) {
            view = new MyFocusTopicView(activity, parent);
            convertView = view.getView();
            convertView.setTag(view);
        } else {
            view = (MyFocusTopicView) convertView.getTag();
        }
        view.setTopicItemEntity(datas.get(position).getTopicEntity());
        // A new listener is attached on every bind, so a recycled row never acts on the item it
        // showed before.
        view.setCancelFocusButtonListener(createFocusListener(position));
        return convertView;
    }

    private ShowFocusListener createFocusListener(final int position) {
        final MineTopicItemEntity item = datas.get(position);
        final TopicItemEntity entity = item.getTopicEntity();
        ShowFocusListener.Callback callback = new ShowFocusListener.Callback() {
            @Override
            public void onFocusSuccess() {
            }

            @Override
            public void onFocusFailed(int failReason) {
            }

            @Override
            public void onCancelFocusSuccess() {
                // The unfollow result can arrive after the activity has started finishing; in that
                // case the list and preferences are left untouched.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                if (entity != null) {
                    // Removes the item captured at bind time, so later shifts in the list do not
                    // affect which row is removed.
                    datas.remove(item);
                    notifyDataSetChanged();
                    SharedPerferencesUtils.initPerferencesUtils(activity).saveNeedRefreshFocusListFlag(true);
                    if (onCancelFocusCallback != null) {
                        // Runs after the item has already been removed, so the receiver sees the
                        // shortened list and can check it for emptiness.
                        onCancelFocusCallback.onCancelSucc();
                    }
                }
            }

            @Override
            public void onCancelFocusFailed(int failReason) {
            }
        };
        ShowFocusListener listener = new ShowFocusListener(activity, entity, callback);
        return listener;
    }

    public interface OnCancelFocusCallback {
        void onCancelSucc();
    }

    public void setOnCancelFocusCallback(OnCancelFocusCallback onCancelFocusCallback) {
        this.onCancelFocusCallback = onCancelFocusCallback;
    }
}
