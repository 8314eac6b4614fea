/*
 * Loads the native gpuimage-library when the class initialises and exposes its YUV to RGBA
 * conversion, which writes into a caller-supplied int array.
 */
package com.obrabex.apps.guimiquan.photooperate.filter.gpuimage;

public class GPUImageNativeLibrary
{
    static {
        System.loadLibrary("gpuimage-library");
    }
    
    public static native void YUVtoRBGA(byte[] yuv, int width, int height, int[] out);
}
