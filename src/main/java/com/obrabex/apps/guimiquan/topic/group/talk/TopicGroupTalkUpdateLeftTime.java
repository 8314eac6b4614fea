/*
 * Runs a repeating half-second tick on a Handler that turns a group's deadline into seconds left.
 * On each tick it fires one-shot callbacks near the end of the countdown, and it always refreshes
 * the title. updateGroupLeftTime starts the loop, and removeUpdateLeftTimeRunnable stops it. Three
 * flags make each threshold callback fire once per entry into its condition and re-arm when the
 * condition no longer holds.
 */
package com.obrabex.apps.guimiquan.topic.group.talk;

import android.os.Handler;

import com.obrabex.apps.guimiquan.topic.group.mine.TopicGroupMineEntity;

class TopicGroupTalkUpdateLeftTime {

    private boolean _isFirstTimeLessThanShowAddTipTime = true;
    private boolean _isFirstTimeLessThanSyncBeforeEndTime = true;
    private boolean _isFirstTimeGetZero = true;
    private Runnable _updateTimeRunnable = null;
    /**
     * Created with no Looper argument, the Handler binds to the constructing thread's Looper, so
     * the ticks and callbacks run on that thread.
     */
    private Handler _handler = new Handler();

    TopicGroupTalkUpdateLeftTime() {

    }

    interface Callback {
        public void onShowAddTimeDialog();

        public void onSyncKeyData();

        public void onRefreshTitleView(long leftTime);
    }

    void updateGroupLeftTime(final TopicGroupMineEntity mineEntity, final Callback callback) {
        _updateTimeRunnable = new Runnable() {
            @Override
            public void run() {
                // The deadline is re-read on every tick, so an extended deadline takes effect at
                // once. The runnable reposts itself until it is removed.
                handleTimeUpdate(mineEntity.getTopicGroupEntity().getDeadLine(), callback);
                _handler.postDelayed(this, 500);
            }
        };
        _handler.postDelayed(_updateTimeRunnable, 500);
    }

    /**
     * Only the runnable stored by the most recent updateGroupLeftTime call is removed.
     */
    void removeUpdateLeftTimeRunnable() {
        if (_updateTimeRunnable != null) {
            _handler.removeCallbacks(_updateTimeRunnable);
        }
    }

    private void handleTimeUpdate(long deadLine, Callback callback) {
        // Both deadLine and now are in seconds, and a past deadline is clamped to 0.
        long now = System.currentTimeMillis() / 1000;
        // 剩余时间
        long leftTime = deadLine - now;
        leftTime = leftTime > 0 ? leftTime : 0;

        // 显示即将结束的提示
        showAddTimeTipGetLimitTime(leftTime, callback);

        // 快要结束，同步消息
        syncFirstLessThanLimitTime(leftTime, callback);

        // 时间到了，同步消息
        syncFirstGetZero(leftTime, callback);

        // 更新标题上的时间
        callback.onRefreshTitleView(leftTime);
    }

    private void syncFirstLessThanLimitTime(long leftTime, Callback callback) {
        // With 45 seconds left, this fires once when 29 is reached. If the deadline is then
        // extended above 30, the flag re-arms and can fire again.
        if (leftTime < 30) {
            if (_isFirstTimeLessThanSyncBeforeEndTime) {
                _isFirstTimeLessThanSyncBeforeEndTime = false;
                callback.onSyncKeyData();
            }
        } else {
            _isFirstTimeLessThanSyncBeforeEndTime = true;
        }
    }

    private void showAddTimeTipGetLimitTime(long leftTime, Callback callback) {
        // Ticks every 500 ms normally land on 60 twice, and the flag keeps the dialog to one
        // showing.
        if (leftTime == 60) {
            if (_isFirstTimeLessThanShowAddTipTime) {
                _isFirstTimeLessThanShowAddTipTime = false;
                callback.onShowAddTimeDialog();
            }
        } else {
            _isFirstTimeLessThanShowAddTipTime = true;
        }
    }

    private void syncFirstGetZero(long leftTime, Callback callback) {
        // If the first tick is already at or past the deadline, both this check and the under-30
        // check fire onSyncKeyData on the same tick.
        if (leftTime == 0) {
            if (_isFirstTimeGetZero) {
                _isFirstTimeGetZero = false;
                callback.onSyncKeyData();
            }
        } else {
            _isFirstTimeGetZero = true;
        }
    }

}
