/*
 * Shows a list of users for one city, starting from the device's located city. onCreate builds the
 * views and then calls locate(); a good fix goes through getCityCode(), which resolves the city
 * name to a code, and then refreshListPerson() fetches the users. The fetched entries become
 * render entities in the list behind the adapter. _currentLocation, _currentCityCode,
 * _currentCityName and _track are shared by these steps and decide which request parameters are
 * sent. Picking another city opens LocationChangeActivity with request code 0, and
 * onActivityResult feeds the choice to changeCity(). PageDataTipsViewBusiness switches between the
 * loading, error and empty views.
 */
package com.obrabex.apps.guimiquan.homeinfo.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.adapter.CommonBaseAdapter;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.homeinfo.social.model.LocateModel;
import com.obrabex.apps.guimiquan.homeinfo.social.view.SocialPersonRenderEntity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.locationChange.LocationChangeActivity;
import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.view.AutoScaleImageView;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.location.VLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CitySocialActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in onCreate after the views. When its board is open, onKeyDown closes the board
     * instead of letting the back key act.
     */
    private ShareController _shareController;

    private ScrollListView _scrollListView;
    /**
     * Only ever cleared and refilled, never reassigned; each change is followed by
     * notifyDataSetChanged on the adapter built from it.
     */
    private List<SocialPersonRenderEntity> _renderEntityList = new ArrayList<>();
    private CommonBaseAdapter _commonBaseAdapter = new CommonBaseAdapter<>(_renderEntityList);

    private View _locatedView;
    private PageDataTipsViewBusiness _pageDataTipsViewBusiness;
    private TextView _titleTxt;
    private TextView _cityTxt;

    /**
     * Holds the "track" string from the last parsed response. It is sent back only on refreshes
     * with isTrack set, which the right title button starts.
     */
    private String _track = "";

    /**
     * Null while a location request is pending or after it fails. Non-null only for a successful
     * fix.
     */
    private VLocation _currentLocation;
    /**
     * Non-empty only once a code has been resolved or picked; refreshListPerson() does nothing
     * without it.
     */
    private String _currentCityCode;
    private String _currentCityName;

    /**
     * Time of the last title tap that started a double-click window, used by moveToTop().
     */
    private long beforeClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_city);
        // initView must run before locate(), because locate() calls showLoading(), which uses
        // _locatedView and _pageDataTipsViewBusiness.
        initView();
        locate();

        initShare();
    }

    private void initShare() {
        _shareController = new ShareController(this, "v190_city_girl");
        _shareController.setShareType(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
         
        // Request code 0 is the one selectedCity() passes to startActivityForResult.
        if(requestCode == 0) {
            if(Activity.RESULT_OK == resultCode) {
                if(null != data) {
                    String cityCode = data.getStringExtra("code");
                    String cityName = data.getStringExtra("city");
                    // Both extras must be present; a result missing either one leaves the current
                    // city as it was.
                    if(null != cityCode && null != cityName) {
                        changeCity(cityCode, cityName);
                    }
                }
            }
        }
    }

    private void initView() {
        initTitle();
        initListView();
        initBgTips();
        _locatedView = findViewById(R.id.social_city_tip_layout);
    }

    private void initTitle() {
        ImageButton leftBtn = (ImageButton)findViewById(R.id.title_left_btn);
        ImageButton rightBtn = (ImageButton)findViewById(R.id.title_right_btn);
        rightBtn.setImageResource(R.drawable.social_person_city_share);

        _titleTxt = (TextView)findViewById(R.id.title_str);

        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        findViewById(R.id.title).setOnClickListener(this);
        _titleTxt.setOnClickListener(this);

        // Placeholder title until a city is known; setTitleCityTxt() hides it and shows _cityTxt.
        _titleTxt.setText("未定位");
        _titleTxt.setVisibility(View.VISIBLE);

        _cityTxt = (TextView)findViewById(R.id.title_city_str);
        _cityTxt.setVisibility(View.GONE);
        _cityTxt.setOnClickListener(this);
    }

    /**
     * showLoadNull() compares _cityTxt's text with the located city, so this label must hold the
     * exact city name.
     */
    private void setTitleCityTxt(String city) {
        _titleTxt.setVisibility(View.GONE);
        _cityTxt.setVisibility(View.VISIBLE);
        _cityTxt.setText(city);
    }

    private void initListView() {
        _scrollListView = (ScrollListView)findViewById(R.id.city_social_listView);
        _scrollListView.disableFoot(false);
        _scrollListView.disableHead(false);
        initListViewAdapter();
    }

    private void initBgTips() {
        View view = findViewById(R.id.pageDataTipsLayout);
        try {
            _pageDataTipsViewBusiness = new PageDataTipsViewBusiness(view);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ImageView headImageView = getImageView(R.drawable.social_city_tips_people);
        headImageView.setPadding(0, 15, 0, 0);
        _pageDataTipsViewBusiness.setActionTips(getString(R.string.social_city_tip_action));
        _pageDataTipsViewBusiness.setNullTips1(getString(R.string.social_city_tip_nearly_null));
        _pageDataTipsViewBusiness.setNullTips(getString(R.string.social_city_tip_null));
    }

    private ImageView getImageView(int res){
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(res);
        return imageView;
    }

    private void initListViewAdapter() {
        ListView list = _scrollListView.getRefreshableView();
        list.setAdapter(_commonBaseAdapter);
    }

    private void locate() {
        // Clears the old city and fix first. While locating, refresh() and refreshListPerson()
        // then find no code and do nothing.
        _currentCityCode = null;
        _currentLocation = null;
        showLoading();
        LocateModel.locate(this.getApplicationContext(), new LocateModel.LocateCallback() {
            @Override
            public void onSucc(VLocation vlocation) {
                // Callback may arrive after the screen closes; skip updating views then.
                if(isFinishing()) {
                    return;
                }
                locateSucc(vlocation);
            }

            @Override
            public void onFail() {
                locateFail();
            }
            
        });
    }
    
    private void locateSucc(VLocation vlocation) {
        // A null location or one whose isSucc() is false is treated exactly like a failed locate.
        if(null != vlocation && vlocation.isSucc()) {
            _currentLocation = vlocation;
            _currentCityName = _currentLocation.getCity();
            getCityCode(_currentLocation.getCity());
        } else {
            locateFail();
        }
    }
    
    private void locateFail() {
        // Shows the "not located" panel with a retry button. Each failure sets a new listener that
        // restarts locate().
        hideLoading();
        
        if(null != _pageDataTipsViewBusiness) {
            _pageDataTipsViewBusiness.hide();
        }
        
        AutoScaleImageView imageView = (AutoScaleImageView)findViewById(R.id.social_city_bg_tips_img);
        TextView locatedTipsText1 = (TextView)findViewById(R.id.social_city_located_tips_txt);
        TextView locatedTipsText2 = (TextView)findViewById(R.id.social_city_located_tips2_txt);
        Button btn = (Button)findViewById(R.id.social_city_located_btn);
        btn.setText("重新定位");
        
        _locatedView.setVisibility(View.VISIBLE);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.social_city_having_not_located));
        locatedTipsText1.setText(R.string.social_city_locate_fail1);
        locatedTipsText2.setText(R.string.social_city_locate_fail2);
        
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                locate();
            }
        });
    }

    private void getCityCode(final String cityName) {
        // An empty city name only hides the loading view; no error view or retry is shown.
        if(null == cityName || cityName .length() <= 0) {
            hideLoading();
            return;
        }
        // Offline: a toast plus the error view, whose action calls refresh() to retry.
        if(!NetUtil.isConnected(this)) {
            Tip.show(this, R.string.net_error);
            hideLoading();
            showLoadError();
            return;
        }
        showLoading();
        LocateModel.requestCityCode(this.getApplicationContext(), cityName, new LocateModel.OnGetCityCodeCallback() {
            @Override
            public void onSucc(String cityCode) {
                if(isFinishing()) {
                    return;
                }
                // The title changes only after the code resolves. The first list load is then sent
                // without the track value.
                setTitleCityTxt(cityName);
                _currentCityCode = cityCode;
                refreshListPerson(false);
            }

            @Override
            public void onFail() {
                if(isFinishing()) {
                    return;
                }
                _currentCityCode = null;
                hideLoading();
                showLoadError();
            }
            
        });
    }

    private void changeCity(String code, String city) {
        // Offline: the picked city is dropped and the previous city and code stay in place.
        if(!NetUtil.isConnected(this)) {
            Tip.show(this, R.string.net_error);
            hideLoading();
            return;
        }
        setTitleCityTxt(city);
        // 存储
        _currentCityName = city;
        _currentCityCode = code;

        refreshListPerson(false);
    }

    private void selectedCity() {
        if(!NetUtil.isConnected(this)) {
            Tip.show(this, R.string.net_error);
            hideLoading();
            return;
        }

        Intent intent = new Intent(this, LocationChangeActivity.class);
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.modal_up, R.anim.modal_stay);
    }

    private void refresh() {
        // With no code, the code is resolved again from the located city. With no fix either,
        // nothing happens.
        if(null == _currentCityCode || _currentCityCode.length() <= 0) {
            if(null != _currentLocation) {
                getCityCode(_currentLocation.getCity());
            }
        } else {
            refreshListPerson(false);
        }
    }

    private void refreshListPerson(final boolean isTrack) {
        // Needs a city code; without one it only hides the loading view.
        if(null == _currentCityCode || _currentCityCode.length() <= 0) {
            hideLoading();
            return;
        }
        if(!NetUtil.isConnected(this)) {
            Tip.show(this, R.string.net_error);
            hideLoading();
            return;
        }
        showLoading();
        String url = "/mobi/v6/lbs/nearby_user.json";
        Map<String, String> params = new HashMap<>();
        LoginBusiness loginBusiness = LoginBusiness.getInstance();
        params.put("pauth", loginBusiness.getAccount().getPauth());
        params.put("auth", loginBusiness.getAccount().getAuth());
        // Coordinates go out only when the listed city is the located one. Example: located in
        // city A but showing city B picked by hand, the request carries just city and cityCode,
        // with no lng, lat or track.
        if(null != _currentLocation && _currentLocation.isSucc() && _currentCityName.equals(_currentLocation.getCity())) {
            params.put("lng", _currentLocation.getLon() + "");
            params.put("lat", _currentLocation.getLat() + "");
            if(isTrack && null != _track)
                params.put("track", _track);
        }
        params.put("city", _currentCityName);
        params.put("cityCode", _currentCityCode);

        new HttpRequestHelper(this, new HttpRequestHelper.Callback() {
            @Override
            public void onSuccess(Object obj) {
                if(isFinishing()) {
                    return;
                }
                hideLoading();
                // A null parse result leads to refreshDataAndShow(null), which shows the error
                // view.
                if(null == obj) {
                    refreshDataAndShow(null);
                } else {
                    @SuppressWarnings("unchecked")
                    List<SocialPersonData> list = (List<SocialPersonData>)obj;
                    refreshDataAndShow(list);

                    // After a track refresh the list jumps back to the first row.
                    if(isTrack) {
                        listviewToTop();
                    }
                }
            }
            @Override
            public void onError(int state) {
                if(null == CitySocialActivity.this || isFinishing()) {
                    return;
                }
                hideLoading();
                showLoadError();
                Tip.show(CitySocialActivity.this, R.string.fav_fail);
            }
            @Override
            public Object doParse(JSONObject resultJson) throws JSONException {
                // getJSONArray and getString throw JSONException when "data" or "track" is
                // missing. _track is replaced only after the list has parsed.
                JSONArray array = resultJson.getJSONArray("data");
                List<SocialPersonData> list = SocialPersonData.parseSocialPersonList(array);
                if(null == list) {
                    return null;
                }
                _track = resultJson.getString("track");
                return list;
            }
        }).startGetting(url, params);
    }

    private void refreshDataAndShow(List<SocialPersonData> list) {
        // null means failure and shows the error view; an empty list shows the empty view;
        // otherwise the old rows are replaced with the new ones.
        if(null == list) {
            showLoadError();
            return ;
        }

        if(list.size() <= 0) {
            showLoadNull();
            return ;
        }
        _pageDataTipsViewBusiness.hide();

        _renderEntityList.clear();

        convertToRenderList(list);

        _commonBaseAdapter.notifyDataSetChanged();
    }

    private void convertToRenderList(List<SocialPersonData> list) {
        for(SocialPersonData data : list) {
            SocialPersonRenderEntity renderEntity = new SocialPersonRenderEntity(data);
            renderEntity.setOnItemClickListener(new SocialPersonRenderEntity.OnItemClickListener() {
                @Override
                public void onItemClick(SocialPersonRenderEntity entity) {
                    // Each row opens that user's zone screen, passing source value 8 and the row's
                    // user status.
                    ZoneActivity.startActivityToZoneMain(CitySocialActivity.this, entity.getUserId(), 8, entity.getUserStatus());
                }
            });
            _renderEntityList.add(renderEntity);
            // Every entity gets the same current location, which is null when the city was picked
            // without a fix.
            renderEntity.setCurrentLocation(_currentLocation);
        }
    }

    private void showLoading() {
        // Loading hides the "not located" panel so the two views never show together.
        _locatedView.setVisibility(View.GONE);
        _pageDataTipsViewBusiness.showLoading();
    }

    private void hideLoading() {
        _pageDataTipsViewBusiness.hide();
    }

    private void showLoadError() {
        // Rows are cleared before the error view is shown, so entries from an earlier city don't
        // stay under it.
        _renderEntityList.clear();
        _commonBaseAdapter.notifyDataSetChanged();

        if(null == _pageDataTipsViewBusiness) {
            return;
        }
        _locatedView.setVisibility(View.GONE);
        _pageDataTipsViewBusiness.setErrorActionTips(getString(R.string.social_city_info_load_error_action));
        _pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
            @Override
            public void onAction() {
                refresh();
            }
        });
        _pageDataTipsViewBusiness.setErrorTips(getString(R.string.social_city_info_load_error));
        _pageDataTipsViewBusiness.showError();
    }

    private void showLoadNull() {
        _renderEntityList.clear();
        _commonBaseAdapter.notifyDataSetChanged();

        if(null == _pageDataTipsViewBusiness) {
            return;
        }
        _locatedView.setVisibility(View.GONE);

        // The empty view has two actions. If the listed city is the located one, it offers
        // inviting friends through the share board; otherwise it offers picking another city.
        if(null != _currentLocation && _currentLocation.getCity().equals(_cityTxt.getText().toString())) {
            _pageDataTipsViewBusiness.setNullActionTips(getString(R.string.social_city_tip_action));
            _pageDataTipsViewBusiness.setNullActionCallback(new PageDataTipsViewBusiness.CallBack() {
                @Override
                public void onAction() {
                    inviteFriend();
                }
            });
            _pageDataTipsViewBusiness.showNull();
        } else {
            _pageDataTipsViewBusiness.setNullActionTips(getString(R.string.social_city_tip_nearly_action));
            _pageDataTipsViewBusiness.setNullActionCallback(new PageDataTipsViewBusiness.CallBack() {
                @Override
                public void onAction() {
                    selectedCity();
                }
            });
            _pageDataTipsViewBusiness.showNull();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(_shareController != null && _shareController.isShareBoardShow()) {
                _shareController.dismissShareBoard();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void inviteFriend() {
        _shareController.showShareBoard();
    }
    

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left_btn:
                finish();
                break;

            // The right title button reloads with track, and on success the list scrolls to the
            // top.
            case R.id.title_right_btn:
                refreshListPerson(true);
                break;

            case R.id.title_str:
            case R.id.title_city_str:
                selectedCity();
                break;

            case R.id.title:
                moveToTop();
                break;

            default:
                break;
        }
    }

    // Scrolls the list to the top on a double click of the title bar
    private void moveToTop() {
        // A tap later than DOUBLE_CLICK_TIME after the stored time only starts a new window. A tap
        // inside it scrolls. The stored time isn't updated on a scroll, so a third quick tap at
        // t+2d still scrolls, as long as 2d stays within the window.
        long afterClickTime = System.currentTimeMillis();
        if(afterClickTime - beforeClickTime > GmqConst.DOUBLE_CLICK_TIME) {
            beforeClickTime = afterClickTime;
            return;
        } else {
            listviewToTop();
        }
    }
    
    private void listviewToTop() {
        if (_scrollListView != null) {
            ListView listView = _scrollListView.getRefreshableView();
            GmqUtil.listviewScrollToTop(listView);
        }
    }
}
