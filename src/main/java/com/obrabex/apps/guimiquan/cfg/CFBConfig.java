/*
 * Fixed H5 page URL built from the REST host.
 */
package com.obrabex.apps.guimiquan.cfg;

/**
 * The page the cfb screen opens, on the app's own host.
 */
public class CFBConfig {

	/**
	 * Built once when the class loads. A later change to ServerCfg.HOST does not update it.
	 */
	public static final String URL = ServerCfg.HOST + "/static/h5/cfb.html";
}
