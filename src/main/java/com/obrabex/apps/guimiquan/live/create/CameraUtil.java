/*
 * Opens a device camera on a background thread, sets continuous video focus and a screen-sized
 * preview, hands the camera to a CameraTextureView and rotates its display to match the activity.
 * startCamera starts the worker, which holds the object lock while opening. destroyCamera takes
 * the same lock, so a release never overlaps an open in progress. The _stopped flag lets a destroy
 * that gets the lock first cancel a pending start.
 */
package com.obrabex.apps.guimiquan.live.create;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.Surface;

import com.obrabex.apps.guimiquan.video.CameraTextureView;
import com.obrabex.libs.common.util.DeviceInfo;

class CameraUtil {
    
    private CameraTextureView _cameraTextureView;
    private Camera _camera;
    /**
     * Cleared by startCamera on the caller's thread and read by the worker thread, so it is
     * volatile.
     */
    private volatile boolean _stopped;
    
    public CameraUtil(CameraTextureView cameraTextureView) {
        _cameraTextureView = cameraTextureView;
    }
    /**
     * Returns at once, and the caller is never told whether the open succeeded.
     */
    public void startCamera() {
        _stopped = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                start();
            }
        }).start();
    }
    
    /**
     * Returns false when stopped or when the device has no camera feature. It returns true without
     * reopening when a camera is already held, and otherwise opens camera 0.
     */
    private synchronized boolean start() {
        if(_stopped) {
            return false;
        }
        if(!_cameraTextureView.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return false;
        }
        if(_camera != null) {
            return true;
        }
        return startCamera(0);        
    }
    
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private boolean startCamera(int cameraId) {
        
        int cameraCount = Camera.getNumberOfCameras();
        // Clamps the id into range. With one camera, id 3 becomes 0. With no cameras it becomes -1
        // and then 0, so open is still tried and its failure is caught.
        if(cameraCount <= cameraId) {
            cameraId = cameraCount - 1;
        }
        if(cameraId < 0) {
            cameraId = 0;
        }

        try {
            _camera = Camera.open(cameraId);
        }
        catch(Exception e) {
            return false;
        }
        if(_camera == null) {
            return false;
        }
        
        try {
            Camera.Parameters params = _camera.getParameters();
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            // Screen height is passed as the preview width and screen width as the height. If the
            // device rejects them, the error is printed and the camera starts anyway.
            params.setPreviewSize(DeviceInfo.getScreenHeight(_cameraTextureView.getContext()), DeviceInfo.getScreenWidth(_cameraTextureView.getContext()));
            _camera.setParameters(params);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        
        _cameraTextureView.start(_camera);
        
        // The texture view's context must be an Activity.
        setCameraDisplayOrientation((Activity)_cameraTextureView.getContext(), cameraId, _camera);
        return true;
    }
    /**
     * Unknown rotations leave 0 degrees. A back camera with orientation 90 at rotation 90 gives
     * (90-90+360)%360 = 0. A front camera with orientation 270 at rotation 0 gives 270, then the
     * mirror step gives (360-270)%360 = 90.
     */
    @SuppressLint("NewApi")
    private static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0 :
                degrees = 0;
                break;
            case Surface.ROTATION_90 :
                degrees = 90;
                break;
            case Surface.ROTATION_180 :
                degrees = 180;
                break;
            case Surface.ROTATION_270 :
                degrees = 270;
                break;
        }

        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        }
        else { // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }
    /**
     * Sets stopped before releasing, so a queued start that gets the lock later opens nothing. It
     * does nothing when no camera is held.
     */
    public synchronized void destroyCamera() {
        _stopped = true;
        if(_camera != null) {
            _camera.release();
            _camera = null;
        }
    }
}
