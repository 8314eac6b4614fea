/*
 * Searches chat history for a string and delivers a list of MPTSearchEntity results to a
 * GetSearchResultCallback. The first getSearchList walks a given conversation list and keeps up to
 * three friend chats with matching messages, then appends conversations whose title contains the
 * string. The second walks every contact from the friend cache with no limit and adds no title
 * matches. Both run the search on a new thread that fills a shared searchList, then post message 1
 * to a Handler that calls onSucceed with that list. The list is only read after the worker has
 * posted the message.
 */
package com.obrabex.apps.guimiquan.message.pillowTalk.search;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.message.pillowTalk.MPTEntity;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.apps.guimiquan.mine.friend.common.TalkableItemEntity;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.talk.model.TalkMsgItem;
import com.obrabex.libs.addressBook.AddressBookData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class MPTSearchModel {
    private interface SearchFriendMsgCallback {
        public void onSearchOneFriendSucc(MPTSearchEntity entity);

        public void onFinish();
    }

    public interface GetSearchResultCallback {
        public void onLoadingStart();

        public void onSucceed(List<MPTSearchEntity> searchList, String searchString);
    }

    /**
     * 根据搜索字符串搜索最多3个有聊天记录的好友，再按标题搜索列表中的会话
     * 
     * @param searchStr
     * @param MPTEntityList
     * @param callback
     */

    public static void getSearchList(final String searchStr, final List<MPTEntity> MPTEntityList, final GetSearchResultCallback callback) {
        // Filled on the worker thread and handed to onSucceed on the handler's thread; 6 is only
        // the starting capacity, not a limit.
        final List<MPTSearchEntity> searchList = new ArrayList<MPTSearchEntity>(6);

        // Called on the caller's thread, before the worker thread exists.
        callback.onLoadingStart();
        // new Handler() binds to the calling thread's Looper, so this method must be called from a
        // thread that has one, normally the UI thread, which is where onSucceed then runs.
        final Handler uiHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 1:
                    callback.onSucceed(searchList, searchStr);
                    break;
                }
            }
        };

        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                // The limit 3 stops the friend scan after three friends with matching messages;
                // friends beyond that are not searched.
                searchMptWithFriendId(searchStr, MPTEntityList, 3, new SearchFriendMsgCallback() {

                    @Override
                    public void onSearchOneFriendSucc(final MPTSearchEntity entity) {
                        searchList.add(entity);
                    }

                    @Override
                    public void onFinish() {
                        // Sorting happens before the title matches are appended, so friend hits
                        // come first, newest first. For example, hits at times 100 and 300 end up
                        // as 300, 100, followed by the title matches in list order.
                        sortListByTime(searchList);
                        searchMPTListData(searchStr, MPTEntityList, searchList);
                        // Posted only after onFinish, so the handler never sees a half-built list.
                        uiHandler.sendEmptyMessage(1);
                    }
                });
            }
        });
        // start() runs the search on a new worker thread; the result is posted back through
        // uiHandler.
        t.start();
    }

    /**
     * Newest first by MPTEntity date time. Any pair not both SEARCH_CHAT_ENTITY_WITH_COUNT compares
     * equal, so those entries keep their order under the stable sort.
     */
    private static void sortListByTime(List<MPTSearchEntity> searchList) {
        Collections.sort(searchList, new Comparator<MPTSearchEntity>() {
            @Override
            public int compare(MPTSearchEntity item1, MPTSearchEntity item2) {
                if (item1.getItemType() == MPTSearchEntity.SEARCH_CHAT_ENTITY_WITH_COUNT
                        && item2.getItemType() == MPTSearchEntity.SEARCH_CHAT_ENTITY_WITH_COUNT) {
                    MPTEntity entity1 = (MPTEntity) item1.getItem();
                    MPTEntity entity2 = (MPTEntity) item2.getItem();
                    if (entity1.getDateTime() < entity2.getDateTime()) {
                        return 1;
                    } else if (entity1.getDateTime() > entity2.getDateTime()) {
                        return -1;
                    } else {
                        return 0;
                    }
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Appends every conversation whose non-empty title contains searchStr as a case-sensitive
     * substring, keeping MPTEntityList order. An empty searchStr matches every non-empty title.
     */
    private static void searchMPTListData(String searchStr, List<MPTEntity> MPTEntityList, List<MPTSearchEntity> searchList) {
        for (MPTEntity item : MPTEntityList) {
            if (!TextUtils.isEmpty(item.getTitle()) && item.getTitle().contains(searchStr)) {
                searchList.add(new MPTSearchEntity(item, searchStr));
            }
        }
    }

    /**
     * Searches all cached contacts instead of a given list. The limit is Integer.MAX_VALUE and no
     * title matches are added, so the result is only the friend hits, sorted.
     */
    public static void getSearchList(final String searchStr, final GetSearchResultCallback callback) {
        final List<MPTSearchEntity> searchList = new ArrayList<MPTSearchEntity>(6);

        callback.onLoadingStart();
        final Handler uiHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 1:
                    callback.onSucceed(searchList, searchStr);
                    break;
                }
            }
        };

        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                // Integer.MAX_VALUE lets foundFriendCount never reach the limit, so every contact
                // is checked.
                searchMptWithFriendId(searchStr, Integer.MAX_VALUE, new SearchFriendMsgCallback() {

                    @Override
                    public void onSearchOneFriendSucc(final MPTSearchEntity entity) {
                        searchList.add(entity);
                    }

                    @Override
                    public void onFinish() {
                        sortListByTime(searchList);
                        uiHandler.sendEmptyMessage(1);
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Builds one result per cached contact whose chat has messages matching searchStr. onSuccess
     * and onFail both end in onFinish, so on a cache failure the caller still receives onSucceed
     * with an empty list.
     */
    private static void searchMptWithFriendId(final String searchStr, final int searchLimit, final SearchFriendMsgCallback callback) {
        MineFriendModel.instance().getDataFromCache(new MineFriendModel.ReqauestCallBack() {

            @Override
            public void onSuccess(String[] specialList, List<AddressBookData> contactsList) {

                int foundFriendCount = 0;

                for (AddressBookData user : contactsList) {
                    TalkableItemEntity entity = TalkableItemEntity.createTalkableItemEntity(user);
                    // A null result is replaced by an empty list on the next lines, so "no
                    // messages" and "null" take the same path.
                    List<TalkMsgItem> msgList = TalkModel.instance().searchMsg(entity.getUid(), searchStr, Integer.MAX_VALUE);

                    if (msgList == null) {
                        msgList = new LinkedList<TalkMsgItem>();
                    }
                    if (!msgList.isEmpty()) {
                        MPTEntity mptEntity = new MPTEntity();
                        mptEntity.setId(entity.getUid());
                        mptEntity.setIconUrl(entity.getIconUrl());
                        // Type 0 marks a friend chat; the list-based overload below only searches
                        // entries of this type.
                        mptEntity.setType(0);
                        mptEntity.setTitle(entity.getShowName());
                        mptEntity.setUserId(entity.getUid());
                        mptEntity.setUserName(entity.getShowName());
                        // The entry's time is taken from the first returned message's createTime;
                        // sortListByTime orders friend hits by this value.
                        mptEntity.setDateTime(msgList.get(0).createTime);

                        // msgList.size() is stored as the number of matching messages for this
                        // friend.
                        MPTSearchEntity foundFriendRecord = new MPTSearchEntity(mptEntity, searchStr, msgList.size());
                        callback.onSearchOneFriendSucc(foundFriendRecord);
                        foundFriendCount++;
                        // Checked only after a hit, so exactly searchLimit hits are reported when
                        // enough contacts match.
                        if (foundFriendCount >= searchLimit) {
                            break;
                        }
                    }
                }
                callback.onFinish();
            }

            @Override
            public void onFail(int error) {
                callback.onFinish();
            }
        });
    }

    /**
     * Runs synchronously on the calling thread over the given conversations and skips any entry
     * whose type is not 0. Unlike the contact-based overload, each hit keeps the conversation's
     * own date time and title instead of a message time and a display name.
     */
    private static void searchMptWithFriendId(final String searchStr, final List<MPTEntity> MPTEntityList, final int searchLimit, final SearchFriendMsgCallback callback) {
        int foundFriendCount = 0;
        for (MPTEntity friend : MPTEntityList) {
            if (friend.getType() != 0) {
                continue;
            }
            List<TalkMsgItem> msgList = TalkModel.instance().searchMsg(friend.getId(), searchStr, Integer.MAX_VALUE);

            if (msgList == null) {
                msgList = new LinkedList<TalkMsgItem>();
            }

            if (!msgList.isEmpty()) {
                // A new MPTEntity is built rather than reusing friend, so the result never shares
                // an object with the caller's conversation list.
                MPTEntity entity = new MPTEntity();
                entity.setId(friend.getId());
                entity.setIconUrl(friend.getIconUrl());
                entity.setType(0);
                entity.setTitle(friend.getTitle());
                entity.setUserId(friend.getUserId());
                entity.setUserName(friend.getUserName());
                entity.setDateTime(friend.getDateTime());

                MPTSearchEntity foundFriendRecord = new MPTSearchEntity(entity, searchStr, msgList.size());
                callback.onSearchOneFriendSucc(foundFriendRecord);

                foundFriendCount++;
                if (foundFriendCount >= searchLimit) {
                    break;
                }
            }
        }

        // Reached after the loop ends or after the break at the limit, so onFinish fires exactly
        // once.
        callback.onFinish();
    }
}
