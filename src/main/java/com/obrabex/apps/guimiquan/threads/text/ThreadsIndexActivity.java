/*
 * Activity for composing a post whose kind comes from threadsType: text, vote or picture. onCreate
 * reads the account and the intent extras, builds a ThreadsIndexView and a ThreadsIndexMgr, then
 * initData sets the layout for the type and source and offers to discard any unsent cached draft.
 * On the lifecycle side, onPause saves a draft unless a picture pick is in progress or the post
 * was sent. onResume, except on the first call, reloads that draft or reopens the keyboard.
 * Topic-picker results are handled here and every other activity result goes to indexMgr.
 */
package com.obrabex.apps.guimiquan.threads.text;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.post.common.PostConstant;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.threads.common.ThreadsEntity;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.util.SwitchLogger;

/**
 * 贴发表
 */
public class ThreadsIndexActivity extends BaseActivity {
    private final String LOG_TAG = "ThreadsIndexActivity";
    
    protected String topicId;                   //主题id
    protected String topicTitle = null;         //主题内容
    /**
     * When true, onPause stops saving the draft.
     */
    protected boolean  isSendSuccess = false;   //帖子是否发表成功
    protected String imgFilePath = "";          //图片文件路径
    protected String stickerId = "";            //贴片id
    protected String stickerName = "";          //贴片名称
    
    /**
     * Source 2 means the caller preset a topic (its extras are read only then); source 1 adds a
     * page-view count on each resume.
     */
    private int threadsFrom = 0;                //发表贴来源
    /**
     * Values handled here are 2 text, 3 vote and 4 picture; 2 is also the default when the extra
     * is missing.
     */
    private int threadsType = 2;                //发表贴类型，2为文字贴
    
    private Account account = null;
    private ThreadsIndexView indexView = null;
    private ThreadsIndexMgr indexMgr = null;
    /**
     * Lets onResume skip the draft reload on the resume that directly follows onCreate.
     */
    private boolean isFirst = true;
    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: account must be set before initData calls account.getUid(), and the
        // extras must be read before the view and manager are built from threadsType and
        // threadsFrom.
        initLoginData();
        initGetIntent();
        indexView = new ThreadsIndexView(this,threadsType);
        // The last argument is true when no complete topic is preset, that is, when either the
        // topic id or the title is empty.
        indexMgr = new ThreadsIndexMgr(this, indexView, threadsFrom, threadsType, TextUtils.isEmpty(topicId)||TextUtils.isEmpty(topicTitle));
        initData();
        
        setContentView(indexView.getView());
        if(threadsType == 4){
            ReportClient.report(this, "article_pic_edit");//点击发图贴按钮
        }
    }
    
    private void  initGetIntent(){
        Intent intent = getIntent();
        threadsFrom   = intent.getIntExtra("post_from_key", 0);    //贴发表来源
        
        // For other sources the topic fields stay null, so the manager is told there is no preset
        // topic.
        if(threadsFrom == 2){
            topicTitle = intent.getStringExtra("threads_topic_title_key");   //主题内容
            topicId = intent.getStringExtra("threads_topic_id_key");         //主题id
        }
        
        threadsType   = intent.getIntExtra("threads_type_key", 2);         //贴发表类型
        
        // Missing extras set these fields to null, replacing the "" defaults; later checks use
        // TextUtils.isEmpty, which accepts null.
        imgFilePath   = intent.getStringExtra("threads_picture_path_key"); //获取上一页传递的路径
        stickerId = intent.getStringExtra("threads_sticker_id");         //贴片id
        stickerName  = intent.getStringExtra("threads_sticker_name");    //贴片名称
        SwitchLogger.d(LOG_TAG,"ThreadsIndexActivity threadsFrom="+threadsFrom+","+"imgFilePath ="+imgFilePath);
    }
    
    private void initData(){
        // A preset topic hides the topic row. Otherwise the submit button starts with the publish
        // icon, which onActivityResult swaps for the OK icon once a topic is chosen.
        if(threadsFrom == 2){
            indexView.hideThreadsTopicLayout();
        }else{
            indexView.getPostSubmitImageButton().setImageResource(R.drawable.ic_publish);
        }
        switch (threadsType) {
            case 2:     //文字贴
                indexView.showNormalLayout();
                break;
            case 3:     //投票贴
                indexView.showVoteLayout();
                break;
            case 4:     //图片贴
                // Picture posts open with the keyboard hidden and the window resizing for it when
                // it appears.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                indexView.showPictureTypeLayout();
                indexView.showStickerGather(stickerName);
                break;
            default:
                break;
        }
        
        //是否已经存在未发表成功的贴
        ThreadsEntity temPostEntity = indexMgr.getCacheData().getCacheEntity(this, account.getUid(),threadsType);
        // The intent's picture path is applied here only when no draft exists. When a draft
        // exists, the dialog's OK branch applies it after deleting the draft.
        if(temPostEntity != null){
            createDeleteCacheDialog();
        }else{
            if(threadsType == 4){
                if(!TextUtils.isEmpty(imgFilePath)){
                    indexMgr.setPictureImg(imgFilePath);
                }
            }
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if(threadsFrom == 1){
            MtaNewCfg.count(this, "v190_guimi_post_pv");
        }
        
        // The account is re-read on every resume, so a login change made on another screen is
        // picked up.
        initLoginData();
        
        if(isFirst){    
            isFirst = false;
        }else {
            // When no picture pick is in progress, reload the draft saved by onPause. Otherwise
            // clear the flag and, if a topic search was started and the extra panel is closed,
            // reopen the keyboard after 10 * 15 = 150 ms.
            if (!indexMgr.isClickPic()) {
                indexMgr.initCacheData();
                if(indexView != null) {
                    boolean isVisible = indexView.isShowMoreLayout();
                    if (isVisible) {
                        indexView.selectedInputBtn();
                    }
                }
            }else {
                indexMgr.setClickPic(false);
                
                if(!indexView.isShowMoreLayout() && indexMgr.isStartSearchTopic()){
                    indexMgr.setStartSearchTopic(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            indexView.showInputSoft();
                        }
                    }, 10 * 15);   
                }  
            }
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // This save pairs with initCacheData in onResume. It is skipped while a picture is being
        // picked or after a successful send.
        if(!indexMgr.isClickPic() && !isSendSuccess)
            indexMgr.savePostCacheData();
        
        // Skipped while finishing, because finish() already hides the keyboard.
        if(indexView != null && !isFinishing()) {
            indexView.hideInputSoft();
        }
    }
    
    private void initLoginData(){
        LoginBusiness loginBusiness = new LoginBusiness(this);
        account = loginBusiness.getAccount();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request PostConstant.THREADS_INDEX_TO_SELECT_TOPIC_REQUEST_CODE is topic selection; every other result goes to indexMgr.
        if (requestCode == PostConstant.THREADS_INDEX_TO_SELECT_TOPIC_REQUEST_CODE && resultCode == Activity.RESULT_OK) {   //选择话题
            topicTitle = intent.getStringExtra("topic_title");
            topicId = intent.getStringExtra("topic_id");
            indexView.setThreadsTopicText(topicTitle);
            // The OK icon is set only for a non-empty title; an empty title leaves the current
            // icon.
            if(!TextUtils.isEmpty(topicTitle))
                indexView.getPostSubmitImageButton().setImageResource(R.drawable.ic_ok);
        }else if(indexMgr != null){
            indexMgr.onActivityResult(requestCode, resultCode, intent);
        }
    }
    
    @Override
    public void finish() {
        indexView.hideInputSoft();
        indexView.hideSelectedPicLayout();
        super.finish();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // If an open face or picture panel was closed, return without calling super so the
                // activity stays open. Otherwise finish, telling the caller of a picture post it
                // was cancelled, then fall through to super.
                if(!indexView.hideFaceOrPicLayout()){
                    if(threadsType == 4){
                        setResult(Activity.RESULT_CANCELED);
                    }
                    finish();
                }else {
                    return false;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void createDeleteCacheDialog(){
        GmqAlertDialog alertDialog = new GmqAlertDialog(this, getString(R.string.threads_delete_cache_tip), "确 定", "取消",  new GmqAlertDialog.Callback() {
            @Override
            public void onCancel() { //取消，初始化缓存数据
                // Keeping the draft: load it back into the screen.
                if(indexMgr != null)
                    indexMgr.initCacheData();
            }
            @Override
            public boolean onOk() {//确定，删除缓存，初始化界面和文件路径
                if(indexMgr != null){
                    // The draft is fetched again; if it is already gone, return without resetting
                    // the screen. Otherwise delete it and restore the topic text and picture path
                    // that came with the intent.
                    ThreadsEntity temPostEntity = indexMgr.getCacheData().getCacheEntity(ThreadsIndexActivity.this,account.getUid(),threadsType);
                    if(temPostEntity == null)
                        return true;
                    indexMgr.getCacheData().deleteCache(temPostEntity);
                }
                indexView.setThreadsTopicText(topicTitle);
                indexMgr.setPictureImg(imgFilePath);
                return true;
            }
        });
        // Turns off cancelling, so the user has to pick one of the two buttons.
        alertDialog.setCancelble(false);
        alertDialog.show();
    }

}
