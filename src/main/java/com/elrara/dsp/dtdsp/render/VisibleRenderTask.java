/*
 * Renders the wrapped view's ad again only when that view is currently visible on screen.
 */
package com.elrara.dsp.dtdsp.render;

class VisibleRenderTask implements Runnable {
    final ViewRenderRunnable target;

    VisibleRenderTask(ViewRenderRunnable target) {
        this.target = target;
    }

    @Override
    public void run() {
        if (target.view.isInScreen()) {
            target.view.render();
        }
    }
}
