/*
 * Shows the signed-in account's reply activity feed, a pull-to-refresh list whose rows pair a
 * reply with the post it targets. onCreate builds a list keyed by the account uid, wires the
 * views, then start loads the first page. getData fetches pages, and its doParse stores the track
 * cursor and hasMore flag that the next load-more and the success handler read. The adapter
 * renders the same list object the activity mutates, so changes are followed by
 * notifyDataSetChanged. Tapping a live post opens its detail screen with request code 30, and
 * onActivityResult folds the returned post, or its deletion, back into the list.
 */
package com.obrabex.apps.guimiquan.message.reply.active;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.storage.SolifyCfg;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.CommonItemParser;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VoteItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.container.SolifyArrayList;
import com.obrabex.libs.common.ui.Tip;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyActiveActivity extends BaseActivity {
    /**
     * Backing list, shared by reference with the adapter; onCreate builds it under a key made from
     * the account uid, so each account gets its own list.
     */
    private List<ReplyActiveItemEntity<BaseItemEntity>> _listData;
    private ScrollListView _scrollListView;
    private ReplyActiveItemAdapter _listAdapter;
    
    /**
     * Paging cursor from the last parsed response; it is sent only with load-more requests, so a
     * refresh always starts from the first page.
     */
    private String _trackId = "";
    /**
     * Set from the response's hasMore field; while false, success handlers report zero new items
     * to the scroll view.
     */
    private boolean _hasMore = true;
    
    /**
     * Window in milliseconds within which a second title tap triggers scroll-to-top.
     */
    private static final long SHAKEN = 350;
    private long beforeClickTime = 0;
    
    /**
     * Stays null if its constructor threw in initTipsView; every show helper checks for that
     * before use.
     */
    private PageDataTipsViewBusiness _dataTipsBusiness;
    public static void start(Context context) {
        context.startActivity(new Intent(context, ReplyActiveActivity.class));
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reply_active_activity_layout);

        MtaNewCfg.count(this, "v320_news_replynewspv");
        
        // Concatenating the uid into the key keeps one account's rows apart from another's.
        String listKey = SolifyCfg.REPLY_ACTIVE_LIST + LoginBusiness.getInstance().getAccount().getUid();
        _listData = new SolifyArrayList<ReplyActiveItemEntity<BaseItemEntity>>(this,
                listKey, 100);
        
        initView();
        start();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 30 is the request code jumpToPostItem uses, so only returns from the post detail screen
        // are handled, and only when it reported RESULT_OK.
        if ((requestCode == 30) && (resultCode == RESULT_OK)) {
            Object postEntity = data.getExtras().get("postEntity");
            if (postEntity == null) {
                return;
            }
            BaseItemEntity item = (BaseItemEntity) postEntity;
            boolean isDeleted = data.getBooleanExtra("deleteEntity", false);

            // Rows are matched by the passive object's id, and only the first match is changed
            // before the loop stops. Example: if row 2 holds post id p9 and the detail screen
            // returns p9 with deleteEntity true, row 2 is removed and the adapter refreshed; with
            // false, row 2 gets the returned entity.
            for (int i = 0; i < _listData.size(); i++) {
                ReplyActiveItemEntity<BaseItemEntity> replyActiveItem = _listData
                        .get(i);
                BaseItemEntity passiveObject = replyActiveItem
                        .getPassiveObject();
                if (passiveObject.getId().equals(item.getId())) {
                    if (isDeleted) {
                        _listData.remove(i);
                    } else {
                        replyActiveItem.setPassiveObject(item);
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
        TextView name = (TextView) findViewById(R.id.title_name_text);
        name.setText("评论动态");
        
        View.OnClickListener listener = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.back_layout:
                    finish();
                    break;
                case R.id.reply_active_title_layout:
                    moveToTop();
                    break;
                default:
                    break;
                }
            }
        };
        
        findViewById(R.id.back_layout).setOnClickListener(listener);
        findViewById(R.id.reply_active_title_layout).setOnClickListener(listener);
        
        findViewById(R.id.right_icon).setVisibility(View.GONE);
    }
    private void initListView() {
        _scrollListView = (ScrollListView) findViewById(R.id.ra_scroll_list_view);
        _scrollListView
                .setOnRefreshListener(new ScrollBase.OnRefreshListener() {
                    @Override
                    public void onTopAction() {
                        // A refresh omits the track parameter, so the first page is fetched and
                        // replaces the list on success.
                        _scrollListView.onTopAction();
                        
                        getData(true);
                    }

                    @Override
                    public void onBottomAction() {
                        // With nothing loaded there is no cursor to continue from, so load-more is
                        // ignored.
                        if ((_listData == null) || (_listData.size() <= 0)) {
                            return;
                        }
                        _scrollListView.onBottomAction();
                        getData(false);
                    }
                });

        _listAdapter = new ReplyActiveItemAdapter(this,
                _listData);
        _listAdapter.setOnVoteItemLinstener(new ReplyActiveItemAdapter.OnVoteItemLinstener() {
            
            @Override
            public void onOppose(VoteItemEntity entity, int position) {
                updateListData(entity, position);
            }
            
            @Override
            public void onApprove(VoteItemEntity entity, int position) {
                updateListData(entity, position);
            }
            
            // Stores the voted entity as the row's passive object and re-inserts the row at the
            // same index, so order is unchanged; no notifyDataSetChanged is issued here.
            private void updateListData(VoteItemEntity entity, int position) {
                ReplyActiveItemEntity<BaseItemEntity> replyActiveItem = _listData.get(position);
                replyActiveItem.setPassiveObject(entity);
                
                _listData.remove(position);
                _listData.add(position, replyActiveItem);
            }
        });
        _scrollListView.getRefreshableView().setAdapter(_listAdapter);
        _scrollListView.getRefreshableView().setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // Clicks at positions the data list doesn't cover are ignored.
                        if (position >= _listData.size()) {
                            return;
                        }
                        ReplyActiveItemEntity<BaseItemEntity> replyActive = _listData.get(position);
                        BaseItemEntity passiveObject = replyActive.getPassiveObject();
                        // A post with any nonzero isDeleted shows a tip instead of opening. Only
                        // PostItemBaseEntity rows open the detail screen; other rows do nothing.
                        if (passiveObject instanceof PostItemBaseEntity) {
                            PostItemBaseEntity PostEntity = (PostItemBaseEntity) passiveObject;
                            if (PostEntity.isDeleted() != 0) {
                                showDelecteTips(PostEntity);
                                return;
                            }
                        }
                        
                        if (passiveObject instanceof PostItemBaseEntity) {
                            jumpToPostItem((PostItemBaseEntity) passiveObject);
                        }
                    }

                });
    }
    
    private void showDelecteTips(PostItemBaseEntity PostEntity) {
        // Values 2 and 3 each get their own message; any other nonzero value gets the third.
        if (PostEntity.isDeleted() == 2) {
            GmqTip.show(this, "帖子已被作者删除");
        } else if (PostEntity.isDeleted() == 3) {
            GmqTip.show(this, "该帖子涉嫌违规，已被圈主删除");
        } else {
            GmqTip.show(this, "该帖子涉嫌违规，已被管理员删除");
        }
    }
    private void initTipsView() {
        View dataTipsView = findViewById(R.id.reply_active_data_tips_view);
        // If the tips view can't be built, the field stays null and the loading, error and empty
        // states are not shown.
        try {
            _dataTipsBusiness = new PageDataTipsViewBusiness(dataTipsView);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        _dataTipsBusiness.setNullTips(getString(R.string.null_reply_active_tips));
        _dataTipsBusiness.setNullTips1(getString(R.string.null_reply_active_tips1));
        
        PageDataTipsViewBusiness.CallBack errorActionCallBack =  new PageDataTipsViewBusiness.CallBack() {
            
            @Override
            public void onAction() {
                // The error panel's action retries from the first page.
                getData(true);
            }
        };
        _dataTipsBusiness.setErrorActionCallBack(errorActionCallBack);
    }
    private void start() {
        // When the list already holds items at startup, the top refresh indicator is shown over
        // them while the first page loads.
        if (_listData.size() > 0) {
            _scrollListView.onTopAction();
        }
        getData(true);
    }
    private void getData(final boolean isRefresh) {
        HashMap<String, String> params = new HashMap<String, String>();
        LoginBusiness loginBusiness = LoginBusiness.getInstance();
        params.put("auth", loginBusiness.getAccount().getAuth());
        params.put("pauth", loginBusiness.getAccount().getPauth());
        // Only load-more continues from the stored cursor.
        if (!isRefresh) {
            params.put("track", _trackId);
        }
        // showLoading covers the screen only when the list is empty, so existing rows stay visible
        // during a reload.
        showLoading();
        new NHttpRequestHelper<List<ReplyActiveItemEntity<BaseItemEntity>>>(
                this,
                new NHttpRequestHelper.Callback<List<ReplyActiveItemEntity<BaseItemEntity>>>() {

                    @Override
                    public void onSuccess(
                            List<ReplyActiveItemEntity<BaseItemEntity>> data) {

                        if ((ReplyActiveActivity.this == null)
                                || (ReplyActiveActivity.this.isFinishing())) {
                            return;
                        }
                        
                        
                        // A refresh clears the old rows only once new data arrives, so a failed
                        // refresh keeps what was shown.
                        if (isRefresh) {
                            _listData.clear();
                            // _hasMore is the value doParse set from the response; when it is
                            // false, the scroll view is told zero items arrived.
                            _scrollListView.onTopActionSuccess(_hasMore ? data.size() : 0);
                        } else {
                            _scrollListView.onBottomActionSuccess(_hasMore ? data.size() : 0);
                        }
                        _listData.addAll(data);
                        _listAdapter.notifyDataSetChanged();
                        
                        showData();
                    }
                    @Override
                    public void onError(int statusCode,
                            JSONObject jsonResponse) {
                        if ((ReplyActiveActivity.this == null)
                                || (ReplyActiveActivity.this.isFinishing())) {
                            return;
                        }
                        // The tip always shows, but the error panel appears only when the list is
                        // empty, because showError returns early otherwise.
                        Tip.show(ReplyActiveActivity.this, R.string.request_fail_tip);
                        showError();
                        if (isRefresh) {
                            _scrollListView.onTopActionFailed();
                        } else {
                            _scrollListView.onBottomActionFailed();
                        }
                    }

                    @Override
                    public List<ReplyActiveItemEntity<BaseItemEntity>> doParse(
                            JSONObject data) throws JSONException {
                        // Both keys are required, and a missing track or hasMore throws
                        // JSONException. These writes feed the next load-more's track parameter
                        // and the success handler's item count.
                        _trackId = data.getString("track");
                        _hasMore = data.getInt("hasMore") == 1;
                        
                        // Rows whose thread fails to parse, or isn't a post entity, are dropped by
                        // ReplyActiveItemParser.
                        return ReplyActiveItemParser.parseList(data
                                .getJSONArray("data"), new ReplyActiveItemParser.IObjectParser<BaseItemEntity>() {

                            @Override
                            public BaseItemEntity parse(JSONObject postObject)
                                    throws JSONException {
                                
                                return CommonItemParser.parseEntity(postObject);
                            }
                        });
                    }
                }).startGetting("/mobi/v6/my/post_feed_list.json", params);
    }
    private void showLoading() {
        // Skips the panel when it couldn't be built, and when rows are already on screen.
        if (_dataTipsBusiness == null) {
            return;
        }
        if (_listData.size() > 0) {
            return;
        }
        _dataTipsBusiness.showLoading();
    }
    private void showError() {
        if (_dataTipsBusiness == null) {
            return;
        }
        if (_listData.size() > 0) {
            return;
        }
        _dataTipsBusiness.showError();
    }
    /**
     * After data arrives the panel shows the empty-feed tips for an empty list and hides
     * otherwise.
     */
    private void showData() {
        if (_dataTipsBusiness == null) {
            return;
        }
        if (_listData.size() <= 0) {
            _dataTipsBusiness.showNull();
        } else {
            _dataTipsBusiness.hide();
        }
    }
    
    
    private void jumpToPostItem(PostItemBaseEntity postEntity) {
        Intent intent = new Intent(this, GmsDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("postEntity", postEntity);
        intent.putExtras(bundle);
        // onActivityResult checks for request code 30 to apply the returned post.
        startActivityForResult(intent, 30);
    }
    
    // Scrolls to the top only on a second tap within SHAKEN ms.
    private void moveToTop() {
        // Example with SHAKEN at 350: taps at 1000 and 1200 ms differ by 200, so the second one
        // scrolls; a tap at 1500 after one at 1000 only records 1500. beforeClickTime isn't
        // updated after a scroll, so further taps within 350 ms of the recorded tap also scroll.
        long nowTime = System.currentTimeMillis();
        if (nowTime - beforeClickTime > SHAKEN) {
            beforeClickTime = nowTime;
            return;
        }
        if (_scrollListView != null) {
            GmqUtil.listviewScrollToTop(_scrollListView.getRefreshableView());
        }
    }
}
