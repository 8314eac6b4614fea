/*
 * Runs one-time migration work, per feature flag, when the app's versionCode changes. upgrade
 * compares the installed versionCode with the last version recorded for that flag in the private
 * preferences file "pre_version_upgrade_helper", stored under the flag plus "_old_version". It
 * records the current version only when the callback reports success.
 */
package com.obrabex.apps.guimiquan.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

public class VersionUpgradeManager {
	
	public interface Callback {
		/**
		 * @return 返回false则旧版本号不变,下次再调用时依然回调onUpgrade(); true则下次不再调用
		 */
		public boolean onUpgrade(int oldVersion, int curVersion);	
	}
	
	private Context _context;
	
	private static VersionUpgradeManager _manager;
	
	public static synchronized VersionUpgradeManager getInstance(Context context) {
		if(_manager == null) {
			_manager = new VersionUpgradeManager(context);
		}
		return _manager;
	}
	
	private VersionUpgradeManager(Context context) {
		_context = context;
	}
	
	/**
	 * The callback runs on every call, even when both versions match, so it must compare them
	 * itself. For example, stored 12 and installed 15 give onUpgrade(12, 15); returning true
	 * stores 15, and the next call sees onUpgrade(15, 15). On first use the old version is 0.
	 */
	public final boolean upgrade(String flag, Callback upgradeCallback) {
		int curVersion = getCurrentVersion();
		int oldVersion = getOldVersion(flag, 0);
		if(!upgradeCallback.onUpgrade(oldVersion, curVersion)) {
			return false;
		}
		
		updateOldVersion(flag);
		return true;
	}
	
	private int getCurrentVersion() {
		PackageManager packageManager = _context.getPackageManager();
		int curVersion = 0;
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(_context.getPackageName(), 0);
			// If the package lookup fails, the version stays 0.
			curVersion = packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return curVersion;
	}
	
	private int getOldVersion(String flag, int defaultVersion) {
		SharedPreferences preference = getHelperSharePreferences();
		return preference.getInt(getOldPreFlag(flag), defaultVersion);
	}
	
	private void updateOldVersion(String flag) {
		int curVersion = getCurrentVersion();
		SharedPreferences preference = getHelperSharePreferences();
		preference.edit().putInt(getOldPreFlag(flag), curVersion).commit();
	}
	
	private String getOldPreFlag(String flag) {
		return flag + "_old_version";
	}

	protected SharedPreferences getHelperSharePreferences() {
		String preferceName = "pre_version_upgrade_helper";
		return _context.getSharedPreferences(preferceName, Context.MODE_PRIVATE);
	}
}
