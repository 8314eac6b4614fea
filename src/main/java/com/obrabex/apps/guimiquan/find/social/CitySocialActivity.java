/*
 * Shows a list of nearby users for one city. On creation it finds the device's location, reusing a
 * cached successful fix when one exists. It then asks the server for the located city's code and
 * fetches the user list for that code, which CitySocialListAdapter renders. Picking another city
 * in LocationChangeActivity returns a code and name directly, so the code lookup is skipped.
 * _currentLocation, _currentCityName and _currentCityCode are the shared state: no list request is
 * made until a code is set, and coordinates are sent only when the chosen city is the located one.
 * A PageDataTipsViewBusiness panel shows the loading, error and empty states, and its actions
 * retry, invite friends or pick another city.
 */
package com.obrabex.apps.guimiquan.find.social;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.locationChange.LocationChangeActivity;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.LabelEntity;
import com.obrabex.apps.guimiquan.share.SharePopupWindow;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.util.JsonUtil;
import com.obrabex.apps.guimiquan.view.AutoScaleImageView;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CitySocialActivity extends BaseActivity implements View.OnClickListener {

    private TextView _titleTxt;
    private TextView _cityTxt;

    private ScrollListView _scrollListView;
    /**
     * This is the same list instance the adapter reads, so it is changed in place with
     * clear/addAll and never reassigned; a new list would cut the adapter off from the data.
     */
    private List<SocialPersonData> _listData = new ArrayList<SocialPersonData>();
    private CitySocialListAdapter _listAdapter;

    /**
     * Last successful location fix. It is null until a fix arrives and is cleared again on every
     * locate() call.
     */
    private VLocation _currentLocation;
    /**
     * Server code for the selected city. While it is null or empty, refreshListPerson returns
     * without a request and refresh() falls back to a code lookup.
     */
    private String _currentCityCode;
    /**
     * Selected city name. It is compared with the located city to decide whether coordinates and
     * the track value go into the list request.
     */
    private String _currentCityName;

    private View _locatedView;//定位相关界面
    private PageDataTipsViewBusiness _pageDataTipsViewBusiness;
    private SharePopupWindow _popWindow;

    /**
     * Value read from each list response and sent back on later refresh-button requests, but only
     * while the selected city is the located one.
     */
    private String _track = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_social_main);
        initView();

        // Runs after initView because the loading, error and located views it toggles must already
        // exist.
        locate();

        //邀请窗口
        _popWindow = new SharePopupWindow(this, null, "1", "v190_city_girl");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to the share popup first, whatever the request code.
        _popWindow.qzoneCallBack(requestCode, resultCode, data);
        // Request code 0 is the one selectedCity() uses to launch the city picker.
        if (requestCode == 0) {
            if (RESULT_OK == resultCode
                    && null != data) {
                String code = data
                        .getStringExtra("code");
                String city = data
                        .getStringExtra("city");

                // Both extras are required; a result missing either one is ignored and the current
                // city stays selected.
                if (null != code && null != city) {
                    changeCity(code, city);
                }
            }
        }
    }

    private void initView() {
        initTitle();
        initListView();
        initBgTips();

        _locatedView = findViewById(R.id.city_social_located_view);
    }


    private void initTitle() {

        ImageButton leftBtn = (ImageButton) findViewById(R.id.city_social_title_back);
        ImageButton rightBtn = (ImageButton) findViewById(R.id.city_social_title_refresh_button);
        rightBtn.setImageResource(R.drawable.city_social_invite);

        _titleTxt = (TextView) findViewById(R.id.city_social_title_text);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        findViewById(R.id.city_social_title_tag).setOnClickListener(this);
        _titleTxt.setOnClickListener(this);

        // Placeholder shown until a city is known. setTitleCityTxt hides this view and shows the
        // separate _cityTxt view instead.
        _titleTxt.setText("未定位");
        _titleTxt.setVisibility(View.VISIBLE);

        _cityTxt = (TextView) findViewById(R.id.city_social_title_city);
        _cityTxt.setVisibility(View.GONE);
        _cityTxt.setOnClickListener(this);
    }

    private void setTitleCityTxt(String text) {
        _titleTxt.setVisibility(View.GONE);
        _cityTxt.setVisibility(View.VISIBLE);
        _cityTxt.setText(text);
    }

    private void initListView() {

        _scrollListView = (ScrollListView) findViewById(R.id.city_social_listview);
        _scrollListView.disableFoot(false);
        _scrollListView.disableHead(false);
        initListViewAdapter();

        _scrollListView.getRefreshableView().setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                        // The click position is used directly as the index into _listData, the
                        // list the adapter renders.
                        SocialPersonData data = _listData.get(i);
                        goPerson(data);
                    }
                });
    }

    private void goPerson(SocialPersonData data) {

        ActivityJump.startActivityToZoneMain(this, data.getUserId(), 8,
                data.getUserStatus());
    }

    private void initBgTips() {
        View view = findViewById(R.id.city_social_tips);

        try {
            // A failure here is only printed, and the field then stays null.
            _pageDataTipsViewBusiness = new PageDataTipsViewBusiness(view);
        } catch (Exception e) {
            e.printStackTrace();
        }

        getImageView(R.drawable.city_social_null_img).setPadding(0, 15, 0, 0);

        // These are the initial tip texts; showLoadError and showLoadNull set their own error and
        // empty-state texts and actions later.
        _pageDataTipsViewBusiness.setActionTips(getString(R.string.city_social_null_tips1));
        _pageDataTipsViewBusiness.setNullTips1(getString(R.string.city_social_null_tips3));
        _pageDataTipsViewBusiness.setNullTips(getString(R.string.city_social_null_tips2));
    }

    private ImageView getImageView(int resId) {
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(resId);
        return imageView;
    }

    private void initListViewAdapter() {
        // At onCreate _currentLocation is still null; setCurrentLocation later pushes the fix into
        // this adapter.
        _listAdapter = new CitySocialListAdapter(this, _listData, _currentLocation);
        _scrollListView.getRefreshableView().setAdapter(_listAdapter);
    }

    //开始定位
    private void locate() {

        LocationManager locationManager = LocationManager.getInstance();
        locationManager.init(this);

        // Clearing both values makes a retry start from scratch. While both are null, refresh()
        // does nothing until a new fix arrives.
        _currentCityCode = null;
        _currentLocation = null;

        VLocation lastLocation = locationManager.getLastLocation();
        // A cached successful fix is used at once, without a new location request or a loading
        // state.
        if (null != lastLocation && lastLocation.isSucc()) {
            locateSucc(lastLocation);
        } else {
            showLoading();

            locationManager.locate(new LocationManager.CallBack() {

                public void onSucc(VLocation location) {

                    // Locating is asynchronous; if the activity is finishing by the time the fix
                    // arrives, the fix is dropped.
                    if (null == CitySocialActivity.this || CitySocialActivity.this.isFinishing()) {
                        return;
                    }

                    locateSucc(location);
                }

                public void onFail() {
                    locateFail();
                }
            });
        }
    }

    private void locateSucc(VLocation location) {
        // A location object that exists but reports failure is treated the same as no location.
        if (null == location || !location.isSucc()) {
            locateFail();
        } else {

            setCurrentLocation(location);

            // The name is stored before the code lookup so that refreshListPerson can compare it
            // with the location's city.
            _currentCityName = location.getCity();
            getCityCode(location.getCity());
        }
    }

    private void setCurrentLocation(VLocation location) {
        _currentLocation = location;

        if (null == _listAdapter) {
            initListViewAdapter();
        } else {
            _listAdapter.setCurrentLocation(location);
            _listAdapter.notifyDataSetChanged();
        }
    }


    private void locateFail() {

        // Failure replaces the tips panel with the located view and its retry button.
        hideLoading();
        if (_pageDataTipsViewBusiness != null) {
            _pageDataTipsViewBusiness.hide();
        }

        AutoScaleImageView locatedImg = (AutoScaleImageView) findViewById(R.id.city_social_located_img);
        TextView tips1Txt = (TextView) findViewById(R.id.city_social_located_tips1_txt);
        TextView tips2Txt = (TextView) findViewById(R.id.city_social_located_tips2_txt);
        Button locatedBtn = (Button) findViewById(R.id.city_social_located_btn);

        locatedBtn.setText("重新定位");
        _locatedView.setVisibility(View.VISIBLE);
        locatedImg.setImageDrawable(getResources().getDrawable(R.drawable.city_rec_img));
        tips1Txt.setText(R.string.city_locate_fail_syb);
        tips2Txt.setText(R.string.city_locate_fail_sy2);
        // Retrying reruns the whole locate(), which clears the code and location again first.
        locatedBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                locate();
            }
        });
    }

    //获得城市相关的code
    private void getCityCode(final String cityName) {

        // An empty city name only stops the loading state; no error panel is shown.
        if (null == cityName || cityName.length() <= 0) {
            hideLoading();
            return;
        }

        // When offline, the error panel is shown so its action can retry through refresh().
        if (!NetUtil.isConnected(this)) {
            Tip.show(this, R.string.network_error_txt2);
            hideLoading();
            showLoadError();
        } else {

            showLoading();
            HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {

                public void onSuccess(Object obj) {

                    if (null == CitySocialActivity.this || CitySocialActivity.this.isFinishing()) {
                        return;
                    }

                    // The title switches to the city name only after the code arrives, so a failed
                    // lookup leaves the placeholder title.
                    setTitleCityTxt(cityName);
                    // obj is the String that doParse below returns.
                    _currentCityCode = (String) obj;
                    refreshListPerson(false);
                }

                public void onError(int errorCode) {

                    if (null == CitySocialActivity.this || CitySocialActivity.this.isFinishing()) {
                        return;
                    }

                    // The code is cleared so that a retry through refresh() redoes the lookup from
                    // the location instead of using an old code.
                    _currentCityCode = null;

                    hideLoading();
                    showLoadError();
                }

                public Object doParse(JSONObject root) throws JSONException {

                    // Expects the response shape {"data": {"code": ...}}; getJSONObject and
                    // getString throw JSONException when either key is missing.
                    JSONObject dataJson = root.getJSONObject("data");
                    String code = dataJson.getString("code");
                    return code;
                }

            };

            GmsDataMaker maker = new GmsDataMaker();
            maker.getCityCode(this, cityName, listener);
        }
    }

    /**
     * A city chosen in the picker comes with its code, so the list is fetched directly without a
     * lookup. When offline, city, name and code all stay unchanged.
     */
    private void changeCity(String code, String city) {

        if (!NetUtil.isConnected(this)) {
            Tip.show(this, R.string.network_error_txt2);
            hideLoading();
        } else {

            setTitleCityTxt(city);
            _currentCityName = city;
            _currentCityCode = code;
            refreshListPerson(false);
        }
    }

    private void selectedCity() {

        if (!NetUtil.isConnected(this)) {
            Tip.show(this, R.string.network_error_txt2);
            hideLoading();
        } else {
            Intent intent = new Intent(this, LocationChangeActivity.class);
            // Request code 0 is what onActivityResult checks for.
            startActivityForResult(intent, 0);
            overridePendingTransition(R.anim.scale_push_bottom_in, R.anim.scale_hold);
        }
    }

    private void refresh() {

        // Retry order: refetch the list when a code exists, otherwise redo the code lookup from
        // the last fix. With neither, nothing happens.
        if (null != _currentCityCode && _currentCityCode.length() > 0) {
            refreshListPerson(false);
        } else if (null != this._currentLocation) {
            getCityCode(this._currentLocation.getCity());
        }
    }

    //获取同城用户列表
    private void refreshListPerson(final boolean isTrack) {

        // Guard: without a city code there is nothing to query, so only the loading state is
        // cleared.
        if (null == _currentCityCode || _currentCityCode.length() <= 0) {
            hideLoading();
            return;
        }

        if (!NetUtil.isConnected(this)) {
            Tip.show(this, R.string.network_error_txt2);
            hideLoading();
        } else {
            showLoading();

            Map<String, String> params = new HashMap<String, String>();
            // Each request sends the account's pauth and auth values.
            LoginBusiness loginBusiness = new LoginBusiness(this);

            params.put("pauth", loginBusiness.getAccount().getPauth());
            params.put("auth", loginBusiness.getAccount().getAuth());

            // Coordinates are sent only for the located city. Example: located in city A but city
            // B picked in the picker → the request carries only city, cityCode and auth, with no
            // lng, lat or track. _currentCityName is non-null here because every path that sets
            // the code sets the name first.
            if (null != _currentLocation && _currentLocation.isSucc()
                    && _currentCityName.equals(_currentLocation.getCity())) {
                //定位坐标
                params.put("lng", _currentLocation.getLon() + "");
                params.put("lat", _currentLocation.getLat() + "");

                //带上上次返回的track
                if (isTrack && _track != null) {
                    params.put("track", _track);
                }
            }

            params.put("city", _currentCityName);
            params.put("cityCode", _currentCityCode);


            HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {

                public void onSuccess(Object obj) {

                    if (null == CitySocialActivity.this || CitySocialActivity.this.isFinishing()) {
                        return;
                    }

                    hideLoading();

                    // A null result from doParse is shown as a load error, not as an empty list.
                    if (null == obj) {
                        refreshDataAndShow(null);
                    } else {
                        List<SocialPersonData> list = (List<SocialPersonData>) obj;
                        refreshDataAndShow(list);

                        // Only refresh-button requests scroll the list back to the top after new
                        // data arrives.
                        if (isTrack == true) {
                            listviewToTop();
                        }
                    }
                }

                public void onError(int errorCode) {

                    if (null == CitySocialActivity.this || CitySocialActivity.this.isFinishing()) {
                        return;
                    }

                    hideLoading();
                    showLoadError();
                    Tip.show(CitySocialActivity.this, R.string.get_data_fail_txt);
                }

                public Object doParse(JSONObject root) throws JSONException {
                    // getJSONArray throws when "data" is missing instead of returning null.
                    JSONArray dataArray = root.getJSONArray("data");
                    if (null != dataArray) {
                        List<SocialPersonData> listData = new ArrayList<SocialPersonData>();
                        for (int i = 0; i < dataArray.length(); i++) {

                            JSONObject data = dataArray.getJSONObject(i);

                            SocialPersonData mSocialPersonData = new SocialPersonData();
                            // getString and getInt throw when a key is absent, so one user without
                            // userid, usericon, age, about, isBusiness or level fails the whole
                            // response. The opt* reads fall back to defaults instead.
                            mSocialPersonData.setUserId(data.getString("userid"));
                            mSocialPersonData.setUserIcon(data.getString("usericon"));

                            String name = JsonUtil.getString(data, "username");
                            String remark = JsonUtil.getString(data, "remark");
                            // A non-empty remark replaces the username as the displayed name.
                            if (!TextUtils.isEmpty(remark)) {
                                name = remark;
                            }
                            mSocialPersonData.setUserName(name);

                            mSocialPersonData.setAge(data.getInt("age"));
                            mSocialPersonData.setSign(data.getString("about"));
                            mSocialPersonData.setBusiness(data.getString("isBusiness"));
                            mSocialPersonData.setLevel(data.getInt("level"));
                            mSocialPersonData.setUserStatus(data.optInt("homeStatus", 0));

                            JSONObject loc = data.optJSONObject("loc");
                            if (null != loc) {
                                // Missing coordinates inside loc default to 360. When loc is
                                // absent, the lat/lon setters are not called at all.
                                mSocialPersonData.setLat(loc.optDouble("lat", 360));
                                mSocialPersonData.setLon(loc.optDouble("lng", 360));
                            }
                            mSocialPersonData.setAddress(data.optString("addr", ""));

                            mSocialPersonData.setBirth(JsonUtil.getString(data, "birth"));
                            boolean isOnline = JsonUtil.getBoolean(data, "isOnline");
                            mSocialPersonData.setOnline(isOnline);

                            // Each user must carry status, labels and interests arrays, even if
                            // they are empty; a missing one throws and fails the parse.
                            List<LabelEntity> stateList = parseLabelList(data
                                    .getJSONArray("status"));
                            List<LabelEntity> identityList = parseLabelList(data
                                    .getJSONArray("labels"));
                            List<LabelEntity> interestedList = parseLabelList(data
                                    .getJSONArray("interests"));

                            mSocialPersonData.setStateLabels(stateList);
                            mSocialPersonData.setIdentityLabels(identityList);
                            mSocialPersonData.setInterestedLabels(interestedList);
                            listData.add(mSocialPersonData);
                        }

                        //从root中读取track
                        _track = root.getString("track");
                        return listData;
                    } else {

                        return null;
                    }
                }
            };

            HttpRequestHelper helper = new HttpRequestHelper(this, listener);
            helper.startGetting("/mobi/v6/lbs/nearby_user.json", params);
        }
    }

    /**
     * Turns each element into a LabelEntity in array order; an empty array yields an empty list.
     */
    private List<LabelEntity> parseLabelList(JSONArray array) throws JSONException {
        List<LabelEntity> result = new ArrayList<LabelEntity>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject labelJson = array.getJSONObject(i);
            LabelEntity labelData = LabelEntity.parseToLabelEntity(labelJson);
            result.add(labelData);
        }
        return result;
    }

    private void refreshDataAndShow(List<SocialPersonData> list) {

        // Three outcomes: null gives the error panel, an empty list gives the empty panel (both
        // clear the old rows), and otherwise the rows are replaced.
        if (null == list) {
            showLoadError();
        } else if (list.size() <= 0) {
            showLoadNull();
        } else {
            _pageDataTipsViewBusiness.hide();

            _listData.clear();
            _listData.addAll(list);
            _listAdapter.notifyDataSetInvalidated();
        }
    }

    private void showLoading() {

        // Hides the located-retry view so it does not overlap the loading indicator.
        _locatedView.setVisibility(View.GONE);
        _pageDataTipsViewBusiness.showLoading();
    }

    private void hideLoading() {

        _pageDataTipsViewBusiness.hide();
    }

    private void showLoadError() {

        // Old rows are cleared so stale users are not shown behind the error panel.
        _listData.clear();
        _listAdapter.notifyDataSetChanged();

        if (_pageDataTipsViewBusiness != null) {
            _locatedView.setVisibility(View.GONE);
            _pageDataTipsViewBusiness.setErrorActionTips(getString(R.string.city_social_error_tips1));
            _pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {

                public void onAction() {
                    refresh();
                }
            });
            _pageDataTipsViewBusiness.setErrorTips(getString(R.string.city_social_error_tips2));
            _pageDataTipsViewBusiness.showError();
        }
    }

    private void showLoadNull() {

        _listData.clear();
        _listAdapter.notifyDataSetChanged();

        if (_pageDataTipsViewBusiness != null) {
            _locatedView.setVisibility(View.GONE);

            // The invite action is offered only when the title city matches the located city, i.e.
            // nobody nearby in your own city. For any other city the action opens the city picker.
            // _cityTxt holds the text set by setTitleCityTxt.
            if (null != _currentLocation
                    && _currentLocation.getCity().equals(_cityTxt.getText().toString())) {
                _pageDataTipsViewBusiness.setNullActionTips(getString(R.string.city_social_null_tips1));
                _pageDataTipsViewBusiness.setNullActionCallback(new PageDataTipsViewBusiness.CallBack() {

                    public void onAction() {
                        invitFriend();
                    }
                });
                _pageDataTipsViewBusiness.showNull();
            } else {
                _pageDataTipsViewBusiness.setNullActionTips(getString(R.string.city_social_null_tips4));
                _pageDataTipsViewBusiness.setNullActionCallback(new PageDataTipsViewBusiness.CallBack() {

                    public void onAction() {
                        selectedCity();
                    }
                });
                _pageDataTipsViewBusiness.showNull();
            }
        }
    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first closes a visible share popup; only when it is hidden does Back reach the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && _popWindow.isVisible()) {
            _popWindow.dismissPopWindow();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void invitFriend() {
        _popWindow.showPopWindow();
        _popWindow.setFocusable();
    }

    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.city_social_title_back:
                finish();
                break;
            case R.id.city_social_title_text:
                selectedCity();
                break;
            case R.id.city_social_title_city:
                selectedCity();
                break;
            case R.id.city_social_title_refresh_button:
                // The refresh button sends the stored track and scrolls to the top on success.
                refreshListPerson(true);
                break;
            case R.id.city_social_title_tag:
                moveToTop();
                break;
        }
    }

    /**
     * Time of the last tap on the title tag, used to detect a double tap.
     */
    private long beforeClickTime = 0;
    private void moveToTop() {
        long cur = System.currentTimeMillis();
        // Two taps within 350 ms scroll to the top. Example: taps at 1000 and 1200 ms → 200 ≤ 350,
        // so the list scrolls; taps at 1000 and 1400 ms → 400 > 350, so the second tap only
        // records its time. A scroll does not update the stored time, so a third quick tap scrolls
        // again.
        if (cur - beforeClickTime > 350) {
            beforeClickTime = cur;
        } else {
            listviewToTop();
        }
    }

    private void listviewToTop() {
        if (null != _scrollListView) {
            GmqUtil.listviewScrollToTop(_scrollListView.getRefreshableView());
        }
    }
}
