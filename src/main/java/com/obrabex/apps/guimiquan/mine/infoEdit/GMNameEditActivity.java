/*
 * Edits the user's guimi id. The field is single line and capped at 20 characters, with typed
 * newlines stripped. On submit the trimmed value must be 6 to 20 characters of letters, digits,
 * hyphen or underscore and must start with an ASCII letter. After a confirmation dialog the value
 * is sent under "guimi_id", and on success it is returned with the server's finishRate through
 * end.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit;

import android.widget.EditText;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.libs.common.ui.MaxInputTextWatcher;
import com.obrabex.libs.common.ui.Tip;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class GMNameEditActivity extends InfoEditBaseActivity {

	@Override
	protected void initTxt() {
		String explin = getLocalExplain();
		if( explin != null && explin.length() > 0 ){
			_explainTxt.setText(explin);
		}else{
			_explainTxt.setText("");//设为默认值
		}
		
		String rules = getLocalRules();
		if( rules != null && rules.length() > 0 ){
			_rulesTxt.setText(rules);
		}else{
			_rulesTxt.setText("");
		}
	}
	
	@Override
	protected void initEdit(EditText edit, String localGuimiId, String hint) {
		if(hint!=null){
			edit.setHint(hint);
		}
		edit.setSingleLine(true);
		edit.setMaxLines(1);
		// The watcher caps input at 20 characters, the same upper bound checkText enforces.
		edit.addTextChangedListener(new MaxInputTextWatcher(
				edit, 20, new InfoMaxInputTextWatcherCallback(edit)));
	}
	
	@Override
	protected boolean checkText(String local, String now) {
		if(now == null){
			return false;
		}
		if( now.length() > 20 || now.length() < 6 ){
			Tip.show(this, R.string.gmq_id_edit_rule);
			return false;
		}
		
		if( ! checkIdChar(now) ){
			Tip.show(this, R.string.gmq_id_edit_rule);
			return false;
		}
		if( ! checkIdFirst(now) ){
			Tip.show(this, R.string.gmq_id_edit_first_char_rule);
			return false;
		}
		
		return true;
	}

	private boolean checkIdChar( String id ){
		// Anchored at both ends, so find() succeeds only when every character is allowed;
		// "abc!def" fails.
		Pattern pattern = Pattern.compile("^[-_A-Za-z0-9]+$");
		Matcher matcher = pattern.matcher(id);
		return matcher.find();
	}
	
	private boolean checkIdFirst( String id ){
		// charAt(0) is only reached after checkText has required at least 6 characters. A leading
		// digit, hyphen or underscore is rejected here.
		char c = id.charAt(0);
		if( ( c >= 'a' && c <= 'z' ) || ( c >= 'A' && c <= 'Z' ) ){
			return true;
		}else{
			return false;
		}
	}

	private class InfoMaxInputTextWatcherCallback implements MaxInputTextWatcher.Callback{
		private EditText _filterEdit = null;
		
		private InfoMaxInputTextWatcherCallback(EditText filterEdit){
			_filterEdit = filterEdit;
		}
		
		@Override
		public void onMaxInputReached(int maxInput) {
			Tip.show(GMNameEditActivity.this, "你只能输入"+maxInput+"个字");
		}

		@Override
		public void onTextChanged(String text, int beforeStart) {
			if( null == _filterEdit ){
				return;
			}
			String str = new String(text);
			if( ! str.contains("\n")){
				return;
			}
			str = str.replace("\n", "");
			_filterEdit.setText(str);
			_filterEdit.setSelection(_filterEdit.getText().toString().length());
		}
	}
	
	private Map<String,String> getPublicParams(){
		LoginBusiness loginBusiness = LoginBusiness.getInstance();
		Map<String,String> params = new HashMap<String,String>();
		params.put("auth", loginBusiness.getAccount().getAuth());
		params.put("pauth", loginBusiness.getAccount().getPauth());
		return params;
	}
	
	@Override
	protected void submit(final String key, final String value) {
		if( key == null || key.length() <= 0 ){
			//这句代码本不会走
			return;
		}
		GmqAlertDialog dialog = new GmqAlertDialog(this,
				getString(R.string.sure_to_set_gmqid) + "\""+value+"\"?\n"
				+ getString(R.string.com_alert_editable), "确定", "取消",
				new GmqAlertDialog.Callback(){
					@Override
					public void onCancel() {
					}
					@Override
					public boolean onOk() {
						goSumit(key, value);
						return false;
					}
		});
		dialog.show();
	}
	
	/**
	 * Sends the id with the current account's tokens. Codes 77 and 78 get their own tips; any
	 * other error code shows the generic failure tip.
	 */
	private void goSumit(final String key, final String value){
		Map<String, String> params = getPublicParams();
		params.put(key, value);
		GmqLoadingDialog.create(this);
		new HttpRequestHelper(this, new HttpRequestHelper.Callback(){

			@Override
			public void onSuccess(Object data) {
				if( GMNameEditActivity.this == null || GMNameEditActivity.this.isFinishing() ){
					return;
				}
				GmqLoadingDialog.cancel();
				MtaNewCfg.count(GMNameEditActivity.this, "v180_profile", "profile_guimiNum");
				Integer rate = (Integer)data;
				end(value, rate);
			}

			@Override
			public void onError(int ret) {
				GmqLoadingDialog.cancel();
				if(77 == ret){
					Tip.show(GMNameEditActivity.this, R.string.edit_gmq_id_fail77);
					return;
				}
				if(78 == ret){
					Tip.show(GMNameEditActivity.this, R.string.gmq_id_exist);
					return;
				}
				Tip.show(GMNameEditActivity.this, R.string.com_set_fail);
			}

			@Override
			public Object doParse(JSONObject response) throws JSONException {
				JSONObject dataJson = response.getJSONObject("data");
				return dataJson.getInt("finishRate");
			}
		}).startGetting("/mobi/v4/user/set_guimi_id.json", params);
	}

	@Override
	protected String getParamsKey() {
		return "guimi_id";
	}

}
