/*
 * Empty abstract login command bases for activity and fragment targets, adding nothing to
 * AbsActivityCmd and AbsFragmentCmd.
 */
package com.obrabex.libs.qq;

import android.app.Activity;
import android.app.Fragment;

import com.obrabex.libs.common.invokeDelegation.AbsActivityCmd;
import com.obrabex.libs.common.invokeDelegation.AbsFragmentCmd;

public class QQLoginCmd {
    
    public static abstract class LoginActivityCmd<T extends Activity> extends AbsActivityCmd<T> {
        
    }
    
    public static abstract class LoginFragmentCmd<T extends Fragment> extends AbsFragmentCmd<T> {
        
    }
}
