/*
 * Checks that getUpgradeType compares dotted versions number by number, so 3.9.9 is below 3.10.0.
 * Below the lowest gives 0, from the lowest up to below the highest gives 1, and at or above the
 * highest gives -1.
 */
package com.obrabex.libs.upgrade;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UpgradeParamTest {

	private static int type(String current, String lowest, String highest) {
		return new UpgradeParam(current, lowest, highest, "http://127.0.0.1/a.apk", "").getUpgradeType();
	}

	@Test
	public void upgradeTypeComparesVersionsPartByPart() {
		assertEquals(0, type("3.9.9", "3.10.0", "4.0"));
		assertEquals(1, type("3.10.0", "3.10", "3.10.1"));
		assertEquals(-1, type("3.10.1", "3.0", "3.10.1"));
		assertEquals(-1, type("3.10", "3.9", "3.9.9"));
	}
}
