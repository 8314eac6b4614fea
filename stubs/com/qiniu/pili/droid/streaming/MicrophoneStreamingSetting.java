// Stand-in for PLDroid streaming's MicrophoneStreamingSetting (com.qiniu.pili.droid.streaming).
package com.qiniu.pili.droid.streaming;

public class MicrophoneStreamingSetting {
    private boolean bluetoothSCOEnabled;

    public MicrophoneStreamingSetting setBluetoothSCOEnabled(boolean enabled) {
        bluetoothSCOEnabled = enabled;
        return this;
    }
}
