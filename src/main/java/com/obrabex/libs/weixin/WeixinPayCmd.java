/*
 * Declares fragment and activity command bases for payment; they add no members beyond their base
 * classes.
 */
package com.obrabex.libs.weixin;

import android.app.Activity;
import android.app.Fragment;

import com.obrabex.libs.common.invokeDelegation.AbsActivityCmd;
import com.obrabex.libs.common.invokeDelegation.AbsFragmentCmd;

public class WeixinPayCmd {

    public static abstract class PayFragmentCmd<T extends Fragment> extends AbsFragmentCmd<T> {

    }

    public static abstract class PayActivityCmd<T extends Activity> extends AbsActivityCmd<T> {

    }
}
