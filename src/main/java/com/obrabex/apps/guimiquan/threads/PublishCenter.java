/*
 * Singleton that keeps a user's thread drafts in a per-login DeadList capped at ten entries and
 * publishes them one at a time. publish checks connectivity, an in-flight flag and a one-minute
 * cooldown. It then either sends the text directly or uploads the attachments through
 * FileUploader, sending the text once the last file succeeds. Upload progress restarts a
 * one-minute watchdog timer; when it expires, the upload is cancelled and failure is reported
 * through the handler. Registered observers get create, progress, success, failure and delete
 * events. init must run before publish or getList.
 */
package com.obrabex.apps.guimiquan.threads;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.FileUploader;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.post.common.PostCommonCallbacks;
import com.obrabex.libs.common.container.DeadList;
import com.obrabex.libs.common.util.FileUtil;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishCenter {
    private static final String TAG = PublishCenter.class.getSimpleName();
    private static PublishCenter instance = null;

    /**
     * Both are 60,000 ms. The first is the cooldown after a successful publish, the second the
     * longest allowed wait between upload progress events.
     */
    private static final long INTERVAL_PUBLISH      = 1000 * 60;
    private static final long INTERVAL_UPLOAD_CHECK = 1000 * 60;

    private static final int THREADS_INDEX_LIST_MAX_SIZE = 10;
    private static final int HANDLER_CANCL = 1001;

    /**
     * Progress, failure and success identify the thread by entity id, while create and delete pass
     * the whole entity.
     */
    public interface IObserver {
        public void onProgress(String id, int progress);
        public void onFailed(String id);
        public void onSuccess(String id, TextItemEntity topicFollowItemEntity);
        public void onDelete(ThreadsEntity entity);
        public void onCreate(ThreadsEntity entity);
    }

    private DeadList<ThreadsEntity> list;
    private ThreadsComparator comparator;
    private Context context;
    private String loginId;
    private List<IObserver> observerList = new ArrayList<IObserver>();

    /**
     * isPublishing allows only one entity in flight. lastPublishTime is set only on success, so
     * failures don't start the cooldown.
     */
    private boolean isPublishing = false;
    private long lastPublishTime = 0;

    private FileUploader fileUploader;
    /**
     * Every upload and send callback reads this field, so it must not change mid-attempt; the
     * isPublishing guard in publish ensures that.
     */
    private ThreadsEntity targetEntity;

    private Timer uploadCheckTimer;

    public static synchronized PublishCenter getInstance() {
        if (null == instance) {
            instance = new PublishCenter();
        }

        return instance;
    }

    /**
     * Created without a Looper argument, so it is bound to the thread that first built the
     * singleton. The watchdog's timer thread posts HANDLER_CANCL here, so the tip and observer
     * calls run on that thread instead.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_CANCL:
                    SwitchLogger.e(TAG, "终止上传");
                    GmqTip.show(context, "发帖失败~ 请重试!");
                    notifyFailed(targetEntity);
                    break;
            }
        }
    };

    private class ThreadsComparator implements Comparator<ThreadsEntity> {
        @Override
        public int compare(ThreadsEntity lhs, ThreadsEntity rhs) {
            long lhsTime = lhs.getTime();
            long rhsTime = rhs.getTime();
            // Compares explicitly rather than subtracting longs and casting, which could overflow.
            // The result sorts oldest first.
            return lhsTime < rhsTime ? -1 : (lhsTime == rhsTime ? 0 : 1);
        }
    }

    public synchronized void init(Context context, String loginId) {
        // Ignored for a null or empty id and for the id already loaded, so repeated calls keep
        // in-progress state. A different id swaps in that user's list.
        if (null == loginId
                || loginId.length() <= 0
                || (null != this.loginId && this.loginId.equals(loginId))
        ) {
            return;
        }

        this.comparator = new ThreadsComparator();
        this.context = context;
        this.loginId = loginId;
        this.list = new DeadList<ThreadsEntity>(context, "threads_index_list_" + loginId,
                THREADS_INDEX_LIST_MAX_SIZE, null);

        // reset every stored entity to "not publishing"
        for ( int i = 0; i < list.size(); i++ ) {
            // Right after init nothing can be in flight, so a stored status of 1 would otherwise
            // leave an entity looking stuck.
            list.getList().get(i).setStatus(0);
        }
    }

    /**
     * Requires init first, since list is null until then.
     */
    public List<ThreadsEntity> getList() {
        return this.list.getList();
    }

    /**
     * Set when an entity already in the list is published again. It only decides whether a
     * successful retry is counted, and every ending of an attempt clears it.
     */
    private boolean isRePublish = false;

    /**
     * Returns true when an attempt starts, not when it succeeds; the outcome arrives through
     * observers. Guards run in order: no network, another post in flight, then within 60 s of the
     * last success.
     */
    public synchronized boolean publish(ThreadsEntity entity) {
        boolean res = false;

        if (!NetUtil.isConnected(context)) {
            GmqTip.show(this.context, R.string.connect_failed);
        } else if (this.isPublishing) {
            GmqTip.show(this.context, "有一个帖子正在发布中，请稍后");
        } else if (System.currentTimeMillis() - lastPublishTime <= INTERVAL_PUBLISH) {
            GmqTip.show(context, "刚刚发布成功，请间隔一分钟后继续发布");
        } else {
            this.isPublishing = true;
            this.targetEntity = entity;

            // A known entity gets a fresh time, so the ascending sort moves it to the end. A new
            // one is added and announced through onCreate.
            if (this.list.getList().contains(entity)) {
                isRePublish = true;
                entity.setTime(System.currentTimeMillis());
            } else {
                this.list.add(entity);

                notifyCreate(entity);
            }
            Collections.sort(this.list.getList(), comparator);

            // mark as publishing
            targetEntity.setStatus(1);
            // Text-only when there are no file paths and the video path is null or blank;
            // otherwise the files are uploaded first.
            if (entity.getFilePathList().size() <= 0 && (null == entity.getVideoPath() || entity.getVideoPath().trim().equals(""))) {
                publishText();
            } else {
                publishAttachment();
            }

            res = true;
        }

        return res;
    }

    private void publishAttachment() {
        ArrayList<Uri> uris = getAttachmentUri(targetEntity);
        // Null means a local file has disappeared. The draft is dropped from the list and
        // observers get onDelete rather than a failure event.
        if (uris == null) {
            GmqTip.show(context, "帖子内容已被手动删除，请重新发帖");
            notifyDelete(this.targetEntity);
            this.isPublishing = false;
            isRePublish = false;
            return;
        }

        final int attachmentSize = uris.size();
        final JSONArray imageInfoArray = new JSONArray();
        // Integer share of 97 per file. For example, 3 files give 32 each, and index 1 at 50 of
        // 100 bytes reports 32*50/100 + 32*1 = 48.
        final int percentPerAttachment = 97 / attachmentSize;
        this.fileUploader = new FileUploader(this.context, "attachment", uris, new FileUploader.UploadCallback() {
            @Override
            public void onSuccess(int index, String key, String response) {
                canclUploadTimer();
                try {
                    // Uploads follow getAttachmentUri order, so for type 5 the last index is the
                    // video, whose response is stored as video info. Every other response,
                    // including the preview image's, is parsed into the image info array.
                    if (index == attachmentSize - 1 && targetEntity.getThreadsType() == 5) {
                        targetEntity.setVideoInfo(response);
                    } else {
                        imageInfoArray.put(new JSONObject(response));
                    }
                } catch (JSONException e) {
                    SwitchLogger.e(TAG, "图片信息生成出错");
                }
                // Only the final file's success triggers the text send. A parse error still
                // proceeds with whatever info was collected.
                if (index == attachmentSize - 1) {
                    targetEntity.setImagesInfo(imageInfoArray.toString());
                    publishText();
                }
            }

            @Override
            public void onProgress(int index, long current, long total) {
                // Each progress event restarts a one-minute watchdog. If no further progress or
                // success arrives in time, it cancels the upload and posts HANDLER_CANCL.
                canclUploadTimer();
                uploadCheckTimer = new Timer();
                uploadCheckTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        fileUploader.cancel();
                        handler.sendEmptyMessage(HANDLER_CANCL);
                    }
                }, INTERVAL_UPLOAD_CHECK);
                int percent = (int)(percentPerAttachment * current / total + percentPerAttachment * index);
                notifyProgress(targetEntity, percent);
            }

            @Override
            public void onFailed(int index, int code) {
                canclUploadTimer();
                GmqTip.show(context, "发帖失败~ 请重试!");
                SwitchLogger.e(TAG, "上传附件失败,code=" + code);
                notifyFailed(targetEntity);
            }

            @Override
            public void onCancel(int index) {
                // Only logs; failure after a watchdog cancel is reported through the handler
                // instead.
                SwitchLogger.e(TAG, "取消上传附件");
            }
        });
        this.fileUploader.execute();
    }

    private void canclUploadTimer() {
        if (uploadCheckTimer != null) {
            uploadCheckTimer.cancel();
        }
    }

    /**
     * Returns null if any listed file is missing, or for type 5 if the preview image or the video
     * is missing. Otherwise the URIs come in order: files, then preview, then video.
     */
    private ArrayList<Uri> getAttachmentUri(ThreadsEntity entity) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        int len = entity.getFilePathList().size();
        for (int i = 0; i < len; i++) {
            File file = new File(entity.getFilePathList().get(i));

            if (!file.exists()) {
                uris = null;
                return uris;
            }

            uris.add(Uri.fromFile(file));
        }

        if (targetEntity.getThreadsType() == 5) {
            File previewFile = new File(targetEntity.getVideoPreviewImgPath());
            if (!previewFile.exists()) {
                uris = null;
            } else {
                uris.add(Uri.fromFile(previewFile));
                File file = new File(targetEntity.getVideoPath());
                if (!file.exists()) {
                    uris = null;
                } else {
                    uris.add(Uri.fromFile(file));
                }
            }
        }
        return uris;
    }


    private void publishText() {
        ThreadsModel.getInstance().sendAddThreads(context, this.targetEntity, new PostCommonCallbacks.ThreadsAddCallback() {
            @Override
            public void onThreadsSuccess(int coins, TextItemEntity  topicFollowItemEntity) {
                if (coins != 0) {
                    GmqTip.show(context, "发帖成功，获得" + coins + "积分！");
                } else {
                    GmqTip.show(context, R.string.tips_post_succ);
                }
                int length = targetEntity.getAtFriendsList() == null ? 0 : targetEntity.getAtFriendsList().size();
                postAtFriendsMta( length );
                postNewMta(targetEntity);
                // Removes the draft and its files without an onDelete event; observers learn the
                // outcome through onSuccess. Setting lastPublishTime below starts the one-minute
                // cooldown.
                deleteInternal();
                notifySuccess(targetEntity, topicFollowItemEntity);
                isPublishing = false;
                lastPublishTime = System.currentTimeMillis();
                if (isRePublish) {
                    MtaNewCfg.count(context, "v330_postrepeat_successtime");
                    isRePublish = false;
                }
            }

            @Override
            public void onThreadsFail(int ret) {
                SwitchLogger.e(TAG, "发布帖子失败，ret =" + ret);
                // For ret 188 the draft is deleted with onDelete and both flags are cleared, with
                // no failure event and no cooldown.
                if (ret == 188) {
                    delete(targetEntity);
                    GmqTip.show(context, "帖子发布成功，请刷新列表查看");
                    isPublishing = false;
                    isRePublish = false;
                } else {
                    // Negative codes get a network tip, others a tip chosen by ret. notifyFailed
                    // keeps the draft in the list with status 0 so it can be retried.
                    if (ret < 0) {
                        GmqTip.show(context, R.string.tips_post_network_fail);
                    } else {
                        GmqTip.showWithRet(context, ret);
                    }
                    notifyFailed(targetEntity);
                }
            }
        });
    }

    private void deleteFile(ThreadsEntity entity) {
        // Skips deletion entirely when the SD card isn't ready.
        if ( ! FileUtil.isSDCardReady()  ) {
            return;
        }

        ArrayList<String> deleteList = new ArrayList<String>();
        if (entity.getFilePathList() != null) {
            deleteList.addAll(entity.getFilePathList());
        }
        // Type 5 entities also own the video file and its preview image.
        if (entity.getThreadsType() == 5) {
            deleteList.add(entity.getVideoPath());
            deleteList.add(entity.getVideoPreviewImgPath());
        }

        if (deleteList.size() > 0) {
            for ( int i = 0; i < deleteList.size(); i++ ) {
                File file = new File(deleteList.get(i));
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
        }
    }

    private void notifySuccess(ThreadsEntity entity, TextItemEntity  topicFollowItemEntity) {
        for (int i = 0; i < this.observerList.size(); i++) {
            this.observerList.get(i).onSuccess(entity.getId(), topicFollowItemEntity);
        }
    }

    private void notifyProgress(ThreadsEntity entity, int percent) {
        entity.setProgress(percent);
        for ( int i = 0; i < this.observerList.size(); i++ ) {
            this.observerList.get(i).onProgress(entity.getId(), percent);
        }
    }

    private void notifyFailed(ThreadsEntity entity) {
        // Clears both flags and the status so the next publish passes the in-flight guard;
        // lastPublishTime is left untouched.
        isPublishing = false;
        isRePublish = false;
        entity.setStatus(0);
        for ( int i = 0; i < this.observerList.size(); i++ ) {
            this.observerList.get(i).onFailed(entity.getId());
        }
    }

    private void notifyDelete(ThreadsEntity entity) {
        this.list.remove(entity);
        for ( int i = 0; i < this.observerList.size(); i++ ) {
            this.observerList.get(i).onDelete(entity);
        }
    }

    private void notifyCreate(ThreadsEntity entity) {
        for ( int i = 0; i < this.observerList.size(); i++ ) {
            this.observerList.get(i).onCreate(entity);
        }
    }

    private void postAtFriendsMta(int size) {
        if (size != 0) {
            // Counted only when friends were tagged, with the count in the label; for example, 3
            // friends give v190_at_3.
            MtaNewCfg.count(context, "v190_at_friend_post", "v190_at_" + size);
        }
    }

    private void postNewMta(ThreadsEntity entity) {
        if (entity != null) {
            Properties prop = new Properties();
            String threadsFromMta = "";
            SwitchLogger.d(TAG, TAG + " threadsFrom=" + entity.getFrom());
            // From values other than 1 to 3 leave the from label empty; value 1 also counts an
            // extra event.
            switch (entity.getFrom()) {
                case 1:
                    MtaNewCfg.count(context, "v190_guimi_postSuc_pv");
                    threadsFromMta = "homepage";
                    break;
                case 2:
                    threadsFromMta = "topic";
                    break;
                case 3:
                    threadsFromMta = "tiezhi";
                    break;
            }

            String postType = "normal";
            // Types outside 2 to 5 keep the normal label.
            switch (entity.getThreadsType()) {
                case 2:
                    postType = "normal";
                    break;
                case 3:
                    postType = "vote";
                    break;
                case 4:
                    postType = "picture";
                    break;
                case 5:
                    postType = "video";
                    break;
            }
            prop.put("type", postType);
            prop.put("from", threadsFromMta);

            MtaNewCfg.count(context, "v310_write_all", "post");
            MtaNewCfg.count(context, "v180_post_all");
            MtaNewCfg.count(context, "v180_post_gentie");
            MtaNewCfg.count(context, "v180_post", prop);

        }
    }

    /**
     * Removes the local files first, then drops the entry and sends onDelete.
     */
    public void delete(ThreadsEntity entity) {
        deleteFile(entity);
        notifyDelete(entity);
    }

    private void deleteInternal() {
        this.list.remove(this.targetEntity);
        deleteFile(this.targetEntity);
    }

    /**
     * No duplicate check, so a listener added twice gets each event twice, and unregister removes
     * only one occurrence.
     */
    public void register(PublishCenter.IObserver listener) {
        this.observerList.add(listener);
    }

    public void unregister(PublishCenter.IObserver listener) {
        this.observerList.remove(listener);
    }

    /**
     * Drops the singleton, so the next getInstance builds a fresh one with no login, list or
     * observers.
     */
    public static synchronized void clean() {
        if (null != instance) {
            instance = null;
        }
    }
}
