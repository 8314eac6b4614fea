/*
 * Adapts the shared video row for search results by adding search rendering to its content text,
 * then letting VideoItemView bind everything else.
 */
package com.obrabex.apps.guimiquan.search.itemview;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.customText.CustomTextView;
import com.obrabex.apps.guimiquan.common.customText.TextEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VideoItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.VideoItemView;
import com.obrabex.apps.guimiquan.search.SearchTextRender;

public class SearchVideoItemView {
	private VideoItemView videoItemView;
	
	public SearchVideoItemView(Activity activity, ViewGroup parent) {
		// The activity's simple class name is passed to VideoItemView along with the activity and
		// parent.
		videoItemView = new VideoItemView(activity, activity.getClass().getSimpleName(), parent);
	}

	public void render(VideoItemEntity entity, SearchTextRender render) {
		CustomTextView content = (CustomTextView) videoItemView.getView().findViewById(R.id.content);
		TextEntity contentEntity = entity.getContentEntity();
		// Content is set only when it exists and is non-empty, and render must then be non-null.
		// This runs before setupView binds the rest of the row.
		if (contentEntity != null && !TextUtils.isEmpty(contentEntity.getText())) {
            content.setText(contentEntity.addRender(render.getTextRender()));
        }
		
		videoItemView.setupView(entity);
	}
	
	public View getView() {
		return videoItemView.getView();
	}

}
