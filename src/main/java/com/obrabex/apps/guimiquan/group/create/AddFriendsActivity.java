/*
 * Shows the user's friends as a checkable, letter-indexed address-book list so some can be picked
 * and handed to an AddFriendStrategy passed in the intent. onCreate runs initIntentData, initView,
 * initLogic and setData in that order. setData loads from the MineFriendModel cache, and whichever
 * way that ends, addData then requests network data. Each loaded list is filtered to drop
 * assistant accounts and friends the strategy already lists as selected. Ticks are kept in
 * tempMap, keyed by list position and shared with AddFriendsLogic, which mirrors them as icons in
 * a horizontal strip; submit sends the ids AddFriendsLogic reports to the strategy.
 */
package com.obrabex.apps.guimiquan.group.create;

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
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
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

public class AddFriendsActivity extends AddressBookActivity {

    private final String TAG = AddFriendsActivity.class.getSimpleName();

    private ListView listView;
    private ImageButton submitBtn;

    /**
     * Passed as the item view's check limit, so the number of ticked friends is effectively
     * unbounded.
     */
    private final int max = Integer.MAX_VALUE;
    private MineFriendModel _mineFriendModel = null;
    private List<AddressBookData> _ABDataList = null;
    private View _footView = null;
    private TextView _footText = null; // foot显示的内容根据好友的数量来更新
    private HorizontalScrollView checkedScrollView = null;
    private LinearLayout checkedView;
    private LinearLayout nameLinearLayout = null;
    private WebCache _webCache = null;
    private String[] _letters = null;
    private PageDataTipsViewBusiness _dataTipsBusiness;
    /**
     * Ids already chosen elsewhere; filterData hides these friends. initIntentData replaces this
     * list with the strategy's list.
     */
    private ArrayList<String> tempSelectFriendsList = new ArrayList<String>();

    /**
     * Ticked rows keyed by their position in the filtered list. The same map instance goes to
     * AddFriendsLogic and to initData, and LinkedHashMap keeps insertion order.
     */
    private LinkedHashMap<Integer, AddressBookData> tempMap = new LinkedHashMap<Integer, AddressBookData>();
    private AddFriendStrategy addFriendStrategy;
    private AddFriendsLogic addFriendsLogic;

    /**
     * Travels in the intent under "intent_key_commend", which is why it extends Serializable. It
     * supplies the already-selected ids and receives the final choice in submit.
     */
    public interface AddFriendStrategy extends Serializable{

        public List<String> getSelectedFriendsList();

        public void submit(Activity activity, List<String> checkedIdList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_add_friend);
        initIntentData();
        initView();
        initLogic();
        setData();
    }

    private void initIntentData() {
        Intent intent = getIntent();
        // With no intent or no extras the strategy stays null: the list then shows every friend
        // except the assistants, and submit does nothing.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Serializable strategy = intent.getSerializableExtra("intent_key_commend");
                if (strategy != null && strategy instanceof AddFriendStrategy) {
                    addFriendStrategy = (AddFriendStrategy) strategy;
                    // 初始化已经选择的好友数据
                    tempSelectFriendsList = (ArrayList<String>) addFriendStrategy.getSelectedFriendsList();
                } else {
                    // finish only schedules closing; the rest of onCreate still runs.
                    finish();
                }
            }
        }
    }

    private void initView() {
        View backBtn = this.findViewById(R.id.top_bar_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        submitBtn = (ImageButton) findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        checkedScrollView = (HorizontalScrollView) findViewById(R.id.checked_scrollview);
        checkedView = (LinearLayout) findViewById(R.id.checked_linearlayout);
        listView = (ListView) findViewById(R.id.show_list);
        nameLinearLayout = (LinearLayout) findViewById(R.id.show_linear);
        initGetDataTipsShow();
        AddressBookItemView itemView = new AddressBookItemView(R.layout.addressbooks_list_item, R.id.fist_letter,
                R.id.secondary, R.layout.checkbutton, R.id.user_head_image, R.drawable.no_image_tip, listView,
                nameLinearLayout, R.id.main_text);
        itemView.setItemType(1);
        itemView.setCheckboxBtnId(R.id.check_box);
        itemView.setNextImageId(R.id.next_icon_img);
        itemView.setCallback(new CheckedCallback());
        itemView.setChekcedNumber(max);
        initResId(itemView);
        setColor(getResources().getColor(R.color.darkgray), getResources().getColor(R.color.white));
    }

    private void initLogic() {
        _webCache = WebCacheCfg.getInstance().getWebCache(this, "type_cache_user_head_img");
        addFriendsLogic = new AddFriendsLogic(this, _webCache, checkedScrollView, checkedView, tempMap);
        addFriendsLogic.setOnCheckedIconClick(new AddFriendsLogic.OnCheckedIconClick() {
            @Override
            public void onClick(View view) {
                // The icon's tag is cast to Integer and passed to itemToggle as the position.
                itemToggle((Integer) view.getTag());
            }
        });
    }

    private void setData() {
        // Created once here; later loads refill it through refreshData, so the instance passed to
        // initData stays current.
        _ABDataList = new ArrayList<AddressBookData>();
        // 获取好友
        _mineFriendModel = MineFriendModel.instance();

        // 取缓存数据
        showLoading();
        _mineFriendModel.getDataFromCache(new MineFriendModel.ReqauestCallBack() {
            @Override
            public void onSuccess(String[] letters, List<AddressBookData> abList) {
                // The cached list is built with initData and shown first; addData(true) then asks
                // the network and, on success, updates that adapter instead of building a new one.
                List<AddressBookData> filterList = filterData(abList);
                refreshData(letters, filterList);
                initData(_letters, _ABDataList, AddFriendsActivity.this, _webCache, tempMap);
                hideLoading();
                showData();
                addData(true);
            }

            @Override
            public void onFail(int errCode) {
                hideLoading();
                // Nothing was built after a cache failure, so addData(false) runs initData once
                // network data arrives.
                addData(false);
            }
        });
    }

    private List<AddressBookData> filterData(List<AddressBookData> abList) {
        List<AddressBookData> filterList = new ArrayList<AddressBookData>();

        if (abList != null && abList.size() != 0) {
            for (AddressBookData ab : abList) {
                // The checked flag is reset because the model may hand back the same objects on
                // every load; a friend the user ticked at the same place stays ticked below.
                ab.setChecked(false);

                String friendId = ab.getUid();
                // Both assistant account ids are dropped from the list entirely.
                if (friendId.equals(GmqConst.GMQ_ASSISTANT_ID) || friendId.equals(GmqConst.GMQ_ASSISTANT_USER_ID)) {
                    continue;
                }

                boolean isExist = false;
                // A linear scan for each friend: n friends and m preselected ids cost n×m
                // comparisons.
                if (tempSelectFriendsList != null && tempSelectFriendsList.size() > 0) {
                    for (String uid : tempSelectFriendsList) {
                        if (friendId.equals(uid)) {
                            isExist = true;
                            break;
                        }
                    }
                }

                if (!isExist) {
                    // filterList.size() is the position this friend is about to take; e.g. with
                    // tempMap {3: uid u7}, the fourth kept friend is ticked only if its uid is u7,
                    // and any other friend there is left unticked.
                    AddressBookData ticked = tempMap.get(filterList.size());
                    ab.setChecked(null != ticked && friendId.equals(ticked.getUid()));
                    filterList.add(ab);
                }
            }
        }


        return filterList;
    }


    private void initGetDataTipsShow() {
        View getDataTipsContainer = findViewById(R.id.data_tips_container);
        try {
            // If construction throws, _dataTipsBusiness stays null; each tips helper below checks
            // for null and skips its tips call.
            _dataTipsBusiness = new PageDataTipsViewBusiness(getDataTipsContainer);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        _dataTipsBusiness.setNullTips("你还没有蜜友可邀请哦~");
        _dataTipsBusiness.setNullActionCallback(null);
    }

    private void showLoading() {
        if (null == _ABDataList || _ABDataList.size() <= 0) {
            if (null != _dataTipsBusiness) {
                _dataTipsBusiness.showLoading();
            }

        }
    }

    private void hideLoading() {
        if (null != _dataTipsBusiness) {
            _dataTipsBusiness.hide();
        }
    }

    /**
     * 在列表底部添加显示好友数量的foot
     *
     * @param abDataList
     * @param listView
     * @param mAdapterIsNull
     */
    @Override
    public void beforeRefreshAdapter(List<AddressBookData> abDataList, ListView listView, boolean mAdapterIsNull) {

        super.beforeRefreshAdapter(abDataList, listView, mAdapterIsNull);

        // 设置foot
        if (null != abDataList) {
            // Inflated once and reused; later refreshes only change its text.
            if (_footView == null && _footText == null) {
                _footView = getLayoutInflater().inflate(R.layout.add_friend_foot_layout, null);
                _footText = (TextView) _footView.findViewById(R.id.foot_txt);
            }
            String text = "";
            if (abDataList.size() == 0) {
                text = "你还没有蜜友哦~";
            } else {
                text = "你有" + abDataList.size() + "位蜜友";
            }
            _footText.setText(text);
            // Added only when the adapter did not exist yet, so repeated refreshes do not stack
            // footers.
            if (mAdapterIsNull) {
                listView.addFooterView(_footView);
            }

        }
    }

    private class CheckedCallback implements AddressBookItemView.CheckCallback {

        @Override
        public void onChecked(int position, AddressBookData adapter) {
            // Negative positions and null data are ignored.
            if (position >= 0 && adapter != null) {
                tempMap.put(position, adapter);
                addFriendsLogic.addImageViewToHorizontalScrollView(position, adapter);
            }
        }

        @Override
        public void onRemove(int position, AddressBookData adapter) {
            if (position >= 0 && adapter != null) {
                AddFriendsLogic.removeCheckedView(checkedView, position);
                if (tempMap.containsKey(position)) {
                    tempMap.remove(position);
                }
                // The strip is hidden when either the map or the icon row runs empty.
                if (tempMap.size() == 0 || checkedView.getChildCount() == 0) {
                    addFriendsLogic.hideCheckedScrollView();
                }

            }
        }

        @Override
        public void onCheckedFailLimit() {

            Tip.show(AddFriendsActivity.this, "你已经选择了" + Integer.MAX_VALUE + "位好友啦~");
        }
    }

    private void refreshData(String[] newLetters, List<AddressBookData> mABDataLis) {
        _letters = null;
        // Copies the letters into a fresh array instead of keeping the caller's array.
        _letters = new String[newLetters.length];
        for (int i = 0; i < newLetters.length; i++) {
            _letters[i] = newLetters[i];
        }
        // clear and addAll keep the same list object that initData or updateData already received.
        _ABDataList.clear();
        _ABDataList.addAll(mABDataLis);
    }

    /**
     * 从网络获取好友数据并过滤掉已选择的好友
     *
     * @param isRefresh
     */
    private void addData(final boolean isRefresh) {

        SwitchLogger.d(TAG, "before get net data" + System.currentTimeMillis());
        // The loading tips appear only if no list is on screen yet, e.g. after a cache failure.
        showLoading();
        _mineFriendModel.getDataFromNet(new MineFriendModel.ReqauestCallBack() {

            @Override
            public void onFail(int errCode) {
                SwitchLogger.d(TAG, "onFail");
                hideLoading();
                // showError replaces the view only when no data is shown; with a cached list on
                // screen only the toast appears.
                showError();
                Tip.show(AddFriendsActivity.this, R.string.no_internet);
            }

            @Override
            public void onSuccess(String[] letters, List<AddressBookData> abList) {
                SwitchLogger.d(TAG, "get net data success" + System.currentTimeMillis());
                List<AddressBookData> filterList = filterData(abList);
                hideLoading();
                refreshData(letters, filterList);

                // isRefresh is true when the cache load already built the adapter.
                if (isRefresh) {
                    SwitchLogger.d(TAG, "refresh data");
                    updateData(_ABDataList);
                } else {
                    SwitchLogger.d(TAG, "init data");
                    initData(_letters, _ABDataList, AddFriendsActivity.this, _webCache, tempMap);
                }
                showData();
            }

        });
    }

    private void showError() {
        if (null == _ABDataList || _ABDataList.size() <= 0) {
            if (null != _dataTipsBusiness) {
                _dataTipsBusiness.showError();
                nameLinearLayout.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                addFriendsLogic.hideCheckedScrollView();
            }
        }
    }

    private void showNullView() {
        if (null != _dataTipsBusiness) {
            _dataTipsBusiness.showNull();
            nameLinearLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            addFriendsLogic.hideCheckedScrollView();
        }
    }

    private void showListView() {
        if (null != _dataTipsBusiness) {
            _dataTipsBusiness.hide();
        }
        nameLinearLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
    }

    private void showData() {
        // An empty filtered list, e.g. when every friend is preselected or an assistant, shows the
        // null tips and hides the list and strip.
        if (_ABDataList.size() <= 0) {
            showNullView();
        } else {
            showListView();
        }

    }

    private void submit() {
        // The ids come from AddFriendsLogic rather than directly from tempMap.
        List<String> friendIds = addFriendsLogic.getCheckFriendIds();
        if (friendIds == null || friendIds.size() == 0) {
            Tip.show(this, "还没选择好友哦~");
            return;
        }

        // Without a strategy the tap has no effect.
        if (addFriendStrategy != null) {
            addFriendStrategy.submit(this, friendIds);
        }
    }

}
