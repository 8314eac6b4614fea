/*
 * Shows a picker screen with a list of recent conversations, which is replaced by filtered results
 * while the search box has text. onCreate reads the ActionCommand from the intent, builds the
 * views with a header and a footer, and wraps them in FriendListViewLogic. It then asks
 * LatestTalkFriendLogic to fill defaultList and searchSourceList from cached models. Typing swaps
 * the ListView's adapter between the default and search adapters. Tapping a row hands the item and
 * the command to LatestTalkFriendLogic.onItemClick, and the header button opens the full friend
 * screen with the same command.
 */
package com.obrabex.apps.guimiquan.mine.friend.latestTalk;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.mine.friend.command.ActionCommand;
import com.obrabex.apps.guimiquan.mine.friend.common.FriendListViewLogic;
import com.obrabex.apps.guimiquan.mine.friend.common.TalkableItemEntity;
import com.obrabex.apps.guimiquan.mine.friend.search.SearchFriendModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LatestTalkFriendActivity extends BaseActivity {
	
	/**
	 * Read from the "command" intent extra. It sets the title and the header button label, decides
	 * which items are loaded, and decides what a tap on a row does.
	 */
	private ActionCommand actionCommand;
	
	// foot
	private View footView = null;
	private TextView footText = null;

	// head
	private ViewGroup headView = null;
	// 返回按钮
	private ImageButton backBtn;
	// 清空搜索按钮
	private ImageButton searchDelBtn;
	// 编辑栏
	private EditText searchEdit;
	// 可用联系人列表
	private List<TalkableItemEntity> defaultList = new ArrayList<TalkableItemEntity>();
	/**
	 * Backs the recent-conversation list, which LatestTalkFriendLogic.getTalkableList fills after
	 * the cache lookup returns.
	 */
	private LatestTalkFriendAdapter defaultListAdapter;
	// 搜索为空显示语句
	private TextView searchNullTips;
	// 搜索列表
	private List<TalkableItemEntity> searchList = new ArrayList<TalkableItemEntity>();
	/**
	 * Backs search results. searchList goes to SearchFriendModel.getSearchList with the source
	 * list and the query, and this adapter is refreshed in that call's callback.
	 */
	private LatestTalkFriendAdapter searchListAdapter;
	// 联系人列表
	private ListView listView;
	// 联系人列表辅助类
	private FriendListViewLogic friendListViewLogic;
	// 搜索源列表
	private List<TalkableItemEntity> searchSourceList = new ArrayList<TalkableItemEntity>();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.latest_talk_friend_activity);
        
        // Order matters. The command must be read before initView uses its title and header label.
        // initView must create listView, the header and the footer before initLogic wraps them,
        // and before getData refreshes defaultListAdapter.
        getIntentData();
        initView();		// 初始化View
		initLogic();	// 初始化联系人列表辅助类
		getData();		// 获取数据
		getSearchSourceData(); // 获取搜索源数据
	}
	
	private void getIntentData() {
		Intent intent = getIntent();
		if(intent == null){
			return;
		}
		Serializable serializableObj = intent.getSerializableExtra("command");
		// With no command extra, actionCommand stays null; an extra of any other type closes the
		// screen instead.
		if (serializableObj == null) {
			return;
		}
        
        if(!(serializableObj instanceof ActionCommand)){
            finish();
            return;
        }
        actionCommand = (ActionCommand)serializableObj;
	}
	
	// 初始化View
	private void initView() {
		OnViewClickListener onViewClickListener = new OnViewClickListener();
		
		backBtn = (ImageButton)findViewById(R.id.latest_talk_friend_back_btn);
		
		TextView titleText = (TextView)findViewById(R.id.latest_talk_friend_title);
		titleText.setText(actionCommand.getTitle());
		
		searchEdit = (EditText)findViewById(R.id.latest_talk_friend_search_edit);
		initSearchView(searchEdit);
		
		searchDelBtn = (ImageButton)findViewById(R.id.latest_talk_friend_search_btn);
		listView = (ListView)findViewById(R.id.latest_talk_friend_list_view);
		searchNullTips = (TextView)findViewById(R.id.latest_talk_friend_search_null_tip);
		
		backBtn.setOnClickListener(onViewClickListener);
		searchDelBtn.setOnClickListener(onViewClickListener);
		initListView(onViewClickListener);
	}
	
	private void initSearchView(EditText searchEdit) {
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text restores the default view: the adapter goes back to
				// defaultListAdapter, the header is shown, the footer and the no-result tip are
				// hidden, and the list scrolls to the top.
				if(s.length() <= 0) {
					searchDelBtn.setVisibility(View.GONE);
					searchNullTips.setVisibility(View.GONE);
					footView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					friendListViewLogic.showHeadView();
					listView.setAdapter(defaultListAdapter);
					defaultListAdapter.notifyDataSetChanged();
					listView.setSelection(0);
				} else {
					// Non-empty text shows the footer and switches to the search adapter before
					// the search runs, so the callback's notifyDataSetChanged lands on the list
					// being shown.
					footView.setVisibility(View.VISIBLE);
					searchDelBtn.setVisibility(View.VISIBLE);
					listView.setAdapter(searchListAdapter);
					SearchFriendModel.getSearchList(searchList, searchSourceList, s.toString(), new SearchFriendModel.GetSearchListCallback() {
						
						@Override
						public void onSucc(List<TalkableItemEntity> bufferSearchList) {
							// No matches hide the list and show the tip. Otherwise the footer
							// shows the count and the header is hidden; for example, 3 results
							// give "共搜索到3位蜜友".
							if (bufferSearchList.isEmpty()) {
								searchNullTips.setVisibility(View.VISIBLE);
								friendListViewLogic.setListViewVisible(false);
							} else {
								searchNullTips.setVisibility(View.GONE);
								friendListViewLogic.setListViewVisible(true);
                                friendListViewLogic.showFootView(
                                        "共搜索到" + bufferSearchList.size() + "位蜜友");
								friendListViewLogic.hideHeadView();
								friendListViewLogic.setListViewSelection(0);
							}
							searchListAdapter.notifyDataSetChanged();
						}
					});
				}
			}
		});
	}
	
	private void initListView(OnViewClickListener onViewClickListener) {
		addHeadView(onViewClickListener);
		addFootView();
		
		defaultListAdapter = new LatestTalkFriendAdapter.LatestTalkFriendDefaultAdapter(this, defaultList);
		searchListAdapter = new LatestTalkFriendAdapter.LatestTalkFriendSearchAdapter(this, searchList);
		
		listView.setAdapter(defaultListAdapter);
		LatestTalkFriendLogic.hideSoftInput(this, searchEdit);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Header and footer rows give no TalkableItemEntity, so the instanceof check makes
				// taps on them do nothing here. The header button has its own click listener.
				Object object = parent.getItemAtPosition(position);
				if (!(object instanceof TalkableItemEntity)) {
					return;
				}
				TalkableItemEntity talkableItem = (TalkableItemEntity)object;
				LatestTalkFriendLogic.onItemClick(LatestTalkFriendActivity.this, actionCommand, talkableItem);
			}
			
		});
	}
	
	private void initLogic() {
		friendListViewLogic = new FriendListViewLogic(listView, headView, footView, footText);
	}
	
	private void addHeadView(OnViewClickListener onViewClickListener) {
		// Inflated only once. The button label is replaced when a non-null command disallows
		// groups.
		if(headView == null) {
			LayoutInflater inflater = LayoutInflater.from(this);
			headView = (ViewGroup) inflater.inflate(R.layout.latest_talk_friend_head, null);
			TextView btnxf=(TextView)headView.findViewById(R.id.mine_friend_pvt_message_button);
            if(actionCommand != null && !actionCommand.isGroupEnable()){
                btnxf.setText("选择其他蜜友");
            }
			btnxf.setOnClickListener(onViewClickListener);
		}
		listView.addHeaderView(headView);
	}
	
	private void addFootView() {
		// The footer starts hidden and is shown only while the search box holds text.
		if (footView == null && footText == null) {
			footView = getLayoutInflater().inflate(R.layout.latest_talk_friend_foot, null);
			footText = (TextView)footView.findViewById(R.id.mine_group_foot_view_text);
			footView.setVisibility(View.GONE);
		}
		listView.addFooterView(footView);
	}
	
	private void getData() {
		LatestTalkFriendLogic.getTalkableList(this, defaultList, defaultListAdapter, actionCommand);
	}
	
	private void getSearchSourceData() {
		LatestTalkFriendLogic.getSearchSourceData(getApplicationContext(), searchSourceList, actionCommand);
	}
	
	private class OnViewClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
				case R.id.latest_talk_friend_back_btn:
					finish();
					break;
				case R.id.mine_friend_pvt_message_button:
					LatestTalkFriendLogic.goToMineFriendActivity(LatestTalkFriendActivity.this, actionCommand);
					break;
				case R.id.latest_talk_friend_search_btn:
					// Clearing the text fires afterTextChanged with an empty string, which brings
					// back the default list and header.
					searchEdit.setText("");
					LatestTalkFriendLogic.hideSoftInput(LatestTalkFriendActivity.this, searchEdit);
					break;
				default:
					break;
			}
		}
	}

}
