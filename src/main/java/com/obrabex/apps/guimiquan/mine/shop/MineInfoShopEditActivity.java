/*
 * A form that registers or changes a shop's name, phone, QQ and words. The EDIT_FLAG extra picks a
 * change business, seeded with the current values from MineInfoModel, or a register business.
 * submit checks the network, that no field is empty, and the phone format, then copies the fields
 * into the business and submits it behind a loading dialog. On success, change mode finishes at
 * once. Register mode shows a non-cancelable dialog whose OK sends the optional PendingIntent
 * target, stores the fields in MineInfoModel and finishes.
 */
package com.obrabex.apps.guimiquan.mine.shop;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.mine.shop.business.MineInfoShopChangeBussiness;
import com.obrabex.apps.guimiquan.mine.shop.business.MineInfoShopEditBaseBussiness;
import com.obrabex.apps.guimiquan.mine.shop.business.MineInfoShopRegisterBussiness;
import com.obrabex.libs.common.ui.MaxInputTextWatcher;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.StringUtil;

public class MineInfoShopEditActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Chosen once in onCreate; every submit goes through this one object.
	 */
	private MineInfoShopEditBaseBussiness _bussiness = null;
	/**
	 * These four are only filled in change mode, where they prefill the form and are passed to the
	 * change business; in register mode they stay null and the fields start empty.
	 */
	private String _name;
	private String _phone;
	private String _qq;
	private String _words;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_info_shop_edit);
		initBussiness();
		initView();
	}
	
	/**
	 * Returns true only for EDIT_FLAG_CHANGE; a missing extra or any other value means register
	 * mode.
	 */
	private boolean isShowChangeEdit(Intent intent) {
		String editFlag = intent.getStringExtra(EDIT_FLAG);
		
		return (editFlag != null && editFlag.equals(EDIT_FLAG_CHANGE));
	}
	
	private void initBussiness() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		if (isShowChangeEdit(intent)) {
			initChangeBussiness();
		} else {
			initRegisterBussiness();
		}
	}
	
	private void initRegisterBussiness() {
		_bussiness = new MineInfoShopRegisterBussiness(this);
	}
	
	private void initChangeBussiness() {
		_name  = MineInfoModel.instance().getShopName();
		_phone = MineInfoModel.instance().getShopPhone();
		_qq    = MineInfoModel.instance().getShopQQ();
		_words = MineInfoModel.instance().getShopWords();
		_bussiness = new MineInfoShopChangeBussiness(this,
				_name, _phone, _qq, _words);
	}
	
	private void initView() {
		initTitleView();
		initContentView();
	}
	
	private void initTitleView() {
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		ImageButton okBtn   = (ImageButton) findViewById(R.id.okBtn);
		TextView    titleTv = (TextView)    findViewById(R.id.titleTextView);
		
		backBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		okBtn.setImageResource(R.drawable.http_next_btn_selector);
		titleTv.setText(R.string.mine_info_shop_bind_title);
	}
	
	private void initContentView() {
		EditText nameEt  = (EditText) findViewById(R.id.MineInfoShopNameEdit);
		EditText phoneEt = (EditText) findViewById(R.id.MineInfoShopPhoneEdit);
		EditText QQEt    = (EditText) findViewById(R.id.MineInfoShopQQEdit);
		EditText wordsEt = (EditText) findViewById(R.id.MineInfoShopWordsEdit);
		
		// Limits are 10 for name, 11 for QQ and 140 for words, and the phone field has no limit.
		// Only the words watcher gets a filter edit, so newlines are stripped only there.
		nameEt.addTextChangedListener(new MaxInputTextWatcher(nameEt, 10, new InfoMaxInputTextWatcherCallback()));
		QQEt.addTextChangedListener(new MaxInputTextWatcher(QQEt, 11, new InfoMaxInputTextWatcherCallback()));
		wordsEt.addTextChangedListener(new MaxInputTextWatcher(wordsEt, 140, new InfoMaxInputTextWatcherCallback(wordsEt)));
		
		nameEt.setText(_name);
		phoneEt.setText(_phone);
		QQEt.setText(_qq);
		wordsEt.setText(_words);
	}
	
	private void submit() {
		if (!NetUtil.isConnected(this)) {
			Tip.show(this, R.string.network_error);
			return;
		}
		if (checkNull()) {
			return;
		}
		String phone = getPhone();
		// checkNull has already rejected an empty phone, so any phone that gets here must pass the
		// format check.
		if (phone != null && phone.length() > 0 && !StringUtil.isLegalPhoneNumber(phone)) {
			Tip.show(this, R.string.common_phone_format_error);
			return;
		}
		// The business only sees the trimmed text from the moment of submit, set just before the
		// request.
		_bussiness.setName(getName());
		_bussiness.setPhone(phone);
		_bussiness.setQQ(getQQ());
		_bussiness.setWords(getWords());
		
		ActivityUtil.hideInputPanel(this);
		// The loading dialog stays up until some callback cancels it. In register mode it stays
		// behind the success dialog until OK is pressed.
		GmqLoadingDialog.create(this);
		_bussiness.submit(new MineInfoShopEditBaseBussiness.SubmitCB() {
			
			@Override
			public void onSucc() {
				afterSubmitSucc(new GmqAlertDialog.Callback() {
					
					@Override
					public boolean onOk() {
						GmqLoadingDialog.cancel();
						afterSubmitSucc();
						return false;
					}

					@Override
					public void onCancel() {
						//DO NOTHING
					}
				});
			}
			
			@Override
			public void onFail(int errCode) {
				GmqLoadingDialog.cancel();
				
				// Four codes get their own message. Code 72 also goes on like a success (sends the
				// target, saves, finishes). Any other code shows the network error tip.
				if (63 == errCode) {
					Tip.show(MineInfoShopEditActivity.this, R.string.mine_info_shop_name_invalid);
				} else if (28 == errCode) {
					Tip.show(MineInfoShopEditActivity.this, R.string.mine_info_shop_name_strong);
				} else if (73 == errCode) {
					Tip.show(MineInfoShopEditActivity.this, R.string.mine_info_shop_words_strong);
				} else if (72 == errCode) {
					Tip.show(MineInfoShopEditActivity.this, R.string.mine_info_shop_words_only_work_for_one_time);
					afterSubmitSucc();
				} else {
					Tip.show(MineInfoShopEditActivity.this, R.string.network_error);
				}
			}
			
			@Override
			public void onCancel() {
				GmqLoadingDialog.cancel();
			}

			@Override
			public void onNullChange() {
				GmqLoadingDialog.cancel();
				Tip.show(MineInfoShopEditActivity.this, R.string.mine_info_shop_no_changes);
			}
		});
	}
	
	/**
	 * Fields are checked in a fixed order (name, phone, QQ, words); only the first empty one gets
	 * a tip, and true means submit should stop.
	 */
	private boolean checkNull() {
		String name = getName();
		String phone = getPhone();
		String QQ = getQQ();
		String words = getWords();
		
		if (name == null || name.length() <= 0) {
			Tip.show(this, R.string.mine_info_shop_please_input_name);
			return true;
		}
		if (phone == null || phone.length() <= 0) {
			Tip.show(this, R.string.mine_info_shop_please_input_phone);
			return true;
		}
		if (QQ == null || QQ.length() <= 0) {
			Tip.show(this, R.string.mine_info_shop_please_input_QQ);
			return true;
		}
		if (words == null || words.length() <= 0) {
			Tip.show(this, R.string.mine_info_shop_please_input_words);
			return true;
		}
		return false;
	}
	
	/**
	 * Change mode skips the dialog and calls cb.onOk directly, which cancels the loading dialog
	 * and finishes. Register mode makes the user press OK, since the dialog can't be cancelled and
	 * has no cancel button text.
	 */
	private void afterSubmitSucc(GmqAlertDialog.Callback cb) {
		if (isShowChangeEdit(getIntent())) {
			cb.onOk();
		} else {
			String title = getString(R.string.mine_info_shop_register_succ);
			String msg   = getString(R.string.ok);
			GmqAlertDialog alertDlg = new GmqAlertDialog(this, title, msg, null, cb);
			alertDlg.setCancelble(false);
			alertDlg.show();
		}
	}
	
	/**
	 * The target is sent before the values are saved and the screen is finished.
	 */
	private void afterSubmitSucc() {
		goNext();
		endAfterSubmitSucc();
	}
	
	/**
	 * Only register mode with a non-null TARGET sends the PendingIntent. A CanceledException is
	 * printed and ignored, so the screen still saves and finishes.
	 */
	private void goNext() {
		Intent intent = getIntent();
		if (isShowChangeEdit(intent)) {
			return;
		}
		
		if (!intent.hasExtra(TARGET)) {
			return;
		}
		
		PendingIntent target = (PendingIntent)getIntent().getParcelableExtra(TARGET);
		if (target == null) {
			return;
		}
		try {
			target.send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}

	private void endAfterSubmitSucc() {
		//修改数据
		MineInfoModel.instance().setShopInfo(getName(), getPhone(), getQQ(), getWords());
		finish();
	}
	
	/**
	 * Each getter reads its EditText again and trims it, so checkNull, submit and
	 * endAfterSubmitSucc each see the current input.
	 */
	private String getName() {
		EditText nameEt  = (EditText) findViewById(R.id.MineInfoShopNameEdit);
		String name = nameEt.getEditableText().toString();
		if (name == null) {
			return "";
		}
		return name.trim();
	}
	
	private String getPhone() {
		EditText phoneEt = (EditText) findViewById(R.id.MineInfoShopPhoneEdit);
		String phone = phoneEt.getEditableText().toString();
		if (phone == null) {
			return "";
		}
		return phone.trim();
	}
	private String getQQ() {
		EditText QQEt    = (EditText) findViewById(R.id.MineInfoShopQQEdit);
		String QQ = QQEt.getEditableText().toString();
		if (QQ == null) {
			return "";
		}
		return QQ.trim();
	}
	private String getWords() {
		EditText wordsEt = (EditText) findViewById(R.id.MineInfoShopWordsEdit);
		String words = wordsEt.getEditableText().toString();
		if (words == null) {
			return "";
		}
		return words.trim();
	}
	
	private static final String TARGET = "target";
	/**
	 * Builds a register-mode intent. The target is wrapped as a PendingIntent only when one is
	 * given, and goNext sends it after a successful registration.
	 */
	public static Intent getJumpRegisterIntentWithTargetIntent(Context context, Intent targetIntent) {
		Intent intent = new Intent(context, MineInfoShopEditActivity.class);
		intent.putExtra(EDIT_FLAG, EDIT_FLAG_REGISTER);
		if (targetIntent != null) {
			// Request code 0; the flags refresh any existing pending intent's extras with this target's.
			PendingIntent target = PendingIntent.getActivity(context, 0, targetIntent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			intent.putExtra(TARGET, target);
		}
		return intent;
	}
	
	private static final String EDIT_FLAG = "edit_flag";
	private static final String EDIT_FLAG_CHANGE   = "edit_flag_change";
	private static final String EDIT_FLAG_REGISTER = "edit_flag_register";
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			ActivityUtil.hideInputPanel(this);
			finish();
			break;
		case R.id.okBtn:
			submit();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows a tip with the limit whenever a field hits its maximum length; with a filter edit, it
	 * also strips newlines from that field.
	 */
	private class InfoMaxInputTextWatcherCallback implements MaxInputTextWatcher.Callback {

		private EditText _filterEdit = null;
		
		private InfoMaxInputTextWatcherCallback() {
			_filterEdit = null;
		}
		
		private InfoMaxInputTextWatcherCallback(EditText filterEdit) {
			_filterEdit = filterEdit;
		}
		
		@Override
		public void onMaxInputReached(int limit) {
			Tip.show(MineInfoShopEditActivity.this, "你只能输入" + limit + "个字");
		}

		@Override
		public void onTextChanged(String oldString, int newStringLen) {
			if (_filterEdit == null) {
				return;
			} 
			int index = oldString.indexOf("\n");

			if (index >= 0 && index <= oldString.length() - 1) {
				_filterEdit.getEditableText().delete(index, index + 1);
			}
		}
	}
}
