/*
 * Shows one user's activity feed as a pull-to-refresh list with load-more paging. onCreateView
 * reads the fragment arguments and the logged-in uid, builds the list and adapter, shows the
 * loading view and requests the first page. getData sends the feed request. Its doParse step
 * stores the paging cursor, and onSuccess sends the parsed rows to refreshDataSucc or
 * getMoreDataSucc. Both change the shared datas list behind the adapter and switch between the
 * loading, empty, error and data views. Item clicks and the adapter's delete callback both use
 * isShowTipsWhenDeletd. Detail screens opened with request code 16 can return an updated entity,
 * which onActivityResult puts into the matching row.
 */
package com.obrabex.apps.guimiquan.homeinfo.record;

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
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.ActiveItemParser;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordPersonFragment extends BaseFragment{

    private ScrollListView listView;
    /**
     * This is the same list instance given to RecordAdapter, so it is changed in place with clear
     * and addAll and then followed by notifyDataSetChanged; assigning a new list would leave the
     * adapter showing the old one.
     */
    private List<UserActiveItemEntity<BaseItemEntity>> datas;
    private String userId;
	/**
	 * Paging cursor taken from the most recent parsed response, including refreshes. It is sent
	 * only with load-more requests and is null until the first response is parsed.
	 */
	private String track;
	private RecordAdapter adapter;
	/**
	 * Compared with userId to decide whether paging and full content are available, so it must be
	 * set before any response arrives.
	 */
	private String myUid;
	private boolean isFriend;
	private String userName;
	
	private PageDataTipsViewBusiness pageDataTipsViewBusiness;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.record_person_activity, container, false);
        // Must run before initView, because initDataTips builds the empty-state text from
        // userName.
        getIntentData();
        Account account  = new LoginBusiness(getActivity()).getAccount();
    	myUid = account.getUid();
        initView(v);
        // Hides the list while the first request is in flight; refreshDataSucc or onError later
        // replace this view.
        showLoadingView();
        getData(true);
        return v;
    }
    
    
    private void getIntentData(){
    	Bundle bundle = getArguments();
    	if(null != bundle){
    		// Any missing key leaves its default: userId and userName null, isFriend false.
    		userId = bundle.getString("userId");
        	isFriend = bundle.getBoolean("isfriend");
        	userName = bundle.getString("userName");
    	}
    }
    
	private void initView(View root){
		listView = (ScrollListView) root.findViewById(R.id.record_person_listView);
		initDataTips(root);
		// Pulling at the top reloads from the first page; reaching the bottom appends the next
		// page using track.
		listView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {

			@Override
			public void onTopAction() {
				getData(true);
			}

			@Override
			public void onBottomAction() {
				getData(false);
			}
		});
		datas = new ArrayList<UserActiveItemEntity<BaseItemEntity>>();
		// Lets adapter rows ask whether a deleted item should show a tip instead of acting; this
		// reuses the same check as item clicks.
		adapter = new RecordAdapter(getActivity(), datas, new RecordAdapter.Callback() {
            
            @Override
            public boolean onDelete(UserActiveItemEntity<BaseItemEntity> entity, int position) {
                return isShowTipsWhenDeletd(entity, position);
            }
        });
		adapter.setFrom(0);
		listView.getRefreshableView().setAdapter(adapter);
		listView.getRefreshableView().setOnItemClickListener(new ItemClickListener());
	}
	
	private void initDataTips(View root) {
	    View tipsView = root.findViewById(R.id.record_person_dataTips);
	    // If the tips helper cannot be built, it stays null and the method stops early; every
	    // show*View method null-checks it, so the list still works without status views.
	    try {
            pageDataTipsViewBusiness = new PageDataTipsViewBusiness(tipsView);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
	    // A missing userName shows as the text "null" instead of throwing.
	    pageDataTipsViewBusiness.setNullTips(userName + getString(R.string.person_fragment_somebody));
	    pageDataTipsViewBusiness.setNullTips1(getString(R.string.person_fragment_do_nothing));
	    // Retry from the error view shows loading again and reloads from the first page.
	    pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
            
            @Override
            public void onAction() {
               showLoadingView();
               getData(true);
                
            }
        });
    }
	
	private void getData(final boolean isRefresh){
		Map<String, String> p = new HashMap<String, String>();
        Account account  = new LoginBusiness(getActivity()).getAccount();
        p.put("userId", userId);
        // Leaving track out on refresh asks for the first page; a load-more sends the cursor saved
        // by the last parse.
        if (!isRefresh) {
            p.put("track", track);
        }
        p.put("auth", account.getAuth());
        p.put("pauth", account.getPauth());
        String uri = "/mobi/v7/user/feed_list.json";
        HttpRequestHelper helper = new HttpRequestHelper(getActivity(), new HttpRequestHelper.Callback() {
            
            @Override
            public void onSuccess(Object obj) {
            	// The reply can arrive after the fragment is detached or its activity is
            	// finishing; both callbacks then return without touching views or datas.
            	if(getActivity() == null || getActivity().isFinishing()){
	        		return;
	        	}
                @SuppressWarnings("unchecked")
                List<UserActiveItemEntity<BaseItemEntity>> tempList = (List<UserActiveItemEntity<BaseItemEntity>>)obj;
                if (isRefresh) {
                    refreshDataSucc(tempList);
                } else {
                    getMoreDataSucc(tempList);
                }
            }
            
            @Override
            public void onError(int reason) {
            	if(getActivity() == null || getActivity().isFinishing()){
            		return;
            	}
                // On a refresh failure with nothing on screen, the full error view replaces the
                // list; if rows are already shown, they stay and only a weak-network toast
                // appears. A load-more failure only resets the footer.
                if (isRefresh) {
                    
                    listView.onTopActionFailed();
                    
                    if (datas.size() == 0) {
                        showErrorView();
                    } else {
                        Tip.show(getActivity(), R.string.http_error_tip_network_weak);
                    }
                } else {
                    listView.onBottomActionFailed();                    
                }
            }
            
            @Override
            public Object doParse(JSONObject json) throws JSONException {
                // getString and getJSONArray throw JSONException if "track" or "data" is missing.
                // The cursor is saved here, during parsing, before onSuccess runs.
                track = json.getString("track");
                JSONArray dataArray = json.getJSONArray("data");
                ActiveItemParser.IObjectParser<BaseItemEntity> parser
                    = new ActiveItemParser.IObjectParser<BaseItemEntity>() {

                    @Override
                    public BaseItemEntity parse(JSONObject json) throws JSONException {
                        return CommonItemParser.parseEntity(json);
                    }
                };
                List<UserActiveItemEntity<BaseItemEntity>> list = ActiveItemParser.parseList(dataArray, parser);
                return list;
            }
        });
        helper.startGetting(uri, p);
	}
	
	private void refreshScrollListView(){
		// The load-more footer stays enabled only for a friend or the user's own profile. This
		// runs only after a load-more succeeds, not after a refresh.
		if(isFriend || myUid.equals(userId)){
			listView.enableFoot();
		}else {
			listView.disableFoot(false);
		}
	}
	
	/**
	 * A refresh replaces all rows. With 0 items it shows the empty view, whose text uses userName;
	 * with 3 items it shows the list.
	 */
	private void refreshDataSucc(List<UserActiveItemEntity<BaseItemEntity>> list){
		datas.clear();
		datas.addAll(list);
		adapter.notifyDataSetChanged();
		listView.onTopActionSuccess(list.size());
		if(datas.size() == 0){
			showNullView();
		}else{
			showDataView();
		}
	}
	
	private void setFootText(String str){
		listView.setNoDataString(str);
	}
	
	/**
	 * Appends the page, then picks the footer text. For a stranger, the login-content text is
	 * shown even when the page had items. For a friend or self, an empty page shows the
	 * no-more-records text. After that the footer is enabled or disabled.
	 */
	private void getMoreDataSucc(List<UserActiveItemEntity<BaseItemEntity>> list){
		datas.addAll(list);
		listView.onBottomActionSuccess(list.size());
		adapter.notifyDataSetChanged();
		//非好友，非本人
		if(!isFriend && !myUid.equals(userId)){
			setFootText(getResources().getString(R.string.logined_can_get_content));
		}
		else if(list.size() == 0){
			setFootText("暂无更多记录");
		}
         refreshScrollListView();
         showDataView();
	}
	
    private void showLoadingView(){
        listView.setVisibility(View.GONE);
        if(null != pageDataTipsViewBusiness){
            pageDataTipsViewBusiness.showLoading();
        }
    }

    private void showDataView() {
        listView.setVisibility(View.VISIBLE);
        if(null != pageDataTipsViewBusiness){
            pageDataTipsViewBusiness.hide();
        }
    }

    private void showNullView() {
        listView.setVisibility(View.GONE);
        if(null != pageDataTipsViewBusiness){
            pageDataTipsViewBusiness.showNull();
        }
    }
    
    private void showErrorView() {
    	// Unlike the other view switches, this one also shows a toast.
    	GmqTip.show(getActivity(), R.string.data_load_failed_becuse_network);
        listView.setVisibility(View.GONE);
        if(null != pageDataTipsViewBusiness){
            pageDataTipsViewBusiness.showError();
        }
    }
    
    private void gotoTopicDetailActivity(TopicItemEntity topicItemEntity) {
        // Uses request code 16, which is the only code onActivityResult accepts.
        ActivityJump.startTopicDetail(getActivity(), topicItemEntity, 16);
    }
    
    private void gotoPostDetailActivity(PostItemBaseEntity topicFollowItemEntity) {
        Intent intent = new Intent(getActivity(), GmsDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("postEntity", topicFollowItemEntity);
        intent.putExtras(bundle);
        getActivity().startActivityForResult(intent, 16);
    }
	
    /**
     * Maps isDeleted: 0 returns false and shows no tip; 1, 2 and 3 pick the admin, author and
     * circle-owner texts and return true. Any other code leaves tip null and still returns true.
     * Any passive object that is not a PostItemBaseEntity is cast to TopicItemEntity.
     */
    private boolean isShowTipsWhenDeletd(UserActiveItemEntity<BaseItemEntity> itemEntity, int position) {
        String tip = null;
        BaseItemEntity temp = itemEntity.getPassiveObject();
        if (temp instanceof PostItemBaseEntity) {
            PostItemBaseEntity entity = (PostItemBaseEntity) temp;
            switch (entity.isDeleted()) {
            case 1:
                tip = "帖子涉嫌违规，已被管理员删除";
                break;
            case 2:
                tip = "帖子已被作者删除";
                break;
            case 3:
                tip = "帖子涉嫌违规，已被圈主删除";
                break;
            case 0:
                return false;
            default:
                break;
            }
        }else {
            TopicItemEntity entity = (TopicItemEntity) temp;
            switch (entity.isDeleted()) {
            case 1:
                tip = "圈子涉嫌违规，已被管理员删除";
                break;
            case 2:
                tip = "圈子已被作者删除";
                break;
            case 3:
                tip = "圈子涉嫌违规，已被圈主删除";
                break;
            case 0:
                return false;
            default:
                break;
            }
        }
        Tip.show(getActivity(), tip);
        return true;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled results and request codes other than 16.
        if (resultCode !=  Activity.RESULT_OK 
                || requestCode != 16) {
            return;
        }
        // Reads the updated entity from the "postEntity" extra; if the result intent has no such
        // extra, nothing changes.
        BaseItemEntity entity = (BaseItemEntity)data.getSerializableExtra("postEntity");
        if (entity == null 
                || datas == null 
                || listView == null) {
            return;
        }
        int size = datas.size();
        // Scans the rows and compares ids. For example, if row 4 holds id "x" and the returned
        // entity has id "x", only row 4 is replaced and the scan stops.
        for (int i = 0; i < size; i++) {
            UserActiveItemEntity<BaseItemEntity> itemEntity = datas.get(i);
            BaseItemEntity temp = itemEntity.getPassiveObject();
            if (temp != null) {
                if (temp.getId().equals(entity.getId())) {
                    itemEntity.setPassiveObject(entity);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }
    
    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            // Ignores positions outside datas.
            if (position >= 0 && position < datas.size()){
                UserActiveItemEntity<BaseItemEntity> itemEntity = datas.get(position);
                // A deleted item shows its tip and does not open a detail screen.
                if (isShowTipsWhenDeletd(itemEntity, position)) {
                    return;
                }
                // Topics are checked before posts; items of any other type do nothing on click.
                if(itemEntity.getPassiveObject() instanceof TopicItemEntity){
                	gotoTopicDetailActivity((TopicItemEntity)itemEntity.getPassiveObject());
                }
                else if(itemEntity.getPassiveObject() instanceof PostItemBaseEntity){
                    gotoPostDetailActivity((PostItemBaseEntity)itemEntity.getPassiveObject());
                }
            }
            
        }
        
    }
}
