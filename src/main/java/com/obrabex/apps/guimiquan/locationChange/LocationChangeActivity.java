/*
 * Shows a grouped, selectable list of cities and returns the chosen city name and code to the
 * caller as the activity result. The cities come from a JSON asset that ships with the app. After
 * the list is set up, LocationChangeLogic checks the cached location. Its callbacks remove the
 * loading header and put a current-location row at index 0 of both the label list and the row
 * list. If that row is the failure placeholder, tapping it removes the row and starts a network
 * locate, which adds a new row the same way. Picking any other row stores its code and city and
 * finishes.
 */
package com.obrabex.apps.guimiquan.locationChange;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.util.StatusBarUtil;
import com.obrabex.libs.changeLocation.ChangeLocationData;
import com.obrabex.libs.changeLocation.SupChangeLocationActivity;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationChangeActivity extends SupChangeLocationActivity implements View.OnClickListener {

    private static final String TAG = LocationChangeActivity.class.getSimpleName();

    private ListView        _listView   = null;
    private ImageButton     _back       = null;
    private ImageView       _loading    = null;
    private View            _headView   = null;

    /**
     * _code and _city stay null until a list row is picked, so leaving by the back button returns
     * null extras from finish().
     */
    private String          _code               = null;
    private String          _city               = null;
    /**
     * Tells itemClick whether row 0 is the retry placeholder (true) or a resolved current city
     * (false).
     */
    private boolean         _isFail             = true;
    /**
     * Group labels, kept in step with _CLDataList, where each row is tagged with one of these
     * labels; the location entry is always inserted at, and removed from, index 0 of both lists.
     */
    private List<String>    _letters            = null;

    private List<ChangeLocationData> _CLDataList = null;
    private LocationChangeLogic _logic  = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_change_layout);

        _logic  = new LocationChangeLogic(this);
        initView();
        StatusBarUtil.setColor(this, getResources()
                .getColor(R.color.statusBar_bg_withTitle));
    }
    private void initView(){
        
        _listView   = (ListView)findViewById(R.id.location_change_listView);
        LinearLayout titleView  = (LinearLayout)findViewById(R.id.location_change_title);
        _back   = (ImageButton)findViewById(R.id.location_change_back);
        _back.setOnClickListener(this);

        initResId(R.layout.change_location_title, R.id.location_change_title_textview,
                R.layout.change_location_letter_top, R.id.location_change_title_top, 
                _listView, titleView);
        setColor(getResources().getColor(R.color.font_color_normal), getResources().getColor(R.color.bg_ralright));
        // setData has to run before initData because it fills both lists from the asset.
        setData();
        
        if(_letters == null || _CLDataList == null){
            finish();
            return ;
        }
        initData(_letters, _CLDataList, this);
        
        // The lookup starts only after initData, because both of its callbacks prepend to the
        // lists and then call updateData.
        getLocationDataByLocal();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseActivity.showGuestureDialog(this);
    }

    private void getLocationDataByLocal(){
        _logic.getLocalLocationData(new LocationChangeLogic.GetLocationCallBack() {
            
            @Override
            public void onSucc(ChangeLocationData data) {
                SwitchLogger.d(TAG, "get location by local succ");
                addSuccView(data);
            }
            
            @Override
            public void onFail() {
                SwitchLogger.d(TAG, "get location by local fail");
                _listView.removeHeaderView(_headView);
                addFailView();
            }
        });
    }
    
    private void getLocationDataByNet(){
        
        _logic.getLocation(new LocationChangeLogic.GetLocationCallBack() {
            
            @Override
            public void onSucc(ChangeLocationData data) {
                SwitchLogger.d(TAG, "get location by net succ");
                addSuccView(data);
            }
            
            @Override
            public void onFail() {
                
                SwitchLogger.d(TAG, "get location by net fail");
                _listView.removeHeaderView(_headView);
                addFailView();
            }
        });
    }

    /**
     * Prepends a placeholder group and one row whose city text is the retry prompt; the row has no
     * code, and setting _isFail makes tapping row 0 start a new network locate instead of
     * selecting it.
     */
    private void addFailView(){

        _isFail = true;
        _listView.removeHeaderView(_headView);

        _letters.add(0, "当前定位城市");
        ChangeLocationData data = new ChangeLocationData();
        data.setCity("当前定位失败，点击重试");
        data.setLetter(_letters.get(0));
        
        _CLDataList.add(0, data);
        
        updateData(_CLDataList, _letters);
    }
    /**
     * Same prepend as addFailView but with the resolved city and code, so tapping row 0 returns
     * them like any other city.
     */
    private void addSuccView(ChangeLocationData data){

        _isFail = false;
        _listView.removeHeaderView(_headView);

        _letters.add(0, "当前定位城市");
        data.setLetter("当前定位城市");

        _CLDataList.add(0, data);
        updateData(_CLDataList, _letters);
    }

    /**
     * Undoes the earlier prepend by removing index 0 from both lists, then reinitializes the list
     * before a new locate; it relies on a location row having been added before.
     */
    private void addLoadingView(){
        _listView.removeHeaderView(_headView);

        _letters.remove(0);
        _CLDataList.remove(0);

        initData(_letters, _CLDataList, this);
    }

    @Override
    public void itemClick(int position) {
        super.itemClick(position);
        
        //如果有header不管
        if(position == 0 && _listView.getHeaderViewsCount() > 0){
            return ;
        }
        
        // Row 0 with _isFail set is the retry placeholder.
        if(position == 0 && _isFail){
            SwitchLogger.d(TAG, "request location info");
            addLoadingView();
            getLocationDataByNet();
            
        }else{
            // With a header attached, list positions run one ahead of the data; for example,
            // position 3 maps to _CLDataList index 2.
            if(_listView.getHeaderViewsCount() > 0){
                SwitchLogger.e(TAG, "listview has headview position --");
                position -= 1;
            }
            // An out-of-range position is ignored instead of finishing.
            if(position >= _CLDataList.size())return ;
            _code   = _CLDataList.get(position).getCode();
            _city   = _CLDataList.get(position).getCity();
            SwitchLogger.d(TAG, "code:" + _code);
            finish();
        }
    }

    @Override
    public void beforeRefreshAdapter(List<ChangeLocationData> data,
            ListView listview, boolean isList) {
        super.beforeRefreshAdapter(data, listview, isList);

        // When isList is set, a header with a looping frame animation is inflated and attached;
        // the success and failure paths later remove it through _headView.
        if(isList){

            _headView = getLayoutInflater().inflate(
                    R.layout.location_change_listview_header, null);
            _loading = (ImageView)_headView.findViewById(R.id.location_change_list_header_loading);
            _loading.setBackgroundResource(R.anim.anim_loadingplay);
            AnimationDrawable loading = (AnimationDrawable)(_loading.getBackground());
            loading.start();

            _listView.addHeaderView(_headView);
        }
    }
    /**
     * Recreates both lists, so they are non-null afterwards; if the asset can't be read, a tip is
     * shown and the lists stay empty.
     */
    private void setData(){
        _letters    = new ArrayList<String>();
        _CLDataList = new ArrayList<ChangeLocationData>();
        StringBuffer source = getData();
        if(source != null){
            parseData(source.toString());
        }else{
            Tip.show(this, "获取数据错误");
        }
    }
    /**
     * Expects an array of groups, each with a groupname and members of {code, name}; for example
     * [{"groupname":"A","members":[{"code":"1","name":"X"}]}] gives letters [A] and one row X
     * tagged A. A JSONException stops parsing but keeps the rows read so far.
     */
    private void parseData(String source){
        try {
            String code, city;
            ChangeLocationData data = null;
            JSONArray array = new JSONArray(source);
            for(int i = 0; i < array.length(); i++){

                JSONObject obj = array.getJSONObject(i);
                _letters.add(obj.getString("groupname"));

                JSONArray list = obj.getJSONArray("members");
                for(int j = 0; j < list.length(); j++){
                    JSONObject temp = list.getJSONObject(j);
                    code = temp.getString("code");
                    city = temp.getString("name");

                    data = new ChangeLocationData();

                    data.setCode(code);
                    data.setCity(city);
                    // Index i matches the label appended for this group just above, which holds
                    // only because _letters was empty when parsing began.
                    data.setLetter(_letters.get(i));

                    _CLDataList.add(data);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.location_change_back:
            finish();
            break;

        default:
            break;
        }
    }

    /**
     * Any call to finish, including the back button and the early exit in initView, returns
     * RESULT_OK with the city and code extras, which are null unless a row was picked.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("city", _city);
        intent.putExtra("code", _code);
        setResult(Activity.RESULT_OK, intent);
        super.finish();
        overridePendingTransition(R.anim.change_location_activity_close_enter, 
                R.anim.change_location_activity_close_exit);
    }

    /**
     * Reads the citys.json asset in chunks of 1024 characters; any exception gives null, which
     * setData reports to the user.
     */
    public StringBuffer getData(){
        StringBuffer buffer = new StringBuffer();
        try {
            InputStreamReader is = new InputStreamReader(
                    getResources().getAssets().open("citys.json"));
            BufferedReader br = new BufferedReader(is);
            char[] data = new char[1024];
            int count;
            while((count = br.read(data)) != -1){
                buffer.append(data, 0, count);
            }
          
            return buffer;
    
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
