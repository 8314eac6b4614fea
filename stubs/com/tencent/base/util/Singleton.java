// Stand-in for the WNS base library's com.tencent.base.util.Singleton: a lazily created single instance.
package com.tencent.base.util;

public abstract class Singleton<T> {

    private volatile T instance;

    protected abstract T create();

    public final T get() {
        if (instance == null) {
            synchronized (this) {
                if (instance == null) {
                    instance = create();
                }
            }
        }
        return instance;
    }
}
