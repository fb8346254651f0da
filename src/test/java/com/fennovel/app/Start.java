package com.fennovel.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start (README): `mvn -q test -Dtest=Start [-Daccount=A -Dpassword=P]`. Starts the app against the stand-in
 * server, optionally logs in, prints the screen it rests on and saves a picture of it as target/start.png.
 * Left out of the plain test run (pom).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        AppHost host = AppHost.start();
        try {
            String account = System.getProperty("account");
            if (account != null) {
                // Without -Dpassword the login is tried with an empty password.
                host.login(account, System.getProperty("password", ""));
            }
            System.out.println("== resting on " + host.describe());
            System.out.println("== picture: " + host.screenshot(new File("target/start.png")).getAbsolutePath());
        } finally {
            // Runs even when login or the screenshot throws, so the host is always shut down.
            host.stop();
        }
    }
}
