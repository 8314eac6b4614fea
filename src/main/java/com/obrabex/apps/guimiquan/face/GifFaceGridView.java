/*
 * Builds a paged GIF sticker picker: the GIF parser's items are cut into pages of eight, two rows
 * of four, and each page becomes a GridView in a ViewPager with dot views tracking the shown page.
 * The constructor loads and builds everything through initData, and initFace then attaches the
 * pages to the pager and has to follow it. Pages get no placeholders or delete cell. A tap edits
 * no text; it hands the item's face name to an OnGifItemClickListener.
 */
package com.obrabex.apps.guimiquan.face;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obrabex.apps.guimiquan.common.business.SmileBusiness;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.smile.SmileItem;

import java.util.ArrayList;
import java.util.List;

public class GifFaceGridView {
    
    private final String TAG = GifFaceGridView.class.getSimpleName();
    
    // 每行多少个表情
    private final int numColumns = 4;
    //所有的表情list
    private List<SmileGifItem> lists = new ArrayList<SmileGifItem>();
    //用于存放显示在页面上的表情
    private List<List<SmileGifItem>> entLists = new ArrayList<List<SmileGifItem>>();
    
    private ImageView[] imgs = null;
    /**
     * Shown page index, used both for dot state and to choose the adapter on a tap.
     */
    private int currentIndex = 0;
    private int lineNum = 2;
    /**
     * 2 rows of 4 give 8 items per page, with no cell reserved.
     */
    private int pageSize = lineNum * numColumns;
    
    private Context context = null;
    private LinearLayout dotLayout = null;
    private ViewPager viewPager = null;
    public SmileGifParse smileParser = null;
    
    private List<View> viewList         = new ArrayList<View>();
    private List<GifFaceAdapter> gridViewAdapters = new ArrayList<GifFaceAdapter>();
    /**
     * Read at click time, so it can be set after initFace; with none set a tap only logs.
     */
    private OnGifItemClickListener itemClickListener = null;
    
    public GifFaceGridView(Context context,LinearLayout dotLayout,ViewPager viewPager) {
        this.context = context;
        this.dotLayout = dotLayout;
        this.viewPager = viewPager;
        initData();
    }
    


    public interface OnGifItemClickListener {
        public void onItemClick(String gifFaceName);
    }

    public void setItemClickListener(OnGifItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }
    
    /**
     * Attaches the page views to the pager, disables the dot of currentIndex, and keeps index and
     * dots in step through onPageSelected, which skips out-of-range and repeated positions.
     */
    @SuppressLint("InlinedApi")
	public void initFace() {
        
        initViewpagerDot();
        	
        ShopDiscountViewpagerAdapter adapter = new ShopDiscountViewpagerAdapter(viewList);
        if (null != imgs) {
            imgs[currentIndex].setEnabled(false);
        }
        
        viewPager.setCurrentItem(currentIndex);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position < 0 || position > entLists.size() - 1 || currentIndex == position) {
                    return;
                }
                
                setCurrentIndex(position);
            }
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            
            public void onPageScrollStateChanged(int state) {
            }
        });
        
        if (Build.VERSION.SDK_INT>=9) {
            viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }
    
    /**
     * The old dot is re-enabled before currentIndex changes, since imgs[currentIndex] still names
     * the previous page.
     */
    private void setCurrentIndex(int position) {
        if (null != imgs) {
            imgs[position].setEnabled(false);
            imgs[currentIndex].setEnabled(true);
        }
        viewPager.setCurrentItem(position);
        currentIndex = position;
    }
    
    /**
     * Hides all dot children, then shows and keeps only the first one per page.
     */
    private void initViewpagerDot() {
        if (null == dotLayout) {
            return;
        }
        imgs = new ImageView[entLists.size()];
        for (int i = 0, size = dotLayout.getChildCount(); i < size; i++) {
            dotLayout.getChildAt(i).setVisibility(View.GONE);
            if (i < imgs.length) {
                imgs[i] = (ImageView)dotLayout.getChildAt(i);
                imgs[i].setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Spacing given in dp is converted to pixels once: with density 3, 2 dp and 4 dp become 6 and
     * 12 px. Each GridView goes straight into viewList with no wrapper layout.
     */
    private void initGridViewData() {
        int horiSpacing = (int) (2 * DeviceInfo.getDensity(context));
        int verSpacing = (int) (4 * DeviceInfo.getDensity(context));
        for (int i = 0; i < entLists.size(); i++) {
            List<SmileGifItem> singleLists = entLists.get(i);
            GifFaceAdapter gridViewAdapter = new GifFaceAdapter(context, singleLists);
            gridViewAdapters.add(gridViewAdapter);
            //每页显示表情集合
            GridView gridView = new GridView(context);
            gridView.setGravity(Gravity.CENTER);
            gridView.setNumColumns(numColumns);
            gridView.setHorizontalSpacing(horiSpacing);
            gridView.setVerticalSpacing(verSpacing);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setCacheColorHint(0);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
            gridView.setGravity(Gravity.CENTER);
            gridView.setAdapter(gridViewAdapter);
            gridView.setOnItemClickListener(new OnItemClickListenerImpl());
            viewList.add(gridView);
          }
        }
    
    /**
     * The parser is fetched first because initResourceData reads its list, and clearing keeps
     * repeated calls from duplicating pages.
     */
    private void initData() {
        this.smileParser = SmileBusiness.getGifParse(context);
        this.lists.clear();
        this.entLists.clear();
        this.viewList.clear();
        this.gridViewAdapters.clear();
        initResourceData();
        initGridViewData();
    }
    
    private void initResourceData() {
        lists.addAll(smileParser.getList());
        
        // Ceiling division: 19 items give 2 full pages and a third page of 3.
        int count = lists.size() / pageSize;
        if ((lists.size() % pageSize) != 0) {
            ++count;
        }
        SwitchLogger.d(TAG, TAG + " initResourceData count:" + count +",face count page size："+lists.size()+",page every size:"+pageSize);
        for (int i = 0; i < count; i++) {
            entLists.add(getPageData(i));
        }
    }
    
    /**
     * Copies the slice out of lists; the last page may be shorter than pageSize, such as 3 of 19,
     * and its grid simply shows fewer cells.
     */
    private List<SmileGifItem> getPageData(int index) {
        int sIndex = index * pageSize;
        int eIndex = sIndex + pageSize;
        eIndex = eIndex > lists.size() ? lists.size(): eIndex;
        List<SmileGifItem> sm = new ArrayList<SmileGifItem>();
        sm.addAll(lists.subList(sIndex, eIndex));
        SwitchLogger.d(TAG , TAG + "  getData  list.size：" + sm.size() + ",index："+index);
        return sm;
    }
  
    private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (currentIndex >= gridViewAdapters.size()) {
                return;
            }
            // Uses the current page's adapter; the cast to SmileItem holds because SmileGifItem
            // extends it.
            GifFaceAdapter gridViewAdapter = gridViewAdapters.get(currentIndex);
            SmileItem si = (SmileItem) gridViewAdapter.getItem(position);
            String faceName = si.getFaceName();
            SwitchLogger.d(TAG, TAG + " face Name：" + faceName);
            if (null != itemClickListener) {
                itemClickListener.onItemClick(faceName);
            }
        }
    
    }
}
