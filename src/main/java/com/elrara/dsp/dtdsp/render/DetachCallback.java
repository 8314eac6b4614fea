/*
 * Callback through which an ad view reports that it left its window.
 */
package com.elrara.dsp.dtdsp.render;

/**
 * Told when an ad view leaves its window.
 */
public interface DetachCallback {
    void onDetached();
}
