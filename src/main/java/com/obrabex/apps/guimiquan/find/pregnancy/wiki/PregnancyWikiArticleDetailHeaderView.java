/*
 * Builds the header for the article detail list, showing title and read count, from its own
 * layout. render fills both fields from a detail entity, and getView returns the view that the
 * list adds as its header.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.wiki;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;

public class PregnancyWikiArticleDetailHeaderView
{
	private View view;
	private Activity activity;
	
	private TextView titleTxt;
	private TextView readCountTxt;
	
	public PregnancyWikiArticleDetailHeaderView(Activity activity) {
		this.activity = activity;
		initView();
	}
	
	private void initView() {
		// Inflated with no parent because the ListView attaches it later as a header view; the
		// title uses fake bold drawn by the text paint.
		view = LayoutInflater.from(activity).inflate(R.layout.view_pregnancy_wiki_article_detail_header, null);
		titleTxt = (TextView) view.findViewById(R.id.titleTxt);
		titleTxt.getPaint().setFakeBoldText(true);
		readCountTxt = (TextView) view.findViewById(R.id.readCountTxt);
	}
	
	void render(PregnancyWikiArticleDetailEntity pregnancyWikiArticleDetailEntity) {
		titleTxt.setText(pregnancyWikiArticleDetailEntity.getTitle());
		// The count is shown as a bare number, so 1234 appears as "1234".
		readCountTxt.setText(String.valueOf(pregnancyWikiArticleDetailEntity.getReadCount()));
	}
	
	View getView() {
		return view;
	}
}
