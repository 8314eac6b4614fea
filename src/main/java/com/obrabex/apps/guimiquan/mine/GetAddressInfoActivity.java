/*
 * Lets the user pick a province and then a city from hometown.json, and returns the choice to the
 * caller as the activity result with "province", "city" and "code" extras. One list and one
 * adapter serve both steps. The adapter reads the _addressList field directly, so each step swaps
 * that field and calls notifyDataSetChanged. _isCityChoose records which step is shown and decides
 * what a tap or the back button does.
 */
package com.obrabex.apps.guimiquan.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.GetAddressUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.List;

public class GetAddressInfoActivity extends BaseActivity{
	private ProvinceAdapter _adapter;
	List<String>  _addressList = null;
	/**
	 * False while provinces are listed, true while the cities of _province are listed; both click
	 * handlers branch on it.
	 */
	boolean _isCityChoose = false;
	String _province = null;
	String _city = null;
	// Read in onCreate: the asset manager is there only once the activity is attached.
	GetAddressUtil _location;
	private TextView _title;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_address);
		_location = new GetAddressUtil(this, "hometown.json");
		_addressList = _location.getProvinceList();
		if(_addressList == null || _addressList.size() < 0){
			Tip.show(GetAddressInfoActivity.this, "获取数据错误，请重试~");
			// No result is set here, so the caller gets Android's default canceled result.
			finish();
		}else{
			_title = (TextView)findViewById(R.id.address_title);
			_adapter = new ProvinceAdapter();
			initBack();
			initListView();
		}
	}

	private void initListView() {
		final ListView give_list = (ListView)findViewById(R.id.address_list);
		give_list.setAdapter(_adapter);
		
		give_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(!_isCityChoose){
					// The province name is read before the next line replaces _addressList, since
					// position indexes the old list.
					_province = _addressList.get(position);
					_addressList =_location.getCityList(_addressList.get(position));
					_adapter.notifyDataSetChanged();
					SwitchLogger.d("tag", "addressList.size" + _addressList.size());
					// A province with a single city entry skips the city step and returns at once.
					// If that entry is the province's own name, the city extra is empty and the
					// code is looked up by province name. Otherwise the lone city and its code are
					// returned.
					if(_addressList.size() == 1){
						Intent intent = new Intent();
						intent.putExtra("province", _province);
						if(!(_addressList.get(0).equals(_province))){
							intent.putExtra("city", _addressList.get(0));
							intent.putExtra("code", _location.getCode(_addressList.get(0)));
							SwitchLogger.d("tag", "return province:" + _province + ",city:" + _addressList.get(0) + ",code:" + _location.getCode(_addressList.get(0)));
						}else{
							intent.putExtra("city", "");
							intent.putExtra("code", _location.getCode(_province));
							SwitchLogger.d("tag", "return province:" + _province + ",code:" + _location.getCode(_province));
						}
						setResult(Activity.RESULT_OK, intent);
						SwitchLogger.d("tag", "province:" + _province + ",city:" + _city);
						finish();
					}else{
						_adapter.notifyDataSetChanged();
						// Jumps to the top so the city list does not keep the province list's
						// scroll position.
						give_list.setSelection(0);
					    _isCityChoose = true;
					    _title.setText("选择城市");
					}
					
				}else{
					// In city mode position indexes the city list, and the code is looked up by
					// city name.
					_city = _addressList.get(position);
					Intent intent = new Intent();
					intent.putExtra("province", _province);
					intent.putExtra("city", _city);
					intent.putExtra("code", _location.getCode(_city));
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});
	}
	
	private void initBack(){
		ImageButton back = (ImageButton)findViewById(R.id.return__btn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SwitchLogger.e("tag", "isCityChoose:" + _isCityChoose);
				// From the province step, back cancels the picker. From the city step it only
				// restores the province list and title, so the activity stays open.
				if(!_isCityChoose){
					setResult(Activity.RESULT_CANCELED);
					finish();
				}else{
					_isCityChoose = false;
					_title.setText("选择省份");
					_addressList = _location.getProvinceList();
					_adapter.notifyDataSetChanged();
				}
					
			}
		});
	}
	
	/**
	 * Rows follow whichever list _addressList currently holds, one string per row.
	 */
	class ProvinceAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return _addressList.size();
		}

		@Override
		public Object getItem(int position) {
			return _addressList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if(convertView == null){
				view = getLayoutInflater().inflate(R.layout.item_get_address, null);
				 view.setTag(view);
			}else{
				view = (View)convertView.getTag();
			}
			
			TextView text = (TextView)view.findViewById(R.id.province_text);
			text.setText(_addressList.get(position));
			
			return view;
		}
	}
 
}
