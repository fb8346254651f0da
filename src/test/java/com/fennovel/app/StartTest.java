package com.fennovel.app;

import static org.junit.Assert.assertTrue;

import com.fennovel.app.modules.user.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        assertTrue(host.describe(), host.texts().contains("Grandpa Joe"));
    }
}
