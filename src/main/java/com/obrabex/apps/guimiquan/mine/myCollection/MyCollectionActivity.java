/*
 * Shows a paged list of collected items of several kinds, loaded through MyCollectionLogic and
 * drawn by MyCollectionAdapter, which holds the same list instance that this activity changes.
 * refresh asks for the first page with an empty cursor and replaces the list, while getMore sends
 * the track value kept from the last response and appends. Each request's doParse stores track and
 * hasMore in fields, and onSuccess later reads hasMore to decide what count the ScrollListView is
 * told. A tips view takes over whenever the list is hidden, for the loading, empty and error
 * states. A tap opens a screen chosen by the entity's type, and a long press opens a menu dialog
 * that can delete the row.
 */
package com.obrabex.apps.guimiquan.mine.myCollection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.find.H5Activity;
import com.obrabex.apps.guimiquan.find.pregnancy.wiki.PregnancyWikiArticleDetailActivity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.upgrade.GmqUpgradeChecker;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectionActivity extends BaseActivity implements View.OnClickListener {

	private MyCollectionLogic logic;
	
	String php = "/mobi/v5/collect/thread_list.json";
	
	private MyCollectionAdapter adapter;
	/**
	 * Backing list shared by reference with the adapter, so every change here has to be followed
	 * by adapter.notifyDataSetChanged before the ListView shows it.
	 */
	private List<BaseItemEntity> list = new ArrayList<BaseItemEntity>();
	private ScrollListView scrollListView;
	/**
	 * Stays null when its constructor throws in initDataTips; each show method checks for null
	 * first.
	 */
	private PageDataTipsViewBusiness _pageDataTipsViewBusiness;
	/**
	 * Paging cursor taken from the track field of the last response. refresh ignores it and sends
	 * an empty string, while getMore sends it to fetch the following page.
	 */
	private String _trackId = "";
	/**
	 * hasMore value from the last response. When it is 0 the success callbacks report a count of 0
	 * to the list view instead of the page size.
	 */
	private int _hasMore;
	
	/**
	 * Time in milliseconds of the last top-bar tap that started a double-tap window, read by
	 * moveToTop.
	 */
	private long beforeClickTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);
		
		logic = new MyCollectionLogic(this);
		
		init();
		initDataTips();
		// Order matters: the tips view must exist before showLoading uses it, and the adapter must
		// be set before refresh delivers data.
		showLoading();
		refresh();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MtaNewCfg.count(this, "v180_myfav_pv");
	}
	
	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 13 with RESULT_OK is handled, and only when the returned entity is a
		// TextItemEntity. It is matched by id against the list so the row can be synced or
		// dropped.
		if (requestCode == 13 && resultCode == Activity.RESULT_OK) {
			BaseItemEntity postEntity = (BaseItemEntity)data.getExtras().get("postEntity");
			if (postEntity == null) {
				return;
			}
			
			TextItemEntity mPostEntity;
			if (postEntity instanceof TextItemEntity) {
				mPostEntity = (TextItemEntity)postEntity;
			} else {
				return;
			}
			
			// For the first row whose id matches, either copy the new reply count or remove the
			// row, then stop. Rows that are not TextItemEntity are skipped.
			boolean isDelEntity = data.getBooleanExtra("deleteEntity", false);
			for (int i = 0; i < list.size(); i++) {
				BaseItemEntity tempEntity = list.get(i);
				if (tempEntity instanceof TextItemEntity) {
					TextItemEntity mTextItemEntity = (TextItemEntity)tempEntity;
					if (mTextItemEntity.getId().equals(mPostEntity.getId())) {
						if (!isDelEntity) {
							mTextItemEntity.getStatusEntity().setReplyTimes(mPostEntity.getStatusEntity().getReplyTimes());
						} else {
							list.remove(i);
						}
						adapter.notifyDataSetChanged();
						break;
					}
				}
				else {
					continue;
				}
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	private void init(){
		findViewById(R.id.layout_back_img).setOnClickListener(this);
		
		TextView headTxt = (TextView)findViewById(R.id.top_bar_title);
		headTxt.setText("我的收藏");
		
		findViewById(R.id.top_bar_icon_layout).setOnClickListener(this);
		
		scrollListView = (ScrollListView)findViewById(R.id.mine_list);
		// Pulling at the top reloads from the first page, and reaching the bottom loads the next
		// page with the stored cursor.
		scrollListView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
			public void onTopAction() {
				refresh();
			}
			public void onBottomAction() {
				getMore();
			}
		});
		
		adapter = new MyCollectionAdapter(this, list);
		scrollListView.getRefreshableView().setAdapter(adapter);
		scrollListView.getRefreshableView().setOnItemLongClickListener(new ItemLongClick());
		scrollListView.getRefreshableView().setOnItemClickListener(new ItemClick());
	}
	
	private void initDataTips(){
		View pageDataTipsLayout = findViewById(R.id.data_tips_layout);
		try {
			_pageDataTipsViewBusiness = new PageDataTipsViewBusiness(pageDataTipsLayout); 
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		_pageDataTipsViewBusiness.setNullTips(getString(R.string.mine_collection_null));
		_pageDataTipsViewBusiness.setNullTips1(getString(R.string.mine_collection_null1));
		// The retry action on the error screen shows the loading state and reloads from the first
		// page.
		_pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
			@Override
			public void onAction() {
				showLoading();
				refresh();
			}
		});
	}
	
	private class ItemClick implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions outside 0 to size-1 are ignored rather than used as list indexes.
			if(position<0||position>=list.size()){
				return;
			}
			// Types are tested in order and the first match decides the screen. An entity that
			// matches none of them does nothing.
			BaseItemEntity entity = list.get(position);
			if(entity instanceof PostItemBaseEntity){
				itemClickPost((PostItemBaseEntity)entity);
			}else if(entity instanceof MyCollectionHeartEntity){
				ActivityJump.startHeartHoleDetailActivity(MyCollectionActivity.this, entity.getId());
			}else if(entity instanceof MyCollectionBeautyEntity){
				itemClickBeauty((MyCollectionBeautyEntity)entity);
			}else if(entity instanceof MyCollectionHairStyleEntity){
				MyCollectionHairStyleEntity hairStyleEntity = (MyCollectionHairStyleEntity)entity;
				ActivityJump.startHairStyleDetail(MyCollectionActivity.this, hairStyleEntity.getId(), hairStyleEntity.getTitle());
			}else if (entity instanceof MyCollectionPregnancyWikiEntity) {
				PregnancyWikiArticleDetailActivity.start(MyCollectionActivity.this, entity.getId());
			}
		}
	}
	private class ItemLongClick implements AdapterView.OnItemLongClickListener{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
				long id) {
			if(position<0||position>=list.size()){
				return true;
			}
			
			BaseItemEntity entity = list.get(position);
			// The dialog reports a successful delete through this callback. It removes the row at
			// the captured position and switches to the empty state if no rows are left.
			MyCollectionMenuDialog dialog = new MyCollectionMenuDialog(MyCollectionActivity.this,entity,new MyCollectionMenuDialog.CollectionCallback() {
				@Override
				public void onDeletedSucc() {
					list.remove(position);
					adapter.notifyDataSetChanged();
					showIfNull();
				}
			});
			dialog.show();
			return true;
		}
	}
	
	private void itemClickBeauty(MyCollectionBeautyEntity beautyEntity){
		if(beautyEntity == null){
			return;
		}
		Intent intent = new Intent();
		intent.setClass(this, H5Activity.class);
		intent.putExtra(H5Activity.INTENT_TITLE, "美丽秘诀");
		intent.putExtra(H5Activity.INTENT_URL, beautyEntity.getLink());
		startActivity(intent);
	}
	
	private void itemClickPost(PostItemBaseEntity entity){
		if(entity == null){
			return;
		}
		
		// Any non-zero isDeleted value keeps the detail page closed. The value 2 does nothing, and
		// every other non-zero value opens the posting rules page instead.
		if(entity.isDeleted() != 0){
			if(entity.isDeleted() == 2){
				return;
			}
			Intent intent = new Intent(this, H5Activity.class);
			intent.putExtra(H5Activity.INTENT_TITLE, "发言规范");
			intent.putExtra(H5Activity.INTENT_URL, H5URLConfig.PENALTY_URL);
			startActivity(intent);
			return;
		}
		
		// Post types other than TextItemEntity run the upgrade checker instead of opening a detail
		// page.
		if(!(entity instanceof TextItemEntity)){
			GmqUpgradeChecker.getInstance().check(this);
			return;
		}
		
		GmsDetailActivity.start(this, entity.getId());
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.layout_back_img:
			finish();
			break;
		case R.id.top_bar_icon_layout:
			moveToTop();
			break;
		}
	}
	
	private void moveToTop(){
		long currentClickTime = System.currentTimeMillis();
		// The first tap only records its time, and a second tap within GmqConst.DOUBLE_CLICK_TIME
		// scrolls the list to the top. The stored time is not updated after scrolling, so further
		// quick taps keep scrolling.
		if (currentClickTime - beforeClickTime > GmqConst.DOUBLE_CLICK_TIME) {
			beforeClickTime = currentClickTime;
			return;
		}

		if (scrollListView != null) {
			GmqUtil.listviewScrollToTop(scrollListView.getRefreshableView());
		}
	}
	
	private void showLoading(){
		scrollListView.setVisibility(View.GONE);
		if(_pageDataTipsViewBusiness != null){
			_pageDataTipsViewBusiness.showLoading();
		}
	}
	
	private void showData(){
		scrollListView.setVisibility(View.VISIBLE);
		if(_pageDataTipsViewBusiness != null){
			_pageDataTipsViewBusiness.hide();
		}
	}
	
	/**
	 * Shows the list when it has rows and the empty tips otherwise. Without a tips view, an empty
	 * list is left as it is.
	 */
	private void showIfNull(){
		if(list.size() > 0){
			showData();
			return;
		}
		
		if(_pageDataTipsViewBusiness == null){
			return;
		}
		scrollListView.setVisibility(View.GONE);
		_pageDataTipsViewBusiness.showNull();
	}
	
	/**
	 * Always shows a toast. The full-page error replaces the list only when no rows are loaded.
	 */
	private void showError(int errorCode){
		Tip.show(this, R.string.connect_fault);
		if(list.size() > 0){
			return;
		}
		
		if(_pageDataTipsViewBusiness == null){
			return;
		}
		scrollListView.setVisibility(View.GONE);
		_pageDataTipsViewBusiness.showError();
	}
	
	private void refresh(){
		ULog.d("refresh.....");
		this.scrollListView.onTopAction();
		// An empty cursor asks for the first page. doParse stores track and hasMore, and onSuccess
		// then replaces the whole list with the parsed entities.
		this.logic.getMyCollection("",new HttpRequestHelper.Callback() {
			@Override
			@SuppressWarnings("unchecked")
			public void onSuccess(Object result) {
				list.clear();
				List<BaseItemEntity> entities = (List<BaseItemEntity>)result;
				list.addAll(entities);
				adapter.notifyDataSetChanged();
				
				// Example: 20 parsed entities with hasMore 0 report 0 to the list view, while the
				// same page with hasMore 1 reports 20.
				if(_hasMore == 0){
					scrollListView.onTopActionSuccess(0);
				}else{
					scrollListView.onTopActionSuccess(entities.size());
				}
				
				showIfNull();
			}
			@Override
			public void onError(int errorCode) {
				// When rows are already shown, only a toast appears, so a failed pull-to-refresh
				// keeps the old data. With no rows, showError shows the error page.
				scrollListView.onTopActionFailed();
				if(list != null && list.size() > 0){
					Tip.show(MyCollectionActivity.this, R.string.connect_fault);
				}else{
					showError(errorCode);
				}
			}
			@Override
			public Object doParse(JSONObject data) throws JSONException {
				_trackId = data.getString("track");
				_hasMore = data.getInt("hasMore");
				return logic.parseMyCollection(data);
			}
		});
	}
	
	private void getMore(){
		ULog.d("getMore.....");
		this.scrollListView.onBottomAction();
		// Sends the cursor from the previous response and appends the result. Unlike refresh, it
		// never switches the tips view, and on error it keeps the rows and only shows a toast.
		this.logic.getMyCollection(this._trackId,new HttpRequestHelper.Callback() {
			@Override
			@SuppressWarnings("unchecked")
			public void onSuccess(Object result) {
				List<BaseItemEntity> entities = (List<BaseItemEntity>)result;
				list.addAll(entities);
				adapter.notifyDataSetChanged();
				
				if(_hasMore == 0){
					scrollListView.onBottomActionSuccess(0);
				}else{
					scrollListView.onBottomActionSuccess(entities.size());
				}
			}
			@Override
			public void onError(int errorCode) {
				scrollListView.onBottomActionFailed();
				Tip.show(MyCollectionActivity.this, R.string.connect_fault);
			}
			@Override
			public Object doParse(JSONObject data) throws JSONException {
				_trackId = data.getString("track");
				_hasMore = data.getInt("hasMore");
				return logic.parseMyCollection(data);
			}
		});
	}
}
