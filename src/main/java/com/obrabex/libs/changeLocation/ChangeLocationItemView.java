/*
 * Mutable bundle of the list, the indicator bar and the layout and view ids for a city list,
 * filled through setters; ids left unset stay 0 and views stay null.
 */
package com.obrabex.libs.changeLocation;

import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * The ids and views a city list is built from.
 */
public class ChangeLocationItemView {

	private ListView _contentListView;
	private LinearLayout _indicatorLayout;
	private int _dialogTextId;
	private int _itemLayoutId;
	private int _nameId;
	private int _categoryWordId;

	public ListView getContentListView() {
		return _contentListView;
	}

	public void setContentListView(ListView contentListView) {
		_contentListView = contentListView;
	}

	public LinearLayout getIndicatorLayout() {
		return _indicatorLayout;
	}

	public void setIndicatorLayout(LinearLayout indicatorLayout) {
		_indicatorLayout = indicatorLayout;
	}

	public int getDialogTextId() {
		return _dialogTextId;
	}

	public void setDialogTextId(int dialogTextId) {
		_dialogTextId = dialogTextId;
	}

	public int getItemLayoutId() {
		return _itemLayoutId;
	}

	/**
	 * The row layout the adapter inflates; the name and category-word ids pick the city text and
	 * the letter header inside it.
	 */
	public void setItemLayoutId(int itemLayoutId) {
		_itemLayoutId = itemLayoutId;
	}

	public int getNameId() {
		return _nameId;
	}

	public void setNameId(int nameId) {
		_nameId = nameId;
	}

	public int getCategoryWordId() {
		return _categoryWordId;
	}

	public void setCategoryWordId(int categoryWordId) {
		_categoryWordId = categoryWordId;
	}
}
