/*
 * Shows the signed-in user's replies in a pull-to-refresh list, using a per-account DeadList as a
 * cache. onCreate fixes the request code, path and parameters. The first onCreateView builds the
 * layout, fills the list from the cache and starts a network refresh. A refresh asks for the first
 * page with an empty track and replaces both the on-screen list and the cache. Loading more sends
 * the track saved from the previous response and appends to both. The four layout* helpers choose
 * between the list and the loading, empty or error back layout, depending on whether dataList
 * holds any items.
 */
package com.obrabex.apps.guimiquan.mine.mySpeech;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.MainParser;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackBase;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackDefault;
import com.obrabex.apps.guimiquan.commonList.tools.CommonDataMaker;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqMenuDialog;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpListener;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.mine.MineDataMaker;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.container.DeadList;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySpeechMainTab2Fragment extends Fragment {

	private 		View 											view;
	private 		ScrollListView							listView;
	/**
	 * Shared by reference with the adapter and the click listener, so loads change it in place
	 * with clear/addAll rather than replacing it.
	 */
	private 		List<MySpeechReplyEntity>		dataList;
	private 		BaseAdapter 							adapter;
	private 		CommonLoadingBackBase 		backLayout;
	private			boolean										hideListView;

	
	private DeadList<MySpeechReplyEntity> deadList;
	private boolean hasMore;
	/**
	 * Paging cursor taken from the last parsed response; it is sent back on load-more so the
	 * server can continue after the last page.
	 */
	private String track = "";
	protected String deadListNameAdd ="";
	private int itemType;
	private String php = "";
	private Map<String, String> params;
	private int requestCode;
	private int headViewNumber = 0;

	private boolean isNew;
	/**
	 * Defaults to true, so the first pull-down stays locked until the initial request comes back.
	 */
	private boolean lockFistPullDown  =true;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Bundle bundle = getArguments();
		// The bundle's contents are not read; both setData overloads set the same fixed request
		// code, path and empty parameter map.
		setData(bundle);

		if (savedInstanceState != null) {
			setData(savedInstanceState);
		}

		dataList = new ArrayList<MySpeechReplyEntity>();
		// The uid becomes a suffix of the cache name, which gives each account its own cache; the
		// DeadList is recreated on the next lines with that suffix.
		deadListNameAdd = new LoginBusiness(getActivity()).getAccount().getUid();

		String deadListName = getClass().getName() + deadListNameAdd;
		
		deadList = new DeadList<MySpeechReplyEntity>(getActivity(), deadListName, 100, null);

		super.onCreate(savedInstanceState);
		
		
		// Makes onCreateView build the view only once per fragment instance; later calls return
		// the same view.
		isNew = true;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		if (isNew) {
			initView(inflater, container, savedInstanceState);
			initData();
			isNew = false;
		}
		
		// the view is reused, so detach it from any previous parent first
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		
		return view;
	}

	protected void setData(Bundle bundle) {
		int requestCode = 15;
		String php = "/mobi/v6/my/post_list.json";
		Map<String, String> params = new HashMap<String, String>();
		setData(requestCode, php, params);
	}
	
	protected void setData(int requestCode, String php, Map<String, String> params) {
		this.php = php;
		this.params = params;
		this.requestCode = requestCode;
		
		dataList = new ArrayList<MySpeechReplyEntity>();
		
		String deadListName = getClass().getName() + deadListNameAdd;
		deadList = new DeadList<MySpeechReplyEntity>(getActivity(), deadListName, 100, null);
		
	}
	
	
	protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initLayout(inflater, R.layout.common_fragment_new,container);
		listView = (ScrollListView) view.findViewById(R.id.common_activity_scrollListView);
		
		RelativeLayout backLayoutContainer = (RelativeLayout) view.findViewById(R.id.common_activity_back_layout_container);
		CommonLoadingBackDefault layout = new CommonLoadingBackDefault(getActivity(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dataRefresh();
			}
		});
		// Text the back layout shows when a load returns no replies, made of two strings joined by
		// a line break.
		layout.setNullTipsShow(getString(R.string.tips_mine_reply_null) + "\n" + getString(R.string.tips_mine_reply_null_1), "", null);
		
		// Passing true lets showListView/hideListView toggle the list's visibility; with false
		// those two calls do nothing.
		setBackLayout(layout, true);
		if (backLayout != null) {
			backLayoutContainer.addView(backLayout.getView());
		}
	}
	

	protected void initLayout(LayoutInflater inflater, int layoutId, ViewGroup container) {
		view = inflater.inflate(layoutId,container, false);
	}

	/**
	 * Order matters: the list is wired first, then the list is hidden in the before-loading state.
	 * The cache is shown next, which decides visibility again, and then the network refresh
	 * starts.
	 */
	protected void initData() {
		initScrollListView(itemType);
		if (backLayout != null) {
			backLayout.beforeLoading();
		}
		hideListView();
		showCache();
		dataRefresh();
		showRefreshView();
	}

	private void initScrollListView(int type) {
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

		// With null nothing is added and headViewNumber stays 0, so the click listener gets no
		// header offset.
		addHeadView(null);
		MySpeechItemClickListenerMain itemClickListener = new MySpeechItemClickListenerMain(getActivity(), dataList, headViewNumber, 5);
		setOnItemClickListener(itemClickListener);
		// The argument is ignored; the delete-menu long-click listener is always installed.
		setOnItemLongListener(null);
		MySpeechReplyAdapter adapter = new MySpeechReplyAdapter(getActivity(), dataList);
		setAdapter(adapter);
		if (lockFistPullDown) {
			listView.lockPullDownUntilRequestBack();
		}
	
	}
	
	
	protected void addHeadView(View view) {
		if (view != null) {
			listView.getRefreshableView().addHeaderView(view);
			this.headViewNumber = 1;
		}
	}

	protected void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		if (listener != null) {
			listView.getRefreshableView().setOnItemClickListener(listener);
		}
	}
	
	protected void setOnItemLongListener(AdapterView.OnItemLongClickListener listener) {
		AdapterView.OnItemLongClickListener  itemLongClickListener = new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Positions past the data, for example a footer, are not handled, and returning
				// false leaves the event unconsumed. Positions are not offset because no header is
				// added.
				if (position >= getDataList().size()) {
					return false;
				}
				final MySpeechReplyEntity item = getDataList().get(position);
				
				List<String> strList = new ArrayList<String>();
				// Only entry, so menu index 0 means delete.
				strList.add("删除");
				new GmqMenuDialog(getActivity(),strList,new GmqMenuDialog.Callback() {
					@Override
					public void onItemClick(int index) {
						switch (index) {
						case 0:
							onDelete(item);
							break;
						default:
							break;
						}
					}
					
					@Override
					public void onCancel() {
					}
				}).show();
				

				return true;
			}
		};
		listView.getRefreshableView().setOnItemLongClickListener(itemLongClickListener);
	}

	private void onDelete(final MySpeechReplyEntity item){
		GmqAlertDialog gmqAlertDialog = new GmqAlertDialog(getActivity(), "确定要删除该回复吗？删除回复扣5积分。", "删除", "取消", new GmqAlertDialog.Callback() {
			@Override
			public boolean onOk() {
				deleteMyReply(item.getpId());
				return true;
			}
			@Override
			public void onCancel() {
			}
		});
		gmqAlertDialog.show();
	}
	private void deleteMyReply(String pid){
		// Records an event count before the delete request is sent.
		MtaNewCfg.count(getActivity(), "v180_delete", "delete_reply_my");
		new MineDataMaker().deleteMyReply(getActivity(),new HttpListener(){

			@Override
			public void onReceive(int ret, JSONObject response) {
				Tip.show(getActivity(), R.string.myspeech_tip_deleted_reply_success);
				// Reloads the first page so the deleted reply drops out of both the list and the
				// cache.
				dataRefresh();
			}

			@Override
			public void onError() {
				Tip.show(getActivity(), R.string.myspeech_tip_deleted_reply_failed);
			}
			
		}, pid);
	}
	

	protected void setAdapter(BaseAdapter adapter) {
		// A null adapter is ignored and the previous one is kept.
		if (adapter != null) {
			this.adapter = adapter;
			listView.getRefreshableView().setAdapter(adapter);
		}
	}

	protected void setBackLayout(CommonLoadingBackBase layout,boolean hideListView) {
		this.hideListView = hideListView;
		this.backLayout = layout;
	}

	protected void showCache() {
		// Only loads from the cache into an empty list, so items already on screen are not
		// duplicated.
		if (dataList.size() == 0) {
			dataList.addAll(deadList.getList());
		}
		layoutBeforeLoading();
		refresh();
	}

	protected void dataRefresh() {
		// Puts the list into its top-refresh state before the request, and
		// onTopActionSuccess/Failed later ends it. The empty track passed to getTrackData asks for
		// the first page.
		listView.onTopAction();
		if (dataList == null) {
			dataList = new ArrayList<MySpeechReplyEntity>();
		}
		layoutOnLoading();
		HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {
			@Override
			public void onSuccess(Object response) {
				// The response can arrive after the activity has gone, so UI work is skipped then.
				if ((getActivity() == null) || getActivity().isFinishing()) {
					return;
				}
				@SuppressWarnings("unchecked")
				List<MySpeechReplyEntity> adds = (List<MySpeechReplyEntity>) response;
				// Passes the field hasMore, which doParse has just set. For example,
				// {"data":[…],"track":"t1","hasMore":1} gives track "t1", hasMore true, and
				// onTopActionSuccess(1).
				dataRefreshSuccess(adds, hasMore);
			}

			@Override
			public void onError(int ret) {
				if ((getActivity() == null) || getActivity().isFinishing()) {
					return;
				}
				dataRefreshFailed();
			}

			@Override
			public Object doParse(JSONObject jsonObject) throws JSONException {
				// With org.json, a missing "data", "track" or "hasMore" key throws JSONException
				// out of doParse.
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				List<MySpeechReplyEntity> adds = MainParser.parseReplyPojo(jsonArray);
				track = jsonObject.getString("track");
				hasMore = jsonObject.getInt("hasMore")==1?true:false;
				return adds;
			}
		};
		// Checked after the listener is built; if the activity is gone, no request is sent.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		
		new CommonDataMaker().getTrackData(getActivity(),php, params, listener, "");
	}

	private void dataRefreshSuccess(List<MySpeechReplyEntity> adds, boolean hasMore) {
		// A refresh replaces the contents instead of appending, and the cache is cleared and
		// refilled to match.
		dataList.clear();
		dataList.addAll(adds);
		
		deadList.clear();
		deadList.addAll(adds);
		
		layoutLoadingSuccess(adds);
		adapter.notifyDataSetChanged();
		// Converts hasMore to 1 or 0 for the list, which uses it to decide whether bottom loading
		// stays on.
		listView.onTopActionSuccess(hasMore?1:0);
	}

	private void dataRefreshFailed() {
		layoutLoadingFailed();
		GmsDataMaker.showConnectedErrorTip(getActivity());
		listView.onTopActionFailed();
	}

	private void dataGetMore() {
		// Same flow as dataRefresh, but it uses the bottom-action state and the saved track, and
		// on success it appends instead of replacing.
		listView.onBottomAction();
		
		if (dataList == null) {
			dataList = new ArrayList<MySpeechReplyEntity>();
		}

		layoutOnLoading();

		HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {

			@Override
			public void onSuccess(Object response) {
				if ((getActivity() == null) || getActivity().isFinishing()) {
					return;
				}
				
				@SuppressWarnings("unchecked")
				List<MySpeechReplyEntity> adds = (List<MySpeechReplyEntity>) response;
				dataGetMoreSuccess(adds, hasMore);
			}

			@Override
			public void onError(int ret) {
				if ((getActivity() == null) || getActivity().isFinishing()) {
					return;
				}
				dataGetMoreFailed();
			}

			@Override
			public Object doParse(JSONObject jsonObject) throws JSONException {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				List<MySpeechReplyEntity> adds = MainParser.parseReplyPojo(jsonArray);
				track = jsonObject.getString("track");
				hasMore = jsonObject.getInt("hasMore")==1?true:false;
				return adds;
			}
		};
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		
		new CommonDataMaker().getTrackData(getActivity(),php, params, listener, track);
	}

	private void dataGetMoreSuccess(List<MySpeechReplyEntity> adds, boolean hasMore) {
		dataList.addAll(adds);
		
		// The cache grows along with the list, so a later showCache can restore every page loaded
		// so far.
		deadList.addAll(adds);
		
		layoutLoadingSuccess(adds);
		adapter.notifyDataSetChanged();
		listView.onBottomActionSuccess(hasMore?1:0);
	}

	private void dataGetMoreFailed() {
		layoutLoadingFailed();
		GmsDataMaker.showConnectedErrorTip(getActivity());
		listView.onBottomActionFailed();
	}

	private void layoutBeforeLoading() {
		// Each layout* helper follows one rule: with items, show the list and hide the back
		// layout; with none, hide the list and put the back layout into the state that matches the
		// phase.
		if (dataList != null && dataList.size() > 0) {
			showListView();
			if (backLayout != null) {
				backLayout.hideSelf();
			}
		} else {
			hideListView();
			if (backLayout != null) {
				backLayout.beforeLoading();
			}
		}
	}
	
	private void layoutOnLoading() {
		if (dataList != null && dataList.size() > 0) {
			showListView();
			if (backLayout != null) {
				backLayout.hideSelf();
			}
		} else {
			hideListView();
			if (backLayout != null) {
				backLayout.onLoading();
			}
		}
	}
	
	private void layoutLoadingSuccess(List<MySpeechReplyEntity> adds) {
		if(dataList != null && dataList.size() > 0) {
			showListView();
			if(backLayout != null) {
				backLayout.hideSelf();
			}
		} else {
			hideListView();
			if(backLayout != null) {
				// Gets the page just loaded, which is empty whenever this branch runs after a
				// refresh.
				backLayout.onLoadingSuccess(adds);
			}
		}
	}
	
	private void layoutLoadingFailed() {
		if(dataList != null && dataList.size()>0) {
			showListView();
			if(backLayout != null) {
				backLayout.hideSelf();
			}
		} else {
			hideListView();
			if(backLayout != null) {
				backLayout.onLoadingFailed();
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

	protected void refresh() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		listView.onRefreshComplete();
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<MySpeechReplyEntity> getDataList() {
		return dataList;
	}
	
	
	public void moveToTop() {
		if (this.listView != null) {
			GmqUtil.listviewScrollToTop(this.listView.getRefreshableView());
		}
	}
	
	/**
	 * The flag is read only in initScrollListView, which runs once on the first onCreateView, so
	 * it must be set before then.
	 */
	public void lockFistPullDown(){
		this.lockFistPullDown = true;
	}
	
	
	private void showRefreshView() {
		if (this.listView != null) {
			SwitchLogger.d("ulex", "showRefreshView.........");
			listView.setRefreshShow();
		}
	}
	

}
