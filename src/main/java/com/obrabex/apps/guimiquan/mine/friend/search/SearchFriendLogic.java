/*
 * Filters the full talkable list into the caller's search list, then updates the tip, list
 * visibility, footer and adapter to match. showSearchView rewrites both searchList and each
 * entity's highlight string, and showView then reflects the result in the views. The caller
 * supplies the lists, the tip view, the list logic and the adapter, and none of them are copied.
 */
package com.obrabex.apps.guimiquan.mine.friend.search;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.mine.friend.common.FriendListViewLogic;
import com.obrabex.apps.guimiquan.mine.friend.common.TalkableItemEntity;

import java.util.List;

public class SearchFriendLogic {
    private TextView tipTxt;
    private BaseAdapter searchListAdapter;
    private FriendListViewLogic friendListViewLogic;
    
    public SearchFriendLogic(FriendListViewLogic friendListViewLogic, TextView tipTxt, BaseAdapter searchListAdapter) {
        this.friendListViewLogic = friendListViewLogic;
        this.tipTxt = tipTxt;
        this.searchListAdapter = searchListAdapter;
    }
    
    public void showSearchView (List<TalkableItemEntity> searchList, 
            List<TalkableItemEntity> allTalkableItemList, String searchString) {
        // Cleared in place rather than replaced, so the caller's own list object ends up holding
        // the matches.
        searchList.clear();
        for (TalkableItemEntity talkableItemEntity : allTalkableItemList) {
            // This is a case-sensitive substring test on name, show name or id, so "ab" matches
            // "xaby". An empty searchString matches every entity, and a null from any getter would
            // throw.
            if (talkableItemEntity.getName().contains(searchString) ||
                talkableItemEntity.getShowName().contains(searchString) ||
                talkableItemEntity.getGmqId().contains(searchString)) {
                talkableItemEntity.setHighLightString(searchString);
                searchList.add(talkableItemEntity);
            }
            else {
                // Non-matches get an empty highlight, so a highlight from an earlier search does
                // not stay on them.
                talkableItemEntity.setHighLightString("");
            }
        }
        
        showView(searchList);
    }
    
    private void showView(List<?> searchList) {
        // No matches shows the tip text and hides the list.
        if (searchList.isEmpty()) {
            tipTxt.setVisibility(View.VISIBLE);
            friendListViewLogic.setListViewVisible(false);
        } else {
            tipTxt.setVisibility(View.GONE);
            friendListViewLogic.setListViewVisible(true);
            if(searchList != null) {
                if(searchList.isEmpty()) {
                    friendListViewLogic.hideFootView();
                } else {
                    // For example, three matches put the count 3 into the footer message.
                    String footerMsg = "共搜索到"+searchList.size()+"位蜜友";
                    friendListViewLogic.showFootView(footerMsg);
                }
                friendListViewLogic.hideHeadView();
            }
            // Jumps back to the first row, so each new result starts at the top.
            friendListViewLogic.setListViewSelection(0);
        }
        // This runs in both branches, so the adapter refreshes even when the result is empty.
        searchListAdapter.notifyDataSetChanged();
    }
}
