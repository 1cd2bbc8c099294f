/*
 * Checks which strings Utils.matchPhone accepts: eleven digits starting 13 or 19 pass, while a 12
 * start, ten or twelve digits, a letter, an empty string or null fail.
 */
package com.lorvara.android.zface.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void matchPhoneTakesOnlyMainlandMobileNumbers() {
		assertTrue(Utils.matchPhone("13800138000"));
		assertTrue(Utils.matchPhone("19912345678"));
		assertFalse(Utils.matchPhone("12800138000"));
		assertFalse(Utils.matchPhone("1380013800"));
		assertFalse(Utils.matchPhone("138001380001"));
		assertFalse(Utils.matchPhone("1380013800a"));
		assertFalse(Utils.matchPhone(""));
		// null gives false rather than throwing.
		assertFalse(Utils.matchPhone(null));
	}
}
