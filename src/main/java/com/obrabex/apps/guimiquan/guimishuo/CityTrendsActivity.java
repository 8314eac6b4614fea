/*
 * Shows a list of nearby threads for one city, picked either from a "cityCode" intent extra or
 * from the device location. setData sets the request path and creates the shared params map, then
 * takes one of two paths. The location path fills params with a city name, refreshes the list and
 * asks the server for that city's code into MyCityCode. The city-code path fills params with a
 * code, titles the page from a local lookup and uses MyCityCode to offer a way back to the located
 * city. Both paths rewrite all three keys "city", "cityCode" and "loc", so each clears what the
 * other set.
 */
package com.obrabex.apps.guimiquan.guimishuo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.commonList.CommonListActivity;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackBase;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackLocation;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.apps.guimiquan.locationChange.LocationChangeActivity;
import com.obrabex.libs.common.util.GetAddressUtil;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CityTrendsActivity extends CommonListActivity{

	/**
	 * Created and registered in setBackLayout; the location and city paths report their state
	 * through it.
	 */
	private CommonLoadingBackLocation commonLoadingBackLocation;
	private Map<String, String> params;
	/**
	 * True while a location attempt is running, so a second tap on the retry view does not start
	 * another.
	 */
	private boolean isOnLocation = false;
	/**
	 * Code of the located city as returned by getCityCode; null until that request succeeds or
	 * after it fails.
	 */
	private String MyCityCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onResume() {
		MtaNewCfg.count(this,"v180_tongcheng_pv");
		super.onResume();
	}

	@Override
	protected void setData() {
		titleTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.common_triangle_down,0);
		titleTxt.setVisibility(View.GONE);
		menuButton.setVisibility(View.GONE);
		// The same map instance is handed to the list base class and later mutated in place before
		// each dataRefresh, so it must not be replaced after this call.
		params = new HashMap<String, String>();
		super.setData("/mobi/v6/lbs/nearby_thread.json","",params, 17);
		
		String cityCode = this.getIntent().getStringExtra("cityCode");
		// An absent or empty extra, e.g. "", falls back to locating the device.
		if(TextUtils.isEmpty(cityCode)){
			getLocation(true);
		}else{
			toCity(cityCode);
		}
	}
	
	/**
	 * With isLast true a cached city name is used when present; otherwise, or when it is null or
	 * empty, a live locate is started.
	 */
	private void getLocation(boolean isLast){
		isOnLocation = true;
		LocationManager locationMgr = LocationManager.getInstance();
		locationMgr.init(getApplicationContext());
		if(isLast){
			VLocation lastLocation = locationMgr.getLastLocation();
			if(lastLocation != null){
				String city = lastLocation.getCity();
				
				if(city != null && !city.equals("")){
					getLocationSuccess(city);
					return;
				}
			}
		}
		
		locationMgr.locate(new LocationManager.CallBack() {

			@Override
			public void onSucc(VLocation location) {
				String city = location.getCity();
				
				// A fix without a city name is treated the same as a failed locate.
				if(city != null && !city.equals("")){
					getLocationSuccess(city);
				}else{
					onFail();
				}
			}

			@Override
			public void onFail() {
				getLocationFailed();
			}
		});
	}
	
	private void getLocationSuccess(String addr){
		isOnLocation = false;
		commonLoadingBackLocation.getlocationSuccess();
		titleTxt.setVisibility(View.VISIBLE);
		titleTxt.setText(addr);
		hideMenuBtn();
		// Searching by city name, so the code and location keys are blanked.
		params.put("city", addr);
		params.put("cityCode", "");
		params.put("loc", "");
		dataRefresh();
		// Runs after the refresh has started; MyCityCode stays null until the reply arrives.
		getCityCode(addr);
	}
	
	private void getLocationFailed(){
		isOnLocation = false;
		 commonLoadingBackLocation.getlocationFailed(new View.OnClickListener() {
			 
			 @Override
			 public void onClick(View v) {
			   // Ignores taps while an attempt is running; the flag is set before the retry so a
			   // fast second tap is dropped.
			   if(isOnLocation){return;}
            
			   isOnLocation = true;
			   commonLoadingBackLocation.beforeLoading();
			   getLocation(true);
			 }
		 });
		 titleTxt.setVisibility(View.VISIBLE);
		 titleTxt.setText("未定位");
		 hideMenuBtn();
	}
	
	private void getCityCode(String city){
		HttpRequestHelper.Callback callback = new HttpRequestHelper.Callback() {

			
			@Override
			public void onSuccess(Object entity) {
				MyCityCode = (String)entity;
			}

			@Override
			public void onError(int type) {
				MyCityCode = null;
			}

			@Override
			public Object doParse(JSONObject root) throws JSONException {
				JSONObject data = root.getJSONObject("data");
				String code = data.getString("code");
				return code;
			}
		};
		
		GmsDataMaker dataMaker = new GmsDataMaker();
		dataMaker.getCityCode(this, city,callback); 
	}
	
	
	@Override
	protected void titleClick() {
		Intent intent = new Intent(this,LocationChangeActivity.class);
		// Request code 19 is matched in onActivityResult to read the chosen city.
		startActivityForResult(intent, 19);
		overridePendingTransition(R.anim.in_bottom, R.anim.out_top);	
	}
	
	@Override
	protected void setBackLayout(CommonLoadingBackBase backLayout, boolean isUseInside) {
		commonLoadingBackLocation = new CommonLoadingBackLocation(this);
		commonLoadingBackLocation.setType(1);
		// A tap on the failed-loading view refetches with the current params without locating
		// again.
		commonLoadingBackLocation.setOnClickCallBack(new CommonLoadingBackLocation.Callback() {
            @Override
            public void onLoadingFailedClick() {
            	dataRefresh();
            }
        });
		// The passed layout is replaced, and the base class is always told to use it inside.
		backLayout = commonLoadingBackLocation;
		super.setBackLayout(backLayout, true);
	}
	@Override
	protected void initLayout(int resourceId) {
		super.initLayout(R.layout.common_listview);
	
	}
	
	/**
	 * Shows a back button only when the located city code is known and differs from cityCode; for
	 * example, MyCityCode "A" and cityCode "B" show it, and tapping it calls toCity("A"), which
	 * then hides it.
	 */
	private void toCity(String cityCode){
		
		if(MyCityCode != null && !MyCityCode.equals("")){
			if(MyCityCode.equals(cityCode)){
				hideMenuBtn();
			}else{
				menuButton.setVisibility(View.VISIBLE);
				menuButton.setImageResource(R.drawable.common_title_back);
				menuButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						toCity(MyCityCode);
					}
				});
			}
		}else{
			hideMenuBtn();
		}
		
		// Searching by code, so the name and location keys are blanked.
		params.put("city", "");
		params.put("cityCode", cityCode);
		params.put("loc", "");
		commonLoadingBackLocation.getlocationSuccess();
		titleTxt.setVisibility(View.VISIBLE);
		// The title comes from a lookup of the code in "hometown.json".
		GetAddressUtil gu = new GetAddressUtil(this, "hometown.json");
		String city = gu.getCity(cityCode);
		titleTxt.setText(city);
		// The old city's rows are cleared before refetching so they are not shown under the new
		// title.
		super.getDataList().clear();
		dataRefresh();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handed to the base class first, for every request code.
		super.returnMainEntity(requestCode, resultCode, data, "postEntity");
        if(resultCode==RESULT_OK && requestCode == 19){
			String cityCode = data.getStringExtra("code");
			String city = data.getStringExtra("city");
			// Both extras must be present, although only the code is used.
			if(cityCode != null && city != null){
				toCity(cityCode);
			}
		}
	}
}
