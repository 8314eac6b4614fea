/*
 * Sends a request to join a group, attaching either a picture or a recorded voice clip. A picture
 * is compressed by PostCommonPictureWall, uploaded by FileUploader, and its returned name is kept
 * as "/" + name. A voice file is uploaded as it is. The kept path is then sent to group_join.json
 * as a GET together with auth, pauth, groupId and, when positive, from. The kept remote paths let
 * a later call skip the upload. A loading dialog is shown at each stage and cancelled when a stage
 * fails or the server answers.
 */
package com.obrabex.apps.guimiquan.group.join;

import android.app.Activity;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.FileUploader;
import com.obrabex.apps.guimiquan.common.LocalPicMgr;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.post.common.PostCommonPictureWall;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupJoinLogic {

    private static final String TAG = "GroupJoinLogic";

    /**
     * onSucc receives true only when the server's data.joinCheck equals 1. onFail receives -1001
     * with a local message when compression or upload fails, or else the server's errCode and msg.
     */
    public interface Callback {
        public void onSucc(boolean joinCheck);

        public void onFail(int errType, String err);
    }

    private Activity _activity;
    private String _groupId;

    /**
     * Holds the server-relative path of the last uploaded picture, or null until an upload
     * succeeds. submitPicturePath clears it before a new upload, so a failed upload leaves nothing
     * stale behind.
     */
    private String _remotePictureUrl = null;
    private String _remoteAudioPath;

    /**
     * Stays -1 unless the constructor sets it; only values above 0 are sent as the "from"
     * parameter.
     */
    private int _from = -1;

    public GroupJoinLogic(Activity activity, String groupId, int from) {
        _activity = activity;
        _groupId = groupId;
        _from = from;
    }

    /**
     * With forceUpdate false and a cached URL, the compress and upload steps are skipped. For
     * example, after a join request fails, calling again with forceUpdate false resends the same
     * "/name" path.
     */
    public void submitPicturePath(String path, boolean forceUpdate, final Callback callback) {
        if ((!forceUpdate) && _remotePictureUrl != null) {
            submitPictureUrl(_remotePictureUrl, callback);
            return;
        }

        _remotePictureUrl = null;

        GmqLoadingDialog.create(_activity, _activity.getString(R.string.please_wait));
        PostCommonPictureWall postCommonPictureWall = new PostCommonPictureWall(_activity, new PostCommonPictureWall.Callback() {

            @Override
            public void onSuccess(final File file) {
                SwitchLogger.d(TAG, "Compress with File = " + file.getAbsolutePath());
                GmqLoadingDialog.create(_activity, _activity.getString(R.string.please_wait));
                FileUploader fileUploader = new FileUploader(_activity, "chat", file, new FileUploader.UploadCallback() {

                    @Override
                    public void onSuccess(int id, String name, String url) {
                        // The path is cached before the join request, so a retry can reuse it even
                        // if the join itself fails.
                        _remotePictureUrl = "/" + name;
                        submitPictureUrl(_remotePictureUrl, callback);
                        // The compressed file handed back by the compressor is deleted through
                        // LocalPicMgr once its remote name is known; the join request has already
                        // been started by then.
                        LocalPicMgr.instance().deleteFileAfterUsed(_activity, file.getPath());
                    }

                    @Override
                    public void onFailed(int id, int errcode) {
                        GmqLoadingDialog.cancel();
                        if (null != callback) {
                            callback.onFail(-1001, "上传失败;code=" + errcode);
                        }
                    }

                    @Override
                    public void onProgress(int id, double progress) {

                    }

                    @Override
                    public void onCancel(int id) {

                    }
                });
                fileUploader.execute();
            }

            @Override
            public void onFail() {
                SwitchLogger.d(TAG, "Compress fail");
                GmqLoadingDialog.cancel();
                if (null != callback) {
                    callback.onFail(-1001, "图片过大，无法上传");
                }
            }

        });

        // compressPic takes a list, so the single path is wrapped in one.
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(path);
        postCommonPictureWall.compressPic(_activity, paths);
    }

    private void submitPictureUrl(String pictureUrl, final Callback callback) {
        GmqLoadingDialog.create(_activity, _activity.getString(R.string.please_wait));

        HashMap<String, String> params = getPulicParams();
        params.put("image", pictureUrl);
        if (_from > 0) {
            params.put("from", "" + _from);
        }

        NHttpRequestHelper<Integer> helper = new NHttpRequestHelper<Integer>(_activity, new NHttpRequestHelper.Callback<Integer>() {

            @Override
            public void onSuccess(Integer result) {
                GmqLoadingDialog.cancel();
                if (callback != null) {
                    // A result of 1 gives true. Any other value gives false, including the 0 that
                    // doParse returns when "data" is missing.
                    callback.onSucc(1 == result);
                }
            }

            @Override
            public Integer doParse(JSONObject response) throws JSONException {
                // If "data" is present but has no int "joinCheck", org.json's getInt throws
                // JSONException instead of returning 0.
                if (response != null && response.has("data")) {
                    return response.getJSONObject("data").getInt("joinCheck");
                }
                return 0;
            }

            @Override
            public void onError(int errCode, JSONObject response) {
                GmqLoadingDialog.cancel();
                if (callback != null) {
                    String msg = "";
                    if (response != null) {
                        // msg stays empty when the response is null or has no "msg" field.
                        msg = response.optString("msg", "");
                    }
                    callback.onFail(errCode, msg);
                }
            }       
        });
        helper.startGetting("/mobi/v6/group/group_join.json", params);
    }

    /**
     * Builds a new map on every call, so the media parameters added by callers never leak between
     * requests. It reads the current account from LoginBusiness, so the user must be logged in; a
     * null account would throw NullPointerException here.
     */
    private HashMap<String, String> getPulicParams() {
        HashMap<String, String> map = new HashMap<String, String>();

        Account account = LoginBusiness.getInstance().getAccount();
        map.put("auth", account.getAuth());
        map.put("pauth", account.getPauth());
        map.put("groupId", _groupId);
        return map;
    }

    /**
     * When isDefaultFilePath is false and a remote path is cached, the upload is skipped. When it
     * is true, the file is always uploaded again and the cache is replaced.
     */
    public void submitAudioPath(String workSamplePath,final long duration,boolean isDefaultFilePath, final Callback callback) {
        if((!isDefaultFilePath) && _remoteAudioPath != null){
            submitAudioUrl(_remoteAudioPath, duration,callback);
            return;
        }

        _remoteAudioPath = null;

        GmqLoadingDialog.create(_activity, _activity.getString(R.string.audio_uploading));
        // Unlike pictures, audio is uploaded without compression, and the local file is not
        // deleted afterwards.
        FileUploader fileUploader = new FileUploader(_activity, "chat",new File(workSamplePath), new FileUploader.UploadCallback() {

            @Override
            public void onSuccess(int id, String name, String url) {
                _remoteAudioPath = "/" + name;
                submitAudioUrl(_remoteAudioPath, duration, callback);
            }

            @Override
            public void onFailed(int id, int errcode) {
                GmqLoadingDialog.cancel();
                if (null != callback) {
                    callback.onFail(-1001, "上传失败;code=" + errcode);
                }
            }

            @Override
            public void onProgress(int id, double progress) {

            }

            @Override
            public void onCancel(int id) {

            }
        });
        fileUploader.execute();
    }

    private void submitAudioUrl(String audio,long duration, final Callback callback) {
        GmqLoadingDialog.create(_activity, _activity.getString(R.string.audio_uploading));

        HashMap<String, String> params = getPulicParams();
        params.put("voice", audio);
        // The duration is sent unchanged as its decimal string; for example, 12000 becomes
        // "12000".
        params.put("voiceLength", duration+"");
        if (_from > 0) {
            params.put("from", "" + _from);
        }

        NHttpRequestHelper<Integer> helper = new NHttpRequestHelper<Integer>(_activity,
                new NHttpRequestHelper.Callback<Integer>() {

                    @Override
                    public void onSuccess(Integer result) {
                        GmqLoadingDialog.cancel();
                        if (callback != null) {
                            callback.onSucc(1 == result);
                        }
                    }

                    @Override
                    public Integer doParse(JSONObject response)
                            throws JSONException {
                        if (response != null && response.has("data")) {
                            return response.getJSONObject("data").getInt(
                                    "joinCheck");
                        }
                        return 0;
                    }

                    @Override
                    public void onError(int errCode, JSONObject response) {
                        GmqLoadingDialog.cancel();
                        if (callback != null) {
                            String msg = "";
                            if (response != null) {
                                msg = response.optString("msg", "");
                            }
                            callback.onFail(errCode, msg);
                        }
                    }
                });
        // Uses the same endpoint and response handling as submitPictureUrl; only the media
        // parameters differ.
        helper.startGetting("/mobi/v6/group/group_join.json", params);
    }

}
