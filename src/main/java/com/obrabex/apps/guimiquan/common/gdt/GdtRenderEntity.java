/*
 * Wraps an SDK ad and forwards every getter and event straight to it, so the ad rows depend on
 * this type rather than on the SDK's.
 */
package com.obrabex.apps.guimiquan.common.gdt;

import android.view.View;

import com.elrara.dsp.dtdsp.baseEntity.AbsNativeEntity;

/**
 * One GDT native ad as the app's GDT rows show it; exposure and clicks go back to the ad.
 */
public class GdtRenderEntity {
	private final AbsNativeEntity _ad;

	/**
	 * No null check: GdtModel passes only non-null ads, and any other caller must do the same or
	 * every method throws NullPointerException.
	 */
	public GdtRenderEntity(AbsNativeEntity ad) {
		_ad = ad;
	}

	public String getIcon() {
		return _ad.getIcon();
	}

	public String getPic() {
		return _ad.getPic();
	}

	public String getTitle() {
		return _ad.getTitle();
	}

	public String getDesc() {
		return _ad.getDesc();
	}

	/**
	 * Milliseconds.
	 */
	public long getCreateTime() {
		return _ad.getCreateTime();
	}

	public long getDownLoadNum() {
		return _ad.getDownloadNum();
	}

	public void onExposured(View view) {
		_ad.onExposured(view);
	}

	public void onClick(View view) {
		_ad.onClick(view);
	}
}
