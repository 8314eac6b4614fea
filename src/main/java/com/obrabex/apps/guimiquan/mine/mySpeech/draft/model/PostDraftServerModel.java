/*
 * Calls the draft endpoints through NHttpRequestHelper to list drafts page by page and to create,
 * edit and delete them. It also uploads the local images a draft refers to before its content is
 * sent. uploadAttachments drops image items whose local file is gone, uploads the remaining local
 * files through PostDraftAttachmentsUploader, and rewrites the matching "body" items with the
 * returned URL and size. It reports once, through a Handler, after every draft in the batch has
 * finished. The static context and the generate*Params helpers are also used by
 * PostDraftNotSyncModel for its blocking requests.
 */
package com.obrabex.apps.guimiquan.mine.mySpeech.draft.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.GmqApplication;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.publish.PublishUtil;
import com.obrabex.apps.guimiquan.util.JsonUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostDraftServerModel {

    /**
     * Read once when the class is first loaded; later changes to GmqApplication.applicationContext
     * are not seen here.
     */
    static Context context = GmqApplication.applicationContext;

    /**
     * Paging state shared with the caller. track is sent with each request and replaced by the
     * response's value, so the same instance must be passed in for the next page.
     */
    public static class RequestDraftsStatusEntity {
        public String track;
        public boolean hasMore;
    }

    public interface RequestCallback {
        void onSucc(List<PostDraftEntity> pinfoList);
        void onFail();
    }

    public static void requestDrafts(Context context, final RequestDraftsStatusEntity requestStatus, final RequestCallback callback) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("track", requestStatus.track);
        params.put("auth", LoginBusiness.getInstance().getAccount().getAuth());
        NHttpRequestHelper<List<PostDraftEntity>> httpHelper = new NHttpRequestHelper<List<PostDraftEntity>>(context, new NHttpRequestHelper.Callback<List<PostDraftEntity>>() {

            @Override
            public void onSuccess(List<PostDraftEntity> t) {
                callback.onSucc(t);
            }

            @Override
            public void onError(int errorCode, JSONObject errorJson) {
                callback.onFail();
            }

            @Override
            public List<PostDraftEntity> doParse(JSONObject jsonObject) throws JSONException {
                JSONObject data = jsonObject.getJSONObject("data");
                // A missing "track" becomes an empty string, but a missing "hasMore" throws and
                // fails the parse. Any non-zero value counts as more pages.
                requestStatus.track = data.optString("track");
                requestStatus.hasMore = data.getInt("hasMore") != 0;
                return PostDraftEntity.parseList(data.getJSONArray("items"));
            }

        });
        httpHelper.startGetting("/mobi/v6/draft/article_list.json", params);
    }

    /**
     * The server URL and byte size for one uploaded image, keyed by that image's index among the
     * img items.
     */
    private static class ReplacePathHolder {
        String url;
        int size;
    }

    /**
     * Wraps the single draft in a one-item list, so the batch rules below apply to it unchanged.
     */
    public static void uploadAttachments(PostDraftEntity postDraftEntity, final UploadProgressCallback progressCallback, final UploadAttachmentCallback callback) {
        List<PostDraftEntity> uploadList = new ArrayList<PostDraftEntity>();
        uploadList.add(postDraftEntity);
        uploadAttachments(uploadList, progressCallback, callback);
    }

    public static void uploadAttachments(final List<PostDraftEntity> uploadList, final UploadProgressCallback progressCallback, final UploadAttachmentCallback callback) {

        final List<PostDraftEntity> failList = new ArrayList<PostDraftEntity>();

        // 所有草稿的附件都上传结束后回调，有失败则回调onFail，否则回调onSucc
        final Handler handler = new Handler() {

            private int finishCnt = 0;//完成上传的草稿数，无论成功失败都计数
            public int failCnt = 0;

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // what 2 is sent by onFail and what 1 by onFinish. Both raise finishCnt, so the
                // final callback fires once the count reaches the batch size. For example, with 3
                // drafts where one fails, the third message reports onFail. An empty uploadList
                // sends no message, so no callback fires.
                if (msg.what == 2) {
                    failCnt++;
                }
                finishCnt++;
                if (finishCnt >= uploadList.size()) {
                    //只要uploadList中有部分草稿失败，就算上传失败
                    if (failCnt > 0) {
                        SwitchLogger.d("PostDraftNotSyncModel", "uploadAttachments fail: ");
                        callback.onFail(failList);
                    } else {
                        SwitchLogger.d("PostDraftNotSyncModel", "uploadAttachments succ: ");
                        callback.onSucc();
                    }
                }

            }
        };
        //逐个上传草稿
        for (final PostDraftEntity item : uploadList) {
            // Keeps every non-image item and every image that is not an SD card path. An SD card
            // image is kept only if its file, with the prefix removed, exists. The result is
            // stored back before the images are indexed, so the indexes match the filtered body.
            String contentJson = PostDraftEntity.filterNotExistImgList(item.getContentJson(), new PostDraftEntity.ParseImgListCallback() {

                @Override
                public void onGetItem(JSONObject json, JSONArray resultLs) throws JSONException {
                    if (json.getString("type").equals("img")) {
                        String filename = JsonUtil.getString(json,"filename");
                        if (!PublishUtil.isSDCardPath(filename)) {
                            resultLs.put(json);//如果是服务器路径则不用上传
                        } else {
                            if (new File(PublishUtil.removeFilePrefix(filename)).exists()) {
                                resultLs.put(json);
                            }//文件不存在，就过滤
                        }
                    } else {
                        resultLs.put(json);
                    }
                }
            });
            SwitchLogger.d("PostDraftNotSyncModel", String.format("uploadAttachments: filter not exist path, contentJson:%s", contentJson));

            item.setContentJson(contentJson);


            final Map<String, Integer> localPathMapImgIndex = new HashMap<String, Integer>();//图片路径在body中的位置，顺着图片数组寻找
            final Map<Integer, ReplacePathHolder> imgIndexMapUrlHolder = new HashMap<Integer, ReplacePathHolder>();//图片的新路径，用json对象装起来
            //获取body中，img标签中的文件路径
            List<String> imgList = item.getImgList();
            //不用按照图片循序来上传，因为获取出来的有可能是服务器路径
            for (int i = 0; i < imgList.size(); ++i) {
                String imgPath = imgList.get(i);
                SwitchLogger.d("PostDraftNotSyncModel", String.format("uploadAttachments: imgList, img:%s", imgPath));
                // Only existing local files are mapped, keyed by the path without its prefix. For
                // example, body [text, img A(sd), img http, img B(sd)] gives {A:0, B:2}. If two
                // images share a path, only the later index is kept.
                if (PublishUtil.isSDCardPath(imgPath)) {
                    if (new File(PublishUtil.removeFilePrefix(imgPath)).exists()) {
                        localPathMapImgIndex.put(PublishUtil.removeFilePrefix(imgPath), i);
                    }
                }
            }

            // The keys go in HashMap order, which is why the uploader returns each local path with
            // its result instead of relying on the upload order.
            PostDraftAttachmentsUploader.uploadAttachment(context, new ArrayList<String>(localPathMapImgIndex.keySet()), new PostDraftAttachmentsUploader.UploadCallback() {

                @Override
                public void onProgress(int progress) {
                    if (progressCallback != null) {
                        progressCallback.onProgress(progress);
                    }
                }

                @Override
                public void onOnePicSucc(String localPath, String url, int size) {
                    ReplacePathHolder replacePathHolder = new ReplacePathHolder();
                    replacePathHolder.url = url;
                    replacePathHolder.size = size;
                    // The local path echoed back finds this image's index, so the URL lands on the
                    // right body item whatever order the uploads ran in.
                    imgIndexMapUrlHolder.put(localPathMapImgIndex.get(localPath), replacePathHolder);
                }

                @Override
                public void onFinish() {
                    // onFinish also arrives when the draft has no local images, so such a draft
                    // counts as a success with its body unchanged.
                    item.setContentJson(replacePathWithUrl(imgIndexMapUrlHolder, item.getContentJson()));
                    SwitchLogger.d("PostDraftNotSyncModel", String.format("onFinish: replace path with url, contentJson:%s", item.getContentJson()));
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onFail() {
                    // Only the failure count and failList mark this draft, and its content keeps
                    // its local paths.
                    handler.sendEmptyMessage(2);

                    failList.add(item);
                }
            });

        }
    }

    /**
     * Walks the body, counting img items in the same order as getImgList, and sets "filename" and
     * "size" on each counted index that has a holder. With {0:h1, 2:h2}, the first and third
     * images are rewritten. On a JSON error the original string is returned.
     */
    private static String replacePathWithUrl(Map<Integer, ReplacePathHolder> imgIndexMapUrl, String contentJson) {
        try {
            JSONObject contentObject = new JSONObject(contentJson);
            JSONArray oldLs = contentObject.getJSONArray("body");

            int imgIndex = 0;
            for (int i = 0; i < oldLs.length(); i++) {
                JSONObject object = oldLs.getJSONObject(i);
                if (object.getString("type").equals("img")) {
                    ReplacePathHolder replacePathHolder = imgIndexMapUrl.get(imgIndex);
                    if (replacePathHolder != null) {
                        object.put("filename", replacePathHolder.url);
                        object.put("size", replacePathHolder.size);
                    }
                    imgIndex++;
                }
            }

            return contentObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return contentJson;
    }

    public static interface UploadProgressCallback {
        void onProgress(int progress);
    }

    public static interface UploadCallback {
        void onFinished(PostDraftEntity item);
        void onFail();
    }

    public static interface UploadAttachmentCallback {
        void onSucc();
        void onFail(List<PostDraftEntity> failList);
    }

    /**
     * A draft with a non-zero createTime is edited, and otherwise it is created.
     */
    public static void uploadDrafts(Context context, final PostDraftEntity item, final UploadCallback callback) {

        boolean isCreated = item.isCreated();
        if (isCreated) {
            editDraft(context, item, callback);
        } else {
            createDraft(context, item, callback);
        }
    }

    /**
     * @param item 并未上传该草稿，因为需要重试机制，所以有可能草稿箱中已存储
     */
    private static void createDraft(Context context, final PostDraftEntity item, final UploadCallback callback) {
        Map<String, String> params = generateCreateDraftParams(item);
        NHttpRequestHelper<String> httpHelper = new NHttpRequestHelper<String>(context, new NHttpRequestHelper.Callback<String>() {

            @Override
            public void onSuccess(String t) {
                // The new id from data.tid is set on the same entity before onFinished, so the
                // caller receives it on the object it passed in.
                item.setId(t);
                callback.onFinished(item);
            }

            @Override
            public void onError(int errorCode, JSONObject errorJson) {
                callback.onFail();
            }

            @Override
            public String doParse(JSONObject jsonObject) throws JSONException {
                JSONObject dataObject = jsonObject.getJSONObject("data");
                return dataObject.getString("tid");
            }

        });

        httpHelper.startGetting("/mobi/v6/draft/article_add.json", params);
    }

    /**
     * Create requests carry the topic but no id or version.
     */
    static Map<String, String> generateCreateDraftParams(PostDraftEntity item) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", LoginBusiness.getInstance().getAccount().getAuth());
        params.put("content", item.getContentJson());
        params.put("topicName", item.getTopicName());
        params.put("topicId", item.getTopicId());
        return params;
    }

    private static void editDraft(Context context, final PostDraftEntity item, final UploadCallback callback) {
        Map<String, String> params = generateEditDraftParams(item);
        NHttpRequestHelper<Object> httpHelper = new NHttpRequestHelper<Object>(context, new NHttpRequestHelper.Callback<Object>() {

            @Override
            public void onSuccess(Object t) {
                callback.onFinished(item);
            }

            @Override
            public void onError(int errorCode, JSONObject errorJson) {
                callback.onFail();
            }

            @Override
            public Object doParse(JSONObject jsonObject) throws JSONException {
                // Nothing is read from the response, so onSuccess receives null.
                return null;
            }

        });

        httpHelper.startGetting("/mobi/v6/draft/article_edit.json", params);
    }

    static Map<String, String> generateEditDraftParams(PostDraftEntity item) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", LoginBusiness.getInstance().getAccount().getAuth());
        params.put("content", item.getContentJson());
        params.put("id", item.getId());
        // Sends the stored version plus one; for example, version 3 sends "4".
        params.put("version", String.valueOf(item.getVersion()+1));
        return params;
    }

    public static interface DeleteCallback {
        void onFinish();
        void onFail();
    }

    /**
     * deleteCallback may be null, and both outcomes check for it before calling.
     */
    public static void deleteDraft(Context context, final String draftId, final DeleteCallback deleteCallback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", LoginBusiness.getInstance().getAccount().getAuth());
        params.put("id", draftId);

        NHttpRequestHelper<Object> httpHelper = new NHttpRequestHelper<Object>(context, new NHttpRequestHelper.Callback<Object>() {

            @Override
            public void onSuccess(Object t) {
                if (deleteCallback != null)
                    deleteCallback.onFinish();
            }

            @Override
            public void onError(int errorCode, JSONObject errorJson) {
                if (deleteCallback != null)
                    deleteCallback.onFail();
            }

            @Override
            public Object doParse(JSONObject jsonObject) throws JSONException {
                return null;
            }

        });

        httpHelper.startGetting("/mobi/v6/draft/article_del.json", params);
    }
}
