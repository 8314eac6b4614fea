/*
 * Shows the user's own backgrounds in a two-column pull-to-refresh grid, first from a stored item
 * list and then from the server. onCreate runs initData, findView, setupView, showCache and
 * getData in that order. An empty store leads to a full first load with a loading tip; otherwise a
 * top refresh runs when online. Every response stores track and hasMore in doParse. Page loads
 * send track and append, while refreshes replace list and store. The adapter wraps the same list
 * the callbacks mutate, so notifying it is enough to redraw.
 */
package com.obrabex.apps.guimiquan.mine.decoration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.storage.SolifyCfg;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollGridView;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.libs.common.container.DeadList;
import com.obrabex.libs.common.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundMineActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private ImageButton backBtn;
	private TextView titleTxt;
	
	private View tipsLayout;
	private PageDataTipsViewBusiness pageDataTipsViewBusiness;
	
	private ScrollGridView gridView;
	private BackgroundGridViewAdapter adapter;
	
	private LoginBusiness loginBusiness;
	/**
	 * Read back in showCache before any request is made, and replaced or extended in step with
	 * list after each load.
	 */
	private DeadList<BackgroundItemEntity> deadItemList;
	/**
	 * Backing list shared with the adapter; callbacks change it in place so the adapter sees every
	 * update.
	 */
	private List<BackgroundItemEntity> list = new ArrayList<BackgroundItemEntity>();
	private MineInfoModel mineInfoModel;
	
	/**
	 * Paging cursor from the last parsed response. While it is null, a bottom pull reloads the
	 * first page instead of asking for the next one.
	 */
	private String track;
	/**
	 * Set from each response; 1 means more pages exist, and any other value makes the grid's
	 * success calls receive a count of 0.
	 */
	private int hasMore = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.decoration_background_mine_activity);
		
		initData();
		findView();
		setupView();
		showCache();
		getData();
	}
	
	private void getData() {
		// With no stored items, the full first-load path runs and creates the adapter. Otherwise
		// showCache has already created it, so a refresh only needs to notify it.
		if (deadItemList.size() <= 0) {
			this.getDataFirstTime(); 
			return;
		}
		
		// When offline with stored items, no request is made and the stored items stay on screen.
		if (NetUtil.isConnected(this)) {
			gridView.setRefreshShow();
			refresh();
		}
	}
	
	private void showCache() {
		if (deadItemList.size() > 0) {
			// Copies the stored items into a fresh list, which becomes the list shared with the
			// adapter.
			list = new ArrayList<BackgroundItemEntity>(deadItemList.getList());
			setGridAdapter(list);
		}
	}
	
	private void initData() {
		loginBusiness = LoginBusiness.getInstance();
		deadItemList = new DeadList<BackgroundItemEntity>(this, SolifyCfg.DECORATION_BACKGROUND_MINE_LIST, 100, null);
		mineInfoModel = MineInfoModel.instance();
	}
	
	private void findView() {
		tipsLayout = findViewById(R.id.decoration_background_mine_tips_layout);
		titleTxt = (TextView)findViewById(R.id.title);
		backBtn = (ImageButton)findViewById(R.id.backbtn);
		gridView = (ScrollGridView)findViewById(R.id.decoration_background_mine_activity_grid_view);
		
	}
	
	private void setupView() {
		setupTitleBar();
		setupPageDataTips();
		setupGrid();
	}
	
	private void setupTitleBar() {
		titleTxt.setText("我的背景");
		backBtn.setOnClickListener(this);
	}
	
	private void setupPageDataTips() {
		try {
			this.pageDataTipsViewBusiness = new PageDataTipsViewBusiness(tipsLayout);
			// An empty listener makes the tips layout clickable, so taps on it are consumed
			// instead of reaching the grid behind it.
			tipsLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
				}
			});
		}
		catch(Exception e) {
			e.printStackTrace();
			// If the tips helper cannot be built, the null text and the retry callback are not set
			// up.
			return;
		}
		pageDataTipsViewBusiness.setNullTips(getString(R.string.decoration_background_mine_null_tips));
		// Retrying after a failed first load repeats the whole first-load path, including the
		// loading tip.
		pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
			
			@Override
			public void onAction() {
				getDataFirstTime();
			}
		});
	}
	
	public void setupGrid() {
		gridView.getRefreshableView().setNumColumns(2);
		gridView.getRefreshableView().setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.getRefreshableView().setSelector(android.R.color.transparent);
		gridView.getRefreshableView().setOnItemClickListener(this);
		
		gridView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
			
			@Override
			public void onTopAction() {
				refresh();
			}
			
			@Override
			public void onBottomAction() {
				// Without a cursor there is no next page to request, so the bottom pull reloads
				// the first page instead.
				if (track == null) {
					refreshWhenTrackIsNull();
				} else {
					dataGetMore();
				}
			}
		});
	}
	
	private void refreshWhenTrackIsNull() {
		// Shows the bottom loading state, but like refresh it replaces the whole list and store,
		// because an empty track requests the first page.
		gridView.onBottomAction();
		BackgroundModel.getMyBackgroundList(this, loginBusiness, "", new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object ret) {
				// Responses that arrive while or after the activity closes are dropped, so no view
				// of a closing screen is touched; every callback here does the same.
				if (BackgroundMineActivity.this.isFinishing() || BackgroundMineActivity.this.isFinished()) {
					return;
				}
				
				@SuppressWarnings("unchecked")
				List<BackgroundItemEntity> itemList = (List<BackgroundItemEntity>)ret;
				// Uses the hasMore stored by doParse for this response. For example, hasMore 1
				// with 20 items passes 20, and hasMore 0 passes 0.
				gridView.onBottomActionSuccess(hasMore == 1 ? itemList.size() : 0);
				
				list.clear();
				list.addAll(itemList);
				
				deadItemList.clear();
				deadItemList.addAll(itemList);
				
				adapter.notifyDataSetChanged();
				
				// An empty result shows the null tip; any items hide the tips layout.
				if (itemList.size() == 0) {
					pageDataTipsViewBusiness.showNull();
				} else {
					pageDataTipsViewBusiness.hide();
				}
			}
			
			@Override
			public void onError(int ret) {
				if (BackgroundMineActivity.this.isFinishing() || BackgroundMineActivity.this.isFinished()) {
					return;
				}
				
				gridView.onBottomActionFailed();
				GmqTip.showWithRet(BackgroundMineActivity.this, ret);
			}
			
			@Override
			public Object doParse(JSONObject json) throws JSONException {
				// org.json's getString and getInt throw JSONException when track or hasMore is
				// absent from the response.
				track = json.getString("track");
				hasMore = json.getInt("hasMore");
				
				return BackgroundModel.parseItemList(json);
			}
		});
	}
	
	private void refresh() {
		// Pull-down refresh always requests the first page with an empty track and replaces list
		// and store.
		gridView.onTopAction();
		BackgroundModel.getMyBackgroundList(this, loginBusiness, "", new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object ret) {
				if (BackgroundMineActivity.this.isFinishing() || BackgroundMineActivity.this.isFinished()) {
					return;
				}
				
				@SuppressWarnings("unchecked")
				List<BackgroundItemEntity> itemList = (List<BackgroundItemEntity>)ret;
				gridView.onTopActionSuccess(hasMore == 1 ? itemList.size() : 0);
				
				list.clear();
				list.addAll(itemList);
				
				deadItemList.clear();
				deadItemList.addAll(itemList);
				
				// Relies on the adapter already wrapping list.
				adapter.notifyDataSetChanged();
				
				if (itemList.size() == 0) {
					pageDataTipsViewBusiness.showNull();
				} else {
					pageDataTipsViewBusiness.hide();
				}
			}
			
			@Override
			public void onError(int ret) {
				if (BackgroundMineActivity.this.isFinishing() || BackgroundMineActivity.this.isFinished()) {
					return;
				}
				
				gridView.onTopActionFailed();
				GmqTip.showWithRet(BackgroundMineActivity.this, ret);
			}
			
			@Override
			public Object doParse(JSONObject json) throws JSONException {
				track = json.getString("track");
				hasMore = json.getInt("hasMore");
				
				return BackgroundModel.parseItemList(json);
			}
		});
	}
	
	private void dataGetMore() {
		gridView.onBottomAction();
		// Sends the cursor from the previous response and appends the next page to list and store.
		BackgroundModel.getMyBackgroundList(this, loginBusiness, track, new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object ret) {
				if (BackgroundMineActivity.this.isFinishing() || BackgroundMineActivity.this.isFinished()) {
					return;
				}
				
				@SuppressWarnings("unchecked")
				List<BackgroundItemEntity> itemList = (List<BackgroundItemEntity>)ret;
				gridView.onBottomActionSuccess(hasMore == 1 ? itemList.size() : 0);
				// Appending keeps the positions of items already shown unchanged.
				list.addAll(itemList);
				deadItemList.addAll(itemList);
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onError(int ret) {
				if (BackgroundMineActivity.this.isFinishing() || BackgroundMineActivity.this.isFinished()) {
					return;
				}
				
				gridView.onBottomActionFailed();
				GmqTip.showWithRet(BackgroundMineActivity.this, ret);
			}
			
			@Override
			public Object doParse(JSONObject json) throws JSONException {
				track = json.getString("track");
				hasMore = json.getInt("hasMore");
				
				return BackgroundModel.parseItemList(json);
			}
		});
	}
	
	private void getDataFirstTime() {
		pageDataTipsViewBusiness.showLoading();
		// At startup track is still null, so BackgroundModel omits the track parameter and the
		// first page is requested.
		BackgroundModel.getMyBackgroundList(this, loginBusiness, track, new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object ret) {
				if (BackgroundMineActivity.this.isFinishing() || BackgroundMineActivity.this.isFinished()) {
					return;
				}
				
				gridView.setVisibility(View.VISIBLE);
				
				@SuppressWarnings("unchecked")
				List<BackgroundItemEntity> itemList = (List<BackgroundItemEntity>)ret;
				gridView.onTopActionSuccess(hasMore == 1 ? itemList.size() : 0);
				
				list.clear();
				list.addAll(itemList);
				
				deadItemList.clear();
				deadItemList.addAll(itemList);
				
				// Builds the adapter over list; later refreshes and page loads only notify it.
				setGridAdapter(list);
				
				if (itemList.size() == 0) {
					pageDataTipsViewBusiness.showNull();
				} else {
					pageDataTipsViewBusiness.hide();
				}
			}
			
			@Override
			public void onError(int ret) {
				if (BackgroundMineActivity.this.isFinishing() || BackgroundMineActivity.this.isFinished()) {
					return;
				}
				
				// A failed first load shows the error tip, whose action calls this method again.
				pageDataTipsViewBusiness.showError();
				GmqTip.showWithRet(BackgroundMineActivity.this, ret);
			}
			
			@Override
			public Object doParse(JSONObject json) throws JSONException {
				track = json.getString("track");
				hasMore = json.getInt("hasMore");
				
				return BackgroundModel.parseItemList(json);
			}
		});
	}
	
	private void setGridAdapter(List<BackgroundItemEntity> list) {
		// Uses the two-argument constructor, so this grid never shows new labels.
		this.adapter = new BackgroundGridViewAdapter(this, list);
		
		// Marks the background currently recorded in MineInfoModel.
		adapter.setSelectedBackgroundId(mineInfoModel.getBackgroundId());
		
		this.gridView.getRefreshableView().setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignores positions that fall outside list.
		if (position < 0 || position >= list.size()) return;
		
		if (!NetUtil.isConnected(this)) {
			GmqTip.show(this, R.string.common_no_net);
			return;
		}
		
		BackgroundItemEntity entity = list.get(position);
		Intent intent = new Intent(this, BackgroundDetailActivity.class);
		// The from value 2 and request code 1134 pair this launch with the result handled in
		// onActivityResult.
		intent.putExtra("from", 2);
		intent.putExtra("backgroundItemEntity", entity);
		startActivityForResult(intent, 1134);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == 1134 && resultCode == RESULT_OK) {
			updateSelectedBackground(data);
		}
	}
	
	private void updateSelectedBackground(Intent data) {
		BackgroundItemEntity clickItemEntity = 
				(BackgroundItemEntity)data.getSerializableExtra("backgroundItemEntity");
		
		// Copies the returned status onto every listed item with the same id.
		for (int i = 0; i < list.size(); i++) {
			BackgroundItemEntity entity = list.get(i);
			if (clickItemEntity.getId().equals(entity.getId())) {
				entity.setStatus(clickItemEntity.getStatus());
			}
		}
		
		// With no background id recorded, neither this screen's result nor the check mark is
		// updated.
		if (mineInfoModel.getBackgroundId() == null || mineInfoModel.getBackgroundId().trim().equals("")) {
			return;
		}
		
		// Passes the detail screen's intent on unchanged as this activity's own result.
		setResult(RESULT_OK, data);
		adapter.setSelectedBackgroundId(mineInfoModel.getBackgroundId());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backbtn:
			this.finish();
			break;
		default:
			break;
		}
	}
	

}
