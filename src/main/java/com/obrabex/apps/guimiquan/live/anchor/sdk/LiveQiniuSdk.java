/*
 * Builds a streaming profile, camera settings and microphone settings once, in the constructor,
 * and hands out those same instances through the getters. The profile holds encoding size,
 * adaptive bitrate, portrait orientation, rate-control mode, send buffering and a custom
 * DnsManager. Callers can change it later, for example by attaching a stream, and hand it back to
 * the streaming manager. The camera settings choose a facing from what the device reports, enable
 * continuous video focus and apply the built-in beauty filter.
 */
package com.obrabex.apps.guimiquan.live.anchor.sdk;

import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.http.DnspodFree;
import com.qiniu.android.dns.local.AndroidDnsServer;
import com.qiniu.android.dns.local.Resolver;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.MicrophoneStreamingSetting;
import com.qiniu.pili.droid.streaming.StreamingProfile;

import java.io.IOException;
import java.net.InetAddress;

public class LiveQiniuSdk {
    private static String TAG = "LiveQiniuSdk";

    private CameraStreamingSetting mCameraStreamingSetting;
    private MicrophoneStreamingSetting mMicrophoneStreamingSetting;
    private StreamingProfile mProfile;

    public LiveQiniuSdk() {
        initConfig();
    }

    /**
     * Runs only from the constructor, so the getters return non-null settings as soon as an
     * instance exists.
     */
    private void initConfig() {
        initStreamingProfile();
        initCameraStreamingSetting();
        initMicrophoneStreamingSetting();
    }

    public CameraStreamingSetting getCameraStreamingSetting() {
        return mCameraStreamingSetting;
    }

    public MicrophoneStreamingSetting getMicrophoneStreamingSetting() {
        return mMicrophoneStreamingSetting;
    }

    public StreamingProfile getProfile() {
        return mProfile;
    }

    private void initMicrophoneStreamingSetting() {
        mMicrophoneStreamingSetting = new MicrophoneStreamingSetting();
        mMicrophoneStreamingSetting.setBluetoothSCOEnabled(false);
    }

    private void initStreamingProfile() {
        mProfile = new StreamingProfile();
        // The encoding size is 720 wide by 1280 high, encoded in portrait, which matches the 16:9
        // preview ratio set on the camera. Because the profile object is shared, later setStream
        // calls on it also carry these settings.
        mProfile.setAdaptiveBitrateEnable(true)
                .setVideoQuality(12)
                .setAudioQuality(20)
                .setPreferredVideoEncodingSize(720, 1280)
                .setEncoderRCMode(StreamingProfile.EncoderRCModes.QUALITY_PRIORITY)
                .setDnsManager(getMyDnsManager())
                .setStreamStatusConfig(new StreamingProfile.StreamStatusConfig(3))
                .setEncodingOrientation(StreamingProfile.ENCODING_ORIENTATION.PORT)
                .setSendingBufferProfile(new StreamingProfile.SendingBufferProfile(0.2f, 0.8f, 3.0f, 20 * 1000));
    }

    private void initCameraStreamingSetting() {
        // The facing is picked before the settings object is built and then stored on it.
        // LiveQiniuSdkManager later reads its ordinal as the starting camera index.
        CameraStreamingSetting.CAMERA_FACING_ID facingId = chooseCameraFacingId();
        mCameraStreamingSetting = new CameraStreamingSetting();
        mCameraStreamingSetting.setCameraId(0)
                .setContinuousFocusModeEnabled(true)
                .setRecordingHint(false)
                .setCameraFacingId(facingId)
                .setBuiltInFaceBeautyEnabled(true) // Using sdk built in face beauty algorithm
                .setResetTouchFocusDelayInMs(3000)
                .setFocusMode("continuous-video")
                .setCameraPrvSizeLevel(CameraStreamingSetting.PREVIEW_SIZE_LEVEL.SMALL)
                .setCameraPrvSizeRatio(CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9)
                .setFaceBeautySetting(new CameraStreamingSetting.FaceBeautySetting(0.6f, 0.8f, 0.4f))
                .setVideoFilter(CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_BEAUTY);
    }

    /**
     * Checks the third facing first, then front. Back is returned as the fallback without checking
     * that it exists.
     */
    private CameraStreamingSetting.CAMERA_FACING_ID chooseCameraFacingId() {
        if (CameraStreamingSetting.hasCameraFacing(CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD)) {
            return CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD;
        } else if (CameraStreamingSetting.hasCameraFacing(CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT)) {
            return CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
        } else {
            return CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
        }
    }

    /**
     * The DnsManager is given three resolvers in array order: the free HTTP DNS resolver, the
     * device's default resolver, and a resolver bound to one fixed server address.
     */
    private static DnsManager getMyDnsManager() {
        DnspodFree pdFree = new DnspodFree();
        IResolver central = AndroidDnsServer.defaultResolver();
        Resolver customized = null;
        // The address is a literal, so getByName only parses it. An IOException is printed and
        // building the DnsManager goes on.
        try {
            customized = new Resolver(InetAddress.getByName("119.29.29.29"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new DnsManager(NetworkInfo.normal, new IResolver[]{pdFree, central, customized});
    }
}
