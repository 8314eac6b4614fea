/*
 * Fragment-targeted variant of AbsCmd that adds no code of its own.
 */
package com.obrabex.libs.common.invokeDelegation;

import android.app.Fragment;

public abstract class AbsFragmentCmd<T extends Fragment> extends AbsCmd<T> {

}
