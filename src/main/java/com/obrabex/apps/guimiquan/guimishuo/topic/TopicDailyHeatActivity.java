/*
 * Hosts the daily topic heat list in the common item screen with a fixed title and no menu. It
 * creates its fragment on first request and forwards activity results to it.
 */
package com.obrabex.apps.guimiquan.guimishuo.topic;

import android.content.Intent;

import com.obrabex.apps.guimiquan.commonitem.CommonItemActivity;
import com.obrabex.apps.guimiquan.commonitem.CommonItemFragment;

public class TopicDailyHeatActivity extends CommonItemActivity {
    private TopicDailyHeatFragment _topicDailyHeatFragment;

    @Override
    public String getTitleStr() {
        return "圈子热度榜";
    }

    @Override
    public boolean isMenuVisiable() {
        return false;
    }
    
    @Override
    public CommonItemFragment getFragment() {
        if(_topicDailyHeatFragment == null)
            _topicDailyHeatFragment = new TopicDailyHeatFragment();
        return _topicDailyHeatFragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment only sees the detail screen's return under request code 31 because it is
        // forwarded here.
        if(_topicDailyHeatFragment != null)
            _topicDailyHeatFragment.onActivityResult(requestCode, resultCode, data);
    }
}
