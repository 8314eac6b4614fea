// Stand-in for the XG push SDK's XGPushShowedResult (com.tencent.android.tpush).
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
