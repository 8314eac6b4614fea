/*
 * Shows why group creation failed, using the code and message passed by GroupCreateActivity, and
 * offers one button whose label and target depend on that code.
 */
package com.obrabex.apps.guimiquan.group.create;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.mine.group.MineGroupActivity;

public class GroupCreateErrorActivity extends BaseActivity{
	/**
	 * Stays 0 when the intent lacks the code, which sends the button down the default branch.
	 */
	private int type = 0;
	private String msg = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_create_error_activity);
		
		getIntentData();
		initView();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			type = intent.getIntExtra("intent_key_type", 0);
			msg = intent.getStringExtra("intent_key_msg");
		}
	}
	private void initView() {
		TextView titleTxt = (TextView) findViewById(R.id.header_title_txt);
		titleTxt.setText("创建群闺蜜");
		
		findViewById(R.id.header_back_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView txt = (TextView) findViewById(R.id.group_create_error_txt);
		Button btn = (Button) findViewById(R.id.group_create_error_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Codes 130 and 131 open MineGroupActivity; 132 and every other code call
				// ActivityJump.startGroupHotActivity; both targets are given "from_build" as the
				// source.
				switch (type) {
				case 130:
				case 131:
					Intent intent = new Intent(GroupCreateErrorActivity.this, MineGroupActivity.class);
					intent.putExtra(MineGroupActivity.INTENT_KEY_FROM, "from_build");
					startActivity(intent);
					break;
				case 132:
				default: 
					ActivityJump.startGroupHotActivity(GroupCreateErrorActivity.this, "from_build");
					break;
				}
			}
		});
		txt.setText(msg);
		// Only codes 130 to 132 set a label; any other code keeps the button text from the layout.
		switch (type) {
		case 130:
			btn.setText("我的闺蜜群");
			break;
		case 131:
			btn.setText("我的闺蜜群");
			break;
		case 132:
			btn.setText("去看看热聊群");
			break;
		}
	}
}
