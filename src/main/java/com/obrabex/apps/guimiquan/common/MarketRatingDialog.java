package com.obrabex.apps.guimiquan.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.libs.common.ui.Tip;

public class MarketRatingDialog extends Dialog implements OnClickListener {

	public MarketRatingDialog(Activity activity) {
		super(activity, R.style.dialog_theme_default);
		initViews();
		// With cancelling disabled, the two buttons are the only way to close the dialog.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}
	
	@Override
	public void show() {
		super.show();
		MtaNewCfg.count(getContext(), "v220_pingfen");
	}

	private void initViews() {
		setContentView(R.layout.marketrating_dialog);
		findViewById(R.id.market_rating_rate_tv).setOnClickListener(this);
		findViewById(R.id.market_rating_cancel_tv).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.market_rating_rate_tv:
			MtaNewCfg.count(getContext(), "v220_pingfen_yes");
			// The dialog is closed before the market page is launched.
			cancel();
			marketRating();
			break;
		case R.id.market_rating_cancel_tv:
			MtaNewCfg.count(getContext(), "v220_pingfen_no");
			cancel();	
			break;
		}
	}
	
	private void marketRating() {
		Context context = getContext();
		if (context == null) {
			return;
		}
		try {
			Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Tip.show(context, "暂未安装相关市场应用，不支持评价");	
		}
	}
}
