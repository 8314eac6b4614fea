// Stand-in for Umeng common SDK's UMLocationListener (com.umeng.commonsdk.location): the result of
// one location request.
package com.umeng.commonsdk.location;

public interface UMLocationListener {
    void onCallback(UMDispatchObject object);
}
