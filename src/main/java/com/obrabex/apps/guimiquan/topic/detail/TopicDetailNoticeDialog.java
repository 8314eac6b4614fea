/*
 * Shows one message in a centered dialog that is built once in the constructor, so show can be
 * called any number of times. A tap on the dimmed area around the panel dismisses the dialog. Taps
 * on the panel itself are caught by an empty listener and do nothing.
 */
package com.obrabex.apps.guimiquan.topic.detail;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.libs.common.ui.DialogFactory;
import com.obrabex.libs.common.util.DeviceInfo;

public class TopicDetailNoticeDialog {
	
	private Dialog dialog = null;
	private View view = null;
	private Context context = null;
	
	private String msg = null;
	
	public TopicDetailNoticeDialog(Context context, String message) {
		
		this.context = context;
		this.msg = message;
		
		init();
	}

	private void init() {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		view = layoutInflater.inflate(R.layout.topic_detail_notice_content, null);
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		View contentLayout = view.findViewById(R.id.topic_detail_notice_content_layout);
		// The empty listener catches clicks on the panel, so they do not reach the outer view's
		// dismiss listener.
		contentLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

			}
		});
		
		// The panel is 70% of the screen width: 756 px on a 1080 px screen.
		contentLayout.getLayoutParams().width = DeviceInfo.getScreenWidth(context) * 7 / 10;
		TextView contentTxt = (TextView)view.findViewById(R.id.topic_detail_notice_content_txt);
		contentTxt.setText(msg);
		
		dialog = DialogFactory.createCenterDialog(context, view, R.style.topic_notice_dialog_theme, LayoutParams.WRAP_CONTENT, 0.8f, true);
		dialog.setCanceledOnTouchOutside(true);
	}
	
	public void show(){
		dialog.show();
	}
	
}
