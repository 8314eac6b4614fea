/*
 * Loads the signed-in user's replies page by page from the server, keeps them in a list shared
 * with the adapter, and handles taps, removals and results coming back from the post detail
 * screen. getData sends the auth values plus a paging track, its parser stores the next track and
 * hasMore, and the success callback filters locally hidden replies before it replaces or extends
 * the list. Replies the user removes are flagged "1" under their pId in a key-value store, so
 * later loads drop them again. Loading and error tips only appear while the list is empty, and a
 * changed reply count from the detail screen triggers a full reload.
 */
package com.obrabex.apps.guimiquan.mine.mySpeech;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.common.entity.MainParser;
import com.obrabex.apps.guimiquan.common.kvstorage.KvStorage;
import com.obrabex.apps.guimiquan.common.kvstorage.StorageStrategy;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VoteItemEntity;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.libs.common.ui.Tip;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReplyLogic {
    private Activity activity;
    /**
     * Shared with listAdapter; every change made here is followed by notifyDataSetChanged so the
     * adapter stays in step.
     */
    private List<MySpeechReplyEntity> listData;
    private MyReplyAdapter listAdapter;
    private ScrollListView scrollListView;
    
    private PageDataTipsViewBusiness dataTipsBusiness;
    
    /**
     * Paging cursor from the last parsed response; it starts empty and is sent only on load-more
     * requests.
     */
    private String trackId = "";
    /**
     * Copied from the response's hasMore field, where 1 means true; when false, the list view is
     * told that zero new items arrived.
     */
    private boolean hasMore = true;
    /**
     * Set after the first successful load and read through getHasInitData; a failed load leaves it
     * unchanged.
     */
    private boolean hasInitData = false;
    
    /**
     * Maps a reply pId to "1" once the user removed that reply on this device, or to "0" once the
     * flag is cleared again.
     */
    private KvStorage isReplyHideStorage;
    
    
    public MyReplyLogic(Activity activity, ScrollListView scrollListView, MyReplyAdapter listAdapter,
            List<MySpeechReplyEntity> listData, PageDataTipsViewBusiness dataTipsBusiness) {
        this.activity = activity;
        this.scrollListView = scrollListView;
        this.listAdapter = listAdapter;
        this.listData = listData;
        this.dataTipsBusiness = dataTipsBusiness;
        
        StorageStrategy strategy = new StorageStrategy();
        strategy.setCapacity(-1);
        //条目客户端删除标记
        isReplyHideStorage = new KvStorage(activity, "is_my_reply_hide", strategy);
    }
    
    /**
     * Requests one page of replies: isRefresh true reloads from the top and replaces the list, and
     * false appends the page after trackId.
     */
    public void getData(final boolean isRefresh){
        HashMap<String, String> params = new HashMap<String, String>();
        LoginBusiness loginBusiness = LoginBusiness.getInstance();
        params.put("auth", loginBusiness.getAccount().getAuth());
        params.put("pauth", loginBusiness.getAccount().getPauth());
        
        // A refresh leaves out track so the request has no cursor; a load-more passes the cursor
        // that doParse saved from the previous response.
        if(!isRefresh){            
            params.put("track", trackId);
        }
        
        showLoading();

        NHttpRequestHelper<List<MySpeechReplyEntity>> requestHelper = new NHttpRequestHelper<List<MySpeechReplyEntity>>(activity,
                new NHttpRequestHelper.Callback<List<MySpeechReplyEntity>>() {
                    
                    @Override
                    public void onSuccess(final List<MySpeechReplyEntity> result) {
                        // The callback can arrive after the screen has closed, and in that case no
                        // view is touched.
                        if(null == activity || activity.isFinishing()){
                            return;
                        }
                        
                        // Filtering happens before the list changes, so hidden replies never reach
                        // the adapter or the counts reported below.
                        shouldHideTheReply(result);                        
                        
                        // A refresh clears the old rows before adding the new ones. For example,
                        // 20 results with hasMore true report 20 to the list view, and the same 20
                        // with hasMore false report 0.
                        if (isRefresh) {
                            listData.clear();                            
                            scrollListView.onTopActionSuccess(hasMore ? result.size() : 0);
                        } else {
                            scrollListView.onBottomActionSuccess(hasMore ? result.size() : 0);
                        }
                        
                        listData.addAll(result);
                        
                        listAdapter.notifyDataSetChanged();
                        
                        showData();
                        
                        hasInitData = true;
                    }
                    
                    @Override
                    public void onError(int errorNo, JSONObject response) {
                        if(null == activity || activity.isFinishing()){
                            return;
                        }
                        
                        // The toast shows on every failure, but the full-page error state only
                        // appears when no rows are loaded.
                        Tip.show(activity, R.string.global_system_error);                        
                        showError();
                        
                        if (isRefresh) {
                            scrollListView.onTopActionFailed();
                        } else {
                            scrollListView.onBottomActionFailed();
                        }
                    }
                    
                    @Override
                    public List<MySpeechReplyEntity> doParse(JSONObject response)
                            throws JSONException {
                        // The cursor and hasMore are stored as shared state before the items are
                        // parsed; if either key is missing, org.json throws JSONException.
                        trackId = response.getString("track");
                        hasMore = response.getInt("hasMore") == 1;

                        JSONArray data = response.getJSONArray("data");
                        return MainParser.parseReplyPojo(data);
                    }
                });
        requestHelper.startGetting("/mobi/v6/my/post_list.json", params);
    }
    
    /**
     * Edits the fetched page in place through its iterator, dropping replies the user removed
     * locally. A flagged reply whose own status is 0 and whose original post is present with
     * status 0 has its flag reset to "0" and is kept. For example, flag "1" with post status 0
     * keeps the reply, while the same reply with post status 2 is removed.
     */
    private void shouldHideTheReply(List<MySpeechReplyEntity> data){
        Iterator<MySpeechReplyEntity> it = data.iterator();
        
        while (it.hasNext()) {
            MySpeechReplyEntity replyEntity = it.next();
            
            // Replies with no stored flag, or with flag "0", pass through unchanged.
            String flag = isReplyHideStorage.get(replyEntity.getpId());
            if(null != flag && flag.equals("1")){
                // A flagged reply with no passive object stays hidden.
                if(0 == replyEntity.getIsReplyDeleted() && null != replyEntity.getPassiveObject()
                        && 0 == replyEntity.getPassiveObject().isDeleted()){
                    isReplyHideStorage.set(replyEntity.getpId(), "0");
                }else{
                    it.remove();
                }
            }
            
            
        }
    }
    
    
    /**
     * The loading state shows only on an empty list, so a refresh or a page load leaves the rows
     * already on screen visible.
     */
    private void showLoading() {
        if (dataTipsBusiness == null)
            return;
        
        if (listData.size() > 0)
            return;
        
        dataTipsBusiness.showLoading();
    }
    
    private void showError() {
        if (dataTipsBusiness == null)
            return;
        
        if (listData.size() > 0)
            return;
        
        dataTipsBusiness.showError();
    }
    
    /**
     * Runs after each successful load: an empty list shows the no-data state, and otherwise the
     * tips view is hidden.
     */
    private void showData() {
        if (dataTipsBusiness == null)
            return;
        
        if (listData.size() <= 0)
            dataTipsBusiness.showNull();
        else
            dataTipsBusiness.hide();
    }

    /**
     * Opens the original post of the tapped reply, or offers to remove the row when the post or
     * the reply is deleted. A position at or past the list size does nothing, and so does a row
     * whose original post is null, because instanceof is false for null.
     */
    public void onItemClick(int position) {
        if(position>=listData.size()){
            return;
        }
        final MySpeechReplyEntity replyEntity = listData.get(position);
        PostItemBaseEntity passiveObject = replyEntity.getPassiveObject();
        
        if(passiveObject instanceof PostItemBaseEntity){
            // Any nonzero post status counts as deleted here, but only a reply status of exactly 1
            // does.
            if(passiveObject.isDeleted()!=0 || replyEntity.getIsReplyDeleted()==1){
                showDeleteTips(replyEntity, position);
                return;
            }
        }
        
        
        if(passiveObject instanceof PostItemBaseEntity){
            jumpToPostItem(replyEntity.getPassiveObject());
        }
        
    }
    
    /**
     * When the reply itself is deleted, its message replaces the deleted-post message. Confirming
     * removes the row at position, flags its pId "1" so later loads filter it out, and refreshes
     * the adapter; cancelling does nothing.
     */
    private void showDeleteTips(final MySpeechReplyEntity replyEntity, final int position){
        PostItemBaseEntity passiveObject = replyEntity.getPassiveObject();
        String msg = "帖子已被删除";
        if(replyEntity.getIsReplyDeleted()==1){
            msg = "评论涉嫌违规被管理员删除";
        }
        GmqAlertDialog dialog = new GmqAlertDialog(activity,msg,"删除","取消", new GmqAlertDialog.Callback() {
            
            @Override
            public void onCancel() {
                
            }
            
            @Override
            public boolean onOk() {
                listData.remove(position);
                isReplyHideStorage.set(replyEntity.getpId(), "1");
                listAdapter.notifyDataSetChanged();
                return true;
            }
        });
        dialog.show();
    }
    
    /**
     * Passes the post as a serializable extra under request code 30, the only code
     * onActivityResultLogic acts on.
     */
    private void jumpToPostItem(PostItemBaseEntity postItemEntity){
        Intent intent = new Intent(activity, GmsDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("postEntity", postItemEntity);
        intent.putExtras(bundle);
        int requestCode = 30;
        activity.startActivityForResult(intent, requestCode);
    }
    
    /**
     * After 450 ms, puts voteEntity into every row whose original post has the same id, then
     * refreshes the adapter once.
     */
    public void updateListData(final VoteItemEntity voteEntity,int delay){
        
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                int count = listData.size();
                for(int i=0;i<count;i++){
                    try {
                        if(voteEntity.getId().equals(listData.get(i).getPassiveObject().getId())){                    
                            MySpeechReplyEntity replyEntity = listData.get(i);
                            replyEntity.setPassiveObject(voteEntity);
                            listData.remove(i);
                            // Removing the row and reinserting it at i keeps it in place, so the
                            // loop index and count stay valid.
                            listData.add(i, replyEntity);
                        }
                    } catch (NullPointerException e) {
                        //原帖对象可能为空
                    }
                }
                listAdapter.notifyDataSetChanged();
            }
        }, 450L);
    }
    
    /**
     * Acts only on request code 30 with RESULT_OK and a non-null intent. The first row whose
     * original post has the returned id is removed if deleteEntity is true, or otherwise gets the
     * returned post. If the reply counts differ, for example 3 before and 4 returned, the whole
     * list is reloaded from the top.
     */
    public void onActivityResultLogic(int requestCode, int resultCode, Intent data){
        if(requestCode != 30){
            return;
        }
        
        if(resultCode != Activity.RESULT_OK){
            return;
        }
        
        if(null == data){
            return;
        }
        
        // The extra must be a PostItemBaseEntity or null for this cast to succeed.
        PostItemBaseEntity postEntity = (PostItemBaseEntity)data.getExtras().get("postEntity");
        if(null == postEntity){
            return;
        }
        boolean isDeletePost = data.getBooleanExtra("deleteEntity", false);
        
        boolean needRefreshList = false;
        int listCount  = listData.size();
        for(int i=0; i<listCount; i++){
            MySpeechReplyEntity replyEntity = listData.get(i);
            try {
                if(replyEntity.getPassiveObject().getId().equals(postEntity.getId())){
                    // The comparison runs before setPassiveObject replaces the old post, so the
                    // old count is still available to compare with.
                    needRefreshList = (postEntity.getStatusEntity().getReplyTimes() !=  replyEntity.getPassiveObject().getStatusEntity().getReplyTimes());
                    
                    if(isDeletePost){
                        listData.remove(i);
                    }else{    
                        replyEntity.setPassiveObject(postEntity);
                    }
                    listAdapter.notifyDataSetChanged();
                    // Stopping at the first match also keeps the loop from reading past a row that
                    // was just removed.
                    break;
                }
            } catch (NullPointerException e) {
                //原帖对象可能为空
            }
        }
        
        if(needRefreshList){
            getData(true);
        }
    }

    /**
     * True once any load has succeeded.
     */
    public boolean getHasInitData() {
        return hasInitData;
    }
}
