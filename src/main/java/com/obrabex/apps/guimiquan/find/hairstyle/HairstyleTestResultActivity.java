/*
 * Shows hairstyle recommendations for the three answers gathered by the test steps. onCreate reads
 * the hair_length, face_shape and style extras, builds the grid with a header line and a footer
 * button, then asks HairstyleModel for results keyed by the joined answers. A tips view takes the
 * grid's place while loading, on error (with a retry that reloads) and when nothing matches.
 * Finishing with result code 1 tells the calling test step to close the whole test.
 */
package com.obrabex.apps.guimiquan.find.hairstyle;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView.LayoutParams;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness.CallBack;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollGridView;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.util.GmqUtil;

import java.util.ArrayList;
import java.util.List;

public class HairstyleTestResultActivity extends BaseActivity {
	
	private ScrollGridView gridView;
	private View tipsView;
	private PageDataTipsViewBusiness pageDataTipsViewBusiness;
	private String hairLength;
	private String faceShape;
	private String style;
	private HairstyleModel model;
	/**
	 * Created once in initData and handed to the adapter; reloads change its contents in place
	 * rather than replacing the list.
	 */
	private List<HairstyleItemEntity> dataList;
	private HairstyleListViewAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_hairstyle_test_result_view);
		initData();
		// initData creates dataList and model before the adapter and the request need them, and
		// initView creates gridView before showLoading hides it.
		initView();
		getData();
		ReportClient.report(this, "hair_recommend");
	}
	
	private void initData() {
		Intent intent = getIntent();
		this.hairLength = intent.getStringExtra("hair_length");
		this.faceShape = intent.getStringExtra("face_shape");
		this.style = intent.getStringExtra("style");
		model = new HairstyleModel(this);
		dataList = new ArrayList<HairstyleItemEntity>();
	}
	
	private void initView() {
		this.findViewById(R.id.title_bar_back_btn).setOnClickListener(clickListener);
		this.findViewById(R.id.title_bar_finish_btn).setOnClickListener(clickListener);
		initScrollGridView();
		initPageDataTips();
	}
	
	private void initScrollGridView() {
		gridView = (ScrollGridView)this.findViewById(R.id.hairstyle_grid_view);
		addHeaderAndFooter();
		adapter = new HairstyleListViewAdapter(this, dataList);
		// The header and footer were added just before this, in addHeaderAndFooter.
		gridView.getRefreshableView().setAdapter(adapter);
		gridView.disableHead(false);
		gridView.setNoFoot();
	}
	
	private void initPageDataTips() {
		tipsView = this.findViewById(R.id.page_data_tips_view);
		try {
			pageDataTipsViewBusiness = new PageDataTipsViewBusiness(tipsView);
		}catch(Exception e) {
			e.printStackTrace();
		}
		pageDataTipsViewBusiness.setNullTips("啊哦~没有合适的发型推荐哦(＞﹏＜)");
		// Retry on the error view runs the same request again through getData.
		pageDataTipsViewBusiness.setErrorActionCallBack(new CallBack() {
			
			@Override
			public void onAction() {
				getData();
			}
		});
	}
	
	private void getData() {
		showLoading();
		// The answers are joined by pipes, for example 1008|1011|1000. A missing extra appears as
		// the text null in the joined string.
		String tags = hairLength + "|" + faceShape + "|" + style;

		model.getTestResult(tags, new HairstyleModel.Callback() {
			
			@Override
			public void onSuccess(List<HairstyleItemEntity> outList,
					boolean hasMore, String moreTxt) {
				// An empty list shows the no-match tips and leaves any earlier data in dataList
				// untouched.
				if (outList.size() <= 0) {
					showNull();
				} else {
					// Clearing and then adding keeps the same list object the adapter was built
					// with, so notifyDataSetChanged sees the new items.
					dataList.clear();
					dataList.addAll(outList);
					adapter.notifyDataSetChanged();
					showView();
				}
			}
			
			@Override
			public void onError() {
				GmsDataMaker.showConnectedErrorTip(HairstyleTestResultActivity.this);
				showError();
			}
		});
	}
	
	private void addHeaderAndFooter() {
		TextView tipsTxt = new TextView(this);
		tipsTxt.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		int padding = GmqUtil.dp2px(this, 10);
		tipsTxt.setPadding(padding, padding, padding, padding);
		tipsTxt.setGravity(Gravity.CENTER);
		tipsTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tipsTxt.setTextColor(getResources().getColor(R.color.gray_text));
		tipsTxt.setText(getResources().getString(R.string.hairstyle_test_result_list_view_header_txt));
		
		// Inflated with the grid as parent so its layout params resolve, but not attached here;
		// addFooterView attaches it.
		View footerView = LayoutInflater.from(this).inflate(R.layout.one_btn_assistant_view, gridView.getRefreshableView(), false);
		TextView testBtn = (TextView) footerView.findViewById(R.id.assistant_txt);
		testBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishTest();
			}
		});
		
		gridView.getRefreshableView().addHeaderView(tipsTxt);
		gridView.getRefreshableView().addFooterView(footerView);
	}
	
	private void showLoading() {
		// The null check covers the case where the tips helper failed to build in
		// initPageDataTips.
		if (pageDataTipsViewBusiness != null) {
			pageDataTipsViewBusiness.showLoading();
		}
		gridView.setVisibility(View.GONE);
	}
	
	private void showError() {
		if (pageDataTipsViewBusiness != null) {
			pageDataTipsViewBusiness.showError();
		}
		gridView.setVisibility(View.GONE);
	}
	
	private void showNull() {
		if (pageDataTipsViewBusiness != null) {
			pageDataTipsViewBusiness.showNull();
		}
		gridView.setVisibility(View.GONE);
	}
	
	private void showView() {
		if (pageDataTipsViewBusiness != null) {
			pageDataTipsViewBusiness.hide();
		}
		gridView.setVisibility(View.VISIBLE);
	}
	
	private void finishTest() {
		// Result code 1 makes each waiting test step finish in turn. The back button only closes
		// this screen.
		setResult(1);
		finish();
	}

	private OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.title_bar_back_btn:
				finish();
				break;
			case R.id.title_bar_finish_btn:
				finishTest();
				break;
			default:
				break;
			}
		}
	};
	
}
