/*
 * Adapter over a list of search history strings that the caller owns. It shows each entry with a
 * delete icon and recycles rows through a holder stored as the view's tag. The adapter never
 * changes the list itself. The delete icon reports its row position to the registered listener,
 * and in MultiSearchActivity that listener removes the entry and calls notifyDataSetChanged.
 */
package com.obrabex.apps.guimiquan.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;

import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {
	
	private Context _context;
	/**
	 * Held by reference, so changes the caller makes appear after notifyDataSetChanged.
	 */
	private List<String> _historyList;
	private OnHistoryDelListener _delListener;

	public SearchHistoryAdapter(Context context, List<String> historyList) {
		_context = context;
		_historyList = historyList;
	}
	
	public void setOnHistoryDelListener(OnHistoryDelListener listener) {
		_delListener = listener;
	}
	
	public int getCount() {
		return _historyList.size();
	}

	public String getItem(int position) {
		return _historyList.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids shift after any deletion.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		String history = getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(_context).inflate(R.layout.multi_search_history_item, parent, false);
			ViewHodler hodler = new ViewHodler();
			hodler._historyTxt = (TextView) convertView.findViewById(R.id.multi_search_history_item_txt);
			hodler._deleteImg = (ImageView) convertView.findViewById(R.id.multi_search_history_delete_img);
			convertView.setTag(hodler);
		}
		// Read back from the tag for both fresh and recycled views, so binding always goes through
		// a holder.
		ViewHodler hodler = (ViewHodler) convertView.getTag();
		renderView(position, hodler, history);
		return convertView;
	}
	
	private void renderView(final int position, ViewHodler hodler, String history) {
		hodler._historyTxt.setText(history);
		// A new listener is set on every bind and captures this bind's position. A recycled row
		// therefore reports its current position, not the one it was first inflated for.
		hodler._deleteImg.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// With no listener registered, tapping delete does nothing.
				if (_delListener != null)
					_delListener.onHistoryDelete(position);
			}
		});
	}
	
	class ViewHodler {
		private TextView _historyTxt;
		private ImageView _deleteImg;
	}
	
	public interface OnHistoryDelListener {
		void onHistoryDelete(int position);
	}
}
