/*
 * Builds the header shown above a topic list: a horizontal strip of recommended topics, a strip of
 * the user's own topics, a search entry and a label for a focus section. Each strip pairs a
 * MineTopicEntity supplied by the caller with a TopicAddEntity button cell, a
 * MineTopicHorizenAdapter and an HttpRequestCommand. Tapping the button, or calling
 * refreshRecommendInTime, marks it loading and sends auth, pauth and the entity's current track.
 * The success callback writes the parsed page back into the caller's entity and refreshes the
 * adapter. The constructor must run initData, initCommand and initView in that order, because the
 * commands and adapters read objects made by the earlier steps; stopTheWorld cancels both requests
 * and blocks new ones until start is called.
 */
package com.obrabex.apps.guimiquan.guimishuo.topic.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.HttpRequestCommand;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.CommonItemParser;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.threads.topic.AbsSearchTopicActionCommand;
import com.obrabex.apps.guimiquan.threads.topic.ThreadsTopicSearchActivity;
import com.obrabex.apps.guimiquan.threads.topic.ThreadsTopicSearchEntity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.view.HorizontalInsideListView;
import com.obrabex.libs.common.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineTopicHeadView {
	
	/**
	 * Request paths for the two strips; each command is built once with its path in initCommand.
	 */
	private static final String URL_RECOMMEND = "/mobi/v6/recommend/topic_guess_you_like.json";
	private static final String URL_MINE = "/mobi/v7/my/topic_own.json";
	
	private Fragment _fragment;
	private Activity _activity;
	/**
	 * Both entities belong to the caller and are changed in place by the success callbacks through
	 * clear, addAll and setTrack.
	 */
	private MineTopicEntity _recommendTopicEntity;
	private MineTopicEntity _mineTopicEntity;
	
	private LoginBusiness _loginBusiness;
	/**
	 * Button state for each strip; its loading flag also keeps a second request from being sent
	 * while one is in flight.
	 */
	private TopicAddEntity _recomendAddEntity;
	private TopicAddEntity _mineAddEntity;
	private HttpRequestCommand<MineTopicEntity> _recommondCommand;
	private HttpRequestCommand<MineTopicEntity> _mineCommand;
	private MineTopicHorizenAdapter _recomendAdapter;
	private MineTopicHorizenAdapter _mineAdapter;
	/**
	 * Cleared by stopTheWorld and set again by start; while false, refreshRecommendInTime does
	 * nothing and button taps only show a tip.
	 */
	private boolean _isWorkOn = true;
	
	private View _view;
	private HorizontalInsideListView _recommendList;
	private HorizontalInsideListView _mineList;
	private TextView _mineTipsTxt;
	private View _mineInternalView;
	
	private TextView _mineFocusTipsTxt;
	private View _mineFocusInternalView;
	
	public MineTopicHeadView(Fragment fragment, ViewGroup parent, MineTopicEntity recommend, MineTopicEntity mine) {
		_fragment = fragment;
		_activity = _fragment.getActivity();
		_loginBusiness = new LoginBusiness(_activity);
		_recommendTopicEntity = recommend;
		_mineTopicEntity = mine;
		initData();
		initCommand();
		initView(parent);
	}
	
	public View getView() {
		return _view;
	}
	
	/**
	 * Starts a reload only when none is loading and the view is working; the flag is set and the
	 * adapter refreshed first, so the button shows its spinner before the request goes out.
	 */
	public void refreshRecommendInTime() {
		if(!_recomendAddEntity.getLoading() && _isWorkOn) {
			_recomendAddEntity.setLoading(true);
			_recomendAdapter.notifyDataSetChanged();
			refreshRecommend();
		}
	}
	
	/**
	 * Syncs the header with the caller's entities: the more button follows hasMore, the own-topics
	 * strip with its label and divider is hidden when its list is empty, and the focus label and
	 * divider follow the flag.
	 */
	public void notifyDataSetChange(boolean isFocusVisiable) {
		_recomendAdapter.notifyDataSetChanged();
		_mineAddEntity.setVisible(_mineTopicEntity.getHasMore());
		if(_mineTopicEntity.getTopicList().size() <= 0) { // 我的话题列表为空时，隐藏“我的话题”栏目；
			_mineList.setVisibility(View.GONE);
			_mineTipsTxt.setVisibility(View.GONE);
			_mineInternalView.setVisibility(View.GONE);
		}else {
			_mineAdapter.notifyDataSetChanged();
			_mineList.setVisibility(View.VISIBLE);
			_mineTipsTxt.setVisibility(View.VISIBLE);
			_mineInternalView.setVisibility(View.VISIBLE);
		}
		if(isFocusVisiable) { // 根据参数显示或隐藏“我关注的”栏目；
			_mineFocusTipsTxt.setVisibility(View.VISIBLE);
			_mineFocusInternalView.setVisibility(View.VISIBLE);
		}else {
			_mineFocusTipsTxt.setVisibility(View.GONE);
			_mineFocusInternalView.setVisibility(View.GONE);
		}
	}
	
	public void start() {
		_isWorkOn = true;
	}
	
	/**
	 * Clears _isWorkOn and cancels both requests, so later taps show a tip instead of sending
	 * until start is called.
	 */
	public void stopTheWorld() {
		_isWorkOn = false;
		if(_recommondCommand != null) {
			_recommondCommand.cancel();
		}
		if(_mineCommand != null) {
			_mineCommand.cancel();
		}
	}
	
	private void initData() {
		_recomendAddEntity = new TopicAddEntity("换一批");
		_mineAddEntity = new TopicAddEntity("更多");
	}
	
	private void initCommand() {
		_recommondCommand = new HttpRequestCommand<MineTopicEntity>(_activity, new HttpRequestCommand.Callback<MineTopicEntity>() {

			@Override
			public void onSuccess(MineTopicEntity response) {
				// Stores the new track in preferences, then replaces the whole recommendation list
				// with this page and keeps its track and hasMore for the next request.
				SharedPerferencesUtils.initPerferencesUtils(_activity).setMineTopicRecommendTrack(response.getTrackId());
				_recomendAddEntity.setLoading(false);
				_recommendTopicEntity.clear();
				_recommendTopicEntity.addAll(response.getTopicList());
				_recommendTopicEntity.setTrack(response.getTrackId(), response.getHasMore());
				_recomendAdapter.notifyDataSetChanged();
				// The scroll back to the first item is posted instead of run inline, so it happens
				// after this callback and the adapter refresh have returned.
				new Handler().post(new Runnable() {
					
					@Override
					public void run() {
						_recommendList.scrollTo(0);
					}
				});
			}

			@Override
			public void onError(int ret, JSONObject jsonObject) {
				_recomendAddEntity.setLoading(false);
				_recomendAdapter.notifyDataSetChanged();
			}

			@Override
			public MineTopicEntity doParse(JSONObject jsonObject)
					throws JSONException {
				return parseRecommendTopicEntity(jsonObject);
			}

			@Override
			public void onCancel() {
				// The adapters are only assigned in initView, after this command is created, so a
				// cancel before the view exists returns early.
				if(_recomendAddEntity == null || _recomendAdapter == null) {
					return;
				}
				_recomendAddEntity.setLoading(false);
			}
			
		}, URL_RECOMMEND, null);
		
		_mineCommand = new HttpRequestCommand<MineTopicEntity>(_activity, new HttpRequestCommand.Callback<MineTopicEntity>() {

			@Override
			public void onSuccess(MineTopicEntity response) {
				_mineAddEntity.setLoading(false);
				// An empty or null track means no page is loaded yet, so the list is replaced;
				// otherwise the page is appended. For example, a first response with the track
				// still empty replaces the list, and a later one requested with the stored track
				// adds to it.
				if(TextUtils.isEmpty(_mineTopicEntity.getTrackId())) {
					_mineTopicEntity.clear();
				}
				_mineTopicEntity.addAll(response.getTopicList());
				_mineTopicEntity.setTrack(response.getTrackId(), response.getHasMore());
				// The more button stays only while the server reports hasMore.
				if(_mineTopicEntity.getHasMore()) {
					_mineAddEntity.setVisible(true);
				}else {
					_mineAddEntity.setVisible(false);
				}
				_mineAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(int ret, JSONObject jsonObject) {
				_mineAddEntity.setLoading(false);
			}

			@Override
			public MineTopicEntity doParse(JSONObject jsonObject)
					throws JSONException {
				return parseMineTopicEntity(jsonObject);
			}

			@Override
			public void onCancel() {
				if(_mineAddEntity == null || _mineAdapter == null) {
					return;
				}
				_mineAddEntity.setLoading(false);
			}
			
		}, URL_MINE, null);
	}
	
	private void initView(ViewGroup parent) {
		// Inflated with attachToRoot false, so the view returned by getView still has to be added
		// by the caller.
		_view = LayoutInflater.from(_activity).inflate(R.layout.layout_mine_topic_head, parent, false);
		_recommendList = (HorizontalInsideListView) _view.findViewById(R.id.mine_topic_head_list_recomend);
		_mineList = (HorizontalInsideListView) _view.findViewById(R.id.mine_topic_head_list_mine);
		_mineTipsTxt = (TextView) _view.findViewById(R.id.mine_topic_head_txt_mine);
		_mineInternalView = _view.findViewById(R.id.mine_topic_head_img_mine_internal);
		_mineFocusTipsTxt = (TextView) _view.findViewById(R.id.mine_topic_head_txt_focus);
		_mineFocusInternalView = _view.findViewById(R.id.mine_topic_head_img_focus_internal);
		
		_view.findViewById(R.id.mine_topic_head_txt_search).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goSearch();
			}
		});
		// Each adapter gets the entity's topic list once. Later updates go through clear and
		// addAll on the entity, then notifyDataSetChanged, and no new list is ever passed in.
		_recomendAdapter = new MineTopicHorizenAdapter(_activity, _recommendTopicEntity.getTopicList(), _recomendAddEntity, new MineTopicHorizenAdapter.OnAddClickListener() {
			
			@Override
			public void onAddClick(TopicAddEntity entity) {
				// Checks run in order: no network gives a network tip, a request already loading
				// is ignored, and a stopped view gives a tip. Only then is the click counted, the
				// spinner shown and the request sent.
				if(!NetUtil.isConnected(_activity)) {
					GmqTip.show(_activity, R.string.network_not_connected);
				} else if(!_recomendAddEntity.getLoading()){
					if(!_isWorkOn) {
						GmqTip.show(_activity, "正在加载中");
						return;
					}
					MtaNewCfg.count(_activity, "v320_quanzi_like_changeclick");
					_recomendAddEntity.setLoading(true);
					_recomendAdapter.notifyDataSetChanged();
					refreshRecommend();
				}
			}
		});
		_mineAdapter = new MineTopicHorizenAdapter(_activity, _mineTopicEntity.getTopicList(), _mineAddEntity, new MineTopicHorizenAdapter.OnAddClickListener() {
			
			@Override
			public void onAddClick(TopicAddEntity entity) {
				// Same checks as the recommendation button, but this fetches the next own-topics
				// page using the stored track.
				if(!NetUtil.isConnected(_activity)) {
					GmqTip.show(_activity, R.string.network_not_connected);
				} else if(!_mineAddEntity.getLoading()){
					if(!_isWorkOn) {
						GmqTip.show(_activity, "正在加载中");
						return;
					}
					MtaNewCfg.count(_activity, "v320_quanzi_my_moreclick");
					_mineAddEntity.setLoading(true);
					_mineAdapter.notifyDataSetChanged();
					getMoreMine();
				}
			}
		});
		_recommendList.setAdapter(_recomendAdapter);
		_mineList.setAdapter(_mineAdapter);
		
		_mineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions at or past the list size belong to the button cell, which handles its
				// own clicks, so they are ignored here.
				if(position < _mineTopicEntity.getTopicList().size()) {
					MineTopicItemEntity itemEntity = _mineTopicEntity.getTopicList().get(position);
					// Zeroing the count clears this cell's unread badge before the detail screen
					// opens.
					itemEntity.setCount(0);
					_mineAdapter.notifyDataSetChanged();
					goTopic(itemEntity,33);
				}
			}
		});
		
		_recommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(position < _recommendTopicEntity.getTopicList().size()) {
					MineTopicItemEntity itemEntity = _recommendTopicEntity.getTopicList().get(position);
					goTopic(itemEntity,32);
				}
			}
		});
	}
	
	private void refreshRecommend(){
		HashMap<String, String> params = new HashMap<String, String>();
		// The track from the last response is sent back together with the account's auth and
		// pauth.
		params.put("auth", _loginBusiness.getAccount().getAuth());
		params.put("pauth", _loginBusiness.getAccount().getPauth());
		params.put("track", _recommendTopicEntity.getTrackId());
		
		_recommondCommand.excute(params);
	}
	
	private void getMoreMine(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("auth", _loginBusiness.getAccount().getAuth());
		params.put("pauth", _loginBusiness.getAccount().getPauth());
		params.put("track", _mineTopicEntity.getTrackId());
		
		_mineCommand.excute(params);
	}
	
	/**
	 * Own-topic items wrap the topic in a "topic" object next to count and isNewVote. A missing
	 * track, data or topic key throws JSONException. Missing count, isNewVote and hasMore default
	 * to 0, and only a value of 1 counts as true.
	 */
	private MineTopicEntity parseMineTopicEntity(JSONObject json) throws JSONException {
		String track = json.getString("track");
		int hasMore = json.optInt("hasMore", 0);
		JSONArray topicArray = json.getJSONArray("data");
		List<MineTopicItemEntity> list = new ArrayList<MineTopicItemEntity>();
		for(int i = 0; i < topicArray.length(); i++) {
			JSONObject jsonObject = topicArray.getJSONObject(i);
			int count = jsonObject.optInt("count", 0);
			boolean isNewVote = jsonObject.optInt("isNewVote", 0) == 1;
			JSONObject dataObject = jsonObject.getJSONObject("topic");
			TopicItemEntity topicItemEntity = CommonItemParser.parseTopic(dataObject);
			MineTopicItemEntity itemEntity = new MineTopicItemEntity(topicItemEntity);
			itemEntity.setVoteRefresh(isNewVote);
			itemEntity.setCount(count);
			list.add(itemEntity);
		}
		MineTopicEntity topicEntity = new MineTopicEntity(list);
		topicEntity.setTrack(track, hasMore == 1);
		return topicEntity;
	}
	
	/**
	 * Recommendation items are topic objects themselves, so only the topic is parsed and no count
	 * or vote flag is set.
	 */
	private MineTopicEntity parseRecommendTopicEntity(JSONObject json) throws JSONException {
		String track = json.getString("track");
		int hasMore = json.optInt("hasMore", 0);
		JSONArray topicArray = json.getJSONArray("data");
		List<MineTopicItemEntity> list = new ArrayList<MineTopicItemEntity>();
		for(int i = 0; i < topicArray.length(); i++) {
			JSONObject jsonObject = topicArray.getJSONObject(i);
			TopicItemEntity topicItemEntity = CommonItemParser.parseTopic(jsonObject);
			MineTopicItemEntity itemEntity = new MineTopicItemEntity(topicItemEntity);
			list.add(itemEntity);
		}
		MineTopicEntity topicEntity = new MineTopicEntity(list);
		topicEntity.setTrack(track, hasMore == 1);
		return topicEntity;
	}
	
	/**
	 * Started from the activity with a request code for each strip, 33 for own topics and 32 for
	 * recommendations, so the result is delivered to the activity and not the fragment.
	 */
	private void goTopic(MineTopicItemEntity itemEntity,int requestCode){
		Intent intent = new Intent(_activity, TopicDetailActivity.class);
		intent.putExtra("from", 1006);
		intent.putExtra("topicEntity", itemEntity.getTopicEntity());
		_activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Started from the fragment, with a SearchCommand in the extras; its execute opens topic
	 * details by the chosen entity's id.
	 */
	private void goSearch(){
		Intent intent = new Intent(_activity, ThreadsTopicSearchActivity.class);
		intent.putExtra("command_key", new SearchCommand());
		_fragment.startActivity(intent);
	}
	
	/**
	 * Static, so it holds no reference to this header or its activity while carried in the Intent.
	 */
	private static class SearchCommand extends AbsSearchTopicActionCommand{
		
		private static final long serialVersionUID = 1L;

		@Override
		public void execute(Activity activity, ThreadsTopicSearchEntity entity) {
			Intent intent = new Intent(activity, TopicDetailActivity.class);
			intent.putExtra("topicId", entity.getId());
			activity.startActivity(intent);
		}
		
	}
}
