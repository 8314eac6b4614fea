/*
 * Watches the proximity and linear-acceleration sensors between start and cancel. Each proximity
 * reading reports either onStethoscope or onMedia to its callback. Acceleration readings only set
 * a flag, which is true while the current magnitude is at least 0.6 above the lowest magnitude
 * seen since start. A near proximity reading while the flag is set gives onStethoscope; every
 * other proximity reading gives onMedia. MediaPlayerLogic creates one instance and starts it with
 * playback.
 */
package com.obrabex.apps.guimiquan.talk.logic;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.obrabex.libs.common.util.SwitchLogger;

/*
 * 根据接近传感器与线性加速度传感器判断是否切换到听筒播放
 */

class StethoscopeLogic implements SensorEventListener {
    
    private SensorManager mSensorManager;
    private Sensor mProximitySensor;
    private Sensor mAccelerometerSensor;
    /**
     * Guards registration so repeated start or cancel calls do not register or unregister twice.
     */
    private boolean mIsStart = false;
    /**
     * Not reset by start or cancel, so the value from an earlier session holds until the first
     * acceleration event arrives.
     */
    private boolean mIsAccelerate = false;
    private Context mContext = null;
    private Callback mCallback = null;
    /**
     * Lowest acceleration magnitude seen since start; -1 means no baseline yet. It is reset on
     * both start and cancel.
     */
    private double mFirstA = -1;
    
    public StethoscopeLogic(Context context, Callback callback) {
        mContext = context;
        mCallback = callback;
        mSensorManager = (SensorManager) mContext
                .getSystemService(Context.SENSOR_SERVICE);
        
        // getDefaultSensor may return null on devices without the sensor; start and cancel skip
        // any sensor that is null.
        mProximitySensor = mSensorManager
                .getDefaultSensor(Sensor.TYPE_PROXIMITY);
        mAccelerometerSensor = mSensorManager
                .getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);

    }
    
    /**
     * Clears the acceleration baseline before registering, so each session measures from its own
     * lowest reading.
     */
    public void start() {
        if (mIsStart)
            return;
        
        mFirstA = -1;
        mIsStart = true;
        if (null == mProximitySensor) {
            logMsg("onStart proximity sensor null");
        } else {
            mSensorManager.registerListener(this, mProximitySensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (null == mAccelerometerSensor) {
            logMsg("onStart acclerate sensor null");
            //设为true，让模式可任意切换（手机没有该传感器，为了遵循系统兼容性，只是用接近传感器在模式间转换）
            mIsAccelerate = true;
        } else {
            mSensorManager.registerListener(this, mAccelerometerSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }
    
    public void cancel() {
        if (!mIsStart)
            return;
        
        mIsStart = false;
        mFirstA = -1;
        if (null == mProximitySensor) {
            logMsg("onStop proximity sensor null");
        } else {
            mSensorManager.unregisterListener(this, mProximitySensor);
        }
        if (null == mAccelerometerSensor) {
            logMsg("onStop accelerate sensor null");
        } else {
            mSensorManager.unregisterListener(this, mAccelerometerSensor);
        }
        
    }
    
    
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events can still arrive after cancel, so they are dropped while the logic is stopped.
        if (!mIsStart) {
            String msg = "onSensorChanged with mIsStart false";
            logMsg(msg);
            return;
        }
        logMsg("onSensorChanged event sensor:"+event.sensor.toString());
        int type = event.sensor.getType();
        switch (type) {
        case Sensor.TYPE_LINEAR_ACCELERATION:
            excuteAccelerometerEvent(event);
            break;
        case Sensor.TYPE_PROXIMITY:
            excuteProximityEvent(event);
            break;
        default:
            break;
        }
    }

    /**
     * Takes the vector magnitude, and the baseline only moves down. For example, readings 0.2 then
     * 1.0 give baseline 0.2 and a difference of 0.8, which sets the flag; a next reading of 0.5
     * differs by 0.3, which clears it.
     */
    private void excuteAccelerometerEvent(SensorEvent event) {
        float[] values = event.values;
        double acceleration = Math.sqrt(values[0] * values[0] + values[1] * values[1]
            + values[2] * values[2]);
        if (mFirstA < 0 || acceleration < mFirstA) {
            mFirstA = acceleration;
        }
        
        double threshHold = 0.6;
        if (Math.abs(acceleration - mFirstA) >= threshHold) {
            mIsAccelerate = true;
        } else {
            mIsAccelerate = false;
        }
    }

    private void excuteProximityEvent(SensorEvent event) {
        Sensor sensor = event.sensor;
        float[] values = event.values;
        // A reading at or above the sensor's maximum range counts as far. For example, with a
        // range of 5.0, a reading of 0.0 plus the flag gives onStethoscope, while 5.0 gives
        // onMedia.
        if (mIsAccelerate && !(values[0] >= sensor.getMaximumRange())) {
            if (null != mCallback) {
                mCallback.onStethoscope();
            }
        }else{
            if (null != mCallback) {
                mCallback.onMedia();
            }
        }
    }
    
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        logMsg("onAccuracyChanged");
    }
    
    @Override
    public void finalize() {
        // Calls cancel, which returns at once if the listeners were already unregistered.
        cancel();
        try {
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    public interface Callback {
        void onStethoscope();
        void onMedia();
    }
    
    private void logMsg(Object... objects) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < objects.length; i++) {
            sb.append(objects[i].toString());
            sb.append(",");
        }
        
        SwitchLogger.d("StethoscopeLogic", sb.toString());
    }
}
