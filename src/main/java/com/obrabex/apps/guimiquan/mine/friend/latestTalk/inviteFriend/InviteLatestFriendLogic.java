/*
 * Loads the recent conversation partners into the invite list, and opens the full invite screen.
 * getLatestFriendList reads talkable items from LatestTalkModel's cache and appends the usable
 * ones to the caller's list. If nothing usable remains, it sends the user on to
 * InviteFriendsActivity and closes the caller. goToAddFriendActivity uses the same intent key for
 * the strategy that InviteLatestFriendActivity.start uses.
 */
package com.obrabex.apps.guimiquan.mine.friend.latestTalk.inviteFriend;

import android.app.Activity;
import android.content.Intent;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.mine.friend.common.TalkableItemEntity;
import com.obrabex.apps.guimiquan.mine.friend.invite.InviteFriendsActivity;
import com.obrabex.apps.guimiquan.mine.friend.latestTalk.LatestTalkModel;
import com.obrabex.libs.addressBook.AddressBookData;

import java.util.ArrayList;
import java.util.List;

public class InviteLatestFriendLogic {


    public static void getLatestFriendList(final Activity activity, final List<AddressBookData> dataList, final List<String> hasCheckedList,
                                           final BaseAdapter adapter, final InviteFriendsActivity.InviteFriendStrategy addFriendStrategy){
        LatestTalkModel.GetDataCallback getDataCallback = new LatestTalkModel.GetDataCallback() {
            @Override
            public void onSucc(List<TalkableItemEntity> talkableItemEntityList) {
                for(TalkableItemEntity talkableItemEntity: talkableItemEntityList){
                    // Entries without address-book data, and friends whose uid is already in the
                    // selected list, are skipped; with three entries where one lacks data and one
                    // is already selected, only one row is added.
                    if(talkableItemEntity.addressBookData == null || hasCheckedList.contains(talkableItemEntity.addressBookData.getUid()) ) {
                        continue;
                    }
                    dataList.add(talkableItemEntity.addressBookData);
                }
                // If there are no recent friends left to show, it sends the user straight to the
                // full invite screen with no pre-checked ids, instead of leaving an empty list.
                if(dataList.isEmpty()){
                    InviteLatestFriendLogic.goToAddFriendActivity(activity, addFriendStrategy, null);
                    activity.finish();
                }
                adapter.notifyDataSetChanged();
            }
            // A failed load changes nothing, so the list stays empty and the user can still use
            // the header.
            @Override
            public void onFail() {
            }
        };
        LatestTalkModel.instance(activity).getTalkableItemFromCache(getDataCallback);
    }

    public static void goToAddFriendActivity(Activity activity,InviteFriendsActivity.InviteFriendStrategy strategy,
                                             ArrayList<String> mCheckedIdList){
        Intent intent = new Intent(activity, InviteFriendsActivity.class);
        intent.putExtra("intent_key_commend", strategy);
        // mCheckedIdList may be null, as in the empty-list case above; the extra is then put with
        // a null value.
        intent.putStringArrayListExtra("intent_key_checked_friends_list",mCheckedIdList);
        activity.startActivity(intent);
    }
}
