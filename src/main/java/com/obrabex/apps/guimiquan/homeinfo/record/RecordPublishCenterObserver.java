/*
 * Keeps the record list in step with the publish center, which holds posts that are still
 * uploading. insertPublishingItem places pending uploads at the top of a freshly loaded list, and
 * the observer callbacks then update that same datas list. Progress redraws the matching visible
 * row, success swaps the pending row for the published post, and delete and create remove or add
 * pending rows. Pending rows are UserActiveItemEntity objects whose passive object is a
 * ThreadsEntity, which is how the callbacks tell them apart from server rows.
 */
package com.obrabex.apps.guimiquan.homeinfo.record;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.threads.common.PublishCenter;
import com.obrabex.apps.guimiquan.threads.common.ThreadsEntity;
import com.obrabex.apps.guimiquan.view.CustomProgressBar;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RecordPublishCenterObserver implements PublishCenter.IObserver {
    private ScrollListView                          listView;
    private RecordAdapter                           adapter;
    private List<UserActiveItemEntity<BaseItemEntity>>  datas;
    private PageDataTipsViewBusiness                pageDataTipsViewBusiness;
 
    public RecordPublishCenterObserver(ScrollListView listView,
            RecordAdapter adapter,
            List<UserActiveItemEntity<BaseItemEntity>> datas,
            PageDataTipsViewBusiness pageDataTipsViewBusiness) {
        super();
        this.listView = listView;
        this.adapter = adapter;
        this.datas = datas;
        this.pageDataTipsViewBusiness = pageDataTipsViewBusiness;
    }

    /**
     * Does nothing when no one is logged in. Uploads whose id is already in the list are deleted
     * from the publish center. Then each entry of the publish-center list, as read after those
     * deletes, is inserted at index 0, so entries A then B end up as B, A above the existing rows.
     */
    public static void insertPublishingItem(List<UserActiveItemEntity<BaseItemEntity>> datas) {
        if(!LoginBusiness.getInstance().isLogon()) {return;}
        Set<String> idSet = new HashSet<String>();
        for(int i = 0; i < datas.size(); i++) {
            idSet.add(datas.get(i).getId());
        }
        
        List<ThreadsEntity> publishingList = PublishCenter.getInstance().getList();
        for(int i = publishingList.size() - 1; i >= 0; i--) {
            ThreadsEntity entity = publishingList.get(i);
            if(idSet.contains(entity.getId())) {//列表已包含的发布中条目，从发布中心删除
                PublishCenter.getInstance().delete(entity);
            }
        }
        for(int i = 0; i < publishingList.size(); i++) {
            ThreadsEntity entity = publishingList.get(i);
            datas.add(0, new UserActiveItemEntity<BaseItemEntity>(entity.getId(), null,
                    1, entity, entity.getTime() / 1000));
        }
    }
    
    /**
     * Updates only a row that is on screen. ListView positions count header rows, so position p
     * maps to datas index p - headerCount and to child view p - first; for example, with one
     * header and positions 3 to 6 visible, that covers datas 2 to 5 and children 0 to 3.
     */
    @Override
    public void onProgress(String id, int progress) {
        if(listView == null || datas == null) {return;}
        ListView lv = listView.getRefreshableView();
        int first = lv.getFirstVisiblePosition();
        int last = lv.getLastVisiblePosition();
        int headerCount = lv.getHeaderViewsCount();
        // Returns early when the visible range is negative, reversed or runs past the last data
        // row, as when a footer row is on screen, so datas.get never goes out of bounds.
        if(first < 0 || last > datas.size() + headerCount - 1
                || last < first) {
            return;
        }
        int len = last;
        for(int i = first; i <= len; i++) {
            if(i < headerCount) { continue; }
                      
            UserActiveItemEntity<BaseItemEntity> curEntity = datas.get(i - headerCount);
            if(curEntity.getId().equals(id)) {
                View v = lv.getChildAt(i - first);
                if(v == null) {break;}
                CustomProgressBar pb = (CustomProgressBar)v.findViewById(R.id.codeimage_threads_progress);
                TextView tv =(TextView)v.findViewById(R.id.codeimage_onacount);
                if(pb == null || tv == null) {break;}
                pb.setProgress(progress);
                tv.setText(progress + "%");
            }
        }
    }

    /**
     * firstIndex ends at the last pending row with this upload id, lastIndex at the last pending
     * row of any id, and idSet holds the ids of the other rows. The published post is inserted
     * just after the pending block unless a row with its id is already there, and then the pending
     * row is removed. Because the insert lies after firstIndex, that index still points at the
     * pending row; with rows [T1, T2, P] and id T1, the list becomes [T2, post, P].
     */
    @Override
    public void onSuccess(String id, PostItemBaseEntity post) {
        int firstIndex = -1;
        int lastIndex = -1;
        Set<String> idSet = new HashSet<String>();
        if(datas != null && datas.size() > 0) {
            for(int i = 0; i < datas.size(); i++) {
                UserActiveItemEntity<BaseItemEntity> e = datas.get(i);
                if(e.getPassiveObject() instanceof ThreadsEntity) {
                    ThreadsEntity threadsEntity = (ThreadsEntity)e.getPassiveObject();
                    if(threadsEntity.getId().equals(id)) {
                        firstIndex = i;
                    }
                    lastIndex = i; 
                } else {
                    idSet.add(e.getId());
                }
            }
            if(firstIndex != -1 && lastIndex != -1 && lastIndex >= firstIndex) {
                if(!idSet.contains(post.getId())) {
                    datas.add(lastIndex + 1, new UserActiveItemEntity<BaseItemEntity>(post.getId(), null,
                            1, post, post.getTimestamp() / 1000));
                }
                datas.remove(firstIndex);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Type 6 uploads are removed from the publish center when they fail; other uploads stay, and
     * their row is only redrawn.
     */
    @Override
    public void onFailed(ThreadsEntity threads) {
        if(threads.getThreadsType() == 6) {//此类型失败时从发布中心删除
            PublishCenter.getInstance().delete(threads);
        } else {
            adapter.notifyDataSetChanged(); 
        }
    }

    /**
     * Removes pending rows whose upload id matches the deleted entry.
     */
    @Override
    public void onDelete(ThreadsEntity threads) {
        for(int i = 0; i < datas.size(); i++) {
            UserActiveItemEntity<BaseItemEntity> curEntity = datas.get(i);
            if(curEntity.getPassiveObject() instanceof ThreadsEntity
                    && ((ThreadsEntity)curEntity.getPassiveObject()).getId().equals(threads.getId())) {
                datas.remove(curEntity);
                adapter.notifyDataSetChanged();
            }
        }
        
    }

    /**
     * A new upload whose id is already listed is ignored; otherwise it goes to the top. A size of
     * 1 afterwards means the list was empty, so the list replaces the empty-state view and the
     * list view's top action is ended with a count of 0.
     */
    @Override
    public void onCreate(ThreadsEntity threads) {
        if(datas == null) {return;}
        Set<String> idSet = new HashSet<String>();
        for(int i = 0; i < datas.size(); i++) {
            idSet.add(datas.get(i).getId());
        }
        if(idSet.contains(threads.getId())) {return;}
        datas.add(0, new UserActiveItemEntity<BaseItemEntity>(threads.getId(), null, 1,
                threads, threads.getTime() / 1000));
        adapter.notifyDataSetChanged();
        if(datas.size() == 1) {
            showDataView();
            listView.onTopActionSuccess(0);
        }
    }
    
    /**
     * Makes the list visible and hides the tips view when one was given.
     */
    private void showDataView() {
        listView.setVisibility(View.VISIBLE);
        if(pageDataTipsViewBusiness != null) {
            pageDataTipsViewBusiness.hide();
        }
    }
}
