/*
 * Drives the login screen through the app host: a good login lands on the main screen and records
 * the account's node as the API host, and bad input stays on login with a toast. Two tests stop
 * the host and start a new one to check what the remembered-password box leaves for the next
 * start: either a direct way in from the splash screen, or a login page filled in again. The last
 * test taps the icon 30 times to open the host switch and checks what picking the test host
 * stores.
 */
package com.fennovel.app.modules.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.SPUtil;
import com.fennovel.app.modules.device.SetPasswordActivity;
import com.fennovel.app.utils.Constant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Log in (two steps: the account's node, then the login on it), auto-login from the splash screen, the host switch. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void logsInOnTheAccountsNodeAndKeepsIt() throws Exception {
        host = AppHost.start();
        host.login("demo", "demo123");
        host.current(MainActivity.class);
        // After the two-step login the session's user is the demo account.
        assertEquals("demo", GlobalData.getUser().account);
        // The API host becomes the user's node plus a trailing slash, and the same text is kept
        // under "node" in SPUtil, so a later start uses it.
        assertEquals(GlobalData.getUser().nodeUrl + "/", Constant.API_HOST);
        assertEquals(Constant.API_HOST, new SPUtil(host.app).getString("node", ""));
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreToldAndStayOnLogin() throws Exception {
        host = AppHost.start();
        // The checks come in this order: empty account, empty password, then a wrong password,
        // each with its own toast.
        host.login("", "demo123");
        assertEquals("The account cannot be empty", ShadowToast.getTextOfLatestToast());
        host.login("demo", "");
        assertEquals("The password cannot be empty", ShadowToast.getTextOfLatestToast());
        host.login("demo", "wrong1");
        assertEquals("Wrong account or password", ShadowToast.getTextOfLatestToast());
        Activity login = host.current(LoginActivity.class);
        // A failed login keeps the typed account in the field.
        assertEquals("demo", ((TextView) login.findViewById(R.id.user_login_account)).getText().toString());
    }

    @Test
    public void aNewStartLogsInFromTheSplashScreen() throws Exception {
        host = AppHost.start();
        ((CheckBox) host.current(LoginActivity.class).findViewById(R.id.remember_pwd)).setChecked(true);
        host.login("demo", "demo123");
        host.current(MainActivity.class);
        // Stopping and starting again stands for a fresh launch, with only what the app stored
        // surviving.
        host.stop();

        host = AppHost.start();
        // With the password remembered, the new start goes past login straight to the main screen.
        host.current(MainActivity.class);
        assertEquals("demo", GlobalData.getUser().account);
    }

    @Test
    public void aNewStartWithTheInitialPasswordStopsOnLoginWithItRemembered() throws Exception {
        host = AppHost.start();
        ((CheckBox) host.current(LoginActivity.class).findViewById(R.id.remember_pwd)).setChecked(true);
        host.login("newuser", "888888");
        // The initial password takes the user to the set-password page instead of the main screen.
        host.current(SetPasswordActivity.class);
        host.stop();

        host = AppHost.start();
        Activity login = host.current(LoginActivity.class);
        assertEquals("newuser", ((TextView) login.findViewById(R.id.user_login_account)).getText().toString());
        // Since no new password was set, the next start stops on login with account, password and
        // box all kept.
        assertEquals("888888", ((TextView) login.findViewById(R.id.user_account_password)).getText().toString());
        assertTrue(((CheckBox) login.findViewById(R.id.remember_pwd)).isChecked());
    }

    @Test
    public void thirtyTapsOnTheIconOpenTheHostSwitchWhichSavesTheChoice() throws Exception {
        host = AppHost.start();
        View icon = host.current(LoginActivity.class).findViewById(R.id.app_icon);
        // 29 taps are not enough: after them the login page is still the current activity.
        for (int i = 0; i < 29; i++) {
            icon.performClick();
        }
        host.settle();
        host.current(LoginActivity.class);
        // The 30th tap opens the host switch.
        icon.performClick();
        host.settle();
        SwitchApiHostActivity hosts = host.current(SwitchApiHostActivity.class);
        CheckBox formal = hosts.findViewById(R.id.formal_icon), test = hosts.findViewById(R.id.test_icon);
        // The formal host is the one checked at first.
        assertTrue(formal.isChecked());

        test.performClick();
        SPUtil sp = new SPUtil(host.app);
        // The test host's address is stored under "node" and a choice index of 2 under the
        // switch's setting key, and Constant.API_HOST follows at once.
        assertEquals("http://hk-uat.apihost.example:99/", sp.getString("node", ""));
        assertEquals(2, sp.getInt(SwitchApiHostActivity.CURRENT_NOTE_SETTING, 0));
        assertEquals(sp.getString("node", ""), Constant.API_HOST);
        assertTrue(test.isChecked());
        // The three boxes act as one choice: picking test clears formal and develop.
        assertFalse(formal.isChecked() || ((CheckBox) hosts.findViewById(R.id.develop_icon)).isChecked());
    }
}
