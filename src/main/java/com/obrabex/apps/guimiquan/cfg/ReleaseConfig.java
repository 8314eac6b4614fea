/*
 * Global build switches read by server setup and by logging at startup.
 */
package com.obrabex.apps.guimiquan.cfg;

/**
 * Build settings: which server environment the app talks to and whether logs are printed.
 */
public class ReleaseConfig {

	/**
	 * Server environment: 0 release, 1, 2, 3 and 5 the test environments, 4 a custom host kept in
	 * the preferences (see ServerCfg.updateHost).
	 */
	public static int CURR_ENV = 0;

	/**
	 * Read once by GmqApplication at startup, so changing it later does not toggle logging already
	 * set up.
	 */
	public static boolean LOG_OPEN = false;
}
