/*
 * Lists the four quarter-turn orientations, from no rotation to 270 degrees.
 */
package com.obrabex.apps.guimiquan.photooperate.filter.gpuimage;

public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;
}
