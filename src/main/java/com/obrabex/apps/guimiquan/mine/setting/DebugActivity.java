/*
 * Builds its whole screen in code as one TextView. It has one line each for the environment, host,
 * CDN, and talk host with port, read from the config classes' static fields when the activity is
 * created.
 */
package com.obrabex.apps.guimiquan.mine.setting;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.ReleaseConfig;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;

/**
 * Debug page of the settings (shown outside the release environments): which environment the app
 * runs in and the hosts it talks to.
 */
public class DebugActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView infoTxt = new TextView(this);
		infoTxt.setText("env = " + ReleaseConfig.CURR_ENV
				+ "\nhost = " + ServerCfg.HOST
				+ "\ncdn = " + ServerCfg.CDN
				+ "\ntalk = " + ServerCfg.TALK_HOST + ":" + ServerCfg.TALK_PORT);
		// The text is set once in onCreate, so a config change shows only when the activity is
		// created again.
		setContentView(infoTxt);
	}
}
