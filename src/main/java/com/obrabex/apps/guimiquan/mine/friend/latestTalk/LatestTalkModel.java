/*
 * Keeps a newest-first list of recent conversation partners, each holding an id, a message time
 * and a friend-or-group kind. The list is fed by TalkModel's latest-message observer and persisted
 * in a SolifyArrayList under "latest_talk_friend". instance() creates the singleton, whose init
 * loads stored entries, registers as observer and replays existing latest messages once. Each new
 * message moves its id into place and schedules a delayed copy to storage on a background thread.
 * getTalkableItemFromCache resolves buffered ids against cached friends, groups and topic groups;
 * cleanUp flushes the buffer and drops the singleton.
 */
package com.obrabex.apps.guimiquan.mine.friend.latestTalk;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.message.model.LatestMsgEntity;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.apps.guimiquan.mine.friend.common.TalkableItemEntity;
import com.obrabex.apps.guimiquan.mine.group.MineGroupEntity;
import com.obrabex.apps.guimiquan.mine.group.MineGroupModel;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.topic.group.mine.TopicGroupMineEntity;
import com.obrabex.apps.guimiquan.topic.group.mine.TopicGroupMineModel;
import com.obrabex.libs.addressBook.AddressBookData;
import com.obrabex.libs.common.container.SolifyArrayList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
* <p>Description: 获取最新的有对话的密友、群  </p>
*/

public class LatestTalkModel implements TalkModel.IAddLatestMsgObserver {

    private static LatestTalkModel instance;

    /**
     * The in-memory list, ordered newest first. Storage is only ever rewritten wholesale from it.
     */
    private List<LatestTalkEntity> bufferLatestTalk = new ArrayList<LatestTalkEntity>();
    private SolifyArrayList<LatestTalkEntity> latestTalkStorage;
    /**
     * Handed straight to the callback and cleared by the next getTalkableItemFromCache call, so
     * callers keep their own copy; getTalkableList copies it with addAll.
     */
    private List<TalkableItemEntity> talkableItemList = new ArrayList<TalkableItemEntity>();
    private Context context;

    /**
     * True while a delayed store is scheduled, which stops further messages from scheduling
     * another one.
     */
    private boolean isStoreOperationReady;

    private LatestTalkModel() {
        isStoreOperationReady = false;
    }

    // 懒汉形式的单例
    public static synchronized LatestTalkModel instance(Context context) {
        if (instance == null) {
            // instance is assigned before init runs, because importOldLatestTalkFriendData calls
            // instance.onAddLatestMsg through the static field.
            instance = new LatestTalkModel();
            instance.init(context.getApplicationContext());
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        latestTalkStorage = new SolifyArrayList<LatestTalkEntity>(this.context,
                "latest_talk_friend", -1);

        // Persisted entries are loaded before registering as observer, so new messages are ordered
        // against them.
        bufferLatestTalk.addAll(latestTalkStorage);
        TalkModel.instance().addLatestMsgObserver(this);
        importOldLatestTalkFriendData(context);
    }

    // 检查老的 LatestMsg 数据是否已经导入到 LatestTalkFriend 数据中
    private static void importOldLatestTalkFriendData(Context context) {
        // Guarded by a shared-preferences flag. The first time, TalkModel's existing latest
        // messages are replayed through onAddLatestMsg and the flag is set, so later starts skip
        // this.
        if (!SharedPerferencesUtils.initPerferencesUtils(context.getApplicationContext())
                .hasInitLatestTalkFriend()) {
            List<LatestMsgEntity> originLatestMsgList = TalkModel.instance().getLatestMsgList();
            for (LatestMsgEntity latetestMsg : originLatestMsgList) {
                instance.onAddLatestMsg(latetestMsg);
            }
            SharedPerferencesUtils.initPerferencesUtils(context.getApplicationContext())
                    .setInitLatestTalkFriend();
        }
    }

    @Override
    public synchronized void onAddLatestMsg(LatestMsgEntity entity) {
        // After cleanUp the buffer is null, so incoming messages are ignored.
        if (bufferLatestTalk == null) {
            return;
        }
        int type = 0;
        // Only message types 0 and 1 are kept, and they keep the same codes; any other type is
        // dropped.
        if (entity.type == 0) {
            type = 0;
        } else if(entity.type == 1){
            type = 1;
        } else{
            return;
        }

        if (GmqConst.GMQ_ASSISTANT_ID.equals(entity.id)
                || GmqConst.GMQ_ASSISTANT_USER_ID.equals(entity.id)) {
            return;
        }

        // Removes the earlier entry for this id so the id is not listed twice. The break also ends
        // the loop right after the removal.
        for (LatestTalkEntity existLatestTalk : bufferLatestTalk) {
            if (existLatestTalk.friendId.equals(entity.id)) {
                bufferLatestTalk.remove(existLatestTalk);
                break;
            }
        }

        LatestTalkEntity latestTalkEntity = new LatestTalkEntity();
        latestTalkEntity.friendId = entity.id;
        latestTalkEntity.msgTime = entity.msgTime;
        latestTalkEntity.type = type;

        // 按消息时间从新到旧插入
        boolean isInsert = false;
        // The new entry goes before the first entry whose time is not newer. For example, times
        // [50, 30, 10] plus a new 30 give [50, 30(new), 30, 10]; a new 5 matches nothing and is
        // appended.
        int size = bufferLatestTalk.size();
        for (int i = 0; i < size; ++i) {
            LatestTalkEntity currEntity = bufferLatestTalk.get(i);
            if (entity.msgTime >= currEntity.msgTime) {
                bufferLatestTalk.add(i, latestTalkEntity);
                isInsert = true;
                break;
            }
        }
        if (!isInsert) {
            bufferLatestTalk.add(latestTalkEntity);
        }

        delayStoreBuffer();
    }

    // 延迟将 bufferLatestTalk 里的数据同步到本地存储中
    private void delayStoreBuffer() {
        // While a store is pending, nothing new is scheduled. The pending task copies the buffer
        // when it runs, so messages added during the 60 ms wait are still written.
        if (!isStoreOperationReady) {
            final HandlerThread thread = new HandlerThread(this.getClass().getName());
            thread.start();
            Handler handler = new Handler(thread.getLooper());

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Takes the model's own monitor, the same one used by onAddLatestMsg and
                    // cleanUp, so the buffer does not change during the copy. A model already
                    // cleaned up or replaced is left untouched.
                    synchronized (LatestTalkModel.this) {
                        if (instance == LatestTalkModel.this) {
                            latestTalkStorage.clear();
                            latestTalkStorage.addAll(bufferLatestTalk);
                            isStoreOperationReady = false;
                        }
                    }
                    // Each scheduled store starts its own HandlerThread, which is quit once the
                    // task finishes.
                    thread.quit();
                }
            }, 60);
            isStoreOperationReady = true;
        }
    }
    
    /* 最新对话密友 */
    public interface GetDataCallback {
        public void onSucc(List<TalkableItemEntity> talkableItemList);

        public void onFail();
    }

    public void getTalkableItemFromCache(final GetDataCallback getDataCallback) {
        // Cleared at the start of each call; the results are rebuilt from bufferLatestTalk in its
        // newest-first order.
        talkableItemList.clear();
        final List<AddressBookData> tempAddrList = new ArrayList<AddressBookData>();

        MineFriendModel.instance().getDataFromCache(new MineFriendModel.ReqauestCallBack() {

            @Override
            public void onSuccess(String[] friendTags, List<AddressBookData> addressBookList) {
                obtainTalkableItem(tempAddrList, addressBookList);
                
                if (getDataCallback != null) {
                    getDataCallback.onSucc(talkableItemList);
                }
            }

            @Override
            public void onFail(int reCode) {
                if (getDataCallback != null) {
                    getDataCallback.onFail();
                }
            }

            private void obtainTalkableItem(List<AddressBookData> tempAddrList,
                    List<AddressBookData> addressBookList) {
                tempAddrList.addAll(addressBookList);
                // Friend entries (type 0) are matched against address-book uids. Group entries
                // (type 1) are checked against both the cached groups and the active topic groups,
                // so an id found in both yields two items. Ids with no match are skipped.
                for (LatestTalkEntity entity : bufferLatestTalk) {
                    switch (entity.type) {
                        case 0:
                            for (AddressBookData addr : tempAddrList) {
                                if (entity.friendId.equals(addr.getUid())) {
                                    talkableItemList.add(TalkableItemEntity
                                            .createTalkableItemEntity(addr));
                                }
                            }
                            break;
                        case 1:
                            List<MineGroupEntity> activeGroupList = MineGroupModel.getInstance(context)
                                    .getFromCache();
                            for (MineGroupEntity group : activeGroupList) {
                                if (entity.friendId.equals(group.getGroupId())) {
                                    talkableItemList.add(TalkableItemEntity.createTalkableItemEntity(group));
                                }
                            }
                            
                            List<TopicGroupMineEntity> topicGroupList = TopicGroupMineModel.getInstance()
                                    .getActiveGroupList();
                            for(TopicGroupMineEntity topic : topicGroupList){
                                if(entity.friendId.equals(topic.getId())){
                                    talkableItemList.add(TalkableItemEntity.createTalkableItemEntity(topic));
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

        });
    }
	
	public synchronized static void cleanUp() {
		// Holds both the class lock and the instance lock, so it cannot overlap a pending store or
		// a new message. A non-empty buffer is written out first, then every reference is dropped.
		// The next instance() call builds a fresh model from storage.
		if (instance != null) {
			synchronized (instance) {
            if(instance.latestTalkStorage != null
                    && instance.bufferLatestTalk != null && !instance.bufferLatestTalk.isEmpty()){
                instance.latestTalkStorage.clear();
                instance.latestTalkStorage.addAll(instance.bufferLatestTalk);
                instance.isStoreOperationReady = false;
            }
			instance.context = null;
			instance.latestTalkStorage = null;
			instance.bufferLatestTalk = null;
			instance.talkableItemList = null;
			instance = null;
			}
		}
	}

    /**
     * Serializable because entries are persisted in the SolifyArrayList. type uses 0 for a friend
     * and 1 for a group, as set in onAddLatestMsg.
     */
    private static class LatestTalkEntity implements Serializable {
        private static final long serialVersionUID = 9052518197483738402L;

        String friendId = "";
        long msgTime;
        int type; // 0: friend, 1: group
    }

}
