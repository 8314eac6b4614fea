package com.elrara.dsp.dtdsp.config;

import com.elrara.dsp.dtdsp.util.Logger;

/**
 * Listener for requests sent by NetworkReceiver. Success unregisters the receiver. Failure does
 * nothing, so the receiver stays registered and tries again on the next connectivity broadcast.
 */
class UnregisterCallback implements ConfigListener {
    final NetworkReceiver receiver;

    UnregisterCallback(NetworkReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onFailure() {

    }

    @Override
    public void onSuccess() {
        Logger.i("DspAdConfigCenter", "onSucc, unregisterReceiver");
        try {
            receiver.appContext.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
