// Stand-in for the XG push SDK's XGPushClickedResult (com.tencent.android.tpush): a clicked
// notification.
package com.tencent.android.tpush;

public class XGPushClickedResult {
    private String customContent;

    /**
     * Never set in this stub, so always null; the XG SDK returns the clicked notification's custom
     * content.
     */
    public String getCustomContent() {
        return customContent;
    }
}
