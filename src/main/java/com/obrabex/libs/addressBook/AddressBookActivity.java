/*
 * Keeps the friend list, a map from each index letter to its first position, and the adapter in
 * step. initResId must come first, since every later step reads the list, bar and layout ids from
 * the item view. initData builds the map, the index bar and the adapter; updateData rebuilds the
 * map and refreshes or replaces the adapter; itemToggle edits the adapter's check-state map. The
 * map is refilled in place, so the one object handed to the adapter stays current.
 */
package com.obrabex.libs.addressBook;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.libs.webCache.WebCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A screen listing friends by index letter, with a bar of the letters beside the list: touching a
 * letter scrolls the list to its first friend. Subclasses hand over the ids (initResId), then the
 * data (initData, later updateData).
 */
public class AddressBookActivity extends Activity {

	private AddressBookItemView _itemView;
	private AddressBookAdapter _adapter;
	private List<AddressBookData> _dataList;
	private Context _context;
	private WebCache _webCache;
	/**
	 * Index letter to the first list position carrying it, refilled from _dataList by
	 * buildAlphaIndex.
	 */
	private HashMap<String, Integer> _alphaIndexMap = new HashMap<String, Integer>();
	private int _letterColor = 0xFF666666;
	private int _indexTouchedBgColor = 0x22000000;

	public void initResId(AddressBookItemView itemView) {
		_itemView = itemView;
	}

	/** The same ids as the AddressBookItemView constructor, for a list of single-select rows. */
	public void initResId(int itemLayoutId, int categoryWordId, int aboutId, int indexLetterLayoutId, int iconId,
			int defaultIconId, ListView listView, LinearLayout indexLayout, int nameId) {
		initResId(new AddressBookItemView(itemLayoutId, categoryWordId, aboutId, indexLetterLayoutId, iconId, defaultIconId,
				listView, indexLayout, nameId));
	}

	/** Colours of the index bar: its letters, and its background while touched. */
	public void setColor(int letterColor, int indexTouchedBgColor) {
		_letterColor = letterColor;
		_indexTouchedBgColor = indexTouchedBgColor;
	}

	public void initData(String[] letters, List<AddressBookData> dataList, Context context, WebCache webCache) {
		initData(letters, dataList, context, webCache, null);
	}

	/**
	 * Shows dataList (sorted by letter) with an index bar of letters.
	 * @param checked friends already checked, by position, kept checked
	 */
	public void initData(String[] letters, List<AddressBookData> dataList, Context context, WebCache webCache,
			Map<Integer, AddressBookData> checked) {
		_dataList = dataList;
		_context = context;
		_webCache = webCache;
		buildAlphaIndex();
		buildIndexBar(letters);
		// Read before the adapter is replaced, so beforeRefreshAdapter learns whether this is the
		// first binding.
		boolean adapterIsNull = _adapter == null;
		_adapter = new AddressBookAdapter(dataList, _itemView, context, _alphaIndexMap, webCache);
		if (checked != null) {
			_adapter.setState(checked);
		}
		beforeRefreshAdapter(dataList, _itemView.getListView(), adapterIsNull);
		_itemView.getListView().setAdapter(_adapter);
	}

	/** Shows the list again after it changed. */
	public void updateData(List<AddressBookData> dataList) {
		if (_adapter == null) {
			return;
		}
		// Compared by reference: the same list changed in place only needs notifyDataSetChanged,
		// while a new list gets a new adapter that takes over the old check state.
		boolean newList = dataList != _dataList;
		_dataList = dataList;
		buildAlphaIndex();
		beforeRefreshAdapter(dataList, _itemView.getListView(), false);
		if (newList) {
			Map<Integer, AddressBookData> state = _adapter.getState();
			_adapter = new AddressBookAdapter(dataList, _itemView, _context, _alphaIndexMap, _webCache);
			_adapter.setState(state);
			_itemView.getListView().setAdapter(_adapter);
		} else {
			_adapter.notifyDataSetChanged();
		}
	}

	/** Called before the list (re)binds its adapter; adapterIsNull on the first binding. */
	public void beforeRefreshAdapter(List<AddressBookData> dataList, ListView listView, boolean adapterIsNull) {
	}

	/** Checks or unchecks the friend at position as a tap on its check box would. */
	public void itemToggle(int position) {
		if (_adapter == null || position < 0 || position >= _dataList.size()) {
			return;
		}
		AddressBookData data = _dataList.get(position);
		Map<Integer, AddressBookData> state = _adapter.getState();
		AddressBookItemView.CheckCallback callback = _itemView.getCallback();
		if (data.isChecked()) {
			data.setChecked(false);
			if (state.remove(position) != null && callback != null) {
				callback.onRemove(position, data);
			}
		} else if (_itemView.getChekcedNumber() <= state.size()) {
			if (callback != null) {
				callback.onCheckedFailLimit();
			}
		} else {
			data.setChecked(true);
			state.put(position, data);
			if (callback != null) {
				callback.onChecked(position, data);
			}
		}
		_adapter.notifyDataSetChanged();
	}

	private void buildAlphaIndex() {
		_alphaIndexMap.clear();
		for (int i = 0; i < _dataList.size(); i++) {
			String letter = _dataList.get(i).getLetter();
			// Keeps only the first position per letter: letters A, A, B give A→0 and B→2, which
			// are the right jump targets only when the list is grouped by letter.
			if (!_alphaIndexMap.containsKey(letter)) {
				_alphaIndexMap.put(letter, i);
			}
		}
	}

	private void buildIndexBar(final String[] letters) {
		final LinearLayout bar = _itemView.getIndexLayout();
		if (bar == null || letters == null) {
			return;
		}
		// Old letters are removed, so calling initData again does not stack a second set.
		bar.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (String letter : letters) {
			TextView text = (TextView) inflater.inflate(_itemView.getIndexLetterLayoutId(), bar, false);
			text.setText(letter);
			text.setTextColor(_letterColor);
			// Height 0 with weight 1 gives every letter an equal share of the bar, which the touch
			// arithmetic below relies on.
			bar.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		}
		bar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					// Colour 0 is fully transparent, clearing the highlight when the finger lifts
					// or the touch is cancelled.
					bar.setBackgroundColor(0);
					return true;
				}
				bar.setBackgroundColor(_indexTouchedBgColor);
				// Maps the finger's height to a letter slot: with a 260-pixel bar and 26 letters,
				// y = 105 gives 105 / 260 × 26 = 10.5, cut to slot 10; Math.max(1, …) avoids
				// dividing by zero before layout.
				int index = (int) (event.getY() / Math.max(1, bar.getHeight()) * letters.length);
				// A finger dragged above or below the bar is held to the first or last letter.
				index = Math.max(0, Math.min(letters.length - 1, index));
				Integer position = _alphaIndexMap.get(letters[index]);
				// A letter with no friend leaves the list where it is.
				if (position != null) {
					_itemView.getListView().setSelection(position);
				}
				return true;
			}
		});
	}
}
