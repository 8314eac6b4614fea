/*
 * Builds a paged smiley keyboard from the parser's smileys. They are split into pages of one cell
 * fewer than the grid holds. Each page is padded and ends in a delete cell, and becomes a
 * seven-column GridView in a ViewPager whose dot views follow the shown page. The constructor runs
 * setLineNum, which rebuilds every list through initData; initFace then wires the pager to those
 * views and has to follow it. Tapping a smiley inserts its face name into the bound SmileEditText,
 * within max_text_length, and the delete cell removes a whole bracketed face or one character.
 */
package com.obrabex.apps.guimiquan.face;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.business.SmileBusiness;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.smile.SmileEditText;
import com.obrabex.libs.smile.SmileItem;
import com.obrabex.libs.smile.SmileParser;

import java.util.ArrayList;
import java.util.List;

public class FaceGridView {
    
    private final String TAG = FaceGridView.class.getSimpleName();
    
    // 每行多少个表情
    private final int numColumns = 7;
    private SmileEditText smileEditText   = null;
    /**
     * Public and static, so each instance's initData replaces the parser seen by every instance;
     * the same parser is bound to the edit text.
     */
    public static SmileParser smileParser = null;
    //所有的表情list
    private List<SmileItem> lists = new ArrayList<SmileItem>();
    //用于存放显示在页面上的表情
    private List<List<SmileItem>> entLists = new ArrayList<List<SmileItem>>();
    
    /**
     * One slot per page; the disabled dot marks the page being shown.
     */
    private ImageView[] imgs = null;
    /**
     * Index of the shown page, also used by the click listener to pick that page's adapter.
     */
    private int currentIndex = 0;
    private int lineNum = 3;    //默认展示表情的行数
    /**
     * The constructor's setLineNum replaces this, so the running value is lineNum * numColumns -
     * 1.
     */
    private int pageSize = lineNum * numColumns;
    
    private Context context = null;
    private LinearLayout dotLayout = null;
    private ViewPager viewPager = null;
    
    private List<View> viewList         = new ArrayList<View>();
    private List<GridViewAdapter> gridViewAdapters = new ArrayList<GridViewAdapter>();

	/**
	 * Zero means inserted faces are not length-checked.
	 */
	private int max_text_length = 0;
    
    private final String faceStartLabel = "[";
    private final String faceEndLabel = "]";
    
    public FaceGridView(Context context,SmileEditText smileEditText,LinearLayout dotLayout,ViewPager viewPager) {
        this.context = context;
        this.smileEditText = smileEditText;
        this.dotLayout = dotLayout;
        this.viewPager = viewPager;
        setLineNum(lineNum);
    }
    
    /**
     * Non-positive counts are ignored. One cell per page is kept for the delete button: 3 lines of
     * 7 columns give pageSize 20 and 21 cells per page. The lineNum field is left as it is, while
     * all page lists and views are rebuilt.
     */
    public void setLineNum(int lineNum) {
    	if (lineNum <= 0) {
			return ;
		}
    	this.pageSize = lineNum * numColumns - 1;
    	initData();
    }
    
    public void setMax_text_length(int max_text_length) {
		this.max_text_length = max_text_length;
	}
    
    /**
     * Connects the pager to the page views built by initData and disables the dot at currentIndex.
     * onPageSelected keeps currentIndex and the dots in step with swipes, ignoring out-of-range
     * and repeated positions.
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
     * The old dot is re-enabled before currentIndex is overwritten, because imgs[currentIndex]
     * must still name the previous page at that point.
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
     * Every child of dotLayout is hidden, and then only the first children, one per page, are
     * shown and used as dots.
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
     * Clearing first keeps repeated setLineNum calls from appending duplicate pages. The parser is
     * fetched before initResourceData reads its list.
     */
    private void initData() {
        this.lists.clear();
        this.entLists.clear();
        this.viewList.clear();
        this.gridViewAdapters.clear();
        
        FaceGridView.smileParser = SmileBusiness.getInputSmileParser(context);
        smileEditText.bindSmileParser(FaceGridView.smileParser);
        
        initResourceData();
        initGridViewData();
    }
    
    /**
     * Each page gets its own adapter, stored at the page's index so the click listener can find it
     * by currentIndex. The grid is wrapped in a FrameLayout, and that wrapper is what the pager
     * shows.
     */
    private void initGridViewData() {
	    for (int i = 0; i < entLists.size(); i++) {
	      List<SmileItem> singleLists = entLists.get(i);
	      GridViewAdapter gridViewAdapter = new GridViewAdapter(context, singleLists);
	      gridViewAdapters.add(gridViewAdapter);
	      //每页表情的容器
	      FrameLayout emotionLayout = new FrameLayout(context);
	      //每页显示表情集合
	      GridView gridView = new GridView(context);
	      gridView.setNumColumns(numColumns);
	      gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
	      gridView.setCacheColorHint(0);
	      // A transparent selector removes the pressed highlight from the cells.
	      gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	      gridView.setGravity(Gravity.CENTER);
	      gridView.setAdapter(gridViewAdapter);
	      gridView.setOnItemClickListener(new OnItemClickListenerImpl());
	      gridView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	      emotionLayout.addView(gridView);
	      viewList.add(emotionLayout);
	    }
  	}
  	
  	private void initResourceData(){
  		lists.addAll(smileParser.getList());
		// Ceiling division: 45 smileys with pageSize 20 give 2 full pages plus 1 for the remaining
		// 5, so 3 pages.
		int count = lists.size() / pageSize;
		if ((lists.size() % pageSize) != 0) {
			++count;
		}
		for (int i = 0; i < count; i++) {
			entLists.add(getPageData(i));
		}
  	}
  	
  	/**
  	 * Takes the slice from index*pageSize up to the next page or the list end and pads it with
  	 * placeholders whose source id is -1 up to pageSize. After padding the size always equals
  	 * pageSize, so every page then gets the delete item. For the last page of 45 that gives 5
  	 * smileys, 15 placeholders and 1 delete cell.
  	 */
  	private List<SmileItem> getPageData(int index) {
  		int sIndex = index * pageSize;
        int eIndex = sIndex + pageSize;
        eIndex = eIndex > lists.size() ? lists.size(): eIndex;
        
        List<SmileItem> sm = new ArrayList<SmileItem>();
        // Copied into a new list because subList is a view over lists, which initData clears on
        // rebuild.
        sm.addAll(lists.subList(sIndex, eIndex));
        
        if (sm.size() < pageSize) {
        	for (int j = sm.size(); j < pageSize; j++) {
        		SmileItem si = new SmileItem(null, -1);
	        	sm.add(si);
        	}
        	
         }
        if (sm.size() == pageSize) {
        	SmileItem si = new SmileItem(null, R.drawable.chat_smiley_del_btn_normal);
        	sm.add(si);
        }
        return sm;
  	}
  	
  	//删除光标前的内容，若光标前是完整的表情如[xx]则整体删除，否则删除一个字符
  	public void deleteString(EditText editText) {
		// A caret at the start leaves nothing to delete.
		int idx = editText.getSelectionStart();
		if (idx == 0) {
			return;
		}
		String inputString = editText.getText().toString();
		if (TextUtils.isEmpty(inputString)) {
			editText.getText().delete(idx - 1, idx);
			return;
		}
		String subString = inputString.substring(0, idx);
		// The last "[" before the caret starts the candidate face; with none, a single character
		// is removed.
		int faceIndex = subString.lastIndexOf(faceStartLabel);
		if (-1 == faceIndex) {
			editText.getText().delete(idx - 1, idx);
			return;
		}
		
		subString = subString.substring(faceIndex, idx);
		if (!subString.contains(faceStartLabel)) {
			editText.getText().delete(idx - 1, idx);
			return;
		}
		
		// The whole face goes only if the text before the caret ends with "]": "ab[xy]" with the
		// caret at 6 deletes from 2 to 6, leaving "ab", while "ab[xy" with the caret at 5 removes
		// just "y".
		if (!inputString.substring(0, idx).endsWith(faceEndLabel)) {
			editText.getText().delete(idx - 1, idx);
			return;
		}
		
		editText.getText().delete(faceIndex, idx);
  	}
 
	/**
	 * Resolves the tapped position against the adapter of currentIndex, which relies on the
	 * page-change listener having updated it.
	 */
	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    	if (currentIndex >= gridViewAdapters.size()) {
				return;
			}
	      GridViewAdapter gridViewAdapter = gridViewAdapters.get(currentIndex);
	      SmileItem si = gridViewAdapter.getItem(position);
	      
	      if (null != si.getFaceName()) {
	    	  // With a limit set, a face that would push the text past it is refused with a tip: a
	    	  // limit of 10, 6 characters of text and a 5-character face give 11, so nothing is
	    	  // inserted.
	    	  if (0 != max_text_length) {
	    		  int faceLength = si.getFaceName().length();
		    	  int old_text_length = smileEditText.getText().toString().length();
		    	  int current_length = faceLength + old_text_length;
		    	  if (max_text_length < current_length) {
		    		  if (null == context) {
		    			  return;
		    		  }
		    		  Tip.show(context, context.getString(R.string.string_post_max_text_tip));
		    		  return;
		    	  }
	    	  }
	    	  smileEditText.addSmile(si.getFaceName());
	      } else{
	    	  // Null-name cells are either placeholders with source id -1, which do nothing, or
	    	  // the delete cell, which removes text before the caret.
	    	  if (si.getSourseId() <= 0) {
				return;
	    	  }
	    	  deleteString(smileEditText);
	      }
	    }
	}
}
