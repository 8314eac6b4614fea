/*
 * Reuses TopicGroupItemView as is, except that isShowTopicTitle returns false, so these rows
 * render with the base class's topic-title display switched off.
 */
package com.obrabex.apps.guimiquan.topic.detail.view;

import android.app.Activity;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.commonitem.view.TopicGroupItemView;

public class TopicDetailGroupItemView extends TopicGroupItemView {

    public TopicDetailGroupItemView(Activity activity, String from, ViewGroup itemParent) {
        super(activity, from, itemParent);
    }
    
    @Override
    protected boolean isShowTopicTitle() {
        return false;
    }

}
