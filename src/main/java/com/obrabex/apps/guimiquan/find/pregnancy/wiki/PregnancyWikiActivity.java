/*
 * Category hub screen for the pregnancy wiki: it sets the title, then sends every tap through one
 * shared listener that either closes the screen, opens search, or opens an article list for one of
 * nine categories. The search field is wired as a click target, so tapping it launches the search
 * screen rather than taking typed text here. Each tile's category code reaches the list screen
 * only as the string argument of that screen's start method.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.wiki;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;

public class PregnancyWikiActivity extends BaseActivity
{

	/**
	 * Launches the screen from any activity; no extras are needed because the categories are fixed
	 * in the layout.
	 */
	public static void start(Activity activity) {
		Intent intent = new Intent(activity, PregnancyWikiActivity.class);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pregnancy_wiki);
		
		initView();
	}
	
	/**
	 * The back button, the search field and every tile share one listener, so a new tile must be
	 * registered here and given a case in the switch below.
	 */
	private void initView() {
		findViewById(R.id.leftIvbtn).setOnClickListener(clickListener);
		
		TextView titleTxt = ((TextView) findViewById(R.id.titleTxt));
		titleTxt.setText("孕妈百科");
		
		findViewById(R.id.searchEdt).setOnClickListener(clickListener);
		
		findViewById(R.id.wiki1Layout).setOnClickListener(clickListener);
		findViewById(R.id.wiki2Layout).setOnClickListener(clickListener);
		findViewById(R.id.wiki3Layout).setOnClickListener(clickListener);
		findViewById(R.id.wiki4Layout).setOnClickListener(clickListener);
		findViewById(R.id.wiki5Layout).setOnClickListener(clickListener);
		findViewById(R.id.wiki6Layout).setOnClickListener(clickListener);
		findViewById(R.id.wiki7Layout).setOnClickListener(clickListener);
		findViewById(R.id.wiki8Layout).setOnClickListener(clickListener);
		findViewById(R.id.wiki9Layout).setOnClickListener(clickListener);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();

			// Tiles map one to one onto the codes "1001" through "1009"; for example, wiki3Layout
			// opens the list with "1003". Any other id reaches default and does nothing.
			switch (id) {
			case R.id.leftIvbtn:
				finish();
				break;
			case R.id.searchEdt:
				gotoSearch();
				break;
			case R.id.wiki1Layout:
				PregnancyWikiArticleListActivity.start(PregnancyWikiActivity.this, "1001");
				break;
			case R.id.wiki2Layout:
				PregnancyWikiArticleListActivity.start(PregnancyWikiActivity.this, "1002");
				break;
			case R.id.wiki3Layout:
				PregnancyWikiArticleListActivity.start(PregnancyWikiActivity.this, "1003");
				break;
			case R.id.wiki4Layout:
				PregnancyWikiArticleListActivity.start(PregnancyWikiActivity.this, "1004");
				break;
			case R.id.wiki5Layout:
				PregnancyWikiArticleListActivity.start(PregnancyWikiActivity.this, "1005");
				break;
			case R.id.wiki6Layout:
				PregnancyWikiArticleListActivity.start(PregnancyWikiActivity.this, "1006");
				break;
			case R.id.wiki7Layout:
				PregnancyWikiArticleListActivity.start(PregnancyWikiActivity.this, "1007");
				break;
			case R.id.wiki8Layout:
				PregnancyWikiArticleListActivity.start(PregnancyWikiActivity.this, "1008");
				break;
			case R.id.wiki9Layout:
				PregnancyWikiArticleListActivity.start(PregnancyWikiActivity.this, "1009");
				break;
				
			default:
				break;
			}
		}
	};
	
	private void gotoSearch() 
	{
		Intent intent = new Intent(this, PregnancyWikiSearchActivity.class);
		startActivity(intent);
	}
}
