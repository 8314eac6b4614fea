/*
 * Adds itself as a fragment to the given Activity and sets onAction to run once attached. Since
 * the commit runs later, onAction sees getActivity set.
 */
package com.obrabex.libs.common.invokeDelegation;

import android.app.Activity;

public abstract class AbsActivityCmd<T extends Activity> extends AbsCmd<T> {
    public void action(T activity) {
        activity.getFragmentManager().beginTransaction()
                .add(this, getClass().getName())
                .commitAllowingStateLoss();
        runOnAttach(new Runnable() {
            @Override
            public void run() {
                onAction();
            }
        });
    }

    @Override
    protected final T getTarget() {
        return (T) getActivity();
    }

    protected abstract void onAction();
}
