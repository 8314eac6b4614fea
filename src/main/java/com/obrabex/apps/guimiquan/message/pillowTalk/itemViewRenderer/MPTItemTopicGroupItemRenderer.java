/*
 * Extends the talk row renderer for topic groups. The clock icon is always shown. The time text
 * shows the hours left until the group's deadline, looked up in the TopicGroupMineModel singleton
 * by the entity's id. When that lookup gives no entry or no group data, the text falls back to the
 * base renderer's message time.
 */
package com.obrabex.apps.guimiquan.message.pillowTalk.itemViewRenderer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.topic.group.mine.TopicGroupMineEntity;
import com.obrabex.apps.guimiquan.topic.group.mine.TopicGroupMineModel;

/**
 * Renders a topic group row of the message list; a topic group disappears at its deadline, so
 * the row shows a clock and the hours left instead of the message time.
 */
public class MPTItemTopicGroupItemRenderer extends MPTItemViewChatDataRenderer {

    /**
     * Whole hours left from now until the deadline (both in seconds); under an hour, or past the
     * deadline, this is 0 or less.
     */
    public static int convertLeftTimeToHourDisplay(long nowSeconds, long deadlineSeconds) {
        // Integer division truncates toward zero: 5400 s left gives 1, 3599 s gives 0, and 3599 s
        // past the deadline also gives 0.
        return (int) ((deadlineSeconds - nowSeconds) / 3600);
    }

    @Override
    public void renderClockImg(ImageView clockImg) {
        clockImg.setVisibility(View.VISIBLE);
    }

    @Override
    public void renderTimeTxt(TextView timeTxt) {
        TopicGroupMineEntity mineEntity = TopicGroupMineModel.getInstance().getEntityById(entity.getId());
        if (null == mineEntity || null == mineEntity.getTopicGroupEntity()) {
            super.renderTimeTxt(timeTxt);
            return;
        }
        // Current time is taken in seconds to match the deadline. A result of 0 or less picks the
        // second text, so the last hour and any time past the deadline read the same.
        int leftHour = convertLeftTimeToHourDisplay(System.currentTimeMillis() / 1000,
                mineEntity.getTopicGroupEntity().getDeadLine());
        timeTxt.setText(leftHour > 0 ? leftHour + "h后消失" : "即将消失");
    }
}
