/*
 * Banner ad entity whose exposure and click callbacks do nothing until a subclass overrides them.
 */
package com.elrara.dsp.dtdsp.baseEntity;

import android.view.View;

public class BannerEntity extends AbsAdEntity {
    @Override
    public void onExposured(View view) {

    }

    @Override
    public void onClick(View view) {

    }
}
