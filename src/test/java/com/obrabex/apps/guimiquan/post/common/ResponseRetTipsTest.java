/*
 * Checks ResponseRetTips.resRet, which turns a ret code given as a string into a message from the
 * app's resources. Every listed code yields non-empty text, unlisted numbers share one fallback,
 * and empty or non-numeric input yields an empty string.
 */
package com.obrabex.apps.guimiquan.post.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResponseRetTipsTest {

    @Test
    public void everyListedRetHasItsOwnTextAndOthersTheDefault() {
        Context context = RuntimeEnvironment.getApplication();
        // Each listed code has its own text; 24 and 32 must give the same one, and the text for 17
        // must contain the number itself.
        int[] listed = {2, 17, 19, 24, 25, 27, 28, 29, 30, 32, 33, 36, 44, 45, 46, 47, 63, 64, 65, 69, 71, 75, 79, 80, 81, 82};
        for (int ret : listed) {
            assertFalse("ret " + ret, ResponseRetTips.resRet(context, String.valueOf(ret)).isEmpty());
        }
        assertEquals(ResponseRetTips.resRet(context, "24"), ResponseRetTips.resRet(context, "32"));
        assertTrue(ResponseRetTips.resRet(context, "17").contains("17"));
        // 1 is not listed, so its text is the fallback that 999 must also return.
        String fallback = ResponseRetTips.resRet(context, "1");
        assertFalse(fallback.isEmpty());
        assertEquals(fallback, ResponseRetTips.resRet(context, "999"));
        assertEquals("", ResponseRetTips.resRet(context, ""));
        assertEquals("", ResponseRetTips.resRet(context, "x"));
    }
}
