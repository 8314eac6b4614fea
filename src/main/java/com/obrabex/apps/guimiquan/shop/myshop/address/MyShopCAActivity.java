/*
 * Lists the user's delivery addresses. It first shows the locally cached list from MyShopCALogic,
 * then replaces it with the network result, and pull-down refresh fetches again. The add button
 * opens MyShopAddActivity for a new record, limited to ten records. Add results (request 0) and
 * edit results (request 1) update the shared list in place and write it back to the local cache.
 * When started with intent_key_from set to 3, an item click or new default reported by the adapter
 * sends that address back under key_chose_data and closes the screen.
 */
package com.obrabex.apps.guimiquan.shop.myshop.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;

public class MyShopCAActivity extends BaseActivity implements OnClickListener {

    private static final String TAG = MyShopCAActivity.class.getSimpleName();
    private ScrollListView _listView = null;
    private List<MyShopCAData> _data = null;
    private MyShopCAAdapter _adapter;
    private LinearLayout _noDataTip;
    private MyShopCALogic _logic;
    /**
     * 入口
     * 
     * */
    private int from = 0;
    /**
     * Address passed in by the caller; when present, leaving the screen goes through returnData
     * instead of just finishing.
     */
    private MyShopCAData chooseMyShopCAData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_shop_consignee_address);
        intentParams();
        init();
    }

    private void init() {
        initViews();
        initData();
    }

    private void intentParams() {
        Intent intent = getIntent();
        if (intent != null) {
            from = intent.getIntExtra("intent_key_from", 0);
            chooseMyShopCAData = (MyShopCAData) intent.getSerializableExtra("intent_key_choose_addre");
        }
    }

    private void initViews() {
        // back
        ImageButton backBtn = (ImageButton) findViewById(R.id.my_shop_ca_back);
        backBtn.setOnClickListener(this);
        // finish
        ImageButton finishBtn = (ImageButton) findViewById(R.id.my_shop_ca_finish);
        finishBtn.setOnClickListener(this);
        _listView = (ScrollListView) findViewById(R.id.my_shop_ca_listview);
        _noDataTip = (LinearLayout) findViewById(R.id.my_shop_ca_nodata_tip);
    }

    private void initData() {
        _logic = new MyShopCALogic(this);
        _data = new ArrayList<MyShopCAData>();
        // The adapter holds this same list object, so every change below edits it in place and
        // then calls notifyDataSetChanged instead of replacing it.
        _adapter = new MyShopCAAdapter(this, _logic, _data, new MyShopCAAdapter.Callback() {

            @Override
            public void setDefaultAddr(MyShopCAData myShopCAData) {
                returnData(myShopCAData);
            }

            @Override
            public void clickItem(MyShopCAData myShopCAData) {
                returnData(myShopCAData);
            }
        });
        _listView.getRefreshableView().setAdapter(_adapter);
        _listView.disableFoot(false);
        // 从本地拿数据
        List<MyShopCAData> temp = _logic.getDataFromLocal();
        // The cached list is shown right away, or the empty tip when there is none, and the
        // network request below runs either way.
        if (temp != null && temp.size() > 0){
            _data.addAll(temp);
        } else {
            showNoDataTip(true);
        }
        getData();
        _listView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {

            @Override
            public void onTopAction() {
                SwitchLogger.e(TAG, "onTopAction");
                getData();
            }

            @Override
            public void onBottomAction() {
                // No paging: reaching the bottom only logs.
                SwitchLogger.e(TAG, "onBottomAction");
            }
        });
    }

    private void returnData(MyShopCAData myShopCAData) {
        // For any other entry value this does nothing, so adapter callbacks only return an address
        // when the screen was opened for choosing.
        if (from == 3) {
            Intent intent = new Intent();
            intent.putExtra("key_chose_data", myShopCAData);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void showNoDataTip(boolean isShowNoData) {
        if (isShowNoData) {
            _noDataTip.setVisibility(View.VISIBLE);
            _listView.setVisibility(View.GONE);
        } else {
            _noDataTip.setVisibility(View.GONE);
            _listView.setVisibility(View.VISIBLE);
        }
    }

    private void getData() {
        SwitchLogger.d(TAG, "getData");
        _logic.getDataByNet(new MyShopCALogic.GetDataCallBack() {

            @Override
            public void onSucc(List<MyShopCAData> data) {
                // The refresh indicator is stopped on both success and failure.
                _listView.onRefreshComplete();
                // Server data replaces the whole list, and the empty tip follows its new size.
                _data.clear();
                _data.addAll(data);
                _adapter.notifyDataSetChanged();
                if (_data.size() > 0) {
                    showNoDataTip(false);
                } else {
                    showNoDataTip(true);
                }
            }

            @Override
            public void onFail() {
                _listView.onRefreshComplete();
                // On failure the list keeps whatever it showed before.
                String tips = getResources().getString(R.string.load_fail_retry);
                Tip.show(MyShopCAActivity.this, tips);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 0) {
            // 新增地址
            if (data != null) {
                MyShopCAData myShopCAData = (MyShopCAData) data.getSerializableExtra("key_get_data");
                if (myShopCAData != null) {
                    // A new address goes to the top, the cache is rewritten and the empty tip is
                    // hidden.
                    _data.add(0, myShopCAData);
                    _adapter.notifyDataSetChanged();
                    _logic.saveLocalData(_data);
                    showNoDataTip(false);
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == 1) {
            if (data != null) {
                MyShopCAData myShopCAData = (MyShopCAData) data
                        .getSerializableExtra("key_get_data");
                // The edit form keeps the record's default flag, so the others lose theirs only
                // when the edited record is the default; it is swapped in where equals matches it.
                for (int i = 0; i < _data.size(); i++) {
                    // Example: with three records, where the edited record is default and equals
                    // matches index 1, each index has its flag cleared first. Index 1 is then
                    // replaced by the edited copy, which keeps true, so it ends up as the only
                    // default.
                    if (myShopCAData.isDefault()) {
                        _data.get(i).setDefault(false);
                    }
                    if (_data.get(i).equals(myShopCAData)) {
                        _data.set(i, myShopCAData);
                    }
                }
                _adapter.notifyDataSetChanged();
                _logic.saveLocalData(_data);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.my_shop_ca_back:
            onBack();
            break;
        case R.id.my_shop_ca_finish:
            // More than 9 means 10 or more: with 9 records the add screen still opens, and with 10
            // only the tip is shown.
            if (_data.size() > 9) {
                Tip.show(this, "收货地址不能超过10个哦~");
            } else {
                Intent intent = new Intent(this, MyShopAddActivity.class);
                startActivityForResult(intent, 0);
            }
            break;
        default:
            break;
        }
    }

    private void onBack() {
        if (chooseMyShopCAData != null) {
            int position = _logic.getPositionByAddr(chooseMyShopCAData);
            // -1 is handled as the chosen address not being found, so getDefaultOrRecentlyAddress
            // supplies the address to return instead.
            if (position == -1) {
                returnData(_logic.getDefaultOrRecentlyAddress());
            } else {
                returnData(_logic.getAddreByPosition(position));
            }
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            onBack();
            break;
        default:
            break;
        }
        return super.onKeyDown(keyCode, event);
    }


}
