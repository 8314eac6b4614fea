/*
 * Shows an entry screen with two text buttons: one asks FenHongBaoEntranceModel for a cert for the
 * current account and, on success, passes it to FenhongbaoLibFacade and closes this screen; the
 * other just closes it. A loading dialog covers the request and is cancelled in both the success
 * and the error callback.
 */
package com.obrabex.apps.guimiquan.fenHongBao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.libs.common.ui.LoadingDialog;
import com.obrabex.libs.fenhongbao.FenhongbaoLibFacade;

import org.json.JSONObject;

public class FenHongBaoEntranceActivity extends Activity {

	private TextView fhbEntranceTvGoToFhb;
	private TextView fhbEntranceTvGoToGuimiquan;
	
	/**
	 * Starts this screen from the given activity with an explicit intent and no extras.
	 */
	public static void start(Activity activity){
		Intent intent = new Intent();
		intent.setClass(activity, FenHongBaoEntranceActivity.class);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fhb_entrance);
		
		fhbEntranceTvGoToFhb = (TextView) findViewById(R.id.fhb_entrance_tv_goto_fhb);
		fhbEntranceTvGoToFhb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoadingDialog.create(FenHongBaoEntranceActivity.this, "正在加载");
				FenHongBaoEntranceModel.getIdAndCert(FenHongBaoEntranceActivity.this, new FenHongBaoEntranceModel.CallBack() {
					
					@Override
					public void onSuccess(FenHongBaoIdAndCertEntity entity) {
						LoadingDialog.cancel();
						// doParse in FenHongBaoEntranceModel.CallBack returns null when the reply
						// has no data or no auth field; in that case the screen stays open with
						// the dialog already dismissed.
						if(null == entity){
							return;
						}
						String cert = entity.getCert();
						FenhongbaoLibFacade.start(FenHongBaoEntranceActivity.this, cert);
						FenHongBaoEntranceActivity.this.finish();
					}
					
					@Override
					public void onError(int errCode, JSONObject msgObj) {
						LoadingDialog.cancel();
					}
				});
			}
		});
		
		fhbEntranceTvGoToGuimiquan = (TextView) findViewById(R.id.fhb_entrance_tv_goto_guimiquan);
		fhbEntranceTvGoToGuimiquan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FenHongBaoEntranceActivity.this.finish();
			}
		});
	}
}
