/*
 * Receives the wheel together with its previous and new current item indices.
 */
package com.obrabex.apps.guimiquan.lib.wheel;

/**
 * Told when the current item of a wheel changes.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
