package com.obrabex.apps.guimiquan.mine.myTopic;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.topic.info.TopicInfoActivity;

/**
 * Row view for one topic the user created; the button area switches between delete, pending review
 * and manage depending on the topic's state.
 */
public class MyCreateTopicView {

    private View view;
    private Activity activity;
    // 人员
    private TextView peopleCntTxt;
    // 帖子
    private TextView postCntTxt;
    // 头像
    private ImageView topicHeadIcon;
    // 标题
    private TextView topicTitleTxt;
    // 按钮;
    private View buttonContainer;
    private TextView manageTopicBtn;

    private TopicItemEntity topicItemEntity;
    private OnClickListener onDeleteTopicListener;

    public MyCreateTopicView(Activity activity, ViewGroup parent) {
        this.activity = activity;
        initView(activity, parent);
    }

    private void initView(Activity activity, ViewGroup parent) {
        view = activity.getLayoutInflater().inflate(2131362241, parent, false);
        peopleCntTxt = (TextView) view.findViewById(2131232704);
        postCntTxt = (TextView) view.findViewById(2131232705);
        topicHeadIcon = (ImageView) view.findViewById(2131232703);
        topicTitleTxt = (TextView) view.findViewById(2131232706);
        buttonContainer = view.findViewById(2131232702);
        manageTopicBtn = (TextView) view.findViewById(2131232701);
    }

    public void setTopicItemEntity(TopicItemEntity entity) {
        this.topicItemEntity = entity;
        MyTopicViewRenderer.TopicOnClickListener topicOnClickListener = new MyTopicViewRenderer.TopicOnClickListener(entity, activity);

        MyTopicViewRenderer.setDataToView(view, peopleCntTxt, postCntTxt, topicTitleTxt, topicHeadIcon, entity, topicOnClickListener);

        // Deleted state is checked first, so a deleted topic shows the delete button even if it is
        // still pending review.
        if (entity.isDeleted() != 0) {
            view.setOnClickListener(topicOnClickListener);
            // 已删除
            renderBtnArea("删除", 2131034474, 2131165534, 2131034128, onDeleteTopicListener);
        } else if (entity.getCheckStatus() == 0) {
            // 正在审核中
            view.setOnClickListener(null);
            renderBtnArea("正在审核", 2131034410, 2131165386, 2131034474, null);
        } else {
            view.setOnClickListener(topicOnClickListener);
            renderBtnArea("管理", 2131034474, 2131165534, 2131165407, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, TopicInfoActivity.class);
                    // Reads the field rather than the parameter, so after the view is reused for
                    // another entity the click opens the topic currently bound.
                    intent.putExtra("topic_info_topic_id", topicItemEntity.getId());
                    activity.startActivityForResult(intent, 825);
                }
            });
        }

    }

    private void renderBtnArea(String btnTxt, int txtColor, int btnBg, int viewBg, OnClickListener onClickListener) {
        manageTopicBtn.setText(btnTxt);
        manageTopicBtn.setTextColor(manageTopicBtn.getContext().getResources().getColor(txtColor));
        manageTopicBtn.setBackgroundResource(btnBg);
        view.setBackgroundResource(viewBg);
        // Passing null clears any listener left from a previous binding, which matters because
        // rows are recycled.
        buttonContainer.setOnClickListener(onClickListener);
    }

    public View getView() {
        return view;
    }

    public void setDeleteTopicButtonListener(OnClickListener onClickListener) {
        this.onDeleteTopicListener = onClickListener;
    }
}
