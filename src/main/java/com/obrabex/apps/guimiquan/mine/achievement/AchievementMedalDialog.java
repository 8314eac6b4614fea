/*
 * Shows a centred dialog announcing a newly earned medal. The medal name is formatted into a
 * string resource, and the icon is loaded from a URL through BitmapLoader. The dialog is built
 * inside the constructor, so show can be called right away. The action button runs the optional
 * callback and then closes the dialog, while the close control only closes it.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.libs.common.ui.DialogFactory;

public class AchievementMedalDialog {

	public interface ICallback {
		public void share();
	}

	private Activity activity = null;
	private Dialog dialog = null;
	private String medalName;
	private String icon;
	private ICallback callback;
	// 12 需要说明不用领取奖励
	private int type;

	public AchievementMedalDialog(Activity activity, String medalName, String icon, int type, ICallback callback) {
		this.activity = activity;
		this.medalName = medalName;
		this.icon = icon;
		this.type = type;
		this.callback = callback;
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.achievement_medal_dialog, null);

		dialog = DialogFactory.createCenterDialog(activity, layout, R.style.base_dialog, LayoutParams.WRAP_CONTENT, 0.5f, true);

		TextView medal = (TextView) layout.findViewById(R.id.medalName);
		ImageView iv = (ImageView) layout.findViewById(R.id.medal_icn);
		Button btn = (Button) layout.findViewById(R.id.btn_share);

		this.loadBitmap(icon, iv);
		medal.setText(String.format(activity.getString(R.string.activity_achievement_content1), this.medalName));
		// type changes only the button label: 12 gives a view label and every other value gives
		// the claim-reward label.
		String btnTxt = type == 12 ? "点击查看" : "领取奖励";
		btn.setText(btnTxt);
		btn = (Button) layout.findViewById(R.id.btn_share);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.share();
				}
				dismiss();
			}
		});

		layout.findViewById(R.id.layout_visitor_guide_login_close).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	private void loadBitmap(String url, ImageView im) {
		BitmapLoader.execute(url, im, "type_medal");
	}

	public void show() {
		dialog.show();
	}

	/**
	 * Uses cancel, so cancel listeners fire too; a call while the dialog is hidden does nothing.
	 */
	public void dismiss() {
		if ((dialog != null) && dialog.isShowing()) {
			dialog.cancel();
		}
	}

}
