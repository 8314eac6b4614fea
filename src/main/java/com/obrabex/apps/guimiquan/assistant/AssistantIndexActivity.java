/*
 * Shows the assistant account's profile page. onCreate builds the views, reads the entry source
 * and requests the profile. When the profile arrives, the list and header are set up, the loading
 * view is hidden, and refresh fills in the title, the header and the feedback button. Posts load
 * page by page on bottom actions, with track and hasMore carried between requests. The feedback
 * button either closes the page or, when opened from chat, loads the friend list from cache and
 * then from the network before opening TalkActivity with the assistant's name and icon.
 */
package com.obrabex.apps.guimiquan.assistant;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonitem.CommonItemClickListener;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.CommonItemParser;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.homeinfo.record.RecordAdapter;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.apps.guimiquan.talk.TalkActivity;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.zone.ZoneDataMaker;
import com.obrabex.apps.guimiquan.zone.ZoneEntity;
import com.obrabex.libs.addressBook.AddressBookData;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AssistantIndexActivity extends BaseActivity implements View.OnClickListener{
	
	private final String LOG_TAG = AssistantIndexActivity.class.getSimpleName();
	
	private ScrollListView               listView;
	private RecordAdapter                adapter;
	private View                         loadingLayout;
	
	private List<UserActiveItemEntity<BaseItemEntity>> userActiveItemList;
	
    private List<BaseItemEntity> dataList;

	private int assistantSouce = 0;  //0表示从外面进来，1表示从聊天进来
	private String assistanIconUrl = "";
	private String assistantName = "";
	private String uid = "";
	private String myUid = "";
	
	private boolean hasMore = true;		//列表是否有更多数据
	private String track = "";		//分页标识
	private ZoneEntity zoneEntity = null;
	private AssistantHeadView headView= null; 
	
	/**
	 * Null until chatAssistantInfo replaces it with a new empty list, which the cache or network
	 * callback then fills.
	 */
	private List<AddressBookData> _ABDataList = null;
	private MineFriendModel _mineFriendModel = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_assistant_index_layout);
		
		// initView must run first: it sets uid and creates headView, and both are used by
		// getInfoData and its callback.
		initView();
		initIntent();
		getInfoData(this.uid);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		MtaNewCfg.count(this, "v191_secretaryhomepage_pv");	//贵妈秘书首页pv
	}
	
	private void initView(){
		
		loadingLayout = findViewById(R.id.assistant_loading);
		listView        = (ScrollListView) findViewById(R.id.scroll_assistant_index);
		
		findViewById(R.id.assistant_index_title_point).setOnClickListener(this);
		findViewById(R.id.assistant_index_more).setOnClickListener(this);
		
		headView     = new AssistantHeadView(this);
		
		//贵妈秘书UID
		this.uid = GmqConst.GMQ_ASSISTANT_ID;	
		myUid = LoginBusiness.getInstance().getAccount().getUid();
		
		dataList = new ArrayList<BaseItemEntity>();
        userActiveItemList = new ArrayList<UserActiveItemEntity<BaseItemEntity>>();

		SwitchLogger.d(LOG_TAG, LOG_TAG + " myUid："+ myUid);

		// The loading animation runs until getInfoSuccess hides it; on failure the activity
		// finishes instead.
		showLoading();
	}
	
	private void initIntent(){
		Intent intent = this.getIntent();
		if(null == intent){
			return;
		}
		
		this.assistantSouce = intent.getIntExtra("assistant_source_key", 0);
	}
	
	private void getInfoData(final String uid){
		HttpRequestHelper.Callback callback = new HttpRequestHelper.Callback() {

			@Override
			public void onSuccess(Object data) {
				SwitchLogger.d(LOG_TAG, LOG_TAG + " get info data success ...");
				getInfoSuccess((ZoneEntity)data);
			}

			@Override
			public void onError(int reason) {
				// On failure the page closes and shows an error tip.
				finish();
				Tip.show(AssistantIndexActivity.this, R.string.get_data_fail);
			}

			@Override
			public Object doParse(JSONObject jsonObject) throws JSONException {
				ZoneEntity zoneEntity = ZoneEntity.parseZoneEntity(jsonObject);
				// The requested uid is written onto the parsed entity, so the entity carries the
				// id it was fetched for.
				zoneEntity.uid = uid;
				return zoneEntity;
			}
		};
		ZoneDataMaker zoneDataMaker = new ZoneDataMaker();
		zoneDataMaker.getZoneInfo(this, uid, callback);
	}

	private void getInfoSuccess(ZoneEntity zoneEntity){		
		this.zoneEntity = zoneEntity;
		// The header view must be attached before refresh fills it, and zoneEntity must be set for
		// refresh to do anything.
		initScrollListView(zoneEntity);
		hideLoading();
		refresh();
	}

	private void showLoading(){
		loadingLayout.setVisibility(View.VISIBLE);
		ImageView loadingImageView = (ImageView)loadingLayout.findViewById(R.id.image_refresh_loading);
		AnimationDrawable drawable = (AnimationDrawable)loadingImageView.getBackground();
		drawable.start();
	}
	private void hideLoading(){
		loadingLayout.setVisibility(View.GONE);
		ImageView loadingImageView = (ImageView)loadingLayout.findViewById(R.id.image_refresh_loading);
		AnimationDrawable drawable = (AnimationDrawable)loadingImageView.getBackground();
		if(drawable.isRunning()){
			drawable.stop();
		}
	}

	private void initScrollListView(ZoneEntity zoneEntity){
        // The header is added before setAdapter, which older ListView versions require.
        listView.getRefreshableView().addHeaderView(headView.getView());
        // The adapter shows userActiveItemList while the click listener reads dataList;
        // convertToUserActiveList keeps the two aligned item for item.
        adapter  = new RecordAdapter(this, userActiveItemList, null);
        listView.getRefreshableView().setAdapter(adapter);
        listView.disableHead(false);
        listView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
			
			@Override
			public void onTopAction() {
					
			}
			
			@Override
			public void onBottomAction() {	
				// Each bottom action requests the next page, using the track saved from the last
				// response.
				getPostListData(uid);
			}
		});
        listView.getRefreshableView().setOnItemClickListener(new CommonItemClickListener(this, adapter, dataList, 1, 7));
	}
	
    /**
     * Rebuilds the whole display list from scratch, one wrapper per item in the same order. Posts
     * and topics supply their own timestamp; any other item type keeps 0.
     */
    private void convertToUserActiveList(List<BaseItemEntity> baseItemList) {
        userActiveItemList.clear();

        // 组装
        for(BaseItemEntity baseItem : baseItemList) {
            long timeStamp = 0;

            if(baseItem instanceof PostItemBaseEntity) {
                timeStamp = ((PostItemBaseEntity)baseItem).getTimestamp();
            }
            if(baseItem instanceof TopicItemEntity) {
                timeStamp = ((TopicItemEntity)baseItem).getPostTimeStamp();
            }

            UserActiveItemEntity<BaseItemEntity> userActiveItem = new UserActiveItemEntity<BaseItemEntity>(baseItem.getId(), null, 0, baseItem, timeStamp);
            userActiveItemList.add(userActiveItem);
        }
    }
    
	private void getPostListData(final String uid){
		listView.onBottomAction();
		HttpRequestHelper.Callback callback = new HttpRequestHelper.Callback() {

			@Override
			public void onSuccess(Object data) {
				SwitchLogger.d(LOG_TAG, LOG_TAG + " get getPostListData data success ...");
				// The hasMore passed here is the field that doParse has just set from the
				// response.
				getPostListSuccess((List<BaseItemEntity>) data, hasMore);
				refresh();
			}

			@Override
			public void onError(int reason) {
				listView.onBottomActionFailed();
			}

			@Override
			public Object doParse(JSONObject jsonObject) throws JSONException {
				List<BaseItemEntity> zonePostList = new ArrayList<BaseItemEntity>();
				zonePostList = CommonItemParser.parseList(jsonObject);
				
				// doParse updates the paging state: track is kept for the next request, and
				// hasMore is true only when the response's hasMore is exactly 1.
				track = jsonObject.getString("track");
                int more = jsonObject.getInt("hasMore");
                hasMore = (more == 1) ? true : false;
				return zonePostList;
			}
		};
		ZoneDataMaker zoneDataMaker = new ZoneDataMaker();
		zoneDataMaker.getZonePostList(this, uid, callback, track);
	}
	
	
	private void getPostListSuccess(List<BaseItemEntity> zonePostList, boolean hasMore){
		// New items are appended to dataList, and then the full display list is rebuilt from it.
		dataList.addAll(zonePostList);
		convertToUserActiveList(dataList);
		
		// With no more pages, the footer text is set and onBottomActionSuccess gets 0; otherwise
		// it gets 1.
		if(hasMore == false){
			String text = getResources().getString(R.string.zone_footview_text);
			setFootText(text);
			adapter.notifyDataSetChanged();
			listView.onBottomActionSuccess(0);
		}else{
			adapter.notifyDataSetChanged();
			listView.onBottomActionSuccess(1);
		}
	}
	
	private void setFootText(String text){
		listView.setNoDataString(text);
	}
	
	public void refresh(){
		// Nothing is shown until the profile request has succeeded.
		if(this.zoneEntity == null){
			return;
		}
		
		setTitle();
		initFeedBack();
		headView.setView(zoneEntity);
	}

	private void setTitle(){
		TextView title = (TextView)findViewById(R.id.assistant_index_title_txt);
		String remarkName = zoneEntity.reMarkName;
		
		// A null or empty remark name falls back to the profile name; the result also becomes the
		// default chat title and icon source.
		if(remarkName == null || remarkName.equals("")){
			remarkName = zoneEntity.name;
		}
		
		this.assistantName = remarkName;
		this.assistanIconUrl = zoneEntity.icon;
		
		title.setText(remarkName);
	}
	
	private void initFeedBack(){
		findViewById(R.id.assistant_index_feedback_img).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MtaNewCfg.count(AssistantIndexActivity.this, "v191_secretary_buttonclick");	//贵妈秘书按钮点击
				// Source 0 (opened from outside) closes the page, 1 (opened from chat) starts the
				// chat flow, and any other value does nothing.
				switch(AssistantIndexActivity.this.assistantSouce){
					case 0: //从外面进来
						finish();
						break;
					case 1:	//从聊天进来
						chatAssistantInfo();
						break;
				}
					
			}
		});
		
	}
	
	/**
	 * 启动贵秘书聊天会话
	 * 
	 */
	private void startChatActivity(){
		// If the friend list holds GMQ_ASSISTANT_USER_ID, its name and icon replace the defaults
		// set in setTitle; otherwise those defaults are used.
		if(_ABDataList.size() > 0){
			Iterator<AddressBookData> it = _ABDataList.iterator();		
			while(it.hasNext()){
				AddressBookData abData = it.next();
				
				// The match uses GMQ_ASSISTANT_USER_ID, the same id sent to TalkActivity, not the
				// uid used for the profile request.
				if(abData.getUid().equals(GmqConst.GMQ_ASSISTANT_USER_ID)){
					this.assistantName = abData.getName();
					this.assistanIconUrl = abData.getIconURL();
					break;
				}
			}
		}
		

		Intent intent = new Intent(this, TalkActivity.class);
		intent.putExtra("friend_id", GmqConst.GMQ_ASSISTANT_USER_ID);
		intent.putExtra("friend_name", this.assistantName);
		intent.putExtra("friend_icon", this.assistanIconUrl);
		intent.putExtra("logon_uid", myUid);
		intent.putExtra("logon_icon", MineInfoModel.instance().getIcon());
		startActivity(intent);
	}
	
	
	/**
	 * 贵秘书会话
	 */
	private void chatAssistantInfo(){
		// Without a login, only the login dialog is shown and no friend data is requested.
		if(!LoginBusiness.getInstance().isLogon()) {
    		GmqLoginDialog.show(this, null);
    		return;
    	}
		
		// A new empty list each time, so showLoadiDialog below always shows the dialog for this
		// request.
		_ABDataList = new ArrayList<AddressBookData>();
		_mineFriendModel = MineFriendModel.instance();

		SwitchLogger.d(LOG_TAG, "before get cache" + System.currentTimeMillis());
		showLoadiDialog();
		//1.先从缓存中获取
		_mineFriendModel.getDataFromCache(new MineFriendModel.ReqauestCallBack() {

			@Override
			public void onSuccess(String[] logonIDs, List<AddressBookData> friendList) {
				refreshData(friendList);
				hideLoadingDialog();
				startChatActivity();
			}

			@Override
			public void onFail(int errCode) {
				SwitchLogger.d(LOG_TAG, "load cache fail");
				hideLoadingDialog();
				//获取不成功，则从网络中获取
				addDataFromNet();
			}
		});
	}
	
	private void refreshData(List<AddressBookData> friendList){
		this._ABDataList.clear();
		this._ABDataList.addAll(friendList);
	}
	
	private void addDataFromNet(){
		SwitchLogger.d(LOG_TAG, "before get net data" + System.currentTimeMillis());
		// Reached only after the cache step fails, when the list is still empty, so the loading
		// dialog comes back after the cache callback cancelled it.
		if(_ABDataList.size() <= 0){
			showLoadiDialog();
		}
		
		_mineFriendModel.getDataFromNet(new MineFriendModel.ReqauestCallBack() {

			@Override
			public void onFail(int errCode) {
				SwitchLogger.d(LOG_TAG, "onFail");
				hideLoadingDialog();
				Tip.show(AssistantIndexActivity.this, R.string.load_failed_tip);
			}

			@Override
			public void onSuccess(String[] logonIDs, List<AddressBookData> friendList) {
				SwitchLogger.d(LOG_TAG, "get net data success" + System.currentTimeMillis());
				hideLoadingDialog();
				refreshData(friendList);
				startChatActivity();
			}
     		
		});
	}

	private void showLoadiDialog(){
		// Skips the dialog when friend data is already present.
		if(_ABDataList != null && _ABDataList.size() > 0){
			return;
		}
		
		GmqLoadingDialog.create(this);
	}
	
	private void hideLoadingDialog(){
		GmqLoadingDialog.cancel();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
        case R.id.assistant_index_title_point:
			moveToTop();
            break;
        case R.id.assistant_index_more:
			finish();
            break;
        }
	}
	
	/**
	 * Time of the last click that did not scroll; used to detect a double tap on the title.
	 */
	private long beforeClickTime = 0;
	private void moveToTop(){
		long time = System.currentTimeMillis();
		
		// A tap within 350 ms of the recorded one scrolls to the top. Example: taps at 1000 and
		// 1200 ms differ by 200, so the second one scrolls; the recorded time stays 1000, so a tap
		// at 1400 (400 later) only records.
		if((time - this.beforeClickTime) > 350){
			this.beforeClickTime = time;
			return;
		}
		
		if(this.listView == null){
			return;
		}
		
		GmqUtil.listviewScrollToTop(this.listView.getRefreshableView());
	}
	
}
