/*
 * Search screen for the messages of one conversation, either one-to-one or a group. initData reads
 * the talk type and users from the Intent and builds the matching IUserInfo; if anything is
 * missing or the type is unknown, the activity finishes before any view is set up. Tapping search
 * runs TalkSearchModel off the main thread. Its callback refills _searchList in place, since the
 * adapter reads that same list, and then shows either the list or the empty tip. Tapping a result
 * opens TalkSearchResultActivity for that message, in group or single mode by _type.
 */
package com.obrabex.apps.guimiquan.talk.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.business.SoftInputBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.mine.group.MineGroupEntity;
import com.obrabex.apps.guimiquan.talk.TalkUser;
import com.obrabex.apps.guimiquan.talk.model.TalkMsgItem;

import java.util.ArrayList;
import java.util.List;

public class TalkSearchActivity extends BaseActivity {

    private IUserInfo _userinfo;
    private List<TalkMsgItem> _searchList;
    private TalkSearchAdapter _searchAdapter;

    private ListView _searchListView;
    private View _searchNullTipsView;
    private EditText _searchEdt;
    private Button _searchBtn;

    /**
     * -1 means unset; initData rejects every value except 1 and 2.
     */
    private int _type = -1;

    private static final String TALK_TYPE = "talk_type";
    private static final String LOGON_USER = "logon_user";
    private static final String FRIEND_USER = "friend_user";
    private static final String GROUP_ENTITY = "group_entity";

    /**
     * Starts a one-to-one search, so type 1 needs both users. A group search needs type 2 and a
     * MineGroupEntity under GROUP_ENTITY instead.
     */
    public static void startTalk(Activity activity, TalkUser logonUserItem, TalkUser friendUserItem) {
        Intent intent = new Intent(activity, TalkSearchActivity.class);
        intent.putExtra(TALK_TYPE, 1);
        intent.putExtra(LOGON_USER, logonUserItem);
        intent.putExtra(FRIEND_USER, friendUserItem);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);
        // initData must succeed before initView, because the title and the adapter both read
        // _userinfo. On failure it returns right after finish so that no view is touched.
        if (false == initData()) {
            finish();
            return;
        }

        initView();

    }

    private boolean initData() {
        Intent intent = getIntent();
        _type = intent.getIntExtra(TALK_TYPE, -1);
        TalkUser logonUserItem = (TalkUser) intent.getSerializableExtra(LOGON_USER);
        if (null == logonUserItem) {
            return false;
        }
        // This one list instance is handed to the adapter in initSearchListView and must never be
        // replaced, only changed in place.
        _searchList = new ArrayList<TalkMsgItem>();

        // 1: 单聊, 2: 群聊
        if (_type == 1) {
            TalkUser friendUserItem = (TalkUser) intent.getSerializableExtra(FRIEND_USER);
            if (null == friendUserItem) {
                return false;
            }
            _userinfo = new TalkUserInfo(logonUserItem, friendUserItem);
        } else if (_type == 2) {
            MineGroupEntity mineGroupEntity = (MineGroupEntity) intent.getSerializableExtra(GROUP_ENTITY);
            if (null == mineGroupEntity) {
                return false;
            }
            _userinfo = new GroupUserInfo(logonUserItem, mineGroupEntity);
        } else {
            return false;
        }

        return true;
    }

    private void initView() {
        initTitleView();
        initSearchInputView();
        initSearchListView();
        _searchNullTipsView = findViewById(R.id.search_null_tips_rl);
    }

    private void initTitleView() {
        View topBackBtn = findViewById(R.id.top_back_btn);
        topBackBtn.setOnClickListener(_onClickListener);

        TextView topTitleTxt = (TextView) findViewById(R.id.top_title_txt);
        topTitleTxt.setText(_userinfo.getFriendName());

        View topUserInfoBtn = findViewById(R.id.top_user_info_btn);
        topUserInfoBtn.setVisibility(View.GONE);
    }

    private void initSearchInputView() {
        _searchEdt = (EditText) findViewById(R.id.search_edt);
        _searchBtn = (Button) findViewById(R.id.search_btn);
        _searchBtn.setOnClickListener(_onClickListener);
    }

    private void initSearchListView() {
        _searchListView = (ListView) findViewById(R.id.search_list_view);
        // The adapter keeps this list by reference, so later changes to _searchList show up after
        // notifyDataSetChanged.
        _searchAdapter = new TalkSearchAdapter(TalkSearchActivity.this, _searchList, _userinfo);
        _searchListView.setAdapter(_searchAdapter);
        _searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores any position outside _searchList, so get never throws.
                if (position >= 0 && position < _searchList.size()) {
                    refreshTalkListview(_searchList.get(position));
                }
            }
        });
        // 触摸隐藏输入框
        _searchListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInput();
                // Returning false leaves the touch to the ListView, so scrolling and item clicks
                // still work.
                return false;
            }
        });
    }

    private void search() {
        String searchStr = _searchEdt.getText().toString();
        // An empty query only shows a tip; no loading dialog or search is started.
        if (TextUtils.isEmpty(searchStr)) {
            GmqTip.show(this, "请输入搜索内容");
            return;
        }
        // The dialog is cancelled only inside onSucc, once the result comes back.
        GmqLoadingDialog.create(this);
        // Searches the conversation given by getFrienId (in the group table for a group) and
        // returns at most 500 matching messages.
        TalkSearchModel.searchTalkRecord(_userinfo.getFrienId(), 2 == _type, searchStr, 500, new TalkSearchModel.SearchCallback() {

            @Override
            public void onSucc(List<TalkMsgItem> searchList) {
                GmqLoadingDialog.cancel();
                // Clear and addAll in place keep the adapter's reference valid; assigning a new
                // list here would leave the adapter showing stale rows.
                TalkSearchActivity.this._searchList.clear();
                TalkSearchActivity.this._searchList.addAll(searchList);
                _searchAdapter.notifyDataSetChanged();
                // For example, 3 hits show the list and hide the keyboard. 0 hits show the empty
                // tip, hide the list and leave the keyboard open so the query can be edited.
                if (searchList.size() > 0) {
                    _searchNullTipsView.setVisibility(View.GONE);
                    _searchListView.setVisibility(View.VISIBLE);
                    hideSoftInput();
                } else {
                    _searchNullTipsView.setVisibility(View.VISIBLE);
                    _searchListView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void refreshTalkListview(TalkMsgItem talkMsgItem) {
        hideSoftInput();
        // initData allows only 1 or 2, so one of these branches always runs.
        if (_type == 2) {
            TalkSearchResultActivity.startGroup(this, _userinfo, talkMsgItem);
        } else if (_type == 1) {
            TalkSearchResultActivity.startTalk(this, _userinfo, talkMsgItem);
        }
    }

    private void hideSoftInput() {
        // Called on a list touch, on a search with results, and on an item click; it builds a new
        // SoftInputBusiness each time.
        new SoftInputBusiness(this).hideSoftInput(_searchListView);
    }

    /**
     * One listener serves both the back button and the search button and tells them apart by view
     * id.
     */
    private View.OnClickListener _onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.top_back_btn) {
                finish();

            } else if (id == R.id.search_btn) {
                search();

            }
        }
    };
}
