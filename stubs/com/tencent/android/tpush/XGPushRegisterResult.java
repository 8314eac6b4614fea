// Stand-in for the XG push SDK's XGPushRegisterResult (com.tencent.android.tpush).
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
