/*
 * Drives the signed-in user's own activity list. It loads pages from the feed endpoint into the
 * shared datas list that the adapter renders, and switches the page between loading, error, empty
 * and list views through the tips logic. A refresh replaces the list and a load-more appends to
 * it, using the track cursor and hasMore flag that doParse saves from the latest response. Taps
 * open topic or post detail screens with request code 16, and onActivityResultLogic uses that code
 * to update or remove the changed row on return. Long taps offer share or delete, and a row is
 * removed only after its delete request succeeds.
 */
package com.obrabex.apps.guimiquan.homeinfo.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.CommonItemParser;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.ActiveItemParser;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.dialog.GmqMenuDialog;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpListener;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.homeinfo.IPageDataTipsLogic;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.mine.MineDataMaker;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.util.PostShareUtil;
import com.obrabex.apps.guimiquan.share.util.TopicShareUtil;
import com.obrabex.apps.guimiquan.threads.common.ThreadsEntity;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordMineLogic {
    
    /**
     * Its top and bottom action callbacks report how refreshes and load-mores ended.
     */
    private ScrollListView listView;
    private RecordAdapter adapter;
    /**
     * Shared with the adapter, which renders it; each change made here is followed by
     * notifyDataSetChanged so the rows stay in step.
     */
    private List<UserActiveItemEntity<BaseItemEntity>> datas;
    private Activity activity;
    private IPageDataTipsLogic pageDataTipsLogic;
    private  ShareController shareController;
    /**
     * Paging cursor taken from the last parsed response. It is sent only on load-more requests and
     * is overwritten by every successful parse, refreshes included.
     */
    private String track = "";
    /**
     * 1 means the server reports more pages. It keeps its old value when a response omits hasMore,
     * and only the value 1 lets the list view receive the new item count.
     */
    private int hasMore;
    /**
     * Set true only when a refresh succeeds, and cleared when a fetch is tried while logged out.
     */
    private boolean isInitData = false;
    
    public RecordMineLogic(Activity activity, ScrollListView listView, RecordAdapter adapter, List<UserActiveItemEntity<BaseItemEntity>> datas, IPageDataTipsLogic pageDataTipsLogic, ShareController shareController){
        this.activity = activity;
        this.listView = listView;
        this.adapter = adapter;
        this.datas = datas;
        this.pageDataTipsLogic = pageDataTipsLogic;
        this.shareController = shareController;
    }
    
    /**
     * Fetches one page. isFirst shows the loading view first. When isRefresh is true the track
     * cursor is left out, so the first page comes back and replaces the list; otherwise the page
     * is appended. A logged-out user gets the error view and no request is sent.
     */
    public void getData(final boolean isRefresh,final boolean isFirst) {
        if (isFirst) {
            showLoadingView();
        }
        if (!LoginBusiness.getInstance().isLogon()) {
            isInitData = false;
            showErrorView();
            return ;
        }
        Map<String,String> map = new HashMap<String,String>();
        Account account = LoginBusiness.getInstance().getAccount();
        if (!isRefresh) {
            map.put("track", track);
        }
        map.put("auth", account.getAuth());
        map.put("pauth", account.getPauth());
        
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(activity, new HttpRequestHelper.Callback() {
            @Override
            public void onSuccess(Object obj) {
                // The response can arrive after the screen has closed, and the views of a
                // finishing activity are not touched.
                if (RecordMineLogic.this.activity == null || RecordMineLogic.this.activity.isFinishing()) {
                    return;
                }
                
                // The cast holds because doParse below always returns this list type.
                List<UserActiveItemEntity<BaseItemEntity>> list = (List<UserActiveItemEntity<BaseItemEntity>>)obj;
                
                if (isRefresh) {
                    refreshDataSucc(list);
                    
                }else {
                    getMoreDataSucc(list);
                }
            }

            @Override
            public void onError(int errCode) {
                if (RecordMineLogic.this.activity == null || RecordMineLogic.this.activity.isFinishing()) {
                    return;
                }

                // A failed refresh resets the pull header. The error view replaces the list only
                // on a first load with no rows yet, so rows already shown stay visible.
                if (isRefresh) {
                    refreshFailed();
                    if (isFirst && datas.size()==0) {
                        showErrorView();
                    }
                    GmqTip.show(activity, R.string.global_sysErr);
                }else {
                    // A failed load-more only informs the footer; rows and track are left as they
                    // were.
                    listView.onBottomActionFailed();
                }
            }

            @Override
            public Object doParse(JSONObject json) throws JSONException {
                // getString throws JSONException when track is absent, so such a response gets no
                // further than this line. The cursor is stored before the list is parsed.
                track = json.getString("track");
                
                if (json.has("hasMore")) {
                    hasMore = json.optInt("hasMore");
                }
                // Each entry of data is wrapped by ActiveItemParser around an inner item built by
                // CommonItemParser. The rest of the class branches on that inner item's type.
                List<UserActiveItemEntity<BaseItemEntity>> list = ActiveItemParser.parseList(json.getJSONArray("data"), 
                        new ActiveItemParser.IObjectParser<BaseItemEntity>() {
                            @Override
                            public BaseItemEntity parse(JSONObject json) throws JSONException {
                                return CommonItemParser.parseEntity(json);
                            }
                });
                return list;
            }
        });
        httpRequestHelper.startGetting("/mobi/v7/my/feed_list.json", map);
    }
    
    /**
     * Reports whether a refresh has succeeded since the last logged-out fetch attempt.
     */
    public boolean getIsDataInited() {
        return isInitData;
    }
    /**
     * Opens the detail screen for the tapped row, with position indexing datas directly. Threads
     * items do nothing, and items flagged deleted show the delete prompt instead of opening.
     */
    public void onItemClick(int position) {
        final UserActiveItemEntity<BaseItemEntity> itemEntity = datas.get(position);       
        if(itemEntity.getPassiveObject() instanceof ThreadsEntity) {
            return;
        }
        
        if (isShowTipsWhenDeletd(itemEntity, position)) {
            return;
        }
        
        if(itemEntity.getPassiveObject() instanceof TopicItemEntity) {
            gotoTopicDetailActivity((TopicItemEntity)itemEntity.getPassiveObject());
        }else if(itemEntity.getPassiveObject() instanceof PostItemBaseEntity){
            gotoPostDetailActivity((PostItemBaseEntity)itemEntity.getPassiveObject());
        } 
        
    }
    
    private void gotoTopicDetailActivity(TopicItemEntity topic) {
         
         // Request code 16 is the code onActivityResultLogic matches to merge the returned item
         // back into the list.
         ActivityJump.startTopicDetail(activity, topic, 16);
    }

    private void gotoPostDetailActivity(PostItemBaseEntity post) {
        Intent intent = new Intent(activity, GmsDetailActivity.class);
        Bundle extras = new Bundle();
        extras.putSerializable("postEntity", post);
        intent.putExtras(extras);
        // The post goes in under the same postEntity key that onActivityResultLogic reads back.
        activity.startActivityForResult(intent, 16);
    }
    
    /**
     * Always returns true, so the long tap is consumed; threads items get no menu.
     */
    public boolean onItemLongClick(int position) {
        ULog.d("positon="+position);
        
        final UserActiveItemEntity<BaseItemEntity> itemEntity = datas.get(position);
        
        if(itemEntity.getPassiveObject() instanceof ThreadsEntity) {
            return true;
        }
        
        showLongClickDialog(itemEntity, position);
        
        return true;
    }
    /**
     * Menu index 0 shares and index 1 deletes. Topic records are deleted at once with no
     * confirmation. Other items first get a confirm dialog warning of a 5-point deduction, which
     * matches the 5 coins del subtracts.
     */
    private void showLongClickDialog(final UserActiveItemEntity<BaseItemEntity> itemEntity, final int itemPosition) {
        List<String> list = new ArrayList<String>();
        list.add("分享");
        list.add("删除");
        GmqMenuDialog menuDialog = new GmqMenuDialog(activity, list, new GmqMenuDialog.Callback(){

            @Override
            public void onCancel() {
            
            }

            @Override
            public void onItemClick(int itemPosi) {
                switch(itemPosi) {
                    case 0:
                        share(itemEntity);
                        break;
                    case 1:
                        if (itemEntity.getPassiveObject() instanceof TopicItemEntity) {
                            delMyTopicRecord(itemEntity.getId(), itemPosition);
                        }else {
                            showDelDialog("确定要删除该帖子吗？删除帖子扣5积分。", itemEntity, itemPosition);
                        }
                        break;
                }
            }
        });
        
        menuDialog.show();
    }
    
    /**
     * Text items and topics go to their share helpers, and other posts only show an
     * unsupported-share tip. The text check comes first, so it wins for an item that would match
     * more than one branch.
     */
    private void share(UserActiveItemEntity<BaseItemEntity> itemEntity) {
        BaseItemEntity entity = itemEntity.getPassiveObject();
        if(entity instanceof TextItemEntity) {
            TextItemEntity textItemEntity = (TextItemEntity)itemEntity.getPassiveObject();
            PostShareUtil.startToShare(activity, textItemEntity, shareController);
        }else if(entity instanceof TopicItemEntity) {
            TopicItemEntity userActiveItemEntity = (TopicItemEntity)itemEntity.getPassiveObject();
            TopicShareUtil.startToShare(activity, userActiveItemEntity, shareController);
        }else if(entity instanceof PostItemBaseEntity) {
            GmqTip.show(activity, R.string.gms_detail_unsupport_share_tips);
        }
    }

    /**
     * Merges the result of a detail screen opened with code 16, and ignores non-OK results. The
     * returned postEntity is matched to a row by id. That row is removed when deleteEntity is
     * true, or when a topic comes back abandoned and owned by the user; otherwise the row's item
     * is replaced by the returned copy.
     */
    public void onActivityResultLogic(int requestCode, int resultCode, Intent data) {
        if(resultCode != Activity.RESULT_OK) {
            return;
        }
        
        switch(requestCode) {
            case 16:
                BaseItemEntity entity = (BaseItemEntity)data.getSerializableExtra("postEntity");
                if(entity != null && datas != null && listView != null) {
                    boolean isDelete = data.getBooleanExtra("deleteEntity", false);
                    ULog.d("isDelete="+isDelete);
                    for(int i=0 ; i<datas.size() ; ++i) {
                        UserActiveItemEntity<BaseItemEntity> activeEntity = datas.get(i);
                        BaseItemEntity passiveEntity = activeEntity.getPassiveObject();
                        // equals is called on the row item's id, so that id must be non-null.
                        if(activeEntity != null && passiveEntity != null && passiveEntity.getId().equals(entity.getId())) {
                            if(isDelete) {
                                datas.remove(i);
                            } else {
                                if (entity instanceof TopicItemEntity) {
                                    TopicItemEntity t = (TopicItemEntity) entity;
                                    // An abandoned topic that the user owns is dropped from the
                                    // list rather than shown updated.
                                    if (t.isAbandon()  && t.getMyEntity().isOwned()) {
                                        datas.remove(i);
                                    }else {
                                        activeEntity.setPassiveObject(entity);    
                                    }
                                }else {
                                    activeEntity.setPassiveObject(entity); 
                                }
                                
                            }
                            adapter.notifyDataSetChanged();
                            // Stopping at the first match also avoids index shifts from the remove
                            // inside the loop.
                            break;
                        }
                    }
                }
                break;
        }
        
    }
    
    /**
     * Returns true, and shows a delete prompt, when the item is flagged deleted. 0 means not
     * deleted; 1 to 3 pick the message. Anything that is neither a post nor a topic counts as not
     * deleted. Any other nonzero value still shows the dialog, but with null content.
     */
    public boolean isShowTipsWhenDeletd(UserActiveItemEntity<BaseItemEntity> itemEntity, int position){
        int isDeleted = 0;
        BaseItemEntity b = itemEntity.getPassiveObject();
        if (!(b instanceof PostItemBaseEntity) && !(b instanceof TopicItemEntity)) {
            return false;
        }
        String content = null;
        if (b instanceof PostItemBaseEntity) {
            isDeleted = ((PostItemBaseEntity)b).isDeleted();
            switch(isDeleted) {
            case 0:
                break;
            case 1:
                content = "帖子涉嫌违规，已被管理员删除";
                break;
            case 2:
                content = "帖子已被作者删除";
                break; 
            case 3:
                content = "帖子涉嫌违规，已被圈主删除";
                break;
            }
        }else {
            // Topics use the same codes 0 to 3 as posts, with topic wording.
            isDeleted = ((TopicItemEntity)b).isDeleted();
            switch(isDeleted) {
            case 0:
                break;
            case 1:
                content = "圈子涉嫌违规，已被管理员删除";
                break;
            case 2:
                content = "圈子已被作者删除";
                break; 
            case 3:
                content = "圈子涉嫌违规，已被圈主删除";
                break;
            }
        }

        if (isDeleted == 0) {
            return false;
        }
        
        showDelDialog(content, itemEntity, position);
        return true;
        
    }
    
    /**
     * The endpoint is chosen again from the item's type when OK is pressed: topics use the topic
     * feed delete and all other items use the post delete.
     */
    public void showDelDialog(String content, final UserActiveItemEntity<BaseItemEntity> itemEntity,
            final int position){
        GmqAlertDialog dialog = new GmqAlertDialog(activity, content, "删除", "取消", new GmqAlertDialog.Callback() {

            @Override
            public void onCancel() {
            }

            @Override
            public boolean onOk() {
                if (itemEntity.getPassiveObject() instanceof TopicItemEntity) {
                    delMyTopicRecord(itemEntity.getId(), position);
                }else {
                    del(itemEntity.getId(), position);
                }
                
                return false;
            }
        });
        dialog.show();
    }
    
    /**
     * Deletes a post through MineDataMaker. The row object is captured before the request and
     * removed by identity on success, so rows added or removed in the meantime do not change which
     * one goes. Success also lowers the cached coin count by 5 when a MineInfoModel instance
     * exists, for example from 20 to 15. Failure leaves the list unchanged.
     */
    private void del(String id, final int position) {
        // The loading dialog stays up while the request runs, and both callbacks cancel it.
        GmqLoadingDialog.create(activity);
        final UserActiveItemEntity entityToBeDeleted = datas.get(position);
        
        MineDataMaker mineDataMaker = new MineDataMaker();
        mineDataMaker.deleteMyPost(activity, new HttpListener(){
            @Override
            public void onReceive(int errCode, JSONObject json) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                GmqLoadingDialog.cancel();
                
                Tip.show(activity, "删除成功");
                
                MineInfoModel infoModel = MineInfoModel.instance();

                if (infoModel != null) {
                    int coin = infoModel.getCoin();
                    coin = coin - 5;
                    MineInfoModel.instance().setCoin(coin);
                }
                datas.remove(entityToBeDeleted);
                adapter.notifyDataSetChanged();
            }
            @Override
            public void onError() {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                GmqLoadingDialog.cancel();
                Tip.show(activity, "删除失败");
            }
        }, id);
        
    }
    
    private void delMyTopicRecord(String id, int positon){
        
        // The row is captured now so the success callback removes this exact object, whatever
        // index it has by then.
        final UserActiveItemEntity entityToBeDel = datas.get(positon);
        Map<String,String> map = new HashMap<String,String>();
        
        map.put("id", id);
        
        Account account = LoginBusiness.getInstance().getAccount();
        map.put("auth", account.getAuth());
        map.put("pauth", account.getPauth());
        new HttpRequestHelper(activity, new HttpRequestHelper.Callback() {

            @Override
            public void onSuccess(Object obj) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                GmqLoadingDialog.cancel();
                Tip.show(activity, "删除成功");
                datas.remove(entityToBeDel);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int errCode) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                GmqLoadingDialog.cancel();
                Tip.show(activity, "删除失败");
            }

            @Override
            public Object doParse(JSONObject json) throws JSONException {
                 return null;
            }
        }).startGetting("/mobi/v6/home/user_feed_del.json", map);
    }
    

    
    /**
     * Appends a page and passes the footer the number of new items, or 0 when hasMore is not 1.
     * For example, 10 items with hasMore 0 reports 0.
     */
    private void getMoreDataSucc(List<UserActiveItemEntity<BaseItemEntity>> list) {
        datas.addAll(list);
        listView.onBottomActionSuccess(hasMore == 1 ? list.size() : 0);
        adapter.notifyDataSetChanged();
        showDataView();
    }

    /**
     * RecordPublishCenterObserver gets to add any in-progress published items to the fresh page
     * before it replaces datas. An empty result shows the empty view, and either way isInitData
     * becomes true.
     */
    private void refreshDataSucc(List<UserActiveItemEntity<BaseItemEntity>> list) {
        RecordPublishCenterObserver.insertPublishingItem(list);
        datas.clear();
        datas.addAll(list);
        adapter.notifyDataSetChanged();
        listView.onTopActionSuccess(hasMore == 1 ? list.size() : 0);

        if(datas.size() == 0) {
            showNullView();
        } else {
            showDataView();
        }
        
        isInitData = true;
    }
    
    
    /**
     * Wires the error view's retry action to a first-load refresh and sets both empty-state
     * messages. It must be called before the error view's retry can work.
     */
    public void initDataTips(View rootView, PageDataTipsViewBusiness pageDataTipsViewBusiness) {
        pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
            @Override
            public void onAction() {
                showLoadingView();
                getData(true, true);
            }
        });
        pageDataTipsViewBusiness.setNullTips(activity.getString(R.string.homePage_pdvb_null_msg));
        pageDataTipsViewBusiness.setNullTips1(activity.getString(R.string.homePage_pdvb_null_msg_mine));
    }
    
    /**
     * Ends a failed pull-to-refresh and re-enables the list's header and last-item listener.
     */
    private void refreshFailed() {
        listView.setLastItemVisibleListener();
        listView.enableHead();
        listView.onRefreshComplete();
    }
    
    /**
     * These four wrappers send every view-state change through the tips logic, which also toggles
     * the list's visibility.
     */
    private void showDataView() {
        pageDataTipsLogic.showDataView();
    }
    
    private void showNullView() {
        pageDataTipsLogic.showNull();
    }
    
    private void showLoadingView() {
        pageDataTipsLogic.showLoading();
    }
    
    private void showErrorView() {
        pageDataTipsLogic.showError();
    }

    
}
