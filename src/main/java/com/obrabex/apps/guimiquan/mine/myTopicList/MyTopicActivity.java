/*
 * Two-tab screen of the current user's topics: the first tab lists topics the user started and the
 * second lists topics the user follows. initFragment adds the fragments in tab order, and
 * setSourse gives the labels and the normal and selected icons in that same order.
 */
package com.obrabex.apps.guimiquan.mine.myTopicList;

import android.support.v4.app.Fragment;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.commonList.CommonTabListActivity;

import java.util.ArrayList;

public class MyTopicActivity extends CommonTabListActivity {

    @Override
    protected void initViews(String titleString, int menuSourseId) {
        // Ignores the title and menu id passed in and always uses the fixed title with menu id 0.
        super.initViews("我的话题", 0);
    }

    @Override
    protected void initFragment() {
        MyTopicListFragment tab1 = new MyTopicListFragment();
        MyTopicFocusFragment tab2 = new MyTopicFocusFragment();

        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(tab1);
        fragments.add(tab2);
        setFragment(fragments);

        setSourse("我发起的", "我关注的", R.drawable.icon_topic_my_topic, R.drawable.icon_topic_my_topic_seleter, R.drawable.icon_topic_my_focus, R.drawable.icon_topic_my_focus_seleter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the page-view event on every resume, not only when the screen is first created.
        MtaNewCfg.count(this, "v180_mytopic_pv");
    }

}
