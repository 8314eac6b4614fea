/*
 * Lists ChangeLocationData items in a ListView beside a vertical letter bar, and scrolls the list
 * when the bar is touched. Call initResId first, because initData reads the views it stores.
 * initData then adds a floating letter popup as its own window, fills the bar, maps each letter to
 * the list index where its items start, and sets the adapter. Each touch on the bar turns a y
 * coordinate into a letter, shows that letter in the popup and jumps the list to the letter's
 * first item. Subclasses override the empty hooks for clicks and refreshes, and onDestroy removes
 * the popup window.
 */
package com.obrabex.libs.changeLocation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.libs.common.util.SwitchLogger;

import java.util.HashMap;
import java.util.List;

/**
 * The activity registers itself, in initData, as the touch listener of the letter bar.
 */
public class SupChangeLocationActivity extends Activity implements View.OnTouchListener{
	private final String TAG = SupChangeLocationActivity.class.getSimpleName();
	
	// 首字母集
	private List<String> _letters;
	/**
	 * Views are built with this context, and it is cast to Activity for the isFinishing checks, so
	 * it must be an Activity.
	 */
	private Context _context;
	private List<ChangeLocationData> _personData;
	// 触摸字母时弹出的提示
	private TextView _dialogText;
	/**
	 * Holds the popup window that addDialogText adds and removeWindow takes away.
	 */
	private WindowManager mWindowManager ;
    private ChangeLocationItemView _itemView;
    private int _alphaTextColor = 0;
	// 为0时使用默认背景
	private int _alphaLayoutColor = 0;
	// 适配器定义
	private ChangeLocationAdapter _adapter;

	// 根据alpha打头的朋友的位置而创建
	private HashMap<String, Integer> _alphaIndexMap = null;
    
    //ListView
    private ListView _contentListView;
    
    //字母栏
    private LinearLayout _mLinearLayout;

    /**
     * 初始化资源ID
     * @param itemLayoutId 分类栏布局
     * @param nameId 名字
     * @param dialogTextId 提示框
     * @param categoryWordId 分类字母
     */
	public void initResId(int itemLayoutId, int nameId, int dialogTextId,
			int categoryWordId, ListView contentListView, LinearLayout indicatorLayout) {
        // Each call replaces the item view, so calling it again after initData drops the
        // configuration the adapter was given.
        _itemView = new ChangeLocationItemView();
    	_itemView.setContentListView(contentListView);
    	_itemView.setIndicatorLayout(indicatorLayout);
    	_itemView.setDialogTextId(dialogTextId);
    	_itemView.setItemLayoutId(itemLayoutId);
    	_itemView.setNameId(nameId);
    	_itemView.setCategoryWordId(categoryWordId);
    	
    	_contentListView = _itemView.getContentListView();
    	_mLinearLayout = _itemView.getIndicatorLayout();
	}
	
	public void initData(List<String> lettersList, List<ChangeLocationData> personList, Context context){
		// 首字母集
		_letters = lettersList;
		_context = context;
		
		_personData = personList;
		// updateData does nothing beyond storing the list while this map is still null, so this is
		// what marks initData as done.
		_alphaIndexMap = new HashMap<String, Integer>();
		_mLinearLayout.setBackgroundResource(android.R.color.transparent);
		_mLinearLayout.setOnTouchListener(this);
		// The popup must exist before any touch, since onTouch and findLocation use _dialogText
		// without a null check.
		addDialogText();
		addAlphaText();
		
		// 将charList装换到HashMap
		structureAlphaIndex();
       
	    // The old adapter is cleared first. The hook then gets the list while no adapter is
	    // attached, with true marking this first setup.
	    _contentListView.setAdapter(null);
		beforeRefreshAdapter(_personData, _itemView.getContentListView(),true);
	    // The adapter gets the same map object, so later clear and rebuild steps in updateData are
	    // seen through it.
	    _adapter = new ChangeLocationAdapter(_personData, _itemView,_context,_alphaIndexMap, this);
	    _contentListView.setAdapter(_adapter);
	    
	    
	    
	    _contentListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the data size are ignored, so rows the data does not cover
                // never reach itemClick or itemLongClick.
                if(position < _personData.size()) {
                	itemLongClick(position);
                }
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });

	    _contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(position < _personData.size()) {
                	itemClick(position);
                }
            }
        });
	}

	// 将charList装换到HashMap
	private void structureAlphaIndex() {
		// 获取每次首字母开头的朋友联系方式
		String lastFirstChar = "-1";
		// Records the index where each run of equal letters starts, which assumes the data is
		// grouped by letter. For example, A, A, B, C, C gives {A:0, B:2, C:3}. The "-1" start
		// value makes the first item count as new, and each getLetter must be non-null.
		for (int i = 0; i < _personData.size(); i++) {
			String currentFirstChar = _personData.get(i).getLetter();
			if (!currentFirstChar.equals(lastFirstChar)) {
				_alphaIndexMap.put(currentFirstChar, i);
				lastFirstChar = currentFirstChar;
			}
		}

	}

	/*
	 * 添加侧边栏字母显示
	 */
	public void addAlphaText() {
		// The bar is emptied first, so a rebuild from updateData does not stack a second set of
		// letters.
		_mLinearLayout.removeAllViews();
		
		SwitchLogger.d(TAG, "addAlphaText:" + _letters.size());
		for (int i = 0; i < _letters.size(); i++) {
			TextView cv = new TextView(_context);
			String str = _letters.get(i);
			// Only the first character is shown, so "AB" shows as "A". findLocation still gets the
			// full string, and that full string is what is looked up in the map.
			if(str.length() > 1){
				str = str.substring(0, 1);
			}
			cv.setText(str);
			cv.setPadding(0, 7, 0, 7);
			cv.setTextColor(Color.parseColor("#8e8e8e"));

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			params.gravity = Gravity.CENTER;
			cv.setTextSize(12);
			cv.setLayoutParams(params);

			cv.setBackgroundResource(android.R.color.transparent);
			if (!((Activity)_context).isFinishing()) {
				_mLinearLayout.addView(cv);
			}
		}
	}

	/*
	 * 字母对应的提示框
	 */
	public void addDialogText() {
		mWindowManager = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);

		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The popup is inflated with no parent because it goes into its own window and not into
		// the layout.
		_dialogText = (TextView) inflater.inflate(_itemView.getDialogTextId(), null);
		_dialogText.setVisibility(View.INVISIBLE);
		 
		// Adding the window is posted to a handler on the calling thread and not done at once, so
		// that thread needs a Looper.
		Handler mHander = new Handler();
		mHander.post(new Runnable() {
			 
		    public void run() {
		        /** 提示框窗口不可聚焦、不可触摸 */
		        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
		        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		       
		       /** 设置悬浮窗的长得宽 */
		       WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
		          WindowManager.LayoutParams.WRAP_CONTENT,
		          WindowManager.LayoutParams.WRAP_CONTENT,
		          WindowManager.LayoutParams.TYPE_APPLICATION,
		          flags,
		          PixelFormat.TRANSLUCENT);
		       // The window is not added if the activity is already finishing by the time the post
		       // runs.
		       if (!((Activity)_context).isFinishing()) {
		    	   mWindowManager.addView(_dialogText, lp);  
		       }
		    }
		});
	}
	
	/**
	 * 移除提示框窗口
	 */
	public void removeWindow(){
	   if(mWindowManager != null && _dialogText != null){
		   mWindowManager.removeView(_dialogText);
	   } 
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 计算每个字母的大小
		int c = _letters.isEmpty() ? 0 : v.getHeight() / _letters.size();
		int y = (int) event.getY();
		// 获取该字母在对于的数列中的索引
		int position = c == 0 ? -1 : y / c;
		// A position past the last letter hides the popup and clears the highlight.
		if (position >= 0 && position <= _letters.size() - 1) {
			switch (event.getAction()) {
			// DOWN and MOVE both locate a letter, so dragging along the bar keeps scrolling the
			// list.
			case MotionEvent.ACTION_DOWN:
				findLocation(_letters.get(position));
				break;
			// Lifting the finger removes the highlight and hides the popup.
			case MotionEvent.ACTION_UP:
				if(_alphaLayoutColor != 0){
					_mLinearLayout.setBackgroundColor(_context.getResources().getColor(android.R.color.transparent));	
				}else{
					_mLinearLayout.setBackgroundResource(android.R.color.transparent);
				}
				_dialogText.setVisibility(View.INVISIBLE);
				break;
			case MotionEvent.ACTION_MOVE:
				findLocation(_letters.get(position));
				break;
			}
		} else {
			_mLinearLayout.setBackgroundResource(android.R.color.transparent);
			_dialogText.setVisibility(View.INVISIBLE);
		}

		// Returning true keeps the MOVE and UP events of the same gesture coming to this listener.
		return true;
	}
	
	/**
	 * 定位.
	 * 
	 * @param str
	 *            字母
	 */
	private void findLocation(String str) {
		// The popup and highlight show even for a letter with no items, but the list scrolls only
		// when the map has that letter.
		_dialogText.setVisibility(View.VISIBLE);
		_dialogText.setText(str);
		// A layout color of 0 falls back to the system darker gray.
		if(_alphaLayoutColor != 0){
			_mLinearLayout.setBackgroundColor(_alphaLayoutColor);	
		}else{
			_mLinearLayout.setBackgroundResource(android.R.color.darker_gray);
		}
		if (_alphaIndexMap.containsKey(str)) {
			_dialogText.setVisibility(View.VISIBLE);
			_dialogText.setText(str);
			int index = _alphaIndexMap.get(str);
			_contentListView.setSelection(index);
		}
	}
	
	/**
	 * 设置字母栏颜色
	 * @param textColor 字母颜色
	 * @param layoutColor 触摸时的背景色
	 */
	protected void setColor(int textColor, int layoutColor){
		// These colors can be set before or after initData, since the layout color is read on each
		// touch.
		_alphaTextColor = textColor;
		_alphaLayoutColor = layoutColor;
	}
	
	public void updateData(List<ChangeLocationData> personList, List<String> lettersList){
		// Compares by reference. A different list object gets a new adapter, while the same list
		// changed in place only triggers notifyDataSetChanged.
		boolean newList = personList != _personData;
		_personData = personList;
		beforeRefreshAdapter(_personData, _contentListView, false);
		if(_alphaIndexMap == null){
			return;
		}
		_alphaIndexMap.clear();
		// 将charList装换到HashMap
		structureAlphaIndex();
				
		// The letters are replaced and the bar is rebuilt only after the map, so the bar and the
		// map match the new data.
		_letters = lettersList;// 首字母集
		addAlphaText();
		if(newList){
			_adapter = new ChangeLocationAdapter(_personData, _itemView,_context,_alphaIndexMap, this);
			_contentListView.setAdapter(_adapter);
		}else{
			_adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Takes away the popup window that addDialogText added.
		removeWindow();
	}
	
	/**
	 * The refresh hook is empty by default. isInitApater is true from initData and false from
	 * updateData.
	 */
	public void beforeRefreshAdapter(List<ChangeLocationData> list, ListView lv, boolean isInitApater){
		
	}
	
	public void handleNewView(View currentView, int position) {

	}
	
	/**
	 * Called from the click listener only for positions within the data, and empty unless a
	 * subclass overrides it.
	 */
	public void itemClick(int position) {

	}
	 
	public void itemLongClick(int position) {
		
	}

}
