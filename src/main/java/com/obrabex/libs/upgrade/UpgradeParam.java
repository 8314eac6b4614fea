/*
 * Holds the version names and package details the upgrade flow reads. It derives the upgrade type
 * on every call by comparing version strings through compareVersion.
 */
package com.obrabex.libs.upgrade;

/**
 * The installed version against the lowest still supported and the highest available one.
 * Upgrade type: 0 must upgrade (below the lowest), 1 may upgrade (below the highest), -1 latest.
 */
public class UpgradeParam {

	private String _currentVersionName;
	private String _lowestVersionName;
	private String _highestVersionName;
	private String _apkUrl;
	private String _upgradeDetail;

	public UpgradeParam(String currentVersionName, String lowestVersionName, String highestVersionName, String apkUrl,
			String upgradeDetail) {
		_currentVersionName = currentVersionName;
		_lowestVersionName = lowestVersionName;
		_highestVersionName = highestVersionName;
		_apkUrl = apkUrl;
		_upgradeDetail = upgradeDetail;
	}

	public String getCurrentVersionName() {
		return _currentVersionName;
	}

	public String getHighestVersionName() {
		return _highestVersionName;
	}

	public String getUpgradeDetail() {
		return _upgradeDetail;
	}

	String getApkUrl() {
		return _apkUrl;
	}

	public int getUpgradeType() {
		// The lowest version is checked first so a must-upgrade wins: current 1.2 with lowest 1.3
		// and highest 2.0 gives 0.
		if (compareVersion(_currentVersionName, _lowestVersionName) < 0) {
			return 0;
		}
		if (compareVersion(_currentVersionName, _highestVersionName) < 0) {
			return 1;
		}
		return -1;
	}

	/** Compares dotted versions part by part as numbers ("1.10" after "1.9"); a missing version counts as lowest. */
	static int compareVersion(String a, String b) {
		if (a == null || b == null) {
			// A null version is lower than any non-null one, and two nulls are equal.
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		String[] pa = a.trim().split("\\.");
		String[] pb = b.trim().split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			// The side with fewer parts is padded with 0, so "1.2" equals "1.2.0".
			long na = i < pa.length ? number(pa[i]) : 0;
			long nb = i < pb.length ? number(pb[i]) : 0;
			if (na != nb) {
				return na < nb ? -1 : 1;
			}
		}
		return 0;
	}

	private static long number(String part) {
		// Keeps only the leading digits of a part: "3beta" gives 3, and "rc1" gives 0 because
		// nothing precedes its first non-digit.
		String digits = part.replaceAll("\\D.*$", "");
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}
}
