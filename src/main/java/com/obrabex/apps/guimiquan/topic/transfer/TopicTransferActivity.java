/*
 * Shows a paged list of group-transfer notices and lets the user accept or ignore each one, or
 * clear them all. Pages come from TopicTransferModel with a beforeId cursor: a refresh sends an
 * empty cursor and replaces transferEntities, while a bottom load sends the last entity's id and
 * appends. The adapter reads the same list instance, so every change is followed by
 * notifyDataSetChanged. Accept, ignore and clear each check connectivity first, open
 * GmqLoadingDialog and close it in their callbacks, and return early if the activity is finishing.
 */
package com.obrabex.apps.guimiquan.topic.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailModel;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

public class TopicTransferActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Stays null if construction fails in initDataTips; showLoading, showData and showError check
	 * for that before using it.
	 */
	private PageDataTipsViewBusiness _pageDataTipsViewBusiness = null;
	/**
	 * Shared by reference with the adapter, so it must be changed in place (clear, addAll, remove)
	 * and never reassigned.
	 */
	private List<TopicTransferEntity> transferEntities = null;
	private ScrollListView listView = null;
	private TopicTransferAdapter adapter = null;
	
	/**
	 * Paging cursor: empty for the first page, otherwise the id of the last loaded entity.
	 */
	private String beforeId = null;
	/**
	 * Time in ms of the last title click that did not scroll, used by moveToTop to detect a quick
	 * second click.
	 */
	private long beforeClickTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topictransfer);
		initDataTips();
		initView();

	}
	
	@Override
	protected void onResume(){
		super.onResume();
		MtaNewCfg.count(this, "v240_topictransfer_askingpv");
	}
	
	/**
	 * Hooks up the clear-all button only after a refresh returns at least one item, so with an
	 * empty first page the button gets no listener from this class.
	 */
	private void clearUp(){
		findViewById(R.id.topictransfer_clearup).setOnClickListener(this);
	}
	
	private void initView(){
		transferEntities = new ArrayList<TopicTransferEntity>();
		findViewById(R.id.topictransfer_back).setOnClickListener(this);
		findViewById(R.id.topictransfer_title_layout).setOnClickListener(this);
		
		listView = (ScrollListView)findViewById(R.id.topictransfer_listview);
		// Gets the same list object as transferEntities, plus TopicTransferOperate for the row
		// buttons.
		adapter = new TopicTransferAdapter(TopicTransferActivity.this, transferEntities, new TopicTransferOperate());
		listView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {

			@Override
			public void onTopAction() {
				getRefreshData();				
			}

			@Override
			public void onBottomAction() {
				getMoreData();				
			}
			
		});
		listView.getRefreshableView().setAdapter(adapter);
		//一进界面，暂时禁止下拉
		listView.lockPullDownUntilRequestBack();
		//获取第一页数据
		getRefreshData();
		listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions at or past the entity count have no entity behind them and are
				// ignored.
				if(position >= transferEntities.size()){
					return;
				}
				String topicId = transferEntities.get(position).getTopicId();
				gotoTopicDetail(topicId);
			}
		});
	}
	
	private void gotoTopicDetail(String topicId){
		Intent intent = new Intent(TopicTransferActivity.this, TopicDetailActivity.class);
		intent.putExtra("topicId", topicId);
		TopicTransferActivity.this.startActivity(intent);
	}
	
	/**
	 * The empty cursor asks for the newest page; onTopAction puts the list view into its
	 * refreshing state, which onTopActionSuccess or onTopActionFailed later ends.
	 */
	private void getRefreshData(){
		// The full-page loading view appears only when nothing is loaded yet; otherwise the
		// current rows stay visible.
		showLoading();
		listView.onTopAction();
		beforeId = "";
		TopicTransferModel ttml = new TopicTransferModel(TopicTransferActivity.this);
		ttml.topicTransferNoticeList(beforeId, new TopicTransferModel.TopicTransferListCallback() {
			
			@Override
			public void onSuccess(List<TopicTransferEntity> list) {
				dataRefreshSuccess(list);
			}
			
			@Override
			public void onFail(int errcode) {
				dataRefreshFail(errcode);
			}
		});
	}
	
	/**
	 * Replaces the whole list, then shows either the rows or the empty tip, and passes the page
	 * size to the list view.
	 */
	private void dataRefreshSuccess(List<TopicTransferEntity> list){
		transferEntities.clear();
		transferEntities.addAll(list);
		if(list.size() > 0){
			clearUp();
		}
		showIfNullData();		
		adapter.notifyDataSetChanged();
		
		listView.onTopActionSuccess(list.size());
	}
	
	private void dataRefreshFail(int errCode){
		showError(errCode);
		listView.onTopActionFailed();
	}
	
	private void getMoreData(){
		listView.onBottomAction();
		// Relies on a bottom load happening only after some rows exist; with an empty list this
		// get throws IndexOutOfBoundsException.
		TopicTransferEntity lastEntity = transferEntities.get(transferEntities.size() - 1);
		if(lastEntity != null){
			beforeId = lastEntity.getId();
		}
		// A null last entity keeps the previous cursor; a null or empty id becomes "", which
		// requests the first page again.
		if(TextUtils.isEmpty(beforeId)){
			beforeId = "";
		}
		
		TopicTransferModel ttml = new TopicTransferModel(TopicTransferActivity.this);
		ttml.topicTransferNoticeList(beforeId, new TopicTransferModel.TopicTransferListCallback() {
			
			@Override
			public void onSuccess(List<TopicTransferEntity> list) {
				dataMoreSuccess(list);	
			}
			
			@Override
			public void onFail(int errcode) {
				dataMoreFail(errcode);				
			}
		});
	}
	
	/**
	 * Appends the page; the empty tip is not checked here because rows already exist.
	 */
	private void dataMoreSuccess(List<TopicTransferEntity> list){
		transferEntities.addAll(list);
		adapter.notifyDataSetChanged();
		
		listView.onBottomActionSuccess(list.size());
	}
	
	private void dataMoreFail(int errorCode){
		listView.onBottomActionFailed();
		showError(errorCode);
	}
	
	/**
	 * If the tips helper cannot be built, the method returns early, so no empty text or retry
	 * action is set.
	 */
	private void initDataTips(){
		View nullTipsView = findViewById(R.id.topictransfer_datatips);
		try {
			_pageDataTipsViewBusiness = new PageDataTipsViewBusiness(nullTipsView);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		_pageDataTipsViewBusiness.setNullTips(getString(R.string.topictransfer_null_tips));
		// The error view's action retries with a full refresh from the first page.
		_pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
			@Override
			public void onAction() {
				getRefreshData();
			}
		});
	}
	
	private void showLoading(){
		if(transferEntities.size() == 0){
			listView.setVisibility(View.GONE);
			if (null != _pageDataTipsViewBusiness) {
				_pageDataTipsViewBusiness.showLoading();
			}
		}
	}
	
	private void showData(){
		listView.setVisibility(View.VISIBLE);
		if (null != _pageDataTipsViewBusiness) {
			_pageDataTipsViewBusiness.hide();
		}
	}

	/**
	 * An empty list hides the list view and shows the empty tip set in initDataTips.
	 */
	private void showIfNullData(){
		if(transferEntities.size() > 0){
			showData();
		}else{
			listView.setVisibility(View.GONE);
			_pageDataTipsViewBusiness.showNull();
		}
	}
	/**
	 * Offline always shows a toast; the full-page error view appears only when no entries are
	 * loaded, so a failed load-more keeps the existing rows on screen.
	 */
	private void showError(int errCode) {
		if(!NetUtil.isConnected(this)){
			Tip.show(this, R.string.load_failed_tip);
		}
		
		if(transferEntities.size() <= 0 && null != _pageDataTipsViewBusiness){
			listView.setVisibility(View.GONE);
			_pageDataTipsViewBusiness.showError();
		}
    }
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.topictransfer_back:
				finish();
				break;
			case R.id.topictransfer_clearup:
				clearUpNoticeDialog();
				break;
			case R.id.topictransfer_title_layout:
				moveToTop();
			default:
				break;
		}
		
	}
	
	// 350ms 内连续点击标题栏才回到顶部
	private void moveToTop(){
		// The first click only records its time; a second click within 350 ms scrolls, e.g. clicks
		// at 1000 and 1300 ms scroll, while 1000 and 1400 ms do not.
		long clickTime = System.currentTimeMillis();
		if(clickTime - beforeClickTime > 350){
			beforeClickTime = clickTime;
			return;
		}
		
		if(listView != null){
			GmqUtil.listviewScrollToTop(listView.getRefreshableView());
		}
	}
	
	private void clearUpNoticeDialog(){
		GmqAlertDialog alert = new GmqAlertDialog(this,
				"要清空所有消息吗？","确定","取消",new GmqAlertDialog.Callback() {

			@Override
			public boolean onOk() {
				clearupAllNotice();
				return false;
			}

			@Override
			public void onCancel() {
			}
			
		});
		alert.show();
	}
	
	private void accepteDialog(final int position,final TopicTransferEntity entity){
		GmqAlertDialog alert = new GmqAlertDialog(this,
				"要接受该圈子吗？","确定","取消",new GmqAlertDialog.Callback() {

			@Override
			public boolean onOk() {
				accepteTopic(position, entity);
				return false;
			}

			@Override
			public void onCancel() {
			}
		});
		alert.show();
	}
	
	/**
	 * On success the entity's status becomes 1, which the adapter draws as the accepted text in
	 * place of the buttons.
	 */
	private void accepteTopic(final int position,final TopicTransferEntity entity){
		if(!NetUtil.isConnected(this)){
			Tip.show(this, R.string.network_unavailable_tip);
			return;
		}
		
		GmqLoadingDialog.create(this);
		
		TopicTransferModel tfm = new TopicTransferModel(TopicTransferActivity.this);
		tfm.acceptTopicTransfer(entity.getId(), new TopicDetailModel.TopicHttpBaseCallback() {

			@Override
			public void onSuccess() {
				if(isFinishing()){
					return;
				}
				
				MtaNewCfg.count(TopicTransferActivity.this,"v240_topictransfer_acceptclick");
				entity.setStatus(1);
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				GmqLoadingDialog.cancel();
				
			}

			@Override
			public void onFail(int errCode) {
				if(isFinishing()){
					return;
				}
				String errStr = "接受圈子失败";
				// Codes 65 (group deleted) and 175 (notice expired) also remove the row; 28 and 36
				// (user banned) and 69 (group limit reached) keep it; any other code shows the
				// generic failure text.
				switch(errCode){
				case 28:
				case 36:
					errStr = "你已经被系统禁言/拉黑，不能进行接受圈子操作";
					break;
				case 65:
					errStr = "该圈子已被删除";
					notifyListData(position);
					break;
				case 69:
					errStr = "你拥有的圈子数已经达到上限";
					break;				
				case 175:
					errStr = "该圈子转让消息已过期";
					notifyListData(position);
					break;

				default:
					break;
				}
				
				Tip.show(TopicTransferActivity.this, errStr);
				
				GmqLoadingDialog.cancel();
				
			}
			
		});
		
		
	}
	
	/**
	 * Ignores a position that is out of range, then removes the row and redraws.
	 */
	private void notifyListData(int position){
		if(transferEntities == null || transferEntities.size() <= position){
			return;
		}
		
		transferEntities.remove(position);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Unlike accept, runs with no confirmation dialog, and a failure only closes the loading
	 * dialog without a message.
	 */
	private void ignoreTopic(final int position,final TopicTransferEntity entity){
		if(!NetUtil.isConnected(this)){
			Tip.show(this, R.string.network_unavailable_tip);
			return;
		}
		
		GmqLoadingDialog.create(this);
		
		TopicTransferModel tfm = new TopicTransferModel(TopicTransferActivity.this);
		tfm.ignoreTopicTransfer(entity.getId(), new TopicDetailModel.TopicHttpBaseCallback() {
			
			@Override
			public void onSuccess() {
				if(isFinishing()){
					return;
				}
				
				GmqLoadingDialog.cancel();
				
				MtaNewCfg.count(TopicTransferActivity.this,"v240_topictransfer_ignoreclick");
				notifyListData(position);
				Tip.show(TopicTransferActivity.this, "忽略成功");
				
				// Removing the first row also clears the latest-message preview that TalkModel
				// keeps under key "00004".
				if(position == 0){
					TalkModel.instance().updateLatestMsg("00004", "");
				}
				
			}
			
			@Override
			public void onFail(int errCode) {
				if(isFinishing()){
					return;
				}

				GmqLoadingDialog.cancel();
				
			}
			
		});
		
	}
	
	/**
	 * Runs after the clear-all confirmation; on success it empties the list, clears the same
	 * TalkModel preview, and shows the empty tip.
	 */
	private void clearupAllNotice(){
		
		if(!NetUtil.isConnected(this)){
			Tip.show(this, R.string.network_unavailable_tip);
			return;
		}
		
		GmqLoadingDialog.create(this);
		
		TopicTransferModel tfm = new TopicTransferModel(TopicTransferActivity.this);
		tfm.clearTopicTransferNotice(new TopicDetailModel.TopicHttpBaseCallback() {
			
			@Override
			public void onSuccess() {
				
				if(isFinishing()){
					return;
				}
				
				GmqLoadingDialog.cancel();
				transferEntities.clear();
				adapter.notifyDataSetChanged();
				TalkModel.instance().updateLatestMsg("00004", "");
				showIfNullData();
			}
			
			@Override
			public void onFail(int errCode) {
				
				if(isFinishing()){
					return;
				}
				
				GmqLoadingDialog.cancel();
				Tip.show(TopicTransferActivity.this, "清空失败，请检查网络设置");
			}
		});
	}
	
	/**
	 * Receives the adapter's row button clicks: accept first asks for confirmation, and ignore
	 * runs at once.
	 */
	private class TopicTransferOperate implements TopicTransferAdapter.TopicTransferOperateCallack{

		@Override
		public void onAcceptTopic(int position, TopicTransferEntity entity) {
			accepteDialog(position, entity);			
		}

		@Override
		public void onIngoreTopic(int position, TopicTransferEntity entity) {
			ignoreTopic(position, entity);			
		}
		
	}

}
