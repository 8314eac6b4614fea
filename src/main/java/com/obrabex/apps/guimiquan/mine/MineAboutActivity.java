/*
 * Shows the about page with several parts: version and install channel, the account uid that
 * copies on tap, a link to the user agreement, a back button, a QR code loaded by MineAboutLogic,
 * and a hidden debug-log switch on the logo. initView wires everything in onCreate. It must run
 * initUid before creating MineAboutLogic, because that is where the QR code views are found.
 */
package com.obrabex.apps.guimiquan.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ReleaseConfig;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.login.RegisterAgreeActivity;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.SwitchLogger;

public class MineAboutActivity extends BaseActivity {
	private MineAboutLogic mineAboutLogic;
    private TextView mQRCodeTextView;
    private ImageView mQRCodeImageView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_about);
		initView();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

    protected void onResume() {
        // Counts one view of this page on every resume, so coming back from the agreement screen
        // counts again.
        MtaNewCfg.count(this, "v180_about_pv");
        super.onResume();
    }
	
	private void initView() {
		initBack();
		initAgreement();
		initVersion();
		initUid();
		initLogCfg();
		// MineAboutLogic's constructor sizes the image view right away, so both views must already
		// be found by initUid.
		mineAboutLogic = new MineAboutLogic(MineAboutActivity.this, mQRCodeImageView, mQRCodeTextView);
		mineAboutLogic.setQRCodeView();
	}
	
	private void initLogCfg() {
	    // tapping the logo toggles debug logging
		ImageView logo = (ImageView)findViewById(R.id.home_header_logo);
		logo.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // ReleaseConfig.LOG_OPEN is a static flag, so flipping it and passing the new
                // value to SwitchLogger changes logging for the whole process, not only this
                // screen.
                if(ReleaseConfig.LOG_OPEN) {
                    ReleaseConfig.LOG_OPEN = false;
                    SwitchLogger.setPrintLog(ReleaseConfig.LOG_OPEN);
                    Tip.show(MineAboutActivity.this, "debug log closed");
                }
                else {
                    ReleaseConfig.LOG_OPEN = true;
                    SwitchLogger.setPrintLog(ReleaseConfig.LOG_OPEN);
                    Tip.show(MineAboutActivity.this, "debug log opened");
                }
            }
        });
	}
	
	private void initUid() {
	    mQRCodeImageView = (ImageView) findViewById(R.id.mine_about_qr_code);
        mQRCodeTextView = (TextView) findViewById(R.id.mine_about_qr_code_text);
        TextView textView = (TextView)findViewById(R.id.about_uid);
        final LoginBusiness loginBusiness = LoginBusiness.getInstance();
        // The uid comes from LoginBusiness's current account; the click handler reads it again at
        // tap time instead of reusing the shown text.
        textView.setText("您的ID：" + loginBusiness.getAccount().getUid());
        textView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                GmqUtil.copy(MineAboutActivity.this, loginBusiness.getAccount().getUid());
                Tip.show(MineAboutActivity.this, "复制您的ID成功");
            }
        });
    }

    //userAgreement
	private void initAgreement() {
		TextView ageement = (TextView)findViewById(R.id.use_agreement);
		ageement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MineAboutActivity.this, RegisterAgreeActivity.class);
				startActivity(intent);
			}
		});
	}
	
	private void initBack(){	
		ImageButton back = (ImageButton)findViewById(R.id.return__btn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initVersion() {
		TextView textView = (TextView)findViewById(R.id.about_version);
		// The text is the release label, then the package version name, then the install channel
		// in parentheses.
		textView.setText("正式版  " + ActivityUtil.getCurrentVersionName(MineAboutActivity.this) + "(" + GmqUtil.getInstallChannel(this) + ")");
	}

}
