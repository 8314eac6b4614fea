/*
 * Drives the post-editing screen for text, vote and picture threads (types 2, 3 and 4 in
 * reportPost's labels). It wires the view's controls, keeps the draft in a shared ThreadsEntity,
 * and either submits it through ThreadsIndexLogic or saves it as a cached draft. Pictures flow
 * from the photo wall into onActivityResult, then through PostCommonPictureWall compression and
 * CompressCallback into selectPicSuccess, which rebuilds fileList. fileList is the grid adapter's
 * own list, and while isAddPic is true its last element is an empty-string placeholder that draws
 * the add tile. Every method that touches fileList must account for that placeholder. Type 4 works
 * instead with the single activity.imgFilePath.
 */
package com.obrabex.apps.guimiquan.threads.text;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.LocalPicMgr;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonList.tools.GifOrLongPicViewDialog;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.mine.friend.MineAtFriendsIndexActivity;
import com.obrabex.apps.guimiquan.photowall.PhotoWallHelper;
import com.obrabex.apps.guimiquan.post.common.DialogGridPicShow;
import com.obrabex.apps.guimiquan.post.common.PostCommonCallbacks;
import com.obrabex.apps.guimiquan.post.common.PostCommonModel;
import com.obrabex.apps.guimiquan.post.common.PostCommonPictureWall;
import com.obrabex.apps.guimiquan.post.common.PostConstant;
import com.obrabex.apps.guimiquan.post.common.PostPicGridViewAdapter;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.threads.common.ThreadsCacheData;
import com.obrabex.apps.guimiquan.threads.common.ThreadsEntity;
import com.obrabex.apps.guimiquan.threads.topic.AddThreadsCommand;
import com.obrabex.apps.guimiquan.threads.topic.ThreadsTopicSearchActivity;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.FileUtil;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Building an instance registers every listener at once. Its public methods (initCacheData,
 * savePostCacheData, onActivityResult, postNextClick) are the activity's entry points into the
 * draft state kept here.
 */
public class ThreadsIndexMgr {

    private final String TAG = ThreadsIndexMgr.class.getSimpleName();
    private ThreadsIndexActivity activity = null;
    private ThreadsIndexView indexView = null;
    
    /**
     * Shared draft record. It is created lazily by locationSuccess, postNextClick or
     * savePostCacheData, and replaced whole by a cached draft in initCacheData. Location fields
     * written earlier therefore survive into a later submit.
     */
    private ThreadsEntity entity = null;
    /**
     * Backing list of picAdapter, so it must be mutated in place and never reassigned. Whenever
     * isAddPic is true, its final element is the "" placeholder for the add tile.
     */
    private List<String> fileList = null;
    /**
     * Scratch buffer used to rebuild fileList. selectPicSuccess and localPicTips empty it again
     * once they have copied it.
     */
    private List<String> tempList = null;
    private ThreadsCacheData cacheData = null;
    
    private PostPicGridViewAdapter picAdapter = null;
    private LoginBusiness loginBusiness = null;
    private Account account = null;
    private PostCommonPictureWall pictureWall = null;
    /**
     * Tracks whether fileList currently ends with the "" placeholder. Counting code subtracts one
     * for it, for example in savePostCacheData's emptiness test and in startPhotoWall.
     */
    private boolean isAddPic = false;
    /**
     * Raised before each jump to another screen (topic search, friend picker, photo wall) and
     * exposed through isClickPic/setClickPic.
     */
    private boolean isGotoThird = false;
    private boolean isStartSearchTopic = false;
    /**
     * Upper bound on real pictures; the placeholder is dropped once this many are selected.
     */
    private int maxPicSize = 9;
    private int threadsFrom = 0;
    /**
     * Selects behaviour throughout: type 4 skips the five-character minimum and uses
     * activity.imgFilePath, while the other types use the picture grid.
     */
    private int threadsType = 2;
    private boolean isNeedTopicPick = false;
    
    private List<String> friendsList = new ArrayList<String>();
    /**
     * Time of the last accepted picture tap, used by pictureClick to ignore taps less than 500 ms
     * apart.
     */
    private long showPictureBeforeTime = 0;
    /**
     * Character ceiling checked on submit and used to compute the remaining-count label in
     * initCacheData.
     */
    private int maxInput = 5000;
    
    public ThreadsIndexMgr(ThreadsIndexActivity activity, ThreadsIndexView indexView, int threadsFrom, int threadsType, boolean isNeedTopicPick){
        this.activity = activity;
        this.threadsFrom = threadsFrom;
        this.threadsType = threadsType;
        this.isNeedTopicPick = isNeedTopicPick;
        this.indexView = indexView;
        fileList = new ArrayList<String>();
        tempList = new ArrayList<String>();
        // Compression results arrive in CompressCallback, which feeds selectPicSuccess or
        // selectPicFail.
        pictureWall = new PostCommonPictureWall(activity, new CompressCallback());
        if(threadsType == 2){
            maxInput = 5000;
        }else{
            maxInput = 5000;
        }
        initLoginData();
        // Must run after fileList is created, because the adapter keeps that list reference; it
        // also creates cacheData, which initCacheData and savePostCacheData rely on.
        initAdapterView();
        // Starts a location request right away, so the location controls may be updated before the
        // user touches them.
        initLocation();
        postAddLocalPicBtnClick();
        postSubmmitBtnClick();
        postLocationClick();
        atFriendsClick(); //增加@好友
        anonmyClick();  //匿名勾选判断
        initPostTopic();
        pictureClick();
        
    }
    
    
    public boolean isStartSearchTopic() {
        return isStartSearchTopic;
    }
    
    public void setStartSearchTopic(boolean isStartSearchTopic) {
        this.isStartSearchTopic = isStartSearchTopic;
    }
    
    public ThreadsCacheData getCacheData() {
        return cacheData;
    }
    
    /**
     * Lets the activity reset or set the same flag that isClickPic reports.
     */
    public void setClickPic(boolean isClickPic) {
        isGotoThird = isClickPic;
    }

    public boolean isClickPic(){
        return isGotoThird;
    }
    
    private void initPostTopic(){
        View.OnClickListener listener = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                startThreadsTopicSelect();
            }
        };
        
        // Tapping the topic area goes to the same topic search used when submitting without a
        // topic.
        indexView.getThreadsTopicLayout().setOnClickListener(listener);
    }
    
    /**
     * Sets isGotoThird and isStartSearchTopic so the activity can tell this departure apart when
     * it pauses and resumes. The current text is passed along, and the result comes back under
     * request code PostConstant.THREADS_INDEX_TO_SELECT_TOPIC_REQUEST_CODE.
     */
    private void startThreadsTopicSelect(){
        isGotoThird = true;
        isStartSearchTopic = true;
        indexView.hideInputSoft();
        Intent intent = new Intent(activity, ThreadsTopicSearchActivity.class);
        String content = indexView.getThreadsContent();
        intent.putExtra("content_key", content);
        intent.putExtra("command_key", new AddThreadsCommand());
        activity.startActivityForResult(intent, PostConstant.THREADS_INDEX_TO_SELECT_TOPIC_REQUEST_CODE);
    }
    /**
     * Loads the post cache holder and binds the grid to fileList; item taps go to
     * PicGridviewItemListener.
     */
    private void initAdapterView() {
        cacheData = ThreadsCacheData.initPostCache();
        picAdapter = new PostPicGridViewAdapter(activity, fileList, new DeleteTempImgFileCallback());
        indexView.getPicGridView().setAdapter(picAdapter);
        indexView.getPicGridView().setOnItemClickListener(new PicGridviewItemListener());           
    }
    
    private void atFriendsClick() {
        indexView.getAtFriendsText().setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Anonymous posts cannot mention friends, so the picker is refused while the
                // anonymous box is checked.
                if (indexView.getAnonmyCheckBox().isChecked()){
                    Tip.show(activity, R.string.threads_index_topic_select_tips);
                    return;
                }
                // Passes a copy, so the picker cannot change friendsList; the new selection
                // arrives through onActivityResult with code PostConstant.AT_FREINDS_REQUEST_CODE.
                ArrayList<String> tempList = new ArrayList<String>();
                tempList.addAll(friendsList);
                //mta
                MtaNewCfg.count(activity, "v190_at_friend", "v190_at_post");
                // Marks the departure before starting the picker, matching the other screen jumps.
                isGotoThird = true;
                Intent intent = new Intent(activity, MineAtFriendsIndexActivity.class);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("at_friends_list", tempList);
                intent.putExtras(bundle);
                activity.startActivityForResult(intent, PostConstant.AT_FREINDS_REQUEST_CODE);
            }
        });
    }
    
    private void anonmyClick() {
        
        // Checking anonymous with no mentioned friends only swaps the @ icon. With friends
        // present, it asks for confirmation first. Unchecking restores the normal icon.
        indexView.getAnonmyCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    if (friendsList.size() <= 0){
                        indexView.getAtFriendsText().setImageResource(R.drawable.post_at_enable);
                    }else{
                        createAnonmyTips();
                    }
                } else {
                    indexView.getAtFriendsText().setImageResource(R.drawable.post_at);
                }                
            }
        });
        
    }
    
    private void createAnonmyTips() {
        // OK clears the mentions so the anonymous state is consistent. Cancel unchecks the box,
        // which fires the checked-change listener again with false and restores the @ icon.
        GmqAlertDialog dialog = new GmqAlertDialog(activity, "匿名发表将取消@好友，是否继续？", "确 定", "取消", new GmqAlertDialog.Callback() {
            
            @Override
            public boolean onOk() {
                indexView.hideAtFriendsLimit();
                friendsList.clear();
                indexView.getAtFriendsText().setImageResource(R.drawable.post_at_enable);
                return false;
            }
            
            @Override
            public void onCancel() {
                indexView.getAnonmyCheckBox().setChecked(false);
                
            }
        });
        // Not cancelable, so the only exits are the two buttons that each settle the checkbox and
        // friend list.
        dialog.setCancelble(false);
        dialog.show();
    }
        
    /**
     * 关联位置
     * */
    private void postLocationClick() {
        indexView.getLocationText().setOnClickListener(new OnLocationClick());
    }
    
    /**
     * 添加本地图片
     * */
    private void postAddLocalPicBtnClick() {
        indexView.getLocalPicImgBtn().setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Needs external storage and at least 10485760 bytes (10 MiB) free before picking
                // pictures.
                if (!FileUtil.isSDCardReady()) {

                    Tip.show(activity, "请插入SD卡");
                    
                } else if (DeviceInfo.getExternalAvailableSize() < 10485760L) {
                    
                    Tip.show(activity, "没有足够的存储空间");
                    
                } else {
                    indexView.showSelectedPicLayout();
                    indexView.hideFaceLayout(true);
                    // Three cases. With nine pictures and no placeholder, it shows the limit tip.
                    // With some pictures and a placeholder, for example [a, b, ""], it only
                    // reveals the grid so the user taps the add tile. Otherwise, as with an empty
                    // list, it opens the photo wall directly.
                    if (fileList.size() == maxPicSize && !isAddPic){
                        Tip.show(activity, R.string.post_pic_limit_tips);
                    } else if (fileList.size() > 0 && fileList.size() <= maxPicSize && isAddPic) {
                    } else {
                        isGotoThird = true;
                        startPhotoWall();
                    }
                }                
            }
        });
    }
    
    /**
     * 提交按钮
     * */
    private void postSubmmitBtnClick() {
        indexView.getPostSubmitImageButton().setOnClickListener(new OnSubmitClick());
    }
    
    /**
     * 点击提交按钮
     * */
    public void postNextClick() {
        
        // Mta上报
        reportMta();
        
        initLoginData();
        String postMsg = indexView.getThreadsContent().trim();
        
        // Requires at least 5 characters after trimming unless the type is 4; for example "  hi "
        // trims to length 2 and is rejected.
        if (threadsType != 4 && postMsg.length() < 5) {
            Tip.show(activity, R.string.no_enough_content);
        } else {
                     
         // hack 覆盖
            if(threadsType == 4 && !TextUtils.isEmpty(activity.imgFilePath)) {
                fileList.clear();
                fileList.add(activity.imgFilePath);
            }
            
            if(postMsg.length() > maxInput) {
                Tip.show(activity, R.string.words_limited);
            } else if (!loginBusiness.isLogon()) {
                Tip.show(activity, R.string.post_not_logon);
            } else {
                
                String topicTitle = activity.topicTitle;                
                
                if (entity == null) {
                    entity = new ThreadsEntity();
                }
                
                boolean isCheck = indexView.getAnonmyCheckBox().isChecked();
                String isanoy = "0";
                if (isCheck){
                    isanoy = "1";
                }
                
                entity.setAnoymous(isanoy);
                entity.setPostContent(postMsg);                
                // Clears the entity's previous list before installing the fresh copy built below.
                entity.getFilePathList().clear();
                // Copies fileList and drops the trailing placeholder, for example [a, b, ""] with
                // isAddPic true becomes [a, b].
                List<String>filePathList = new ArrayList<String>();
                filePathList.addAll(fileList);
                if (isAddPic && filePathList.size() > 0){
                    filePathList.remove(filePathList.size() - 1);
                }
                entity.setFilePathList(filePathList);
                entity.setTopicTitle(topicTitle);
                entity.setAtFriendsList(friendsList);
                entity.setStickerId(activity.stickerId);
                entity.setStickerName(activity.stickerName);
                entity.setTopicId(activity.topicId);
                // The network check comes after the entity is filled, so an offline attempt still
                // leaves the current input in entity.
                if(!NetUtil.isConnected(activity)){
                    Tip.show(activity, R.string.ThreadsIndexMgr_network_disconn);
                    return;
                }
                // Whether to attach the address follows the location checkbox at submit time.
                boolean isSaveTransferAddr = indexView.getLocationCheck().isChecked();
                entity.setTransferAddr(isSaveTransferAddr);
                entity.setThreadsType(threadsType);
                entity.setTime(System.currentTimeMillis());
                entity.setStatus(1);
                entity.setFrom(threadsFrom);
                indexView.hideInputSoft();
                // Without a topic title, the draft is not sent; the user is taken to topic search
                // with the current text instead.
                if (TextUtils.isEmpty(topicTitle)){
                    startThreadsTopicSelect();
                } else {
                    // Success only flags the activity through isSendSuccess; a failure changes
                    // nothing here.
                    ThreadsIndexLogic.getInstance().submitThreads(activity, entity, new ThreadsIndexLogic.CommitCallback() {
                        
                        @Override
                        public void onCommitSucc() {
                            activity.isSendSuccess = true;                            
                        }
                        
                        @Override
                        public void onCommitFail() {
                            
                        }
                    });  
                    
                    // Reported as soon as submitThreads is called, whatever the commit outcome
                    // turns out to be.
                    reportPost();
                }
            }
            
        }
    }
    
    /**
     * Collapses the face and picture panels before running the submit logic.
     */
    private class OnSubmitClick implements View.OnClickListener {
        
        public void onClick(View v){
            indexView.hideFaceLayout(false);
            indexView.hideSelectedPicLayout();
            postNextClick();
        }
        
    };

    
    /**
     * Types other than 2, 3 and 4 send no "type" key; "circle_pick" always records
     * isNeedTopicPick.
     */
    private void reportPost(){
        HashMap<String, String> params = new HashMap<String, String> ();
        if (this.threadsType == 4){
            params.put("type", "picture");
        } else if (this.threadsType == 3){
            params.put("type", "vote");
        } else if (this.threadsType == 2){
            params.put("type", "text");
        }
        if (isNeedTopicPick){
            params.put("circle_pick", "yes");
        } else {
            params.put("circle_pick", "no");
        }
        
        ReportClient.report(activity, "article_submit", params);
    }
    /**
     * Mta上报
     * */
    private void reportMta() {
        // For type 2, "word1" is counted only when the entity already holds picture paths from an
        // earlier save or submit, because the entity is not yet rebuilt at this point.
        switch (threadsType) {
        case 2:
            if(entity == null || entity.getFilePathList() == null || entity.getFilePathList().size() == 0) {
                MtaNewCfg.count(activity, "v330_postedit_sendclick", "word");
            } else {
                MtaNewCfg.count(activity, "v330_postedit_sendclick", "word1");
            }      
            break;
        case 3:
            MtaNewCfg.count(activity, "v330_postedit_sendclick", "vote");
            break;
        case 4:
            MtaNewCfg.count(activity, "v330_postedit_sendclick", "picture");
            break;
        default:
            break;
        }
    }    
      
    /**
     * Adds the "" placeholder only when the list is completely empty, so the grid still shows an
     * add tile; a non-empty list is left as it was.
     */
    private void selectPicFail() {

        Tip.show(activity, R.string.post_select_pic_failed);
        if( 0 == fileList.size() ){
            fileList.add("");
            isAddPic = true;            
            picAdapter.notifyDataSetChanged();
        }
        
    }
    
    /**
     * Strips the placeholder, appends the new path, then re-adds the placeholder if there is room.
     * Example: [a, b, ""] plus c gives [a, b, c], size 3 < 9, the tip shows 3 chosen and 6 left,
     * and the list ends [a, b, c, ""]. At nine pictures, no placeholder is added and isAddPic
     * becomes false.
     */
    private void selectPicSuccess(String filePath) {
        if (isAddPic && fileList.size() > 0){
            fileList.remove(fileList.size() - 1);
        }
        // The copy through tempList and back rebuilds fileList in place; tempList is cleared
        // afterwards.
        tempList.addAll(fileList);
        tempList.add(filePath);
        fileList.clear();
        fileList.addAll(tempList);
        tempList.clear();
        int fileSize = fileList.size();
        indexView.setPicLimitNum(fileSize);
        if (fileList.size() < maxPicSize){
            int result = maxPicSize - fileSize;
            indexView.setPicAddTipsText("已选择" + fileSize + "张，还可以选择" + result + "张图哦");
            fileList.add("");  
            isAddPic = true;
        }else{
            indexView.setPicAddTipsText("最多仅支持" + maxPicSize + "张图片哦");
            isAddPic = false;
        }
        picAdapter.notifyDataSetChanged();
    }
    
    /**
     * 初始化地址
     */
    private  final void initLocation(){
        
        // Both outcomes re-enable the location controls that OnLocationClick disables.
        ThreadsIndexLogic.getInstance().initLacation(activity, new LocationManager.CallBack() {
            
            @Override
            public void onSucc(VLocation location) {
                locationSuccess(location);
            }
            
            @Override
            public void onFail() {
                locationFail();
            }
        });
    }
    
    
    private void locationSuccess(VLocation location) {
        // Ignores a result that arrives after the activity is gone or finishing.
        if(activity != null && !activity.isFinishing()){
            indexView.getLocationCheck().setEnabled(true);
            indexView.getLocationText().setEnabled(true);
            // A location without complete data leaves the address unset and unchecks the box,
            // though the controls are re-enabled first.
            if (!location.isSucc()) {
                SwitchLogger.d(TAG, "have not got all location data");  
                indexView.unCheckLocation();
                return;
            }
            
            // Null city or district become "", so the combined address never contains the text
            // "null".
            String city = location.getCity() == null ? "" : location.getCity();  
            String district = location.getDistrit() == null ? "" : location.getDistrit();
            
            String address = city + district;
   
            if(entity == null){
                entity = new ThreadsEntity();
            }
            
            entity.setAddress(address);
            entity.setCity(city);
            // Coordinates are stored as strings via concatenation.
            entity.setLat(location.getLat() + "");
            entity.setLng(location.getLon() + "");
            
            indexView.checkLocation(address);
        }        
    }
    
    private void locationFail() {
        if(activity != null && !activity.isFinishing()){
            Log.d(TAG,"location fail");
            indexView.getLocationCheck().setEnabled(true);
            indexView.getLocationText().setEnabled(true);
            // Shows the failure text in the location label and leaves the box unchecked.
            indexView.getLocationText().setText(activity.getString(R.string.post_location_fail));
            indexView.unCheckLocation();
        }        
    }
    
    /**
     * Tapping while checked simply unchecks. Tapping while unchecked disables both controls and
     * shows a prompt until locationSuccess or locationFail re-enables them, which blocks repeat
     * requests in the meantime.
     */
    private class OnLocationClick implements View.OnClickListener {
        
        public void onClick(View v){
            if (indexView.getLocationCheck().isChecked()) {
                
                indexView.unCheckLocation();               
                
            } else {
                
                indexView.getLocationCheck().setEnabled(false);
                indexView.getLocationText().setEnabled(false);
                indexView.getLocationText().setText(R.string.post_location_prompt);
                
                initLocation();
            }
        }
        
    }
    

    /**
     * 初始化登录信息
     * */
    private void initLoginData() {
        // A fresh LoginBusiness on each call, so account follows the current login state.
        loginBusiness = new LoginBusiness(activity);
        account = loginBusiness.getAccount();
    }
    
    /**
     * 获取发表的缓存数据
     * */
    public void initCacheData() { 
        initLoginData();
        String uid = "";
        if (account != null) {
            uid = account.getUid();
        }
        
        ThreadsEntity tempEntity = cacheData.getCacheEntity(activity, uid,threadsType);
        if (tempEntity != null) {   
            entity = tempEntity;
            String tempContent;
            // A null cached content is treated as empty text.
            if (entity.getPostContent() == null) {
                tempContent = "";
            } else {
                tempContent = entity.getPostContent().trim();
            }
            
            
            List<String> list = entity.getAtFriendsList();
            // Mentions are restored only when the cache holds some; an empty cached list leaves
            // friendsList as it was.
            if (list != null && list.size() > 0){
                friendsList.clear();
                friendsList.addAll(list);
                indexView.showAtFriendsLimit(friendsList.size());
            }

            
            indexView.setThreadsContentNull();
            indexView.setThreadsContentSmile(tempContent);
            // Remaining characters, for example 5000 - 12 = 4988 for a 12-character draft.
            int limitNum = maxInput - tempContent.length();
            indexView.setThreadsContentLimitNum(limitNum);
            
            boolean isAnoy = false;
            // Any value other than "0" counts as anonymous. Checking the box here fires the
            // anonmyClick listener, which opens the confirmation dialog if mentions were just
            // restored.
            if (entity.getAnoymous().trim().equals("0")){
                isAnoy = false;
            }else{
                isAnoy = true;
            }
            indexView.getAnonmyCheckBox().setChecked(isAnoy);
            
            indexView.showStickerGather(entity.getStickerName());
            
            activity.stickerId = entity.getStickerId();
            activity.stickerName = entity.getStickerName();
            
            SwitchLogger.d(TAG, "init cache data threadsType=" + threadsType);
            // Type 4 keeps only the first cached path. If that file no longer exists, it shows
            // whatever activity.imgFilePath already holds instead.
            if (threadsType == 4){
                if (entity.getFilePathList().size() > 0){
                    String filePath = entity.getFilePathList().get(0);
                    SwitchLogger.d(TAG, "init cache data filePath=" + filePath);
                    if (!TextUtils.isEmpty(filePath)){
                        File file = new File(filePath);
                        if (!file.exists()) {
                            
                            SwitchLogger.e(TAG, TAG + "=====init cache data 不存在 === ");
                            setPictureImg(activity.imgFilePath);
                                                        
                        } else {
                            activity.imgFilePath = filePath;
                            setPictureImg(activity.imgFilePath);
                        }                        
                    }                    
                }
            }else{
                // Other types keep only cached paths whose files still exist and rebuild the grid
                // through localPicTips. The return skips the isAddPic reset, which is reached only
                // when the cached list was empty.
                if (entity.getFilePathList().size() > 0){
                    List<String> tempList = new ArrayList<String>();
                    for(int index = 0; index < entity.getFilePathList().size(); index++) {
                        File file = new File(entity.getFilePathList().get(index));
                        if (file.exists()) {
                            tempList.add(entity.getFilePathList().get(index));
                        }
                    }
                    
                    if (tempList.size() > 0) {                        
                        localPicTips(tempList);
                    }     
                    return;
                }
                
                isAddPic = false;
            }
        }
    }
    
    /**
     * 保存数据
     * */
    public void savePostCacheData() {
        
        // Without a cache queue, nothing is saved or deleted.
        if (cacheData.getSolidQueue() == null){
            return;
        }
        
        String content = indexView.getThreadsContent();
        
        boolean isCheck = indexView.getAnonmyCheckBox().isChecked();
        int type = threadsType;
        // The draft counts as empty when there is no text, no anonymity, no mentions, nothing but
        // the placeholder in fileList, and (for type 4) no image. Example: fileList [""] with
        // isAddPic true has size 1 <= 1, so it counts as empty.
        if (TextUtils.isEmpty(content) && !isCheck && friendsList.size() <= 0 && fileList.size() <= (isAddPic ? 1 : 0)
                && (type != 4 || TextUtils.isEmpty(activity.imgFilePath))){
            if (cacheData.getSolidQueue().size() > 0) {
                cacheData.deleteCache(entity);                
            }            
            return;
        }
        if (entity == null){
            entity = new ThreadsEntity();
        }
        
        entity.setPostContent(content);
        String isanoy = "0";
        if (isCheck){
            isanoy = "1";
        }
        entity.setAnoymous(isanoy);
        entity.setAtFriendsList(friendsList);
        // Type 4 copies the image into the LocalPicMgr directory so the cached draft points at a
        // file there. fileList is rebuilt to hold that single path.
        if (type == 4){
            fileList.clear();
            String saveParentPath = LocalPicMgr.instance().initDir(activity);
            String oldPath = activity.imgFilePath;
            File tempFile = new File(oldPath);
            SwitchLogger.d(TAG, TAG + " tempFile path =" + activity.imgFilePath);
            boolean isCopy = false;
            String newPath = saveParentPath + "/" + tempFile.getName();
            File saveFile = new File(newPath);
            // Copies when no file exists at the target, or when one exists but the source is a
            // different path; an existing target is deleted first. When the image already sits at
            // newPath, no copy is made and isCopy stays false.
            if(saveFile.exists() && !oldPath.equals(newPath) || !saveFile.exists()) {
                boolean isDelet = false;
                if (saveFile.exists()){
                    isDelet = saveFile.delete();
                }
                SwitchLogger.d(TAG, TAG + " save cache isDelet=" + isDelet + ",newPath=" + newPath);
                isCopy = GmqUtil.copyFile(tempFile, newPath);
            }
            
            SwitchLogger.d(TAG, TAG + " save cache newpath=" + newPath + ",isCopy=" + isCopy + ",oldPath=" + oldPath);
            // On a successful copy, the activity switches to the copied file. Otherwise the
            // current path is kept, which already equals newPath in the no-copy case.
            if(isCopy) {
                activity.imgFilePath = newPath;
                fileList.add(newPath);
            } else {
                fileList.add(activity.imgFilePath);
            }
            
            entity.setStickerId(activity.stickerId);
            entity.setStickerName(activity.stickerName);
        }
        SwitchLogger.d(TAG, TAG + " save file.size：" + fileList.size() + ",isAddPic：" + isAddPic + ",content :" + content + "，imgFilePath=" + activity.imgFilePath);
        
        // Drops the placeholder from a copy before saving, so the view's list keeps its add slot.
        List<String> saveList = new ArrayList<String>(fileList);
        if (isAddPic && saveList.size() > 0){          
            saveList.remove(saveList.size() - 1);
        }
  
        entity.setFilePathList(saveList);
        cacheData.saveCache(entity);
    }

    /**
     * The "" placeholder tile opens the photo wall; any real picture opens a preview.
     */
    private class PicGridviewItemListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            String imagePath = fileList.get(position);
            if (imagePath.trim().equals("")){
                isGotoThird = true;
                startPhotoWall();
            }else{
                showPicDialog(imagePath);
            }
        }
        
    }
    
    /**
     * 删除本地数据
     * */
    private void deleteData(int position){

        if (isAddPic && fileList.size() > 0) {            
            fileList.remove(fileList.size() - 1);
        }
        tempList.addAll(fileList);
        if (position < tempList.size()){
            String deleteFile = tempList.get(position);
            
            // A null directory becomes "" so contains never receives null.
            String dirPath = LocalPicMgr.instance().initDir(activity);
            if(null == dirPath) {
                dirPath = "";
            }
            
            // Only files whose path contains the LocalPicMgr directory are deleted from disk; the
            // entry is removed from the list either way.
            if(deleteFile.contains(dirPath)) {
                PostCommonModel.getInstance().deleteFile(deleteFile,null,  0);
            }
            
            tempList.remove(position);
            // localPicTips takes tempList, rebuilds fileList from it and restores the placeholder.
            localPicTips(tempList);
        }
        
    }
    
    /**
     * 删除本地图片
     * */
    private class DeleteTempImgFileCallback implements PostCommonCallbacks.DeleteTempFileCallback {

        public void onDeleteSingleSuccess(int deleteIndex) {
            deleteData(deleteIndex);
        }
        
        public void onDeleteFail() {
            Tip.show(activity, R.string.common_delete_failure);
        }

        @Override
        public void onDeleteAllSuccess() {
            // do nothing
        }
    }
    
    /**
     * 本地图片提示
     * */
    private void localPicTips(List<String> tempList) {
        
        fileList.clear();
        fileList.addAll(tempList);
        tempList.clear();
        int picSize = fileList.size();
        indexView.setPicLimitNum(picSize);
        if (picSize < maxPicSize){
            int result = maxPicSize - picSize;
            String picTips = "";
            if(picSize == 0) {
                picTips = "你还没有选择图片哦";
            } else {
                picTips = "已选择" + picSize + "张，还可以选择" + result + "张图哦";
            }
            indexView.setPicAddTipsText(picTips);
            fileList.add("");  
            isAddPic = true;
        }else{
            indexView.setPicAddTipsText("最多仅支持" + maxPicSize + "张图片哦");
            isAddPic = false;
        }
        
        SwitchLogger.d(TAG, " localPicTips isAddPic=" + isAddPic + ",fileList.size=" + fileList.size());
        picAdapter.notifyDataSetChanged(); 
    }
    
    /**
     * 从中间页选择图片
     */
    private void startPhotoWall(){
        
        if (!FileUtil.isSDCardReady()) {
            
            Tip.show(activity, "请插入SD卡");
            
        } else if (DeviceInfo.getExternalAvailableSize() < 10485760L) {
            
            Tip.show(activity, "没有足够的存储空间");
            
        } else {        
            // Free slots for the photo wall. The placeholder is counted in fileList.size(), so one
            // is added back: [a, b, ""] gives 9 - 3 + 1 = 7.
            int selectNum = (maxPicSize  - fileList.size());
            if (isAddPic){
                selectNum = selectNum + 1;
            }
            // The selection returns through onActivityResult under request code 4097.
            PhotoWallHelper.openPhotowall(activity, selectNum, "word");
        }
    }
    
    /**
     * 选择图片结果回调
     */
    public void onActivityResult(int requestCode, int resultCode,Intent data) {
        if (requestCode == PostConstant.AT_FREINDS_REQUEST_CODE){
            if (resultCode == android.app.Activity.RESULT_OK){
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // A null list leaves the mentions untouched. An empty list clears them and
                        // hides the count, while a non-empty one replaces them.
                        List<String> list = bundle.getStringArrayList("at_friends_list");                        
                        if (list != null) {
                            friendsList.clear();                            
                            if (list.size() > 0){
                                indexView.showAtFriendsLimit(list.size());                                
                                friendsList.addAll(list);
                            }else{
                                indexView.hideAtFriendsLimit();
                            }                            
                        }
                    }
                }
            }
            return;
        }
        
        // Picture results are accepted only for this request code.
        if (requestCode != 4097) {
            return;
        }
        
        // A null or empty selection goes to selectPicFail. Otherwise the paths are compressed off
        // the given list, and the outcome comes back through CompressCallback.
        ArrayList<String> imgPaths = PhotoWallHelper.onActivityResult(requestCode, resultCode,data);
        if (imgPaths != null ){
            if (imgPaths.size() > 0) {
                pictureWall.compressPic(activity.getApplicationContext(), imgPaths);  
            } else {
                selectPicFail();
            }
        } else {
            selectPicFail();
        }
        
    }
    
    /**
     * 图片压缩回调
     * */
    private class CompressCallback implements PostCommonPictureWall.Callback {
        
        public void onSuccess(File file) {
            // A compressed file over 8388608 bytes (8 MiB) is refused with a tip and never added
            // to the grid.
            if (file.length() > 8388608L) {               
                Tip.show(activity, "你选择的图片过大，暂不支持上传");
            } else {
                selectPicSuccess(file.getPath());
            }
        }
        
        public void onFail() {
            selectPicFail();
        }
        
    }
    
    /**
     * 显示图片
     * */
    private void showPicDialog(final String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();  
        //inJustDecodeBounds 设置成true，表示解码器不返回bitmap，只返回这个图片的长宽
        options.inJustDecodeBounds = true;  
        BitmapFactory.decodeFile(imagePath,options);  
        int width = options.outWidth;  
        int height = options.outHeight;
        //长边不小于1280且短边与长边之比小于0.4视为长图
        int max = Math.max(height, width);
        int min = Math.min(height, width);
        boolean isLongPic = max >= 1280 && (min * 1.0F / max < 0.4F);
        if(isLongPic) {
            // Long pictures are wrapped in an HTML page that embeds the path as the img src,
            // vertically centred at full width on black.
            String html = "<html><head><meta name=\"viewport\" content=\"width=device-width,user-scalable=yes\">"
                    + "<style type='text/css'>html{height:100%;}body{height:100%;width:100%; display:table; background:#000; } #divImg{ display: table-cell; vertical-align:middle; text-align:center; } img{ width: 100%;} </style></head>"
                    + "<body><div id=\"divImg\"><img src='" + imagePath + "'/></div></body></html>";
            GifOrLongPicViewDialog dialog = new GifOrLongPicViewDialog(activity,null, html);
            dialog.show();
        } else {
            DialogGridPicShow dialogPicShow = new DialogGridPicShow(activity, imagePath, false);
            dialogPicShow.show();
        }
    }
    
    /**
     * Shows a type 4 picture. It returns quietly for an empty path or a missing file.
     */
    protected  void setPictureImg(String imgPath) {
        
        if (TextUtils.isEmpty(imgPath)){
            return;
        }
        
        File file = new File(imgPath);        
        if (!file.exists()){
            SwitchLogger.d(TAG, imgPath + " file not exist ...");
            return;
        }
        
        SwitchLogger.d(TAG, imgPath + " file exist =" + file.length());
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // inSampleSize 2 decodes at half width and half height, a quarter of the pixels. The
        // layout is sized to that decoded bitmap.
        opts.inSampleSize = 2;
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath, opts);
        
        indexView.setPictureLayoutParams(bitmap.getWidth(), bitmap.getHeight());
        indexView.getPictureImg().setImageBitmap(bitmap);
              
    }
    
    /**
     * Preview on tap applies only to type 4 and uses activity.imgFilePath.
     */
    private void pictureClick() {
        indexView.getPictureImg().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (threadsType != 4){return;}
                long currentTime = System.currentTimeMillis();
                // Taps within 500 ms of the last accepted one are dropped, so one preview opens
                // per burst of taps.
                if(currentTime - showPictureBeforeTime < 500) {
                    SwitchLogger.w(TAG, "show picture click time < 500ms");
                    return;
                } else {
                   showPictureBeforeTime = currentTime; 
                }
                
                String imgPath = activity.imgFilePath;
                if(TextUtils.isEmpty(imgPath)) {
                    return;
                }                
                showPicDialog(imgPath);
                indexView.hideInputSoft();
                indexView.hideFaceLayout(false);
            }
        });        
    }
    
    
    
}
