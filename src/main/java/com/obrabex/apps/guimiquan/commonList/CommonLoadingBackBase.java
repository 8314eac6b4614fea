/*
 * Abstract callbacks that a list screen drives as its data loads, each implemented by a subclass
 * that owns the state view returned by getView.
 */
package com.obrabex.apps.guimiquan.commonList;

import android.app.Activity;
import android.view.View;

import java.util.List;

/**
 * The page shown over a list while its data loads: before loading, loading, loaded (empty or not),
 * failed. Subclasses give the view and its states.
 */
public abstract class CommonLoadingBackBase {

	protected Activity activity;

	public CommonLoadingBackBase(Activity activity) {
		this.activity = activity;
	}

	public abstract void beforeLoading();

	public abstract void onLoading();

	/**
	 * Receives the loaded list, so a subclass can tell an empty result from a filled one.
	 */
	public abstract void onLoadingSuccess(List<?> dataList);

	public abstract void onLoadingFailed();

	public abstract View getView();

	public abstract void hideSelf();
}
