/*
 * A TextView that shows the current editor mode, either the post label or the article label, and
 * stores that mode in lastOption. A tap reports a click event, lets an optional pre-popup listener
 * cancel, then opens a drop-down holding one entry that names the other mode, and finally notifies
 * the popup-show listener. Picking the entry only fires onSwitchListener; the text changes only
 * when the owner calls switchOptions. The nested dialog places the popup below the status bar and
 * the top bar.
 */
package com.obrabex.apps.guimiquan.publish;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.dialog.AbsDropDownDialog;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.util.GmqUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布编辑界面顶端带弹出框的文本切换。
 * 默认的文本是“发帖”。
 */
public class PublishPopupTextSwitchView extends TextView {
	
	/**
	 * Holds one of only two labels; switchOptions toggles between them and isPost compares against
	 * the post label.
	 */
	private String lastOption = "发帖";
	
	public interface OnPrePopupListener {
		boolean isShowPopup();
	}
	
	public interface OnPopupShowListener {
		void onPopupShow();
	}
	
	public interface OnSwitchListener {
		void onSwitch();
	}
	
	/**
	 * 显示弹出窗口前的回调监听。
	 */
	private OnPrePopupListener onPrePopupListener;
	
	/**
	 * 显示弹出窗口后的回调监听。
	 */
	private OnPopupShowListener onPopupShowListener;
	
	/**
	 * 执行切换时的回调监听。
	 */
	private OnSwitchListener onSwitchListener;
	
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ReportClient.report(v.getContext(), "threads_edt_mode_click");
			
			// A listener that returns false cancels the popup; with no listener set, the popup
			// always opens.
			if (null != onPrePopupListener 
					&& !onPrePopupListener.isShowPopup()) {
				
				return;
			}
			
			List<String> options = new ArrayList<String>();
			// The list always has exactly one entry, naming the mode not currently selected, so
			// the picked index is always 0.
			options.add(isPost() ? "写文章" : "发帖");
			// The cast requires the view to live in an Activity context; any other context throws
			// ClassCastException.
			PublishSwitchPopupDialog dialog = new PublishSwitchPopupDialog((Activity) getContext(), PublishPopupTextSwitchView.this, options, callback);
			dialog.show();
			
			// Runs after the popup is shown; PublishEditActivity uses it to hide the soft
			// keyboard.
			if (null != onPopupShowListener) {
				onPopupShowListener.onPopupShow();
			}
		}
		
	};
	
	private AbsDropDownDialog.Callback callback = new AbsDropDownDialog.Callback() {

		@Override
		public void onClick(int which) {
			// The chosen index is ignored and the label is not changed here; the owner decides
			// when to call switchOptions.
			if (null != onSwitchListener) {
				onSwitchListener.onSwitch();
			}
		}
		
	};

	public PublishPopupTextSwitchView(Context context) {
		super(context);

		init();
	}

	public PublishPopupTextSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public PublishPopupTextSwitchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	private void init() {
		// The initial text matches lastOption's default. setBounds is needed because
		// setCompoundDrawables draws the arrow using the bounds it is given.
		setText("发帖");
		Drawable drawable = getResources().getDrawable(R.drawable.page_publish_edit_arrow_icon);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		setCompoundDrawables(null, null, drawable, null);
		setCompoundDrawablePadding(GmqUtil.dp2px(getContext(), 6));

		setOnClickListener(onClickListener);
	}
	
	public void setOnPopupShowListener(OnPopupShowListener listener) {
		onPopupShowListener = listener;
	}
	
	public void setOnPrePopupListener(OnPrePopupListener listener) {
		onPrePopupListener = listener;
	}
	
	public void setOnSwitchListener(OnSwitchListener listener) {
		onSwitchListener = listener;
	}

	public void switchOptions() {
		// For example, the post label becomes the article label and the article label becomes the
		// post label; the view text is updated to match.
		lastOption = lastOption.equals("发帖") ? "写文章" : "发帖";
		setText(lastOption);
	}
	
	/**
	 * 判断当前选中的是否是编辑帖子。（否则就是编辑长文）
	 * @return 编辑帖子返回true，否则返回false
	 */
	public boolean isPost() {
		return lastOption.equals("发帖");
	}

	private static class PublishSwitchPopupDialog extends AbsDropDownDialog {
		
		/**
		 * Set in setupDialogPosition and read in showDialog, so the position must be computed
		 * before the popup is shown.
		 */
		private int offsetY;

		public PublishSwitchPopupDialog(Activity context, View locatedView, List list, Callback callback) {
			super(context, locatedView, list, callback);
		}
		
		@Override
		protected void setupListViewlayout(ListView listView) {
			Context context = listView.getContext();
			
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// The popup list has a fixed width of 70dp and does not wrap to its content.
			params.width = GmqUtil.dp2px(context, 70);
			listView.setPadding(GmqUtil.dp2px(context, 2), GmqUtil.dp2px(context, 5), GmqUtil.dp2px(context, 2), GmqUtil.dp2px(context, 5));
			listView.setSelector(listView.getResources().getDrawable(R.drawable.page_publish_edit_option_selector));
		}
		
		@Override
		protected void setupDialogPosition(Activity context) {
			Rect contentFrame = new Rect();

			// get status bar height(method 1)
			View v = context.getWindow().getDecorView();

			v.getWindowVisibleDisplayFrame(contentFrame);

			// The top of the visible display frame equals the status bar height when one is shown;
			// a value of 0 falls through to the resource lookup.
			int statusHeight = contentFrame.top;  
			
			// get status bar height(method 2)
			if (0 == statusHeight) {
				int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

				// A resourceId of 0 means the framework dimension was not found, and the height
				// stays 0.
				if (resourceId > 0) {
					statusHeight = context.getResources().getDimensionPixelSize(resourceId);
				}
			}
			
			// For example, a 72px status bar plus the top bar height plus 3dp places the popup
			// just under the top bar.
			offsetY = statusHeight
			        + context.getResources().getDimensionPixelSize(R.dimen.topbar_height)
					+ GmqUtil.dp2px(context, 3);
		}

		@Override
		protected void showDialog(PopupWindow popupWindow, View locatedView) {
			// TOP with CENTER_HORIZONTAL measures offsetY from the top of the window and centers
			// the popup on screen.
			popupWindow.showAtLocation(locatedView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, offsetY);
		}
		
		@Override
		protected int getBackgroundResId() {
			return R.drawable.publish_post_edit_option_popup_bg;
		}

		@Override
		protected BaseAdapter getAdapter(Activity activity, List list) {
			return new SwitchAdapter(list);
		}
		
		private class SwitchAdapter extends BaseAdapter {
			
			List<String> list;
			
			private SwitchAdapter(List<String> list) {
				this.list = list;
			}

			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public Object getItem(int position) {
				return list.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Builds a fresh TextView on every call instead of reusing convertView; the list
				// here holds a single entry.
				TextView textView = new TextView(parent.getContext());
				textView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT));
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(Color.WHITE);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				textView.setText(list.get(position));
				// This padding is in raw pixels, unlike the dp values used elsewhere in this
				// dialog.
				textView.setPadding(0, 5, 0, 5);
				
				return textView;
			}
			
		}
		
	}

}
