/*
 * Hosts the period home screen: a list whose header shows today's cycle state, whose rows are
 * recommended topics, and whose footer links to more topics and to help. onCreate builds the
 * views, shows the loading state and starts a network sync of PeriodModel. However that sync ends,
 * getTopicData fetches topics, and its callback hides the loading state and calls updateView.
 * updateView redraws the header and then either opens the state setting screen or, for user state
 * 2 past the expected birth date, offers a dialog to change state. PeriodModel is a shared
 * singleton that is initialised before each use here, and onDestroy pushes its data back to the
 * network.
 */
package com.obrabex.apps.guimiquan.period.index;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.alarm.AlarmNotificationRegistrar;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.find.tools.topic.FindToolsTopicAnimController;
import com.obrabex.apps.guimiquan.find.tools.topic.FindToolsTopicItemEntity;
import com.obrabex.apps.guimiquan.find.tools.topic.FindToolsTopicModel;
import com.obrabex.apps.guimiquan.period.model.DateUtil;
import com.obrabex.apps.guimiquan.period.model.PeriodModel;
import com.obrabex.apps.guimiquan.period.model.VDate;
import com.obrabex.apps.guimiquan.period.setting.UserStateSettingActivity;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;

public class PeriodIndexActivity extends BaseActivity {

    /**
     * Created in initListView, then redrawn after data loads and whenever a screen started for a
     * result returns.
     */
    private PeriodIndexHeaderView 			_headerView;
    private PeriodIndexFooterView 			_footerView;
    private ListView 						_listView;
    private PageDataTipsViewBusiness 		_tipsViewBusiness;
    /**
     * One listener instance serves both title buttons and tells them apart by view id.
     */
    private OnClickListener 				_onClickListener = new OnClickListener();
    private ImageButton 					_moreBtn;
    private PeriodIndexMoreDialog 			_moreDialog;
    private PeriodIndexListAdapter 			_listAdapter;
    private List<FindToolsTopicItemEntity> 	_listData;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_period_index);
        
        // initView must come first: showLoadingView reads _listView, which initListView sets.
        initView();
        showLoadingView();
        getData();
        // the daily period reminder (PeriodPushSevice) runs from this alarm
        AlarmNotificationRegistrar.registerAll(this);
        
        ReportClient.report(this, "period_home");
    }
	
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 1 and 2 are the ones passed to startActivityForResult by the header and by
		// goPeriodSetting; returning from those screens, or with code 3, redraws the header
		// because the stored state it reads may have changed.
		if (requestCode == 3 || requestCode == 1 || requestCode == 2) {
			if (_headerView != null) {
				_headerView.renderView();
			}
		}
	}

	private void getData() {
		PeriodModel periodModel = PeriodModel.getInstance();
		periodModel.init(this);
		// Success and failure both go on to getTopicData, so the topic list still loads when the
		// sync fails.
		periodModel.synDataFromNetWork(new PeriodModel.NetCallBack() {
			
			@Override
			public void onSucc() {
				// Stops here once the activity is finishing or finished, so a late callback does
				// not touch its views.
				if (PeriodIndexActivity.this == null || PeriodIndexActivity.this.isFinishing() || PeriodIndexActivity.this.isFinished()) {
					return;
				}
				SwitchLogger.i(PeriodIndexHeaderView.class.getSimpleName(), "sync from net succ");
				
				getTopicData();
			}
			
			@Override
			public void onFail() {
				if (PeriodIndexActivity.this == null || PeriodIndexActivity.this.isFinishing() || PeriodIndexActivity.this.isFinished()) {
					return;
				}
				SwitchLogger.i(PeriodIndexHeaderView.class.getSimpleName(), "sync from net fail");
				
				getTopicData();
			}
		});
		
	}
	
	private void updateView() {
		_headerView.renderView();
		PeriodModel periodModel = PeriodModel.getInstance();
		periodModel.init(this);
		
		// When the model reports it is not initialised, the header has already drawn its unset
		// layout, and the setting screen opens after a 200 ms delay posted to a Handler.
		if (!periodModel.isInitialize()) {
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					goPeriodSetting();
				}
			}, 200);
		} else {
			int userState = periodModel.getUserState();
			if (userState == 2) {
				//可能过了预产期
				VDate expectedBirth = DateUtil.getVDate(periodModel.getExpectedBirth() * 1000l);
				VDate today = DateUtil.getVDate(System.currentTimeMillis());
				if (today.compare(expectedBirth) > 0) {
					showChangeStateDialog();
				}
			}
		}
	}
	
	private void showChangeStateDialog() {
		// Confirming opens the same state setting screen with request code 2, so onActivityResult
		// redraws the header when the user returns.
		new GmqAlertDialog(this, "蜜的孕期结束之后，可以到设置个人状态页修改自己的状态，获得姨妈提示哦", "去修改状态", "知道了", new GmqAlertDialog.Callback() {
			@Override
			public boolean onOk() {
				goPeriodSetting();
				return false;
			}
			
			@Override
			public void onCancel() {
				
			}
		}).show();
	}
    
    private void initView() {
    	initTitleView();
    	initTipsView();
    	initListView();
	}

	/**
	 * If PageDataTipsViewBusiness throws, the field stays null; the loading helpers check for that
	 * and then only toggle the list's visibility.
	 */
	private void initTipsView() {
		View tipsRootView = findViewById(R.id.tips_root_view);
		try {
			_tipsViewBusiness = new PageDataTipsViewBusiness(tipsRootView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initListView() {
		_listView = (ListView)findViewById(R.id.activity_period_index_listView);
		_headerView = new PeriodIndexHeaderView(this);
		_footerView = new PeriodIndexFooterView(this);
		
		// Because header and footer views are added, ListView wraps the adapter: list position 0
		// is the header and position n maps to _listData index n-1.
		_listView.addHeaderView(_headerView.getView());
		_listView.addFooterView(_footerView.getView());
		
		_listData = new ArrayList<FindToolsTopicItemEntity>();
		// The adapter keeps this same list object, so getTopicData refills it in place and then
		// only has to call notifyDataSetChanged.
		_listAdapter = new PeriodIndexListAdapter(this, _listData);
		_listView.setAdapter(_listAdapter);
		_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rejects the header at position 0 and the footer at size+1; with 5 topics,
				// positions 1 to 5 map to indices 0 to 4.
				if (position <= 0 || position > _listData.size()) {
					return;
				}
				
				Intent intent = new Intent(PeriodIndexActivity.this, TopicDetailActivity.class);
				intent.putExtra("topicId", _listData.get(position - 1).getTopicItemEntity().getId());
				startActivity(intent);
			}
		});
	}

	private void initTitleView() {
		findViewById(R.id.activity_period_index_backBtn).setOnClickListener(_onClickListener);
		_moreBtn = (ImageButton)findViewById(R.id.activity_period_index_moreBtn);
		_moreDialog = new PeriodIndexMoreDialog(this);
		_moreBtn.setOnClickListener(_onClickListener);
	}
	
	private void getTopicData() {
		FindToolsTopicModel.getRecommendTopics(this, "118", new FindToolsTopicModel.HttpCallback() {
			
			@Override
			public void onSucc(List<FindToolsTopicItemEntity> data) {
				if (PeriodIndexActivity.this == null || PeriodIndexActivity.this.isFinishing() || PeriodIndexActivity.this.isFinished()) {
					return;
				}
				
				// Loading is hidden and the header drawn before the empty check, so a null or
				// empty result still leaves a usable screen with just the header.
				hideLoadingView();
				updateView();
				
				if (data == null || data.size() <= 0) {
					return;
				}
				
				// The list is cleared before adding, so loading again does not duplicate topics.
				_listData.clear();
				_listData.addAll(data);
				
				// The header tips and the footer's more-topics row appear only when at least one
				// topic arrived.
				_headerView.showTopicRecommendTips();
				_footerView.showMoreTopicView();
				_listAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onError() {
				if (PeriodIndexActivity.this == null || PeriodIndexActivity.this.isFinishing() || PeriodIndexActivity.this.isFinished()) {
					return;
				}
				
				hideLoadingView();
				updateView();
			}
		});
	}
    
	@Override
	protected void onStart() {
		super.onStart();
		// The same argument 3 is passed to FindToolsTopicItemView by PeriodIndexListAdapter and to
		// the pause and destroy calls below.
		FindToolsTopicAnimController.startAllAnim(3);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		FindToolsTopicAnimController.pauseAllAnims(3);
	}
	
	@Override
	protected void onDestroy() {
		PeriodModel periodModel = PeriodModel.getInstance();
		periodModel.init(this);
		// Sends the locally held period data to the network as the screen is destroyed, after the
		// same init call used elsewhere.
		periodModel.synDataToNetWork();
		
		FindToolsTopicAnimController.destroy(3);
		super.onDestroy();
	}
    
    private void goPeriodSetting() {
		Intent intent = new Intent(this, UserStateSettingActivity.class);
		startActivityForResult(intent, 2);
	}
    
	private void showLoadingView() {
		_listView.setVisibility(View.GONE);
		// The null check covers the case where initTipsView could not build the helper.
		if (_tipsViewBusiness != null) {
			_tipsViewBusiness.showLoading();
		}
	}

	private void hideLoadingView() {
		_listView.setVisibility(View.VISIBLE);
		if (_tipsViewBusiness != null) {
			_tipsViewBusiness.hide();
		}
	}
    
    private class OnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.activity_period_index_backBtn:
				finish();
				break;
			case R.id.activity_period_index_moreBtn:
				_moreDialog.show(_moreBtn);
				break;
			}
		}
    	
    }
}
