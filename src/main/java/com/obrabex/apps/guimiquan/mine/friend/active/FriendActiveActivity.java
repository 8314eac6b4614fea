/*
 * Shows a paged feed of activity items fetched with the current account's credentials, held in a
 * SolifyArrayList built with a key from the class name and user id and a size argument of 100.
 * onCreate sets up the title bar, the pull-to-refresh list with its adapter and the tips view,
 * then start loads the first page. getData either reloads from the start or continues from
 * _trackId, which every parsed reply overwrites; its callbacks replace or append _listData and end
 * the scroll view's loading state. The topic detail screen is opened with request code 11, and
 * onActivityResult patches the returned edited or deleted entity into the list by id.
 */
package com.obrabex.apps.guimiquan.mine.friend.active;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.CommonItemParser;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VoteItemEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.ActiveItemParser;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.container.SolifyArrayList;
import com.obrabex.libs.common.ui.Tip;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendActiveActivity extends BaseActivity {

    private ScrollListView _scrollListView;
    private FriendActiveItemAdapter _listAdapter;
    private List<UserActiveItemEntity<BaseItemEntity>> _listData;
    private PageDataTipsViewBusiness _dataTipsBusiness;

    /**
     * Paging cursor from the last parsed reply. It is sent as track only when loading more, so a
     * refresh always asks for the first page.
     */
    private String _trackId = "";
    /**
     * Time of the last rt_return tap that did not scroll; moveToTop compares new taps against it.
     */
    private long beforeClickTime = 0;
    
    public static void start(Context context) {
        Intent intent = new Intent(context, FriendActiveActivity.class);
        context.startActivity(intent);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_active);
        
        // Joining the class name with the user id gives each account its own key.
        String key = FriendActiveActivity.class.getName() + LoginBusiness.getInstance().getAccount().getUid();
        _listData = new SolifyArrayList<UserActiveItemEntity<BaseItemEntity>>(FriendActiveActivity.this, key, 100);
        
        initView();
        
        start();
        
        MtaNewCfg.count(this, "v300_friendnews_pv");
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 11 with RESULT_OK are handled. The extras must carry
        // postEntity; deleteEntity defaults to false, which means replace.
        if (requestCode == 11
                && resultCode == RESULT_OK) {
            
            Bundle extras = data.getExtras();
            BaseItemEntity itemEntity = (BaseItemEntity) extras.get("postEntity");
            if (itemEntity == null) {
                return;
            }
            
            boolean isDelete = data.getBooleanExtra("deleteEntity", false);
            // Items are matched by the id of their passive entity; only the first match is
            // changed, then the loop stops.
            for (int i = 0; i < _listData.size(); i++) {
                UserActiveItemEntity<BaseItemEntity> friendActiveEntity = _listData.get(i);
                BaseItemEntity entity = friendActiveEntity.getPassiveObject();
                if (entity.getId().equals(itemEntity.getId())) {
                    if (isDelete) {
                        // Breaking right after the removal keeps the shifted indexes from being
                        // visited.
                        _listData.remove(i);
                    } else {
                        friendActiveEntity.setPassiveObject(itemEntity);
                    }
                    _listAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    private void initView() {
        initTitleView();
        initListView();
        initTipsView();
    }
    
    private void initTitleView() {
        TextView title = (TextView) findViewById(R.id.tt_text);
        title.setText("闺蜜动态");
        
        // One listener serves both buttons: tt_return closes the screen, and rt_return scrolls to
        // the top only on a double tap.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tt_return:
                        finish();
                    break;
                    case R.id.rt_return:
                        moveToTop();
                    default:
                    break;
                }
            }
        };
        
        View ttReturn = findViewById(R.id.tt_return);
        ttReturn.setOnClickListener(onClickListener);
        
        View rtReturn = findViewById(R.id.rt_return);
        rtReturn.setOnClickListener(onClickListener);
        View rt = findViewById(R.id.rt_trtUnread);
        rt.setVisibility(View.GONE);
    }
    private void initListView(){
        _scrollListView = (ScrollListView)findViewById(R.id.fa_sl_lv);
        _scrollListView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
            
            @Override
            public void onTopAction() {
                _scrollListView.onTopAction();
                getData(true);
            }
            
            @Override
            public void onBottomAction() {
                // Load-more is ignored until a first page has filled the list.
                if(_listData == null || _listData.size() <= 0){
                    return;
                }
                // onTopAction and onBottomAction put the scroll view into its loading state; the
                // matching Success or Failed call in getData's callbacks ends it.
                _scrollListView.onBottomAction();
                getData(false);
            }
        });
        
        _listAdapter = new FriendActiveItemAdapter(this, _listData);
        _listAdapter.setOnVoteItemLinstener(new FriendActiveItemAdapter.OnVoteItemLinstener() {

            @Override
            public void onApprove(VoteItemEntity voteEntity,
                    int position) { 
                updateListData(voteEntity, position);
            }

            @Override
            public void onOppose(VoteItemEntity voteEntity,
                    int position) {
                updateListData(voteEntity, position);
            }
            
            // Replaces the voted item's inner entity. Removing and re-adding at the same index
            // keeps the order, so an item at position 2 stays at 2.
            private void updateListData(VoteItemEntity voteEntity, int position) {
                
                UserActiveItemEntity<BaseItemEntity> friendActiveEntity = _listData
                        .get(position);
                friendActiveEntity.setPassiveObject(voteEntity);

                _listData.remove(position);
                _listData.add(position, friendActiveEntity);
            }
        });
        _scrollListView.getRefreshableView().setAdapter(_listAdapter);
        _scrollListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the data size are ignored. Only topic and text entities
                // open a detail screen; other entity types do nothing.
                if (position >= _listData.size()) {
                    return;
                }
                
                BaseItemEntity itemEntity = _listData.get(position)
                        .getPassiveObject();
                if (itemEntity instanceof TopicItemEntity) {
                    jumpToTopicItem((TopicItemEntity) itemEntity);
                } else if (itemEntity instanceof TextItemEntity) {
                    jumpToPostItem((TextItemEntity) itemEntity);
                }
                
            }
            
        });
    }
    
    private void initTipsView(){
        View tipsView = findViewById(R.id.rs_get_data_tips_layout);
        try {
            _dataTipsBusiness = new PageDataTipsViewBusiness(tipsView);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        _dataTipsBusiness.setNullTips(getString(R.string.friend_active_null));
        _dataTipsBusiness.setNullTips1(getString(R.string.friend_active_null1));
        // Retry from the error view reloads the first page.
        _dataTipsBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
            
            @Override
            public void onAction() {
                getData(true);
            }
        });
    }
    
    /**
     * When the list already holds items at creation, the scroll view shows its top loading state
     * over them. An empty list relies on showLoading's tips instead.
     */
    private void start(){
        if (_listData.size() > 0) {
            _scrollListView.onTopAction();
        }
        
        getData(true);
    }
    
    /**
     * isRefresh true replaces the list with the first page; false appends the next page starting
     * at _trackId.
     */
    private void getData(final boolean isRefresh){
        HashMap<String, String> params = new HashMap<String, String>();
        LoginBusiness loginBusiness = LoginBusiness.getInstance();
        params.put("auth", loginBusiness.getAccount().getAuth());
        params.put("pauth", loginBusiness.getAccount().getPauth());
        
        if (!isRefresh) {
            params.put("track", _trackId);
        }

        showLoading();
        NHttpRequestHelper httpRequestHelper = new NHttpRequestHelper<List<UserActiveItemEntity<BaseItemEntity>>>(FriendActiveActivity.this, new NHttpRequestHelper.Callback<List<UserActiveItemEntity<BaseItemEntity>>>() {
            
            @Override
            public void onSuccess(List<UserActiveItemEntity<BaseItemEntity>> list) {
                // Replies that arrive after the screen starts finishing are dropped, so its views
                // are not touched.
                if (isFinishing()) {
                    return;
                }
                if(isRefresh){
                    // The old items are cleared only once the new page has arrived, so a failed
                    // refresh keeps them.
                    _listData.clear();
                    _scrollListView.onTopActionSuccess(list.size());
                }else{
                    _scrollListView.onBottomActionSuccess(list.size());
                }
                
                // Each page's item count went to the scroll view above before the items are added
                // here.
                _listData.addAll(list);
                _listAdapter.notifyDataSetChanged();
                showData();
            }
            
            @Override
            public void onError(int errorCode, JSONObject errorMsg) {
                if (isFinishing()) {
                    return;
                }
                
                Tip.show(FriendActiveActivity.this, R.string.common_neterror_tip);
                // showError replaces only an empty list, so existing items stay visible after a
                // failed load.
                showError();
                if(isRefresh){
                    _scrollListView.onTopActionFailed();
                }else{
                    _scrollListView.onBottomActionFailed();
                }
            }
            
            @Override
            public List<UserActiveItemEntity<BaseItemEntity>> doParse(JSONObject jso) throws JSONException {                
                // track is read before data, so a reply without track throws JSONException from
                // doParse. A good reply updates _trackId even if onSuccess later drops the page
                // because the screen is finishing.
                _trackId = jso.getString("track");
                // ActiveItemParser builds each feed entry, and CommonItemParser builds the inner
                // entity it wraps.
                return ActiveItemParser.parseList(jso.getJSONArray("data"), new ActiveItemParser.IObjectParser<BaseItemEntity>() {
                    @Override
                    public BaseItemEntity parse(JSONObject item) throws JSONException {
                        return CommonItemParser.parseEntity(item);
                    }
                });
            }
        });
        httpRequestHelper.startGetting("/mobi/v9/my/friends_feeds.json", params);
    }
    
    private void showLoading(){
        if(_dataTipsBusiness == null){
            return;
        }
        
        // The loading tips appear only over an empty list; otherwise the scroll view's own loading
        // state is used.
        if(_listData .size() > 0){
            return;
        }
        _dataTipsBusiness.showLoading();
    }
    
    private void showError(){
        if(_dataTipsBusiness == null){
            return;
        }
        
        if(_listData.size() > 0){
            return;
        }
        
        _dataTipsBusiness.showError();
    }
    
    private void showData(){
        if(_dataTipsBusiness == null){
            return;
        }
        
        // Runs after each success: zero items show the empty hint, and any other count hides the
        // tips.
        if(_listData.size() <= 0){
            _dataTipsBusiness.showNull();
        }else{
            _dataTipsBusiness.hide();
        }
    }
    
    private void jumpToPostItem(TextItemEntity entity) {
        GmsDetailActivity.start(FriendActiveActivity.this, entity, 4, 11);
    }
    
    private void jumpToTopicItem(TopicItemEntity entity) {
        Intent intent = new Intent(FriendActiveActivity.this, TopicDetailActivity.class);
        
        Bundle extras = new Bundle();
        extras.putSerializable("topicEntity", entity);
        extras.putInt("from", 1003);
        intent.putExtras(extras);
        
        startActivityForResult(intent, 11);
    }
    
    /**
     * The first tap only stores its time; a second tap within DOUBLE_CLICK_TIME scrolls to the
     * top. Example: if the limit were 300 ms, taps at 1000 and 1200 scroll, while taps at 1000 and
     * 1400 just store 1400.
     */
    private void moveToTop() {
        long currTime = System.currentTimeMillis();
        if (currTime - beforeClickTime > GmqConst.DOUBLE_CLICK_TIME) {
            beforeClickTime = currTime;
            return;
        }
        // 说明双击
        if (_scrollListView != null) {
            GmqUtil.listviewScrollToTop(_scrollListView.getRefreshableView());
        }
    }
}
