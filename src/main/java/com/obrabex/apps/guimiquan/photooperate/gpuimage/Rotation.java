/*
 * Four orientations in quarter-turn steps, NORMAL through ROTATION_270.
 */
package com.obrabex.apps.guimiquan.photooperate.gpuimage;

public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;
}
