/*
 * Shows a paged list of item entities fetched through a CommonItemModel, with pull-down refresh,
 * pull-up or automatic load-more, and a DeadList cache of the latest results. onCreate calls the
 * subclass setData(Bundle), which is expected to reach setData(int, String, Map, String) so that
 * deadList and the model exist before any request. onCreateView inflates the view once and reuses
 * it, and initData wires the list listeners and adapter once the fragment is both visible and
 * prepared. dataRefresh and dataGetMore call the model, whose callbacks store track and hasMore
 * and then update dataList, deadList, the adapter and the loading background through the shared
 * layout helpers. A page that arrives mid-scroll is held in _delayRefresh until scrolling stops,
 * and advert timers keyed by the class's simple-name hash follow visibility and the lifecycle.
 */
package com.obrabex.apps.guimiquan.commonitem;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackBase;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackDefault;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicGroupItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.live.LivePlaybackListItemView;
import com.obrabex.apps.guimiquan.topic.group.TopicGroupMemberEntity;
import com.obrabex.apps.guimiquan.topic.group.mine.TopicGroupMineEntity;
import com.obrabex.apps.guimiquan.topic.group.mine.TopicGroupMineModel;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.video.play.VideoListItemView;
import com.obrabex.apps.guimiquan.video.play.VideoPlayCenter;
import com.obrabex.libs.common.container.DeadList;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;
import com.obrabex.libs.scrolladvert.AdvertPlayCenter;
import com.obrabex.libs.scrolladvert.AdvertView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CommonItemFragment extends Fragment {
    /**
     * Paging cursor returned by the model; while it is empty, dataGetMore falls back to a full
     * refresh and dataPreLoad does nothing.
     */
    private String track = "";
    /**
     * Last hasMore flag from the server; false stops dataPreLoad from requesting further pages.
     */
    private boolean hasMore = true;
    protected DeadList<BaseItemEntity> deadList;
    protected String deadListNameAdd = ""; // deadList 缓存时作为区分项
    /**
     * Set to 1 by addHeadView and read when initScrollListView builds CommonItemClickListener, so
     * a header must be added before that listener is created.
     */
    protected int headViewNumber = 0;

    private View view;

    private String php = "";
    protected Map<String, String> params;



    protected CommonLoadingBackBase backLayout;

    /**
     * True whenever the list is not idle; renderDataMore checks it to postpone applying a new
     * page.
     */
    private boolean isListViewScrolling = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        
        // 仅在可见、尚未加载数据且视图已创建时加载数据
        if (isVisibleToUser && (!isInitData) && isPrepareView) {
            initData();
        }
        
        // advertTimerControl returns early until initData has run, so hint changes before the
        // first load leave adverts alone.
        advertTimerControl(isVisibleToUser);
    }

    public CommonLoadingBackBase getBackLayout() {
        return backLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before dataList and adapter are created, so subclass setData(Bundle) must not touch
        // them; it must reach the full setData overload, or dataRefresh has no model to call.
        setData(getArguments());
        
        dataList = new ArrayList<BaseItemEntity>();
        // The adapter is bound to this list instance; later code mutates it in place with clear
        // and addAll rather than replacing it, so the adapter sees every change.
        adapter = new CommonItemAdapter(this, dataList);

        super.onCreate(savedInstanceState);

        // Makes onCreateView build the view and start data only once per instance; later calls
        // reuse the same view.
        isNew = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        if (isNew) {
            initView(inflater, container, savedInstanceState);

            if (getUserVisibleHint()) {
                // When already visible, data starts here; otherwise setUserVisibleHint starts it
                // later, and only after isPrepareView below has been set.
                initData();
            }

            isNew = false;
        }

        // 必须将已有的view从父view中分离才能再次使用
        ViewGroup viewParent = (ViewGroup) view.getParent();
        if (null != viewParent) {
            viewParent.removeView(view);
        }
        
        isPrepareView = true;
        return view;
    }

    /**
     * @param    requestCode    请求码
     */
    protected void setData(int requestCode, String php, Map<String, String> params, String deadListName) {
        this.php = php;
        this.params = params;
        this.requestCode = requestCode;
        this.deadListName = deadListName;

        // deadListName is assigned above because getDeadListName reads it to name the cache.
        deadList = new DeadList<BaseItemEntity>(getActivity(), getDeadListName(), 100, null);
        // The default initModel reads this.php, not its argument, which is why the field is
        // assigned first.
        _commonnModel = initModel(php, params);
    }

    protected void setData(int requestCode, String php, Map<String, String> params) {
        setData(requestCode, php, params, null);
    }

    protected void setData(int requestCode, Map<String, String> params) {
        // A null map is replaced so the city can still be added; a non-null map is changed in
        // place, so the caller's map also gains the "city" key.
        if (null == params) {
            params = new HashMap<String, String>();
        }

        VLocation location = LocationManager.getInstance().getLastLocation();
        // The city is added only when a last location exists and reports success; otherwise the
        // request goes out without it.
        if (null != location && location.isSucc()) {
            params.put("city", location.getCity());
        }

        setData(requestCode, "/mobi/v10/stream/threads_list.json", params);
    }

    protected CommonItemModel initModel(String php, Map<String, String> params) {
        // Uses the stored php field rather than the php argument; subclasses can override to build
        // another model.
        return new CommonItemModel(this.php, params);
    }

    protected abstract void setData(Bundle bundle);

    protected View getContentView() {
        return view;
    }

    private String getDeadListName() {
        // Falls back to the class name plus deadListNameAdd, so two instances of one subclass
        // share a cache unless deadListNameAdd differs, e.g. suffixes "A" and "B" give two
        // separate names.
        if (!TextUtils.isEmpty(deadListName)) {
            return deadListName;
        } else {
            return getClass().getName() + deadListNameAdd;
        }
    }

    protected ScrollListView listView;
    protected BaseAdapter adapter;
    protected List<BaseItemEntity> dataList;
    private boolean isNew;
    private boolean hideListView;
    private int requestCode;
    private String deadListName;
    private CommonItemModel _commonnModel;
    private Runnable _delayRefresh;

    private boolean lockFirstPullDown = false;
    protected boolean isInitData = false;
    protected boolean isPrepareView = false;
    
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view is assigned only by the base initLayout, so an override must still call it, or
        // every findViewById below fails.
        initLayout(inflater, R.layout.common_item_content, container);

        view.setBackgroundResource(getContentBackgroundResId());

        // 初始化容器
        listView = (ScrollListView) view.findViewById(R.id.common_item_scrollListView);
        RelativeLayout rlayoutBackLayout = (RelativeLayout) view.findViewById(R.id.common_item_rlayoutBackLayout);

        // 默认使用该背景
        CommonLoadingBackBase backLayout = new CommonLoadingBackDefault(getActivity(),
                new View.OnClickListener() {
                    public void onClick(View v) {
                        dataRefresh();
                    }
                });
        // Passing true lets showListView and hideListView toggle the list's visibility while the
        // background layout is shown.
        this.setBackLayout(backLayout, true);

        if (null != this.backLayout) {
            rlayoutBackLayout.addView(this.backLayout.getView());
        }

        // 等待加载
        backLayout.onLoading();
    }

    protected void initLayout(LayoutInflater inflater, int layoutId, ViewGroup container) {
        view = inflater.inflate(layoutId, container, false);
    }

    protected int getContentBackgroundResId() {
        return R.color.commonBackground;
    }
    
    protected void initData() {
        // Set first so later setUserVisibleHint calls don't repeat initialisation and
        // advertTimerControl starts acting.
        isInitData = true;
        
        // Only wires the list and shows the pre-loading background with the list hidden; it issues
        // no request itself.
        initScrollListView();
        if(null != backLayout) {
            backLayout.beforeLoading();
        }
        hideListView();
    }

    private void initScrollListView() {
        listView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
            public void onTopAction() {
                dataRefresh();
            }

            public void onBottomAction() {
                dataGetMore();
            }
        });

    	// Runs before the click listener is built, because that listener captures headViewNumber
    	// by value, and before setAdapter, as ListView requires on older platform versions.
    	addHeadView(null);
 
        setOnItemClickListener(new CommonItemClickListener(getActivity(), adapter, dataList, headViewNumber, requestCode));
        setOnItemLongListener(null);
        
        setScrollListener();
        setRecyclerListener();
        
        setAdapter(adapter);
        
        // Honoured only if lockFistPullDown was called before initData runs.
        if(lockFirstPullDown) {
            listView.lockPullDownUntilRequestBack();
        }
    }
    
    private void setRecyclerListener() {
        // When a row leaves the screen and is recycled, its video is stopped and an advert row is
        // closed, so off-screen rows don't keep playing.
        ListView listView = this.listView.getRefreshableView();
        listView.setRecyclerListener(new AbsListView.RecyclerListener() {
            
            @Override
            public void onMovedToScrapHeap(View view) {
                VideoListItemView videoView = (VideoListItemView)view.findViewById(R.id.commonitem_listitemVideoView_content);
                // Stops the shared player only when this row's play id is the one playing, so
                // recycling other rows leaves the active video alone.
                if (null != videoView && VideoPlayCenter.isStartPlayVideo(videoView.getPlayId())) {
                    VideoPlayCenter.stop();
                }
                LivePlaybackListItemView livePlaybackView = (LivePlaybackListItemView)view.findViewById(R.id.live_listitem_replay_content);
                if (null != livePlaybackView && VideoPlayCenter.isStartPlayVideo(livePlaybackView.getPlayId())) {
                    VideoPlayCenter.stop();
                }
                if(view instanceof AdvertView) {
                    AdvertView advertView = (AdvertView)view;
                    if(null != advertView) {
                        advertView.close();
                    }
                }
            }
        });
    }
    
    private void setScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // On reaching idle, a page held back during the scroll is applied once and the
                // slot is cleared.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    isListViewScrolling = false;
                    if(_delayRefresh != null) {
                        _delayRefresh.run();
                        _delayRefresh = null;
                    }
                } else {
                    isListViewScrolling = true;
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                dataPreLoad(visibleItemCount, totalItemCount);
            }
        });
    }
    

    protected void dataPreLoad(int visibleItemCount, int totalItemCount) {
    	// Automatic preloading happens only on a connected Wi-Fi network; on other networks the
    	// user must pull up to load more.
    	if (!NetUtil.isConnected(getActivity()) || NetUtil.getNetworkType(getActivity()) != ConnectivityManager.TYPE_WIFI) {
    		return;
    	}
    	if (TextUtils.isEmpty(track)) {
    		return;
    	}
    	if (!hasMore) {
    		return;
    	}
    	// Example: 5 visible rows, 40 total, last visible position 36 gives 4, which is not above
    	// 5, so more data loads; at position 30 the gap is 10 and nothing happens. With 2 visible
    	// rows the threshold is still 3.
    	int refresh = Math.max(visibleItemCount, 3);
    	if (!(totalItemCount - listView.getRefreshableView().getLastVisiblePosition() > refresh)) {  //刷新位置
    		// A held-back page is waiting to be applied, so no new request is made until scrolling
    		// stops and it is rendered.
    		if(_delayRefresh != null) {
    			return;
    		}
    		dataGetMore();
    	}
	}

	protected void addHeadView(View view) {
        if (null != view) {
            ListView listView = this.listView.getRefreshableView();
            listView.addHeaderView(view);

            // Stays 1 however many headers are added.
            headViewNumber = 1;
        }
    }

    protected void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        if (null != listener) {
            ListView listView = this.listView.getRefreshableView();
            listView.setOnItemClickListener(listener);
        }
    }

    protected void setOnItemLongListener(AdapterView.OnItemLongClickListener listener) {
        if (null != listener) {
            ListView listView = this.listView.getRefreshableView();
            listView.setOnItemLongClickListener(listener);
        }
    }

    protected void setAdapter(BaseAdapter adapter) {
        if (null != adapter) {
            // Only a non-null adapter replaces the field and is attached to the inner ListView.
            this.adapter = adapter;

            ListView listView = this.listView.getRefreshableView();
            listView.setAdapter(adapter);
        }
    }

    protected void setBackLayout(CommonLoadingBackBase backLayout, boolean hideListView) {
        // Stores whether showListView and hideListView act at all; with false the list stays
        // visible behind the background.
        this.hideListView = hideListView;
        this.backLayout = backLayout;
    }

    protected void showCache() {
        // The cache fills the list only when it is empty, so it never overwrites loaded items.
        if (dataList.size() == 0) {
            dataList.addAll(deadList.getList());
        }

        layoutBeforeLoading();
        refresh();
    }

    protected void refreshCache() {
        deadList.clear();
        deadList.addAll(dataList);
    }

    protected void dataRefresh() {
        listView.onTopAction();

        if (dataList == null)
            dataList = new ArrayList<BaseItemEntity>();

        layoutOnLoading();

        _commonnModel.dataRefresh(getActivity(), new CommonItemModel.Callback() {

            @Override
            public void onSucc(String track, boolean hasMore, List<BaseItemEntity> adds) {
                // track and hasMore are stored before the activity check, so they change even when
                // the result is not rendered.
                CommonItemFragment.this.track = track;
                CommonItemFragment.this.hasMore = hasMore;
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                dataRefreshSuccess(adds, hasMore);
            }

            @Override
            public void onError(int errorCode) {
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                dataRefreshFailed();
            }
        });
    }

    protected void dataRefreshSuccess(List<BaseItemEntity> adds, boolean hasMore) {
        // A refresh replaces both the visible list and the cache with the new page.
        dataList.clear();
        dataList.addAll(adds);

        deadList.clear();
        deadList.addAll(adds);

        layoutLoadingSuccess(adds);

        adapter.notifyDataSetChanged();
        // ScrollListView takes 1 when more pages remain and 0 when none do.
        listView.onTopActionSuccess(hasMore ? 1 : 0);
        // Drops any held-back load-more page so it is not appended onto the fresh data when
        // scrolling stops.
        _delayRefresh = null;
    }

    protected void dataRefreshFailed() {
        layoutLoadingFailed();
        GmsDataMaker.showConnectedErrorTip(getActivity());

        listView.onTopActionFailed();
    }

    protected void dataGetMore() {
        // Without a cursor there is no next page to ask for, so a full refresh is done instead.
        if (null == track || track.length() <= 0) {
            dataRefresh();
            return;
        }

        listView.onBottomAction();

        if (dataList == null)
            dataList = new ArrayList<BaseItemEntity>();

        layoutOnLoading();
        final boolean isTrackEmpty = TextUtils.isEmpty(track);
        _commonnModel.dataMore(getActivity(), track, new CommonItemModel.Callback() {

            @Override
            public void onSucc(String track, boolean hasMore, final List<BaseItemEntity> adds) {
                CommonItemFragment.this.track = track;
                CommonItemFragment.this.hasMore = hasMore;
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                renderDataMore(adds, isTrackEmpty, hasMore);
            }

            @Override
            public void onError(int errorCode) {
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                dataGetMoreFailed(errorCode);
            }
        });
    }

    private void renderDataMore(final List<BaseItemEntity> adds, final boolean isTrackEmpty,
            final boolean hasMore) {
        // While the list scrolls, the page is wrapped in a runnable that the idle scroll state
        // runs later; only one is kept, so a second page arriving meanwhile replaces the first.
        if(isListViewScrolling) {
            _delayRefresh = new Runnable() {
                
                @Override
                public void run() {
                    renderDataMore(adds, isTrackEmpty, hasMore);
                }
            };
            
            return;
        }
        
        dataGetMoreSuccess(adds, isTrackEmpty, hasMore);
    }

    protected void dataGetMoreSuccess(List<BaseItemEntity> adds, boolean isTrackEmpty, boolean hasMore) {
        // Only an empty starting cursor makes this page replace the existing list and cache;
        // otherwise it is appended to both.
        if (isTrackEmpty) {
            dataList.clear();
            deadList.clear();
        }

        dataList.addAll(adds);
        deadList.addAll(adds);

        layoutLoadingSuccess(adds);

        adapter.notifyDataSetChanged();
        listView.onBottomActionSuccess(hasMore ? 1 : 0);
    }

    protected void dataGetMoreFailed(int errorCode) {
        layoutLoadingFailed();
        listView.onBottomActionFailed();
        FragmentActivity activity = getActivity();

        if(null == activity) {
            return;
        }
        
        // For errorCode -2 the layout and list are still reset above, but no connection tip is
        // shown.
        if(errorCode == -2) {
            return;
        }

        GmsDataMaker.showConnectedErrorTip(activity);
    }

    /**
     * The four layout helpers share one rule: a non-empty list is shown with the background
     * hidden, and an empty list is hidden while the background shows the matching state.
     */
    private void layoutBeforeLoading() {
        if (dataList != null && dataList.size() > 0) {
            showListView();

            if (null != backLayout) {
                backLayout.hideSelf();
            }
        } else {
            hideListView();

            if (null != backLayout) {
                backLayout.beforeLoading();
            }
        }
    }

    protected void layoutOnLoading() {
        if (dataList != null && dataList.size() > 0) {
            showListView();

            if (null != backLayout) {
                backLayout.hideSelf();
            }
        } else {
            hideListView();

            if (null != backLayout) {
                backLayout.onLoading();
            }
        }
    }

    protected void layoutLoadingSuccess(List<BaseItemEntity> adds) {
        if (dataList != null && dataList.size() > 0) {
            showListView();

            if (null != backLayout) {
                backLayout.hideSelf();
            }
        } else {
            hideListView();

            if (null != backLayout) {
                backLayout.onLoadingSuccess(adds);
            }
        }
    }

    private void layoutLoadingFailed() {
        if (dataList != null && dataList.size() > 0) {
            showListView();

            if (null != backLayout) {
                backLayout.hideSelf();
            }
        } else {
            hideListView();

            if (null != backLayout) {
                backLayout.onLoadingFailed();
            }
        }
    }

    protected void showListView() {
        // Does nothing when setBackLayout was given false.
        if (hideListView) {
            listView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideListView() {
        if (hideListView) {
            listView.setVisibility(View.GONE);
        }
    }

    protected void refresh() {
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }

        listView.onRefreshComplete();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 返回主业务实体
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    protected void returnMainEntity(int requestCode, int resultCode, Intent data, String entityKey) {
        // Acts only on an OK result carrying data for this fragment's own requestCode; anything
        // else is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode && data != null) {
            Bundle bundle = data.getExtras();

            BaseItemEntity mainItemEntity = (BaseItemEntity) bundle.get(entityKey);
            if (null == mainItemEntity) {
                return;
            }

            boolean ret = false;
            int size = dataList.size();

            boolean isDeleteEntity = data.getBooleanExtra("deleteEntity", false);

            for (int i = 0; i < size; i++) {
                BaseItemEntity entity = dataList.get(i);
                // The first item with the same id is swapped in at the same index, or just removed
                // when the "deleteEntity" extra is true; the adapter is notified only if a match
                // was found.
                if (entity.getId().equals(mainItemEntity.getId())) {
                    dataList.remove(i);
                    if (!isDeleteEntity) {
                        dataList.add(i, mainItemEntity);
                    }
                    ret = true;
                    break;
                }
            }

            if (ret && listView != null && adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 返回加入或退出主题群后的数据
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void returnTopicGroup(int requestCode, int resultCode, Intent data) {
        // Only request code 256 is handled; the "topic_group_out_flag" extra chooses between the
        // leave and join branches.
        if (resultCode == Activity.RESULT_OK && requestCode == 256) {
            String groupId = data.getStringExtra("group_id");
            boolean isExit = data.getBooleanExtra("topic_group_out_flag", false);
            if (isExit) {
                BaseItemEntity itemEntity = getBaseItemEntityById(groupId);
                if (null == itemEntity) {
                    return;
                }
                // The cast assumes the item with this group id is a TopicGroupItemEntity.
                TopicGroupItemEntity topicGroupItemEntity = (TopicGroupItemEntity) itemEntity;
                List<TopicGroupMemberEntity> memberList = topicGroupItemEntity.getTopicGroupEntity().getMemberList();
                for (int i = 0; i < memberList.size(); i++) {
                    TopicGroupMemberEntity member = memberList.get(i);
                    // Members whose id equals the logged-in account's uid are removed from the
                    // item's member list.
                    if(LoginBusiness.getInstance().getAccount().getUid().equals(member.getId())) {
                        memberList.remove(member);
                        topicGroupItemEntity.getTopicGroupEntity().setMemberList(memberList);
                    }
                }
                
                int personNum = topicGroupItemEntity.getTopicGroupEntity().getMemberCount();
                // The member count drops by one but never below 1: 5 becomes 4, while 1 stays 1.
                if(personNum>1) {
                    topicGroupItemEntity.getTopicGroupEntity().setMemberCount(personNum-1);
                }
            } else {
                // On joining, the group data comes from TopicGroupMineModel, and the item is left
                // unchanged if that model or the list lacks the group.
                TopicGroupMineEntity entity = TopicGroupMineModel.getInstance().getEntityById(groupId);
                if (null == entity) {
                    return;
                }
                BaseItemEntity itemEntity = getBaseItemEntityById(groupId);
                if (null == itemEntity) {
                    return;
                }
                TopicGroupItemEntity topicGroupItemEntity= (TopicGroupItemEntity) itemEntity;
                List<TopicGroupMemberEntity> memberList = entity.getTopicGroupEntity().getMemberList();
                // Reverses the member list held by the TopicGroupMineModel entity in place, and
                // the item then shares that same group entity.
                Collections.reverse(memberList);
                entity.getTopicGroupEntity().setMemberList(memberList);
                topicGroupItemEntity.setTopicGroupEntity(entity.getTopicGroupEntity());
            }

            adapter.notifyDataSetChanged();
        }
    }


    private BaseItemEntity getBaseItemEntityById(String entityId) {
        // Linear search that returns the first item whose id matches, or null.
        for (BaseItemEntity entity : dataList) {
            if (entity.getId().equals(entityId)) {
                return entity;
            }
        }
        return null;
    }

    public List<BaseItemEntity> getDataList() {
        return dataList;
    }
    
    public void moveToTop() {
        if(null == listView) {
            return;
        }
        GmqUtil.listviewScrollToTop(listView.getRefreshableView());
    }
    
    public void lockFistPullDown() {
        lockFirstPullDown = true;
    }
    
    public void showRefreshView() {
        if (null != listView && NetUtil.isConnected(getActivity())) {
            listView.setRefreshShow();
        }
    }
    
    public ScrollListView getListView() {
        return listView;
    }
    
    private void advertTimerControl(boolean isStart) {
    	if (!isInitData) {
    		return;
    	}
    	// The advert id is the hash of the simple class name, so every instance of one subclass
    	// shares the same advert timer.
    	int id = getClass().getSimpleName().hashCode();
    	if (isStart) {
    		AdvertPlayCenter.play(id);
    	} else {
    		AdvertPlayCenter.stop(id);
    	}
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	if(!getUserVisibleHint()) {
    		
    		new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// 不可见时延迟再停止一次广告计时，避免广告仍处于播放状态
					CommonItemFragment.this.advertTimerControl(false);
				}
			}, 500);
    	} else {
    		advertTimerControl(true);
    	}
    }
    
    @Override
	public void onPause() {
		super.onPause();
		advertTimerControl(false);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same class-name hash as advertTimerControl, so this closes the timer those
        // calls started and stopped.
        int id = getClass().getSimpleName().hashCode();
        AdvertPlayCenter.close(id);
    }
    
    public void controlAdvertTimerWithUserVisible(boolean isStart) {
    	// Starting takes effect only while the fragment is visible to the user; a stop request
    	// always goes through.
    	advertTimerControl(isStart && getUserVisibleHint());
    }
}
