/*
 * Builds the sectioned search list and handles taps on its rows. addTitleAndBottomsToSearchList
 * regroups raw results into a counted-chat section followed by a plain chat section, each headed
 * by a title row. searchItemClick routes a tapped row by its item type to the more-results screen,
 * a caller callback, or the one-user search screen.
 */
package com.obrabex.apps.guimiquan.message.pillowTalk.search;

import android.app.Activity;

import com.obrabex.apps.guimiquan.message.pillowTalk.MPTEntity;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.talk.TalkUser;

import java.util.ArrayList;
import java.util.List;

public class MPTSearchLogic {

    public static List<MPTSearchEntity> addTitleAndBottomsToSearchList(List<MPTSearchEntity> searchList, String searchContent) {
        List<MPTSearchEntity> chatList = new ArrayList<>();
        List<MPTSearchEntity> msgList = new ArrayList<>();
        // Head and bottom rows in the input are dropped and only the two chat types are kept:
        // count rows go to chatList and plain chat rows to msgList.
        for (MPTSearchEntity entity : searchList) {
            switch (entity.getItemType()) {
                case MPTSearchEntity.SEARCH_CHAT_ENTITY:
                    msgList.add(entity);
                    break;
                case MPTSearchEntity.SEARCH_CHAT_ENTITY_WITH_COUNT:
                    chatList.add(entity);
                default:
                    break;
            }
        }
        if (!chatList.isEmpty()) {
            MPTSearchEntity chatTittleEntity = new MPTSearchEntity("蜜友消息");
            chatList.add(0, chatTittleEntity);
            // The check runs after the head is inserted, so the see-more row appears once there
            // are at least three counted rows; e.g. 3 rows plus the head give size 4, which is
            // more than 3.
            if (chatList.size() > 3) {
                MPTSearchEntity bottomEntity = new MPTSearchEntity(new MPTSearchBottomCheckMoreEntity("查看更多"), searchContent);
                chatList.add(bottomEntity);
            }
        }

        if (!msgList.isEmpty()) {
            MPTSearchEntity msgTittleEntity = new MPTSearchEntity("列表消息");
            msgList.add(0, msgTittleEntity);
        }

        // The input list is rebuilt in place and also returned, so callers holding it see the new
        // order: the counted section first, then the plain section.
        searchList.clear();
        searchList.addAll(chatList);
        searchList.addAll(msgList);
        return searchList;
    }

    public interface OnMsgItemClick {
        public void onItemClick(MPTEntity entity);
    }

    public static void searchItemClick(Activity activity, MPTSearchEntity item,
                                                  String searchContent, OnMsgItemClick onMsgItemClick) {
        // Heads and any other types match no case and do nothing.
        switch (item.getItemType()) {
            case MPTSearchEntity.SEARCH_BOTTOM:
                MPTSearchActivity.start(activity, searchContent);
                break;
            case MPTSearchEntity.SEARCH_CHAT_ENTITY:
                // Plain chat rows act only when a callback is given; the search screen passes
                // null.
                if (onMsgItemClick != null) {
                    onMsgItemClick.onItemClick((MPTEntity) item.getItem());
                }
                break;
            case MPTSearchEntity.SEARCH_CHAT_ENTITY_WITH_COUNT:
                MPTEntity searchedEntity = (MPTEntity) item.getItem();
                MineInfoModel model = MineInfoModel.instance();
                // Builds both sides of the conversation: one user from MineInfoModel, and the
                // matched peer from the entity's id, icon, title and status.
                TalkUser mineUser = new TalkUser(model.getUid(), model.getIcon(), model.getName(), model.getPunishStatus());
                TalkUser friendUser = new TalkUser(searchedEntity.getId(), searchedEntity.getIconUrl(), searchedEntity.getTitle(), searchedEntity.getUserStatus());
                MPTSearchOneUserActivity.start(activity, mineUser, friendUser, searchContent);
                break;
        }
    }
}
