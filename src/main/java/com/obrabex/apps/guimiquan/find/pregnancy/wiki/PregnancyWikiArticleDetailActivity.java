/*
 * Article detail screen: it reads the article id from the launching intent, asks the model for the
 * detail, and shows it as a list with a title and read-count header, one row per body block, and a
 * 10dp spacer footer. One detail entity, created up front, holds all shared state: the adapter
 * reads its list, the success callback copies the fetched data into it, and share and collect read
 * it later. While loading or after an error, the page tips view is shown and the list is hidden.
 * The error action retries the fetch.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.wiki;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.platform.SharePlatform;
import com.obrabex.apps.guimiquan.share.util.PregnancyWikiShareUtil;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.ui.Tip;

public class PregnancyWikiArticleDetailActivity extends BaseActivity
{
	/**
	 * The id is stored under "article_id", the same key that initIntent reads back.
	 */
	public static void start(Activity activity, String id) {
		Intent intent = new Intent(activity, PregnancyWikiArticleDetailActivity.class);
		intent.putExtra("article_id", id);
		activity.startActivity(intent);
	}
	
	private PregnancyWikiModel model;
	// 收藏
	private LoginBusiness loginBusiness;
	
	private PageDataTipsViewBusiness pageDataTipsViewBusiness;
	private ListView listView;
	private PregnancyWikiArticleDetailHeaderView headerView;
	private PregnancyWikiArticleContentAdapter adapter;
	private PregnancyWikiArticleDetailEntity detailEntity;
	private TextView collectTxt;
	
	private String articleId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pregnancy_wiki_article_detail);
		
		// Order matters: initData creates detailEntity before initListView hands its list to the
		// adapter, initIntent sets articleId before getData sends it, and initView creates
		// listView before showLoading hides it.
		initData();
		initIntent();
		initView();
		getData();
	}
	
	private void initData() {
		model = new PregnancyWikiModel(this);
		loginBusiness = LoginBusiness.getInstance();
		detailEntity = new PregnancyWikiArticleDetailEntity();
	}
	
	private void initIntent() {
		Intent intent = getIntent();
		articleId = intent.getStringExtra("article_id");
	}
	
	private void initView() {
		initTitle();
		initListView();
		initBottomPanel();
		initPageDataTips();
	}
	
	private void initTitle() {
		findViewById(R.id.leftIvbtn).setOnClickListener(clickListener);
		
		TextView titleTxt = ((TextView) findViewById(R.id.titleTxt));
		titleTxt.setText("文章");
	}
	
	private void initListView() {
		listView = (ListView) findViewById(R.id.listView);
		
		addHeaderView();
		addFooterView();
		
		// The adapter shares detailEntity's list, so the rows appear when copy() fills that list and
		// the adapter is notified; the entity must not swap in a new list object.
		adapter = new PregnancyWikiArticleContentAdapter(this, detailEntity.getContentList());
		listView.setAdapter(adapter);
	}
	
	private void addHeaderView() {
		headerView = new PregnancyWikiArticleDetailHeaderView(this);
		listView.addHeaderView(headerView.getView());
	}
	
	private void addFooterView() {
		View footerView = new View(this);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, GmqUtil.dp2px(this, 10));
		footerView.setLayoutParams(layoutParams);
		footerView.setBackgroundColor(getResources().getColor(R.color.view_bg));
		listView.addFooterView(footerView);
	}
	
	private void initBottomPanel() {
		findViewById(R.id.shareLayout).setOnClickListener(clickListener);
		findViewById(R.id.collectLayout).setOnClickListener(clickListener);
		collectTxt = (TextView) findViewById(R.id.collectTxt);
	}
	
	private void initPageDataTips() {
		View dataTipsView = findViewById(R.id.dataTipsView);
		try {
			pageDataTipsViewBusiness = new PageDataTipsViewBusiness(dataTipsView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
			
			@Override
			public void onAction() {
				getData();
			}
		});
	}
	
	/**
	 * Each call, whether the first load or a retry, hides the list behind the loading state until
	 * a callback arrives.
	 */
	private void getData() {
		showLoading();
		model.getDetailData(articleId, new PregnancyWikiModel.GetArticleDetailCallback() {
			
			@Override
			public void onSuccess(PregnancyWikiArticleDetailEntity pregnancyWikiArticleDetailEntity) {
				detailEntity.copy(pregnancyWikiArticleDetailEntity);
				adapter.notifyDataSetChanged();
				// The header is rendered from the fetched entity, while the rows come from the
				// shared list that copy has just filled.
				headerView.render(pregnancyWikiArticleDetailEntity);
				setCollectView();
				showDataView();
			}
			
			@Override
			public void onError(int error) {
				// Error 124 shows the deleted-content tip and closes the screen without offering a
				// retry; any other code shows the error state, whose action calls getData again.
				if (error == 124) {
					Tip.show(PregnancyWikiArticleDetailActivity.this, "该内容已被删除~");
					finish();
				}
				else {
					showError();
				}
			}
		});
	}
	
	/**
	 * The icon mirrors detailEntity's collect flag, so call this after every change to that flag.
	 */
	private void setCollectView() {
		if (detailEntity.isCollect()) {
			collectTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.find_pregnancy_wiki_article_collected_icon, 0, 0, 0);
		}
		else {
			collectTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.find_pregnancy_wiki_article_collect_icon, 0, 0, 0);
		}
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();

			switch (id) {
			case R.id.leftIvbtn:
				finish();
				break;
			case R.id.shareLayout:
				share();
				break;
			case R.id.collectLayout:
				collect();
				break;
				
			default:
				break;
			}
		}
	};
	
	private ShareController shareController;
	/**
	 * The controller is built and filled from detailEntity on the first tap only, then reused, so
	 * later taps reopen the same board without preparing the content again.
	 */
	private void share()
	{
		if (shareController == null) {
			shareController = new ShareController(this, "v250_pregnancy_wiki");
			shareController.getSharePlatformConfig().addPlatform(SharePlatform.GMQ);
			PregnancyWikiShareUtil.prepareToShare(shareController, detailEntity);
		}
		shareController.showShareBoard();
	}
	
	private void collect() {
		// A logged-out user gets the login dialog, and no request is sent.
		if ( ! loginBusiness.isLogon()){
			GmqLoginDialog.show(this, null );
			return;
		}
		// Captured before the request so the callback reports and stores the action that was asked
		// for, not whatever the flag holds when the reply arrives.
		final boolean needToCollect = !detailEntity.isCollect();
		
		model.collectOrCancelCollect(articleId, needToCollect, new PregnancyWikiModel.CollectCallback() {
			
			@Override
			public void onSuccess(Object data) {
				if (needToCollect) {
					detailEntity.setCollect(true);
					Tip.show(PregnancyWikiArticleDetailActivity.this, R.string.find_pregnancy_wiki_collect_success_msg);
				}
				else {
					detailEntity.setCollect(false);
					Tip.show(PregnancyWikiArticleDetailActivity.this, R.string.find_pregnancy_wiki_cancel_collect_success_msg);
				}
				setCollectView();
			}
			
			@Override
			public void onError(int error) {
				// Error 19 is treated as already collected, so the flag and icon switch to
				// collected. Error 124 only shows the deleted-content tip and leaves the flag as
				// it is. Other codes show a failure tip that matches the requested action.
				if (error == 124) {
					Tip.show(PregnancyWikiArticleDetailActivity.this, "该内容已被删除~");
				}
				else if (error == 19) {
					Tip.show(PregnancyWikiArticleDetailActivity.this, "已经收藏过了");
					detailEntity.setCollect(true);
					setCollectView();
				}
				else {
					if (needToCollect) {
						GmqTip.show(PregnancyWikiArticleDetailActivity.this, R.string.find_pregnancy_wiki_collect_error_msg);
					}
					else {
						
						GmqTip.show(PregnancyWikiArticleDetailActivity.this, R.string.find_pregnancy_wiki_cancel_collect_error_msg);
					}
				}
			}
		});
	}
	
	
	/**
	 * The tips helper is null-checked in all three state methods; the list is hidden or shown
	 * either way.
	 */
	private void showLoading() {
		if (pageDataTipsViewBusiness != null) {
			pageDataTipsViewBusiness.showLoading();
		}
		listView.setVisibility(View.GONE);
	}
	
	private void showError() {
		if (pageDataTipsViewBusiness != null) {
			pageDataTipsViewBusiness.showError();
		}
		listView.setVisibility(View.GONE);
	}
	
	private void showDataView() {
		if (pageDataTipsViewBusiness != null) {
			pageDataTipsViewBusiness.hide();
		}
		listView.setVisibility(View.VISIBLE);
	}

	/**
	 * Back first closes an open share board and consumes the key; only when no board is showing is
	 * the key passed to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (shareController != null && shareController.isShareBoardShow()) {
				shareController.dismissShareBoard();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
