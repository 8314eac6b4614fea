/*
 * Adapts the shared LivePlaybackItemView for search results. The constructor builds it with the
 * activity's simple class name and the container, and getView returns that item's root. render
 * writes the highlighted title into the item's title view and then calls setupView with the same
 * entity.
 */
package com.obrabex.apps.guimiquan.search.itemview;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.customText.CustomTextView;
import com.obrabex.apps.guimiquan.common.customText.TextEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.LivePlaybackItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.LivePlaybackItemView;
import com.obrabex.apps.guimiquan.search.SearchTextRender;

public class SearchLivePlaybackItemView {
	
	private LivePlaybackItemView videoItemView;
	
	public SearchLivePlaybackItemView(Activity activity, ViewGroup container) {
		videoItemView = new LivePlaybackItemView(activity, activity.getClass().getSimpleName(), container);
	}
	
	public void render(LivePlaybackItemEntity entity, SearchTextRender render) {
		CustomTextView titleTxt = (CustomTextView)videoItemView.getView().findViewById(R.id.video_item_title_txt);
		TextEntity textEntity = entity.getContentEntity();
		// The highlight is applied only when the content entity has non-empty text; otherwise the
		// title view is not touched here.
		if(null != textEntity && !TextUtils.isEmpty(textEntity.getText())){
			titleTxt.setText(textEntity.addRender(render.getTextRender()));
		}
		videoItemView.setupView(entity);
	}
	
	public View getView() {
		return videoItemView.getView();
	}
	
	
}
