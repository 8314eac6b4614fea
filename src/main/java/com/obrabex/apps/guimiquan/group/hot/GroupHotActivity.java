/*
 * Shows a grid of hot groups fetched through GroupHotModel, with a tips view switching between
 * loading, empty and error states and a retry that refetches. Each successful fetch returns a
 * track string that is stored and sent with the next request, and requestStatus marks a fetch in
 * flight so refresh taps are ignored until it ends. Tapping a group opens its info screen, and
 * tapping the top bar asks the server whether the user may create a group before opening the
 * create screen; both need a logged-in user.
 */
package com.obrabex.apps.guimiquan.group.hot;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.post.common.PostGridView;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupHotActivity extends BaseActivity implements View.OnClickListener  {
    /**
     * Null when the tips view cannot be built; the show methods check for that and then only
     * toggle the grid.
     */
    private PageDataTipsViewBusiness    _pageDataTipsViewBusiness;
	
	private RelativeLayout 		        topLayout			= null;
	private PostGridView						     hotGridView				=  null;
	private List<GroupHotEntity>			 hotEntities        = null;
	private GroupHotAdapter					    hotAdapter			= null;
	
	private String 					track						= "";
	private GroupHotModel		hotModel				= null;
	/**
	 * True from initData until the model calls back; it blocks refresh taps, and stays true if the
	 * activity was finishing when the callback arrived.
	 */
	private boolean 				requestStatus 	= false;
	
	private String fromValue                    = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_hot);
		
		// initView must run before initData and scrollTop, which use the model and grid it
		// creates; initDataTips may come first because its retry callback only runs later.
		initIntent();
		initDataTips();
		initView();
		
		initData();
		scrollTop();
	}

	public void initIntent() {
		Intent intent = getIntent();
		if(intent.hasExtra("from_key")) {
			fromValue = intent.getStringExtra("from_key");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initView() {
		hotModel = new GroupHotModel();
		hotEntities = new ArrayList<GroupHotEntity>();
		hotAdapter = new GroupHotAdapter(GroupHotActivity.this, hotEntities);
		
		ImageButton backBtn	 = (ImageButton)findViewById(R.id.group_hot_back_btn);
		ImageButton refreshBtn	 = (ImageButton)findViewById(R.id.group_hot_refresh_btn);
		
		TextView topTitle = (TextView)findViewById(R.id.group_hot_top_title);
		topTitle.setText("热聊闺蜜群");
		refreshBtn.setImageResource(R.drawable.group_refresh_bg);
		
		backBtn.setOnClickListener(this);
		refreshBtn.setOnClickListener(this);
		
		setTopLayout();
		hotGridView = (PostGridView)findViewById(R.id.group_hot_gridview);
		hotGridView.setAdapter(hotAdapter);
		hotGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The empty-list guard keeps a stale click from indexing an empty list.
				if(hotEntities.size() == 0) {
					return ;
				}
				GroupHotEntity groupHotEntity = hotEntities.get(position);
				if(groupHotEntity == null) {
					return ;
				}
				LoginBusiness loginBusiness = LoginBusiness.getInstance();
				if(!loginBusiness.isLogon()) {
					GmqLoginDialog.show(GroupHotActivity.this, null);
					return ;
				}
				ActivityJump.startGroupInfoActivity(GroupHotActivity.this, groupHotEntity.getGroupId(), "from_groupHotlist");
			}
		});
		
		// setOverScrollMode exists from API level 9, hence the version check.
		if (Build.VERSION.SDK_INT >= 9) {
			View gridView = findViewById(R.id.group_hot_scroll_view);
			gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
	}
	
	private void setTopLayout() {
		topLayout = (RelativeLayout)findViewById(R.id.group_hot_top_layout);
		topLayout.setOnClickListener(this);
	}
	
	private void initDataTips(){
	    View dataTipsView = findViewById(R.id.group_hot_data_tips_layout);
        try {
            _pageDataTipsViewBusiness = new PageDataTipsViewBusiness(dataTipsView);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        
        _pageDataTipsViewBusiness.setNullTips(getString(R.string.group_hot_null_tips));
        _pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {           
            @Override
            public void onAction() {
                initData();
            }
        });
	}
	
	private void showGridView(){
	    hotGridView.setVisibility(View.VISIBLE);
	}
	
	private void hideGridView(){
	    hotGridView.setVisibility(View.GONE);
	}

	private void initData() {
		// Set before the request so refresh taps during it are ignored; the stored track is sent
		// with each request, an empty string on the first.
		requestStatus = true;
		showLoading();
		
		scrollTop();
		hotModel.hotGroupRequest(this, track,new GroupHotRequestCallback());
	}
	
	private void showLoading(){
	    if(_pageDataTipsViewBusiness != null){
	        _pageDataTipsViewBusiness.showLoading();
	    }
	    hideGridView();
	}
	
	private void showData(){
	    if(_pageDataTipsViewBusiness != null){
            _pageDataTipsViewBusiness.hide();
        }
	    showGridView();
	}
	
	/**
	 * Without a tips view the grid stays as showLoading left it, hidden.
	 */
	private void showIfNull(){
	    if(_pageDataTipsViewBusiness == null) {
            return;
        }

        hideGridView();
	    _pageDataTipsViewBusiness.showNull();
	}
	
	/**
	 * The toast appears in every case; the grid and error view change only when the tips view
	 * exists.
	 */
	private void showError(int errorCode){
	    Tip.show(this, R.string.ui_group_create_try_again_later);
	    if(_pageDataTipsViewBusiness == null) {
	        return;
	    }
	    hideGridView();
	    
	    _pageDataTipsViewBusiness.showError();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		switch (id) {
		case R.id.group_hot_back_btn:
			finish();
			break;
		case R.id.group_hot_refresh_btn:
			// Refresh taps during a running fetch are dropped without counting the analytics
			// event.
			if(requestStatus) {
				return ;
			}
			MtaNewCfg.count(this, "v210_group_hotList_refresh");
			initData();
			break;
		case R.id.group_hot_top_layout:
			createGroup();
			break;
		}
	}
	
	private void createGroup() {
		MtaNewCfg.count(this, "v210_group_build", "from_hotList");
		
		LoginBusiness loginBusiness = LoginBusiness.getInstance();
		if (!loginBusiness.isLogon()) {
			GmqLoginDialog.show(GroupHotActivity.this, null);
			return;
		}
		// The server decides whether this user may build a group; only a success opens the create
		// screen.
		String url = "/mobi/v6/group/validate_group_build.json";

		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("auth", loginBusiness.getAccount().getAuth());
		paramMap.put("pauth", loginBusiness.getAccount().getPauth());

		GmqLoadingDialog.create(this);
		
		new NHttpRequestHelper<Object>(this, new NHttpRequestHelper.Callback<Object>() {
                    
                    @Override
                    public void onSuccess(Object data) {
                        GmqLoadingDialog.cancel();
                        ActivityJump.startTalkGroupCreateActivity(GroupHotActivity.this);
                    }
                    
                    @Override
                    public Object doParse(JSONObject jsonObject) throws JSONException {
                        return null;
                    }
                    
                    @Override
                    public void onError(int error, JSONObject jsonObject) {
                        GmqLoadingDialog.cancel();
                        // The server's msg is shown when present and non-empty; a null body or
                        // missing msg falls back to the generic try-again string.
                        String tip =  (jsonObject != null ? jsonObject.optString("msg", "") : null);
                        if(tip == null || tip.length() <= 0){
                            tip = GroupHotActivity.this.getString(R.string.ui_group_create_try_again_later);
                        }
                        Tip.show(GroupHotActivity.this, tip);
                        
                    }
                }).startGetting(url, paramMap);
	}
	
	private void scrollTop() {
		hotGridView.smoothScrollToPosition(0);
	}
	
	private class GroupHotRequestCallback implements GroupHotModel.GroupHotCallback {

		@Override
		public void onSuccess(String trackStr, List<GroupHotEntity> hotEntityList) {
			// After finishing, results are dropped without touching views or requestStatus.
			if(isFinishing()) {
				return ;
			}
			
			requestStatus = false;
			track = trackStr ;
			// An empty result shows the empty state but leaves the old items in the list, hidden
			// along with the grid.
			if(hotEntityList == null || hotEntityList.size() <= 0) {
			    showIfNull();
				return ;
			}
			
			showData();
			// The adapter holds this same list, so it is refilled in place and then notified.
			hotEntities.clear();
			hotEntities.addAll(hotEntityList);
			hotAdapter.notifyDataSetChanged();
		}

		@Override
		public void onFail(int error) {
			if(isFinishing()) {
				return ;
			}
			requestStatus = false;
			showError(error);
		}
	}
}
