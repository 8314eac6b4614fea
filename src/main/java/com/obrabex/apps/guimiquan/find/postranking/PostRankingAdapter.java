/*
 * Feeds the pinned-header list with one section per PostRankingEntity. Each section's header is a
 * PostRankingTagItemView showing the topic, and its rows come from the topic's post list. Row
 * views are made through a CommonItemReference that maps each entity class to a view creator and a
 * view type. A recycled row keeps its BaseItemView in the view tag, so setupView can rebind it to
 * new data. The adapter reads the list it was given by reference, so it shows the activity's
 * changes once notifyDataSetChanged is called.
 */
package com.obrabex.apps.guimiquan.find.postranking;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.commonitem.CommonItemReference;
import com.obrabex.apps.guimiquan.commonitem.entity.AdvertGdtItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.PhotoItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VideoItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VoteItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.article.ArticleItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.BaseItemView;
import com.obrabex.apps.guimiquan.commonitem.view.creater.AdvertGdtItemViewCreater;
import com.obrabex.apps.guimiquan.commonitem.view.creater.ArticleItemViewCreator;
import com.obrabex.apps.guimiquan.commonitem.view.creater.PhotoItemViewCreater;
import com.obrabex.apps.guimiquan.commonitem.view.creater.PostBaseItemCreater;
import com.obrabex.apps.guimiquan.commonitem.view.creater.TextItemViewCreater;
import com.obrabex.apps.guimiquan.commonitem.view.creater.VideoItemViewCreater;
import com.obrabex.apps.guimiquan.commonitem.view.creater.VoteItemViewCreater;
import com.obrabex.apps.guimiquan.find.postranking.pinnedheaderlistview.SectionedBaseAdapter;

import java.util.List;

public class PostRankingAdapter extends SectionedBaseAdapter {

    private Activity activity;
    private List<PostRankingEntity> dataList;
    private CommonItemReference commonItemReference;

    public PostRankingAdapter(Activity activity, List<PostRankingEntity> dataList) {
        this.activity = activity;
        this.dataList = dataList;
        initItemReference();
    }

    /**
     * Builds the mapping only when none exists. Since the constructor is the only caller, it is
     * built once per adapter.
     */
    private void initItemReference() {
        if (null != commonItemReference) {
            return;
        }
        CommonItemReference.Builder builder = new CommonItemReference.Builder();
        // Registers one creator per post entity class. getItemViewTypeCount and getItemViewType
        // both read from this mapping, so the type of each row and the number of types reported to
        // the list stay consistent.
        commonItemReference = builder.add(TextItemEntity.class, new TextItemViewCreater())
                .add(VoteItemEntity.class, new VoteItemViewCreater())
                .add(PhotoItemEntity.class, new PhotoItemViewCreater())
                .add(PostItemBaseEntity.class, new PostBaseItemCreater())
                .add(VideoItemEntity.class, new VideoItemViewCreater())
                .add(AdvertGdtItemEntity.class, new AdvertGdtItemViewCreater())
                .add(ArticleItemEntity.class, new ArticleItemViewCreator())
                .create();
    }

    @Override
    public int getItemViewTypeCount() {
        return commonItemReference.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int section, int position) {
        return commonItemReference.getViewType((PostItemBaseEntity)getItem(section, position));
    }

    @Override
    public Object getItem(int section, int position) {
        return dataList.get(section).getPostList().get(position);
    }

    @Override
    public long getItemId(int section, int position) {
        // Uses the post's hashCode as the row id, or 0 when position is negative or the section
        // has no posts; for example, position -1 gives 0.
        long id = 0;
        List<PostItemBaseEntity> postList = dataList.get(section).getPostList();
        if (position >= 0 && !postList.isEmpty()) {
            id = postList.get(position).hashCode();
        }
        return id;
    }

    @Override
    public int getSectionCount() {
        return dataList.size();
    }

    @Override
    public int getCountForSection(int section) {
        return dataList.get(section).getPostList().size();
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        PostItemBaseEntity data = dataList.get(section).getPostList().get(position);

        BaseItemView itemView = null;
        // A new item view is created only when there is no view to recycle, and it is stored in
        // the tag for later reuse. Reuse relies on getItemViewType, which makes the list hand back
        // only a view of the matching type.
        if (null == convertView) {
            itemView = commonItemReference.createView(activity, activity.getClass().getSimpleName(), parent, data);
            convertView = itemView.getView();
            convertView.setTag(itemView);
        } else {
            itemView = (BaseItemView)convertView.getTag();
        }
        itemView.setupView(data);
        return convertView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        PostRankingTagItemView view;
        // Casting a recycled header is valid because exactly one header view type is reported
        // below.
        if (convertView == null) {
            view = new PostRankingTagItemView(activity);
        } else {
            view = (PostRankingTagItemView)convertView;
        }
        view.render(dataList.get(section));
        return view;
    }

    @Override
    public int getSectionHeaderViewType(int section) {
        return 0;
    }

    @Override
    public int getSectionHeaderViewTypeCount() {
        return 1;
    }
}
