/*
 * Base fragment for commands. It holds one Runnable that runs on the next attach and is then
 * dropped. On an activity result it removes itself and passes the result to onResult, along with
 * the target from getTarget.
 */
package com.obrabex.libs.common.invokeDelegation;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

public abstract class AbsCmd<T> extends Fragment {
    private Runnable _runnable;

    protected void runOnAttach(Runnable runnable) {
        _runnable = runnable;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (_runnable != null) {
            _runnable.run();
            _runnable = null;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The command takes itself out before handling the result, so it handles one result.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        onResult(getTarget(), requestCode, resultCode, data);
    }

    protected abstract void onResult(T target, int requestCode, int resultCode, Intent data);

    protected abstract T getTarget();
}
