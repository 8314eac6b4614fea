/*
 * Serializable action that QQEntranceActivity gets from its intent, starts when created and passes
 * its activity results to.
 */
package com.obrabex.libs.qq;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;

public abstract class AbsQQActionStragegy implements Serializable {
    public abstract void start(Activity activity);
    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
