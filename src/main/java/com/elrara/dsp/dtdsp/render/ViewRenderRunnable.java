/*
 * Bridges the timer thread to the UI thread by posting a VisibleRenderTask for the view.
 */
package com.elrara.dsp.dtdsp.render;

/**
 * Called from the refresh timer's thread: moves the re-render onto the view's UI thread, where it
 * runs only while the view is on screen.
 */
class ViewRenderRunnable implements Runnable {
    final AbsAdView view;

    ViewRenderRunnable(AbsAdView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // View.post queues the task on the view's UI thread, so timer ticks never touch the view
        // directly.
        view.post(new VisibleRenderTask(this));
    }
}
