/*
 * Shows the logged-in user's own activity feed in a pull-to-refresh list, and merges server pages
 * with posts that are still being published locally. getData requests feed_list.json with auth and
 * pauth, plus the saved track cursor when loading more, then hands the parsed rows to
 * refreshDataSucc (replace) or getMoreDataSucc (append). The fragment registers as a PublishCenter
 * observer in onCreate and unregisters in onDestroy; the observer callbacks add, swap or drop
 * pending ThreadsEntity rows. A click opens topic or post detail with REQUEST_CODE, and
 * onActivityResult then updates or removes the matching row. A long click offers share or hide,
 * and hide calls user_feed_del.json.
 */
package com.obrabex.apps.guimiquan.homeinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.obrabex.apps.guimiquan.BaseFragment;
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
import com.obrabex.apps.guimiquan.guimishuo.common.GmsUtil;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.share.SharePopupWindow;
import com.obrabex.apps.guimiquan.threads.PublishCenter;
import com.obrabex.apps.guimiquan.threads.ThreadsEntity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailLogic;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordFragment extends BaseFragment implements PublishCenter.IObserver{

    /**
     * Passed to both detail screens started here; onActivityResult ignores any result that carries
     * a different code.
     */
    public static final int REQUEST_CODE = 16;
    private ScrollListView listView;
    /**
     * Backing list shared with the adapter, holding server rows and pending ThreadsEntity rows.
     * Every change to it is followed by notifyDataSetChanged so the list and adapter stay in step.
     */
    private List<UserActiveItemEntity<BaseItemEntity>> datas;
    private RecordAdapter adapter;
    /**
     * Becomes true after a successful refresh and false when the user is not logged in;
     * refreshDataView uses it to decide whether a reload shows the loading view.
     */
    protected boolean isInitData = false;
    /**
     * Set at the end of initView; refreshDataView does nothing until the list and adapter exist.
     */
    protected boolean isPrepareView = false;
   
    
    private PageDataTipsViewBusiness pageDataTipsViewBusiness;
    /**
     * Paging cursor from the last parsed response, sent only on load-more requests. Every
     * successful parse overwrites it, refreshes included, so a refresh restarts paging from the
     * first page.
     */
    private String track;

    private SharePopupWindow sharePopWindow;
    
    /**
     * Registering here means PublishCenter callbacks can arrive before onCreateView has built
     * datas and adapter, so those callbacks check for null first.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PublishCenter.getInstance().register(this);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record, container, false);
        initView(view);
        sharePopWindow  = new SharePopupWindow(getActivity(), null, "2", "");
        // First load: isRefresh and isFirst are both true, so the loading view shows and a failure
        // with no rows falls back to the error view.
        getData(true, true);
        return view;
    }

    private void initView(View view){
        listView = (ScrollListView)view.findViewById(R.id.record_listview);
        initDataTips(view);
        listView.setOnRefreshListener(new ScrollBase.OnRefreshListener(){

            @Override
            public void onTopAction() {
                // Pulling at the top reloads without a cursor.
                getData(true, false);
            }

            @Override
            public void onBottomAction() {
                // Reaching the bottom sends the saved track to fetch the next page.
                getData(false, false);
            }
            
        });
        
        datas = new ArrayList<UserActiveItemEntity<BaseItemEntity>>();
        // Delete hook reuses the same deleted-item check as clicks: it returns true when the item
        // is already deleted and the hide dialog has been shown.
        adapter = new RecordAdapter(getActivity(), datas, new RecordAdapter.Callback(){

            @Override
            public boolean onDelete(UserActiveItemEntity<BaseItemEntity> itemEntity, int position) {
                return isShowTipsWhenDeletd(itemEntity, position);
            }});
        adapter.setFrom(1);
        listView.getRefreshableView().setAdapter(adapter);
        listView.getRefreshableView().setOnItemClickListener(new ItemClickListener());
        listView.getRefreshableView().setOnItemLongClickListener(new ItemLongClickListener());
        isPrepareView = true;
    }
    
    private void initDataTips(View view){
        View tipView = view.findViewById(R.id.record_layout_data_tips);
        // If the tips helper cannot be built, the method returns, the field stays null and no
        // retry callback or empty-list text is set; the show* methods null-check it for this case.
        try{
            pageDataTipsViewBusiness = new PageDataTipsViewBusiness(tipView);
        } catch(Exception e){
            e.printStackTrace();
            return;
        }
        pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack(){

            @Override
            public void onAction() {
                // The retry action repeats a first load, so it shows the loading view again.
                showLoadingView();
                getData(true, true);
            }});
       
        
        pageDataTipsViewBusiness.setNullTips(getString(R.string.tips_mine_record_null));
        pageDataTipsViewBusiness.setNullTips1(getString(R.string.tips_mine_record_null_1));
    }
    
    
    /**
     * isRefresh chooses between replacing and appending and whether track is sent; isFirst only
     * controls the loading view and the error view on failure. When the user is not logged in, no
     * request is made, isInitData is reset and the error view is shown.
     */
    private void getData(final boolean isRefresh, final boolean isFirst){
        if(isFirst){
            showLoadingView();
        } 
        
        if(!new LoginBusiness(getActivity()).isLogon()){
            isInitData = false;
            showErrorView();
        } else {
            final String php = "/mobi/v7/my/feed_list.json";
            final Map<String , String>params = new HashMap<String , String>();
            Account account = new LoginBusiness(getActivity()).getAccount();
            
            if(!isRefresh){
                params.put("track", track);
            }
            params.put("auth", account.getAuth());
            params.put("pauth", account.getPauth());
            
            
            HttpRequestHelper helper = new HttpRequestHelper(getActivity(), new HttpRequestHelper.Callback(){

                @Override
                public void onSuccess(Object response) {
                    // A response can arrive after the activity has gone; both callbacks return
                    // early so no views are touched then.
                    if(getActivity() == null || getActivity().isFinishing()){
                        return;
                    }
                    @SuppressWarnings("unchecked")
                    List<UserActiveItemEntity<BaseItemEntity>> tempList = (List<UserActiveItemEntity<BaseItemEntity>>)response;
                    if(isRefresh){
                        refreshDataSucc(tempList);
                    } else {
                        getMoreDataSucc(tempList);
                    }
                }

                @Override
                public void onError(int ret) {
                    if(getActivity() == null || getActivity().isFinishing()){
                        return;
                    }
                    if(isRefresh){
                        refreshFailed();
                        // The error view replaces the list only on a first load with nothing to
                        // show; otherwise the current rows stay and only a toast appears.
                        if(isFirst && datas.size() == 0){
                            showErrorView();
                        }
                        GmqTip.show(getActivity(), R.string.network_exception);
                    } else {
                        // A load-more failure only resets the list footer; track is unchanged, so
                        // the next bottom action asks for the same page again.
                        listView.onBottomActionFailed();
                    }
                }

                @SuppressWarnings("unchecked")
                @Override
                public Object doParse(JSONObject jsonObject) throws JSONException {
                    // Stored during parsing, before onSuccess runs; org.json's getString throws if
                    // the key is absent.
                    track = jsonObject.getString("track");
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    ActiveItemParser.IObjectParser<BaseItemEntity> parser = new ActiveItemParser.IObjectParser<BaseItemEntity>(){
                        @Override
                        public BaseItemEntity parse(JSONObject jsonObject)
                                throws JSONException {
                            return CommonItemParser.parseEntity(jsonObject);
                        }
                    };
                    // Each entry's wrapped object is built by CommonItemParser through the
                    // anonymous parser above.
                    List<UserActiveItemEntity<BaseItemEntity>> list = ActiveItemParser.parseList(jsonArray, (ActiveItemParser.IObjectParser<BaseItemEntity>)parser);
                    return list;
                }
                
            });
            
            helper.startGetting(php, params);
        }
        
    }
    
    /**
     * Restores the list's header and footer state after a failed pull-to-refresh.
     */
    private void refreshFailed(){
        listView.setLastItemVisibleListener();
        listView.enableHead();
        listView.onRefreshComplete();
    }
    
    /**
     * Pending local posts are merged into the fresh page before datas is replaced, so they stay at
     * the top after every refresh. An empty result shows the null view, and isInitData is set
     * either way.
     */
    private void refreshDataSucc(List<UserActiveItemEntity<BaseItemEntity>> entities){
        insertPublishingItem(entities);
        datas.clear();
        datas.addAll(entities);
        adapter.notifyDataSetChanged();
        listView.onTopActionSuccess(entities.size());
       
        if(datas.size() == 0){
            showNullView();
        } else{
            showDataView();
        }
        
        isInitData = true;
    }
    
    /**
     * Collects the ids of the server rows, deletes from PublishCenter every pending thread whose
     * id the server already returned, then prepends each thread still listed. Because each one
     * goes to index 0, their order is reversed: threads [A, B] and server rows [S] give [B, A, S].
     * Nothing changes for a logged-out user.
     */
    public void insertPublishingItem(List<UserActiveItemEntity<BaseItemEntity>> adds){

        if(!(new LoginBusiness(getActivity()).isLogon())){
            return ;
        }
        int i;
        HashSet<String> set = new HashSet<String>();
        for(i = 0; i < adds.size(); i++){
            set.add(adds.get(i).getId());
        }
        List<ThreadsEntity> list = PublishCenter.getInstance().getList();
        //删除与服务器上相同的post
        for(i = list.size()-1; i >= 0; i--){
            ThreadsEntity entity = list.get(i);
            if(set.contains(entity.getId())){
                PublishCenter.getInstance().delete(entity);
            }
        }
        for(i = 0; i < list.size(); i++){
            ThreadsEntity entity = list.get(i);
            // The timestamp is divided by 1000, the same scaling onSuccess and onCreate use when
            // they wrap entities.
            adds.add(0, new UserActiveItemEntity<BaseItemEntity>(entity.getId(), null, 
                    1, entity, entity.getTime()/1000));
            
        }
    }
    
    /**
     * Appends with no duplicate check and shows the list even when the page comes back empty.
     */
    private void getMoreDataSucc(List<UserActiveItemEntity<BaseItemEntity>> entities){
        datas.addAll(entities);
        listView.onBottomActionSuccess(entities.size());
        adapter.notifyDataSetChanged();
        showDataView();
    }
    
    private void showLoadingView(){
        listView.setVisibility(View.GONE);
        if(pageDataTipsViewBusiness != null){
            pageDataTipsViewBusiness.showLoading();
        }
    }
    
    private void showDataView(){
        listView.setVisibility(View.VISIBLE);
        if(pageDataTipsViewBusiness != null){
            pageDataTipsViewBusiness.hide();
        }
    }
    
    private void showNullView(){
        listView.setVisibility(View.GONE);
        if(pageDataTipsViewBusiness != null){
            pageDataTipsViewBusiness.showNull();
        }
    }
    
    private void showErrorView(){
        listView.setVisibility(View.GONE);
        if(pageDataTipsViewBusiness != null){
            pageDataTipsViewBusiness.showError();
        }
    }
    
    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            // Positions outside datas are ignored.
            if(!((position >= 0) && (position < datas.size()))){
                return;
            }
            UserActiveItemEntity<BaseItemEntity> itemEntity  = datas.get(position);
            // Pending posts not yet on the server don't open a detail screen.
            if(itemEntity.getPassiveObject()instanceof ThreadsEntity){
                return;
            }
            // A deleted item opens the hide dialog instead of its detail screen.
            if(isShowTipsWhenDeletd(itemEntity, position)){
                return;
            }
            if (itemEntity.getPassiveObject() instanceof TopicItemEntity) {
                gotoTopicDetailActivity((TopicItemEntity) itemEntity
                        .getPassiveObject());
            } else if (itemEntity.getPassiveObject() instanceof PostItemBaseEntity) {
                gotoPostDetailActivity((PostItemBaseEntity) itemEntity
                        .getPassiveObject());
            }
        }
        
    }
    
    private void gotoTopicDetailActivity(TopicItemEntity topicItemEntity){
        ActivityJump.startTopicDetail(getActivity(), topicItemEntity, REQUEST_CODE);
    }

    private void gotoPostDetailActivity(PostItemBaseEntity topicFollowItemEntity){
        Intent intent = new Intent(getActivity(), GmsDetailActivity.class);
        Bundle bundle = new Bundle();
        // Stored under "postEntity", the same key onActivityResult reads back.
        bundle.putSerializable("postEntity", topicFollowItemEntity);
        intent.putExtras(bundle);
        getActivity().startActivityForResult(intent,REQUEST_CODE);
    }

    private class ItemLongClickListener implements AdapterView.OnItemLongClickListener{

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if(!((position >= 0) && (position < datas.size()))){
                // Always returns true, so the long press is consumed even when ignored and no
                // click follows.
                return true;
            }
            ULog.d("positon=" + position);
            final UserActiveItemEntity<BaseItemEntity> itemEntity  = datas.get(position);
            if(itemEntity.getPassiveObject()instanceof ThreadsEntity){
                return true;
            }
            showLongClickDialog(itemEntity, position);
            return true;
        }
        
    }
    
    /**
     * Menu index 0 shares the item; index 1 asks for confirmation before hiding it.
     */
    private void showLongClickDialog(final UserActiveItemEntity<BaseItemEntity> itemEntity, final int itemPosition){
        List<String> strList = new ArrayList<String>();
        strList.add("分享");
        strList.add("隐藏");
        new GmqMenuDialog(getActivity(), strList, new GmqMenuDialog.Callback(){

            @Override
            public void onItemClick(int position) {
                switch (position){
                    case 0:
                        share(itemEntity);
                        break;
                    case 1:
                        showDelDialog("确定要隐藏该帖子吗？", itemEntity.getId(), itemPosition);
                        break;
                }
            }

            @Override
            public void onCancel() {;
            }
            
        }).show();
    }
    
    /**
     * Text items get the share window set up with a post type and a friends entry, topics go
     * through TopicDetailLogic, and other posts only show an unsupported tip. The order of the
     * checks decides the branch for an item that matches more than one type.
     */
    private void share(UserActiveItemEntity<BaseItemEntity> itemEntity){
        BaseItemEntity passiveObject = itemEntity.getPassiveObject();
        if (passiveObject instanceof TextItemEntity) {
            TextItemEntity followItemEntity = (TextItemEntity) itemEntity
                    .getPassiveObject();
            sharePopWindow.setPostType(1, followItemEntity.getId());
            sharePopWindow.setHasShareToFriendsItem(true);
            GmsUtil.startToShare(getActivity(), followItemEntity,
                    sharePopWindow);
        } else if(passiveObject instanceof TopicItemEntity){
            TopicDetailLogic logic = new TopicDetailLogic(getActivity());
            logic.showShareWindow(
                    (TopicItemEntity) itemEntity .getPassiveObject(),
                    sharePopWindow);
        } else if (passiveObject instanceof PostItemBaseEntity) {
            GmqTip.show(getActivity(), R.string.share_unsurpport_post);
        }
    }
    
    /**
     * Returns false when isDeleted is 0. Codes 1 to 3 choose a message, and every non-zero code
     * ends with the hide dialog and true; a code outside 1 to 3 leaves the message null but still
     * shows the dialog. Any item that is not a PostItemBaseEntity is cast to TopicItemEntity.
     */
    private boolean isShowTipsWhenDeletd(final UserActiveItemEntity<BaseItemEntity> itemEntity, int position){
        String message = null;
        BaseItemEntity baseItemEntity = itemEntity.getPassiveObject();
        if(baseItemEntity instanceof PostItemBaseEntity){
            PostItemBaseEntity followItemEntity = (PostItemBaseEntity)baseItemEntity;
            switch (followItemEntity.isDeleted()){
                case 0: return false;
                case 1: message = "帖子涉嫌违规，已被管理员删除"; break;
                case 2: message = "帖子已被作者删除"; break;
                case 3: message = "帖子涉嫌违规，已被圈主删除"; break;
            }
        } else {
            TopicItemEntity topicItemEntity = (TopicItemEntity)baseItemEntity;
            switch (topicItemEntity.isDeleted()){
                case 0: return false;
                case 1: message = "圈子涉嫌违规，已被管理员删除"; break;
                case 2: message = "圈子已被作者删除"; break;
                case 3: message = "圈子涉嫌违规，已被圈主删除"; break;
            }
        }
        
        showDelDialog(message,  itemEntity.getId(), position);
        return true;
    }
    
    private void showDelDialog(String message, final String id, final int position){
        // Confirming calls del with the id and list position captured when the dialog was opened.
        new GmqAlertDialog(getActivity(), message, "隐藏", "取消", new GmqAlertDialog.Callback(){

            @Override
            public boolean onOk() {
                del(id, position);
                return false;
            }

            @Override
            public void onCancel() {
                
            }}).show();
    }
    
    /**
     * Shows a loading dialog and sends the hide request. On success it removes the row at the
     * position captured earlier; both outcomes close the loading dialog and show a tip.
     */
    private void del(final String id, final int position){
        GmqLoadingDialog.create(getActivity());
        
        String php = "/mobi/v6/home/user_feed_del.json";
        Map<String , String>params = new HashMap<String , String>();
        params.put("id", id);
        Account account = new LoginBusiness(getActivity()).getAccount();
        params.put("auth", account.getAuth());
        params.put("pauth", account.getPauth());
        
        HttpRequestHelper helper = new HttpRequestHelper(getActivity(), new HttpRequestHelper.Callback(){
            @Override
            public void onSuccess(Object response) {
                if(getActivity() == null || getActivity().isFinishing()){
                    return;
                }
                GmqLoadingDialog.cancel();
                Tip.show(getActivity(), "隐藏成功");
                datas.remove(position);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int ret) {
                if(getActivity() == null || getActivity().isFinishing()){
                    return;
                }
                GmqLoadingDialog.cancel();
                Tip.show(getActivity(), "隐藏失败");
            }

            @Override
            public Object doParse(JSONObject jsonObject) throws JSONException {;
                return null;
            }
            
        });
        
        helper.startGetting(php, params);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only OK results from the detail screens started with REQUEST_CODE are handled.
        if(!(resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE)){
            return;
        }
        BaseItemEntity entity = (BaseItemEntity) intent.getSerializableExtra("postEntity");
       if(entity==null || datas == null || listView == null ){
           return;
       }
       // With the deleteEntity flag the row is removed. Otherwise a topic that is abandoned and
       // owned by the user is removed, and any other entity replaces the row's wrapped object so
       // the row shows edits made on the detail screen.
       boolean isDelete = intent.getBooleanExtra("deleteEntity", false);
       ULog.d("isDelete=" + isDelete);
       int size = datas.size();
       UserActiveItemEntity<BaseItemEntity> itemEntity;
       BaseItemEntity temp;
       for(int i = 0; i < size; i++){
           itemEntity = datas.get(i);
           temp = itemEntity.getPassiveObject();
           // Rows or wrapped objects that are null are skipped rather than compared.
           if(itemEntity == null || temp == null){
               continue;
           }
           // Rows are matched on the wrapped object's id. Only the first match is handled before
           // returning, so removing inside the loop can't disturb later indices.
           if(temp.getId().equals(entity.getId())){
               if(isDelete){
                   datas.remove(i);
               } else{
                   if(entity instanceof TopicItemEntity){
                       TopicItemEntity tempTopicEntity = (TopicItemEntity)entity;
                       if(tempTopicEntity.isAbandon() && (tempTopicEntity.getMyEntity().isOwned())){
                           datas.remove(i);
                       } else{
                           itemEntity.setPassiveObject(entity);
                       }
                   } else{
                       itemEntity.setPassiveObject(entity);
                   }
               }
               adapter.notifyDataSetChanged();
               return;
           }
       }
    }
    
    @Override
    public void onDestroy() {
        PublishCenter.getInstance().unregister(this);
        
        super.onDestroy();
        // Closes the share window if it is still visible, so it doesn't outlive the fragment.
        if(sharePopWindow != null && sharePopWindow.isVisible()){
            sharePopWindow.dismissPopWindow();
        }
    }
    
    public ScrollListView getListView(){
        if(listView == null){
            ULog.d("fuck..................");
        }
        return listView;
    }
    
    /**
     * Public reload entry for the host. It does nothing before the view exists, and it shows the
     * loading view only when no refresh has yet succeeded.
     */
    public void refreshDataView(){
        if(!isPrepareView){
            return;
        }
        getData(true, !isInitData);
    }
    
    public void moveToTop(){
        if(listView == null){
            return;
        }
        
        // Scrolls the inner list view back to its top; nothing happens while the list hasn't been
        // created.
        GmqUtil.listviewScrollToTop(listView.getRefreshableView());
    }
    
    /**
     * Each progress report redraws the list so pending rows can show new progress.
     */
    @Override
    public void onProgress(String id, int progress) {
        if(adapter == null){
            return;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * One pass collects the ids of server rows and finds removeIndex, the pending row with this
     * id, and insertIndex, the last pending row. The finished post goes in just after the last
     * pending row, unless the server list already has that id, and then the pending row is
     * removed. Example: [P1, P2, S1] with id P1 gives removeIndex 0 and insertIndex 1; inserting
     * at 2 gives [P1, P2, T, S1], and removing 0 gives [P2, T, S1].
     */
    @Override
    public void onSuccess(String id, TextItemEntity postEntity) {
        HashSet<String> set = new HashSet<String>();
        if(datas == null || datas.size() <= 0){
            return;
        }
        int i;
        int removeIndex = -1;
       int insertIndex = -1; //记录元素准备插入的位置
       for(i = 0; i < datas.size(); i++){
           UserActiveItemEntity<BaseItemEntity> entity = datas.get(i);
           if(entity.getPassiveObject() instanceof ThreadsEntity){
               if(((ThreadsEntity)entity.getPassiveObject()).getId().equals(id)){
                   removeIndex = i; //要删除的元素的位置
               }
               insertIndex = i;
               continue;
           }
           set.add(entity.getId());
       }
        // Nothing changes unless the pending row was found. Inserting before removing keeps
        // insertIndex+1 valid, because removeIndex is never greater than insertIndex.
        if(!(insertIndex != -1 && removeIndex != -1 && insertIndex >= removeIndex)){
           return;
        }
        
        if(!set.contains(postEntity.getId())){
            datas.add(insertIndex+1, 
                new UserActiveItemEntity<BaseItemEntity>(postEntity.getId(), null, 
                        1, 
                        postEntity, 
                        postEntity.getTimestamp()/1000));
        }
        
        datas.remove(removeIndex);
        adapter.notifyDataSetChanged();
    }

    /**
     * A failed publish only redraws the list; the pending row stays.
     */
    @Override
    public void onFailed(String id) {
        if(adapter == null){
            return;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes each pending row whose thread id matches the deleted thread.
     */
    @Override
    public void onDelete(ThreadsEntity entity) {
        if(datas == null){
            return;
        }
        UserActiveItemEntity<BaseItemEntity> userItem;
        for(int i = 0; i < datas.size(); i++){
            userItem = datas.get(i);
            if(userItem.getPassiveObject() instanceof ThreadsEntity){
                if(((ThreadsEntity)userItem.getPassiveObject()).getId().equals(entity.getId())){
                    datas.remove(userItem);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Prepends a new pending thread unless a row with its id already exists. When it becomes the
     * only row, the list replaces the null or error view and the list gets a top-action success
     * with a count of 0.
     */
    @Override
    public void onCreate(ThreadsEntity entity) {
    	
        if(datas == null){
            return;
        }
        HashSet<String> set = new HashSet<String>();
        for(int i = 0; i < datas.size(); i++){
            set.add(datas.get(i).getId());
        }
        
        if(!set.contains(entity.getId())){
            datas.add(0, new UserActiveItemEntity<BaseItemEntity>(entity.getId(), null, 
                    1, 
                    entity, 
                    entity.getTime()/1000));
            adapter.notifyDataSetChanged();
            if(datas.size() == 1){
                showDataView();
                listView.onTopActionSuccess(0);
            }
        }
    }
}
