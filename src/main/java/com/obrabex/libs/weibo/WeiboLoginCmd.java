/*
 * Declares base command types for Weibo login, one for fragments and one for activities; they add
 * nothing to their command bases.
 */
package com.obrabex.libs.weibo;

import android.app.Activity;
import android.app.Fragment;

import com.obrabex.libs.common.invokeDelegation.AbsActivityCmd;
import com.obrabex.libs.common.invokeDelegation.AbsFragmentCmd;

public class WeiboLoginCmd {
    public static abstract class LoginFragmentCmd<T extends Fragment> extends AbsFragmentCmd<T> {}
    
    public static abstract class LoginActivityCmd<T extends Activity> extends AbsActivityCmd<T> {}    
}
