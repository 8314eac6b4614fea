/*
 * Shows one sticker's posts as a paged, pull-to-refresh grid of images, and loads the data lazily
 * the first time the fragment is visible with its view built. onCreate has the subclass supply the
 * request path, gather id and sticker id through the abstract setData(Bundle). onCreateView
 * inflates the view once and returns the same view on later calls. initData wires the grid,
 * adapter and listeners. dataRefresh and dataGetMore call StickerGatherModel with the beforeTrack
 * cursor, and their callbacks replace or extend itemEntityList, which the adapter shares by
 * reference. While that list is empty, a loading backdrop takes the grid's place, and each
 * response's counts are pushed to the hosting StickerGatherActivity.
 */
package com.obrabex.apps.guimiquan.sticker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.obrabex.apps.guimiquan.BaseFragment;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.common.entity.StickerEntity;
import com.obrabex.apps.guimiquan.common.pictureBrowser.PictureBrowserDataEntity;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackBase;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackDefault;
import com.obrabex.apps.guimiquan.commonList.tools.ImageViewerDialog;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollGridView;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.webCache.WebCache;

import java.util.ArrayList;
import java.util.List;

public abstract class StickerGatherBaseFragment extends BaseFragment {

    /**
     * Inflated root, kept for the fragment's lifetime so every onCreateView call returns this same
     * view instead of inflating again.
     */
    private View view = null;
    private ScrollGridView scrollGridView = null;
    
    /**
     * Backdrop that replaces the grid while the list is empty; a subclass override of
     * setBackLayout decides what is stored, so every use checks for null.
     */
    private CommonLoadingBackBase backLayout;
    
    /**
     * The adapter holds this same instance, so it is only changed in place with clear and addAll,
     * never swapped while the adapter is in use.
     */
    private List<StickerGatherItemEntity> itemEntityList = null;
    private StickerGatherGridAdapter adapter = null;
    
    /**
     * True from onCreate until the first onCreateView has built the view.
     */
    private boolean isNew = false;
    private boolean isInitData = false;//实现懒加载，true，则不需要再初始化数据。
    /**
     * Set once onCreateView has returned; setUserVisibleHint loads only after this, because
     * initData touches scrollGridView.
     */
    protected boolean isPrepareView = false;
    
    private boolean lockFirstPullDown = false;
    /**
     * hasMore flag from the latest response; the scroll listener reads it to choose between
     * fetching the next page and closing the footer.
     */
    private boolean hasMore = false;
    
    /**
     * Last counts pushed to the activity, kept so that an unchanged pair is not pushed again.
     */
    private long allStickerSize = 0;
    private long hotStickerSize = 0;
    
    private String requestUrl = "";
    private String gatherId = "";
    private String stickerId = "";
    /**
     * Paging cursor from the server; a refresh resets it to "" and a get-more sends back the value
     * from the last response.
     */
    private String beforeTrack = ""; 
    
    public ScrollGridView getScrollGridView(){
    	return scrollGridView;
    }
    
    /**
     * Covers a fragment that becomes visible after its view exists, as on a pager swipe;
     * onCreateView covers the case where it is already visible at creation, and isInitData keeps
     * the load to once.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser && !isInitData && isPrepareView){
            initData();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the list is created; subclasses read getArguments here to call setData(url,
        // gatherId, stickerId).
        setData(savedInstanceState);
        itemEntityList = new ArrayList<StickerGatherItemEntity>();
        isNew = true;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(isNew){
            initView(inflater, container, savedInstanceState);
            if(getUserVisibleHint()){
               initData();// 当前可见时直接加载初始数据
            }
            isNew = false;
        }
        
        // A reused view can still be attached to the old container, and Android refuses to add a
        // view that already has a parent, so it is detached first.
        final ViewGroup viewGroup = (ViewGroup)view.getParent();
        if(viewGroup != null){
            viewGroup.removeView(view);
        }
        
        isPrepareView = true;
        
        return view;
    }
    
    private void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        view = inflater.inflate(R.layout.fragment_post_gather_common, container, false);
        
        scrollGridView = ((ScrollGridView)view.findViewById(R.id.fragment_sticker_gather_scroll_grid));
        RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.fragment_sticker_gather_relativeLayout);
        // 子类可复写 setBackLayout 替换加载布局
        CommonLoadingBackBase base = new CommonLoadingBackDefault(
                getActivity(), 
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dataRefresh();
                    }
                });
        // A subclass override may store its own backdrop in place of base, and whatever it stores
        // is what gets added to the layout.
        setBackLayout(base); 
        if(null != backLayout) {
            layout.addView(backLayout.getView());
        }
        base.onLoading(); // 开始加载之前
    }

    protected void setData(String requestUrl, String gatherId, String stickerId) {
        this.stickerId = stickerId;
        this.gatherId = gatherId;
        this.requestUrl = requestUrl;
    }
    
    protected abstract void setData(Bundle savedInstanceState);
    
    protected void setBackLayout(CommonLoadingBackBase backLayout) {
        this.backLayout = backLayout;
    }
    
	/**
	 * Sets isInitData first so later visibility changes do not repeat the load, then shows the
	 * backdrop's pre-load state with the grid hidden; it sends no request itself, so subclasses
	 * call dataRefresh afterwards.
	 */
	protected void initData() {
	    isInitData = true;
	    initScrollGridView();

	    if(null != backLayout) {
	        backLayout.beforeLoading();
	    }
	    hideScrollGridView();
	}

	private void initScrollGridView() {
		scrollGridView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
			
			@Override
			public void onTopAction() {
				dataRefresh();
			}

			@Override
			public void onBottomAction() {
			}
		});
		scrollGridView.disableFoot(false);
		scrollGridView.setOnScrollListener(new AbsListView.OnScrollListener(){
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last visible cell is within two screens of the end: with 9
                // visible of 30, first=3 gives 12 >= 30-18 and triggers, while first=0 gives 9 <
                // 12 and does not.
                if(firstVisibleItem + visibleItemCount >= totalItemCount - (2 * visibleItemCount)){
                	if(hasMore) {
                		// onScroll fires repeatedly, so this flag keeps a second page request from
                		// starting while one is still pending.
                		if(!isLoadingDataFromNet) {
                			scrollGridView.setInVisibleFootView();
                			dataGetMore();
                		}
                	} else {
                		// Status 0 is the same value dataRefreshSuccess passes when hasMore is
                		// false.
                		scrollGridView.onBottomActionSuccess(0);
                	}
                }
            }
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
		adapter = new StickerGatherGridAdapter(getActivity(), itemEntityList);
		scrollGridView.getRefreshableView().setAdapter(adapter);
		
		// Checked only here, so lockFistPullDown has to be called before initData to take effect.
		if(lockFirstPullDown) {
			scrollGridView.lockPullDownUntilRequestBack();
		}
		
		scrollGridView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position >= itemEntityList.size()) {
					return;
				}
				StickerGatherItemEntity entity = itemEntityList.get(position);
				postEntityClick(entity);
			}
		});
	}
	
	/**
	 * Opens the image viewer at index 0 on a one-picture list, with like and reply bound to the
	 * post and gatherId passed as the source.
	 */
	private void postEntityClick(StickerGatherItemEntity entity) {
		List<PictureBrowserDataEntity> pictureBrowserDataList = getPictureBrowserDataList(entity);
		new ImageViewerDialog.Builder(
                getActivity(), 
                pictureBrowserDataList,
                0
        )	.buildLike(entity.getPostId())
        	.buildReply(entity.getPostId())
        	.buildLongPresss()
        	.buildStickerClick()
        	.buildFromGather(gatherId)
        	.create()
        	.show();
	}
	
	private List<PictureBrowserDataEntity> getPictureBrowserDataList(StickerGatherItemEntity entity) {
		List<PictureBrowserDataEntity> list = new ArrayList<PictureBrowserDataEntity>();
		PostImgEntity postImgEntity = entity.getPostImgEntity();
		
		int bigPictureSizeType = GmqUrlUtil.getBigPictureSizeType(getActivity());
		// The small and original URLs put "/" between the CDN base and the path, while the big URL
		// appends getSizeUrl's result directly.
		String smallImageUrl = ServerCfg.CDN + "/" + postImgEntity.getOneBitmapImagePath();
		String bigImageUrl = ServerCfg.CDN + GmqUrlUtil.getSizeUrl(postImgEntity.getImage(), bigPictureSizeType);
		String originalImageUrl = ServerCfg.CDN + "/" + postImgEntity.getImage();
		
		List<StickerEntity> stickerList = postImgEntity.getStickerList();
		
		PictureBrowserDataEntity pictureBrowserDataEntity = new PictureBrowserDataEntity(
			smallImageUrl, bigImageUrl, originalImageUrl,
			postImgEntity.getImageType(), 
			postImgEntity.getImageSize(),
			WebCache.getInstance(getActivity(), "type_cache_post_small_img"), 
			entity.getAuthor(),
			stickerList
		);
		list.add(pictureBrowserDataEntity);
		return list;
	}

	/**
	 * Set true at the start of each request and cleared first thing in both callbacks, before the
	 * activity check, so a dropped result still clears it.
	 */
	private boolean isLoadingDataFromNet = false;
	/**
	 * Returns early without recording the counts when the activity is gone, so the next response
	 * tries again; it casts the host, which therefore must be a StickerGatherActivity.
	 */
	private void stickerSize(long allSize, long hotSize) {
		if(allSize == this.allStickerSize && hotSize == this.hotStickerSize) {
			return;
		}
		StickerGatherActivity activity = ((StickerGatherActivity)getActivity());
		if(activity == null || activity.isFinishing() || activity.isFinished()) {
			return;
		}
		activity.setAllValue(activity.allSize(allSize));
		activity.setHotValue(activity.hotSize(hotSize));
		this.allStickerSize = allSize;
		this.hotStickerSize = hotSize;
		
	}
    
	/**
	 * 下拉刷新
	 */
	protected void dataRefresh() {
	    isLoadingDataFromNet = true;
	    scrollGridView.onTopAction();
	    
	    if(null == itemEntityList) {
    		itemEntityList = new ArrayList<StickerGatherItemEntity>();
    	}
	    // An empty cursor makes the request start again from the first page.
	    beforeTrack = "";
	    LayoutOnLoading();
		StickerGatherModel.getInstance().stickerGatherData(
				getActivity(), 
				requestUrl,
				stickerId, 
				beforeTrack, 
				new StickerGatherModel.StickerGatherDataCallback() {
					
					@Override
					public void onSuccess(List<StickerGatherItemEntity> itemEntitys, long hotSize,
							long allSize, boolean hasMore, String beforeTrack) {
					    isLoadingDataFromNet = false;
					    // The result is dropped once the host activity is gone or finishing, since
					    // the views below belong to it.
					    if(getActivity() == null || getActivity().isFinishing() ) {
					        return;
					    }
					    // The callback parameters shadow the fields, hence the qualified
					    // assignment.
					    StickerGatherBaseFragment.this.beforeTrack = beforeTrack;
					    StickerGatherBaseFragment.this.hasMore = hasMore;
					    stickerSize(allSize, hotSize);
					    dataRefreshSuccess(itemEntitys);
					}

					@Override
					public void onFail(int errorCode) {
					    isLoadingDataFromNet = false;
					    if(getActivity() == null || getActivity().isFinishing() ) {
					        return;
					    }
					    dataRefreshFailed(errorCode);
					}
				});
	}
	/**
	 * 下拉刷新成功
	 * @param itemEntitys
	 */
	private void dataRefreshSuccess(List<StickerGatherItemEntity> itemEntitys) {
		// Refills the shared list in place so the adapter's reference stays valid.
		itemEntityList.clear();
		itemEntityList.addAll(itemEntitys);
		layoutLoadingSuccess(itemEntitys);
		adapter.notifyDataSetChanged();
		// 1 when the server reports more pages, otherwise 0.
		int topStatus = hasMore ? 1 : 0;
		scrollGridView.onTopActionSuccess(topStatus);
	}
	/**
	 * 下拉刷新失败
	 * @param errorCode
	 */
	private void dataRefreshFailed(int errorCode) {
		layoutLoadingFailed();
		scrollGridView.onTopActionFailed();
	}
	/**
	 * 上拉获取更多
	 */
	protected void dataGetMore() {
	    isLoadingDataFromNet = true;
	    if(null == itemEntityList) {
            itemEntityList = new ArrayList<StickerGatherItemEntity>();
        }
	    LayoutOnLoading();
	    StickerGatherModel.getInstance().stickerGatherData(getActivity(), requestUrl, stickerId, 
	            beforeTrack, 
	            new StickerGatherModel.StickerGatherDataCallback() {
			
			@Override
			public void onSuccess(List<StickerGatherItemEntity> itemEntitys, long hotSize,
							long allSize, boolean hasMore, String beforeTrack) {
			    isLoadingDataFromNet = false;
			    if(getActivity() == null || getActivity().isFinishing() ) {
                    return;
                }
			    StickerGatherBaseFragment.this.beforeTrack = beforeTrack;
				StickerGatherBaseFragment.this.hasMore = hasMore;
			    stickerSize(allSize, hotSize);
				dataGetMoreSuccess(itemEntitys);
			}

			@Override
			public void onFail(int errorCode) {
			    isLoadingDataFromNet = false;
			    if(getActivity() == null || getActivity().isFinishing() ) {
                    return;
                }
				dataGetMoreFailed(errorCode);
			}
		});
	}
	/**
	 * 上拉获取更多成功
	 * @param itemEntitys
	 */
	private void dataGetMoreSuccess(List<StickerGatherItemEntity> itemEntitys) {
		// Appends the next page after the existing cells; the cursor was already advanced in the
		// callback.
		itemEntityList.addAll(itemEntitys);
		layoutLoadingSuccess(itemEntitys);
		adapter.notifyDataSetChanged();
	}
	/**
	 * 上拉获取更多失败
	 * @param errorCode
	 */
	private void dataGetMoreFailed(int errorCode) {
		layoutLoadingFailed();
	}
	
	/**
	 * The three layout methods share one rule: when items exist, the grid is shown and the
	 * backdrop hidden; when the list is empty, the grid is hidden and the backdrop shows loading,
	 * success or failure.
	 */
	private void LayoutOnLoading(){
        if(null != itemEntityList && itemEntityList.size() > 0) {
            showScrollGridView();
            if(null != backLayout) {
                backLayout.hideSelf();
            }
        } else {
            hideScrollGridView();
            if(null != backLayout) {
                backLayout.onLoading();
            }
        } 
	}
	
	/**
	 * The branch depends on the whole list, while the backdrop receives only the page just
	 * received, datas.
	 */
	private void layoutLoadingSuccess(List<StickerGatherItemEntity> datas){
	    if(null != itemEntityList && itemEntityList.size() > 0){
	        showScrollGridView();
            if(null != backLayout) {
                backLayout.hideSelf();
            }
        } else {
            hideScrollGridView();
            if (null != backLayout) {
                backLayout.onLoadingSuccess(datas);
            }
        } 
	}
	
	private void layoutLoadingFailed(){
	    if(null != itemEntityList && itemEntityList.size() > 0){
	        showScrollGridView();
	        if(null != backLayout) {
                backLayout.hideSelf();
            }
        } else {
            hideScrollGridView();
            if (null != backLayout) {
                backLayout.onLoadingFailed();
            }
        } 
	}
    private void showScrollGridView() {
        scrollGridView.setVisibility(View.VISIBLE);
    }
    private void hideScrollGridView(){
        scrollGridView.setVisibility(View.GONE);
    }
	
	/**
	 * Has an effect only if called before initData, which reads the flag while wiring the grid.
	 */
	public void lockFistPullDown() {
		this.lockFirstPullDown = true;
	}
	
	/**
	 * Does nothing until initView has created the grid.
	 */
	public void moveToTop() {
		if(scrollGridView != null) {
			GridView gridView = scrollGridView.getRefreshableView();
			if(gridView != null) {
				GmqUtil.gridViewScrollToTop(gridView);
			}
		}
	}
}
