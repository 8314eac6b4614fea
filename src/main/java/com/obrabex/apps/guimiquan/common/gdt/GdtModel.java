/*
 * A lazily created, lock-guarded singleton with no fields of its own; each getGdtData call asks
 * the SDK factory for an ad and wraps it.
 */
package com.obrabex.apps.guimiquan.common.gdt;

import com.elrara.dsp.dtdsp.baseEntity.AbsNativeEntity;
import com.elrara.dsp.dtdsp.gdt.GdtNativeFactory;
import com.obrabex.apps.guimiquan.GmqApplication;

/**
 * Hands out GDT native ads from the ad SDK's GDT cache.
 */
public class GdtModel {
	private static GdtModel _instance;

	public static synchronized GdtModel getInstance() {
		if (_instance == null) {
			_instance = new GdtModel();
		}
		return _instance;
	}

	/**
	 * Null while no ad is cached; the cache then starts a load.
	 */
	public GdtRenderEntity getGdtData() {
		AbsNativeEntity ad = GdtNativeFactory.getInstance(GmqApplication.applicationContext).obtainEntity(0);
		if (ad == null) {
			return null;
		}
		// A new wrapper per call, so two calls never share one, even for the same ad.
		return new GdtRenderEntity(ad);
	}
}
