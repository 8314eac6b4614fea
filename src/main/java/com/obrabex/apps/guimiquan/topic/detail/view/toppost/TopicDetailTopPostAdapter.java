/*
 * Pages a list of top posts in a ViewPager. Each page is a freshly built
 * TopicDetailTopPostItemView, and its root View serves as the page key. The shared callback is
 * handed to every page so it can receive long presses.
 */
package com.obrabex.apps.guimiquan.topic.detail.view.toppost;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailHeadView;

import java.util.List;

public class TopicDetailTopPostAdapter extends PagerAdapter {

    private Activity activity;
    /**
     * Held by reference, not copied. getCount reads its size on each call, so callers must call
     * notifyDataSetChanged after changing it.
     */
    private List<PostItemBaseEntity> dataList;
    private TopicDetailHeadView.Callback callback;

    public TopicDetailTopPostAdapter(Activity activity, List<PostItemBaseEntity> dataList, TopicDetailHeadView.Callback callback) {
        this.activity = activity;
        this.dataList = dataList;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    /**
     * Returns the root View itself as the key, which is why isViewFromObject compares by identity
     * and destroyItem casts the key back to View.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TopicDetailTopPostItemView itemView = new TopicDetailTopPostItemView(activity, dataList.get(position), callback);
        container.addView(itemView.getView());

        return itemView.getView();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all pages.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
