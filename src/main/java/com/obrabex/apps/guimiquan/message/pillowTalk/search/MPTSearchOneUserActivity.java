/*
 * Shows the messages in one friend's chat that match a search string, and opens the chat at a
 * message when it is tapped. start packs the logged-in user, the friend and the search string into
 * the intent. onCreate unpacks them and finishes at once if either user is missing; otherwise it
 * builds the title bar and list, then runs TalkSearchModel.searchTalkRecord. The adapter and the
 * activity share one _searchList instance, which the search callback refills in place before the
 * adapter is notified.
 */
package com.obrabex.apps.guimiquan.message.pillowTalk.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.talk.TalkUser;
import com.obrabex.apps.guimiquan.talk.model.TalkMsgItem;
import com.obrabex.apps.guimiquan.talk.search.IUserInfo;
import com.obrabex.apps.guimiquan.talk.search.TalkSearchAdapter;
import com.obrabex.apps.guimiquan.talk.search.TalkSearchModel;
import com.obrabex.apps.guimiquan.talk.search.TalkSearchResultActivity;
import com.obrabex.apps.guimiquan.talk.search.TalkUserInfo;

import java.util.ArrayList;
import java.util.List;

public class MPTSearchOneUserActivity extends BaseActivity {
    
    /**
     * Built from the two users in initIntent; it gives the title its friend name, supplies the
     * friend id to search and is passed to the adapter and to startTalk.
     */
    private IUserInfo   _userinfo;
    
    private ListView _searchListView;
    private TextView _searchNullTipsView;
    private TalkSearchAdapter  _searchAdapter;
    
    
    /**
     * The adapter holds this same instance, so it must be changed in place (clear and addAll),
     * never reassigned.
     */
    private List<TalkMsgItem> _searchList;
    private String            _searchStr;
    
    /**
     * The extra keys here must match those read in initIntent; a missing user makes the new
     * activity finish right away.
     */
    public static void start(Activity context, TalkUser loginUser, TalkUser friendUser, String searchStr){
        Intent intent = new Intent(context, MPTSearchOneUserActivity.class);
        intent.putExtra("logon_user",   loginUser);
        intent.putExtra("friend_user",  friendUser);
        
        intent.putExtra("intent_key_search_str", searchStr);
        
        context.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpt_search_one_user);
        // initIntent must succeed before initView, because the views use _userinfo and
        // _searchList, which it sets up.
        if(!initIntent()){
            finish();
            return;
        }
        initView();
        getData();
    }
    
    private boolean initIntent(){
        Intent intent = getIntent();
        TalkUser loginUser     = (TalkUser)intent.getSerializableExtra("logon_user");
        if (null == loginUser) {
            return false;
        }
        // Created here so that the adapter in initView always receives a non-null list once
        // initIntent returns true.
        _searchList = new ArrayList<TalkMsgItem>();
        
        TalkUser friendUser     = (TalkUser)intent.getSerializableExtra("friend_user");
        if (null == friendUser) {
            return false;
        }
        
        _userinfo   = new TalkUserInfo(loginUser, friendUser);
        // May be null when the extra is absent; search treats null the same as empty.
        _searchStr  = getIntent().getStringExtra("intent_key_search_str");
        return true;
    }
    
    private void initTitleView() {
        
        findViewById(R.id.title_with_right_widget_view_back_layout).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                MPTSearchOneUserActivity.this.finish();
            }
        });
        
        TextView titleTextView = (TextView) findViewById(R.id.title_with_right_widget_view_title_text);
        titleTextView.setText(_userinfo.getFriendName());

        // Hides the right-hand image of the shared title layout; this screen has no right action.
        findViewById(R.id.title_with_right_widget_view_right_img).setVisibility(View.GONE);
    }
    
    private void initView(){
        initTitleView();
        
        _searchListView = (ListView) findViewById(R.id.lv_match);
        _searchAdapter  = new TalkSearchAdapter(this, _searchList, _userinfo);
        _searchListView.setAdapter(_searchAdapter);
        _searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                // Guards against a position outside the current list, which can happen if the list
                // changed between layout and tap.
                if (position < 0 || position >= _searchList.size()) {
                    return;
                }
                // Despite the variable name, this is the tapped message; startTalk opens the chat
                // for it.
                TalkMsgItem user = _searchList.get(position);
                TalkSearchResultActivity.startTalk(MPTSearchOneUserActivity.this, _userinfo, user);
            }
        });
        
        _searchNullTipsView = (TextView) findViewById(R.id.tv_match_null_tips);
    }
    
    private void getData(){
        search();
    }
    
    private void search(){
        // With no search string, only a tip is shown; no loading dialog is created and both the
        // list and the empty-result view keep their layout state.
        if (TextUtils.isEmpty(_searchStr)) {
            GmqTip.show(this, "没有搜索内容");
            return;
        }
        
        // Dismissed in onSucc once results arrive.
        GmqLoadingDialog.create(this);
        
        // Searches only the chat with this friend's id, passing 500 as the third argument.
        TalkSearchModel.searchTalkRecord(
            _userinfo.getFrienId(),
             _searchStr, 
             500, 
             new TalkSearchModel.SearchCallback() {
                @Override
                public void onSucc(List<TalkMsgItem> resultList) {
                    GmqLoadingDialog.cancel();
                    
                    // Replaces the old results instead of adding to them, so a repeated search
                    // shows only the new matches.
                    _searchList.clear();
                    _searchList.addAll(resultList);
                    
                    _searchAdapter.notifyDataSetChanged();
                    // Exactly one of the list and the empty-result tip is visible after each
                    // result.
                    if (resultList.size() > 0) {
                        _searchNullTipsView.setVisibility(View.GONE);
                        _searchListView.setVisibility(View.VISIBLE);
                    }
                    else {
                        _searchNullTipsView.setVisibility(View.VISIBLE);
                        _searchListView.setVisibility(View.GONE);
                    }
                }
            }
        );
    }
}
