/*
 * A subclass builds its views in initContentView, which runs inside this constructor before the
 * subclass's own constructor body and field initialisers. It must therefore not rely on fields
 * those set. render is then called once per ad to show it.
 */
package com.obrabex.apps.guimiquan.common.gdt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Base row for one GDT native ad. Subclasses inflate their content in initContentView and fill it
 * in onRender; the base reports the exposure on each render and sends clicks on the row to the ad.
 * A null entity hides the row.
 */
public abstract class GdtBaseView extends RelativeLayout {

	public GdtBaseView(Context context) {
		super(context);
		initContentView();
	}

	protected abstract void initContentView();

	protected abstract void onRender(GdtRenderEntity entity);

	protected View setContentView(int layoutId) {
		View view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
		// Inflated with this view as parent but attachToRoot false, so the layout's root gets
		// RelativeLayout layout params; it is then added explicitly.
		addView(view);
		return view;
	}

	public void render(final GdtRenderEntity entity) {
		if (entity == null) {
			setVisibility(View.GONE);
			return;
		}
		setVisibility(View.VISIBLE);
		onRender(entity);
		// Every render reports an exposure, so rendering the same ad twice reports it twice; the
		// click listener is replaced each time so clicks reach the latest entity.
		entity.onExposured(this);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				entity.onClick(v);
			}
		});
	}
}
