/*
 * Form for adding a delivery address or editing one. When the intent carries a MyShopCAData under
 * key_extra_data, the form switches to edit mode, fills its fields and keeps that record's region
 * code, uuid and default flag; otherwise it adds a new record. The region is picked in
 * GetAddressInfoActivity, whose result sets the region code and the shown province and city.
 * Tapping finish runs judgeData, which checks the connection and the fields, cleans the detail
 * address and saves through MyShopCALogic. On success the saved record, with its uuid, goes back
 * under key_get_data with RESULT_OK.
 */
package com.obrabex.apps.guimiquan.shop.myshop.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.mine.GetAddressInfoActivity;
import com.obrabex.apps.guimiquan.shop.common.ShopEditTextWatcher;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.GetAddressUtil;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.StringUtil;
import com.obrabex.libs.common.util.SwitchLogger;

public class MyShopAddActivity extends BaseActivity implements OnClickListener {

    private static final String TAG = MyShopAddActivity.class.getSimpleName();
    private TextView titleTxt, _location;
    private EditText _consignee, _phoneNum, _detailAddress;
    private MyShopCALogic _logic;
    /**
     * _isAdd stays true unless initData finds a record to edit. _isDefault is copied from that
     * record, so saving an edit does not change its default status.
     */
    private boolean _isAdd = true, _isDefault = false;
    /**
     * _code is the region code saved with the record, taken from the edited record or from the
     * region picker; _uuid is only sent back when editing.
     */
    private String _code, _uuid;
    private GetAddressUtil _getAddressUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_shop_address_edit_layout);
        // Used in initData to turn a stored region code back into city and province names.
        _getAddressUtil = new GetAddressUtil(this, "hometown.json");
        initViews();
        initData();
    }

    private void initViews() {
        titleTxt = (TextView) findViewById(R.id.my_shop_common_title_content);
        // back
        ImageButton backBtn = (ImageButton) findViewById(R.id.my_shop_editaddress_back);
        backBtn.setOnClickListener(this);
        // finish
        ImageButton finishBtn = (ImageButton) findViewById(R.id.my_shop_editaddress_finish);
        finishBtn.setOnClickListener(this);
        _consignee = (EditText) findViewById(R.id.edit_consignee);
        _phoneNum = (EditText) findViewById(R.id.edit_phone_num);
        _location = (TextView) findViewById(R.id.edit_location);
        _detailAddress = (EditText) findViewById(R.id.edit_detail_address);

        _location.setOnClickListener(this);

        // Given a limit of 12, the watcher calls onMaxMsg with a text and a cursor position, which
        // are written back into the field along with the limit tip.
        _consignee.addTextChangedListener(new ShopEditTextWatcher(new ShopEditTextWatcher.Callback() {
            @Override
            public void onMaxMsg(String msg, int pos) {
                _consignee.setText(msg);
                _consignee.setSelection(pos);
                Tip.show(MyShopAddActivity.this,"最多可以输入12字");
            }
        },12));

        // Same pattern for the detail address, with a limit of 100.
        _detailAddress.addTextChangedListener(new ShopEditTextWatcher(new ShopEditTextWatcher.Callback(){
            @Override
            public void onMaxMsg(String msg, int pos) {
                _detailAddress.setText(msg);
                _detailAddress.setSelection(pos);
                Tip.show(MyShopAddActivity.this,"最多可以输入100字");
            }
        },100));
    }

    private void initData() {
        _logic = new MyShopCALogic(this);
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            // A record under this key means edit mode; without it the form stays in add mode with
            // empty fields.
            MyShopCAData data = (MyShopCAData) intent.getExtras().get("key_extra_data");
            if (data != null) {
                _isAdd = false;
                _isDefault = data.isDefault();
                // The province is looked up from the city name, not from the code.
                String city = _getAddressUtil.getCity(data.getCode());
                String province = _getAddressUtil.getProvince(city);
                _consignee.setText(data.getName());
                _phoneNum.setText(data.getPhone());
                _code = data.getCode();
                _uuid = data.getUuid();
                // When the province name equals the city name, or no province is found, only the
                // city is shown, so a region whose province and city share a name is not printed
                // twice.
                if(province != null && !province.equals(city) ){
                    _location.setText(province + city);
                }else{
                    _location.setText(String.valueOf(city));
                }
                _detailAddress.setText(data.getAddress());
                SwitchLogger.d(TAG, "init data,uuid:" + data.getUuid());
            }
        }
        if (_isAdd) {
            titleTxt.setText("新增收货地址");
        } else {
            titleTxt.setText("编辑收货地址");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the region picker started from onClick; a result with no data intent
        // is ignored and the old region stays.
        if(requestCode == 0 && data != null){
            String province = data.getStringExtra("province");
            String city = data.getStringExtra("city");
            _code = data.getStringExtra("code");
            SwitchLogger.e(TAG, "province:" + province + ",city:" + city + ",code:" + _code);
            // Anything short of RESULT_OK with all three extras clears both the code and the
            // label, so judgeData then stops at the empty-region check.
            if(resultCode == RESULT_OK && province != null && city != null && _code != null){
                _location.setText(province + city);
            }else{
                _code = null;
                _location.setText("");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.my_shop_editaddress_back:
            // RESULT_CANCELED tells the caller nothing was saved.
            setResult(RESULT_CANCELED);
            finish();
            break;
        case R.id.my_shop_editaddress_finish:
            judgeData();
            break;
        case R.id.edit_location:
            ActivityUtil.hideInputPanel(this);
            Intent intent = new Intent(this, GetAddressInfoActivity.class);
            startActivityForResult(intent, 0);
            break;
        default:
            break;
        }
    }

    private void judgeData() {
        // When offline, the fields are not checked at all; only the disconnect tip is shown.
        if (!NetUtil.isConnected(this)) {
            Tip.show(this, R.string.disconnect_tip);
        } else {
            String consignee = _consignee.getText().toString().trim();
            String phoneNum = _phoneNum.getText().toString().trim();
            String location = _location.getText().toString().trim();
            String detailAddress = _detailAddress.getText().toString().trim();
            // Checks run in order and stop at the first failure, so exactly one tip is shown:
            // empty fields first, then phone format, then the name rule.
            if (consignee == null || consignee.equals("")) {
                Tip.show(this, "收货人信息不能为空");
            } else if (phoneNum == null || phoneNum.equals("")) {
                Tip.show(this, "手机号不能为空");
            } else if (location == null || location.equals("")) {
                Tip.show(this, "所在地区不能为空");
            } else if (detailAddress == null || detailAddress.equals("")) {
                Tip.show(this, "详细地区不能为空");
            } else if (!StringUtil.isLegalPhoneNumber(phoneNum)) {
                Tip.show(this, "请输入正确的手机号");
            } else if (!_logic.isLegalName(consignee)) {
                Tip.show(this, "请输入真实的姓名，中文或英文");
            } else {
                // cleanAddress returns a possibly altered string; the result is what gets saved,
                // and empty or bracketed results are rejected.
                detailAddress = _logic.cleanAddress(detailAddress);
                SwitchLogger.d(TAG, "after detailAddressText:" + detailAddress);
                if (detailAddress == null || detailAddress.equals("") || detailAddress.contains("(") || detailAddress.contains(")")) {
                    Tip.show(this, "详细地区不能包含特殊字符~");
                } else {
                    // The loading dialog stays up until one of the two callbacks cancels it.
                    GmqLoadingDialog.create(MyShopAddActivity.this);
                    final MyShopCAData data = new MyShopCAData();
                    data.setAddress(detailAddress);
                    data.setDefault(_isDefault);
                    data.setName(consignee);
                    data.setPhone(phoneNum);
                    data.setCode(_code);
                    // A new record gets no uuid here; the one passed to onSucc fills it in before
                    // the record is returned.
                    if (!_isAdd) {
                        data.setUuid(_uuid);
                    }
                    _logic.addOrEditAddress(data, _isAdd, new MyShopCALogic.SaveDataCallBack() {

                        @Override
                        public void onSucc(String uuid) {
                            SwitchLogger.d(TAG, "addOrEditAddress succ");
                            data.setUuid(uuid);
                            GmqLoadingDialog.cancel();
                            Intent intent = new Intent();
                            // The caller reads the saved record back under key_get_data.
                            intent.putExtra("key_get_data", data);
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                        @Override
                        public void onFail(int ret) {
                            GmqLoadingDialog.cancel();
                            // Failure code 100 gets the phone-number tip; any other code gets the
                            // generic retry text.
                            if (ret == 100) {
                                Tip.show(MyShopAddActivity.this, "请输入正确的手机号码");
                            } else {
                                Tip.show(MyShopAddActivity.this, R.string.operate_fail_retry);
                            }
                        }
                    });
                }
            }
        }
    }

}
