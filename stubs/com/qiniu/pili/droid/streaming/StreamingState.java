// Stand-in for PLDroid streaming's StreamingState (com.qiniu.pili.droid.streaming).
package com.qiniu.pili.droid.streaming;

public enum StreamingState {
    UNKNOWN, PREPARING, READY, CONNECTING, STREAMING, SHUTDOWN, IOERROR, OPEN_CAMERA_FAIL,
    DISCONNECTED, AUDIO_RECORDING_FAIL, CAMERA_SWITCHED, TORCH_INFO, INVALID_STREAMING_URL,
    UNAUTHORIZED_STREAMING_URL
}
