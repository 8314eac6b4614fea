/*
 * Shows the signed-in user's topic message list with pull-to-refresh paging and lets the user act
 * on the rows. Control flows from onCreate through view setup into getListData, whose callback
 * fills _listData, the same list the adapter renders, and then switches between the list and the
 * loading, empty and error tips. Tapping a row opens a screen chosen by the message's type code,
 * and the row callbacks accept or ignore a transfer through TopicMsgLogic. The clear button
 * empties every message after a confirm dialog. Each network callback returns early once the
 * activity is finishing.
 */
package com.obrabex.apps.guimiquan.message.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.topic.expert.TopicExpertActivity;
import com.obrabex.apps.guimiquan.topic.info.TopicInfoActivity;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicMsgActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * The same instance is handed to TopicMsgAdapter, so every change here needs
	 * notifyDataSetChanged before the list redraws.
	 */
	private List<TopicMsgEntity> _listData = new ArrayList<TopicMsgEntity>();
	private ScrollListView _scrollListView = null;
	private TopicMsgAdapter _listAdapter = null;
	//跟后台约定的参数，默认空字符串
	private String _trackId = "";
	/**
	 * Set from the hasMore field of each list response in doParse; onSuccess reads it to decide
	 * whether to pass the page size or 0 to the scroll list.
	 */
	private boolean _hasMore = true;
	private PageDataTipsViewBusiness _tipsViewBusiness;
	
	private TopicMsgLogic _topicMsgLogic;
	
	public static void start(Context context){
		Intent intent = new Intent(context, TopicMsgActivity.class);
		context.startActivity(intent);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_msg_layout);
        
        initData();
        initView();
        // Runs last because showLoadingView touches both _tipsViewBusiness and _scrollListView,
        // which exist only after initView.
        getListData(true);
	}

	private void initData() {
		_topicMsgLogic = new TopicMsgLogic(this);
	}

	private void initView() {
		initTipsView();
		initTitleView();
		initListView();
	}
	
	private void initTipsView() {
        View view = findViewById(R.id.topic_msg_tips);
        // If construction throws, _tipsViewBusiness stays null and every show*View method returns
        // at once, so the list's visibility is then never changed by them.
        try {
            _tipsViewBusiness = new PageDataTipsViewBusiness(view);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        _tipsViewBusiness.setNullTips(getString(R.string.topic_msg_null_text));
        _tipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
            @Override
            public void onAction() {
            	// The error retry is a top refresh, so it resets the paging cursor and asks for
            	// the first page again.
            	getListData(true);
            }
        });
	}

	private void initTitleView() {
		View leftReturnBtn = findViewById(R.id.topic_msg_return_btn);
		leftReturnBtn.setOnClickListener(this);
		View titleRightBtn = findViewById(R.id.topic_msg_title_btn);
		titleRightBtn.setOnClickListener(this);
		View clearUpNoticeBtn = findViewById(R.id.topic_msg_clear_notice_btn);
		clearUpNoticeBtn.setOnClickListener(this);
	}
	
	private void initListView() {
		_scrollListView = (ScrollListView)findViewById(R.id.topic_msg_list);
		_listAdapter = new TopicMsgAdapter(this, _listData);
		_scrollListView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
            @Override
            public void onTopAction() {
            	getListData(true);
            }

            @Override
            public void onBottomAction() {
            	getListData(false);
            }
        });
		
		// The callback is set before the adapter is attached, so every transfer row the adapter
		// builds receives it.
		_listAdapter.setCallback(new TopicTransferOperate());
        _scrollListView.getRefreshableView().setAdapter(_listAdapter);
        _scrollListView.lockPullDownUntilRequestBack();
        _scrollListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions outside _listData are ignored so the get below cannot throw.
				if (position < 0 || position >= _listData.size()) {
                    return;
                }
				onListItemClick(position);
			}
		});
	}
    
	protected void onListItemClick(int position) {
		
		TopicMsgEntity topicMsgEntity = _listData.get(position);
		int msgType = topicMsgEntity.getMsgType();
		// Types 1 and 10 open the tutorial page, 2 and 3 the topic info page, 7 the topic detail,
		// 8 and 9 the expert form, 11 does nothing, and any other code only shows an upgrade tip.
		switch (msgType) {
			case 1:
				goTopicOwnerCourse();
				break;
			case 2:
				goTopicInfo(topicMsgEntity);
				break;
			case 3:
				goTopicInfo(topicMsgEntity);
				break;
			case 7:
				goTopicDetail(topicMsgEntity);
				break;
			case 8:
				goTopicExpert(topicMsgEntity);
				break;
			case 9:
				goTopicExpert(topicMsgEntity);
				break;
			case 10:
				goTopicOwnerCourse();
				break;
			case 11:
				break;
			default:
				Tip.show(getApplicationContext(), "蜜～您当前的版本无法查看这类消息哦，请升级到闺蜜圈最新版");
				break;
		}
	}

	//圈主教程
	private void goTopicOwnerCourse() {
		String tutorialUrl = "/static/h5/topic_tutorial.html";
		String title = "圈主教程";
		ActivityJump.gotoH5Activity(this, tutorialUrl, title);
	}
	
	private void goTopicInfo(TopicMsgEntity topicMsgEntity){
		Intent intent = new Intent(this, TopicInfoActivity.class);
		intent.putExtra("topic_info_topic_id", topicMsgEntity.getMsgTopicId());
		startActivity(intent);
	}

	//跳转到圈子详情页
	private void goTopicDetail(TopicMsgEntity topicMsgEntity) {
		Intent intent = new Intent(this, TopicDetailActivity.class);
		intent.putExtra("topicId", topicMsgEntity.getMsgTopicId());
		startActivity(intent);
	}
	
	//跳转提交资料页
	private void goTopicExpert(TopicMsgEntity topicMsgEntity) {
		Intent intent = new Intent(this, TopicExpertActivity.class);
		intent.putExtra("topicId", topicMsgEntity.getMsgTopicId());
		startActivity(intent);
	}

	private void getListData(final boolean isTopRefresh) {
    	// A top refresh clears the cursor so the server returns the first page; a bottom pull
    	// keeps the cursor saved from the last response.
    	if(isTopRefresh){
    		_trackId = "";
    	}
    	showLoadingView();
    	// Example: the first load sends an empty cursor; if the reply carries track T and hasMore
    	// 1, the next bottom pull sends T and the pull is reported with the page size.
    	_topicMsgLogic.getTopicMsgList(_trackId, new NHttpRequestHelper.Callback<List<TopicMsgEntity>>() {
			
			@Override
			public void onError(int code, JSONObject jsonObject) {
				if (TopicMsgActivity.this == null || TopicMsgActivity.this.isFinishing()) {
	                return;
	            }
				// The failed pull is ended on the same edge that started it; showErrorView then
				// keeps any rows already shown.
				if(isTopRefresh){
					_scrollListView.onTopActionFailed();
				}else{
					 _scrollListView.onBottomActionFailed();
				}
				showErrorView();
			}
			
			@Override
			public void onSuccess(List<TopicMsgEntity> result) {
				if (TopicMsgActivity.this == null || TopicMsgActivity.this.isFinishing()) {
	                return;
	            }
				// Only a top refresh drops the old rows; a bottom pull appends the new page after
				// them.
				if (isTopRefresh) {
					_listData.clear();
					_scrollListView.onTopActionSuccess(_hasMore ? result.size() : 0);
				} else {
					_scrollListView.onBottomActionSuccess(_hasMore ? result.size() : 0);
				}
				_listData.addAll(result);
				_listAdapter.notifyDataSetChanged();
				showDataView();
			}
			
			@Override
			public List<TopicMsgEntity> doParse(JSONObject json) throws JSONException {
				// Saves the cursor and more-flag from the raw response before the list is parsed,
				// so the next getListData call continues from this page.
				_trackId = json.optString("track");
				_hasMore = (json.optInt("hasMore") == 1);
				return _topicMsgLogic.parseTopicMsgList(json);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.topic_msg_clear_notice_btn:
				clearUpNoticeDialog();
				break;
			case R.id.topic_msg_return_btn:
				finish();
				break;
			case R.id.topic_msg_title_btn:
				moveToTop();
				break;
		}
	}
	
	private void clearUpNoticeDialog(){
		// With no messages there is nothing to clear, so no dialog is shown.
		if (_listData == null || _listData.size() <= 0) {
			return;
		}
		GmqAlertDialog alertDialog = new GmqAlertDialog(this,
				"要清空所有消息吗？",
				"确定", "取消", new GmqAlertDialog.Callback() {
					@Override
					public void onCancel() {}

					@Override
					public boolean onOk() {
						clearupAllNotice();
						return false;
					}
				});
		alertDialog.show();
	}
	
	//接受圈子对话框
	private void accepteDialog(final int position,final TopicMsgTransferEntity entity) {
		GmqAlertDialog alertDialog = new GmqAlertDialog(this, "要接受该圈子吗？", "确定", "取消", new GmqAlertDialog.Callback() {
			@Override
			public void onCancel() {}
			@Override
			public boolean onOk() {
				accepteTopic(position, entity);
				return false;
			}
		});
		alertDialog.show();
	}
	
	//请求接受圈子
	private void accepteTopic(final int position, final TopicMsgTransferEntity entity){
		// Without a connection only a toast is shown and no loading dialog is opened, so there is
		// nothing to cancel.
		if(!NetUtil.isConnected(this)){
			Tip.show(this, R.string.no_available_network_prompt_toast);
			return;
		}
		
		GmqLoadingDialog.create(this);
		_topicMsgLogic.acceptTopicTransfer(entity.getMsgId(), new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object result) {
				if (TopicMsgActivity.this == null || TopicMsgActivity.this.isFinishing()) {
		            return;
		        }
				MtaNewCfg.count(TopicMsgActivity.this, "v240_topictransfer_acceptclick");
				// The accepted row stays in the list; its status is changed in place and the
				// adapter redraws it.
				entity.setStatus(1);
				if (_listAdapter != null) {
					_listAdapter.notifyDataSetChanged();
				}
				GmqLoadingDialog.cancel();
			}
			
			@Override
			public void onError(int errorCode) {
				if (TopicMsgActivity.this == null || TopicMsgActivity.this.isFinishing()) {
		            return;
		        }
				String errInfo = "接受圈子失败";
				// Codes 65 and 175 also remove the row at position; 69, 28 and 36 only change the
				// text; any other code shows the generic failure text.
				switch (errorCode) {

				case 65:
					errInfo = "该圈子已被删除";
					notifyListDataChange(position);
					break;
				case 175:
					errInfo = "该圈子转让消息已过期";
					notifyListDataChange(position);
					break;
				case 69:
					errInfo = "你拥有的圈子数已经达到上限";
					break;

				case 28:
				case 36:
					errInfo = "你已经被系统禁言/拉黑，不能进行接受圈子操作";
					break;
				}
				Tip.show(TopicMsgActivity.this, errInfo);
				
				GmqLoadingDialog.cancel();
				
			}
			
			@Override
			public Object doParse(JSONObject json) throws JSONException {
				return null;
			}
		});
		
	}
	
	//忽略请求
	private void ignoreTopic(final int position, final TopicMsgTransferEntity entity){
		if(!NetUtil.isConnected(this)){
			Tip.show(this, R.string.no_available_network_prompt_toast);
			return;
		}
		GmqLoadingDialog.create(this);
		_topicMsgLogic.ignoreTopicTransfer(entity.getMsgId(), new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object result) {
				if (TopicMsgActivity.this == null || TopicMsgActivity.this.isFinishing()) {
		            return;
		        }
				GmqLoadingDialog.cancel();
				MtaNewCfg.count(TopicMsgActivity.this, "v240_topictransfer_ignoreclick");
				notifyListDataChange(position);
				Tip.show(TopicMsgActivity.this, "忽略成功");
				// Only ignoring the first row also sets TalkModel's latest message for "00007" to
				// an empty string.
				if (position == 0) {
					TalkModel.instance().updateLatestMsg("00007", "");
				}
			}

			@Override
			public void onError(int errorCode) {
				if (TopicMsgActivity.this == null || TopicMsgActivity.this.isFinishing()) {
		            return;
		        }
				GmqLoadingDialog.cancel();
			}
			
			@Override
			public Object doParse(JSONObject json) throws JSONException {
				return null;
			}
		});
	}

	/**
	 * 通知listview数据更新
	 * @param position
	 */
	private void notifyListDataChange(int position) {
		// A position at or past the end is skipped, so removal never throws; showDataView then
		// switches to the empty tip if this was the last row.
		if(_listData==null || _listData.size()<=position){
			return;
		}
		_listData.remove(position);
		_listAdapter.notifyDataSetChanged();
		showDataView();
	}
	
	//清空消息
	private void clearupAllNotice() {
		if(!NetUtil.isConnected(this)){
			Tip.show(this, R.string.no_available_network_prompt_toast);
			return;
		}
		GmqLoadingDialog.create(this);
		_topicMsgLogic.clearTopicMsgNotice(new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object result) {
				if (TopicMsgActivity.this == null || TopicMsgActivity.this.isFinishing()) {
		            return;
		        }
				GmqLoadingDialog.cancel();
				// The list is emptied only after the server succeeds; on failure the rows stay and
				// a toast is shown.
				_listData.clear();
				_listAdapter.notifyDataSetChanged();
				TalkModel.instance().updateLatestMsg("00007", "");
				showDataView();
			}
			
			@Override
			public void onError(int errorCode) {
				if (TopicMsgActivity.this == null || TopicMsgActivity.this.isFinishing()) {
		            return;
		        }
				GmqLoadingDialog.cancel();
				Tip.show(TopicMsgActivity.this, "清空失败，请检查网络设置");
			}
			
			@Override
			public Object doParse(JSONObject json) throws JSONException {
				return null;
			}
		});
	}
	
	/**
	 * Time of the last tap that opened a double-tap window; 0 means the first tap always just
	 * opens a window.
	 */
	private long _beforeClickTime = 0;
	private void moveToTop() {
        long currentTime = System.currentTimeMillis();
        long intervalTime = currentTime - _beforeClickTime;
        // Example: with a 500 ms window (value of GmqConst.DOUBLE_CLICK_TIME), taps at 1000 and
        // 1300 scroll to the top on the second. A third tap at 1400 also scrolls, since the stored
        // time stays 1000 until a tap comes later than the window.
        if(intervalTime > GmqConst.DOUBLE_CLICK_TIME){
            _beforeClickTime = currentTime;
            return;
        }else{
            if(_scrollListView != null){
                GmqUtil.listviewScrollToTop(_scrollListView.getRefreshableView());
            }
        }
	}
	
	private void showLoadingView() {
        if (_tipsViewBusiness == null) {
            return;
        }
        // While rows exist, a reload keeps them on screen instead of swapping in the full-page
        // loading tip.
        if (_listData.size() > 0) {
            return;
        }
        _scrollListView.setVisibility(View.GONE);
        _tipsViewBusiness.showLoading();
	}
	
	private void showDataView() {
        if (_tipsViewBusiness == null) {
            return;
        }
        // An empty list shows the empty-text tip set in initTipsView and hides the list.
        if (_listData.size() <= 0) {
            _tipsViewBusiness.showNull();
            _scrollListView.setVisibility(View.GONE);
        } else {
            _tipsViewBusiness.hide();
            _scrollListView.setVisibility(View.VISIBLE);
        }
	}
	
	private void showErrorView() {
        if (_tipsViewBusiness == null) {
            return;
        }
        // A failed load with rows present leaves them shown; the full error view with retry
        // appears only when the list is empty.
        if (_listData.size() > 0) {
            return;
        }
        _tipsViewBusiness.showError();
        _scrollListView.setVisibility(View.GONE);
	}
	
	/**
	 * Forwards the accept and ignore buttons of a transfer row to this activity; accept asks for
	 * confirmation first, ignore calls the server at once.
	 */
	private class TopicTransferOperate implements TopicMsgTransferView.TopicTransferOperateCallack {

		@Override
		public void onAcceptTopic(final int position,final TopicMsgTransferEntity entity) {
			accepteDialog(position, entity);
		}

		@Override
		public void onIngoreTopic(int position,TopicMsgTransferEntity entity) {
			ignoreTopic(position,entity);
		}
	}

}
