/*
 * A GmsDetailPojo that also carries a GdtRenderEntity. getGdtEntity reads it from the GdtModel
 * singleton on the first call, caches it, and returns that same object on later calls.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import com.obrabex.apps.guimiquan.common.gdt.GdtModel;
import com.obrabex.apps.guimiquan.common.gdt.GdtRenderEntity;

public class GmsDetailGdtPojo extends GmsDetailPojo {

	private static final long serialVersionUID = 1L;
	
	public GmsDetailGdtPojo(String pid, String message, String dateLine) {
		super(pid, message, dateLine);
	}
	
	private GdtRenderEntity _rendEntity;
	
	public GdtRenderEntity getGdtEntity() {
		if (null == _rendEntity) {
			_rendEntity = GdtModel.getInstance().getGdtData();
		}
		return _rendEntity;
	}
	
}
