/*
 * Keeps a process-wide queue of drafts that have not been synced to the server, held in a DeadList
 * named "post_draft" whose solidify() is called after the list changes. uploadNotUploadedDrafts
 * first uploads the attachments of every queued draft through PostDraftServerModel, and only if
 * all succeed calls uploadDraftContent. That method sends one blocking add or edit request per
 * draft on a single-thread executor, so the drafts go in list order. A synced draft is removed
 * from the list. A failure stops the rest of the queue, is reported on mainThreadHandler, and is
 * counted per draft in draftMapFailTimesCnt, which hasAlwaysFailItem and deleteAlwaysFailItem
 * check against a threshold of 4.
 */
package com.obrabex.apps.guimiquan.mine.mySpeech.draft.model;

import android.os.Handler;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.libs.common.container.DeadList;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 未同步的草稿缓存
 */
public class PostDraftNotSyncModel {


    /**
     * Handler() binds to the looper of the thread that creates the singleton, so the first
     * getInstance call decides the thread that the upload callbacks run on.
     */
    private Handler mainThreadHandler = new Handler();
    /**
     * Counts failed sync attempts per draft. Because the entity keys compare by identity, the same
     * draft parsed again as a new object starts again at zero.
     */
    private Map<PostDraftEntity, Integer> draftMapFailTimesCnt = new HashMap<PostDraftEntity, Integer>();
    private final DeadList<PostDraftEntity> arrayList = new DeadList<PostDraftEntity>(PostDraftServerModel.context, "post_draft", -1, null);

    private PostDraftNotSyncModel() {

    }

    /**
     * The holder class is initialized, and the instance built, on the first getInstance call, and
     * the JVM runs that initialization only once.
     */
    private static class LazyHolder {
        private static final PostDraftNotSyncModel INSTANCE = new PostDraftNotSyncModel();
    }

    public static PostDraftNotSyncModel getInstance() {
        return LazyHolder.INSTANCE;
    }


    public interface UploadNotSyncDraftCallback {
        void onFinished();
        void onFail();
    }

    /**
     * 操作涉及arrayList，因此不能有多线程操作问题
     */
    public void uploadNotUploadedDrafts(PostDraftServerModel.UploadProgressCallback progressCallback, final UploadNotSyncDraftCallback callback) {
        // With nothing queued, onFinished is reported at once and no request is sent.
        final List<PostDraftEntity> result = arrayList.getList();
        if (result.isEmpty()) {
            callback.onFinished();
            return;
        }

        // The attachments of every queued draft are uploaded in one batch. Draft content is sent
        // only after all of them succeed.
        PostDraftServerModel.uploadAttachments(result, progressCallback, new PostDraftServerModel.UploadAttachmentCallback() {
            @Override
            public void onSucc() {
                uploadDraftContent(callback, mainThreadHandler);

            }

            @Override
            public void onFail(List<PostDraftEntity> failList) {
                // onFail runs before the counts are raised, so a hasAlwaysFailItem check made
                // inside onFail does not yet see this round's failures.
                callback.onFail();
                for (PostDraftEntity postDraftEntity : failList) {
                    addFailCnt(postDraftEntity);
                }
            }
        });
    }

    /**
     * The count starts at 1 and grows by one per failure. A draft's fourth failure stores 4, which
     * reaches the threshold used by hasAlwaysFailItem.
     */
    private void addFailCnt(PostDraftEntity postDraftEntity) {
        int newFailCnt = 1;
        if (draftMapFailTimesCnt.containsKey(postDraftEntity)) {
            newFailCnt = draftMapFailTimesCnt.get(postDraftEntity)+1;
        }

        draftMapFailTimesCnt.put(postDraftEntity, newFailCnt);
    }

    /**
     * 操作arrayList，多个草稿箱的话，按照顺序不并发
     */
    public void uploadDraftContent(final UploadNotSyncDraftCallback callback, final Handler mainThreadHandler) {
        // Each call makes its own single-thread executor, which runs the queued tasks one at a
        // time in list order. Every draft except the last gets the head task, which can shut the
        // executor down on failure, and the last draft gets the tail task, which reports the final
        // result. If the list is empty, no task is queued and the callback never fires.
        ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
        Iterator<PostDraftEntity> iterator = arrayList.getList().iterator();
        while (iterator.hasNext()) {
            final PostDraftEntity item = iterator.next();
            if (iterator.hasNext()) {
                final ExecutorService finalSingleThreadExecutor = singleThreadExecutor;
                singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        uploadHeadBodyNotUploadedDraft(item, arrayList, mainThreadHandler, finalSingleThreadExecutor, callback);
                    }
                });

            } else {
                singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        uploadTailNotUploadedDraft(item, arrayList, mainThreadHandler, callback);
                    }
                });
            }

        }
    }

    /**
     * Runs on the executor thread and blocks on GmqHttpUtil.post. On success the draft leaves the
     * list but solidify is not called here, and the later tail task persists the list.
     */
    private void uploadHeadBodyNotUploadedDraft(final PostDraftEntity item, final DeadList<PostDraftEntity> arrayList, final Handler mainThreadHandler, final ExecutorService singleThreadExecutor, final UploadNotSyncDraftCallback callback) {
        String result;
        if (item.isCreated()) {
            Map<String, String> params = PostDraftServerModel.generateEditDraftParams(item);
            result = GmqHttpUtil.post(PostDraftServerModel.context, "/mobi/v6/draft/article_edit.json", params);
        } else {
            Map<String, String> params = PostDraftServerModel.generateCreateDraftParams(item);
            result = GmqHttpUtil.post(PostDraftServerModel.context, "/mobi/v6/draft/article_add.json", params);
        }

        // Only an answer with ret 0 counts as success, and the synced draft is removed by identity.
        if (isRetOk(result)) {
            Iterator<PostDraftEntity> iterator = arrayList.getList().iterator();
            while (iterator.hasNext()) {
                PostDraftEntity draftEntity = iterator.next();
                if (draftEntity == item) {
                    iterator.remove();
                }
            }
        } else {
            // Persists the list as it stands, without the drafts already synced, before the
            // remaining tasks are dropped.
            arrayList.solidify();
            // Shut down here, on the worker, so the queued drafts never start.
            singleThreadExecutor.shutdownNow();

            // The callback and the count update are posted to the handler's thread, so the HashMap
            // of counts is not touched from the executor thread.
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFail();
                    addFailCnt(item);
                }
            });
        }
    }

    /**
     * Sends the same request as the head task, and calls solidify in both outcomes. This is the
     * only place that reports onFinished, and it runs only if no earlier head task failed, because
     * shutdownNow drops queued tasks that have not started.
     */
    private void uploadTailNotUploadedDraft(final PostDraftEntity item, final DeadList<PostDraftEntity> arrayList, final Handler mainThreadHandler, final UploadNotSyncDraftCallback callback) {
        String result;
        if (item.isCreated()) {
            Map<String, String> params = PostDraftServerModel.generateEditDraftParams(item);
            result = GmqHttpUtil.post(PostDraftServerModel.context, "/mobi/v6/draft/article_edit.json", params);
        } else {
            Map<String, String> params = PostDraftServerModel.generateCreateDraftParams(item);
            result = GmqHttpUtil.post(PostDraftServerModel.context, "/mobi/v6/draft/article_add.json", params);
        }

        if (isRetOk(result)) {
            Iterator<PostDraftEntity> iterator = arrayList.getList().iterator();
            while (iterator.hasNext()) {
                PostDraftEntity draftEntity = iterator.next();
                if (draftEntity == item) {
                    iterator.remove();
                }
            }

            arrayList.solidify();

            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinished();
                }
            });
        } else {
            arrayList.solidify();

            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFail();
                    addFailCnt(item);
                }
            });
        }
    }

    /**
     * Empty text, text that is not JSON, and a missing "ret" (which becomes -1) all count as
     * failure. For example, {"ret":0} passes and {"ret":1} fails.
     */
    private static boolean isRetOk(String result) {
        if (TextUtils.isEmpty(result)) {
            return false;
        }
        try {
            return new JSONObject(result).optInt("ret", -1) == 0;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Appends the entity without checking for an existing entry, so the same object can be queued
     * twice.
     */
    public void addToDraftCache(PostDraftEntity item) {
        arrayList.add(item);
    }

    /**
     * Reports true if any draft has failed 4 or more times.
     */
    public boolean hasAlwaysFailItem() {

        if (draftMapFailTimesCnt.isEmpty()) {
            return false;
        }

        Set<PostDraftEntity> draftEntities = draftMapFailTimesCnt.keySet();
        for (PostDraftEntity draftEntity : draftEntities) {
            if (draftMapFailTimesCnt.get(draftEntity) >= 4) {
                return true;
            }
        }

        return false;
    }

    /**
     * Removes each draft with 4 or more failures from both the queue and the count map;
     * failIterator.remove keeps the keySet loop valid. The list removal uses equals, which is
     * identity for PostDraftEntity, and the list is persisted once at the end.
     */
    public void deleteAlwaysFailItem() {
        if (draftMapFailTimesCnt.isEmpty()) {
            return;
        }

        Iterator<PostDraftEntity> failIterator = draftMapFailTimesCnt.keySet().iterator();
        while (failIterator.hasNext()) {
            PostDraftEntity draftEntity = failIterator.next();
            if (draftMapFailTimesCnt.get(draftEntity) >= 4) {
                arrayList.getList().remove(draftEntity);
                failIterator.remove();
            }
        }

        arrayList.solidify();
    }
}
