/*
 * Builds its whole view in code: a ListView with a search EditText as header and an empty tip as
 * footer, switching between MPTAdapter over msgList and MPTSearchAdapter over searchList. refresh
 * rebuilds msgList from TalkModel's latest messages on resume, on every unread change and after a
 * delete, and sends the summed unread count to MainActivity. createEntity resolves each row's name
 * and icon, sometimes later through UserModel, which then redraws the list. The fragment registers
 * with TalkModel in onCreateView and unregisters in onDestroyView, so callbacks stop with the
 * view.
 */
package com.obrabex.apps.guimiquan.message.pillowTalk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.common.UserModel;
import com.obrabex.apps.guimiquan.common.entity.UserBaseEntity;
import com.obrabex.apps.guimiquan.message.model.LatestMsgEntity;
import com.obrabex.apps.guimiquan.message.pillowTalk.itemViewRenderer.MPTItemTopicGroupItemRenderer;
import com.obrabex.apps.guimiquan.message.pillowTalk.itemViewRenderer.MPTItemViewChatDataRenderer;
import com.obrabex.apps.guimiquan.message.pillowTalk.search.MPTSearchAdapter;
import com.obrabex.apps.guimiquan.message.pillowTalk.search.MPTSearchEntity;
import com.obrabex.apps.guimiquan.message.pillowTalk.search.MPTSearchLogic;
import com.obrabex.apps.guimiquan.message.pillowTalk.search.MPTSearchModel;
import com.obrabex.apps.guimiquan.message.pillowTalk.topicGroup.MPTTopicGroupFilter;
import com.obrabex.apps.guimiquan.message.pillowTalk.topicGroup.MPTTopicGroupLogic;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.apps.guimiquan.mine.group.MineGroupEntity;
import com.obrabex.apps.guimiquan.mine.group.MineGroupModel;
import com.obrabex.apps.guimiquan.talk.GroupTalkActivity;
import com.obrabex.apps.guimiquan.talk.TalkActivity;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.topic.group.mine.TopicGroupMineModel;
import com.obrabex.libs.addressBook.AddressBookData;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages tab: the latest conversations of TalkModel, top rows first, then newest first,
 * each drawn by MPTItemView; the total unread count goes to the tab tip of MainActivity. Text in
 * the search field above the list searches the conversations (MPTSearchModel) in place.
 */
public class MPTFragment extends Fragment implements TalkModel.Callback {

    /** Told when a conversation has been taken out of the list. */
    public interface PillowMsgLongCallback {
        public void onDeleteSuccess();
    }

    private ListView listView;
    private MPTAdapter adapter;
    /**
     * Rebuilt in place by every refresh; the adapter reads it directly, so every change is
     * followed by notifyDataSetChanged.
     */
    private List<MPTEntity> msgList = new ArrayList<MPTEntity>();
    /**
     * Holds the newest search result after MPTSearchLogic.addTitleAndBottomsToSearchList has
     * processed it; the search adapter reads this same list object.
     */
    private final List<MPTSearchEntity> searchList = new ArrayList<MPTSearchEntity>();
    private MPTSearchAdapter searchAdapter;
    private EditText searchEdit;
    /**
     * All rows share two renderers. getView loads one with the row's data just before rendering,
     * so no row keeps a renderer of its own.
     */
    private final MPTItemViewChatDataRenderer chatRenderer = new MPTItemViewChatDataRenderer();
    private final MPTItemTopicGroupItemRenderer topicGroupRenderer = new MPTItemTopicGroupItemRenderer();

    /**
     * Used by long-press deletes and topic-group clicks; a delete just reloads the list from
     * TalkModel.
     */
    private PillowMsgLongCallback deleteCallback = new PillowMsgLongCallback() {
        @Override
        public void onDeleteSuccess() {
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        searchEdit = new EditText(getActivity());
        searchEdit.setHint("搜索");
        searchEdit.setSingleLine();
        // The search field is list position 0, so conversation rows start at position 1.
        listView.addHeaderView(searchEdit);
        adapter = new MPTAdapter();
        searchAdapter = new MPTSearchAdapter(getActivity(), searchList);
        listView.setAdapter(adapter);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Searches on every edit with the trimmed text, so an entry of only spaces counts
                // as empty.
                search(s.toString().trim());
            }
        });
        // the tip lies in the list's footer, under its search field, shown while there is no conversation
        final TextView emptyView = new TextView(getActivity());
        emptyView.setText("还没有消息");
        FrameLayout footer = new FrameLayout(getActivity());
        footer.addView(emptyView);
        // Added with null data and not selectable, so a click there finds no item and the tip
        // never counts as a row.
        listView.addFooterView(footer, null, false);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Fires on each notifyDataSetChanged of the conversation adapter, so the tip
                // follows whether msgList is empty; the search adapter does not drive it.
                emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition accounts for the header, so position 1 gives element 0 of
                // msgList; header and footer give null and match neither branch.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof MPTEntity) {
                    openTalk((MPTEntity) item);
                } else if (item instanceof MPTSearchEntity) {
                    MPTSearchLogic.searchItemClick(getActivity(), (MPTSearchEntity) item,
                            searchEdit.getText().toString().trim(), new MPTSearchLogic.OnMsgItemClick() {
                                @Override
                                public void onItemClick(MPTEntity entity) {
                                    openTalk(entity);
                                }
                            });
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (item instanceof MPTEntity) {
                    confirmDelete((MPTEntity) item);
                }
                // Consumes the long press only for conversation rows, so search results and the
                // header keep their default handling.
                return item instanceof MPTEntity;
            }
        });
        TalkModel.instance().addCallback(this);
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, which picks up changes made while another screen was showing.
        refresh();
    }

    @Override
    public void onDestroyView() {
        TalkModel.instance().removeCallback(this);
        super.onDestroyView();
    }

    /**
     * The count passed in is ignored because refresh sums the unread counts itself. The work is
     * posted to the UI thread since refresh touches the adapter and the views.
     */
    @Override
    public void onTotalUnreadChanged(final int totalUnreadCount) {
        if (null == getActivity()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    private void refresh() {
        // Nothing to do before onCreateView has made the adapter, or after the fragment has left
        // its activity.
        if (null == adapter || null == getActivity()) {
            return;
        }
        msgList.clear();
        int totalUnread = 0;
        // Before TalkModel is initialised, the list shows empty and the tab count is set to 0.
        if (TalkModel.instance().isInited()) {
            for (LatestMsgEntity latestMsg : TalkModel.instance().getLatestMsgList()) {
                // For example, rows with 2, 0 and 5 unread give a tab count of 7.
                totalUnread += latestMsg.unreadCount;
                msgList.add(createEntity(latestMsg));
            }
        }
        adapter.notifyDataSetChanged();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setMsgTabNewNum(totalUnread);
        }
    }

    /** An empty text shows the conversations again; otherwise the results with their heads. */
    private void search(String text) {
        // Restoring the conversation adapter ends the search view; it shows whatever refresh last
        // built.
        if (text.isEmpty()) {
            listView.setAdapter(adapter);
            return;
        }
        // The search works on a copy of msgList, so a refresh that clears the list in the meantime
        // does not change what is searched.
        MPTSearchModel.getSearchList(text, new ArrayList<MPTEntity>(msgList), new MPTSearchModel.GetSearchResultCallback() {
            @Override
            public void onLoadingStart() {
            }

            @Override
            public void onSucceed(List<MPTSearchEntity> result, String searchString) {
                // Drops an answer whose query no longer matches the field, so fast typing cannot
                // show results for older text; also drops answers that arrive after the fragment
                // is detached.
                if (null == getActivity() || !searchString.equals(searchEdit.getText().toString().trim())) {
                    return;
                }
                searchList.clear();
                searchList.addAll(MPTSearchLogic.addTitleAndBottomsToSearchList(result, searchString));
                listView.setAdapter(searchAdapter);
            }
        });
    }

    /** Names and icons come from the cached friends, groups and topic groups, or else the user info. */
    private MPTEntity createEntity(LatestMsgEntity latestMsg) {
        MPTEntity entity = new MPTEntity(latestMsg);
        // Group rows try the topic-group cache first, and when it fills the entity the ordinary
        // group lookup is skipped. A group found in neither place keeps its id as title.
        if (1 == latestMsg.type) {
            if (MPTTopicGroupFilter.constructMPTEntityWithTopicGroupEntity(entity, latestMsg.id, latestMsg.userId)) {
                return entity;
            }
            MineGroupEntity group = MineGroupModel.getInstance(getActivity()).getGroupInfo(latestMsg.id);
            if (null != group) {
                entity.setTitle(group.getGroupName());
                entity.setIconUrl(group.getIconUrl());
                // Only group rows take a reminder setting; other rows keep the default true.
                entity.setMessageRemind(group.isMessageRemind());
            }
        } else {
            AddressBookData friend = MineFriendModel.instance().getFriendInfo(latestMsg.id);
            if (null != friend) {
                entity.setTitle(friend.getShowName());
                entity.setIconUrl(friend.getIconURL());
            } else {
                // someone who is no friend: named as the talk names her, from UserModel (kept, then loaded)
                UserModel.getInstance(getActivity()).getUser(latestMsg.id, new UserModel.Callback() {
                    @Override
                    public void onSucc(UserBaseEntity user) {
                        entity.setTitle(user.getName());
                        entity.setIconUrl(user.getIcon());
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(int error) {
                    }
                });
            }
        }
        return entity;
    }

    private void openTalk(MPTEntity entity) {
        // Topic groups go to MPTTopicGroupLogic with the delete callback, other groups go to
        // GroupTalkActivity, and every other row opens a one-to-one talk.
        if (1 == entity.getType()) {
            if (TopicGroupMineModel.getInstance().contain(entity.getId())) {
                MPTTopicGroupLogic.clickTopicGroup(getActivity(), entity, deleteCallback);
                return;
            }
            Intent intent = new Intent(getActivity(), GroupTalkActivity.class);
            intent.putExtra("group_id", entity.getId());
            startActivity(intent);
            return;
        }
        Intent intent = new Intent(getActivity(), TalkActivity.class);
        intent.putExtra("friend_id", entity.getId());
        // Title and icon travel with the intent, so the talk opens with whatever name the row had
        // resolved, which may still be the id.
        intent.putExtra("friend_name", entity.getTitle());
        intent.putExtra("friend_icon", entity.getIconUrl());
        startActivity(intent);
    }

    private void confirmDelete(final MPTEntity entity) {
        new AlertDialog.Builder(getActivity())
                .setMessage("删除该聊天？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row type chooses between TalkModel's group and single-talk clearing
                        // calls.
                        if (1 == entity.getType()) {
                            TalkModel.instance().deleteLatestMsgAndCLearGroupMsg(entity.getId());
                        } else {
                            TalkModel.instance().deleteLatestMsgAndClearMsg(entity.getId());
                        }
                        // Reloads right away rather than waiting for a TalkModel callback.
                        deleteCallback.onDeleteSuccess();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private class MPTAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return msgList.size();
        }

        @Override
        public MPTEntity getItem(int position) {
            return msgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so an id does not stay with a conversation across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MPTItemView itemView;
            // Rows keep their MPTItemView in the view tag; a recycled view without one gets a new
            // item view.
            if (null != convertView && convertView.getTag() instanceof MPTItemView) {
                itemView = (MPTItemView) convertView.getTag();
            } else {
                itemView = new MPTItemView(getActivity(), parent);
                itemView.getView().setTag(itemView);
            }
            MPTEntity entity = getItem(position);
            // The renderer is chosen per row, since a recycled view may move between a topic group
            // and an ordinary chat.
            MPTItemViewChatDataRenderer renderer = TopicGroupMineModel.getInstance().contain(entity.getId())
                    ? topicGroupRenderer : chatRenderer;
            renderer.setData(entity);
            itemView.render(renderer);
            return itemView.getView();
        }
    }
}
