/*
 * Renders a mixed search result list: each list element is classified by its runtime type into one
 * of eleven view-type codes, and getView dispatches on that code to a builder method. Section
 * headers and the "more" row are TextViews built in code. Every other row comes from a search item
 * view object that is stored as the row's tag and reused through render when the list recycles the
 * row. The highlight renderer given at construction goes to every item-view render except the
 * default post row, so those rows share one set of highlight words.
 */
package com.obrabex.apps.guimiquan.search;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.commonitem.entity.LivePlaybackItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.PhotoItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VideoItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VoteItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.article.ArticleItemEntity;
import com.obrabex.apps.guimiquan.search.entity.SearchMoreEntity;
import com.obrabex.apps.guimiquan.search.entity.SearchTagEntity;
import com.obrabex.apps.guimiquan.search.entity.UserEntity;
import com.obrabex.apps.guimiquan.search.itemview.SearchArticleItemView;
import com.obrabex.apps.guimiquan.search.itemview.SearchLivePlaybackItemView;
import com.obrabex.apps.guimiquan.search.itemview.SearchPhotoItemView;
import com.obrabex.apps.guimiquan.search.itemview.SearchPostDefaultItemView;
import com.obrabex.apps.guimiquan.search.itemview.SearchPostItemView;
import com.obrabex.apps.guimiquan.search.itemview.SearchTopicItemView;
import com.obrabex.apps.guimiquan.search.itemview.SearchUserItemView;
import com.obrabex.apps.guimiquan.search.itemview.SearchVideoItemView;
import com.obrabex.apps.guimiquan.search.itemview.SearchVoteItemView;

import java.util.List;

public class SearchListAdapter extends BaseAdapter {

    private Activity _activity;
    /**
     * Read directly on every getCount and getItem call and never copied, so later changes the
     * caller makes to this list are what the adapter shows.
     */
    private List<Object> _listData;
    private SearchTextRender _render;
    /**
     * Only read in getUserView and getTopicView, and only when a new row is built.
     */
    private int _type;

    public SearchListAdapter(Activity activity, List<Object> listData, SearchTextRender render, int type) {
        _activity = activity;
        _listData = listData;
        _render = render;
        _type = type;
    }

    @Override
    public int getCount() {
        return _listData.size();
    }

    @Override
    public Object getItem(int position) {
        return _listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes when items before it are inserted or
        // removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must be greater than every code getItemViewType returns. The codes run from 0 to 10, so
        // eleven slots are needed, and the list keeps a separate recycle pool for each code.
        return 11;
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in this order and the first matching instanceof wins, so an object that
        // is an instance of several of these classes gets the earliest code. Live playback is
        // tested before video, and article before text.
        Object entity = getItem(position);

        if (entity instanceof SearchTagEntity) {
            return 0;
        }

        if (entity instanceof SearchMoreEntity) {
            return 1;
        }

        if (entity instanceof UserEntity) {
            return 2;
        }

        if (entity instanceof TopicItemEntity) {
            return 3;
        }

        if (entity instanceof VoteItemEntity) {
            return 6;
        }

        if (entity instanceof PhotoItemEntity) {
            return 7;
        }

        if (entity instanceof LivePlaybackItemEntity) {
            return 10;
        }

        if (entity instanceof VideoItemEntity) {
            return 8;
        }
        
        if (entity instanceof ArticleItemEntity) {
            return 9;
        }

        if (entity instanceof TextItemEntity) {
            return 5;
        }

        // Anything unmatched falls to code 4, which getView casts to PostItemBaseEntity. Every
        // element must therefore be one of the classes above or a PostItemBaseEntity, otherwise
        // the cast throws ClassCastException.
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // The list only passes a convertView recycled from a row with the same view type. That is
        // what lets each builder cast convertView, or its tag, back to the class it created.
        switch (getItemViewType(position)) {
        case 0: {
            view = getTagView(convertView, (SearchTagEntity) getItem(position), parent);
        }
            break;
        case 1: {
            view = getMoreView(convertView, (SearchMoreEntity) getItem(position), parent);
        }
            break;
        case 2: {
            view = getUserView(convertView, (UserEntity) getItem(position), parent);
        }
            break;
        case 3: {
            view = getTopicView(convertView, (TopicItemEntity) getItem(position), parent);
        }
            break;
        case 4: {
            view = getPostDefaultView(convertView, (PostItemBaseEntity) getItem(position), parent);
        }
            break;
        case 5: {
            view = getPostView(convertView, (TextItemEntity) getItem(position), parent);
        }
            break;
            // vote
        case 6: {
            view = getVoteView(convertView, (VoteItemEntity) getItem(position), parent);
        }
            break;
        // photo
        case 7: {
            view = getPhotoView(convertView, (PhotoItemEntity) getItem(position), parent);
        }
            break;
        // video
        case 8: {
            view = getVideoView(convertView, (VideoItemEntity) getItem(position), parent);
        }
            break;
        // article
        case 9: {
            view = getArticleView(convertView, (ArticleItemEntity) getItem(position), parent);
        }
            break;
        // live playback
        case 10: {
            view = getLivePlaybackView(convertView, (LivePlaybackItemEntity) getItem(position), parent);
        }
            break;
        default: {
            view = getPostView(convertView, (TextItemEntity)getItem(position), parent);
        }
        }

        return view;
    }

    /**
     * Builds a section header. A new TextView is styled once, and a recycled one keeps that
     * styling, so only the text changes per row.
     */
    private View getTagView(View convertView, SearchTagEntity entity, ViewGroup parent) {
        View v;
        TextView tv;
        if (null == convertView) {
            tv = new TextView(_activity);
            tv.setPadding(
                (int) _activity.getResources().getDimension(R.dimen.common_quan_100), 
                (int) _activity.getResources().getDimension(R.dimen.common_quan_50),
                0, 0);
            tv.setBackgroundColor(_activity.getResources().getColor(R.color.white));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, _activity.getResources().getDimension(R.dimen.common_txt_30));
            tv.setTextColor(_activity.getResources().getColor(R.color.gray_txt));
            v = tv;
        } else {
            v = convertView;
            tv = (TextView) v;
        }
        // Set on both paths so a recycled header shows this entity's tag rather than the one it
        // last displayed.
        tv.setText(entity.getTag());
        return v;
    }

    /**
     * The label, colours, background and both compound drawables are set only when the view is
     * first created. A recycled view is returned as is, since none of its content comes from the
     * entity.
     */
    private View getMoreView(View convertView, SearchMoreEntity entity, ViewGroup parent) {
        TextView view = null;
        if (null == convertView) {
            view = new TextView(_activity);
            view.setText("查看更多");
            view.setTextColor(_activity.getResources().getColor(R.color.gray_txt));
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, _activity.getResources().getDimension(R.dimen.common_txt_30));
            view.setBackgroundResource(R.drawable.btn_common_press_drawable);
            view.setGravity(Gravity.CENTER_VERTICAL);
            Drawable nmc = _activity.getResources().getDrawable(R.drawable.nmc_more);
            int nmcWidth = nmc.getMinimumWidth();
            // setCompoundDrawables draws with each drawable's existing bounds, so both icons get
            // bounds from their minimum size first; without this they would keep empty bounds.
            nmc.setBounds(0, 0, nmcWidth, nmc.getMinimumHeight());
            // Centres the left icon in a band as wide as common_quan_79 plus common_quan_50, with
            // the same gap before the icon (in the left padding) and after it (as compound
            // padding). For example, a 129 px band and a 45 px icon give (129 - 45) / 2 = 42, laid
            // out as a 42 px gap, the 45 px icon, then a 42 px gap. The float result is truncated
            // to int.
            int padding = (int)((_activity.getResources().getDimension(R.dimen.common_quan_79) +
                     _activity.getResources().getDimension(R.dimen.common_quan_50) -
                     nmcWidth)/2.0f);

            // The band starts common_quan_100 from the left edge, so the left padding is that
            // offset plus the first gap; with 100 px and the 42 px gap above, that is 142 px.
            int rightDimen = (int) (_activity.getResources().getDimension(R.dimen.common_quan_100) +
                     padding);
            Drawable nmcNext = _activity.getResources().getDrawable(R.drawable.next);
            nmcNext.setBounds(0, 0, nmcNext.getMinimumWidth(), nmcNext.getMinimumHeight());
            // Compound padding applies to both drawables, so the same gap also separates the label
            // from the right arrow.
            view.setCompoundDrawablePadding(padding);
            view.setCompoundDrawables(nmc, null, nmcNext, null);
            // Right padding is common_quan_100 plus common_quan_53, each truncated to int before
            // adding. Top and bottom both use common_quan_50.
            view.setPadding(rightDimen, 
                (int) _activity.getResources().getDimension(R.dimen.common_quan_50),
                (int) _activity.getResources().getDimension(R.dimen.common_quan_100) +
                (int) _activity.getResources().getDimension(R.dimen.common_quan_53),
                (int) _activity.getResources().getDimension(R.dimen.common_quan_50));
            convertView = view;
        }

        return convertView;
    }

    /**
     * A new SearchUserItemView is made only when there is no row to reuse. Its root view carries
     * it as the tag so a recycled row can find it again, and the tag must not be replaced
     * elsewhere or the cast on reuse fails.
     */
    private View getUserView(View convertView, UserEntity entity, ViewGroup parent) {
        View view = null;
        SearchUserItemView userView = null;
        if (null == convertView) {
            if (_type ==1) {
                userView = new SearchUserItemView(_activity,parent);

            } else if (_type == 2) {
                userView = new SearchUserItemView(_activity,parent);

            } else {
                userView = new SearchUserItemView(_activity,parent);

            }
            view = userView.getView();
            view.setTag(userView);
        } else {
            view = convertView;
            userView = (SearchUserItemView) view.getTag();
        }
        
        // Runs on both paths, so a recycled row is fully rebound to the new entity and the current
        // highlight words.
        userView.render(entity,_render);

        return view;
    }
    
    /**
     * Same holder reuse as getUserView, with SearchTopicItemView kept in the row's tag.
     */
    private View getTopicView(View convertView, TopicItemEntity entity, ViewGroup parent) {
        View view = null;
        SearchTopicItemView topicView = null;
        if (null == convertView) {
            if (_type ==1) {
                topicView = new SearchTopicItemView(_activity,parent);
            } else {
                topicView = new SearchTopicItemView(_activity,parent);
            }
            view = topicView.getView();
            view.setTag(topicView);
        } else {
            view = convertView;
            topicView = (SearchTopicItemView) view.getTag();
        }
        topicView.render(entity,_render);
        return view;
    }

    /**
     * Row for code 4, posts of no more specific listed class. Unlike the other item rows, it is
     * rendered without the highlight renderer.
     */
    private View getPostDefaultView(View convertView, PostItemBaseEntity entity, ViewGroup parent) {
        View view = null;
        SearchPostDefaultItemView viewHolder = null;
        if (null == convertView) {
            viewHolder = new SearchPostDefaultItemView(_activity,parent);
            // Post, vote and photo holders expose their root through getContentView, while user,
            // topic, video, article and live playback holders use getView.
            view = viewHolder.getContentView();
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (SearchPostDefaultItemView) view.getTag();
        }

        viewHolder.render(entity);
        return view;
    }
    
    /**
     * Used for TextItemEntity rows with code 5, and also by getView's default branch.
     */
    private View getPostView(View convertView, TextItemEntity entity, ViewGroup parent) {
        View view = null;
        SearchPostItemView viewHolder = null;
        if (null == convertView) {
            viewHolder = new SearchPostItemView(_activity,parent);
            view = viewHolder.getContentView();
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (SearchPostItemView) view.getTag();
        }

        viewHolder.render(entity, _render);
        return view;
    }
    
    /**
     * Same holder reuse for vote rows; any recycled view of code 6 must carry a SearchVoteItemView
     * tag.
     */
    private View getVoteView(View convertView, VoteItemEntity entity, ViewGroup parent) {
        View view = null;
        SearchVoteItemView viewHolder = null;
        if (null == convertView) {
            viewHolder = new SearchVoteItemView(_activity, parent);
            view = viewHolder.getContentView();
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (SearchVoteItemView) view.getTag();
        }

        viewHolder.render(entity, _render);
        return view;
    }
    
    /**
     * Same holder reuse for photo rows, code 7.
     */
    private View getPhotoView(View convertView, PhotoItemEntity entity, ViewGroup parent) {
        View view = null;
        SearchPhotoItemView viewHolder = null;
        if (null == convertView) {
            viewHolder = new SearchPhotoItemView(_activity, parent);
            view = viewHolder.getContentView();
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (SearchPhotoItemView) view.getTag();
        }

        viewHolder.render(entity, _render);
        return view;
    }
    
    /**
     * Same holder reuse for video rows, code 8, with the root taken from getView.
     */
    private View getVideoView(View convertView, VideoItemEntity entity, ViewGroup parent) {
        View view = null;
        SearchVideoItemView viewHolder = null;
        if (null == convertView) {
            viewHolder = new SearchVideoItemView(_activity, parent);
            view = viewHolder.getView();
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (SearchVideoItemView) view.getTag();
        }

        viewHolder.render(entity, _render);
        return view;
    }
    /**
     * Same holder reuse for article rows, code 9.
     */
    private View getArticleView(View convertView, ArticleItemEntity entity, ViewGroup parent) {
        View view = null;
        SearchArticleItemView viewHolder = null;
        if (null == convertView) {
            viewHolder = new SearchArticleItemView(_activity, parent);
            view = viewHolder.getView();
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (SearchArticleItemView) view.getTag();
        }

        viewHolder.render(entity, _render);
        return view;
    }
    /**
     * Same holder reuse for live playback rows, code 10.
     */
    private View getLivePlaybackView(View convertView, LivePlaybackItemEntity entity, ViewGroup parent) {
        View view = null;
        SearchLivePlaybackItemView viewHolder = null;
        if (null == convertView) {
            viewHolder = new SearchLivePlaybackItemView(_activity, parent);
            view = viewHolder.getView();
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (SearchLivePlaybackItemView) view.getTag();
        }

        viewHolder.render(entity, _render);
        return view;
    }
}
