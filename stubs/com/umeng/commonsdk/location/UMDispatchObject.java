// Stand-in for Umeng common SDK's UMDispatchObject (com.umeng.commonsdk.location): a status (0 done,
// -1 failed) and the result object.
package com.umeng.commonsdk.location;

public class UMDispatchObject {
    private int status;
    private Object object;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
