/*
 * Inflates the article info layout once per instance and, on each render, writes the entity's read
 * and reply counts into a single TextView. getView returns the same inflated view each time, so
 * the list can reuse it for another entity.
 */
package com.obrabex.apps.guimiquan.publish.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.adapter.CommonItemView;
import com.obrabex.apps.guimiquan.publish.entity.DetailArticleInfoRenderEntity;

public class DetailArticleInfoItemView implements CommonItemView<DetailArticleInfoRenderEntity>{

	private final View view;
	private final TextView infoTxt;

	public DetailArticleInfoItemView(ViewGroup parent){
		view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_detail_article_info, parent, false);
		infoTxt = (TextView)view.findViewById(R.id.detail_article_info_txt);
	}
	
	@Override
	public void render(DetailArticleInfoRenderEntity renderEntity) {
		// For example, counts 12 and 3 produce "浏览数12 · 评论数3".
		infoTxt.setText("浏览数" + renderEntity.getReadCount() + " · 评论数" + renderEntity.getReplyCount());
	}

	@Override
	public View getView() {
		return view;
	}
	
}
