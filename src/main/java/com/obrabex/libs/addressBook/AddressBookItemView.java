/*
 * Bundles the layout and view ids, the list and the index bar an address book screen needs, passed
 * through the constructor, plus multi-select settings set afterwards. Those default to row type 0,
 * check box and arrow ids of -1, no practical checked limit and no callback.
 */
package com.obrabex.libs.addressBook;

import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * The ids an address book list is built from: the row layout and its views, the layout of one
 * letter of the index bar, the list and the index bar, and for multi-select rows (item type 1)
 * the check box, the next arrow, how many may be checked and whom to tell.
 */
public class AddressBookItemView {

	/**
	 * Told when itemToggle checks or unchecks a row, or refuses a check because the limit is
	 * reached.
	 */
	public interface CheckCallback {
		void onChecked(int position, AddressBookData data);

		void onRemove(int position, AddressBookData data);

		void onCheckedFailLimit();
	}

	private int _itemLayoutId;
	private int _categoryWordId;
	private int _aboutId;
	private int _indexLetterLayoutId;
	private int _iconId;
	private int _defaultIconId;
	private ListView _listView;
	private LinearLayout _indexLayout;
	private int _nameId;

	private int _itemType = 0;
	private int _checkboxBtnId = -1;
	private int _nextImageId = -1;
	/**
	 * Upper bound on rows checked at once; itemToggle refuses a check when the number already
	 * checked is at least this, so Integer.MAX_VALUE means no limit in practice.
	 */
	private int _chekcedNumber = Integer.MAX_VALUE;
	private CheckCallback _callback;

	/**
	 * @param categoryWordId the row's letter header
	 * @param indexLetterLayoutId layout of one letter of the index bar (a TextView)
	 * @param indexLayout the index bar the letters go in
	 */
	public AddressBookItemView(int itemLayoutId, int categoryWordId, int aboutId, int indexLetterLayoutId, int iconId,
			int defaultIconId, ListView listView, LinearLayout indexLayout, int nameId) {
		_itemLayoutId = itemLayoutId;
		_categoryWordId = categoryWordId;
		_aboutId = aboutId;
		_indexLetterLayoutId = indexLetterLayoutId;
		_iconId = iconId;
		_defaultIconId = defaultIconId;
		_listView = listView;
		_indexLayout = indexLayout;
		_nameId = nameId;
	}

	public int getItemLayoutId() {
		return _itemLayoutId;
	}

	public int getCategoryWordId() {
		return _categoryWordId;
	}

	public int getAboutId() {
		return _aboutId;
	}

	/**
	 * Package-private like the list and bar getters; AddressBookActivity reads these when it
	 * builds the index bar and binds the adapter.
	 */
	int getIndexLetterLayoutId() {
		return _indexLetterLayoutId;
	}

	public int getIconId() {
		return _iconId;
	}

	public int getDefaultIconId() {
		return _defaultIconId;
	}

	ListView getListView() {
		return _listView;
	}

	LinearLayout getIndexLayout() {
		return _indexLayout;
	}

	public int getNameId() {
		return _nameId;
	}

	public int getItemType() {
		return _itemType;
	}

	/** 1 makes rows multi-select. */
	public void setItemType(int itemType) {
		_itemType = itemType;
	}

	public int getCheckboxBtnId() {
		return _checkboxBtnId;
	}

	public void setCheckboxBtnId(int checkboxBtnId) {
		_checkboxBtnId = checkboxBtnId;
	}

	public int getNextImageId() {
		return _nextImageId;
	}

	public void setNextImageId(int nextImageId) {
		_nextImageId = nextImageId;
	}

	public int getChekcedNumber() {
		return _chekcedNumber;
	}

	/**
	 * A value of 0 makes every check attempt fail, since itemToggle compares the limit with the
	 * count already checked.
	 */
	public void setChekcedNumber(int chekcedNumber) {
		_chekcedNumber = chekcedNumber;
	}

	public CheckCallback getCallback() {
		return _callback;
	}

	public void setCallback(CheckCallback callback) {
		_callback = callback;
	}
}
