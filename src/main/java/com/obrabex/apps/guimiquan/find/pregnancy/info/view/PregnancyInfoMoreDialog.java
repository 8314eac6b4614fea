/*
 * Builds a three-entry overflow menu anchored to the given view and opens it. The entries are the
 * due-date setting, the baby reminder settings and share. Each tap arrives as a position and is
 * mapped to its action.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.info.view;

import android.app.Activity;
import android.view.View;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.dialog.AbsDropDownDialog.Callback;
import com.obrabex.apps.guimiquan.dialog.OverFlowDialog;
import com.obrabex.apps.guimiquan.dialog.OverFlowDialog.OverFlowItem;
import com.obrabex.apps.guimiquan.find.pregnancy.alarm.BabyGrowthAlarmSettingsActivity;
import com.obrabex.apps.guimiquan.find.pregnancy.dueDate.PregnancyDueDateActivity;

import java.util.ArrayList;
import java.util.List;

public class PregnancyInfoMoreDialog {
	public static void showMore(final Activity activity, View moreView, final OnShareClickListener clickListener) {
		List<OverFlowItem> overFlowItems = new ArrayList<OverFlowItem>();
		overFlowItems.add(new OverFlowItem(R.drawable.find_pregnancy_overflow_item_due_date, "设置预产期"));
		overFlowItems.add(new OverFlowItem(R.drawable.find_pregnancy_overflow_item_growth_alarm, "宝宝提醒"));
		overFlowItems.add(new OverFlowItem(R.drawable.find_pregnancy_overflow_item_growth_share, "分享"));
		
		// Positions follow the order in which the items were added above: 0 opens the due-date
		// screen, 1 the alarm settings, and 2 calls the share listener. Reordering or inserting
		// items needs the switch changed to match.
		Callback callback = new Callback() {
			@Override
			public void onClick(int position) {
				switch (position) {
				case 0:
					PregnancyDueDateActivity.start(activity);
					break;
				case 1:
					BabyGrowthAlarmSettingsActivity.start(activity);
					break;
				case 2:
					clickListener.onShareClick();
					break;
				default:
					break;
				}
			}
		};
		
		OverFlowDialog overFlowDialog = new OverFlowDialog(activity, moreView, overFlowItems, callback);
		overFlowDialog.show();
	}
	
	/**
	 * Lets the caller decide what happens when the third menu entry is tapped.
	 */
	public interface OnShareClickListener {
		public void onShareClick();
	}
}
