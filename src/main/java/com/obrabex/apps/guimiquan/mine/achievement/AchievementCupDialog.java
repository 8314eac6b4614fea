/*
 * Builds a centred congratulation dialog for a reached achievement and picks its title and body
 * text by type. Both constructors store their arguments and then inflate the layout at once, so
 * the dialog exists before show is called. The first constructor takes a count for the title, and
 * the second takes a medal name. The share button runs the optional callback and then closes the
 * dialog, while the close button only closes it.
 */
package com.obrabex.apps.guimiquan.mine.achievement;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.libs.common.ui.DialogFactory;

public class AchievementCupDialog {

	public interface ICallback {
		public void share();
	}

	private Activity activity = null;
	private Dialog dialog = null;
	private int score = 0;
	private int needCnt = 0;
	private String medalName;
	// 0 签到 1爱心
	private int type;

	private ICallback callback;

	/**
	 * cnt fills the title for types 0 and 1, and medalName is left null.
	 */
	public AchievementCupDialog(Activity activity, int score, int cnt, int type, ICallback callback) {
		this.activity = activity;
		this.score = score;
		this.needCnt = cnt;
		this.type = type;
		this.callback = callback;
		init();
	}

	/**
	 * needCnt stays 0 here, which suits type 3, whose title uses the medal name instead of a
	 * count.
	 */
	public AchievementCupDialog(Activity activity, int score, String medalName, int type, ICallback callback) {
		this.activity = activity;
		this.score = score;
		this.medalName = medalName;
		this.type = type;
		this.callback = callback;
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.activity_achievement_cup_dialog, null);
		
		dialog = DialogFactory.createCenterDialog(activity, layout, R.style.base_dialog, LayoutParams.WRAP_CONTENT, 0.5f, true);
		
		Button btnShare = (Button) layout.findViewById(R.id.acd_share);
		switch(type){
		case 0:
			setTxt(layout, String.format("恭喜你签到%d天", needCnt), String.format(activity.getString(R.string.activity_achievement_content6), score));
			break;
		case 1:
			setTxt(layout, String.format("恭喜爱心达到%d个", needCnt), String.format(activity.getString(R.string.activity_achievement_content6), score));
			break;
		case 3:
			setTxt(layout,String.format("恭喜你获得%s勋章", medalName), String.format(activity.getString(R.string.activity_achievement_content5), score));
			break;
		// Any other type, such as 2, shows only a score line and passes null as the content, which
		// leaves the content view empty.
		default:
			setTxt(layout, String.format(activity.getString(R.string.activity_achievement_content2), score), null);
		}
		
		btnShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (callback != null) {
					callback.share();
				}
				dismiss();
			}
		});
		layout.findViewById(R.id.acd_close).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});

	}

	private void setTxt(View view,String title, String content) {
		TextView t = (TextView)view.findViewById(R.id.acd_title);
		TextView c = (TextView)view.findViewById(R.id.acd_content);
		t.setText(title);
		c.setText(content);
	}

	public void show() {
		dialog.show();
	}

	/**
	 * Uses cancel, so any cancel listener also fires; calling it while the dialog is hidden or was
	 * never created does nothing.
	 */
	public void dismiss() {
		if ((dialog != null) && dialog.isShowing()) {
			dialog.cancel();
		}
	}

	

}
