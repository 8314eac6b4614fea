/*
 * Shows a native ad item through a DtDspStreamView and keeps the rendered ad entity on the bound
 * item, so later binds can reuse it instead of asking for a new render.
 */
package com.obrabex.apps.guimiquan.commonitem.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.elrara.dsp.dtdsp.baseEntity.AbsNativeEntity;
import com.elrara.dsp.dtdsp.render.DspAdViewRenderCallback;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.commonitem.entity.AdvertGdtItemEntity;
import com.obrabex.libs.common.util.SwitchLogger;

public class AdvertDtDspItemView extends BaseItemView<AdvertGdtItemEntity> {

	private DtDspStreamView _dtDspStreamView;
	
	public AdvertDtDspItemView(Activity activity, String from, ViewGroup parent) {
		super(activity, from, parent);
	}
	
	@Override
	public void onClick(View v) {
	}
	

	@Override
	protected void onCreate() {
		setContentView(R.layout.i_main_tag_ad_gdt);
		_dtDspStreamView = (DtDspStreamView)contentView.findViewById(R.id.dtDspStreamView);
	}

	@Override
	protected void setData() {
		SwitchLogger.i("AdvertDtDspItemView", "setData: render gdt");
		// With no stored entity, the stream view is asked to render through a callback. A failed
		// render stores nothing, so the next bind asks again.
		if (itemEntity.getRenderEntity() == null) {
			_dtDspStreamView.render(new DspAdViewRenderCallback<AbsNativeEntity>() {

				@Override
				public void onRenderSucc(final AbsNativeEntity adEntity) {
					// keep the rendered ad so it can be reused next time
					itemEntity.setRenderEntity(adEntity);
				}

				@Override
				public void onRenderFail() {
				}
			});
		}
		else {
			// Reuses the entity stored by an earlier successful render.
			_dtDspStreamView.render(itemEntity.getRenderEntity());
		}

	}

}
