/*
 * Abstract ad that renderers hand the host view to when the ad is shown and when it is clicked.
 */
package com.elrara.dsp.dtdsp.baseEntity;

import android.view.View;

/**
 * One ad as the renderers see it: the host view reports when the ad is shown and when it is
 * clicked.
 */
public abstract class AbsAdEntity {

    public abstract void onExposured(View view);

    public abstract void onClick(View view);
}
