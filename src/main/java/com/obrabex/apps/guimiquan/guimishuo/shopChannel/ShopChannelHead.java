/*
 * Builds the category header shown above the discount list: a pager of grid pages with a row of
 * dots marking the current page. The view is inflated in the constructor, but pages appear only
 * after getConfig's asynchronous callback reads the category list from the backend config,
 * prepends a fixed discount entry and splits the result into pages of pageSize. entities and
 * viewpagerGridViews share the same page index, and currentIndex ties the pager, the dots and grid
 * clicks together: setCurrentIndex moves all three, and a swipe updates it through the page-change
 * listener.
 */
package com.obrabex.apps.guimiquan.guimishuo.shopChannel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.extent.BackendCfgExtent;
import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.entity.PostTypeChooseEntity;
import com.obrabex.apps.guimiquan.find.H5Activity;
import com.obrabex.apps.guimiquan.guimishuo.channel.GmsMoreLogic;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;

public class ShopChannelHead {
	
	private final String LOG_TAG = ShopChannelHead.class.getSimpleName();
	
	private Activity activity = null;
	private View headView = null;
	
	private LinearLayout headViewpagerDot = null;
	private ShopDiscountViewPager typeViewPager = null;
	/**
	 * One dot per page, taken from the existing children of headViewpagerDot; the current page's
	 * dot is disabled and the others enabled.
	 */
	private TextView[] shopTypeDots = null;
	
	/**
	 * Index of the page on screen; grid clicks read it to find which page's list was tapped.
	 */
	private int currentIndex = 0;
	
	/**
	 * Categories per page; it matches the 5 grid columns, so each page fills a single row.
	 */
	private final int pageSize = 5;
	private List<GridView> viewpagerGridViews = new ArrayList<GridView>();
	/**
	 * Page lists in pager order; entities.get(i) feeds the grid at viewpagerGridViews.get(i).
	 */
	private List<List<PostTypeChooseEntity>> entities = new ArrayList<List<PostTypeChooseEntity>>();
	
	public ShopChannelHead(Activity activity){
		
		this.activity = activity;
		initHeadView();
	}
	
	public int getCurrentIndex(){
		return currentIndex;
	}
	
	/**
	 * 获取到头部数据源
	 * @return
	 */
	public View getHeadView(){
		return this.headView;
	}
	
	/**
	 * Only inflates the header and wires the notice link; the pager gets its adapter later, in
	 * initChanelData.
	 */
	public void initHeadView(){
		
		headView = LayoutInflater.from(activity).inflate(R.layout.include_shopping_discount_viewpager, null);
		
		typeViewPager = (ShopDiscountViewPager)headView.findViewById(R.id.shopping_head_viewpager);
		headViewpagerDot = (LinearLayout)headView.findViewById(R.id.shopping_head_viewpager_point_dot);
		
		RelativeLayout explainText = (RelativeLayout)headView.findViewById(R.id.shopping_head_post_explain);
		
		explainText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				explainTextClick();
			}
		});
	}
	
	/**
	 * Counts the click and opens H5Activity with the notice URL and a localized title.
	 */
	private void explainTextClick(){
		
		MtaNewCfg.count(activity, "v180_taohuo_notice");
		
        String h5Title = activity.getResources().getString(R.string.shopping_post_explain);
        
        Intent intent = new Intent(activity, H5Activity.class);
        intent.putExtra(H5Activity.INTENT_URL, H5URLConfig.BUSINESS_NOTICE_URL);
        intent.putExtra(H5Activity.INTENT_TITLE, h5Title);
        activity.startActivity(intent);
	}
	
	/**
	 * 从后台获取我分类数据
	 */
	public void getConfig(){
		
		BackendCfgCenter cfgCenter = BackendCfgCenter.getInstance(activity.getApplicationContext());
		// On failure only an error tip is shown and the pager keeps no pages; nothing retries
		// here.
		cfgCenter.get(2, new BackendCfgCenter.Callback(){

			@Override
			public void onSucc(int type, IBackendCfg backendCfg) {
				initChanelData(backendCfg);
			}

			@Override
			public void onFail(int type) {
				GmsDataMaker.showConnectedErrorTip(activity);
			}
		});
	}
	
	/**
	 * 处理分类数据
	 */
	private void initChanelData(IBackendCfg backendCfg){
		
		// Assumes the config returned for this type is a BackendCfgExtent; any other type throws
		// ClassCastException here.
		BackendCfgExtent backendData = (BackendCfgExtent)backendCfg;
		List<BackendCfgExtent.Category> list = backendData.getBusiness().categoryList;
		
		List<PostTypeChooseEntity> chooseEntities = new ArrayList<PostTypeChooseEntity>();
		
		//抢购作为第一个分类
		PostTypeChooseEntity itemData = new PostTypeChooseEntity("discount_type_id", "抢购");
		// The fixed entry always takes slot 0 of page 0, so backend categories start at overall
		// index 1.
		chooseEntities.add(itemData);
		
		for(BackendCfgExtent.Category category : list){
			
			itemData = new PostTypeChooseEntity(category.id, category.name);
			chooseEntities.add(itemData);
		}
		
		//求分页的信息
		int resultSize = chooseEntities.size();
		int pageCount = resultSize / pageSize;
		// Ceiling division: 12 backend categories plus the fixed one give 13 entries, 13 / 5 = 2
		// with remainder 3, so 3 pages holding 5, 5 and 3.
		pageCount = (resultSize % pageSize == 0 ? pageCount : pageCount + 1);
		
		for (int i = 0; i < pageCount; i++) {
			
			int fromIndex = i * pageSize;
			int toIndex = fromIndex + pageSize;
            // The last page is cut at the list end; in the 13-entry example page 2 takes
            // subList(10, 13).
            if (toIndex > chooseEntities.size()) {  
                toIndex = chooseEntities.size();
            }
            List<PostTypeChooseEntity> tempList = new ArrayList<PostTypeChooseEntity>();
            // Copies the sublist so each page list is independent of chooseEntities.
            tempList.addAll(chooseEntities.subList(fromIndex, toIndex));
            entities.add(tempList);
        }
		
		// Debug output of the page split, then of every entry with its page k and slot i.
		SwitchLogger.d(LOG_TAG, LOG_TAG + " resultSize ：" + resultSize + "，pageCount：" + pageCount + "，" +
				"list.size（）：" + list.size());
		
		int k = 0;
		for(List<PostTypeChooseEntity> entity : entities){
			
			for(int i = 0; i < entity.size(); i++){
				
				SwitchLogger.d(LOG_TAG, k + "，i：" + i + "，id：" + entity.get(i).id + "，name：" + entity.get(i).name);
			}
			k++;
		}
		
		initViewpagerDot(pageCount);

		// Disables the current page's dot to mark it.
		if(shopTypeDots != null) {
			shopTypeDots[currentIndex].setEnabled(false);
		}
		
		ShopDiscountViewpagerAdapter adatper = new ShopDiscountViewpagerAdapter(viewpagerGridViews);

		typeViewPager.setCurrentItem(currentIndex);
		typeViewPager.setAdapter(adatper);
		typeViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int positon) {
				
				// Ignores positions outside the page list and a re-selection of the current page.
				if(positon >= 0 && positon <= (entities.size() - 1) && currentIndex != positon){
					setCurrentIndex(positon);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
	/**
	 * 设置当前的索引，切换视图
	 * @param index
	 */
	public void setCurrentIndex(int index){
		
		// Disables the new dot, then re-enables the old one; both callers here only pass an index
		// different from currentIndex.
		if (shopTypeDots != null) {
			shopTypeDots[index].setEnabled(false);
			shopTypeDots[currentIndex].setEnabled(true);
		}
		
		typeViewPager.setCurrentItem(index);
		// Updated last because the dot step above needs the previous value.
		currentIndex = index;
	}
	
	/**
	 * 初始化viewPager的点容器，指示当前页的作用
	 */
	private void initViewpagerDot(int pageCount){

		shopTypeDots = new TextView[pageCount];
		
		// Dots are not created here: the layout's existing TextView children are reused, and only
		// the first pageCount of them are made visible.
		int childCount = headViewpagerDot.getChildCount();
		//消除复用时的，不够的点没有显示
		for(int i = 0; i < childCount; i++){
			if(i < pageCount){
				shopTypeDots[i] = (TextView)headViewpagerDot.getChildAt(i);
				shopTypeDots[i].setVisibility(View.VISIBLE);
			}
		}

		for(int i = 0; i < pageCount; i++){
			
			// One grid per page, each with its own adapter over that page's list, added in page
			// order so the pager adapter lines them up with entities.
			ShopChannelAdapter adapter = new ShopChannelAdapter(activity, entities.get(i));
			GridView gridView = new GridView(activity);
            gridView.setGravity(Gravity.CENTER);
            gridView.setNumColumns(5);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setCacheColorHint(Color.TRANSPARENT);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            ViewGroup.LayoutParams gridParam = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
            gridView.setLayoutParams(gridParam);
            
            gridView.setGravity(Gravity.CENTER);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new GridViewItemClick());
            
            viewpagerGridViews.add(gridView);
		}
	}
	
	/**
	 * gridview 里面的item点击事件
	 */
	private class GridViewItemClick implements AdapterView.OnItemClickListener {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			if(currentIndex <= viewpagerGridViews.size()){
				
				GmsMoreLogic moreLogic = new GmsMoreLogic(activity);
				// position is relative to the visible grid; e.g. on page 1, position 2 is entry 7
				// overall, which is backend category index 6.
				List<PostTypeChooseEntity> currentList = entities.get(currentIndex);
				PostTypeChooseEntity currentEntity = currentList.get(position);

				// "-1" does nothing, "-2" and "-3" open the topic list and hot screens through
				// GmsMoreLogic, the fixed discount entry only shows a tip, and any other id opens
				// the shop type screen with the page list and tapped position.
				if (currentEntity.id.equals("-1")) {
					// -1 不做处理
				} else if (currentEntity.id.equals("-2")) {
					moreLogic.gotoTopicListActivity();
				} else if (currentEntity.id.equals("-3")) {
					moreLogic.gotoHotActivity();
				} else if(currentEntity.id.equals("discount_type_id")){
					
					String tips = activity.getResources().getString(R.string.shopping_channel_discount_tab);
					Tip.show(activity, tips);
				}else {
					
					moreLogic.gotoShopTypeActivity(currentList, position);
				}
			}
		}
	}
}
