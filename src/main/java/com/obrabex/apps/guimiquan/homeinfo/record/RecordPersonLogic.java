/*
 * Loads one user's activity feed into a paged list and opens detail screens for its items. getData
 * sends the user id and the account credentials to the feed endpoint. doParse stores the paging
 * cursor (track) and the hasMore flag in fields, and onSuccess then either replaces the shared
 * datas list on refresh or appends to it on load more. The datas list, the adapter and the list
 * view all come from the caller and are changed in place, so the adapter must be bound to that
 * same list. Item clicks and onActivityResultLogic share request code 16, so an updated entity
 * returned by a detail screen replaces the matching row.
 */
package com.obrabex.apps.guimiquan.homeinfo.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.CommonItemParser;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.ActiveItemParser;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.homeinfo.IPageDataTipsLogic;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.ui.Tip;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordPersonLogic {
    /**
     * Immutable snapshot of how the viewer relates to the profile owner; its three flags decide
     * whether more records can be loaded, as refreshScrollListViewFoot and getMoreDataSucc check.
     */
    public static class RelationEntity {
        private boolean isFriend;
        private boolean isFocused;
        private boolean isActiveSecret;
        
        private RelationEntity(boolean isFriend, boolean isFocused,
                boolean isActiveSecret) {
            this.isFriend = isFriend;
            this.isFocused = isFocused;
            this.isActiveSecret = isActiveSecret;
        }
        
        public static RelationEntity createRelationEntity(
                boolean isFriend, boolean isFocused,
                boolean isActiveSecret) {
            return new RelationEntity(isFriend, isFocused, isActiveSecret);
        }
        
        public boolean isFriend() {
            return isFriend;
        }

        public boolean isFocused() {
            return isFocused;
        }

        public boolean isActiveSecret() {
            return isActiveSecret;
        }
    }
    
    private Activity                         activity;
    private ScrollListView                   listView;
    private RecordAdapter                    adapter;
    private List<UserActiveItemEntity<BaseItemEntity>>   datas;
    private IPageDataTipsLogic               pageDataTipsLogic;
    private RelationEntity                   relationEntity;
    
    private String                           userName;
    
    private String                           track;
    private int                              hasMore;
    
    private String                           myUid;
    private String                           userId;

    public RecordPersonLogic(Activity activity, ScrollListView listView, RecordAdapter adapter,
            List<UserActiveItemEntity<BaseItemEntity>> datas,
            IPageDataTipsLogic pageDataTipsLogic, String userId,
            String userName, RelationEntity relationEntity) {
        this.activity = activity;
        this.listView = listView;
        this.adapter = adapter;
        this.datas = datas;
        this.pageDataTipsLogic = pageDataTipsLogic;
        this.userId = userId;
        this.userName = userName;
        this.relationEntity = relationEntity;
        
        // The viewer's uid is read once here and later compared with userId, so the viewer's own
        // profile is treated like a friend's; a later account change is not picked up by this
        // instance.
        this.myUid = LoginBusiness.getInstance().getAccount().getUid();
    }
    
    /**
     * Sets the empty-state texts, with the user's name as a prefix, and makes the error view's
     * action retry a first-page refresh that shows the loading view again.
     */
    public void initDataTips(PageDataTipsViewBusiness pageDataTipsViewBusiness) {
        pageDataTipsViewBusiness.setNullTips(userName + activity.getString(R.string.record_person_null_tip));
        pageDataTipsViewBusiness.setNullTips1(activity.getString(R.string.record_person_null_tip1));
        pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
            @Override
            public void onAction() {
                getData(true, true);
            }
        });
    }
    
    /**
     * With isRefresh the feed reloads from the start; otherwise the next page is loaded from the
     * saved track. isFirst shows the loading view, and on a failure with nothing loaded yet it
     * shows the full error view instead of a toast.
     */
    public void getData(final boolean isRefresh, final boolean isFirst) {
        
        if(isFirst) {
            showLoadingView();
        }
        
        Map<String, String> map = new HashMap<String, String>();
        Account account = LoginBusiness.getInstance().getAccount();
        map.put("userId", userId);
        // A refresh omits track so the server returns the first page, while load more sends the
        // cursor saved by the previous doParse; for example, a response with track t1 makes the
        // next load-more request send track=t1.
        if(!isRefresh) {
            map.put("track", track);
        }
        map.put("auth", account.getAuth());
        map.put("pauth", account.getPauth());
        new HttpRequestHelper(
                activity,
                new HttpRequestHelper.Callback() {

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(Object data) {
                        // Drops the result when the screen is gone or closing, so no views of a
                        // finishing activity are touched.
                        if(activity == null || activity.isFinishing()) {return;}
                        List<UserActiveItemEntity<BaseItemEntity>> list = (List<UserActiveItemEntity<BaseItemEntity>>)data;
                        if(isRefresh) {
                            refreshDataSucc(list);
                        } else {
                            getMoreDataSucc(list);
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        if(activity == null || activity.isFinishing()) {return;}
                        // Every failure ends the list view's pending top or bottom action; only a
                        // first refresh with an empty list swaps the page to the error view.
                        if(isRefresh) {
                            listView.onTopActionFailed();
                            if(isFirst && datas.size() == 0) {
                                showErrorView();
                            } else {
                                Tip.show(activity, R.string.load_failed_tip);
                            }
                        } else {
                            listView.onBottomActionFailed();
                        }
                                               
                    }

                    @Override
                    public Object doParse(JSONObject retObj) throws JSONException {
                        // hasMore keeps its previous value when the key is absent, whereas track
                        // and data are required: if either is missing, a JSONException is thrown.
                        if(retObj.has("hasMore")) {
                            hasMore = retObj.optInt("hasMore");
                        }
                        track = retObj.getString("track");
                        JSONArray dataArr = retObj.getJSONArray("data"); 
                        // Each feed entry's passive object goes through the common item parser, so
                        // posts and topics come back as their own entity types, which onItemClick
                        // then tells apart with instanceof.
                        return ActiveItemParser.parseList(dataArr, 
                                new ActiveItemParser.IObjectParser<BaseItemEntity>() {

                                    @Override
                                    public BaseItemEntity parse(JSONObject obj) throws JSONException {
                                        return CommonItemParser.parseEntity(obj);
                                    }
                            
                        }); 
                    }
                }).startGetting("/mobi/v7/user/feed_list.json", map);

    }
    
    /**
     * The footer stays enabled for friends, for followers of a user without secret activity, and
     * on the viewer's own profile; for anyone else it is disabled.
     */
    private void refreshScrollListViewFoot() {
        if(relationEntity.isFriend()
                || (relationEntity.isFocused() && !relationEntity.isActiveSecret())
                || myUid.equals(userId)) {
            listView.enableFoot();
        } else {
            listView.disableFoot(false);
        }
    }
    
    /**
     * Replaces the list contents in place rather than assigning a new list, because the adapter
     * shares this list object.
     */
    private void refreshDataSucc(List<UserActiveItemEntity<BaseItemEntity>> list) {
        datas.clear();
        datas.addAll(list);
        adapter.notifyDataSetChanged();
        // Passes the page size only when the server reported hasMore as 1, and otherwise 0; for
        // example, 20 items with hasMore 0 passes 0.
        listView.onTopActionSuccess(hasMore == 1 ? list.size() : 0);
        if(datas.size() == 0) {
            showNullView();
        } else {
            showDataView();
        }
    }
    
    private void setFootText(String txt) {
        listView.setNoDataString(txt);
    }
    
    /**
     * Appends the page, then sets the footer text. With access, the fixed no-more-records text is
     * set only when the page came back empty; without access, the friends-only text is set.
     */
    private void getMoreDataSucc(List<UserActiveItemEntity<BaseItemEntity>> list) {
        datas.addAll(list);
        listView.onBottomActionSuccess(hasMore == 1 ? list.size() : 0);
        adapter.notifyDataSetChanged();
        
        if((relationEntity.isFocused() && !relationEntity.isActiveSecret())
                 || relationEntity.isFriend()
                 || myUid.equals(userId)) {  
            if(list.size() == 0) {
                setFootText("暂无更多记录");
            }
            
        } else {
            setFootText(activity.getResources().getString(R.string.record_person_only_friends));
        }
        // The footer is recomputed after each load more from the current relationEntity, which
        // setRelationEntity may have changed since construction.
        refreshScrollListViewFoot();
        showDataView();
    }
    
    /**
     * The new flags take effect at the next load more, because the refresh path never reads them.
     */
    public void setRelationEntity(RelationEntity relationEntity) {
        this.relationEntity = relationEntity;
    }

    private void showLoadingView() {
        pageDataTipsLogic.showLoading();
    }
    
    private void showDataView() {
        pageDataTipsLogic.showDataView();
    }
    
    private void showNullView() {
        pageDataTipsLogic.showNull();
    }
    
    private void showErrorView() {
        pageDataTipsLogic.showError();
    }

    /**
     * Out-of-range positions are ignored and deleted items only show a tip; otherwise topics and
     * posts open their detail screens, and any other item type does nothing.
     */
    public void onItemClick(int position) {
        if(position < 0 || position >= datas.size()) {return;}
        UserActiveItemEntity<BaseItemEntity> e = datas.get(position);
      //被删弹tips
        if(isShowTipsWhenDeletd(e)) { return; }
        
        if(e.getPassiveObject() instanceof TopicItemEntity) {
            gotoTopicDetailActivity((TopicItemEntity)e.getPassiveObject());
        } else if(e.getPassiveObject() instanceof PostItemBaseEntity) {
            gotoPostDetailActivity((PostItemBaseEntity)e.getPassiveObject());
        }
    }
    
    private void gotoTopicDetailActivity(TopicItemEntity entity) {
        // Uses request code 16, the code that onActivityResultLogic handles.
        ActivityJump.startTopicDetail(activity, entity, 16);
    }

    private void gotoPostDetailActivity(PostItemBaseEntity entity) {
        // The post travels as a serializable extra under the key postEntity, the same key
        // onActivityResultLogic reads back for the updated copy.
        Intent intent = new Intent(activity, GmsDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("postEntity", entity);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 16);
    }
    
    /**
     * Returns true after showing a tip when the item's post or topic is marked deleted with code
     * 1, 2 or 3, each code having its own message. It returns false for code 0, and also for any
     * item whose passive object is neither a post nor a topic.
     */
    public boolean isShowTipsWhenDeletd(UserActiveItemEntity<BaseItemEntity> entity) {
        String tip = null;
        boolean ret = true;
        BaseItemEntity post = entity.getPassiveObject();
        if(!(post instanceof PostItemBaseEntity) && !(post instanceof TopicItemEntity)) {return false;}
        if(post instanceof PostItemBaseEntity) {
            PostItemBaseEntity e = (PostItemBaseEntity)post;
            switch (e.isDeleted()) {
                case 0:
                    ret = false;
                    break;
                case 1:
                    tip = "帖子涉嫌违规，已被管理员删除";
                    break;
                case 2:
                    tip = "帖子已被作者删除";
                    break;
                case 3:
                    tip = "帖子涉嫌违规，已被圈主删除";
                    break;
                default:
                    break;
            }

        } else {
            // Anything that is not a post is cast as a topic. Other types and a missing object
            // were already treated as not deleted above.
            TopicItemEntity e = (TopicItemEntity)post;
            switch (e.isDeleted()) {
                case 0:
                    ret = false;
                    break;
                case 1:
                    tip = "圈子涉嫌违规，已被管理员删除";
                    break;
                case 2:
                    tip = "圈子已被作者删除";
                    break;
                case 3:
                    tip = "圈子涉嫌违规，已被圈主删除";
                    break;
                default:
                    break;
            }   
        }
        
        if(ret) {
            Tip.show(activity, tip);
        }
                
        return ret;
    }
    
    /**
     * Only successful results with request code 16 are handled: the returned entity replaces the
     * passive object of the first row with the same id, and the adapter is refreshed once.
     */
    public void onActivityResultLogic(int requestCode, int resultCode, Intent data) {
        if(resultCode != Activity.RESULT_OK) {return;}
        switch (requestCode) {
            case 16:
                BaseItemEntity entity = (BaseItemEntity) data.getSerializableExtra("postEntity");
                if(entity == null || datas == null || listView == null) {return;}
                int len = datas.size();
                for(int i = 0; i < len; i++) {
                    UserActiveItemEntity<BaseItemEntity> curEntity = datas.get(i);
                    BaseItemEntity passiveObj = curEntity.getPassiveObject();
                    // Rows without a passive object are skipped, so getId is never called on null.
                    if(passiveObj == null) {continue;}
                    if(passiveObj.getId().equals(entity.getId())) {
                        curEntity.setPassiveObject(entity);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }

                break;
            default:
                break;
        }
    }
}
