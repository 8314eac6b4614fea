/*
 * Lets the user pick friends to invite from an indexed address-book list and hands the picked ids
 * to an InviteFriendStrategy taken from the launching intent. onCreate reads the intent, then
 * builds the views, then the checked-icon logic, then loads data. initLogic needs the views from
 * initView, and setData passes the web cache and tempMap from initLogic to initData. Friends are
 * loaded first from the model's cache and then from the network, and each list is filtered before
 * display. Picks live in tempMap, keyed by list position, which is shared by the row callbacks,
 * AddFriendsLogic and filterData.
 */
package com.obrabex.apps.guimiquan.mine.friend.invite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.group.create.AddFriendsLogic;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.apps.guimiquan.util.StatusBarUtil;
import com.obrabex.libs.addressBook.AddressBookActivity;
import com.obrabex.libs.addressBook.AddressBookData;
import com.obrabex.libs.addressBook.AddressBookItemView;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.webCache.WebCache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class InviteFriendsActivity extends AddressBookActivity {
    private final String TAG = InviteFriendsActivity.class.getSimpleName();

    private final int max = Integer.MAX_VALUE;

    private ImageButton            submitBtn;                 // 提交按钮

    private MineFriendModel        _mineFriendModel    = null;

    private List<AddressBookData>  _ABDataList         = null;

    //加载更多foot
    private View                   _footView           = null;
    private TextView               _footText           = null;

    private PageDataTipsViewBusiness _dataTipsBusiness;
    private HorizontalScrollView checkedScrollView    = null;
    private LinearLayout checkedView;
    private ListView listView;
    private LinearLayout nameLinearLayout             = null;
    private WebCache _webCache                        = null;
    private AddFriendsLogic addFriendsLogic;

    private String[]    _letters                      = null;

    private InviteFriendStrategy addFriendStrategy;
    /**
     * Ids from the intent extra that filterData keeps in the list but marks checked; it may be
     * null.
     */
    private List<String> checkedFriendsList;
    /**
     * Ids the strategy reports as already selected, which filterData removes from the list; it
     * starts empty and is replaced in initIntentData.
     */
    private ArrayList<String> tempSelectFriendsList = new ArrayList<>();

    /**
     * Picks keyed by their position in the filtered list and kept in pick order; the same map is
     * given to AddFriendsLogic and to initData.
     */
    private LinkedHashMap<Integer, AddressBookData> tempMap = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_friends_activity);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.default_bg));
        initIntentData();
        initView();
        initLogic();
        setData();
    }

    private void initIntentData() {
        Intent intent = getIntent();
        // Without an intent or extras, addFriendStrategy stays null and submit then hands the
        // picks to nothing.
        if (null == intent){
            return;
        }
        if (null == intent.getExtras()){
            return;
        }

        Serializable object = intent.getSerializableExtra("intent_key_commend");
        // A missing or wrongly typed strategy finishes the activity.
        if (object == null || !(object instanceof InviteFriendStrategy)) {
            finish();
            return;
        }

        addFriendStrategy = (InviteFriendStrategy) object;
        tempSelectFriendsList = (ArrayList<String>) addFriendStrategy.getSelectedFriendsList();
        checkedFriendsList = intent.getStringArrayListExtra("intent_key_checked_friends_list");
    }

    private void initView() {
        findViewById(R.id.invite_friends_goback_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        submitBtn = (ImageButton) findViewById(R.id.invite_friends_submit_btn);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        checkedScrollView = (HorizontalScrollView) findViewById(R.id.invite_friends_hsv);
        checkedView = (LinearLayout) findViewById(R.id.invite_friends_content_ll);
        listView                           = (ListView)   findViewById(R.id.invite_friends_view);
        nameLinearLayout                   = (LinearLayout) findViewById(R.id.invite_friends_name_container);
        initGetDataTipsShow();

        AddressBookItemView view = new AddressBookItemView(R.layout.choose_address_book_item,
                R.id.choose_address_book_item_user_info_ll,
                R.id.choose_address_book_item_user_last_letter,
                R.layout.address_book_index_letter,
                R.id.choose_address_book_item_letter_ll,
                R.drawable.pic_user_default, listView, nameLinearLayout,
                R.id.choose_address_book_item_choose_user_id);

        view.setItemType(1);
        view.setCheckboxBtnId(R.id.choose_address_ok);
        view.setNextImageId(R.id.choose_address_book_item_default_next);
        view.setCallback(new CheckedCallback());
        view.setChekcedNumber(max);
        initResId(view);

        setColor(getResources().getColor(R.color.address_book_index_letter_color),getResources().getColor(R.color.address_book_index_touched_bg));
    }

    private void initLogic() {
        // This is the same head-image cache key that FriendItemViewRenderer uses.
        _webCache = WebCacheCfg.getInstance().getWebCache(InviteFriendsActivity.this, "type_cache_user_head_img");
        addFriendsLogic             = new AddFriendsLogic(this, _webCache, checkedScrollView, checkedView, tempMap);
        addFriendsLogic.setOnCheckedIconClick(new AddFriendsLogic.OnCheckedIconClick() {

            @Override
            public void onClick(View iconView) {
                // Each icon in the checked strip carries its list position as its tag, so a click
                // toggles that row.
                itemToggle((Integer) iconView.getTag());
            }
        });
    }


    /**
     * The cache result is shown first through initData, then addData(true) refreshes it from the
     * network through updateData. If the cache load fails, addData(false) builds the list with
     * initData from the network result instead.
     */
    private void setData() {
        _ABDataList = new ArrayList<AddressBookData>();
        _mineFriendModel = MineFriendModel.instance();
        showLoading();
        _mineFriendModel.getDataFromCache(new MineFriendModel.ReqauestCallBack() {

                    @Override
                    public void onSuccess(String[] letters, List<AddressBookData> addressDataList) {

                        List<AddressBookData> filterList = filterData(addressDataList);
                        refreshData(letters, filterList);
                        //[1]初始化
                        initData(_letters, _ABDataList, InviteFriendsActivity.this, _webCache, tempMap);

                        hideLoading();
                        showData();
                        //[2]网络
                        addData(true);
                    }

                    @Override
                    public void onFail(int errCode) {
                        hideLoading();
                        addData(false);
                    }
                });

    }

    /**
     * Builds a new list that leaves out the two special uids and friends the strategy reports as
     * already selected. Friends in the checked list stay in and are marked checked. Every item's
     * checked flag is reset first, so flags from an earlier load do not carry over; a friend the
     * user ticked at the same place before this load stays ticked.
     */
    private List<AddressBookData> filterData(List<AddressBookData> dataList) {
        List<AddressBookData> filterList = new ArrayList<>();
        if (null == dataList || dataList.size() == 0){
            return filterList;
        }

        for (AddressBookData ABData : dataList) {
            ABData.setChecked(false);
            boolean isAlreadySelect = false;
            boolean isAlreadyCheck = false;
            String uid = ABData.getUid();
            if (!uid.equals(GmqConst.GMQ_ASSISTANT_ID) && !uid.equals(GmqConst.GMQ_ASSISTANT_USER_ID)) {
                if (null != tempSelectFriendsList && tempSelectFriendsList.size() > 0) {
                    for (String friendId : tempSelectFriendsList) {
                        if (uid.equals(friendId)){
                            isAlreadySelect = true;
                            break;
                        }
                    }
                }
                if (null != checkedFriendsList && checkedFriendsList.size() > 0) {
                    for (String friendId : checkedFriendsList) {
                        if (uid.equals(friendId)){
                            isAlreadyCheck = true;
                            break;
                        }
                    }
                }
                // filterList.size() is the position this friend takes if kept. With two friends
                // already kept it is 2, and a pick stored at 2 with the same uid keeps the box
                // ticked.
                AddressBookData ticked = tempMap.get(filterList.size());
                if (isAlreadyCheck || null != ticked && uid.equals(ticked.getUid())){
                    ABData.setChecked(true);
                }
                // A friend already selected by the strategy is dropped even if its checked flag
                // was set above.
                if (!isAlreadySelect){
                    filterList.add(ABData);
                }
            }
        }

        return filterList;
    }

    private void initGetDataTipsShow() {
        View mAddFriendTipsLayout = findViewById(R.id.invite_friends_tips_layout);
        // If the tips view cannot be built, _dataTipsBusiness stays null and every tips call below
        // is skipped.
        try {
            _dataTipsBusiness = new PageDataTipsViewBusiness(mAddFriendTipsLayout);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        _dataTipsBusiness.setNullTips("你还没有蜜友可邀请哦~");
        _dataTipsBusiness.setNullActionCallback(null);
    }

    private void showLoading() {
        // Skipped when data is already shown, so the network refresh after a cache hit does not
        // cover the list with the loading view.
        if(_ABDataList != null && _ABDataList.size() > 0) {
            return;
        }

        if(_dataTipsBusiness != null){
            _dataTipsBusiness.showLoading();
        }

    }

    private void hideLoading() {
        if(_dataTipsBusiness != null){
            _dataTipsBusiness.hide();
        }
    }

    /**
     * 初始化 数据 回调 加载更多尾部布局
     */
    @Override
    public void beforeRefreshAdapter(List<AddressBookData> dataList, ListView listView, boolean isRefresh) {
        super.beforeRefreshAdapter(dataList, listView, isRefresh);
        if (dataList == null){
            return;
        }
        // The footer is inflated once and reused. Its count text is rewritten on each call; for
        // example, 3 items report 3 friends.
        if (_footView == null && _footText == null) {
            _footView = getLayoutInflater().inflate(R.layout.add_friend_search_foot,
                    null);
            _footText = (TextView) _footView.findViewById(R.id.friend_search_foot_txt);
        }
        String footText;
        if (dataList.size() == 0){
            footText = "你还没有蜜友哦~";
        }else {
            footText = "你有" + dataList.size() + "位蜜友";
        }
        _footText.setText(footText);
        // The footer is added to the list only on a refresh call.
        if(isRefresh) {
            listView.addFooterView(_footView);
        }
    }

    private void refreshData(String[] letters, List<AddressBookData> dataList) {
        //[1]刷新姓名列表
        _letters = null;
        // A fresh copy of the letters is made on each load.
        _letters = new String[letters.length];
        for(int i = 0; i < letters.length; i++) {
            _letters[i] = letters[i];
        }
        //[2]刷新数据
        _ABDataList.clear();
        _ABDataList.addAll(dataList);
    }

    private void addData(final boolean isRefresh) {
        SwitchLogger.d(TAG, "before get net data" + System.currentTimeMillis());
        showLoading();
        _mineFriendModel.getDataFromNet(new MineFriendModel.ReqauestCallBack() {

                    @Override
                    public void onSuccess(String[] letters, List<AddressBookData> addressDataList) {
                        SwitchLogger.d(TAG, "get net data success" + System.currentTimeMillis());
                        List<AddressBookData> filterList = filterData(addressDataList);
                        hideLoading();
                        refreshData(letters, filterList);
                        // isRefresh is true when the cache load already called initData, so only
                        // updateData is needed; otherwise this is the first fill.
                        if(isRefresh) {
                            SwitchLogger.d(TAG, "refresh data");
                            updateData(_ABDataList);
                        } else {
                            SwitchLogger.d(TAG, "init data");
                            initData(_letters, _ABDataList, InviteFriendsActivity.this, _webCache, tempMap);
                        }

                        showData();
                    }

                    @Override
                    public void onFail(int errCode) {
                        SwitchLogger.d(TAG, "onFail");
                        hideLoading();
                        // showError returns early while earlier data is still shown, so a failed
                        // refresh keeps the list and only shows the tip.
                        showError();
                        Tip.show(InviteFriendsActivity.this, R.string.friends_list_get_failed);
                    }
                });
    }

    private void showError() {
        if(_ABDataList != null && _ABDataList.size() > 0) {
            return;
        }

        if (_dataTipsBusiness == null){
            return;
        }

        _dataTipsBusiness.showError();
        nameLinearLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        addFriendsLogic.hideCheckedScrollView();
    }

    /**
     * Unlike showError, this always replaces the list with the empty-state view.
     */
    private void showNullView(){
        if (_dataTipsBusiness == null){
            return;
        }
        _dataTipsBusiness.showNull();
        nameLinearLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        addFriendsLogic.hideCheckedScrollView();
    }

    private void showListView() {
        if(_dataTipsBusiness != null){
            _dataTipsBusiness.hide();
        }
        nameLinearLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
    }

    private void showData() {
        if (_ABDataList.size() <= 0){
            showNullView();
            // With no friends the submit button is hidden. It is shown again when a later load
            // brings data.
            submitBtn.setVisibility(View.GONE);
        }else {
            showListView();
            submitBtn.setVisibility(View.VISIBLE);
        }
    }

    private void submit(){
        // The ids come from AddFriendsLogic; with none picked, a tip is shown and the strategy is
        // not called.
        List<String> friendIds = addFriendsLogic.getCheckFriendIds();
        if (null == friendIds || friendIds.size() == 0){
            Tip.show(this, "还没选择好友哦~");
            return;
        }
        if (null != addFriendStrategy){
            addFriendStrategy.submit(this, friendIds);
        }
    }

    private class CheckedCallback implements AddressBookItemView.CheckCallback {

        @Override
        public void onChecked(int position, AddressBookData addressBookData) {
            // A negative position or null data is ignored, leaving tempMap and the icon strip
            // unchanged.
            if (position < 0 || null == addressBookData) {
                return;
            }
            tempMap.put(position, addressBookData);
            addFriendsLogic.addImageViewToHorizontalScrollView(position, addressBookData);
        }

        @Override
        public void onRemove(int position, AddressBookData addressBookData) {
            if (position < 0 || null == addressBookData) {
                return;
            }
            AddFriendsLogic.removeCheckedView(checkedView, position);

            if (tempMap.containsKey(position)) {
                tempMap.remove(position);
            }

            // The strip is hidden when either the map or the strip has no entries left.
            if (tempMap.size() == 0 || checkedView.getChildCount() == 0) {
                addFriendsLogic.hideCheckedScrollView();
            }
        }

        @Override
        public void onCheckedFailLimit() {
            Tip.show(InviteFriendsActivity.this, "你已经选择了" + Integer.MAX_VALUE + "位好友啦~");
        }
    }

    /**
     * Serializable so it can travel in the intent extra read by initIntentData;
     * getSelectedFriendsList gives the ids to leave out of the list.
     */
    public interface InviteFriendStrategy extends Serializable {
        void submit(Activity activity, List<String> friendIds);
        List<String> getSelectedFriendsList();
    }
}
