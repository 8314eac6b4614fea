/*
 * Optional profile step after phone registration, where the user may pick a birth date and type a
 * short personal tag. Pressing submit sends whatever was filled to the save_info endpoint,
 * together with the account's auth and pauth values. _params stays null until the first value is
 * set, so submitting with nothing filled skips the request and just leaves. The back button, the
 * back key, an empty submit and a successful save all go through end(), which hides the keyboard
 * and closes the flow according to the start_type extra. A failed save keeps the user on the
 * screen with a tip.
 */
package com.obrabex.apps.guimiquan.login.phoneRegister;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.login.LoginIndexActivity;
import com.obrabex.libs.common.ui.MaxInputTextWatcher;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.NetUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机注册后完善信息
 */
public class PhoneRegisterInfoActivity extends BaseActivity implements View.OnClickListener {
	private static final String SELECTED_ADDRESS_BACK_KEY_PROVINCE = "province";
	private static final String SELECTED_ADDRESS_BACK_KEY_CITY = "city";
	private static final String SELECTED_ADDRESS_BACK_KEY_CODE = "code";
	private static final String SUBMIT_PARAMS_HOMETOWN_CODE = "hometownCode";
	private static final String SUBMIT_PARAMS_BIRTH = "birth";
	private static final String URL_SAVE_INFO = ServerCfg.HOST + "/mobi/v2/user/save_info.json";
	private static final int REQUEST_CODE = 0;
	/**
	 * Maximum length given to MaxInputTextWatcher for the tag field; when it is reached, a tip
	 * quotes the same number.
	 */
	private static final int SIGN_MAX_LEN = 20;
	
	private EditText _birthEdt;
	private EditText _wordsEdt;	//个人标签
	
	/**
	 * Request parameters, built lazily by setInfoParams; null means nothing has been filled yet,
	 * which toNext treats as a plain exit with no network call.
	 */
	private Map<String, String> _params;

	private DatePickerDialog _dateDialog;
	/**
	 * Set when the back key is pressed on the date dialog, so that an onDateSet call that follows
	 * is ignored; it is cleared before each show and once it has been consumed.
	 */
	private boolean isDatePickerCancel = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_register_info);
		init();
	}
	
	private void init(){
		initView();
	}
	
	private void initView(){
		initHead();
		initBirthView();
		initSoftInput();
		
		_wordsEdt = (EditText)findViewById(R.id.phone_register_info_edt_words);
		// The watcher enforces SIGN_MAX_LEN, and its onTextChanged callback also strips a trailing
		// newline, so Enter cannot add a line break to the tag.
		_wordsEdt.addTextChangedListener(new MaxInputTextWatcher(_wordsEdt, SIGN_MAX_LEN, new MaxInputTextWatcher.Callback(){
			@Override
			public void onMaxInputReached(int maxLen) {
				Tip.show(PhoneRegisterInfoActivity.this, "你只能输入"+maxLen+"个字");
			}
			@Override
			public void onTextChanged(String currentStr, int maxLen) {
				// Only the last character is deleted, e.g. "abc\n" becomes "abc".
				if(currentStr.endsWith("\n")){
					_wordsEdt.getEditableText().delete(currentStr.length()-1, currentStr.length());
				}
			}
		}));
	}
	
	private void initSoftInput(){
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.phone_register_info_layout);
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ActivityUtil.hideInputPanel(PhoneRegisterInfoActivity.this);
			}
		});
	}
		
	private void initHead(){
		ImageButton backTxt = (ImageButton)findViewById(R.id.head_title_btn_back);
		backTxt.setOnClickListener(this);
		TextView title = (TextView)findViewById(R.id.head_title_txt);
		title.setText("个人资料");
		ImageButton nextTxt = (ImageButton)findViewById(R.id.head_title_btn_submit);
		nextTxt.setImageResource(R.drawable.title_btn_ok_selector);
		nextTxt.setOnClickListener(this);
	}
	
	private void initBirthView(){
		_birthEdt = (EditText)findViewById(R.id.phone_register_info_edt_birth);
		_birthEdt.setOnClickListener(this);
	}
	
	/**
	 * Does nothing while the dialog is already visible. The first call creates the dialog preset
	 * to 1 January 1990 (month 0 in Calendar numbering); later calls reuse it and first move it to
	 * the date shown in the birth field.
	 */
	private void showDatePickerDialog(){
		if(_dateDialog == null || !_dateDialog.isShowing()){
			if(_dateDialog == null){
				Calendar currentDate = Calendar.getInstance();
				// clear() resets every field, so only the year, month and day set next remain.
				currentDate.clear();
				currentDate.set(1990, 0, 1);
				
				_dateDialog = new DatePickerDialog(
						PhoneRegisterInfoActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								if(isDatePickerCancel){
									isDatePickerCancel = false;
									return;
								}
								
								setBirth(year, monthOfYear, dayOfMonth);
							}
						},
						currentDate.get(Calendar.YEAR),
						currentDate.get(Calendar.MONTH),
						currentDate.get(Calendar.DAY_OF_MONTH)				
						);
				_dateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Returning false still lets the dialog handle the back key itself; only
						// the flag is recorded.
						if(keyCode == KeyEvent.KEYCODE_BACK){
							isDatePickerCancel = true;
						}
						return false;
					}
				});
			}else{
				updateDatePickDialog();
			}
			
			isDatePickerCancel = false;
			_dateDialog.show();
		}
	}
	
	/**
	 * Parses the field in the yyyy-MM-dd form that setBirth writes, e.g. "1992-07-15" gives year
	 * 1992, month 7 (then 6 after the decrement) and day 15. A missing or non-numeric part makes
	 * parseInt throw, and the dialog keeps its previous date.
	 */
	private void updateDatePickDialog(){
		if(_dateDialog != null){
			String showBirth = _birthEdt.getText().toString();
			if(showBirth != null && showBirth.length() > 0){
				int year = 0;
				int monthOfYear = 0;
				int dayOfMonth = 0;
				try{
					year = Integer.parseInt(getSplitFromString(0, showBirth, "-"));
					monthOfYear = Integer.parseInt(getSplitFromString(1, showBirth, "-"));
					dayOfMonth = Integer.parseInt(getSplitFromString(2, showBirth, "-"));
				}catch(Exception e){
					return;
				}
				
				// The field stores months 1 to 12, while DatePickerDialog counts from 0.
				monthOfYear--;
				_dateDialog.updateDate(year, monthOfYear, dayOfMonth);
			}
		}
	}
	
	/**
	 * Returns the part at index after splitting data on the regex internal. It returns "" when
	 * data is null or empty or has too few parts, and that "" then makes Integer.parseInt fail in
	 * the caller.
	 */
	private String getSplitFromString(int index, String data, String internal){
		String sp = "";
		
		if(data != null && data.length() > 0){
			String[] birthDate = data.split(internal);
			if(birthDate.length >= index+1){
				try{
					sp = birthDate[index];
				}catch(Exception e){}
			}
		}
		
		return sp;
	}
	
	/**
	 * Compares year, then month, then day against the current date, with zero-based months like
	 * DatePicker's, so today itself does not count as after today.
	 */
	private boolean isAfterToday(int year, int monthOfYear, int dayOfMonth){
		Calendar today = Calendar.getInstance();
		today.clear();
		today.setTime(new Date());
		return year > today.get(Calendar.YEAR) ||
				(year == today.get(Calendar.YEAR) && (monthOfYear > today.get(Calendar.MONTH) ||
						(monthOfYear == today.get(Calendar.MONTH) && dayOfMonth > today.get(Calendar.DAY_OF_MONTH)))
						);
	}
	
	private void setBirth(int year, int monthOfYear, int dayOfMonth){
		if(isAfterToday(year, monthOfYear, dayOfMonth)){
			Tip.show(this, R.string.info_birth_future_tips);
		}else{
			String internalString = "-";
			// The month is shifted back to 1..12, and month and day are zero-padded, e.g. (1990,
			// 0, 5) becomes "1990-01-05".
			String birthInfo = String.valueOf(year) + internalString + String.format("%02d", monthOfYear+1) + internalString + String.format("%02d", dayOfMonth);
			_birthEdt.setText(birthInfo);
			setInfoParams(SUBMIT_PARAMS_BIRTH, birthInfo);
		}
	}
	
	/**
	 * Creates the map with auth and pauth on first use, so every request carries the account
	 * values plus the filled fields.
	 */
	private void setInfoParams(String key, String value){
		if(_params == null){
			_params = getPublicPrams();
		}
	
		_params.put(key, value);
	}
	
	/**
	 * @return 已填信息的map, 为空时返回null
	 */
	private Map<String, String> getInfoParams(){
		// The tag is added only when non-empty, so with no birth date and an empty tag the result
		// stays null; put replaces any earlier "about" value instead of duplicating it.
		String words = _wordsEdt.getText().toString();
		if(words != null && words.length() > 0){
			setInfoParams("about", words);
		}
		return _params;
	}
		
	/**
	 * Reads auth and pauth from the stored account through LoginBusiness and puts them into a new
	 * map.
	 */
	private Map<String, String> getPublicPrams(){
		LoginBusiness loginBusiness = new LoginBusiness(this);
		String auth = loginBusiness.getAccount().getAuth();
		String pauth = loginBusiness.getAccount().getPauth();
	
		Map<String, String> params = new HashMap<String, String>();
		params.put("auth", auth);
		params.put("pauth", pauth);

		return params;
	}
	
	/**
	 * A null map means nothing was filled, so the screen closes without a request; otherwise the
	 * network is checked first, and the user stays here if it is down.
	 */
	private void toNext(){
		final Map<String, String> params = getInfoParams();
		if(params == null){
			end();
		}else{
			if(!NetUtil.isConnected(this)){
				Tip.show(this, R.string.network_not_connected);
				return;
			}
			
			GmqLoadingDialog.create(this);
			// doParse returns null because only success or failure matters here; success ends the
			// flow, while an error closes the loading dialog so the user can try again.
			new HttpRequestHelper(this, new HttpRequestHelper.Callback(){
				@Override
				public void onSuccess(Object response) { 
					GmqLoadingDialog.cancel();
					onSucc(params);
					end();
				}
	
				@Override
				public void onError(int ret) {
					GmqLoadingDialog.cancel();
					Tip.show(PhoneRegisterInfoActivity.this, R.string.info_save_fail);
				}
	
				@Override
				public Object doParse(JSONObject jsonObject) throws JSONException {
					return null;
				}
	
			}).startGetting(URL_SAVE_INFO, params);
		}
	}
	
	private void onSucc(Map<String, String> map){
	}

	private void end(){
		ActivityUtil.hideInputPanel(this);
		
		// jumpOutAndDestory may already finish this activity, so finish() is called only if it has
		// not.
		jumpOutAndDestory();
		if(!isFinishing()){
			finish();
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed through end(), leaving the same way as the back
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            end();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * 根据入口关闭所有相关页面，跳出引导页
	 */
	private void jumpOutAndDestory(){
		// Start types 1 and 4 each call a startToClearAndDestroy method on a different activity;
		// any other value, including the default 0 when the extra is absent, only finishes this
		// screen.
		int startType = getIntent().getIntExtra("start_type", 0);
		if(startType == 1){
			LoginIndexActivity.startToClearAndDestroy(this);
		}else if(startType == 4){
			PhoneRegisterInputActivity.startToClearAndDestroy(this);
		}else{
			finish();
		}
	}
	
	@Override
	public void onClick(View view) {
		// One listener serves the back button, the submit button and the birth field, dispatching
		// on the view id.
		switch(view.getId()){
		case R.id.head_title_btn_back:
			end();
			break;
		
		case R.id.head_title_btn_submit:
			toNext();
			break;
		case R.id.phone_register_info_edt_birth:
			showDatePickerDialog();
			break;
		default:
			break;
		}
	}
}
