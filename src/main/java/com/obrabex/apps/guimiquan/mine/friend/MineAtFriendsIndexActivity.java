/*
 * Lets the user pick up to ten friends to mention and returns their uids to the caller. The screen
 * starts from uids passed in under "at_friends_list", shows cached friends first and then loads
 * from the network. Each load goes through initSetData, which drops two reserved uids and rebuilds
 * tempMap, a map from list index to friend, from the current selection. tempMap is the shared
 * state: the list's check callbacks add and remove entries, and each entry also appears as a
 * removable name chip in autoView inside a scroll area. On submit the uids in tempMap are copied
 * to atFriendsList and returned with RESULT_OK under the same key.
 */
package com.obrabex.apps.guimiquan.mine.friend;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.util.StatusBarUtil;
import com.obrabex.libs.addressBook.AddressBookActivity;
import com.obrabex.libs.addressBook.AddressBookData;
import com.obrabex.libs.addressBook.AddressBookItemView;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.webCache.WebCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MineAtFriendsIndexActivity extends AddressBookActivity {

    private final String TAG = MineAtFriendsIndexActivity.class.getSimpleName();
    private final int max = 10;//@的人数最大值为10

    private MineFriendModel _mineFriendModel = null;
    private List<AddressBookData> _ABDataList = null;
    private ListView _listView;
    private AutoNextLineViewGroup autoView = null;
    private View _footView = null;
    private TextView _footText = null;
    private ScrollView checkedScroll = null;

    private PageDataTipsViewBusiness _dataTipsBusiness = null;
    private LinearLayout nameLinearLayout = null;

    private WebCache _webCache = null;
    private String[] _letters = null;
    /**
     * Filled from tempMap only when the user submits.
     */
    private ArrayList<String> atFriendsList = new ArrayList<String>();
    /**
     * Uids to mark as checked on the next load. The intent extra replaces it, and once a list has
     * been shown, the current tempMap does.
     */
    private ArrayList<String> tempSelectFriendsList = new ArrayList<String>();
    /**
     * Selected friends keyed by their index in _ABDataList. Insertion order decides both the chip
     * order and the order of returned uids.
     */
    private LinkedHashMap<Integer, AddressBookData> tempMap = new LinkedHashMap<Integer, AddressBookData>();
    /**
     * Time of the last accepted chip click, used by the 500 ms double-click guard.
     */
    private long beforeTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_at_friend_index);
        StatusBarUtil.setColor(this,getResources().getColor(R.color.common_pink));
        // Intent data must be read before setData, because the first load uses
        // tempSelectFriendsList to pre-check friends.
        initIntentData();
        initView();
        setData();
    }


    private void initIntentData() {
        Intent intent = this.getIntent();
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        // If the extras or the key are missing, the empty default list stays and nothing is
        // preselected.
        ArrayList<String> selected = bundle.getStringArrayList("at_friends_list");
        if (selected != null) {
            tempSelectFriendsList = selected;
        }
    }

    private void initView() {
        checkedScroll = (ScrollView) this.findViewById(R.id.public_name_layout);
        autoView = (AutoNextLineViewGroup) this.findViewById(R.id.index_name_autoview);
        _listView = (ListView) this.findViewById(R.id.mine_at_friends_index_listview);
        nameLinearLayout = (LinearLayout) this.findViewById(R.id.index_name_linearlayout);
        backClick();
        submitClick();
        initGetDataTipsShow();

        // 初始化AddressBookItemView一些id
        AddressBookItemView addrItemyView = new AddressBookItemView(
                R.layout.common_addressbook_item,
                R.id.common_addressbook_item_show_name,
                R.id.common_addressbook_item_letter,
                R.layout.address_book_index_letter,
                R.id.common_addressbook_item_name,
                R.drawable.common_default_head,
                _listView,
                nameLinearLayout,
                R.id.common_addressbook_item_top_word);
        addrItemyView.setItemType(1);
        // 打勾的ID
        addrItemyView.setCheckboxBtnId(R.id.common_addressbook_item_checkbox);
        // 箭头
        addrItemyView.setNextImageId(R.id.common_addressbook_item_next_img);
        //添加回调函数
        addrItemyView.setCallback(new CheckedCallback());
        //设置最大@数
        addrItemyView.setChekcedNumber(max);
        initResId(addrItemyView);
        setColor(getResources().getColor(R.color.common_itempage_bg), getResources().getColor(R.color.common_green));
    }

    private void backClick() {
        ImageButton backBtn = (ImageButton) this.findViewById(R.id.mine_at_friends_index_back);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MineAtFriendsIndexActivity.this.finish();
            }
        });
    }

    private void submitClick() {
        ImageButton submitBtn = (ImageButton) this.findViewById(R.id.mine_at_friends_index_submit);
        submitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resultFinish();
            }
        });
    }

    private void resultFinish() {
        // finishAtFriends must run first so atFriendsList holds the selected uids before it goes
        // into the result. The temporary selections are cleared only afterwards.
        finishAtFriends();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("at_friends_list", atFriendsList);
        intent.putExtras(bundle);
        this.setResult(RESULT_OK, intent);
        tempSelectFriendsList.clear();
        tempMap.clear();
        this.finish();
    }

    /**
     * Cached data is shown first, and a network load always follows. After a cache success,
     * addData(true) updates the adapter already built from the cache. After a cache failure,
     * addData(false) builds the adapter with initData.
     */
    private void setData() {
        this._ABDataList = new ArrayList<AddressBookData>();
        this._webCache = WebCacheCfg.getInstance().getWebCache(this, "type_cache_user_head_img");
        // 加载缓存数据
        _mineFriendModel = MineFriendModel.instance();
        // dialog
        this.showLoadiDialog();
        _mineFriendModel.getDataFromCache(new MineFriendModel.ReqauestCallBack() {

            @Override
            public void onSuccess(String[] letters,
                                  List<AddressBookData> allFriends) {
                // 缓存数据加载不显示dialog
                MineAtFriendsIndexActivity.this.hideLoadingDialog();
                allFriends = MineAtFriendsIndexActivity.this.initSetData(allFriends);
                refreshData(letters, allFriends);
                initCheckedFriends();
                MineAtFriendsIndexActivity.this.initData(_letters,_ABDataList,MineAtFriendsIndexActivity.this,_webCache,tempMap);
                showData();
                MineAtFriendsIndexActivity.this.addData(true);
            }

            @Override
            public void onFail(int err) {
                SwitchLogger.d(TAG, "load cache fail");
                // 缓存数据加载不显示dialog
                MineAtFriendsIndexActivity.this.hideLoadingDialog();
                MineAtFriendsIndexActivity.this.addData(false);
            }
        });

    }

    /**
     * Removes the two reserved uids, then rebuilds tempMap from the selected uids (the preselected
     * ones until a list has been shown). Indexes are
     * taken after removal, so they match the list positions.
     */
    private List<AddressBookData> initSetData(List<AddressBookData> allFriends) {
        // drop the two reserved uids
        for (Iterator<AddressBookData> ir = allFriends.iterator(); ir.hasNext(); ) {
            AddressBookData data = ir.next();
            String uid = data.getUid();
            if (GmqConst.GMQ_ASSISTANT_USER_ID.equals(uid)
                    || GmqConst.GMQ_ASSISTANT_ID.equals(uid)) {
                ir.remove();
            }
        }

        if (_ABDataList != null && _ABDataList.size() > 0) {
            // A list is already shown; keep the user's current selections.
            tempSelectFriendsList = new ArrayList<String>();
            for (AddressBookData selected : tempMap.values()) {
                tempSelectFriendsList.add(selected.getUid());
            }
        }
        tempMap.clear();
        for (int i = 0; i < allFriends.size(); i++) {
            AddressBookData addressBookData = allFriends.get(i);
            String s = addressBookData.getUid();
            // A null uid becomes empty so equals can be called on it; it then matches only an
            // empty selected uid.
            s = (s == null ? "" : s);
            // Every entry is unchecked first so flags from a previous load do not linger. For
            // example, with selected uids [a, c] and list [a, b, c], tempMap becomes {0=a, 2=c}
            // and only a and c are checked.
            addressBookData.setChecked(false);
            for (String uid : tempSelectFriendsList) {
                if (s.equals(uid)) {
                    tempMap.put(i, addressBookData);
                    addressBookData.setChecked(true);
                    break;
                }
            }
        }
        return allFriends;
    }

    /**
     * Rebuilds every chip after a load so chip ids match the new list indexes. The chip area is
     * hidden when nothing is selected.
     */
    private void initCheckedFriends() {
        autoView.removeAllViews();
        if (tempMap.size() <= 0) {
            hideCheckedNameView();
            return;
        }
        showCheckedNameView();
        Iterator<Map.Entry<Integer, AddressBookData>> iterator = tempMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, AddressBookData> entry = iterator.next();
            setAutoGroupValues(entry.getKey(), entry.getValue());
        }
    }

    private void initGetDataTipsShow() {
        View getDataTipsView = this.findViewById(R.id.mine_at_friends_index_get_data_tips);
        // If the tips view cannot be built, _dataTipsBusiness stays null, and showError and
        // showNullView then return without changing anything.
        try {
            _dataTipsBusiness = new PageDataTipsViewBusiness(getDataTipsView);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        _dataTipsBusiness.setNullTips(this.getString(
                R.string.mine_friend_index_null_tips));
        _dataTipsBusiness.setNullTips1(this.getString(R.string.mine_friend_index_null_tips1));
        _dataTipsBusiness.setErrorTips(this.getString(
                R.string.common_data_error_tips));
        _dataTipsBusiness.setErrorIcon(R.drawable.common_mood);
        _dataTipsBusiness
                .setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {

                    @Override
                    public void onAction() {
                        // A retry goes to the network with isRefresh false, so the adapter is
                        // built again with initData.
                        MineAtFriendsIndexActivity.this.addData(false);
                    }

                });
    }

    private void showLoadiDialog() {
        // 如果已存在数据,则不显示弹出层，只显示刷新
        if (_ABDataList != null && _ABDataList.size() > 0) {
            return;
        }
        GmqLoadingDialog.create(this);
    }

    private void hideLoadingDialog() {
        GmqLoadingDialog.cancel();
    }

    // 每次adapter刷新前date会改变，footer此时添加合适
    @Override
    public void beforeRefreshAdapter(List<AddressBookData> date, ListView listView,
                                     boolean addFooter) {
        super.beforeRefreshAdapter(date, listView, addFooter);
        if (date == null) {
            return;
        }
        // The footer is inflated once and reused. Its text is updated on every refresh, but the
        // view is added to the list only when addFooter is true.
        if (_footView == null && _footText == null) {
            _footView = this.getLayoutInflater()
                    .inflate(R.layout.mine_addressbook_foot, null);
            _footText = (TextView) _footView.findViewById(R.id.foot_text);
        }
        String str = null;
        // For example, 3 friends gives the "you have 3 friends" text, and an empty list gives the
        // no-friends text.
        int sLen = date.size();
        if (sLen == 0) {
            str = "你还没有蜜友哦~";
        } else {
            str = "你有" + date.size() + "位蜜友";
        }
        _footText.setText(str);
        if (addFooter == true) {
            listView.addFooterView(_footView);
        }
    }

    private void refreshData(String[] letters, List<AddressBookData> allFriends) {
        // 列表为空也要更新，以显示“没有蜜友”
        this._letters = null;
        // Copies the letters into a fresh array instead of keeping the caller's array.
        _letters = new String[letters.length];
        for (int i = 0; i < letters.length; i++) {
            this._letters[i] = letters[i];
        }

        // Cleared and refilled in place, so the list object handed to initData and updateData
        // stays the same one.
        _ABDataList.clear();
        _ABDataList.addAll(allFriends);
    }

    /**
     * isRefresh true means an adapter already exists from the cache load, so only updateData runs;
     * false builds it with initData. The loading dialog appears only when no friends are shown
     * yet.
     */
    private void addData(final boolean isRefresh) {
        SwitchLogger.d(TAG, "before get net data" + System.currentTimeMillis());
        // 如果已存在数据,则不显示弹出层，只显示刷新
        if (_ABDataList.size() <= 0) {
            this.showLoadiDialog();
        }

        _mineFriendModel.getDataFromNet(new MineFriendModel.ReqauestCallBack() {

            @Override
            public void onSuccess(String[] letters,
                                  List<AddressBookData> allFriends) {
                MineAtFriendsIndexActivity.this.hideLoadingDialog();
                // initSetData must run before refreshData so the reserved uids are gone and
                // tempMap indexes match _ABDataList. It must also run before initCheckedFriends,
                // which reads tempMap.
                allFriends = MineAtFriendsIndexActivity.this.initSetData(allFriends);
                refreshData(letters, allFriends);
                initCheckedFriends();
                if (isRefresh == true) {
                    SwitchLogger.d(TAG, "refresh data");
                    MineAtFriendsIndexActivity.this.updateData(_ABDataList);
                } else {
                    SwitchLogger.d(TAG, "init data");
                    MineAtFriendsIndexActivity.this.initData(_letters,_ABDataList,
                            MineAtFriendsIndexActivity.this,_webCache,tempMap);
                }
                MineAtFriendsIndexActivity.this.showData();

            }

            @Override
            public void onFail(int err) {
                SwitchLogger.d(TAG, "onFail");
                MineAtFriendsIndexActivity.this.hideLoadingDialog();
                // When a list is already on screen, showError leaves it in place and only the
                // failure tip appears.
                MineAtFriendsIndexActivity.this.showError();
                Tip.show(MineAtFriendsIndexActivity.this,
                        R.string.load_failed_tip);
            }
        });
    }

    private void showError() {
        // An existing list is kept on screen; the error view is shown only when there is nothing
        // to display.
        if (_ABDataList != null && _ABDataList.size() > 0) {
            return;
        }
        if (_dataTipsBusiness == null) {
            return;
        }
        _dataTipsBusiness.showError();

        nameLinearLayout.setVisibility(View.GONE);
        _listView.setVisibility(View.GONE);
        hideCheckedNameView();
    }

    private void showNullView() {
        if (_dataTipsBusiness == null) {
            return;
        }
        _dataTipsBusiness.showNull();
        nameLinearLayout.setVisibility(View.GONE);
        _listView.setVisibility(View.GONE);
        hideCheckedNameView();
    }

    private void showListView() {
        if (_dataTipsBusiness != null) {
            _dataTipsBusiness.hide();
        }
        nameLinearLayout.setVisibility(View.VISIBLE);
        _listView.setVisibility(View.VISIBLE);
    }

    private void showData() {
        if (_ABDataList.size() <= 0) {
            showNullView();
        } else {
            showListView();
        }

    }

    /**
     * Appends uids in tempMap insertion order. After a load, that is list order, followed by
     * friends checked later in the order they were checked.
     */
    private void finishAtFriends() {
        Iterator<Integer> iterator = tempMap.keySet().iterator();
        while (iterator.hasNext()) {
            AddressBookData data = tempMap.get(iterator.next());
            atFriendsList.add(data.getUid());
        }
    }

    private class CheckedCallback implements AddressBookItemView.CheckCallback {

        @Override
        public void onChecked(int _id, AddressBookData data) {
            if (data == null) {
                return;
            }
            tempMap.put(_id, data);
            setAutoGroupValues(_id, data);
        }

        @Override
        public void onCheckedFailLimit() {
            // The message uses max, so it always states the same limit that was passed to
            // setChekcedNumber.
            Tip.show(MineAtFriendsIndexActivity.this, "你已经选择了" + max + "位好友啦~");

        }

        @Override
        public void onRemove(int _id, AddressBookData data) {
            if (data == null) {
                return;
            }
            View view = MineAtFriendsIndexActivity.this.findViewById(_id);
            if (view != null) {
                autoView.removeView(view);
            }
            // The chip is removed before the map entry; the remaining entries keep their keys.
            if (tempMap.containsKey(_id)) {
                tempMap.remove(_id);
            }
            if (tempMap.size() != 0 && autoView.getChildCount() != 0) {
                // 滚动到最底端
                scrollViewToDown();
            } else {
                MineAtFriendsIndexActivity.this.hideCheckedNameView();
            }
        }

    }

    /**
     * Clicking a chip removes it and passes the chip's id, which is the friend's list index, to
     * itemToggle for that row.
     */
    private class CheckedNameClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            long currentTime = System.currentTimeMillis();
            // For example, clicks at 1000 ms and 1400 ms: the second one is dropped. A click at
            // 1600 ms is accepted because it comes 600 ms after the last accepted click.
            if (currentTime - beforeTime <= 500) {
                return;
            }
            beforeTime = currentTime;
            if (v == null) {
                return;
            }
            autoView.removeView(v);
            if (autoView.getChildCount() == 0) {
                MineAtFriendsIndexActivity.this.hideCheckedNameView();
            } else {
                MineAtFriendsIndexActivity.this.scrollViewToDown();
            }
            int id = v.getId();
            itemToggle(id);
        }

    }

    /**
     * Creates one chip showing the friend's show name with a close icon on its right. Its id is
     * the list index, so onRemove and itemToggle can match it to the row.
     */
    private void setAutoGroupValues(int _id, AddressBookData addressBookData) {
        if (addressBookData == null && tempMap.size() <= 0) {
            hideCheckedNameView();
            return;
        }
        showCheckedNameView();
        Drawable fg = getResources().getDrawable(R.drawable.common_close);
        // Drawables passed to setCompoundDrawables need bounds set beforehand; here they are the
        // icon's own minimum size.
        fg.setBounds(0, 0, fg.getMinimumWidth(), fg.getMinimumHeight());
        TextView textView = new TextView(this);
        // 设置相关属性
        textView.setCompoundDrawables(null, null, fg, null);
        textView.setTextSize(16);
        textView.setCompoundDrawablePadding(3);
        textView.setId(_id);
        textView.setText(addressBookData.getShowName());
        textView.setOnClickListener(new CheckedNameClick());
        autoView.addView(textView);

        autoView.invalidate();
        scrollViewToDown();
    }

    private void scrollViewToDown() {
        // Posting defers the scroll until the current callback returns, giving a chip that was
        // just added a chance to be measured before fullScroll moves to the bottom.
        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {
                autoView.invalidate();
                checkedScroll.invalidate();
                checkedScroll.fullScroll(ScrollView.FOCUS_DOWN);

            }
        });
    }

    private void hideCheckedNameView() {
        checkedScroll.setVisibility(View.GONE);
    }

    private void showCheckedNameView() {
        checkedScroll.setVisibility(View.VISIBLE);
    }


}
