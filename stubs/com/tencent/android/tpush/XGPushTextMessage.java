// Stand-in for the XG push SDK's XGPushTextMessage (com.tencent.android.tpush): a pushed text message.
package com.tencent.android.tpush;

public class XGPushTextMessage {
    private String content;

    XGPushTextMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
