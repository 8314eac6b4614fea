/*
 * Declares the native YUVtoRBGA call; the static block loads its library when the class
 * initializes.
 */
package com.obrabex.apps.guimiquan.photooperate.gpuimage;

public class GPUImageNativeLibrary {
	public static native void YUVtoRBGA(byte[] yuv, int width, int height, int[] out);

	static {
		System.loadLibrary("gpuimage-library");
	}
}
