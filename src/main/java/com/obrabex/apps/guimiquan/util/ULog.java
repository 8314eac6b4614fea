/*
 * Sends debug and error messages to SwitchLogger under the single fixed tag "ulex".
 */
package com.obrabex.apps.guimiquan.util;

import com.obrabex.libs.common.util.SwitchLogger;

public class ULog {

	public static void d(String msg){
		SwitchLogger.d("ulex", msg);
	}
	
	public static void e(String msg){
		SwitchLogger.e("ulex", msg);
	}
}
