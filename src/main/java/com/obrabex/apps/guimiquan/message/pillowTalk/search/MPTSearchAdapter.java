/*
 * List adapter that turns a flat list of MPTSearchEntity rows into section heads, result rows and
 * a bottom see-more row. Each entity's item type picks the view: head and bottom rows reuse a
 * TextView stored as the view tag, and result rows reuse an MPTItemView tag. For result rows, one
 * of four renderer objects is chosen by item type, entity type and topic-group membership, given
 * the entity through setData, and then passed to MPTItemView.render. The renderers are made once
 * and shared across all rows, so each must receive its data just before it renders.
 */
package com.obrabex.apps.guimiquan.message.pillowTalk.search;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.message.pillowTalk.MPTEntity;
import com.obrabex.apps.guimiquan.message.pillowTalk.MPTItemView;
import com.obrabex.apps.guimiquan.message.pillowTalk.itemViewRenderer.MPTItemTopicGroupItemRenderer;
import com.obrabex.apps.guimiquan.message.pillowTalk.itemViewRenderer.MPTItemViewChatDataRenderer;
import com.obrabex.apps.guimiquan.message.pillowTalk.itemViewRenderer.MPTItemViewMsgDataRenderer;
import com.obrabex.apps.guimiquan.message.pillowTalk.itemViewRenderer.MPTItemViewRenderer;
import com.obrabex.apps.guimiquan.message.pillowTalk.itemViewRenderer.MPTSearchChatDataRenderer;
import com.obrabex.apps.guimiquan.message.pillowTalk.itemViewRenderer.MPTSearchChatDataWithMsgCntRenderer;
import com.obrabex.apps.guimiquan.message.pillowTalk.itemViewRenderer.MPTSearchMsgDataRenderer;
import com.obrabex.apps.guimiquan.topic.group.mine.TopicGroupMineModel;

import java.util.List;

public class MPTSearchAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Held by reference; the owning activity changes its contents and then calls
     * notifyDataSetChanged.
     */
    private List<MPTSearchEntity> searchEntityLs;

    /**
     * Made once and reused for every row; each keeps only the entity from its last setData call,
     * which is why render() calls setData and render back to back.
     */
    private final MPTSearchChatDataWithMsgCntRenderer  searchChatDataMsgCntRenderer;
    /**
     * The same count-row wrapper type around a topic-group base renderer, used for type-1 chat
     * entities whose id the group model contains.
     */
    private final MPTSearchChatDataWithMsgCntRenderer searchTopicGroupRenderer;
    private final MPTSearchMsgDataRenderer msgDataRenderer;
    private final MPTSearchChatDataRenderer searchChatDataRenderer;

    public MPTSearchAdapter(Activity activity, List<MPTSearchEntity> searchEntityLs) {
        this.activity = activity;
        this.searchEntityLs = searchEntityLs;
        searchChatDataMsgCntRenderer = new MPTSearchChatDataWithMsgCntRenderer(new MPTItemViewChatDataRenderer());
        searchTopicGroupRenderer = new MPTSearchChatDataWithMsgCntRenderer(new MPTItemTopicGroupItemRenderer());
        msgDataRenderer = new MPTSearchMsgDataRenderer(new MPTItemViewMsgDataRenderer());
        searchChatDataRenderer = new MPTSearchChatDataRenderer(new MPTItemViewChatDataRenderer());
    }

    @Override
    public int getCount() {
        return searchEntityLs.size();
    }

    @Override
    public MPTSearchEntity getItem(int position) {
        return searchEntityLs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Item types run from 1 to 4 and BaseAdapter needs types within 0 to count-1, so 5 covers
        // all four; 0 is never used.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // Taken from the entity so that recycled views come from rows of the same kind, matching
        // the switch in getView.
        return searchEntityLs.get(position).getItemType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Each branch checks the recycled view's tag itself and inflates a fresh view when it does
        // not fit; an unknown type returns convertView unchanged.
        switch (getItemViewType(position)) {
            case MPTSearchEntity.SEARCH_HEAD:
                // Head rows store their title String as the item.
                view = renderTitle(convertView, parent, (String) getItem(position).getItem());
                break;
            case MPTSearchEntity.SEARCH_CHAT_ENTITY:
            case MPTSearchEntity.SEARCH_CHAT_ENTITY_WITH_COUNT:
                view = renderSearchEntity(convertView, parent, getItem(position));
                break;
            case MPTSearchEntity.SEARCH_BOTTOM:
                view = renderBottom(convertView, parent, (MPTSearchBottomCheckMoreEntity)getItem(position).getItem());
                break;
            default:
                break;
        }
        return view;
    }

    private View renderTitle(View convertView, ViewGroup parent, String title) {
        View view = null;
        TextView titleTxt = null;
        // Head and bottom rows both tag a TextView, so this check alone accepts either; recycling
        // by view type keeps them apart.
        if (convertView != null && (convertView.getTag() instanceof TextView)){
            view = convertView;
            titleTxt = (TextView) view.getTag();
        }
        else{
            view = LayoutInflater.from(activity).inflate(R.layout.mpt_search_head_item, parent, false);
            titleTxt = (TextView) view.findViewById(R.id.message_pillow_talk_search_head_txt);
            view.setTag(titleTxt);
        }
        titleTxt.setText(title);
        return view;
    }

    private View renderSearchEntity(View convertView, ViewGroup parent, MPTSearchEntity entity) {
        View view = null;
        MPTItemView itemView = null;
        // A tagged MPTItemView marks a reusable result row; otherwise a new one is built and its
        // view tagged with it.
        if (convertView != null && (convertView.getTag() instanceof MPTItemView)) {
            view = convertView;
            itemView = (MPTItemView) view.getTag();
        }
        else {
            itemView = new MPTItemView(activity, parent);
            view = itemView.getView();
            view.setTag(itemView);
        }
        render(itemView, entity);
        return view;
    }

    private void render(MPTItemView itemView, MPTSearchEntity entity) {
        MPTItemViewRenderer<MPTSearchEntity> renderer = null;
        // Item type 4 always uses the count renderer. Item type 2 looks at the inner entity's
        // type: 0 uses the chat renderer; 1 uses the topic-group renderer if TopicGroupMineModel
        // contains the id and the chat renderer otherwise; any other value uses the message
        // renderer. E.g. a type-2 row whose entity type is 1 and whose id is not in the model is
        // drawn with searchChatDataRenderer.
        switch (entity.getItemType()) {
            case MPTSearchEntity.SEARCH_CHAT_ENTITY:
                MPTEntity mptEntity = (MPTEntity) entity.getItem();
                switch (mptEntity.getType()) {
                    case 0:
                        searchChatDataRenderer.setData(entity);
                        renderer = searchChatDataRenderer;
                        break;
                    case 1:
                        if (TopicGroupMineModel.getInstance().contain(((MPTEntity) entity.getItem()).getId())) {
                            searchTopicGroupRenderer.setData(entity);
                            renderer = searchTopicGroupRenderer;
                        }
                        else {
                            searchChatDataRenderer.setData(entity);
                            renderer = searchChatDataRenderer;
                        }
                        break;
                    default:
                        msgDataRenderer.setData(entity);
                        renderer = msgDataRenderer;
                        break;
                }
                break;
            case MPTSearchEntity.SEARCH_CHAT_ENTITY_WITH_COUNT:
                searchChatDataMsgCntRenderer.setData(entity);
                renderer = searchChatDataMsgCntRenderer;
                break;
            default:
                break;
        }
        // getView only sends item types 2 and 4 here, so one of the branches above has set the
        // renderer.
        itemView.render(renderer);
    }

    private View renderBottom(View convertView, ViewGroup parent, MPTSearchBottomCheckMoreEntity bottomCheckMoreEntity) {
        TextView bottomTxt = null;
        // Recycled bottom rows are recognised by their TextView tag, in the same way as head rows.
        if (convertView != null && convertView.getTag() instanceof TextView) {
            bottomTxt = (TextView) convertView.getTag();
        }
        else {
            convertView = LayoutInflater.from(activity).inflate(R.layout.mpt_search_bottom_item, parent, false);
            bottomTxt = (TextView) convertView.findViewById(R.id.message_pillow_talk_search_body_txt);
            convertView.setTag(bottomTxt);
        }
        // The text comes from the bottom entity that MPTSearchLogic makes when it appends this
        // row.
        bottomTxt.setText(bottomCheckMoreEntity.getBottomTipStr());
        return convertView;
    }

}
