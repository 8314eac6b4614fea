/*
 * Shows a list of posts near the user, based on the device location or on a city the user picks by
 * hand. setData builds the request parameter map, and initData then asks the location service for
 * a fix. On success the request carries the coordinates and city name. On failure it falls back to
 * the city code saved from an earlier manual pick, or else shows a retry prompt. Picking a city
 * through the change-location screen saves its code and reloads the list for that city. The params
 * map is edited in place before each refresh or page load, so city, coordinates and item offset
 * follow the latest choice.
 */
package com.obrabex.apps.guimiquan.guimishuo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackBase;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackLocation;
import com.obrabex.apps.guimiquan.commonitem.CommonItemFragment;
import com.obrabex.apps.guimiquan.locationChange.LocationChangeActivity;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.GetAddressUtil;
import com.obrabex.libs.common.util.IdUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;

import java.util.HashMap;
import java.util.Map;

public class GmsNearFragment extends CommonItemFragment {

    private final String lOG_TAG = GmsNearFragment.class.getSimpleName();
    private CommonLoadingBackLocation commonLoadingBackLocation;
    /**
     * Request parameters handed to the base class in setData; the location, city and paging
     * methods below put new values into this same map instead of building a new one.
     */
    private Map<String, String> params;
    /**
     * True while a retry started from the failure view is still locating; the retry click returns
     * early while it is set, and both location outcomes clear it.
     */
    private boolean isOnLocation = false;
    private View headView = null;//头布局，手动切换引导信息
    private TextView nearTipsTxt = null;
    private TextView changeCityBtn = null;
    /**
     * City currently shown. cityCode stays empty when the city came from a device fix, and holds
     * the code when it came from the picker or from saved preferences.
     */
    private String cityName = "";
    private String cityCode = "";

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reports a page view each time the tab becomes visible to the user, not only when it is
        // created.
        if (isVisibleToUser) {
            ReportClient.report(getActivity(), "main_bbs_nearby");
        }
    }

    @Override
    protected void setData(Bundle params) {
        // The map starts with only the app version and device id; city, coordinates and itemCount
        // are added by later steps.
        this.params = new HashMap<String, String>();
        this.params.put("version", ActivityUtil.getCurrentVersionName(getActivity()));
        String deviceIdStr = IdUtil.getDeviceUniqueId(getActivity().getApplicationContext());
        this.params.put("deviceId", deviceIdStr);
        super.setData(1, "/mobi/v7/lbs/nearby_thread.json", this.params);
    }

    @Override
    protected void initData() {
        super.initData();
        // Location is looked up only after the base setup, and its result decides which city
        // parameters the refresh uses.
        getLocation();
    }

    @Override
    protected void addHeadView(View headView) {
        // The header's tip line shows the current city or the failure message, and its city label
        // opens the city picker.
        this.headView = LayoutInflater.from(getActivity()).inflate(R.layout.item_near_header, null);
        nearTipsTxt = (TextView) this.headView.findViewById(R.id.tv_near_current_tip);
        changeCityBtn = (TextView) this.headView.findViewById(R.id.tv_near_city);
        changeCityBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLocationChangeActivity();
            }
        });
        super.addHeadView(this.headView);
    }

    private void startLocationChangeActivity() {
        MtaNewCfg.count(getActivity(), "v191_change_position");
        Intent intent = new Intent(getActivity(), LocationChangeActivity.class);
        // Started from the host activity with request code 19, the same code onActivityResult
        // checks to recognise a city pick.
        getActivity().startActivityForResult(intent, 19);
        getActivity().overridePendingTransition(R.anim.change_location_in_anim, R.anim.change_location_out_anim);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SwitchLogger.d(lOG_TAG, "GmsNearFragment.onActivityResult() resultCode:" + resultCode + ",requestCode:" + requestCode);

        // A result can arrive after the host is gone; returning here avoids touching the views or
        // preferences of a finishing activity.
        if (getActivity() == null || getActivity().isFinishing()) {
            SwitchLogger.e(lOG_TAG, " gms near fragment is finish ");
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);

        // The base handlers run before the city check, so results for other request codes still
        // update posts and topic groups.
        super.returnMainEntity(requestCode, resultCode, data, "postEntity");
        super.returnTopicGroup(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == 19) {
            this.cityCode = data.getStringExtra("code");
            this.cityName = data.getStringExtra("city");
            SwitchLogger.d(lOG_TAG, lOG_TAG + "，cityCode：" + this.cityCode + "，cityName：" + this.cityName);
            // Null values become empty and whitespace is trimmed; if either the code or the name
            // ends up empty, the pick is ignored and the current city stays.
            this.cityCode = this.cityCode == null ? "" : this.cityCode.trim();
            this.cityName = this.cityName == null ? "" : this.cityName.trim();
            if (this.cityCode.equals("") || this.cityName.equals("")) return;

            setNearLocation(true, this.cityName);
            // Saving the code lets a later location failure fall back to this city in
            // getLocationFailed.
            SharedPerferencesUtils.initPerferencesUtils(getActivity()).saveNearChangeLocation(this.cityCode);
            toCity(this.cityName, this.cityCode);
        }
    }

    private void getLocation() {
        LocationManager locationManager = LocationManager.getInstance();
        // Init is called on every lookup, including each retry, before locate.
        locationManager.init(getActivity());
        locationManager.locate(new LocationManager.CallBack() {

            @Override
            public void onSucc(VLocation location) {
                // The callback may arrive after the fragment has left its activity, so both
                // outcomes stop when the activity is missing or finishing.
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                // A delivered result that reports failure is handled exactly like onFail.
                if (!location.isSucc()) {
                    onFail();
                    return;
                }

                getLocationSuccess(location);
            }

            @Override
            public void onFail() {
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                getLocationFailed();
            }
        });
    }

    private void setNearLocation(boolean succ, String city) {
        // The city argument is used only when succ is true; the failure text invites the user to
        // switch city by hand.
        String text = succ ? "当前查看的城市：" + city : "定位失败！" + "可手动切换查看";
        nearTipsTxt.setText(text);
    }

    private void getLocationSuccess(VLocation location) {
        // Clearing the flag lets the retry button work again after this lookup.
        isOnLocation = false;
        commonLoadingBackLocation.getlocationSuccess();
        cityName = location.getCity();
        // A device fix has no city code, so the code is blanked and the server gets the name plus
        // the coordinates instead.
        cityCode = "";
        params.put("city", cityName);
        params.put("cityCode", cityCode);
        params.put("lng", String.valueOf(location.getLon()));
        params.put("lat", String.valueOf(location.getLat()));
        setNearLocation(true, location.getCity());
        dataRefresh();
        showRefreshView();
    }

    private void getLocationFailed() {
        isOnLocation = false;
        //如果失败，则从本地配置读取上次手动选择的城市
        cityCode = SharedPerferencesUtils.initPerferencesUtils(getActivity()).getNearChangeLocation();
        cityCode = cityCode == null ? "" : cityCode.trim();
        if (!cityCode.equals("")) {
            GetAddressUtil getAddressUtil = new GetAddressUtil(getActivity(), "hometown.json");
            // The code is turned into a name through the hometown.json address data; an unknown
            // code leaves an empty name, which setChangeLocation then skips.
            cityName = getAddressUtil.getCity(cityCode);
            cityName = cityName == null ? "" : cityName;
            setNearLocation(true, cityName);
            toCity(cityName, cityCode);
        } else {
            setNearLocation(false, "");
            // With no saved city, the loading view shows the failure text and a retry action.
            commonLoadingBackLocation.showNearChangeLocation("定位失败！" + "可手动切换查看");
            commonLoadingBackLocation.getlocationFailed(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Repeated taps while a retry is still locating are ignored; the flag is
                    // cleared again by getLocationSuccess or getLocationFailed.
                    if (isOnLocation)
                        return;
                    MtaNewCfg.count(getActivity(), "v191_relocation");
                    isOnLocation = true;
                    commonLoadingBackLocation.beforeLoading();
                    getLocation();
                }
            });
        }
    }

    private void toCity(String cityName, String cityCode) {
        params.put("city", cityName);
        params.put("cityCode", cityCode);
        // Coordinates are blanked so the request is keyed by the chosen city alone, not by an
        // earlier device fix.
        params.put("lng", "");
        params.put("lat", "");
        commonLoadingBackLocation.getlocationSuccess();
        // Old items belong to the previous city, so the list is emptied before the refresh to keep
        // them from showing beside the new city's posts.
        getDataList().clear();//先清除
        dataRefresh();
        showRefreshView();
        setChangeLocation(cityName);
    }

    @Override
    protected void setBackLayout(CommonLoadingBackBase commonLoadingBackBase, boolean isLockFistPullDown) {
        // The layout passed in is not used; a location-aware one is built here and passed up with
        // pull-down locking set to true regardless of the argument.
        commonLoadingBackLocation = new CommonLoadingBackLocation(getActivity());
        commonLoadingBackLocation.setType(0);
        commonLoadingBackLocation.setOnClickCallBack(new CommonLoadingBackLocation.Callback() {
            @Override
            public void onLoadingFailedClick() {
                // Tapping the load-failure view refreshes with the current params.
                dataRefresh();
            }
        });
        commonLoadingBackLocation.setChangeLocationCallback(new CommonLoadingBackLocation.ChangeLocationCallback() {
            @Override
            public void onChangeLocation() {
                startLocationChangeActivity();
            }

            @Override
            public void onEmptyChangeLocation() {
                // When the list comes back empty, the current city banner is shown again.
                setChangeLocation(cityName);
            }
        });
        commonLoadingBackLocation.beforeLoading();
        super.setBackLayout(commonLoadingBackLocation, true);
    }

    private void setChangeLocation(String location) {
        location = (location == null ? "" : location);
        // Null or blank names show nothing, so any earlier banner text stays as it was.
        if (location.trim().equals("")) return;
        commonLoadingBackLocation.showNearChangeLocation("当前查看的城市：" + location);
    }

    @Override
    protected void dataRefresh() {
        // A refresh asks from offset 0, while dataGetMore sends the number of items already
        // loaded.
        params.put("itemCount", "0");
        super.dataRefresh();
    }

    @Override
    protected void dataGetMore() {
        // For example, with 20 posts shown, the next page is requested with itemCount 20.
        params.put("itemCount", "" + dataList.size());
        super.dataGetMore();
    }

}
