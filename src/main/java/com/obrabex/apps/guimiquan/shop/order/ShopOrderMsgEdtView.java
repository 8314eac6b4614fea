/*
 * Wraps the checkout form views of an Activity whose layout is already set, looking each one up by
 * id once in the constructor. It tracks which of the two payment options is chosen in payType and
 * keeps both checkboxes, the finish button label and the warning text in step with it. It switches
 * between an editable address form and a read-only address summary. It caps name and
 * detail-address input length. Tapping the address field starts an address picker for a result,
 * and setAddress writes a picked address into that field. The host Activity reads input and
 * attaches its own handlers through the getters.
 */
package com.obrabex.apps.guimiquan.shop.order;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.mine.GetAddressInfoActivity;
import com.obrabex.apps.guimiquan.shop.common.ShopEditTextWatcher;
import com.obrabex.libs.common.ui.Tip;

import java.util.List;

public class ShopOrderMsgEdtView implements View.OnClickListener {
	private Activity activity = null;
	private ScrollView scrollView;
	private ListView orderListView;
	private Button finishBtn;
	private ImageButton backBtn;
	private TextView totalPriceTxt;
	
	private LinearLayout userEdtLayout;
	private EditText userNameEdt;
	private EditText userPhoneEdt;
	private EditText userAddressEdt;
	private EditText userDetailAddressEdt;
	
	private RelativeLayout userMsgLayout;
	private TextView updateAdressTxt;
	private TextView userNameTxt;
	private TextView userPhoneTxt;
	private TextView userAddressTxt;
	
	private RelativeLayout alipayLayout;
	private RelativeLayout cashpayLayout;
	private CheckBox alipayCheckBox;
	private CheckBox cashpayCheckBox;
	private TextView payWarningTxt;
	private TextView payWaringDescTxt;;
	
	
	// 1 = cash on delivery, 2 = alipay
	private int payType = 2;
	private OrderShopListAdapter orderShopListAdapter;
	/**
	 * findViewById returns null for ids missing from the current layout, so the Activity must have
	 * its content view set before this runs, or init fails when it adds listeners.
	 */
	public ShopOrderMsgEdtView(Activity activity){
		this.activity = activity;
		init();
	}
	private void init(){
		scrollView = (ScrollView) activity.findViewById(R.id.shop_order_scrollview);
		orderListView = (ListView) activity.findViewById(R.id.order_shop_list);
		backBtn = (ImageButton) activity.findViewById(R.id.btn_back);
		totalPriceTxt = (TextView) activity.findViewById(R.id.order_total_price);
		finishBtn = (Button) activity.findViewById(R.id.order_finish_btn);
		
		
		userEdtLayout = (LinearLayout) activity.findViewById(R.id.order_user_edt_layout);
		userNameEdt = (EditText) activity.findViewById(R.id.order_user_edt_name);
		userPhoneEdt = (EditText) activity.findViewById(R.id.order_user_edt_phone);
		userAddressEdt = (EditText) activity.findViewById(R.id.order_user_edt_address);
		userDetailAddressEdt = (EditText) activity.findViewById(R.id.order_user_edt_detail_address);
		
		userMsgLayout = (RelativeLayout) activity.findViewById(R.id.order_user_msg_layout);
		updateAdressTxt = (TextView) activity.findViewById(R.id.order_user_address_update);
		userNameTxt = (TextView) activity.findViewById(R.id.order_user_name);
		userPhoneTxt = (TextView) activity.findViewById(R.id.order_user_phone);
		userAddressTxt = (TextView) activity.findViewById(R.id.order_user_address);
		
		alipayLayout = (RelativeLayout) activity.findViewById(R.id.shop_order_pay_alipay_layout);
		cashpayLayout = (RelativeLayout) activity.findViewById(R.id.shop_order_pay_cash_layout);
		alipayCheckBox = (CheckBox) activity.findViewById(R.id.shop_order_pay_alipay_checkbox);
		cashpayCheckBox = (CheckBox) activity.findViewById(R.id.shop_order_pay_cash_checkbox);
		payWarningTxt = (TextView) activity.findViewById(R.id.order_pay_warning_txt);
		payWaringDescTxt = (TextView) activity.findViewById(R.id.order_pay_warning_desc_txt);
		
		
		initListener();
		// Starts the form at its top after all views are bound.
		scrollView.smoothScrollTo(0, 0);
		
	}
	/**
	 * Exactly one of the two address layouts stays visible: the summary when an address exists,
	 * the edit form otherwise.
	 */
	public void setAddressViewVisiable(boolean isHasAddress){
		if(isHasAddress){
			userMsgLayout.setVisibility(View.VISIBLE);
			userEdtLayout.setVisibility(View.GONE);
		}else{
			userEdtLayout.setVisibility(View.VISIBLE);
			userMsgLayout.setVisibility(View.GONE);
		}
		
	}
	public void setTotalPriceView(int totalPrice){
		// totalPrice is in hundredths, so 1999 shows as 19.99; float formatting shows 500 as 5.0.
		totalPriceTxt.setText("合计： ￥" + totalPrice/100.0f);
	}
	/**
	 * With cashPayAvaiable 0 the cash row is hidden and Alipay is forced whatever payType says, so
	 * setPayView(1, 0) still selects Alipay. With 1 the requested type is applied. Any other value
	 * leaves the views unchanged.
	 */
	public void setPayView(int payType, int cashPayAvaiable) {
		switch (cashPayAvaiable) {
		case 0: // cash on delivery not available
			cashpayLayout.setVisibility(View.GONE);
			setAlipayView();
			break;
		case 1: // cash on delivery available
			cashpayLayout.setVisibility(View.VISIBLE);
			setPayView(payType);
			break;
		default:
			break;
		}
	}
	/**
	 * Types other than 1 or 2 leave the previous selection in place.
	 */
	private void setPayView(int payType) {
		switch (payType) {
		case 1:
			setCashpayView();
			break;
		case 2:
			setAlipayView();
			break;
		default:
			break;
		}
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.shop_order_pay_alipay_layout:
			// Tapping the option that is already checked returns early, so a tap can never leave
			// both boxes unchecked.
			if(alipayCheckBox.isChecked()){
				return;
			}
			setAlipayView();
			break;
		case R.id.shop_order_pay_cash_layout:
			if(cashpayCheckBox.isChecked()){
				return;
			}
			setCashpayView();
			break;
		// The address field opens the picker instead of taking typed input.
		case R.id.order_user_edt_address:
			showAddressPicker();
			break;
		default:
			break;
		}
	}
	/**
	 * payType, both checkboxes, the button label and the warning text change together, so
	 * getPayType always matches what the user sees.
	 */
	private void setAlipayView(){
		payType = 2;
		alipayCheckBox.setChecked(true);
		cashpayCheckBox.setChecked(false);
		finishBtn.setText("去付款");
		
		payWaringDescTxt.setText("付款后，资金将直接转入店主账户。如需退款换货请及时与店主联系。闺蜜店官方不介入交易纠纷处理。");
	}
	private void setCashpayView(){
		payType = 1;
		
		cashpayCheckBox.setChecked(true);
		alipayCheckBox.setChecked(false);
		finishBtn.setText("下单");
		
		payWaringDescTxt.setText("请你收到货后向快递公司支付。如需退款换货请及时与店主联系。闺蜜店官方不介入交易纠纷处理。");
	}
	private void initListener(){
		userAddressEdt.setOnClickListener(this);
		
		alipayLayout.setOnClickListener(this);
		cashpayLayout.setOnClickListener(this);
		
		// Once the watcher reports input over 12 characters, the field is reset to the text it
		// passes in, the cursor is moved to the index it gives, and a tip is shown.
		userNameEdt.addTextChangedListener(new ShopEditTextWatcher(new ShopEditTextWatcher.Callback(){
			@Override
			public void onMaxMsg(String msg, int selectIndex) {
				userNameEdt.setText(msg);
				userNameEdt.setSelection(selectIndex);
				Tip.show(activity, "最多可以输入12字");
			}
			
		}, 12 ));
		
		// Same limit handling as the name field, at 100 characters.
		userDetailAddressEdt.addTextChangedListener(new ShopEditTextWatcher(new ShopEditTextWatcher.Callback(){
			@Override
			public void onMaxMsg(String msg, int selectIndex) {
				userDetailAddressEdt.setText(msg);
				userDetailAddressEdt.setSelection(selectIndex);
				Tip.show(activity, "最多可以输入100字");
			}
			
		}, 100 ));
		
	}
	/**
	 * A null list keeps any existing adapter. Each non-null call builds a new adapter for the
	 * list.
	 */
	public void setListView(List<OrderEntity> orderEntitys){
		if(orderEntitys!=null){
			orderShopListAdapter = new OrderShopListAdapter(activity, orderEntitys);
			orderListView.setAdapter(orderShopListAdapter);
		}
		
	}
	/**
	 * Either part being null leaves the field untouched. Otherwise the field becomes the two parts
	 * joined by one space, so "A" and "B" give "A B".
	 */
	public void setAddress(String address, String location){
		if(address==null || location==null)
			return;
		String temp = address + " " + location;
		String text = userAddressEdt.getText().toString();
		if(temp.equals(text)){
			userAddressEdt.setText(address + " " + location);
		}else{
			userAddressEdt.setText(address + " " + location);
		}
		
	}
	private void showAddressPicker(){
		
		Intent intent = new Intent(activity, GetAddressInfoActivity.class);
		// Request code 0. The picked result comes back through the Activity's onActivityResult,
		// not through this class.
		activity.startActivityForResult(intent, 0);
	}
	/**
	 * The host uses these getters to attach click handlers and to read form input at submit time.
	 */
	public ImageButton getBackBtn() {
		return backBtn;
	}
	public int getPayType() {
		return payType;
	}
	public TextView getUpdateAdressTxt() {
		return updateAdressTxt;
	}
	public Button getFinishBtn() {
		return finishBtn;
	}
	public EditText getUserNameEdt() {
		return userNameEdt;
	}
	public EditText getUserPhoneEdt() {
		return userPhoneEdt;
	}
	public EditText getUserAddressEdt() {
		return userAddressEdt;
	}
	public EditText getUserDetailAddressEdt() {
		return userDetailAddressEdt;
	}
	
	public TextView getUserNameTxt() {
		return userNameTxt;
	}
	public TextView getUserPhoneTxt() {
		return userPhoneTxt;
	}
	public TextView getUserAddressTxt() {
		return userAddressTxt;
	}
	public TextView getPayWarningTxt() {
		return payWarningTxt;
	}
}
