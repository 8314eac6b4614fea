/*
 * Builds a dropdown popup pinned to the top-right of the activity window that lists OverFlowItem
 * rows, each with a left icon, a label, an optional right icon and optional bubble text. It plugs
 * into AbsDropDownDialog by overriding its hooks. setupDialogPosition works out pixel offsets from
 * the window's visible frame and the action bar dimension, and showDialog places the PopupWindow
 * with them. getAdapter supplies the row adapter, while setupListViewlayout and getBackgroundResId
 * style the list. The two offsets are instance state shared by the position hook and the show
 * hook.
 */
package com.obrabex.apps.guimiquan.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.util.GmqUtil;

import java.util.List;

public class OverFlowDialog extends AbsDropDownDialog {
	/**
	 * Horizontal gap in pixels from the window's right edge; it is set by setupDialogPosition and
	 * stays at Java's default of 0 until then.
	 */
	private int offsetX;
	/**
	 * Vertical distance from the top, equal to the status bar plus the action bar plus 3 dp, so
	 * the popup opens just below the bar.
	 */
	private int offsetY;

	public OverFlowDialog(Activity activity, View anchorView, List<OverFlowItem> list, Callback callback) {
		super(activity, anchorView, list, callback);
	}

	@Override
	protected void showDialog(PopupWindow dialog, View anchorView) {
		// With TOP|RIGHT gravity the x offset counts leftward from the right edge, so offsetX
		// leaves a 3 dp gap from the side of the screen.
		dialog.showAtLocation(anchorView, Gravity.TOP | Gravity.RIGHT, offsetX, offsetY);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void setupDialogPosition(Activity activity) {
		// 获得状态栏高度
		Rect   statusFrame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(statusFrame);
		// Despite its name, this holds the status bar height, read as the top of the visible
		// display frame.
		int actionBarHeight = statusFrame.top;
		// If the frame top is 0, the system status_bar_height dimension is used instead; if that
		// resource is not found, the value stays 0.
		if (actionBarHeight == 0) {
			int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0)
				actionBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
		}
		
		this.offsetX = GmqUtil.dp2px(activity, 3);
		// Example: a 75 px status bar, a 144 px action_bar_height and 3 dp at density 3 (9 px)
		// give offsetY = 228.
		this.offsetY = actionBarHeight + 
									activity.getResources().getDimensionPixelSize(R.dimen.action_bar_height) + 
									GmqUtil.dp2px(activity, 3);
	}

	@Override
	protected BaseAdapter getAdapter(Activity activity, List data) {
		return new OverFlowAdapter(activity, data);
	}
	
	@Override
	protected void setupListViewlayout(ListView listView) {
		Context context = listView.getContext();
		ViewGroup.LayoutParams layoutParam = listView.getLayoutParams();
		// Fixed 123 dp width; the existing layout params are changed in place and not set back, so
		// the list must already have params.
		layoutParam.width = GmqUtil.dp2px(context, 123);
		listView.setPadding(GmqUtil.dp2px(context, 5), GmqUtil.dp2px(context, 5), GmqUtil.dp2px(context, 5), GmqUtil.dp2px(context, 5));
		listView.setDivider(new ColorDrawable(Color.rgb(94, 94, 94)));
		// The height is one raw pixel, not dp, so the divider is a hairline at every density.
		listView.setDividerHeight(1);
		listView.setSelector(listView.getResources().getDrawable(R.drawable.list_selector_dark));
	}
	
	@Override
	protected int getBackgroundResId() {
		return R.drawable.group_menu_bg;
	}

	/**
	 * One row of the menu. An icon id of 0 means no icon, and bubbleStr stays null unless the
	 * String-taking three-argument constructor is used.
	 */
	public static class OverFlowItem {
		private int drawableId;
		private String desc;
		private String bubbleStr;
		private int drawableRightId;

		public OverFlowItem(int drawableId, String desc) {
			this.drawableId = drawableId;
			this.desc = desc;
		}

		public OverFlowItem(int drawableId, String desc, String bubbleStr) {
			this.drawableId = drawableId;
			this.desc = desc;
			this.bubbleStr = bubbleStr;
		}
		
		public OverFlowItem(int drawableId, String desc, int drawableRightId) {
			this.drawableId = drawableId;
			this.desc = desc;
			this.drawableRightId = drawableRightId;
		}

		public int getDrawableId() {
			return drawableId;
		}

		public String getDesc() {
			return desc;
		}

		public String getBubbleStr() {
			return bubbleStr;
		}

		public int getDrawableRightId() {
			return drawableRightId;
		}

		public void setDrawableRightId(int drawableRightId) {
			this.drawableRightId = drawableRightId;
		}
		
	}

	/**
	 * Non-static inner class, so each adapter keeps a reference to its enclosing dialog as well as
	 * to the activity.
	 */
	public class OverFlowAdapter extends BaseAdapter {
		private Activity activity;
		private List<OverFlowItem> data;

		public OverFlowAdapter(Activity activity, List<OverFlowItem> data) {
			this.activity = activity;
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public OverFlowItem getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convert, ViewGroup parent) {
			OverFlowItem item = getItem(position);

			// Recycled row views are reused; every field is set again below, so a reused row keeps
			// nothing from its previous item.
			if (convert == null) {
				LayoutInflater inflater = LayoutInflater.from(activity);
				convert = inflater.inflate(R.layout.ui_gmq_dialog_overflow_item, parent, false);
			}

			TextView descView = (TextView) convert.findViewById(R.id.overflow_descview);
			TextView bubbleView = (TextView) convert.findViewById(R.id.overflow_bubbleview);

			descView.setText(item.getDesc());

			Drawable drawableLeft = null;
			if (item.getDrawableId() != 0) {
				drawableLeft = activity.getResources().getDrawable(item.getDrawableId());
				// Bounds are set by hand because setCompoundDrawables, unlike its
				// WithIntrinsicBounds variant, draws nothing for a drawable without bounds.
				drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
			}

			Drawable drawableRight = null;
			if (item.getDrawableRightId() != 0) {
				drawableRight = activity.getResources().getDrawable(item.getDrawableRightId());
				drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
			}

			// Passing null for a missing icon also clears an icon left over from a recycled row.
			descView.setCompoundDrawables(drawableLeft, null, drawableRight, null);

			// Bubble text made only of whitespace counts as empty, so "  " hides the bubble just
			// as null does.
			if (item.getBubbleStr() != null && !item.getBubbleStr().trim().equals("")) {
				bubbleView.setVisibility(View.VISIBLE);
				bubbleView.setText(item.getBubbleStr());
			} else {
				bubbleView.setVisibility(View.GONE);
			}

			return convert;
		}
	}
}
