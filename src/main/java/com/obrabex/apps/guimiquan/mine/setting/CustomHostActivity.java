/*
 * Lets the user type a server host, saves it through SharedPerferencesUtils and closes the screen.
 * Empty input is refused with a tip and the screen stays open. After saving, the tip echoes the
 * host and asks the user to exit and reopen the app.
 */
package com.obrabex.apps.guimiquan.mine.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.libs.common.ui.Tip;

public class CustomHostActivity extends Activity {
	
	private EditText inputEditText;
	private Button okbtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_host);
		
		initView();
		
	}

	private void initView() {
		inputEditText = (EditText)findViewById(R.id.input_ET);
		okbtn = (Button)findViewById(R.id.okbtn);
		okbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String inputText = inputEditText.getText().toString();
				// Only exactly empty text is rejected. Input of spaces alone passes and is saved
				// without trimming.
				if(inputText == null || "".equals(inputText)){
					Tip.show(CustomHostActivity.this, "输入内容不可为空");
				}else{
					SharedPerferencesUtils.initPerferencesUtils(CustomHostActivity.this)
					                      .saveCustomHost(inputText);
					Tip.show(CustomHostActivity.this, "host设置成功\n" + "host = " + inputText + "\n" + "请退出app重新进入");
					
					// Finishing right after saving means a second host needs another visit to this
					// screen.
					CustomHostActivity.this.finish();
				}
			}
		});
	}

}
