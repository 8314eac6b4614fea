/*
 * Base screen for editing one profile field. Title, hint, current text, rules and explanation
 * arrive as intent extras. Subclasses fill the views through initTxt and initEdit, validate
 * through checkText and choose the request key through getParamsKey. The OK button checks the
 * network, trims the input and calls submit, whose default path sends the value through
 * InfoSetter; end returns the value and completion rate to the caller.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper.Callback;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoEditBaseActivity extends BaseActivity implements OnClickListener {

	protected EditText _edit;
	protected TextView _explainTxt;
	protected TextView _rulesTxt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_edit_layout);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if( !_edit.isFocusable() ){
			_edit.requestFocus();
		}
		// Puts the cursor after any existing text each time the screen comes back.
		_edit.setSelection(_edit.getText().toString().length());
	}

	@Override
	protected void onDestroy() {
		// Hides the soft keyboard before the activity is torn down.
		ActivityUtil.hideInputPanel(this);
		super.onDestroy();
	}
	
	private void initView(){
		initTitle();
		initInfo();
	}
	
	private void initTitle(){
		TextView title = (TextView) findViewById(R.id.infoEditTitleTxt);
		ImageButton backBtn = (ImageButton) findViewById(R.id.infoEditBackBtn);
		ImageButton okBtn = (ImageButton) findViewById(R.id.infoEditOkBtn);
		okBtn.setImageResource(R.drawable.info_edit_ok_selector);
		
		backBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		
		String tt = getIntent().getStringExtra("title");
		if( tt == null ){
			return;
		}
		title.setText(tt);
	}
	
	private void initInfo(){
		_explainTxt = (TextView) findViewById(R.id.infoEditExplainTxt);
		_rulesTxt = (TextView) findViewById(R.id.infoEditRulesTxt);
		_edit = (EditText) findViewById(R.id.infoEditEdt);
		// Runs after the views are looked up, since subclasses write into _explainTxt and
		// _rulesTxt.
		initTxt();
		
		String localText = getLocalText();
		initEdit(_edit, localText, getLoalTextHint());
	}
	
	/**
	 * Empty here, so the base class neither fills the field with the passed text nor applies a
	 * hint.
	 */
	protected void initEdit(EditText edit, String localText, String hint){
		
	}
	
	protected String getLocalRules(){
		return getIntent().getStringExtra("rules");
	}
	
	protected String getLocalExplain(){
		return getIntent().getStringExtra("explaination");
	}
	
	protected void initTxt(){
		
	}
	
	protected String getLoalTextHint(){
		return getIntent().getStringExtra("hint");
	}
	
	protected String getLocalText(){
		return getIntent().getStringExtra("txt");
	}
	
	/**
	 * No network shows a tip and stops before validation. The value is trimmed before checkText,
	 * so "  abc  " is checked and sent as "abc".
	 */
	private void submit(){
		if(!NetUtil.isConnected(this)){
			Tip.show(this, R.string.no_net_use);
			return;
		}
		
		String now = _edit.getText().toString();
		if( now == null ){
			return;
		}
		now = now.trim();
		if( ! checkText(getLocalText(), now) ){
			return;
		}

		submit(getParamsKey(), now);
	}
	
	/**
	 * With the default empty key this returns at once, so a subclass must override getParamsKey
	 * for anything to be sent. Both callbacks do nothing if the activity is finishing; on success
	 * end runs before infoStter.mtaSucc.
	 */
	protected void submit( final String key, final String now ){
		String paramsKey = getParamsKey();
		if( paramsKey == null || paramsKey.length() <= 0 ){
			//这句代码本不会走
			return;
		}
		GmqLoadingDialog.create(this);
		final InfoSetter infoStter = new InfoSetter(this);
		infoStter.setParams(key, now);
		infoStter.start(new Callback(){
			@Override
			public void onSuccess(Object data) {
				if( InfoEditBaseActivity.this == null || InfoEditBaseActivity.this.isFinishing() ){
					return;
				}
				GmqLoadingDialog.cancel();
				Integer rate = (Integer)data;
				end(now, rate);
				infoStter.mtaSucc();
			}

			@Override
			public void onError(int ret) {
				if( InfoEditBaseActivity.this == null || InfoEditBaseActivity.this.isFinishing() ){
					return;
				}
				GmqLoadingDialog.cancel();
				// Codes 28, 63, 73 and 75 each map to their own tip; any other code shows the
				// generic failure tip.
				if(28 == ret){
					Tip.show(InfoEditBaseActivity.this, R.string.info_not_allow_illegal_bad_words);
					return;
				}
				if(63 == ret){
					Tip.show(InfoEditBaseActivity.this, R.string.info_nick_limit_length);
					return;
				}
				if(73 == ret){
					Tip.show(InfoEditBaseActivity.this, R.string.info_nick_repeat);
					return;
				}
				if(75 == ret){
					Tip.show(InfoEditBaseActivity.this, R.string.nick_set_fail75);
					return;
				}
				Tip.show(InfoEditBaseActivity.this, R.string.com_set_fail);
				return;
			}

			@Override
			public Object doParse(JSONObject response) throws JSONException {
				JSONObject dataJson = response.getJSONObject("data");
				return dataJson.getInt("finishRate");
			}
			
		});
	}
	
	/**
	 * A null value means cancel: no result is set, so the caller gets Android's default
	 * RESULT_CANCELED. Otherwise the value and rate go back under edit_result and
	 * edit_result_complete_degree.
	 */
	protected void end(String now, int rate){
		if( now != null ){
			Intent intent = new Intent();
			intent.putExtra("edit_result", now);
			intent.putExtra("edit_result_complete_degree", rate);
			setResult(Activity.RESULT_OK, intent);
		}
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.infoEditBackBtn:
			// Back leaves through end with no value.
			end(null, 0);
			break;
		case R.id.infoEditOkBtn:
			submit();
			break;
		}
	}
	
	/**
	 * Default accepts any text; subclasses reject by returning false and showing their own tip.
	 */
	protected boolean checkText(String local, String now){
		return true;
	}
	
	protected String getParamsKey(){
		return "";
	}
	
}
