/*
 * Compares RetCode messages with the language pack. A known code reads the key "ret_code_" plus
 * its number; a code without such a key gives the generic send-failure text with the code appended
 * in parentheses.
 */
package com.fennovel.app.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every reply's message comes from here; unknown codes still give a readable text. */
@RunWith(RobolectricTestRunner.class)
public class RetCodeTest {

    @Test
    public void codesReadTheLanguagePackAndUnknownCodesFallBack() {
        Context ctx = RuntimeEnvironment.getApplication();
        LanguageUtil pack = LanguageUtil.getInstance();
        // Expected values are read from the same pack, so the test holds whatever language the
        // pack is in.
        assertEquals(pack.getString("ret_code_0"), RetCode.getCodeMsg(ctx, 0));
        assertEquals(pack.getString("ret_code_4005"), RetCode.getCodeMsg(ctx, 4005));
        assertEquals(pack.getString("protocol_send_failure_and_error_code") + " (4711)", RetCode.getCodeMsg(ctx, 4711));
    }
}
