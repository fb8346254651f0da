/*
 * Reads every setting from SharedPre with nothing stored and expects empty strings and false
 * flags. It also checks that saving a null password still reads back as an empty string.
 */
package com.fennovel.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Screens call equals()/trim() on these values straight away and rely on the defaults. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SharedPreTest {

    @Test
    public void unsetValuesAreEmptyAndFalse() {
        SharedPre sp = SharedPre.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("", sp.getAccount());
        assertEquals("", sp.getUserPswd());
        assertEquals("", sp.getRememberPwd());
        assertEquals("", sp.getDefDeviceIMEI());
        assertEquals("", sp.getLanguage());
        assertFalse(sp.getAutoLogin());
        assertFalse(sp.getAppstatus());
        // A null saved here must not come back as null, since callers use the value straight away.
        sp.saveUserPswd(null);
        assertEquals("", sp.getUserPswd());
    }
}
