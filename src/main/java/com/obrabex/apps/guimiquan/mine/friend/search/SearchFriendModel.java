/*
 * Filters a friend list by a search key and marks each friend with the text to highlight, then
 * hands the matches straight to the callback before returning.
 */
package com.obrabex.apps.guimiquan.mine.friend.search;

import com.obrabex.apps.guimiquan.mine.friend.common.TalkableItemEntity;

import java.util.List;

public class SearchFriendModel {

    public static void getSearchList(List<TalkableItemEntity> searchResultList, List<TalkableItemEntity> allFriendList, String keyString, GetSearchListCallback callback){
        searchResultList.clear();
        for (TalkableItemEntity item : allFriendList){
            // Case-sensitive substring match on any of three fields; a null key makes contains
            // throw.
            if(item.getName().contains(keyString) || item.getShowName().contains(keyString) || item.getGmqId().contains(keyString)){
                item.setHighLightString(keyString);
                searchResultList.add(item);
            } else {
                item.setHighLightString("");
            }
        }
        callback.onSucc(searchResultList);
    }
    
    public static interface GetSearchListCallback{
        void onSucc(List<TalkableItemEntity> data);
    }
    
}
