/*
 * Page call that shows the page's text as a toast over the activity.
 */
package com.elrara.dsp.dtdsp.util.h5;

import com.elrara.dsp.dtdsp.util.ToastUtil;

class ToastTask implements Runnable {
    final AllJavaScriptInterface owner;
    final String data;

    ToastTask(AllJavaScriptInterface owner, String data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void run() {
        ToastUtil.showToast(owner._activity, data);
    }
}
