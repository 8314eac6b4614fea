/*
 * Feeds a ListView with mixed feed entities, choosing each row's view through a
 * CommonItemReference that maps entity classes to view creators. The reference either comes from a
 * fragment caller or is built with the default mapping, and it supplies both the number of view
 * types and each row's type. Because of that, the ListView hands a recycled row back only for an
 * entity of the same type. getView builds a BaseItemView for a new row and keeps it in the row's
 * tag. For a reused row it reads the view back from the tag, and in both cases it binds the entity
 * with setupView. The host's simple class name is passed to every creator as from.
 */
package com.obrabex.apps.guimiquan.commonitem;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.commonitem.entity.AdvertGdtItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.AdvertImageItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.AdvertItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.GroupItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.HeartItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.LiveItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.LivePlaybackItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.PhotoItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicGroupItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VideoItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VoteItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.article.ArticleItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.BaseItemView;
import com.obrabex.apps.guimiquan.commonitem.view.creater.AdvertGdtItemViewCreater;
import com.obrabex.apps.guimiquan.commonitem.view.creater.AdvertImageViewCreater;
import com.obrabex.apps.guimiquan.commonitem.view.creater.AdvertItemViewCreater;
import com.obrabex.apps.guimiquan.commonitem.view.creater.ArticleItemViewCreator;
import com.obrabex.apps.guimiquan.commonitem.view.creater.GroupItemViewCreater;
import com.obrabex.apps.guimiquan.commonitem.view.creater.HeartItemViewCreater;
import com.obrabex.apps.guimiquan.commonitem.view.creater.LiveItemViewCreator;
import com.obrabex.apps.guimiquan.commonitem.view.creater.LivePlaybackItemViewCreator;
import com.obrabex.apps.guimiquan.commonitem.view.creater.PhotoItemViewCreater;
import com.obrabex.apps.guimiquan.commonitem.view.creater.PostBaseItemCreater;
import com.obrabex.apps.guimiquan.commonitem.view.creater.TextItemViewCreater;
import com.obrabex.apps.guimiquan.commonitem.view.creater.TopicGroupItemViewCreater;
import com.obrabex.apps.guimiquan.commonitem.view.creater.TopicItemViewCreater;
import com.obrabex.apps.guimiquan.commonitem.view.creater.VideoItemViewCreater;
import com.obrabex.apps.guimiquan.commonitem.view.creater.VoteItemViewCreater;
import com.obrabex.apps.guimiquan.threads.common.ThreadsEntity;
import com.obrabex.apps.guimiquan.topic.detail.view.creater.TopicPublishItemViewCreater;

import java.util.List;

public class CommonItemAdapter extends BaseAdapter {

	private Activity activity;
	private List<BaseItemEntity> list;
	private String from;
	private CommonItemReference _commonItemReference;

	/**
	 * The activity constructor has no way to pass a reference, so it always ends up with the
	 * default mapping, and from is the activity's simple class name.
	 */
	public CommonItemAdapter(Activity activity, List<BaseItemEntity> list) {
		this._commonItemReference = null;
		this.activity = activity;
		this.list = list;
		from = activity.getClass().getSimpleName();
		initDefaultItemReferenceIfNeed();
	}

	/**
	 * getActivity is read once, here, so the fragment must already be attached or activity stays
	 * null for every later createView call. A null commonItemReference falls back to the default
	 * mapping.
	 */
	public CommonItemAdapter(Fragment fragment, List<BaseItemEntity> list,CommonItemReference commonItemReference) {
		this._commonItemReference = null;
		this.activity = fragment.getActivity();
		this.list = list;
		from = fragment.getClass().getSimpleName();
		this._commonItemReference = commonItemReference;
		initDefaultItemReferenceIfNeed();
	}

	public CommonItemAdapter(Fragment fragment, List<BaseItemEntity> list) {
		this(fragment,list,null);
	}

	/**
	 * The default mapping is built only when no reference was supplied, so a caller's reference is
	 * never replaced.
	 */
	private void initDefaultItemReferenceIfNeed() {

		if (null != _commonItemReference) {
			return;
		}

		// To support a new row type, add its entity class and creator here, or pass a reference
		// that includes it, so that getViewType and createView can resolve entities of that class.
		_commonItemReference = new CommonItemReference.Builder()
				.add(HeartItemEntity.class, new HeartItemViewCreater())
				.add(TextItemEntity.class, new TextItemViewCreater())
				.add(VoteItemEntity.class, new VoteItemViewCreater())
				.add(PhotoItemEntity.class, new PhotoItemViewCreater())
				.add(PostItemBaseEntity.class, new PostBaseItemCreater())
				.add(TopicItemEntity.class, new TopicItemViewCreater())
				.add(AdvertItemEntity.class, new AdvertItemViewCreater())
                .add(GroupItemEntity.class, new GroupItemViewCreater())
                .add(AdvertImageItemEntity.class, new AdvertImageViewCreater())
                .add(VideoItemEntity.class,new VideoItemViewCreater())
                .add(ThreadsEntity.class,new TopicPublishItemViewCreater())
                .add(AdvertGdtItemEntity.class, new AdvertGdtItemViewCreater())
                .add(TopicGroupItemEntity.class, new TopicGroupItemViewCreater())
				.add(ArticleItemEntity.class, new ArticleItemViewCreator())
                .add(LiveItemEntity.class, new LiveItemViewCreator())
                .add(LivePlaybackItemEntity.class, new LivePlaybackItemViewCreator())
                .create();
	}

	@Override
	public int getCount() {
		// list is held by reference, not copied, so changes the caller makes to it show up after
		// notifyDataSetChanged.
		return list.size();
	}

	@Override
	public BaseItemEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever items are inserted or removed above a
		// row.
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		// This count must cover every value getItemViewType can return. The BaseAdapter contract
		// needs types from 0 to count minus 1.
		return _commonItemReference.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		BaseItemEntity entity = getItem(position);
		// The type comes from the entity's class through the reference, so two entities of the
		// same class always share recycled rows.
		return _commonItemReference.getViewType(entity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		BaseItemEntity entity = getItem(position);

		View view;
		BaseItemView itemView;
		if (convertView == null) {

			// For a new row the creator builds the view, and the BaseItemView is kept in the tag
			// so that a later reuse can find it without rebuilding.
			itemView = _commonItemReference.createView(activity, from, parent, entity);
			view = itemView.getView();
			view.setTag(itemView);
		} else {
			view = convertView;
			// The cast depends on the tag set when the row was created and on the ListView
			// recycling only rows of the matching type, so the tag holds the right BaseItemView
			// subtype.
			itemView = (BaseItemView) convertView.getTag();
		}

		// setupView runs for both new and recycled rows. It therefore has to overwrite everything
		// the row shows, because a recycled row still carries the previous entity's content.
		itemView.setupView(entity);

		return view;
	}
}
