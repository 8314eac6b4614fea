/*
 * Keeps the newest-posts list in step with PublishCenter, which tracks threads the user is
 * uploading. Pending threads go right after the leading adverts and pinned posts, both when the
 * fragment fills its list (insertPublishingItem) and when a new upload starts (onCreate). Progress
 * updates redraw only the visible row whose id matches. On success the pending row is replaced by
 * the published post, and on delete it is removed. While isPageIniting is true, which is its
 * starting value, new uploads are skipped and a finished post is parked in GmsNewPageStatusModel.
 */
package com.obrabex.apps.guimiquan.guimishuo.newest;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackBase;
import com.obrabex.apps.guimiquan.commonitem.entity.AdvertItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.threads.common.PublishCenter;
import com.obrabex.apps.guimiquan.threads.common.ThreadsEntity;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.apps.guimiquan.view.CustomProgressBar;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GmsNewPublishCenterObserver implements PublishCenter.IObserver{
	private ScrollListView listView;
	private BaseAdapter adapter;
	private List<BaseItemEntity> datas;
	private CommonLoadingBackBase pageDataTipsViewBusiness;
	private boolean isPageIniting = true;
	
	public GmsNewPublishCenterObserver(ScrollListView listView,
			BaseAdapter adapter, List<BaseItemEntity> datas, CommonLoadingBackBase pageDataTipsViewBusiness) {
		this.listView = listView;
		this.adapter = adapter;
		this.datas = datas;
		this.pageDataTipsViewBusiness = pageDataTipsViewBusiness;
	}
	
	public void setPageIniting(boolean isPageIniting) {
		this.isPageIniting = isPageIniting;
	}

	public static void insertPublishingItem(List<BaseItemEntity> dataList, PostItemBaseEntity postBaseEntity) {
		
		// Pending uploads are merged only for a logged-in user.
		if(!LoginBusiness.getInstance().isLogon()) {
			return;
		}
		List<ThreadsEntity> tList = PublishCenter.getInstance().getList();
		Set<String> idSet = new HashSet<String>();
		for(int i = 0; i < dataList.size(); i ++) {
			idSet.add(dataList.get(i).getId());
		}
		// A pending thread whose id already appears in the loaded data has been published, so it
		// is deleted from PublishCenter rather than shown twice.
		for (int i = tList.size() - 1; i >= 0; i--) {
			ThreadsEntity threadsEntity = tList.get(i);
			if(idSet.contains(threadsEntity.getId())) {
				PublishCenter.getInstance().delete(threadsEntity);
			}
		}
		
		if(postBaseEntity == null && tList.isEmpty()) {
			return;
		}
		
		// Example: data [advert, pinned, post] gives fi = 1. With tList [t0, t1], t1 is added at
		// index 2 and then t0 at index 3, giving [advert, pinned, t1, t0, post]. A parked post
		// then goes in at index 4.
		int fi = getInsertIndex(dataList);
        for(int i = tList.size() - 1; i >= 0; i--) {
        	fi += 1;
        	dataList.add(fi, tList.get(i));
        }
        // The parked post is skipped when the loaded data already contains it.
        if(postBaseEntity != null && !idSet.contains(postBaseEntity.getId())) {
        	fi += 1;
        	dataList.add(fi, postBaseEntity);
        }
	}

	@Override
	public void onProgress(String id, int progress) {
		if(listView == null || datas == null) {
			return;
		}
		ListView listV = listView.getRefreshableView();
		int firstIndex = listV.getFirstVisiblePosition();
        int lastIndex = listV.getLastVisiblePosition();
        int headViewSize = listV.getHeaderViewsCount();
        // The update is dropped when the visible positions do not fit the current data plus header
        // rows.
        if(firstIndex < 0 || lastIndex > datas.size() + headViewSize - 1
        		|| lastIndex < firstIndex) {
        	return;
        }
        for(int i = firstIndex; i <= lastIndex; i++) {
        	if(i < headViewSize) {
        		continue;
        	}
        	// Positions count header rows first, so the data index is the position minus the
        	// header count.
        	if(!datas.get(i - headViewSize).getId().equals(id)) {
        		continue;
        	}
        	// The child view index is counted from the first visible position, not from the top of
        	// the data.
        	View view = listV.getChildAt(i - firstIndex);
        	if(view == null) {
        		return;
        	}
        	CustomProgressBar progressbar = (CustomProgressBar)view.findViewById(R.id.threads_progress_listview_item_right_progressbar);
        	TextView value = (TextView)view.findViewById(R.id.threads_progress_listview_item_right_value); 
        	if(progressbar == null || value == null) {
        		return;
        	}
        	progressbar.setProgress(progress);
        	value.setText(progress + "%");
        }
	}
	
	@Override
	public void onSuccess(final String threadsId, final PostItemBaseEntity postBaseEntity) {
		// While a refresh runs, the list is about to be replaced, so the post is kept for
		// dataRefreshSuccess to insert.
		if(isPageIniting) {
			GmsNewPageStatusModel.setMyPostItemEntity(postBaseEntity);
			return;
		}
		Set<String> dataIdSet = new HashSet<String>();
		if(datas != null && datas.size() > 0) {
			int j = -1;
			int publishingIndex = -1;
			ThreadsEntity threadsEntity = null;
			// A single pass records the index of the matching pending thread, the index j of the
			// last pending thread and the ids of every item that is not a thread.
			for(int i = 0; i < datas.size(); i ++) {
				BaseItemEntity baseItemEntity = datas.get(i);
				if(baseItemEntity instanceof ThreadsEntity) {
					threadsEntity = (ThreadsEntity)baseItemEntity;
					if(threadsEntity.getId().equals(threadsId)) {
						publishingIndex = i;
					}
					j = i;
				}
				else {
					dataIdSet.add(baseItemEntity.getId());
				}
			}
			// Example: in [advert, t1, t2, post] with threadsId t1, publishingIndex is 1 and j is
			// 2. The new post is added at 3 and index 1 is removed, leaving [advert, t2, newPost,
			// post]. The add comes first, and j + 1 is past publishingIndex, so that index still
			// points at t1 when it is removed.
			if(publishingIndex == -1 || j == -1 || j < publishingIndex) {
				return;
			}
			// The post is not added again when a refresh has already brought it in.
			if(!dataIdSet.contains(postBaseEntity.getId())) {
				datas.add(j + 1, postBaseEntity);
			}
			datas.remove(publishingIndex);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onFailed(ThreadsEntity threadsEntity) {
		// A failed thread of type 6 is deleted from PublishCenter. Any other failed thread stays
		// in the list and is only redrawn.
		if(threadsEntity.getThreadsType() == 6) {
			PublishCenter.getInstance().delete(threadsEntity);
		}
		else {
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onDelete(ThreadsEntity threadsEntity) {
		for(int i = 0; i < datas.size(); i++) {
			BaseItemEntity baseItemEntity = datas.get(i);
			// Only ThreadsEntity items match, so a published post with the same id stays in place.
			if(baseItemEntity instanceof ThreadsEntity && baseItemEntity.getId().equals(threadsEntity.getId())) {
				datas.remove(baseItemEntity);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onCreate(ThreadsEntity threadsEntity) {
		if(isPageIniting) {
			return;
		}
		if(datas == null) {
			return;
		}
		Set<String> dataIdSet = new HashSet<String>();
		for(int i = 0; i < datas.size(); i ++) {
			dataIdSet.add(datas.get(i).getId());
		}
		// A thread that is already in the list, for example one added by insertPublishingItem, is
		// not added a second time.
		if(dataIdSet.contains(threadsEntity.getId())) {
			return;
		}
		int fi = getInsertIndex(datas);
		// A new upload goes right after the leading adverts and pinned posts, ahead of any earlier
		// pending threads.
		datas.add(fi + 1, threadsEntity);
		adapter.notifyDataSetChanged();
		// A size of one means the list was empty before, so the list is shown and the empty-state
		// tips are hidden.
		if(datas.size() == 1) {
			showDataView();
		}
	}
	
	// Index of the last leading advert or pinned post; -1 if there is none.
	private static int getInsertIndex(List<BaseItemEntity> dataList) {
		int fi = -1;
    	if(dataList.size() <= 0) {
    		return fi;
    	}
        BaseItemEntity baseItemEntity = null;
        int i = 0;
        int size = dataList.size();
        // The scan stops at the first item that is neither an advert nor a pinned post, so items
        // of those kinds further down are ignored. For example, [advert, post, pinned] gives 0.
        for(i = 0; i < size; i++) {
        	baseItemEntity = dataList.get(i);
        	if(baseItemEntity instanceof AdvertItemEntity) {
        		fi = i;
        	}
        	else if(baseItemEntity instanceof PostItemBaseEntity && ((PostItemBaseEntity)baseItemEntity).isPin()) {
        		fi = i;
        	}
        	else {
        		break;
        	}
        }
        ULog.d("publish.index=" + fi);
        return fi;
    }
	
	private void showDataView() {
		listView.setVisibility(View.VISIBLE);
		if(pageDataTipsViewBusiness != null) {
			pageDataTipsViewBusiness.hideSelf();
		}
	}
}
