/*
 * Drives the article editor: a title field plus a body field in which images sit as
 * [img]name[/img] markers inside the text. The body is converted to and from a JSON document with
 * a title and a body array of txt and img entries. getContentString turns a loaded draft into
 * marker text, and getJSONContent parses the editor text back, reusing stored entries for network
 * images kept in networkImgJsonMap. Sending and saving a draft both run getCompressData on a
 * worker thread, which copies GIFs and recompresses other local images into the directory from
 * LocalPicMgr; previewing uses the uncompressed JSON. The host calls in through the IPublishEdit
 * methods, and isAbleToFinished records that the screen may close without prompting.
 */
package com.obrabex.apps.guimiquan.publish.article;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseFragment;
import com.obrabex.apps.guimiquan.GmqApplication;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.BitmapHelper;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.LocalPicMgr;
import com.obrabex.apps.guimiquan.common.adapter.RenderEntity;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.dialog.ProgressDialogWithTips;
import com.obrabex.apps.guimiquan.mine.mySpeech.draft.model.PostDraftEntity;
import com.obrabex.apps.guimiquan.mine.mySpeech.draft.model.PostDraftNotSyncModel;
import com.obrabex.apps.guimiquan.mine.mySpeech.draft.model.PostDraftPageStatusModel;
import com.obrabex.apps.guimiquan.mine.mySpeech.draft.model.PostDraftServerModel;
import com.obrabex.apps.guimiquan.photowall.PhotoWallHelper;
import com.obrabex.apps.guimiquan.publish.PublishEditActivity;
import com.obrabex.apps.guimiquan.publish.PublishUtil;
import com.obrabex.apps.guimiquan.publish.entity.DetailGifRenderEntity;
import com.obrabex.apps.guimiquan.publish.entity.DetailImgRenderEntity;
import com.obrabex.apps.guimiquan.publish.entity.DetailLongImgRenderEntity;
import com.obrabex.apps.guimiquan.publish.entity.DetailStringRenderEntity;
import com.obrabex.apps.guimiquan.publish.entity.DetailTitleRenderEntity;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.threads.common.PublishDisplayUtil;
import com.obrabex.apps.guimiquan.threads.common.ThreadsEntity;
import com.obrabex.apps.guimiquan.threads.text.ThreadsIndexLogic;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishArticleEditFragment extends BaseFragment implements PublishEditActivity.IPublishEdit {
    private View view;
    private PublishArticleTitleEditText titleEditText;
    private PublishArticleEditText contentEditText;
    private ImageView addPicImageView;
    private LoginBusiness loginBusiness;
    /**
     * Read in initData from the arguments under the key "publishArticleExtra"; it must be supplied
     * before onActivityCreated runs, since initData and setupView read its fields directly.
     */
    private PublishArticleExtraEntity extrasEntity;
    private SpannableString hintSpannableString;
    private SwitchExecuteListener switchExecuteListener;
    /**
     * Marker text built from extrasEntity.content. It stays null when the draft has no content or
     * its JSON fails to parse, and setupView then leaves the body empty.
     */
    private String initContentString;
    private ImageView hideKeyboardImageView;
    private LinearLayout optionLayout;
    /**
     * Notified by emptyTextWatcher only when the two fields together change between empty and
     * non-empty.
     */
    private ContentEmptyListener contentEmptyListner;
    /**
     * Set after a successful commit or by shutDown; once true, onFinish returns false and no
     * save-draft prompt is shown.
     */
    private boolean isAbleToFinished = false;
    /**
     * Created on the first send and reused by later sends; its fields are overwritten each time.
     */
    private ThreadsEntity postEntity;
    /**
     * The JSON built by the latest onSend; isStringTooShort reads it.
     */
    private JSONObject postJson;
    /**
     * Keyed by the filename inside an [img] marker. getContentString fills it only for images that
     * are not SD-card paths, and getJSONContent reads it to restore their width, height, flags and
     * size, which cannot be measured from a local file. A marker whose name is neither an SD-card
     * path nor a key here is dropped from the JSON.
     */
    private Map<String, JSONObject> networkImgJsonMap = new HashMap<String, JSONObject>();
    /**
     * Texts for the save-draft dialog shown on exit and before a switch; setExitTip can replace
     * them.
     */
    private PublishArticleEditExitTip exitTip = new PublishArticleEditExitTip("是否保存草稿？",
                                                                              "保存草稿", 
                                                                              "不保存");
    
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.publish_article_edit_fragment, container, false);
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ReportClient.report(getActivity(), "threads_article_edt_pv"); // 打开文章编辑页面统计
        // Order matters: initData needs the arguments and builds the hint, initView finds the
        // widgets, and setupView then uses both.
        initData();
        initView();
        setupView();
    }

    private void initData() {
        loginBusiness = LoginBusiness.getInstance();
        extrasEntity = (PublishArticleExtraEntity)getArguments().getSerializable("publishArticleExtra");
        
        initeContentString();
        
        // The hint ends in a literal "[img]"; the span covers the characters from the first '[' to
        // the end, so they are drawn as the hint picture instead of as text.
        hintSpannableString = new SpannableString("请输入正文，支持图片和文字交叉排版~\n[img]");
        ImageSpan imageSpan = new ImageSpan(getActivity(), R.drawable.publish_article_hint_img);
        hintSpannableString.setSpan(imageSpan, 
                                    hintSpannableString.toString().indexOf('['), 
                                    hintSpannableString.toString().length(), 
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void initeContentString() {
        if (extrasEntity.content == null) {
            return;
        }
        try {
            initContentString = getContentString(new JSONObject(extrasEntity.content));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    private void initView() {
        titleEditText = (PublishArticleTitleEditText)view.findViewById(R.id.editTitle);
        contentEditText = (PublishArticleEditText)view.findViewById(R.id.editContent);
        addPicImageView = (ImageView)view.findViewById(R.id.addPic);
        hideKeyboardImageView = (ImageView)view.findViewById(R.id.hide_keyboard);
        optionLayout = (LinearLayout)view.findViewById(R.id.option_bar);
    }
    
    private void setupView() {
        // The title is filled before the text watchers are attached further down, so setting it
        // from the draft fires no empty or non-empty callback; the body's setTextAndParse also
        // runs before its watcher is added.
        titleEditText.setText(extrasEntity.title == null? "" : extrasEntity.title);
        titleEditText.setOnEditorActionListener(editorActionListener);
        if (!TextUtils.isEmpty(initContentString)) {
            // The loading dialog is created only if one is not already showing.
            if (!GmqLoadingDialog.isDialogShowing()) {
                GmqLoadingDialog.create(getActivity(), "正在处理图片...");
            }
            contentEditText.setTextAndParse(initContentString);
        }
        titleEditText.addTextChangedListener(emptyTextWatcher);
        contentEditText.addTextChangedListener(emptyTextWatcher);
        addPicImageView.setOnClickListener(clickListener);
        
        contentEditText.setHint(hintSpannableString);
        hideKeyboardImageView.setOnClickListener(clickListener);
        optionLayout.setOnClickListener(clickListener);
    }
    
    /**
     * Returns true for Enter key events so they are reported as handled; every other action
     * returns false and keeps its default handling.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
            {
                return true;
            }
            return false;  
        }
    };
    /**
     * optionLayout also receives this listener, but its id matches neither case, so its clicks
     * trigger nothing here.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.addPic:
                    onAddPic();
                    break;
                case R.id.hide_keyboard:
                    onHideKeyboard();
                    break;
            }
        }
    };
    
    /**
     * Images go only into the focused body field; with the title focused the click is ignored. The
     * picker is limited to what remains of the 50-image cap: with 47 markers in the body selectNum
     * is 3, and with 50 it is 0, so a tip is shown instead.
     */
    private void onAddPic() {
        if (!contentEditText.isFocused()) {
            return;
        }
        
        int selectNum = 50 - getCurrentPicNum();
                
        if (selectNum < 1) {
            GmqTip.show(getActivity(), "最多上传50张图片~");
            return;
        }
        
        PhotoWallHelper.openPhotowall(getActivity(), selectNum);
    }
    
    /**
     * Hides the soft keyboard for whichever view has focus; with no focused view nothing happens.
     */
    private void onHideKeyboard() {
        View currentFocusView = getActivity().getCurrentFocus();
        if (currentFocusView != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
        }
    }
    
    /**
     * Checks run in order (login, network, non-blank title) and each failure shows a tip and
     * stops. The JSON is then built, and the body must hold at least five non-blank text
     * characters. Image compression runs off the main thread and only its success path submits the
     * post; isAbleToFinished becomes true only after the commit reports success.
     */
    @Override
    public void onSend() {
        if (!loginBusiness.isLogon()) {
            Tip.show(getActivity(), R.string.post_need_login);            
            return;
        }
        
        if (!NetUtil.isConnected(getActivity())) {
            Tip.show(getActivity(), R.string.network_unavailable);
            return;
        }
        
        if (TextUtils.isEmpty(titleEditText.getText().toString().trim())) {
            Tip.show(getActivity(), "请编辑文章标题");
            return;
        }
        
        if (this.postEntity == null) {
            this.postEntity = new ThreadsEntity();
        }
        
        try {
            this.postJson = getJSONContent(contentEditText.getText().toString(),
                                           titleEditText.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        try {
            // Depends on postJson built in the step above.
            if (isStringTooShort()) {
                GmqTip.show(getActivity(), "正文不少于5个字");
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        postEntity.setId(extrasEntity.id);
        postEntity.setTopicId(extrasEntity.topicId);
        postEntity.setTopicTitle(extrasEntity.topicName);
        postEntity.setThreadsType(6);
        postEntity.setTime(System.currentTimeMillis());
        postEntity.setStatus(1);
        postEntity.setFrom(extrasEntity.from);
        
        // Closed again in both callbacks of asyncObtainCompressMsg.
        GmqLoadingDialog.create(getActivity(), "正在处理图片...");
        asyncObtainCompressMsg(getActivity(), postJson, new CompressMsgCallback() {
            @Override
            public void onSucc(CompressMsg compressMsg) {
                GmqLoadingDialog.cancel();
                postEntity.setPostContent(compressMsg.contentJSON.toString());
                postEntity.setFilePathList(compressMsg.compressImgList);
                PostDraftPageStatusModel.setNeedRefresh(true);
                
                // This local PostDraftEntity shadows the postEntity field, which is why the submit
                // call below names the field through PublishArticleEditFragment.this.
                PostDraftEntity postEntity = new PostDraftEntity(extrasEntity.id, 
                                                                 compressMsg.contentJSON.toString(), 
                                                                 extrasEntity.topicId, 
                                                                 extrasEntity.topicName, 
                                                                 extrasEntity.createTime, 
                                                                 System.currentTimeMillis(), 
                                                                 extrasEntity.version);
                // The draft is registered as uploading, with the draft page already flagged for
                // refresh, before the post itself is submitted.
                PostDraftPageStatusModel.setUploadingDraft(postEntity);
                ThreadsIndexLogic.getInstance().submitThreads(getActivity(), PublishArticleEditFragment.this.postEntity, new ThreadsIndexLogic.CommitCallback() {
                    
                    @Override
                    public void onCommitSucc() {
                        isAbleToFinished = true;
                    }
                    
                    @Override
                    public void onCommitFail() {
                        
                    }
                });
            }
            
            @Override
            public void onError() {
                GmqLoadingDialog.cancel();
            }
        });
    }
    
    /**
     * Sums the trimmed length of every txt entry in postJson's body; image entries add nothing.
     * For txt entries "ab" and " cd " the total is 2 + 2 = 4, below 5, so the result is true.
     * Throws JSONException if the body array or an entry's type or content key is missing.
     */
    private boolean isStringTooShort() throws JSONException {
        boolean result = false;
        JSONArray body = postJson.getJSONArray("body");
        int contentLength = 0;
        for (int i = 0; i < body.length(); i++) {
            if (body.getJSONObject(i).getString("type").equals("txt")) {
                contentLength += body.getJSONObject(i).getString("content").trim().length();
            }
        }
        if (contentLength < 5) {
            result = true;
        }
        return result;
    }
    
    /**
     * Runs getCompressData on a new thread and returns its result through a Handler built on the
     * calling thread's Looper, so the callbacks run on that thread, the main thread when called
     * from the UI. Message what 1 leads to onError, and what 2 leads to onSucc with the
     * CompressMsg carried in obj.
     */
    private static void asyncObtainCompressMsg(final Activity activity,
                                                final JSONObject postJson,
                                                final CompressMsgCallback compressMsgCallback) {
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                
                switch(msg.what) {
                case 1:
                    compressMsgCallback.onError();
                    break;
                case 2:
                    CompressMsg compressMsg =  (CompressMsg)msg.obj;
                    compressMsgCallback.onSucc(compressMsg);
                    break;
                }
            };
        };
        
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                CompressMsg compressMsg = null;
                try {
                    compressMsg = getCompressData(activity, postJson);
                } catch (JSONException e) {
                    handler.sendEmptyMessage(1);
                }
                handler.sendMessage(handler.obtainMessage(2, compressMsg));
            }
        }).start();
    }
    
    /**
     * Builds a new JSON with the same title and body order. Image entries whose filename is an
     * SD-card path go through compressPictureIfNeed and are rewritten to point at the result, with
     * the file prefix added back; those whose processing returns null are left out. Network images
     * and text entries are copied unchanged. The returned list holds only the newly written local
     * paths in body order; onSend sets it as the post's file path list, and saveDraftDialog uses
     * it to choose the progress dialog.
     */
    public static CompressMsg getCompressData(Activity activity, JSONObject postJson) throws JSONException {
        List<String> newImgList = new ArrayList<String>();
        String dir = LocalPicMgr.instance().initDir(activity);
        JSONObject json = new JSONObject();
        JSONArray body = new JSONArray();
        
        json.put("title", postJson.getString("title"));
        JSONArray jsonBody = postJson.getJSONArray("body");
        for (int i = 0; i < jsonBody.length(); i++) {
            JSONObject view = jsonBody.getJSONObject(i);
            if (view.getString("type").equals("img")) {
                if (!PublishUtil.isSDCardPath(view.getString("filename"))) { // 网络路径
                    body.put(view);
                } else { // sdcard路径
                    String filePath = PublishUtil.removeFilePrefix(view.getString("filename"));
                    String newFilePath = compressPictureIfNeed(activity, filePath, dir);
                    if (newFilePath != null) {
                        newImgList.add(newFilePath);
                        // Copying through toString leaves the caller's entry untouched while the
                        // filename is replaced.
                        JSONObject newView = new JSONObject(view.toString());
                        newView.put("filename", PublishUtil.addFilePrefix(newFilePath));
                        body.put(newView);
                    }
                }
            } else {
                body.put(view);
            }
        }
        json.put("body", body);
        return new CompressMsg(newImgList, json);
    }
    
    /**
     * @param fromPath
     * @return to path, return null if fails
     */
    private static String compressPictureIfNeed(Activity activity, 
                                                String fromPath,
                                                String dir) {
        // The extension check is case-insensitive, so "A.GIF" also takes the copy path.
        if (fromPath.toLowerCase().endsWith(".gif")) {
            return processGif(fromPath, dir);
        } else {
            return processNormalPic(activity, fromPath, dir);
        }
    }
    
    private static String processNormalPic(Activity activity, String fromPath, String dir) {
        // The output name is the current time in milliseconds with a .jpg extension, whatever the
        // source format.
        String toPath = dir + "/" + System.currentTimeMillis() + ".jpg";
        if (BitmapHelper.compressBitmapBeforeUpload(activity, fromPath, toPath)) {
            return toPath;
        } else {
            return null;
        }
    }
    
    /**
     * A GIF is copied rather than re-encoded, keeping its file name inside dir. An existing file
     * at the target path is deleted before the copy. If the source already sits at the target
     * path, no copy is made and that path is returned.
     */
    private static String processGif(String fromPath, String dir) {
        File fileFrom = new File(fromPath);
        String toPath = dir + "/" + fileFrom.getName();
        File fileTo = new File(toPath);
        boolean result = false;
        if ((fileTo.exists() && !fromPath.equals(toPath)) || !fileTo.exists()) {
            if (fileTo.exists()) {
                fileTo.delete();
            }
            result = GmqUtil.copyFile(fileFrom, toPath);
        } else {
            result = true;
        }
        if (result) {
            return toPath;
        } else {
            return null;
        }
    }
    
    /**
     * Returns false only once isAbleToFinished is set. Otherwise it handles the exit itself and
     * returns true: with text in either field it shows the save-draft dialog, whose every answer
     * ends in exit, and with both fields empty it exits at once.
     */
    @Override
    public boolean onFinish() {
        if (isAbleToFinished) {
            return false;
        }
        
        if (showExitDialogIfNeed()) {
            return true;
        }
        exit();
        return true;
    }
    
    /**
     * With both fields empty the switch runs immediately. Otherwise the save-draft dialog is shown
     * and the switch runs after either answer, once any chosen save has ended. With no
     * switchExecuteListener set, no switch happens.
     */
    @Override
    public void onPreSwitch() {
        if (TextUtils.isEmpty(titleEditText.getText()) && TextUtils.isEmpty(contentEditText.getText())) {
            if (switchExecuteListener != null) {
                switchExecuteListener.onSwitchExecute();
            }
            return;
        }
        
        saveDraftDialog(new OnEndSaveDraftCallback() {
            @Override
            public void onEnd() {
                if (switchExecuteListener != null) {
                    switchExecuteListener.onSwitchExecute();
                }
            }
        });
    }
    
    /**
     * Uploads the attachments first and the draft itself only after they succeed; any failure
     * stores the draft in the not-synced cache instead. Every outcome closes the dialog that is
     * showing (the progress dialog when isShowUploadProgress is true, otherwise the loading dialog
     * left open by saveDraftDialog) and then calls OnEndSaveDraftCallback.onEnd.
     */
    private void startUploadDraft(CompressMsg compressMsg,
                                  OnEndSaveDraftCallback OnEndSaveDraftCallback,
                                  boolean isShowUploadProgress) {
        PostDraftPageStatusModel.setNeedRefresh(true);
        final ProgressDialogWithTips progressDialog = new ProgressDialogWithTips(getActivity(), 
                                                                                 "正在上传图片");
        if (isShowUploadProgress) {
            progressDialog.show();
        }
        
        // Built from the compressed JSON, so the draft refers to the local copies written by
        // getCompressData.
        final PostDraftEntity postEntity = new PostDraftEntity(extrasEntity.id, 
                                                               compressMsg.contentJSON.toString(), 
                                                               extrasEntity.topicId, 
                                                               extrasEntity.topicName, 
                                                               extrasEntity.createTime, 
                                                               System.currentTimeMillis(), 
                                                               extrasEntity.version);
        
        PostDraftServerModel.uploadAttachments(postEntity, 
                                               new PostDraftServerModel.UploadProgressCallback() {
            
            @Override
            public void onProgress(int progress) {
                if (isShowUploadProgress) {
                    // the tip shows at most 99% until the draft upload finishes
                    progressDialog.setTipStr(String.format("正在上传图片(%d%%)", progress >= 100 ? 99 : progress));
                    progressDialog.setProgress(progress);
                }
            }
        }, new PostDraftServerModel.UploadAttachmentCallback() {

            @Override
            public void onSucc() {
                PostDraftServerModel.uploadDrafts(GmqApplication.applicationContext, postEntity, new PostDraftServerModel.UploadCallback() {
                    
                    @Override
                    public void onFinished(PostDraftEntity draftEntity) {
                        if (isShowUploadProgress) {
                            progressDialog.setTipStr("正在上传图片(100%)");
                            progressDialog.dismiss();
                        } else {
                            GmqLoadingDialog.cancel();
                        }
                        
                        OnEndSaveDraftCallback.onEnd();
                    }
                    
                    @Override
                    public void onFail() {
                        if (isShowUploadProgress) {
                            progressDialog.dismiss();
                        } else {
                            GmqLoadingDialog.cancel();
                        }
                        PostDraftNotSyncModel.getInstance().addToDraftCache(postEntity);
                        
                        OnEndSaveDraftCallback.onEnd();
                    }
                });
            }

            @Override
            public void onFail(List<PostDraftEntity> postDraftEntityList) {
                // This failure path closes whichever dialog is showing.
                if (isShowUploadProgress) {
                    progressDialog.dismiss();
                } else {
                    GmqLoadingDialog.cancel();
                }
                PostDraftNotSyncModel.getInstance()
                                     .addToDraftCache(postEntity);
                
                OnEndSaveDraftCallback.onEnd();
            }
        });
    }
    
    /**
     * Asks whether to save a draft. Saving builds the JSON from both fields, compresses images off
     * the main thread and hands over to startUploadDraft; declining calls onEnd straight away
     * without saving anything.
     */
    private void saveDraftDialog(final OnEndSaveDraftCallback OnEndSaveDraftCallback) {
        GmqAlertDialog.Callback alertDialogCallback = new GmqAlertDialog.Callback() {
            @Override
            public boolean onOk() {
                try {
                    GmqLoadingDialog.create(getActivity(), "正在保存草稿...");
                    PublishArticleEditFragment.asyncObtainCompressMsg(getActivity(), 
                                                                      PublishArticleEditFragment.this.getJSONContent(contentEditText.getText().toString(), 
                                                                                                                     titleEditText.getText().toString()), 
                            new CompressMsgCallback() {

                                @Override
                                public void onSucc(CompressMsg compressMsg) {
                                    boolean isShowUploadProgress = false;
                                    // The progress dialog is used only when at least one local
                                    // image was compressed; with none, the loading dialog stays up
                                    // and startUploadDraft cancels it at the end.
                                    if (compressMsg.getCompressImgList() != null
                                            && !compressMsg.getCompressImgList().isEmpty()) {
                                        isShowUploadProgress = true;
                                    }
                                    
                                    if (isShowUploadProgress) {
                                        GmqLoadingDialog.cancel();
                                    }
                                    startUploadDraft(compressMsg, OnEndSaveDraftCallback, isShowUploadProgress);
                                }

                                @Override
                                public void onError() {
                                    GmqLoadingDialog.cancel();
                                    OnEndSaveDraftCallback.onEnd();
                                }
                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return true;
            }
            
            @Override
            public void onCancel() {
                OnEndSaveDraftCallback.onEnd();
            }
        };
        
        GmqAlertDialog alertDialog = new GmqAlertDialog(
                                         getActivity(), 
                                         exitTip.exitTips, 
                                         exitTip.comfirmTips, 
                                         exitTip.cancelTips, 
                                         alertDialogCallback);
        alertDialog.show();
    }
    
    /**
     * Builds the JSON from the current fields and turns it into render entities for the preview
     * activity; local images are passed by path without compression. A JSONException shows a
     * failure tip instead of opening the preview.
     */
    public void onPreview() {
        try {
            PublishArticlePreviewActivity.start(getActivity(), 
                                                getRenderList(getJSONContent(contentEditText.getText().toString(),
                                                                             titleEditText.getText().toString())));
        } catch (JSONException e) {
            e.printStackTrace();
            GmqTip.show(getActivity(), "生成预览数据失败");
        }
    }
    
    @Override
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 4097 is handled; results for any other code are ignored.
        switch (requestCode) {
        case 4097:
            onActivityResultPhotoWall(requestCode, resultCode, data);
            break;
        }
    }
    
    private void onActivityResultPhotoWall(int requestCode, int resultCode, Intent data) {
        ArrayList<String> selectedImgList = PhotoWallHelper.onActivityResult(requestCode, resultCode, data);
        
        // An empty selection leaves the body unchanged.
        if (selectedImgList.size() == 0) {
            return;
        }
        
        contentEditText.addImage(selectedImgList);
    }
    
    /**
     * Maps the JSON into preview rows: a title row first, then one row per body entry in order.
     * txt entries become string rows; any other entry is treated as an image and must carry width,
     * height, filename and isGif, with isLong read only for non-GIFs. The GIF flag is checked
     * first; a long-flagged image becomes a long row only when taller than wide, so a 1000×300
     * image flagged long still gets the normal row.
     */
    private List<RenderEntity> getRenderList(JSONObject content) throws JSONException {
        List<RenderEntity> list = new ArrayList<RenderEntity>();
        list.add(new DetailTitleRenderEntity(content.getString("title")));
        JSONArray jsonArray = content.getJSONArray("body");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            if (obj.getString("type").equals("txt")) {
                list.add(new DetailStringRenderEntity(obj.getString("content")));
            } else {
                int width = obj.getInt("width");
                int height = obj.getInt("height");
                String filePath = PublishUtil.removeFilePrefix(obj.getString("filename"));
                obj.getInt("height");
                
                obj.getString("filename");
                
                int isGif = obj.getInt("isGif");

                if (isGif == 1) {
                    list.add(new DetailGifRenderEntity(width, height, filePath));
                } else {
                    int isLong = obj.getInt("isLong");
                    if (isLong == 1) {
                        if (height > width) {
                            list.add(new DetailLongImgRenderEntity(width, height, filePath, true));
                        } else {
                            list.add(new DetailImgRenderEntity(width, height, filePath));
                        }
                    } else {
                        list.add(new DetailImgRenderEntity(width, height, filePath));
                    }
                }
            }
        }
        return list;
    }
    
    public void setSwitchExecuteListener(SwitchExecuteListener switchExecuteListener) {
        this.switchExecuteListener = switchExecuteListener;
    }
    
    public void setContentEmptyListner(ContentEmptyListener contentEmptyListner) {
        this.contentEmptyListner = contentEmptyListner;
    }
    
    /**
     * Returns false and shows nothing when both fields are empty; otherwise shows the save-draft
     * dialog, whose every answer leads to exit, and returns true.
     */
    private boolean showExitDialogIfNeed() {
        // 标题与正文都为空
        if (isContentEmpty()) {
            return false;
        }
        saveDraftDialog(new OnEndSaveDraftCallback() {
            @Override
            public void onEnd() {
                exit();
            }
        });
        
        return true;
    }
    
    /**
     * The flag is set before finishing, so any later onFinish call returns false without prompting
     * again.
     */
    private void shutDown() {
        isAbleToFinished = true;
        getActivity().finish();
    }
    
    private void exit() {
        shutDown();
        onHideKeyboard();
    }
    
    /**
     * Shared by both fields. isContentEmpty remembers the last state reported and starts as true,
     * so the first text typed into either field fires onContentNotEmpty, and clearing both
     * afterwards fires onContentEmpty. Edits that keep the state fire nothing.
     */
    private TextWatcher emptyTextWatcher = new TextWatcher() {
        
        private boolean isContentEmpty = true;
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // At most one of the two blocks reports per change, because each flips the flag the
            // other one tests.
            if (!isContentEmpty) {
                if (isContentEmpty()) {
                    isContentEmpty = true;
                    if (contentEmptyListner != null) {
                        contentEmptyListner.onContentEmpty();
                    }
                }
            }
            
            if (isContentEmpty) {
                if (!isContentEmpty()) {
                    isContentEmpty = false;
                    if (contentEmptyListner != null) {
                        contentEmptyListner.onContentNotEmpty();
                    }
                }
            }
        }
    };
    
    /**
     * Counts [img]...[/img] markers in the body with the same pattern getJSONContent uses; the
     * non-greedy (.*?) keeps two adjacent markers from merging into one match.
     */
    private int getCurrentPicNum() {
        int current = 0;
        Pattern pattern = Pattern.compile("(\\[)img(\\])(.*?)(\\[)/img(\\])");
        Matcher matcher = pattern.matcher(contentEditText.getText());
        while (matcher.find()) {
            current++;
        }
        
        return current;
    }
    
    /**
     * Produces the marker text the body editor holds: txt content appended as is, and each image
     * as a newline followed by [img]filename[/img]. Images whose name is not an SD-card path are
     * also stored in networkImgJsonMap so getJSONContent can rebuild their entries. A body of txt
     * "Hi" then img "a.jpg" gives "Hi\n[img]a.jpg[/img]".
     */
    private String getContentString(JSONObject content) throws JSONException {
        StringBuilder sb = new StringBuilder();
        JSONArray jsonArray = content.getJSONArray("body");

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            if (obj.getString("type").equals("txt")) {
                sb.append(obj.getString("content"));
            } if  (obj.getString("type").equals("img")) {
                String fileName = obj.getString("filename");
                if (PublishUtil.isSDCardPath(fileName)) {
                    sb.append("\n[img]");
                    sb.append(fileName);
                    sb.append("[/img]");
                } else {
                    sb.append("\n[img]");
                    sb.append(fileName);
                    sb.append("[/img]");
                    networkImgJsonMap.put(fileName, obj);
                }
            }
        }
        
        return sb.toString();
    }
    
    /**
     * Untrimmed check: a field holding only spaces counts as non-empty.
     */
    private boolean isContentEmpty() {
        return (TextUtils.isEmpty(titleEditText.getText()) && TextUtils.isEmpty(contentEditText.getText())); 
    }    
    
    /**
     * Parses marker text back into the JSON shape. Text between markers becomes txt entries,
     * dropping a newline right before each marker and one right after, which undoes the newline
     * getContentString inserts. For "abc\n[img]X[/img]\nxyz" the match starts at 4, the '\n' at 3
     * sets initPos to 3, and "abc" becomes a txt entry; position then moves to the match end, the
     * tail's leading '\n' is skipped, and "xyz" is the last entry.
     */
    private JSONObject getJSONContent(String content, String title) throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray body = new JSONArray();
        
        int position = 0;
        json.put("title", title);
        
        Matcher matcher = Pattern.compile("(\\[)img(\\])(.*?)(\\[)/img(\\])").matcher(content);
        while (matcher.find()) {
            int markerStart = matcher.start();
            
            if (markerStart > position) {
                // 第一个字符，有可能是\n
                int initPos = matcher.start();
                if ((matcher.start() - 1 >= 0) && (content.charAt(matcher.start() - 1) == '\n')) {
                    initPos = matcher.start() - 1;
                }
                
                JSONObject textObj = new JSONObject();
                textObj.put("type", "txt");
                
                // Skips one newline left after the previous marker. If nothing then remains before
                // initPos, no txt entry is added, so a lone newline between two markers
                // disappears.
                if (content.charAt(position) == '\n') {
                    position += 1;
                }
                
                if (position < initPos) {
                    textObj.put("content", content.substring(position, initPos));
                    body.put(textObj);
                }
            }
            
            String fileName = content.subSequence(matcher.start() + "[img]".length(), matcher.end() - "[/img]".length()).toString();
            
            // inJustDecodeBounds reads only the image size without loading pixels; a local file
            // that cannot be decoded leaves a dimension at 0 or below, and its marker is dropped.
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = true;
            JSONObject imgObj = null;
            
            if (PublishUtil.isSDCardPath(fileName)) {
                BitmapFactory.decodeFile(PublishUtil.removeFilePrefix(fileName), option);
                if (option.outWidth > 0 && option.outHeight > 0) {
                    imgObj = new JSONObject();
                    imgObj.put("type", "img");
                    imgObj.put("width", option.outWidth);
                    imgObj.put("height", option.outHeight);
                    imgObj.put("filename", fileName);
                    
                    // isLarge is written as 0 for every local image, and the GIF check comes
                    // before the long-picture check, so a local GIF is never flagged long.
                    if (PublishDisplayUtil.isGif(fileName)) {
                        imgObj.put("isGif", 1);
                        imgObj.put("isLong", 0);
                        imgObj.put("isLarge", 0);
                    } else {
                        boolean isLong = PublishDisplayUtil.isLongPic(option.outWidth, option.outHeight);
                        
                        if (isLong) {
                            imgObj.put("isGif", 0);
                            imgObj.put("isLong", 1);
                            imgObj.put("isLarge", 0);
                        } else {
                            imgObj.put("isGif", 0);
                            imgObj.put("isLong", 0);
                            imgObj.put("isLarge", 0);
                        }
                    }
                }
            } else {
                // Network images are rebuilt only from the map, and a name missing from it yields
                // no entry; size is copied as well, which local entries do not carry.
                JSONObject netImgObj = networkImgJsonMap.get(fileName);
                if (netImgObj != null ) {
                    imgObj = new JSONObject();
                    
                    imgObj.put("type", "img");
                    imgObj.put("width", netImgObj.getInt("width"));
                    imgObj.put("height", netImgObj.getInt("height"));
                    imgObj.put("filename", netImgObj.getString("filename"));
                    imgObj.put("isGif", netImgObj.getInt("isGif"));
                    imgObj.put("isLong", netImgObj.getInt("isLong"));
                    imgObj.put("isLarge", netImgObj.getInt("isLarge"));
                    imgObj.put("size", netImgObj.getInt("size"));
                }
            }
            
            if (imgObj != null) {
                body.put(imgObj);
            }
            
            // position now marks where the next run of text starts.
            position = matcher.end();
        }
        
        // The tail after the last marker is handled only when a marker was found; position is
        // nonzero then because a marker match is never empty.
        if (!(position == 0)) {
            if (position < content.length()) {
                JSONObject textObj = new JSONObject();
                textObj.put("type", "txt");
                
                if (content.charAt(position) == '\n') {
                    position += 1;
                }
                
                if (position < content.length()) {
                    textObj.put("content", content.substring(position, content.length()));
                    body.put(textObj);
                }
            }
        }
        // With no markers position is still 0, so the whole content, newlines included, becomes a
        // single txt entry; empty content leaves the body array empty.
        if (!TextUtils.isEmpty(content) && position == 0) {
            JSONObject textObj = new JSONObject();
            textObj.put("type", "txt");
            textObj.put("content", content);
            body.put(textObj);
        }
        
        json.put("body", body);
        SwitchLogger.d("LYN", json.toString());
        return json;
    }
    
    public void setExitTip(PublishArticleEditExitTip exitTip) {
        this.exitTip = exitTip;
    }
    
    /**
     * Constructor order is question, confirm button, cancel button; saveDraftDialog hands them to
     * GmqAlertDialog in that same order.
     */
    public static class PublishArticleEditExitTip {
        private String cancelTips;
        private String comfirmTips;
        private String exitTips;

        public PublishArticleEditExitTip(String exitTips, 
                                         String comfirmTips,
                                         String cancelTips) {
            this.cancelTips = cancelTips;
            this.comfirmTips = comfirmTips;
            this.exitTips = exitTips;
        }
    }
    
    /**
     * Passed to the fragment as a Serializable argument. content is a JSON document with a body
     * array of the shape getJSONContent builds, title fills the title field, id, topic, createTime
     * and version go into each PostDraftEntity, and from goes into the post.
     */
    public static class PublishArticleExtraEntity implements Serializable {
        private static final long serialVersionUID = 1L;
        
        private String content;
        private int from;
        private String id;
        private String title;
        private String topicId;
        private String topicName;
        private long createTime;
        private int version;

        public PublishArticleExtraEntity(String content, int from, String id,
                                         String title, String topicId, String topicName, 
                                         long createTime, int version) {
            super();
            this.content = content;
            this.from = from;
            this.id = id;
            this.title = title;
            this.topicId = topicId;
            this.topicName = topicName;
            this.createTime = createTime;
            this.version = version;
        }
    }
    
    public interface SwitchExecuteListener {
        void onSwitchExecute();
    }
    
    public interface ContentEmptyListener {
        void onContentEmpty();
        void onContentNotEmpty();
    }
    
    /**
     * Signals that a save-draft flow has ended, whatever its outcome, so the caller can go on to
     * exit or switch.
     */
    public interface OnEndSaveDraftCallback {
        void onEnd();
    }
    
    /**
     * Both methods run on the thread that created the Handler in asyncObtainCompressMsg.
     */
    public interface CompressMsgCallback {
        void onSucc(CompressMsg compressMsg);
        void onError();
    }
    
    /**
     * Result of getCompressData: compressImgList holds the newly written local image paths and
     * contentJSON the body rewritten to point at them.
     */
    private static class CompressMsg {
        private List<String> compressImgList;
        private JSONObject contentJSON;

        public CompressMsg(List<String> compressImgList, JSONObject contentJSON) {
            super();
            this.compressImgList = compressImgList;
            this.contentJSON = contentJSON;
        }

        public List<String> getCompressImgList() {
            return compressImgList;
        }
    }
}
