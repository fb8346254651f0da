/*
 * Opens About from the Me tab of a logged-in demo session and checks the app name, version text
 * and icon, then follows About's add button to the device form. The Me tab is waited on until its
 * log-out button shows before About is tapped.
 */
package com.fennovel.app.modules.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.modules.device.DeviceAddActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** About, from the Me tab: the app's name, version and icon, and its button to add a device. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void showsNameVersionIconAndAddsADevice() throws Exception {
        host = AppHost.start();
        host.login("demo", "demo123");
        MainActivity main = host.current(MainActivity.class);
        main.findViewById(R.id.main_rb_me).performClick();
        // Settles until the Me tab's log-out button is shown, with 1500 as the bound, so the About
        // row is in place before the click.
        host.settle(() -> main.findViewById(R.id.user_button_exit_login).isShown(), 1500);
        main.findViewById(R.id.mine_about_us_layout).performClick();
        host.settle();
        AboutActivity about = host.current(AboutActivity.class);
        // The name must match the app_name string resource exactly.
        assertEquals(about.getString(R.string.app_name), ((TextView) about.findViewById(R.id.app_name)).getText().toString());
        assertEquals("v 1.0.0", ((TextView) about.findViewById(R.id.version_name)).getText().toString());
        assertNotNull(((ImageView) about.findViewById(R.id.app_icon)).getDrawable());

        about.findViewById(R.id.user_button_add_guardian).performClick();
        host.settle();
        DeviceAddActivity add = host.current(DeviceAddActivity.class);
        // The add form opened from About keeps its log-out button hidden.
        assertFalse(add.findViewById(R.id.user_button_exit_login).isShown());
    }
}
