/*
 * Hosts a TopicListFragment under a fixed title with the menu hidden. The menu click still records
 * a count event before running the base behaviour. The fragment is kept so that activity results
 * can be forwarded to it.
 */
package com.obrabex.apps.guimiquan.topic;

import android.content.Intent;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.commonitem.CommonItemActivity;
import com.obrabex.apps.guimiquan.commonitem.CommonItemFragment;

public class TopicListActivity extends CommonItemActivity{
    
    private TopicListFragment topicListFragment;
    
    /**
     * Forwards to the fragment only after getFragment has created it, so null is possible before
     * that.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (topicListFragment != null) {
            topicListFragment.onActivityResult(requestCode, resultCode, data);
        }
    };
    
    @Override
    protected void menuClick() {
        // Records the count before the base menu action runs.
        MtaNewCfg.count(this, "v180_post_button", "button_tuijian");
        super.menuClick();
    }

    @Override
    public CommonItemFragment getFragment() {
        topicListFragment = new TopicListFragment();
        return topicListFragment;
    }

    @Override
    public String getTitleStr() {
        return "鲜肉圈子榜";
    }

    @Override
    public boolean isMenuVisiable() {
        return false;
    }

}
