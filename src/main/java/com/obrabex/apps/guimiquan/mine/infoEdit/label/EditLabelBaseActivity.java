/*
 * Base class for label-editing screens that switches one page-tips view between loading, error and
 * content states. A subclass calls initDataTipsView with its root view, then calls showLoading,
 * showError or showData as its fetch in getData progresses. The error view's action calls getData
 * again to retry.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit.label;

import android.view.View;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;

public abstract class EditLabelBaseActivity extends BaseActivity {
	
	private PageDataTipsViewBusiness dataTipsBusiness;
	
	/**
	 * Set to true by showData and never reset in this class.
	 */
	protected boolean isDataShowed;
	
	protected void initDataTipsView(View rootView){
		try {
			dataTipsBusiness = new PageDataTipsViewBusiness(rootView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Tapping the error view's action retries by calling getData.
		dataTipsBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
			
			@Override
			public void onAction() {
				getData();
			}
		});
	}
	
	protected void showLoading() {
		if (null == dataTipsBusiness) {
			return;
		}
		dataTipsBusiness.showLoading();
	}
	
	/**
	 * The network-error toast is shown even when no tips view has been set up.
	 */
	protected void showError() {
		GmqTip.show(this, R.string.network_error);
		if (null == dataTipsBusiness) {
			return;
		}
		dataTipsBusiness.showError();
	}
	
	protected void showData() {
		isDataShowed = true;
		if (null == dataTipsBusiness) {
			return;
		}
		dataTipsBusiness.hide();
	}
	
	protected abstract void getData();
}
