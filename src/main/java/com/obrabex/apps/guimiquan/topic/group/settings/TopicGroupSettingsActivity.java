/*
 * Looks the group up in the shared mine model by the id extra, closes at once if it is not there,
 * and builds its views in code. The member grid is rebuilt from scratch by renderMembers on every
 * change: the first load, the owner toggling remove mode, and a successful kick, which writes the
 * shorter list back to the model before redrawing. Quitting is reported to the opener through
 * setResult with a flag, not by changing local state.
 */
package com.obrabex.apps.guimiquan.topic.group.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.topic.group.TopicGroupEntity;
import com.obrabex.apps.guimiquan.topic.group.TopicGroupMemberEntity;
import com.obrabex.apps.guimiquan.topic.group.mine.TopicGroupMineEntity;
import com.obrabex.apps.guimiquan.topic.group.mine.TopicGroupMineModel;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of a topic group: its members (the owner can switch the grid to removing members) and
 * quitting the group; a quit is handed back to the group talk page in the result.
 */
public class TopicGroupSettingsActivity extends BaseActivity {
    /**
     * Cells per grid row; each cell gets weight 1, so a full row splits the width in four, and a
     * shorter last row splits it among fewer cells.
     */
    private static final int MEMBERS_PER_ROW = 4;

    private String groupId;
    private TopicGroupEntity groupEntity;
    private boolean removable = false;
    private LinearLayout memberLayout;

    public static void startForResult(Activity activity, String groupId) {
        Intent intent = new Intent(activity, TopicGroupSettingsActivity.class);
        intent.putExtra("group_id", groupId);
        // Request code 1 identifies this page's result to the opener.
        activity.startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getIntent().getStringExtra("group_id");
        TopicGroupMineEntity mineEntity = TopicGroupMineModel.getInstance().getEntityById(groupId);
        // Without a cached entry there are no members or title to show, so the page closes before
        // building any view.
        if (null == mineEntity || null == mineEntity.getTopicGroupEntity()) {
            finish();
            return;
        }
        groupEntity = mineEntity.getTopicGroupEntity();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleTxt = new TextView(this);
        titleTxt.setText(groupEntity.getDescription());
        root.addView(titleTxt);
        memberLayout = new LinearLayout(this);
        memberLayout.setOrientation(LinearLayout.VERTICAL);
        root.addView(memberLayout);
        Button quitBtn = new Button(this);
        quitBtn.setText("退出群聊");
        quitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quit();
            }
        });
        root.addView(quitBtn);
        setContentView(root);
        renderMembers();
    }

    private boolean isOwner() {
        // False when the group has no owner or nobody is logged in; otherwise the owner's id is
        // compared with the account's uid.
        return null != groupEntity.getOwner() && LoginBusiness.getInstance().isLogon()
                && groupEntity.getOwner().getId().equals(LoginBusiness.getInstance().getAccount().getUid());
    }

    private void renderMembers() {
        List<TopicGroupMemberEntity> cells = new ArrayList<TopicGroupMemberEntity>();
        if (null != groupEntity.getMemberList()) {
            cells.addAll(groupEntity.getMemberList());
        }
        if (isOwner()) {
            // A made-up member with a marker id stands for the toggle cell; its label reads 完成
            // while removing and 移除 otherwise, and it is added only for the owner, always after
            // the real members.
            cells.add(new TopicGroupMemberEntity("id_remove_member_item", removable ? "完成" : "移除", "", 0));
        }

        // All rows are dropped and rebuilt, so each call shows the current member list and mode.
        memberLayout.removeAllViews();
        LinearLayout row = null;
        for (int i = 0; i < cells.size(); i++) {
            // A new row starts at every multiple of 4, and i = 0 creates the first, so row is
            // never null below. Example: 5 members plus the toggle give 6 cells, with rows started
            // at i = 0 and i = 4, holding 4 and 2 cells.
            if (i % MEMBERS_PER_ROW == 0) {
                row = new LinearLayout(this);
                memberLayout.addView(row);
            }
            TopicGroupMemberEntity entity = cells.get(i);
            TopicGroupSettingsMemberItemView itemView = new TopicGroupSettingsMemberItemView(this,
                    new TopicGroupSettingsMemberItemView.Callback() {
                        @Override
                        public void onRemove(TopicGroupMemberEntity memberEntity) {
                            kick(memberEntity);
                        }
                    });
            // The toggle cell is rendered with the same removable flag as the members; its own
            // click handling is added just below.
            itemView.render(removable, entity);
            // Only the cell with the marker id gets this listener, which flips the mode and
            // redraws the whole grid.
            if ("id_remove_member_item".equals(entity.getId())) {
                itemView.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removable = !removable;
                        renderMembers();
                    }
                });
            }
            row.addView(itemView.getView(), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void kick(final TopicGroupMemberEntity memberEntity) {
        TopicGroupSettingsModel.kickMemberOut(this, groupId, memberEntity.getId(),
                new TopicGroupSettingsModel.KickMemberOutCallback() {
                    @Override
                    public void onSuccess() {
                        // The list is copied so the entity's own list is not changed here;
                        // TopicGroupMemberEntity does not override equals, so remove takes out the
                        // very object that was passed to onRemove.
                        List<TopicGroupMemberEntity> memberList = new ArrayList<TopicGroupMemberEntity>(groupEntity.getMemberList());
                        memberList.remove(memberEntity);
                        // The model gets the new list before the redraw, since renderMembers reads
                        // the members from groupEntity.
                        TopicGroupMineModel.getInstance().update(groupId, memberList);
                        renderMembers();
                    }

                    @Override
                    public void onError(int errorNo, String msg) {
                        // A null server message falls back to a fixed text; the grid and mode are
                        // left as they were.
                        Tip.show(TopicGroupSettingsActivity.this, null == msg ? "移除失败" : msg);
                    }
                });
    }

    private void quit() {
        TopicGroupSettingsModel.quitTopicGroup(this, groupId, new TopicGroupSettingsModel.QuitTopicGroupCallback() {
            @Override
            public void onSuccess() {
                Intent data = new Intent();
                // The opener reads this key from the result data; the page closes only after the
                // server confirms the quit.
                data.putExtra("intent_key_is_quit_topic_group", true);
                setResult(Activity.RESULT_OK, data);
                finish();
            }

            @Override
            public void onError(int errorNo, String msg) {
                // On failure the page stays open, so the user can try again.
                Tip.show(TopicGroupSettingsActivity.this, null == msg ? "退出失败" : msg);
            }
        });
    }
}
