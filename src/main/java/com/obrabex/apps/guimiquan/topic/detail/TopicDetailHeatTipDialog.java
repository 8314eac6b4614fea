/*
 * Builds a centred dialog that explains heating, with HTML-styled text and two buttons that both
 * dismiss it. The dialog is built in the constructor, so show() can be called straight away, and
 * each instance inflates its own view.
 */
package com.obrabex.apps.guimiquan.topic.detail;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.libs.common.ui.DialogFactory;

public class TopicDetailHeatTipDialog {

	private Activity activity;
	private View view;
	private Dialog dialog;
	
	public TopicDetailHeatTipDialog(Activity activity) {
		this.activity = activity;
		init();
	}
	
	private void init() {
		view = LayoutInflater.from(activity).inflate(R.layout.topic_detail_heat_tip_dialog, null);
		TextView txt = (TextView) view.findViewById(R.id.topic_detail_heat_tip_dialog_TextView);
		Button confirmBtn = (Button) view.findViewById(R.id.topic_detail_heat_tip_dialog_Button);
		ImageButton closeBtn = (ImageButton) view.findViewById(R.id.topic_detail_heat_tip_dialog_ImageButton);
		
		// The string resource goes through Html.fromHtml, so any markup in it renders as styled
		// text.
		txt.setText(Html.fromHtml(activity.getString(R.string.topic_detail_heat_tip_dialog_text)));
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listeners read the dialog field only when clicked, by which point it has
				// been assigned at the end of init.
				dialog.dismiss();
			}
		});
		closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		// The dialog is created last because it wraps the fully set-up view; the listeners above
		// depend on this field being set before any click.
		dialog = DialogFactory.createCenterDialog(activity, view, R.style.common_dialog,ViewGroup.LayoutParams.WRAP_CONTENT,0.5f,true);
	}
	
	public void show() {
		dialog.show();
	}
	
}
