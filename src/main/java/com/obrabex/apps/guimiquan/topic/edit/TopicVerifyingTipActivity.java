/*
 * Shows a fixed tip screen with a preset title and a single confirm control, which hands the user
 * on to MyTopicActivity through startAndClearTop with argument 0. The static start method is the
 * entry point: it launches the screen from any Context with a plain Intent carrying no extras.
 */
package com.obrabex.apps.guimiquan.topic.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.mine.myTopic.MyTopicActivity;

public class TopicVerifyingTipActivity extends BaseActivity {

	public static void start(Context context) {
		Intent intent = new Intent(context, TopicVerifyingTipActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_verifying_tip);
		
		initView();
	}
	
	private void initView() {
		// INVISIBLE rather than GONE keeps the back icon's space in the title bar, so the title
		// stays where the shared layout puts it.
		findViewById(R.id.titlebar_back_img).setVisibility(View.INVISIBLE);
        
        TextView titleTxt = (TextView)findViewById(R.id.titlebar_title_txt);
        titleTxt.setText("正在审核");
        
        TextView okTxt = (TextView)findViewById(R.id.topic_verifying_tip_ok_txt);
        okTxt.setOnClickListener(new View.OnClickListener () {

			@Override
			public void onClick(View v) {
				MyTopicActivity.startAndClearTop(TopicVerifyingTipActivity.this, 0);
			}
        	
        });
	}
}
