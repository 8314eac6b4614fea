/*
 * Shows the user's friends as a letter-indexed list with a search box, and either opens a friend's
 * zone page or hands the tapped friend to an ActionCommand passed in the intent. On start, setData
 * shows friends from the model's cache, then addData fetches from the network; both paths go
 * through refreshData, which rebuilds _ABDataList. Typing switches the list to the search adapter,
 * which search fills from _ABDataList, and clearing the text switches it back. A long press opens
 * a rename/delete menu, and after either succeeds refreshCurrentList redraws whichever list is
 * showing. PageDataTipsViewBusiness shows the loading, empty and error states over the list.
 */
package com.obrabex.apps.guimiquan.mine.friend;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.common.business.SoftInputBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.find.FindFriendsIndexActivity;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpListener;
import com.obrabex.apps.guimiquan.mine.friend.command.AbsShareCommand;
import com.obrabex.apps.guimiquan.mine.friend.command.ActionCommand;
import com.obrabex.apps.guimiquan.mine.friend.command.StartTalkCommand;
import com.obrabex.apps.guimiquan.mine.friend.common.FriendListViewLogic;
import com.obrabex.apps.guimiquan.mine.friend.common.TalkableItemEntity;
import com.obrabex.apps.guimiquan.mine.friend.search.SearchFriendModel;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.util.StringClassifier;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;
import com.obrabex.apps.guimiquan.zone.ZoneDataMaker;
import com.obrabex.libs.addressBook.AddressBookData;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.customlist.classify.ClassifyListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class MineFriendActivity extends ClassifyListActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private final String TAG = MineFriendActivity.class.getSimpleName();
    
    /**
     * Set only from the intent's "command" extra. When null the screen is in plain browsing mode:
     * the add button shows and a tap opens the friend's zone page.
     */
    private ActionCommand _actionCommand;
    private MineFriendListEntity _mineFriendListEntity;
    private MineFriendModel _mineFriendModel = null;

    private EditText _searchEdt; // 搜索输入框
    private TextView _tipsTxt;
    private ClassifyListView _listView; // 绘图的AB表
    private MineFriendListAdapter _defaultListAdapter; // 默认List的Adapter
    private MineFriendListAdapter _searchListAdapter; // 搜索List的Adapter
    
    private View _footView = null;
    private TextView _footText = null;
    private FriendListViewLogic _friendListViewLogic;
    
    private PageDataTipsViewBusiness _dataTipsBusiness;
    private ImageButton _back = null;

    /**
     * Lets onResume tell the first resume after onCreate apart from later ones.
     */
    private boolean _onCreat = true;// 是否是首次创建
    // 默认展示数据
    private List<TalkableItemEntity> _ABDataList = new ArrayList<TalkableItemEntity>();
    // 搜索出来的数据
    private List<TalkableItemEntity> _searchList = new ArrayList<TalkableItemEntity>();

    /**
     * Time of the last top-panel click that started a double-click window, used by moveToTop.
     */
    private long beforeClickTime = 0l;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_friend);
        MtaNewCfg.count(this, "v180_mygirls_pv");
        
        // The init steps must run in this order: initTitle reads _actionCommand from initIntent,
        // initLogic needs the list and footer views from initView, and setData uses the tips view
        // set up there.
        _onCreat = true;
        // 初始化数据
        initIntent();
        // 初始化视图
        initView();
        // 初始化逻辑
        initLogic();
        // 设置数据
        setData();
        // 上报PV
        reportMtaPv();
    }
    
    private void reportMtaPv() {
        // Counts the extra page view only when the screen was opened to start a chat.
        if (_actionCommand == null) {
            return;
        }
        if (!(_actionCommand instanceof StartTalkCommand)) {
            return;
        }
        MtaNewCfg.count(this, "v310_newtalk_pv");
    }
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent intent) {
        // The command gets the result before the base class, so a command that opened another
        // screen can act on what came back.
        if (null != _actionCommand) {
            _actionCommand.onActivityResult(this, requestCode, resultCode, intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }
    
    /**
     * 初始化数据intent
     */
    private void initIntent() {
        Intent intent = getIntent();
        if (null == intent) {
            return;
        }
        Serializable serializableCommand = intent.getSerializableExtra("command");
        // No extra means plain browsing mode. An extra that is not an ActionCommand ends the
        // screen instead of falling back to that mode.
        if (null == serializableCommand) {
            return;
        }
        if (!(serializableCommand instanceof ActionCommand)) {
            SwitchLogger.d(TAG, "click the item,serialize command is not ActionCommand");
            finish();
            return;
        }
        
        this._actionCommand = (ActionCommand)serializableCommand;
    }
    
    /**
     * 初始化视图
     */
    private void initView() {
        initTitle(); // 初始化标题栏
        initListView(); // 初始化ListView  
        initGetDataTipsShow();
        
        // 初始化搜索框
        initSearchView();
    }
    
    /**
     * 初始化逻辑
     */
    private void initLogic() {
        _friendListViewLogic = new FriendListViewLogic(_listView, _footView, _footText);
        
    }
    
    /**
     * 初始化 标题
     */
    private void initTitle() {
        View topView = findViewById(R.id.mine_friend_top_pannel);
        topView.setOnClickListener(this);
        
        _back = (ImageButton)findViewById(R.id.mine_friend_back_img_btn);
        _back.setOnClickListener(this);
        
        ImageButton addMyfriendBtn = (ImageButton)findViewById(R.id.mine_friend_add_btn);
        
        // In command mode the title shows the command's own title and the add-friend button is
        // hidden, so it gets no click listener.
        if (null != _actionCommand) {
            addMyfriendBtn.setVisibility(View.GONE);
            TextView actionName = (TextView)findViewById(R.id.mine_friend_top_txt);
            actionName.setText(_actionCommand.getTitle());
        } else {
            addMyfriendBtn.setVisibility(View.VISIBLE);
            addMyfriendBtn.setOnClickListener(this);
        }
    }
    
    /**
     * 初始化listview
     */
    private void initListView() {
        _listView = (ClassifyListView) findViewById(R.id.cfl_mine_friend_index);
        
        // _ABDataList is handed to the entity and the default adapter here, and refreshData later
        // clears and refills that same list object rather than replacing it. The search adapter
        // gets _searchList the same way.
        _mineFriendListEntity = new MineFriendListEntity(this._ABDataList);
        _defaultListAdapter = new MineFriendListAdapter.MineFriendDefaultAdapter(this, _mineFriendListEntity, StringClassifier.getLocalClassifyRule());
        _searchListAdapter = new MineFriendListAdapter.MineFriendSearchAdapter(this, new MineFriendListEntity(_searchList), StringClassifier.getLocalClassifyRule());
        
        // The footer is added before setAdapter, which the platform list view requires on older
        // versions. It is also why getAdapter later returns a header/footer wrapper.
        addFootView();
        _listView.setAdapter(_defaultListAdapter);
        
        _listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the list still scroll and take clicks after the keyboard is
                // hidden.
                hideSoftInput();
                return false;
            }
        });
        
        _listView.setOnItemClickListener(this);
        
        _listView.setOnItemLongClickListener(this);
        
        initClassifyListView(_listView, new ClassifyListView.OnClassificationChangeListener() {
            
            @Override
            public void onSelectedStart(int which, String selectedClassification) {
                MineFriendActivity.this.classifySelected(selectedClassification);
            }
            
            @Override
            public void onSelectedCancel() {}
            
            @Override
            public void onSelectedChange(int which, String selectedClassification) {
                MineFriendActivity.this.classifySelected(selectedClassification);
            }
        });
    }
    
    private void classifySelected(String selectedClassification) {
        
        // getPosition gives the first row of the chosen letter group, or a negative value when no
        // friend falls under that letter, in which case the list is left where it is.
        int position = _mineFriendListEntity.getPosition(selectedClassification);
        if (position < 0) {
            return;
        }
        _listView.setSelection(position + _listView.getHeaderViewsCount());
    }
    
    private void addFootView() {
        // The footer view is inflated only on the first call and reused after that.
        if (null == this._footView && null == _footText) {
            this._footView = getLayoutInflater().inflate(R.layout.mine_friend_foot_view, null);
            this._footText = (TextView)_footView.findViewById(R.id.mine_friend_foot_view_text);
        }
        _listView.addFooterView(_footView);
    }
    
    /**
     * 隐藏输入框
     */
    private void hideSoftInput() {
        new SoftInputBusiness(this).hideSoftInput(_searchEdt);
    }
    
    private void showInputMethod() {
        new SoftInputBusiness(this).showEditSoftInput(_searchEdt);
    }
    
    /**
     * 初始化 搜索
     */
    private void initSearchView() {
        _searchEdt = (EditText) findViewById(R.id.cfl_mine_friend_search_edt);
        _tipsTxt = (TextView) findViewById(R.id.cfl_mine_friend_tips_txt);
        _tipsTxt.setVisibility(View.GONE);

        final ImageButton delBtn = (ImageButton) findViewById(R.id.cfl_mine_friend_del_search_imgbtn);
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with an empty string, which restores
                // the default list. The keyboard then reopens so the user can type a new search.
                _searchEdt.setText("");
                showInputMethod();
            }
        });

        _searchEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty query goes back to the full list, hides the clear button and scrolls to
                // the top.
                if (s.length() <= 0) { // 把所有view都还原
                    delBtn.setVisibility(View.GONE);
                    _listView.setAdapter(_defaultListAdapter);
                    showAllView();
                    return;
                }
                
                delBtn.setVisibility(View.VISIBLE);
                // The adapter is set again on every keystroke with text, and then search refills
                // _searchList in place.
                _listView.setAdapter(_searchListAdapter);
                search(s.toString());
            }
        });
    }
    
    private void showAllView() {
        _tipsTxt.setVisibility(View.GONE);
        _listView.setVisibility(View.VISIBLE);
        refreshDefaultListView();
        
        if (_ABDataList.size() > 0) {
            _listView.setSelection(0);
        }
    }
    
    /**
     * 设置数据
     */
    private void setData() {
        // The cache load comes first so saved friends appear at once. Both its success and failure
        // paths go on to addData, so the network is always queried afterwards.
        _mineFriendModel = MineFriendModel.instance();
        SwitchLogger.d(TAG, "before get cache" + System.currentTimeMillis());
        // Shows the loading state only if no friends are on screen yet.
        showLoadiDialog();
        
        _mineFriendModel.getDataFromCache(new MineFriendModel.ReqauestCallBack() {
            
            @Override
            public void onSuccess(String[] classification, List<AddressBookData> data) {
                SwitchLogger.d(TAG, "get cache success" + System.currentTimeMillis());
                
                refreshData(classification, data);
                
                refreshDefaultListView();
                hideLoadingDialog();
                showData();
                addData(true);
            }
            
            @Override
            public void onFail(int errorCode) {
                SwitchLogger.d(TAG, "load cache fail");
                hideLoadingDialog();
                addData(false);
            }
        });
    }
    
    private void initGetDataTipsShow() {
        final View tipsView = findViewById(R.id.mine_friend_page_tips_layout);
        // Until the tips helper is ready, this empty listener swallows taps on the tips layer so
        // they do not reach the views beneath it.
        tipsView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            }
        });
        try {
            // If construction throws, _dataTipsBusiness stays null and the empty listener stays in
            // place. Every show/hide method below checks for that null.
            _dataTipsBusiness =  new PageDataTipsViewBusiness(tipsView);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        
        String nullTips = this.getString(R.string.mine_friend_null_tips);
        _dataTipsBusiness.setNullTips(nullTips);
        _dataTipsBusiness.setNullIcon(R.drawable.mine_friends_good_friends);
        
        _dataTipsBusiness.setErrorTips(this.getString(R.string.collect_accated_error_tips));
        _dataTipsBusiness.setErrorIcon(R.drawable.network_error_zoo);
        
        tipsView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the tips layer retries the network load, but only while there is
                        // no friend to show, for example from the empty or error state.
                        if (_ABDataList == null || _ABDataList.size() <= 0) {
                            addData(true);
                        }
                    }
                }
        );
    }
    
    private void showError() {
        // A failed refresh keeps friends that are already listed on screen rather than covering
        // them with the error view.
        if ((_ABDataList != null) && (_ABDataList.size() > 0)) {
            return;
        }
        if (null == _dataTipsBusiness) {
            return;
        }
        _dataTipsBusiness.showError();
        _listView.setVisibility(View.GONE);
    }
    
    private void showNullView() {
        if (null == _dataTipsBusiness) {
            return;
        }
        _dataTipsBusiness.showNull();
        _listView.setVisibility(View.GONE);
    }
    
    private void showListView() {
        if (_dataTipsBusiness != null) {
            _dataTipsBusiness.hide();
        }
        _listView.setVisibility(View.VISIBLE);
    }
    
    private void showData() {
        // An empty list hides the list view behind the empty-state tip; otherwise the tips layer
        // is hidden and the list shown.
        if (_ABDataList.size() <= 0) {
            showNullView();
        } else {
            showListView();
        }
    }
    
    private void showLoadiDialog() {
        if ((_ABDataList != null) && (_ABDataList.size() > 0)) {
            return;
        }
        if (_dataTipsBusiness != null) {
            _dataTipsBusiness.showLoading();
        }
    }
    
    private void hideLoadingDialog() {
        if (_dataTipsBusiness != null) {
            _dataTipsBusiness.hide();
        }
    }
    
    /**
     * 添加从网络请求出来的数据
     */
    private void addData(final boolean isNotify) {
        SwitchLogger.d(TAG, "before get net data" + System.currentTimeMillis());
        // showLoadiDialog already returns early when data exists, so this size check only repeats
        // the same guard.
        if (_ABDataList.size() <= 0) {
            showLoadiDialog();
        }
        _mineFriendModel.getDataFromNet(new MineFriendModel.ReqauestCallBack() {
            
            @Override
            public void onSuccess(String[] classification, List<AddressBookData> data) {
                SwitchLogger.d(TAG, "get net data success" + System.currentTimeMillis());
                // 完成网络请求出来的数据后，隐藏加载框
                hideLoadingDialog();
                refreshData(classification, data);
                _defaultListAdapter.notifyDataSetChanged();
                refreshDefaultListView();
                showData();
            }
            
            @Override
            public void onFail(int errorCode) {
                SwitchLogger.d(TAG, "onFail");
                hideLoadingDialog();
                // On failure the toast always appears; the error view appears only when nothing is
                // listed.
                showError();
                Tip.show(MineFriendActivity.this, R.string.mine_friend_load_net_fail);
            }
        });
    }
    
    
    /**
     * 刷新数据
     */
    private void refreshData(String[] classification, List<AddressBookData> data) {
        // When sharing, both assistant accounts are dropped from the incoming list through the
        // iterator, which avoids a ConcurrentModificationException. This removes them from the
        // caller's list object itself, not from a copy made here.
        if (_actionCommand != null && _actionCommand instanceof AbsShareCommand) {
            for (Iterator<AddressBookData> it = data.iterator(); it.hasNext();) {
                AddressBookData u = it.next();
                if (u.getUid().equals(GmqConst.GMQ_ASSISTANT_USER_ID)
                        || u.getUid().equals(GmqConst.GMQ_ASSISTANT_ID)) {
                    it.remove();
                }
            }
        }
        // The list is cleared and refilled in place so the entity and adapter built in
        // initListView see the new items.
        _ABDataList.clear();
        for (AddressBookData d : data) {
            _ABDataList.add(TalkableItemEntity.createTalkableItemEntity(d));
        }
    }
    
    /**
     * 设置foot view的数字
     */
    private void refreshDefaultListView() {
        // The adapter is told about changes even when the list is empty, so stale rows go away.
        // The footer then shows either the no-friends text or the count, for example "你有3位蜜友" for
        // three friends.
        _defaultListAdapter.notifyDataSetChanged();
        
        if (this._ABDataList == null) {
            return;
        }
        
        if (this._ABDataList.size() == 0) {
            _friendListViewLogic.showFootView("你还没有蜜友哦~");
        } else {
            _friendListViewLogic.showFootView("你有" + _ABDataList.size() + "位蜜友");
        }
    }
    
    /**
     * 获取在某位置的好友数据
     */
    private TalkableItemEntity getPositionData(int position) {
        // realPos counts rows without headers, and any value at or past the friend count, such as
        // a tap on the footer, gives null. The item is read from the adapter currently set on the
        // list, which is the search adapter while searching.
        if (position >= this._ABDataList.size()) {
            return null;
        }
        // Because a footer was added, getAdapter returns the header/footer wrapper, whose
        // positions include headers, so the header count is added back. With one header, realPos 0
        // reads wrapper item 1.
        return (TalkableItemEntity) _listView.getAdapter().getItem(position + _listView.getHeaderViewsCount());
    }
    
    private void rename(final AddressBookData data, final String newName) {
        HttpListener httpListener = new HttpListener() {
            @Override
            public void onReceive(int requestId, final JSONObject json) {
                Tip.show(MineFriendActivity.this, R.string.guimishuo_tip_reset_friend_name_success);
                data.setRemarkName(newName);
                // The cache's entry gets it too: a sync since the list was loaded may have put
                // another object there, from which the list below is rebuilt.
                AddressBookData friend = MineFriendModel.instance().getFriendInfo(data.getUid());
                if(null != friend){
                    friend.setRemarkName(newName);
                }
                // The server rename and the cache update above happen even if the screen is
                // closing. Only the list rebuild is skipped, since its views may be gone.
                if(isFinishing()){
                    return;
                }
                // The list is rebuilt from the cache, with its classification, so the new name
                // moves the friend under the right letter.
                MineFriendModel.instance().getDataFromCacheAndClassify(new MineFriendModel.ReqauestCallBack(){
                    @Override
                    public void onSuccess (String[] classification,List<AddressBookData> data) {
                        refreshData(classification, data);
                        refreshCurrentList();
                    }
                    @Override
                    public void onFail (int errorCode) {
                        SwitchLogger.d(TAG, "refresh the list fial after remame");
                    }
                });
            }

            @Override
            public void onError() {
                Tip.show(MineFriendActivity.this, R.string.mine_friend_notice_tip_rename_faill);
            }
        };
        ZoneDataMaker dataMaker = new ZoneDataMaker();
        dataMaker.renameFriend(this, data.getUid(), httpListener, newName);
    }
    
    private void delete(final AddressBookData data) {
        GmqAlertDialog alertDialog;

        // 不能删除秘书
        if (data.getUid().equals(GmqConst.GMQ_ASSISTANT_USER_ID)) {
            alertDialog = new GmqAlertDialog(this, "亲，小秘书不能删除哦~o(＞﹏＜)o", "确定", null,
                    new GmqAlertDialog.Callback() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public boolean onOk() {
                            return false;
                        }
                    });
        } else {
            String tipMessage = "是否确认将闺蜜" + data.getName() + "删除?";
            // When the model reports that no chat relation remains after deletion, the prompt also
            // warns that the chat history goes too.
            if (!MineFriendModel.instance().isInTalkRelationAfterDeleteFriend(data.getUid())) {
                tipMessage = tipMessage + "将同时删除与该联系人的聊天记录.";
            }
            alertDialog = new GmqAlertDialog(this, tipMessage, "确定", "取消",
                    new GmqAlertDialog.Callback() {
                        @Override
                        public boolean onOk() {
                            deleteData(data);
                            return true;
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        }
        
        alertDialog.show();
    }
    
    /**
     * 删除数据
     */
    private void deleteData(final AddressBookData data) {
        
        MineFriendModel.instance().deleteFriend(data.getUid(), new MineFriendModel.DeleteFriendCallBack() {
            
            @Override
            public void onSuccess() {
                // The model's post-delete cleanup runs before the local lists are changed and the
                // visible list is refreshed.
                MineFriendModel.instance().afterDeleteFriend(data.getUid());
                removeFromList(data);
                Tip.show(MineFriendActivity.this, R.string.mine_friend_notice_tip_delete_success);
                
                MtaNewCfg.count(MineFriendActivity.this, "v180_delete_girls");
                refreshCurrentList();
            }
            
            @Override
            public void onFail() {
                Tip.show(MineFriendActivity.this, R.string.mine_friend_notice_tip_delete_fail);
            }
        });
    }
    
    /**
     * 如果当前在搜索页，刷新搜索页；否则刷新蜜友列表页。
     */
    private void refreshCurrentList() {
        // The search text is what decides which list is on screen, matching the adapter swap in
        // afterTextChanged.
        if (TextUtils.isEmpty(_searchEdt.getText())) { // 当前在蜜友列表页
            refreshDefaultListView();
            return;
        }
        // 当前在搜索页
        final String searchString = _searchEdt.getText().toString();
        // Always true here because empty text returned above, so search runs with the current
        // query.
        if (searchString.length() > 0) {
            search(searchString);
        }
    }
    
    private void search(final String searchString) {
        // SearchFriendModel is given _searchList to fill and _ABDataList as the source. The
        // callback then shows the no-result tip, or the list with a count footer such as
        // "共搜索到2位蜜友" for two matches, scrolled to the top.
        SearchFriendModel.getSearchList(_searchList, _ABDataList, searchString, new SearchFriendModel.GetSearchListCallback() {
                @Override
                public void onSucc(List<TalkableItemEntity> searchList) {
                    if (searchList.isEmpty()) {
                        _tipsTxt.setVisibility(View.VISIBLE);
                        _friendListViewLogic.setListViewVisible(false);
                    } else {
                        _tipsTxt.setVisibility(View.GONE);
                        _friendListViewLogic.setListViewVisible(true);
                        _friendListViewLogic.showFootView("共搜索到" + searchList.size() + "位蜜友");
                        _friendListViewLogic.setListViewSelection(0);
                    }
                    _searchListAdapter.notifyDataSetChanged();
                }
            });
    }
    
    /**
     * 从列表中删除已经删除掉了的数据
     */
    private void removeFromList(final AddressBookData data) {
        // Each loop stops right after its one removal. Going on with the for-each iterator after
        // removing would throw ConcurrentModificationException, and a uid matches at most one
        // entry that matters here.
        for (TalkableItemEntity entity : this._ABDataList) {
            if (data.getUid().equals(entity.getUid())) {
                this._ABDataList.remove(entity);
                break;
            }
        }
        
        for (TalkableItemEntity entity : this._searchList) {
            if (data.getUid().equals(entity.getUid())) {
                this._searchList.remove(entity);
                break;
            }
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // The keyboard is closed whenever the screen leaves the foreground.
        this.hideSoftInput();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!_onCreat) {
            SwitchLogger.d(TAG, "update");
        }
        _onCreat = false;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.mine_friend_back_img_btn:
            finish();
            break;
        case R.id.mine_friend_add_btn:
            MtaNewCfg.count(this, "v181_searchGirls");
            Intent intent = new Intent(this, FindFriendsIndexActivity.class);
            this.startActivity(intent);
            break;
        // 顶部Pannel（回到顶部）
        case R.id.mine_friend_top_pannel:
            this.hideSoftInput();
            this.moveToTop();
            break;
        default:
            break;
        }
    }
    
    
    /**
     * 移动到listview顶部
     */
    private void moveToTop() {
        // This works as a double click: a click after the window has passed only records its time.
        // A click within GmqConst.DOUBLE_CLICK_TIME of that recorded time scrolls to the top.
        // Since the time is not updated on a scroll, a third quick click inside the same window
        // scrolls again.
        final long currentClickTime = System.currentTimeMillis();
        if ((currentClickTime - this.beforeClickTime) > GmqConst.DOUBLE_CLICK_TIME) {
            beforeClickTime = currentClickTime;
            return;
        }
        if (null == this._listView) {
            return;
        }
        GmqUtil.listviewScrollToTop(_listView);
    }
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A negative realPos means a header row was pressed, so nothing happens.
        final int realPos = position - _listView.getHeaderViewsCount();
        if (realPos < 0) {
            return false;
        }
        
        TalkableItemEntity talkableItemEntity = this.getPositionData(realPos);
        if (null == talkableItemEntity) {
            return false;
        }
        
        final AddressBookData addressBookData = talkableItemEntity.addressBookData;
        if (null == addressBookData) {
            SwitchLogger.e(TAG, "itemLongClick the item,position data null");
            return false;
        }
        
        // 系统账号不能进行操作
        if (addressBookData.getUid().equals(GmqConst.GMQ_ASSISTANT_ID) 
                || addressBookData.getUid().equals(GmqConst.GMQ_ASSISTANT_USER_ID)) {
            return true;
        }
        MineFriendMenuDialog mineFriendMenuDialog = new MineFriendMenuDialog(this, addressBookData, new MineFriendMenuDialog.Callback() {
            @Override
            public void onRename(String newName) {
                rename(addressBookData, newName);
            }
            
            @Override
            public void onDelete() {
                delete(addressBookData);
            }
        });
        mineFriendMenuDialog.show();
        // Returning true consumes the long press, so no normal item click follows it.
        return true;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        
        final int realPos = position - _listView.getHeaderViewsCount();
        if (realPos < 0) {
            return;
        }
        
        final TalkableItemEntity talkableItemEntity = this.getPositionData(realPos);
        if (null == talkableItemEntity) {
            return;
        } 
        
        final AddressBookData addressBookData = talkableItemEntity.addressBookData;
        if (null == addressBookData) {
            SwitchLogger.e(TAG, "click the item,position data null");
            return;
        }
        
        // In command mode a tap runs the command with the friend and does not open the zone page.
        if (null != _actionCommand) {
            _actionCommand.excute(this, addressBookData);
            return;
        }
        
        ZoneActivity.startActivityToZoneMain(this, addressBookData.getUid(), 7, addressBookData.getUserStatus());
    }
    
}
