package com.fennovel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.modules.user.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The start: the app comes up on the login screen, and with a seeded account on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void startsOnLoginThenLogsInToMain() throws Exception {
        host = AppHost.start();
        host.current(LoginActivity.class);
        host.login("demo", "demo123");
        host.current(MainActivity.class);
        // The demo account's device name is visible once the main screen has its data.
        assertTrue(host.describe(), host.texts().contains("Grandpa Joe"));

        // a new process whose first screen reads a text before the splash loads a pack: the cached
        // server pack lacks the key, and the default pack gives it
        for (String name : new String[]{"mLanguageData", "mLanguageDatadefault"}) {
            // The field names must match LanguageUtil's exactly, or getDeclaredField throws
            // NoSuchFieldException. Nulling both static packs is what makes this look like a fresh
            // process.
            Field field = LanguageUtil.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // With both packs gone, "main_home" still has to resolve, and it comes from the default
        // pack.
        assertEquals("Home", LanguageUtil.getInstance().getString("main_home"));
    }
}
