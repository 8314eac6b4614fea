/*
 * Static helpers behind the recent-conversation picker. They fill the activity's lists from cached
 * models, open the full friend screen, hide the keyboard and route a tapped item to the
 * ActionCommand. The loaders write into lists the caller owns and refresh an adapter when one is
 * given, so the activity only needs to keep the list references.
 */
package com.obrabex.apps.guimiquan.mine.friend.latestTalk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.obrabex.apps.guimiquan.common.business.SoftInputBusiness;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendActivity;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.apps.guimiquan.mine.friend.command.ActionCommand;
import com.obrabex.apps.guimiquan.mine.friend.common.TalkableItemEntity;
import com.obrabex.apps.guimiquan.mine.group.MineGroupEntity;
import com.obrabex.apps.guimiquan.mine.group.MineGroupModel;
import com.obrabex.apps.guimiquan.topic.group.mine.TopicGroupMineEntity;
import com.obrabex.apps.guimiquan.topic.group.mine.TopicGroupMineModel;
import com.obrabex.libs.addressBook.AddressBookData;

import java.util.List;

public class LatestTalkFriendLogic {
	public static void getTalkableList(final Activity activity, 
			final List<TalkableItemEntity> talkableItemList, 
			final LatestTalkFriendAdapter adapter, 
			final ActionCommand actionCommand) {
		
		LatestTalkModel.instance(activity).getTalkableItemFromCache(new LatestTalkModel.GetDataCallback() {
			@Override
			public void onSucc(List<TalkableItemEntity> _talkableItemList) {
                // A null command, or one that allows groups, keeps every recent item. Otherwise
                // only type 1 items are kept, which onItemClick treats as address-book friends.
                if(actionCommand == null || actionCommand.isGroupEnable()){
                    talkableItemList.addAll(_talkableItemList);
                }else{
                    // 只保留密友 (type 1)
                    for (TalkableItemEntity entity : _talkableItemList) {
                        if (entity.getType() == 1) {
                            talkableItemList.add(entity);
                        }
                    }
                }
				// When nothing is left to show, the picker opens the full friend screen with the
				// same command and then closes itself.
				if (talkableItemList.isEmpty()) {
					goToMineFriendActivity(activity, actionCommand);
					activity.finish();
				}
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFail() {
				
			}
			
		});
	}
	
	public static void hideSoftInput(Activity activity, EditText searchEdit) {
		SoftInputBusiness softInputBusiness = new SoftInputBusiness(activity);
		softInputBusiness.hideSoftInput(searchEdit);
	}
	
	public static void goToMineFriendActivity(Activity activity, ActionCommand command) {
		Intent intent = new Intent(activity, MineFriendActivity.class);
		intent.putExtra("command", command);
		activity.startActivity(intent);
	}
	
	public static void onItemClick(Activity activity, ActionCommand actionCommand, TalkableItemEntity talkableItem) {
		// The type decides which payload goes to the command: 1 sends the address-book data, 2
		// sends groupBaseEntity cast to MineGroupEntity, 3 sends the topic group, and other types
		// do nothing.
		switch (talkableItem.getType()) {
			case 1:
				actionCommand.excute(activity, talkableItem.addressBookData);
				break;
			case 2:
				actionCommand.excute(activity, (MineGroupEntity) talkableItem.groupBaseEntity);
				break;
			case 3:
			    actionCommand.excute(activity, talkableItem.topicGroupEntity);
			    break;
		    default:
			    break;
		}
	}
	
	public static void getSearchSourceData(final Context context, final List<TalkableItemEntity> searchSourceList, 
			final ActionCommand actionCommand) {
		MineFriendModel.instance().getDataFromCache(new MineFriendModel.ReqauestCallBack() {
			
			@Override
			public void onSuccess(String[] friendTags, List<AddressBookData> addressBookList) {
				// Friends are always searchable. Groups and topic groups are added only for a
				// non-null command that allows groups, so unlike getTalkableList, a null command
				// leaves them out.
				for (AddressBookData addr : addressBookList) {
					searchSourceList.add(TalkableItemEntity.createTalkableItemEntity(addr));
				}
				if(actionCommand != null && actionCommand.isGroupEnable()){
					List<MineGroupEntity> groupList = MineGroupModel.getInstance(context).getFromCache();
					for (MineGroupEntity group : groupList) {
						searchSourceList.add(TalkableItemEntity.createTalkableItemEntity(group));
					}
					List<TopicGroupMineEntity> topicGroupList = TopicGroupMineModel.getInstance().getActiveGroupList();
					for(TopicGroupMineEntity topicGroup : topicGroupList){
					    searchSourceList.add(TalkableItemEntity.createTalkableItemEntity(topicGroup));
					}
				}
			}
			
			@Override
			public void onFail(int reCode) {
				
			}
		});
	}
}
