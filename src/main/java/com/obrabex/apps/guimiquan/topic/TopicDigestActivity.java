/*
 * Hosts a TopicDigestFragment under a fixed title with the menu shown, and the menu opens
 * TopicAddActivity with request code 16. getFragment keeps the fragment it creates so that
 * onActivityResult can forward results to it.
 */
package com.obrabex.apps.guimiquan.topic;

import android.content.Intent;

import com.obrabex.apps.guimiquan.commonitem.CommonItemActivity;
import com.obrabex.apps.guimiquan.commonitem.CommonItemFragment;
import com.obrabex.apps.guimiquan.topic.add.TopicAddActivity;

public class TopicDigestActivity extends CommonItemActivity {
    
    private TopicDigestFragment topicDigestFragment;
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment is null until the base class calls getFragment, so results that arrive
        // earlier go only to super.
        if (topicDigestFragment != null) {
            topicDigestFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    protected void menuClick() {
        TopicAddActivity.start(this, 16);
    }

    @Override
    public CommonItemFragment getFragment() {
        topicDigestFragment = new TopicDigestFragment();
        return topicDigestFragment;
    }

    @Override
    public String getTitleStr() {
        return "热门圈子";
    }

    /**
     * Clicking the title does nothing on this screen.
     */
    @Override
    protected void titleClick() {
    }

    @Override
    public boolean isMenuVisiable() {
        return true;
    }

}
