/*
 * Unsubscribes a view from its renderer when the view leaves the window, so notifications stop
 * reaching it.
 */
package com.elrara.dsp.dtdsp.render;

final class ViewDetachListener implements DetachCallback {
    final AdRenderer model;
    final AbsAdView view;

    ViewDetachListener(AdRenderer model, AbsAdView view) {
        this.model = model;
        this.view = view;
    }

    @Override
    public void onDetached() {
        model.deleteObserver(view);
    }
}
