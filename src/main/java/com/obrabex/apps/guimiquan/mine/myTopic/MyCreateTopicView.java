/*
 * Builds and re-renders one list row for a topic the current user created. The row views are
 * inflated once, and setTopicItemEntity can then be called again with another entity, for example
 * when the row is recycled. Shared content such as counts, title, head icon and row click is
 * filled by MyTopicViewRenderer. This class then picks one of three button states from the entity:
 * deleted, under review when the check status is 0, or normal with a manage button that opens
 * TopicInfoActivity. setDeleteTopicButtonListener must be called before setTopicItemEntity,
 * because the deleted branch reads the listener field at render time.
 */
package com.obrabex.apps.guimiquan.mine.myTopic;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.topic.info.TopicInfoActivity;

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
    /**
     * Only read when a deleted entity is rendered, so setting it after setTopicItemEntity does not
     * change a row that is already shown.
     */
    private OnClickListener onDeleteTopicListener;

    public MyCreateTopicView(Activity activity, ViewGroup parent) {
        this.activity = activity;
        initView(activity, parent);
    }

    private void initView(Activity activity, ViewGroup parent) {
        // Inflated with attachToRoot false: parent only supplies layout params, and the caller
        // adds the returned view to the list itself.
        view = activity.getLayoutInflater().inflate(R.layout.my_create_topic_item, parent, false);
        peopleCntTxt = (TextView) view.findViewById(R.id.my_create_topic_people_cnt_txt);
        postCntTxt = (TextView) view.findViewById(R.id.my_create_topic_post_cnt_txt);
        topicHeadIcon = (ImageView) view.findViewById(R.id.my_create_topic_head_icon);
        topicTitleTxt = (TextView) view.findViewById(R.id.my_create_topic_title_txt);
        buttonContainer = view.findViewById(R.id.my_create_topic_btn_container);
        manageTopicBtn = (TextView) view.findViewById(R.id.my_create_topic_manage_btn);
    }

    public void setTopicItemEntity(TopicItemEntity entity) {
        // Kept in a field because the manage click listener reads topicItemEntity when clicked,
        // not when created, so a rebound row opens the entity bound last.
        this.topicItemEntity = entity;
        MyTopicViewRenderer.TopicOnClickListener topicOnClickListener = new MyTopicViewRenderer.TopicOnClickListener(entity, activity);

        MyTopicViewRenderer.setDataToView(view, peopleCntTxt, postCntTxt, topicTitleTxt, topicHeadIcon, entity, topicOnClickListener);

        // Deleted is checked before check status, so a deleted topic shows the delete button even
        // if its check status is 0.
        if (entity.isDeleted() != 0) {
            view.setOnClickListener(topicOnClickListener);
            // 已删除
            renderBtnArea("删除", R.color.my_topic_btn_text_color, R.drawable.my_topic_btn_bg, R.color.record_video_preview_bg, onDeleteTopicListener);
        } else if (entity.getCheckStatus() == 0) {
            // 正在审核中
            view.setOnClickListener(null);
            renderBtnArea("正在审核", R.color.record_topic_tip_text, R.drawable.my_topic_btn_checking_bg, R.color.my_topic_btn_text_color, null);
        } else {
            view.setOnClickListener(topicOnClickListener);
            // The last argument here is a drawable id while the other branches pass a color id;
            // setBackgroundResource in renderBtnArea accepts either resource type.
            renderBtnArea("管理", R.color.my_topic_btn_text_color, R.drawable.my_topic_btn_bg, R.drawable.my_topic_btn_manage_icon, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, TopicInfoActivity.class);
                    intent.putExtra("topic_info_topic_id", topicItemEntity.getId());
                    // Started on the hosting activity with request code 825, so the result goes to
                    // that activity's onActivityResult.
                    activity.startActivityForResult(intent, 825);
                }
            });
        }

    }

    /**
     * Sets text, text color, button background, row background and container listener on every
     * call, so a recycled row keeps nothing from its previous state; a null listener clears the
     * old one.
     */
    private void renderBtnArea(String btnTxt, int txtColor, int btnBg, int viewBg, OnClickListener onClickListener) {
        manageTopicBtn.setText(btnTxt);
        // getColor turns the color resource id into an ARGB value, which is what setTextColor
        // expects instead of the id itself.
        manageTopicBtn.setTextColor(manageTopicBtn.getContext().getResources().getColor(txtColor));
        manageTopicBtn.setBackgroundResource(btnBg);
        view.setBackgroundResource(viewBg);
        buttonContainer.setOnClickListener(onClickListener);
    }

    public View getView() {
        return view;
    }

    public void setDeleteTopicButtonListener(OnClickListener onClickListener) {
        this.onDeleteTopicListener = onClickListener;
    }
}
