/*
 * Serializable strategy that is invoked with an activity and a list of strings to act on.
 */
package com.obrabex.apps.guimiquan.photowall;

import android.app.Activity;

import java.io.Serializable;
import java.util.ArrayList;

public interface IPhotoSelectedStrategy extends Serializable{
	public void excute(Activity activity, ArrayList<String> list);
}
