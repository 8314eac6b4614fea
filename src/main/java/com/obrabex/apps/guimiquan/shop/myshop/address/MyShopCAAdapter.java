/*
 * Binds the consignee address list to rows that show name, phone and a province, city and street
 * line. Each row can become the default address, open the edit screen, delete itself or report a
 * tap. The adapter shares its backing list with the caller and changes that list in place when the
 * default changes or a row is deleted, then calls notifyDataSetChanged. Server work goes through
 * the MyShopCALogic instance, whose callbacks arrive on the main thread. After each successful
 * change, the whole list is written back to the local cache through saveLocalData.
 */
package com.obrabex.apps.guimiquan.shop.myshop.address;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.GetAddressUtil;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.List;

//收货地址列表适配器
public class MyShopCAAdapter extends BaseAdapter {
	private final String TAG = MyShopCAAdapter.class.getSimpleName();
	private Context _context;
	private List<MyShopCAData> _data = null;
	private MyShopCALogic _logic;
	private Callback callback;
	/**
	 * Turns an item's region code into a city name and a city name into its province, using the
	 * hometown.json table; both lookups run every time a row is bound.
	 */
	private GetAddressUtil _getAddressUtil;

	public MyShopCAAdapter(Context context, MyShopCALogic logic,
			List<MyShopCAData> data,Callback callback) {
		super();
		_context = context;
		_data = data;
		_logic = logic;
		this.callback = callback;
		// The context is cast to Activity here, in getView and in the edit handler, so the adapter
		// must be built with an Activity.
		_getAddressUtil = new GetAddressUtil((Activity) _context,
				"hometown.json");
	}

	@Override
	public int getCount() {
		return _data.size();
	}

	@Override
	public Object getItem(int position) {
		return _data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SwitchLogger.e(TAG, "consignee address getview,position:" + position);
		View cView = convertView;
		if (cView == null) {
			cView = ((Activity) _context).getLayoutInflater().inflate(
					R.layout.consignee_address_item, null);
			cView.setTag(cView);
		}
		final MyShopCAData data = _data.get(position);
		final CheckBox checkBox = (CheckBox) cView
				.findViewById(R.id.address_item_checkbox);
		final TextView name = (TextView) cView.findViewById(R.id.name);
		final TextView phone = (TextView) cView.findViewById(R.id.phone);
		final TextView address = (TextView) cView.findViewById(R.id.address);
		TextView edit = (TextView) cView.findViewById(R.id.edit_setting);
		TextView delete = (TextView) cView.findViewById(R.id.delete);
		SwitchLogger.e(TAG, "position:" + position + ",isDefault:"
				+ data.isDefault());
		// The current default row stays checked and cannot be clicked, so the default changes only
		// by ticking another row.
		if (data.isDefault()) {
			checkBox.setChecked(true);
			checkBox.setClickable(false);
		} else {
			checkBox.setChecked(false);
			checkBox.setClickable(true);
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!checkNetWork()) {
						// Without network, the checkbox's own toggle is reversed, so the row keeps
						// showing unchecked.
						checkBox.setChecked(!checkBox.isChecked());
						return;
					}
					// deleteDefault returns a new list holding the same item objects with every
					// flag cleared. Copying it back into _data keeps the adapter's list instance,
					// and after the next step only the tapped row is default.
					List<MyShopCAData> temp = MyShopCALogic
							.deleteDefault(_data);
					_data.clear();
					_data.addAll(temp);
					// The row is marked default and redrawn before the request is sent, so the
					// list already shows the new default while the loading dialog is up.
					if (_data.size() > 0 && position < _data.size()) {
						_data.get(position).setDefault(true);
						notifyDataSetChanged();
					}

					GmqLoadingDialog.create((Activity) _context);
					// The whole item goes to the server with its default flag now true; passing
					// isAdd false makes MyShopCALogic send its uuid to the edit endpoint.
					_logic.addOrEditAddress(_data.get(position), false,
							new MyShopCALogic.SaveDataCallBack() {
								@Override
								public void onSucc(String uuid) {
									SwitchLogger.e(TAG, "change default succ");
									_logic.saveLocalData(_data);
									GmqLoadingDialog.cancel();
									Tip.show(_context, "修改默认地址成功~");
									if(callback!=null){
										callback.setDefaultAddr(_data.get(position));
									}
								}

								@Override
								public void onFail(int ret) {
									SwitchLogger.e(TAG, "change default fail,ret:"
											+ ret);
									GmqLoadingDialog.cancel();
									// Server code 91 gets its own tip about the address count.
									// Every other code shows the generic failure tip, including
									// -1, which stands for no usable response.
									if (ret == 91) {
										Tip.show(_context, "收货地址不能超过10个哦~");
									} else {
										Tip.show(_context, "修改默认地址失败");
									}
								}
							});

				}
			});
		}

		String city = _getAddressUtil.getCity(data.getCode());
		String province = _getAddressUtil.getProvince(city);
		SwitchLogger.e(TAG, "position:" + position + ",city:" + city
				+ ",province:" + province);

		name.setText(data.getName() + "");
		phone.setText(data.getPhone() + "");
		// When the province and city names are equal, the name is printed once: province "A", city
		// "A" and address "B" give "AB". Otherwise province, city and address are joined.
		if (city != null && province != null && province.equals(city)) {
			address.setText(province + data.getAddress());
		} else {
			address.setText(province + city + data.getAddress());
		}
		final MyShopCAData tempData = data;
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_context, MyShopAddActivity.class);
				// The item is passed as an extra under key_extra_data with request code 1, so the
				// result is delivered to the hosting Activity's onActivityResult.
				intent.putExtra("key_extra_data", tempData);
				((Activity) _context).startActivityForResult(intent,1);
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without network the tap ends before the confirmation dialog appears; the
				// dialog's OK sends the delete by the item's uuid.
				if (!checkNetWork()) {
					return;
				}
				GmqAlertDialog dialog = new GmqAlertDialog(_context, "确定要删除整个地址吗？", "确定","取消", new GmqAlertDialog.Callback() {
					@Override
					public boolean onOk() {
						_logic.deleteAddreess(data.getUuid(),
								new MyShopCALogic.DelDataCallBack() {
									@Override
									public void onSucc() {
										// position was captured when the row was bound; the bound
										// check keeps a shorter list from throwing before the
										// local cache is rewritten and the list is redrawn.
										if (position < _data.size()) {
											_data.remove(position);
										}
										_logic.saveLocalData(_data);
										notifyDataSetChanged();
										Tip.show(_context, "删除成功~");
									}

									@Override
									public void onFail() {
										Tip.show(_context, "删除失败~");
									}
								});
						return true;
					}
					@Override
					public void onCancel() {
					}
				});
				dialog.show();
			}
		});
		// A tap anywhere else on the row hands its item to the callback.
		cView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(callback!=null){
					callback.clickItem(data);
				}
				
			}
		});
		return cView;
	}

	/**
	 * Implemented by the host screen: setDefaultAddr runs after the server accepts a new default,
	 * and clickItem runs on a row tap. Both are skipped when no callback was given.
	 */
	public interface Callback{
		void setDefaultAddr(MyShopCAData defaultAddr);
		public void clickItem(MyShopCAData shopCAData);
	}

	private boolean checkNetWork() {
		// Shows the network-unavailable tip and returns false when offline, so the click handlers
		// can stop early.
		if (!NetUtil.isConnected(_context)) {
			Tip.show(_context, R.string.network_unavailable);
			return false;
		}
		return true;
	}
}
