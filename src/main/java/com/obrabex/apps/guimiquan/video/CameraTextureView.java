/*
 * A TextureView that receives an opened camera and makes it draw its preview into this view's
 * surface texture.
 */
package com.obrabex.apps.guimiquan.video;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.TextureView;

import com.obrabex.libs.common.util.SwitchLogger;

import java.io.IOException;

/**
 * Shows a camera's preview on this view's surface texture; start is called once the surface is
 * available and the camera is opened and set up.
 */
public class CameraTextureView extends TextureView {

    private static final String TAG = CameraTextureView.class.getSimpleName();

    public CameraTextureView(Context context) {
        super(context);
    }

    public CameraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start(Camera camera) {
        try {
            // getSurfaceTexture is only set once the surface is available, so start has to come
            // after onSurfaceTextureAvailable. If attaching fails, it is logged and the preview is
            // not started.
            camera.setPreviewTexture(getSurfaceTexture());
            camera.startPreview();
        } catch (IOException e) {
            SwitchLogger.e(TAG, "start preview failed: " + e.getMessage());
        }
    }
}
