/*
 * Builds one list row for a topic the user follows. The layout is inflated once, its child views
 * are cached, and on each setTopicItemEntity the renderer fills them. The adapter attaches the
 * unfollow click to the button container. The button's text and style come from the layout; only
 * content and clicks are set in code.
 */
package com.obrabex.apps.guimiquan.mine.myTopic;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;

public class MyFocusTopicView {

    private View view;
    private Activity activity;
    private TopicItemEntity topicItemEntity;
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

    public MyFocusTopicView(Activity activity, ViewGroup parent) {
        this.activity = activity;
        initView(activity, parent);
    }

    private void initView(Activity activity, ViewGroup parent) {
        view = activity.getLayoutInflater().inflate(R.layout.my_focus_topic_item, parent, false);
        peopleCntTxt = (TextView) view.findViewById(R.id.my_focus_topic_people_cnt_txt);
        postCntTxt = (TextView) view.findViewById(R.id.my_focus_topic_post_cnt_txt);
        topicHeadIcon = (ImageView) view.findViewById(R.id.my_focus_topic_head_icon);
        topicTitleTxt = (TextView) view.findViewById(R.id.my_focus_topic_title_txt);
        buttonContainer = view.findViewById(R.id.my_focus_topic_btn_container);
        manageTopicBtn = (TextView) view.findViewById(R.id.my_focus_topic_manage_btn);
    }

    /**
     * Replaces any previous listener; the adapter calls this on every bind with a listener tied to
     * that position's item.
     */
    public void setCancelFocusButtonListener(OnClickListener onClickListener) {
        buttonContainer.setOnClickListener(onClickListener);
    }

    public void setTopicItemEntity(TopicItemEntity topicItemEntity) {
        this.topicItemEntity = topicItemEntity;
        // A new TopicOnClickListener is built for each bind, so a row click always targets the
        // entity bound last.
        MyTopicViewRenderer.setDataToView(view, peopleCntTxt, postCntTxt, topicTitleTxt, topicHeadIcon, topicItemEntity, new MyTopicViewRenderer.TopicOnClickListener(topicItemEntity, activity));
    }

    public View getView() {
        return view;
    }
}
