/*
 * Feeds the post detail list with four row types: best, latest, ad and ordinary reply.
 * getItemViewType maps each entity class to a type number, and getView sends each type to its own
 * builder. Every builder reuses a recycled row through the holder stored in the view's tag. Reply
 * rows get the post entity and the event callback when they are created. Ad rows cache their
 * rendered ad in the entity so it is rendered only once.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elrara.dsp.dtdsp.baseEntity.AbsNativeEntity;
import com.elrara.dsp.dtdsp.render.DspAdViewRenderCallback;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.entity.GmsDetailBestItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.entity.GmsDetailGdtItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.entity.GmsDetailLatestItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.entity.GmsDetailReplyBaseEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.entity.GmsDetailReplyItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.entity.GmsDetailSecondaryReplyEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.entity.IGmsDetailItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.view.DetailDtDspItemView;
import com.obrabex.apps.guimiquan.guimishuo.detail.view.DetailItemView;
import com.obrabex.apps.guimiquan.guimishuo.detail.view.GmsDetailBestItemView;
import com.obrabex.apps.guimiquan.guimishuo.detail.view.GmsDetailLatestItemView;

import java.util.List;

public class GmsDetailAdapter extends BaseAdapter {
    /**
     * The caller's list is kept by reference, not copied, so the caller's changes show after
     * notifyDataSetChanged.
     */
    private List<IGmsDetailItemEntity> list = null;
    private PostItemBaseEntity itemEntity = null;
    private Activity context = null;
    private GmsDetailItemEventCallback listener = null;

    public interface GmsDetailItemEventCallback {
        public void onReplyDetail(GmsDetailReplyItemEntity itemEntity);

        public void onReplyClick(GmsDetailReplyBaseEntity item);

        public void onDeleteSuccess(GmsDetailReplyItemEntity item,
                GmsDetailSecondaryReplyEntity replyItem);

        public void onNoReplyClick();

        public void onSortClick(boolean isDesc);
    }

    public GmsDetailAdapter(Activity context,
            List<IGmsDetailItemEntity> data,
            PostItemBaseEntity itemEntity,
            GmsDetailItemEventCallback listener) {
        this.context = context;
        this.listener = listener;
        this.list = data;
        this.itemEntity = itemEntity;
    }

    @Override
    public int getCount() {
        // The list must be non-null.
        return list.size();
    }

    @Override
    public IGmsDetailItemEntity getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID is the position, so IDs change when rows are inserted or removed.
        return position;
    }

    /**
     * Must cover every value getItemViewType returns, from 0 to 3, because ListView recycles rows
     * per type within that range.
     */
    @Override
    public int getViewTypeCount() {
        // 普通回复条目、广告条目、精华条目、最新条目
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Any entity not matching the three checks is type 0 and must be a
        // GmsDetailReplyItemEntity, or the cast in getReplyView fails.
        IGmsDetailItemEntity item = getItem(position);
        if (item instanceof GmsDetailBestItemEntity) {
            return 2;
        } else if (item instanceof GmsDetailLatestItemEntity) {
            return 3;
        } else if (item instanceof GmsDetailGdtItemEntity) {
        	return 1;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView hands back only a convertView of the same type, so each builder's tag cast
        // matches the holder it stored.
        int type = getItemViewType(position);
        if (type == 1){
        	return getGdtView(position, convertView);
        } else if (type == 2) {
            return getBestView(position, convertView, parent);
        } else if (type == 3) {
            return getLatestView(position, convertView, parent);
        } else {
            return getReplyView(position, convertView, parent);
        }
    }

    private View getLatestView(int position, View convertView, ViewGroup parent) {
        GmsDetailLatestItemView itemView = null;
        View view = null;
        if (convertView == null) {
            itemView = new GmsDetailLatestItemView(context, parent);
            view = itemView.getView();
            view.setTag(itemView);
        } else {
            view = convertView;
            itemView = (GmsDetailLatestItemView) convertView.getTag();
        }
        // The holder is rebound on every call, so a recycled row shows the current position's
        // entity.
        itemView.setup((GmsDetailLatestItemEntity) getItem(position), listener);
        return view;
    }

    /**
     * No entity data is bound here, so every best row looks the same, and a recycled one is
     * returned as is.
     */
    private View getBestView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (convertView == null) {
            GmsDetailBestItemView itemView = new GmsDetailBestItemView(parent);
            view = itemView.getView();
            view.setTag(itemView);
        } else {
            view = convertView;
        }
        return view;
    }
    
    private View getGdtView(int position, View convertView){
    	DetailDtDspItemView itemView = null;
        View view = null;
        if (convertView == null) {
        	itemView = new DetailDtDspItemView(context);
            // The ad item view is itself the row and tags itself, so it is its own holder.
            view = itemView;
            view.setTag(itemView);
        } else {
            itemView = (DetailDtDspItemView) convertView.getTag();
            view = convertView;
        }
        
        final GmsDetailGdtItemEntity detailPojo = (GmsDetailGdtItemEntity) getItem(position);
		// The first render fetches an ad and stores it in the entity on success. Later binds then
		// call render with the stored ad instead of fetching again. A failed render leaves it
		// null, so the next bind retries.
		if(detailPojo.getAdEntity() == null){
			itemView.render(new DspAdViewRenderCallback<AbsNativeEntity>() {
				@Override
				public void onRenderSucc(AbsNativeEntity pojo) {
					detailPojo.setAdEntity(pojo);
				}
				
				@Override 
				public void onRenderFail() {
				}
			});
		}else{
			itemView.render(detailPojo.getAdEntity());
		}
		
        return view;
    }

    /**
     * 获取回复条目的视图
     */
    private View getReplyView(int position, View convertView, ViewGroup parent) {
        // A DetailItemView takes the post entity and listener only when it is created. Per-row
        // data arrives through setData on every bind.
        DetailItemView itemView = null;
        View view = null;
        if (convertView == null) {
            itemView = new DetailItemView(context, itemEntity, listener);
            view = itemView.getView();
            view.setTag(itemView);
        } else {
            view = convertView;
            itemView = (DetailItemView) convertView.getTag();
        }
        itemView.setData((GmsDetailReplyItemEntity) getItem(position));
        return view;
    }

}
