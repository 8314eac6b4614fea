/*
 * Base screen for a pull-to-refresh list whose items are loaded page by page over HTTP. onCreate
 * sets the layout, builds the views and a loading/empty/error panel, then calls the abstract
 * setData(); a subclass implements that by calling setData with the endpoint, title, parameters
 * and request code. A top pull reloads the first page with an empty track, and a bottom pull asks
 * for the next page with the track saved from the last response. Results fill dataList, which the
 * adapter shows, and are also added to deadList. The visibility of the panel and the list follows
 * whether dataList is empty.
 */
package com.obrabex.apps.guimiquan.commonList;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonList.tools.CommonDataMaker;
import com.obrabex.apps.guimiquan.commonitem.CommonItemAdapter;
import com.obrabex.apps.guimiquan.commonitem.CommonItemClickListener;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.CommonItemParser;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.publish.PublishEditActivity;
import com.obrabex.apps.guimiquan.publish.PublishExtrasEntity;
import com.obrabex.apps.guimiquan.publish.PublishTopicSearchTopicEntity;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.container.DeadList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class CommonListActivity extends BaseActivity implements OnClickListener{
	protected ImageButton menuButton;
	private ScrollListView listView;
	private CommonLoadingBackBase backLayout;
	private RelativeLayout backLayoutContainer;
	/**
	 * Paging cursor taken from the last response's track field; dataRefresh sends an empty one and
	 * dataGetMore sends this one.
	 */
	private String track = "";
	
	private Map<String, String> params;
	private String php = "";
	private int requestCode;
	
	private BaseAdapter adapter;
	private List<BaseItemEntity> dataList;
	/**
	 * Set from each response's hasMore field (1 means true, any other number false) and handed to
	 * the list as 1 or 0.
	 */
	private boolean hasMore;
	/**
	 * When true, the list view is hidden while dataList is empty and shown otherwise; when false,
	 * its visibility is never changed here.
	 */
	private boolean hideListView;
	private String bottomText = "";
	/**
	 * Suffix for the deadList name; a subclass must set it before calling setData for it to take
	 * effect.
	 */
	protected String deadListNameAdd = "";
	private DeadList<BaseItemEntity> deadList;
	protected TextView titleTxt;
	/**
	 * Becomes 1 once a header view is added, otherwise stays 0; it is passed to the item click
	 * listener.
	 */
	private int headViewNumber = 0;
	private boolean lockFirstPullDown = false;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: initView finds listView and the panel that setData(...) later uses,
		// and the subclass's setData() runs last.
		initLayout(R.layout.home_layout);
		initView();
		setData();
	}
	
	protected void initView() {
		titleTxt = (TextView)findViewById(R.id.title_bar_layout_title_txt);
		menuButton = (ImageButton)findViewById(R.id.title_bar_layout_language_switch_btn);
		ImageButton menuSearchBtn = (ImageButton)findViewById(R.id.title_bar_layout_search_btn);
		listView = (ScrollListView)findViewById(R.id.list);
		backLayoutContainer = (RelativeLayout)findViewById(R.id.home_layout_back_relative_layout);
		
		// The panel's retry button reloads the first page.
		CommonLoadingBackDefault backLayout = new CommonLoadingBackDefault(this, new OnClickListener(){
			@Override
			public void onClick(View v) {
				dataRefresh();
			}	
		});
		// Passing true makes showListView and hideListView actually toggle the list.
		setBackLayout(backLayout, true);
		
		if (this.backLayout != null) {
			backLayoutContainer.addView(this.backLayout.getView());
		}
		
		// Each listener is attached only if the layout has that view, so layouts without a title
		// or some buttons still work.
		if (titleTxt != null) {
			titleTxt.setOnClickListener(this);
		}
		
		if (menuSearchBtn != null) {
			menuSearchBtn.setOnClickListener(this);
		}
		
		if (menuButton != null) {
			menuButton.setOnClickListener(this);
		}
	}	
	
	/**
	 * Expects menuButton to exist in the layout, as it is not null-checked here.
	 */
	protected void hideMenuBtn() {
		menuButton.setVisibility(View.GONE);
	}
	
	protected void initLayout(int layoutId) {
		setContentView(layoutId);
	}
	
	/**
	 * Must be called from the subclass's setData() after initView. It creates an empty dataList
	 * and deadList, sets the bottom text and title, and wires the list. It also puts the panel in
	 * its pre-loading state with the list hidden. No request starts here; loading begins on a pull
	 * or a retry click.
	 */
	protected void setData(String php,String txt,Map<String,String> params,int requestCode){
		this.php = php;
		this.params = params;
		this.requestCode = requestCode;
		dataList = new ArrayList<BaseItemEntity>();
		
		// Example: a subclass with deadListNameAdd "_hot" gets its full class name followed by
		// "_hot".
		String deadListName =  getClass().getName() + deadListNameAdd;
		deadList = new DeadList<BaseItemEntity>(this,deadListName,100,null);
		
		setBottomText(getResources().getString(R.string.main_no_more_data));
		if(titleTxt != null){
			titleTxt.setText(txt);
		}
		initScrollListView();
		if (backLayout != null) {
			backLayout.beforeLoading();
		}
		hideListView();
	}
	
	abstract protected void setData();

	/**
	 * The title text scrolls to the top, the language switch button runs menuClick, and the search
	 * button runs backClick, which closes the screen by default.
	 */
	@Override
	public void onClick(View v){
		switch(v.getId()) {
			case R.id.title_bar_layout_title_txt: {
				titleClick();
				break;
			}
			case R.id.title_bar_layout_language_switch_btn: {
				menuClick();
				break;
			}
			case R.id.title_bar_layout_search_btn: {
				backClick();
				break;
			}
		}
	}
	
	protected void titleClick() {
		moveToTop();
	}
	
	protected void backClick() {
		finish();
	}
	
	/***
	 * 点击顶部右侧按钮的事件
	 */
	protected void menuClick() {
		// Without a login only the login dialog is shown; otherwise the publish editor opens with
		// a default topic search entity.
		if(!LoginBusiness.getInstance().isLogon()) {
			GmqLoginDialog.show(CommonListActivity.this, null);
			return;
		}
		
		PublishTopicSearchTopicEntity searchEntity = PublishTopicSearchTopicEntity.createDefaultPublishTopicSearchTopicEntity();
		PublishExtrasEntity extrasEntity = new PublishExtrasEntity(
				searchEntity, null, 1, null);
		PublishEditActivity.start(CommonListActivity.this,extrasEntity);
	}
	
	/**
	 * Hooks top and bottom pulls to dataRefresh and dataGetMore, then applies a header, click
	 * listeners and the adapter through the protected setters, which subclasses may override.
	 */
	private void initScrollListView(){
		listView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
			@Override
			public void onTopAction() {
				dataRefresh();
			}
			
			@Override
			public void onBottomAction() {
				dataGetMore();
			}
		});
		// Called with null, so the base adds no header; headViewNumber must be final before the
		// click listener below is built, since the int is passed by value.
		addHeadView(null);
		
		setOnItemClickListener(new CommonItemClickListener(this, adapter, dataList,headViewNumber, requestCode));
		
		setOnItemLongListener(null);
		
		CommonItemAdapter adapter = new CommonItemAdapter(this, dataList);
		// The subclass hook runs before setAdapter, so it can configure the adapter before it is
		// attached.
		setMainEntityAdapterActivityType(adapter);
		setAdapter(adapter);
		
		if(lockFirstPullDown){
			listView.lockPullDownUntilRequestBack();
		}

	}

	/**
	 * Empty hook for subclasses to adjust the adapter before it is attached.
	 */
	protected void setMainEntityAdapterActivityType(CommonItemAdapter adapter){}	
	
	/**
	 * Only a non-null view adds a header; the count is set to 1, not incremented, so a second
	 * header still leaves it at 1.
	 */
	protected void addHeadView(View view){
		if(view != null){
			listView.getRefreshableView().addHeaderView(view);
			headViewNumber = 1;
		}
	}
	
	protected void setOnItemClickListener(AdapterView.OnItemClickListener listener){
		if(listener != null){
			listView.getRefreshableView().setOnItemClickListener(listener);
		}
	}
	
	protected void setOnItemLongListener(AdapterView.OnItemLongClickListener listener){
	    if(listener != null){
	        listView.getRefreshableView().setOnItemLongClickListener(listener);
        }
	}
	
	/**
	 * Null is ignored and the previous adapter is kept; the stored adapter is the one notified
	 * after each load.
	 */
	protected void setAdapter(BaseAdapter adapter){
		if(adapter != null){
			this.adapter = adapter;
			listView.getRefreshableView().setAdapter(adapter);
		}
	}
	
	protected void setBottomText(String txt){
		if(txt != null){
			this.bottomText = txt;
		}
	}
	
	/**
	 * Only stores the panel; initView adds its view to the container right after its own call, so
	 * a panel set later is never placed on screen.
	 */
	protected void setBackLayout(CommonLoadingBackBase backLayout,boolean hideListView){
		this.hideListView = hideListView;
		this.backLayout = backLayout;
	}
	
	/**
	 * Reloads the first page. It marks the list as refreshing, shows the panel's loading state if
	 * the list is empty, and requests with an empty track. On success dataList and deadList are
	 * replaced; on error the current items stay.
	 */
	protected void dataRefresh(){
		listView.onTopAction();
		
		if(dataList == null){
			dataList = new ArrayList<BaseItemEntity>();
		}
		
		layoutOnLoading();
		HttpRequestHelper.Callback callback = new HttpRequestHelper.Callback(){

			@Override
			public void onSuccess(Object obj) {
				// Both callbacks do nothing once the activity is finishing, so a late response
				// does not touch a closing screen.
				if(isFinishing()){
					return;
				}
				dataRefreshSuccess((List<BaseItemEntity>)obj,hasMore);
			}

			@Override
			public void onError(int errCode) {
				if(isFinishing()){
					return;
				}
				dataRefreshFailed();
			}

			@Override
			public Object doParse(JSONObject json) throws JSONException {
				// Reads the cursor and paging flag into activity fields before parsing items; a
				// response without either key throws JSONException.
				track = json.getString("track");
				hasMore = json.getInt("hasMore") == 1 ? true : false;
				return doParseFunction(json);
			}
			
		};
		
		CommonDataMaker maker = new CommonDataMaker();
		maker.getTrackData(this, this.php, params, callback,"");
	}
	
	/**
	 * Subclasses can override this to parse a different item shape; refresh and load-more both use
	 * it.
	 */
	protected List<BaseItemEntity> doParseFunction(JSONObject json) throws JSONException{
		return CommonItemParser.parseList(json);
	}
	
	/**
	 * Replaces rather than appends, and clears deadList too, so after a refresh both lists hold
	 * exactly the new page.
	 */
	private void dataRefreshSuccess(List<BaseItemEntity> resultList,boolean hasMore){
		dataList.clear();
		dataList.addAll(resultList);
		
		deadList.clear();
		deadList.addAll(resultList);
		
		layoutLoadingSuccess(resultList);
		adapter.notifyDataSetChanged();
		listView.onTopActionSuccess(hasMore ? 1 : 0);
	}
	
	private void dataRefreshFailed() {
		layoutLoadingFailed();
		GmsDataMaker.showConnectedErrorTip(this);
		listView.onTopActionFailed();
	}
	
	/**
	 * Loads the next page using the track from the previous response, then appends it.
	 */
	private void dataGetMore(){
		listView.onBottomAction();
		if(dataList == null){
			dataList = new ArrayList<BaseItemEntity>();
		}
		
		layoutOnLoading();
		
		String id = "";
		if (dataList.size() > 0){
			id = dataList.get(dataList.size() - 1).getId();
		}
		
		HttpRequestHelper.Callback callback = new HttpRequestHelper.Callback(){

			@Override
			public void onSuccess(Object obj) {
				if(isFinishing()){
					return;
				}
				dataGetMoreSuccess((List<BaseItemEntity>)obj,hasMore);
			}

			@Override
			public void onError(int errCode) {
				if(isFinishing()){
					return;
				}
				dataGetMoreFailed();
			}


			@Override
			public Object doParse(JSONObject json) throws JSONException {
				track = json.getString("track");
				hasMore = json.getInt("hasMore") == 1 ? true : false;
				return doParseFunction(json);
			}			
		};
		
		CommonDataMaker maker = new CommonDataMaker();
		
		// Sends the saved track; before any response has been parsed it is the empty string from
		// the field initializer.
		maker.getTrackData(this, this.php, params, callback,track);
	}
	
	/**
	 * Appends the page to both lists; the panel hides once dataList has items.
	 */
	private void dataGetMoreSuccess(List<BaseItemEntity> resultList,boolean hasMore) {
		dataList.addAll(resultList);
		deadList.addAll(resultList);
		
		layoutLoadingSuccess(resultList);
		adapter.notifyDataSetChanged();
		listView.onBottomActionSuccess(hasMore ? 1 : 0);
	}
	
	private void dataGetMoreFailed() {
		layoutLoadingFailed();
		GmsDataMaker.showConnectedErrorTip(this);
		listView.onBottomActionFailed();
	}
	
	/**
	 * The three layout methods share one rule. With no items the list is hidden (when hideListView
	 * is set) and the panel shows the state; with items the list shows and the panel hides.
	 * Example: a load-more failure with 20 items keeps the list visible and only shows the error
	 * tip.
	 */
	private void layoutOnLoading() {
		if(dataList == null || dataList.size() <= 0) {
			hideListView();
			if(backLayout != null){
				backLayout.onLoading();
			}
		} else {
			showListView();
			if(backLayout != null){
				backLayout.hideSelf();
			}
		}
	}
	
	/**
	 * An empty first page leaves dataList empty, so the panel receives resultList to show its
	 * empty state.
	 */
	private void layoutLoadingSuccess(List<BaseItemEntity> resultList){
		if(dataList == null || dataList.size() <= 0) {
			hideListView();
			if(backLayout != null){
				backLayout.onLoadingSuccess(resultList);
			}
		} else {
			showListView();
			if(backLayout != null){
				backLayout.hideSelf();
			}
		}
	}
	
	private void layoutLoadingFailed(){
		if(dataList == null || dataList.size() <= 0) {
			hideListView();
			if(backLayout != null){
				backLayout.onLoadingFailed();
			}
		} else {
			showListView();
			if(backLayout != null){
				backLayout.hideSelf();
			}
		}
	}
	
	private void showListView() {
		if(hideListView) {
			listView.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideListView() {
		if(hideListView) {
			listView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Redraws the current items and ends the list's refresh state.
	 */
	protected void refresh(){
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
		listView.onRefreshComplete();
	}	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Applies an entity returned from another screen, only for RESULT_OK with this screen's
	 * request code and non-null data. The first item with the same id and exact class is replaced
	 * in place, or removed when the deleteEntity extra is true; any later matches are left alone.
	 */
	protected void returnMainEntity(int requestCode, int resultCode, Intent data,String mainEntityName){
		if(!(resultCode == RESULT_OK && requestCode == this.requestCode) || data == null){
			return;
		}
		
		BaseItemEntity talkEntity = (BaseItemEntity)data.getExtras().get(mainEntityName);
		if(talkEntity == null){
			return;
		}
		
		boolean deleteTopic = data.getBooleanExtra("deleteEntity", false);
		
		for(int i = 0;i < dataList.size();i ++){
			BaseItemEntity tmpEntity = dataList.get(i);
			// Comparing classes keeps apart items of different types that share an id.
			if(tmpEntity.getId().equals(talkEntity.getId()) && tmpEntity.getClass() == talkEntity.getClass()){
				dataList.remove(i);
				if(!deleteTopic){
					dataList.add(i, talkEntity);
				}
				
				if(listView != null){
					refresh();
				}
				break;
			}
		}
	}

	public List<BaseItemEntity> getDataList() {
		return dataList;
	}
	
	public void moveToTop(){
		if(listView != null){
			GmqUtil.listviewScrollToTop(listView.getRefreshableView());
		}
	}
}
