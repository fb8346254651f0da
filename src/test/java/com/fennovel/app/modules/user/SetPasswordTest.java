/*
 * Covers the password screen, which is reached two ways: logging in with the initial password
 * 888888 forces it open, and the account security screen offers it from the main screen's me tab.
 * change fills the old, new and confirmation fields, taps the set button and settles the host. The
 * tests check the toast for each refusal and, after a change, which screen is in front and which
 * password logs in.
 */
package com.fennovel.app.modules.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.modules.device.AccountSecurityActivity;
import com.fennovel.app.modules.device.SetPasswordActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The forced change of the initial password 888888, and the change of password from the account screen. */
@RunWith(RobolectricTestRunner.class)
public class SetPasswordTest {

    private AppHost host;

    @After
    public void tearDown() {
        // Stops the host the test started.
        host.stop();
    }

    @Test
    public void theInitialPasswordMustBeChangedThenTheAppLogsIn() throws Exception {
        host = AppHost.start();
        // Logging in with 888888 lands on SetPasswordActivity instead of the main screen.
        host.login("newuser", "888888");
        change(host.current(SetPasswordActivity.class), "888888", "fresh123", "fresh123");
        assertEquals("Changes saved", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the re-login waits 900 ms
        // With the clock moved past the 900 ms delay, settle lets the re-login finish so the main
        // screen is in front.
        host.settle();
        host.current(MainActivity.class);
        assertEquals("newuser", GlobalData.getUser().account);
    }

    @Test
    public void changesThePasswordFromTheAccountScreenAndLogsInAgainWithIt() throws Exception {
        host = AppHost.start();
        host.login("demo", "demo123");
        // Main screen, me tab, account security, change password: each tap settles before the next
        // view is looked up on the new screen.
        host.current(MainActivity.class).findViewById(R.id.main_rb_me).performClick();
        host.settle();
        host.current().findViewById(R.id.mine_account_security_layout).performClick();
        host.settle();
        host.current(AccountSecurityActivity.class).findViewById(R.id.modification_pwd).performClick();
        host.settle();
        change(host.current(SetPasswordActivity.class), "demo123", "demo456", "demo456");
        // A change made from the account screen ends on the login screen, unlike the forced
        // change, which logs in again.
        host.current(LoginActivity.class);

        // The old password must now be refused, and the new one accepted.
        host.login("demo", "demo123");
        assertEquals("Wrong account or password", ShadowToast.getTextOfLatestToast());
        host.login("demo", "demo456");
        host.current(MainActivity.class);
    }

    @Test
    public void emptyMismatchedShortSimpleOrWrongOldPasswordsAreRefused() throws Exception {
        host = AppHost.start();
        host.login("newuser", "888888");
        SetPasswordActivity screen = host.current(SetPasswordActivity.class);
        // The refusals are tried in turn on one screen and told apart by their toasts: empty,
        // mismatched, 3 characters against the 6 to 20 range, seven letters judged too simple,
        // then a wrong old password.
        change(screen, "888888", "", "");
        assertEquals("The password cannot be empty", ShadowToast.getTextOfLatestToast());
        change(screen, "888888", "fresh123", "fresh124");
        assertEquals("The passwords do not match", ShadowToast.getTextOfLatestToast());
        change(screen, "888888", "ab1", "ab1");
        assertEquals("The password must be 6 to 20 characters", ShadowToast.getTextOfLatestToast());
        change(screen, "888888", "abcdefg", "abcdefg");
        assertEquals("The password is too simple", ShadowToast.getTextOfLatestToast());
        change(screen, "123456", "fresh123", "fresh123");
        assertEquals("The old password is wrong", ShadowToast.getTextOfLatestToast());
        // None of the refusals leaves the password screen.
        host.current(SetPasswordActivity.class);
    }

    /**
     * All three fields are set on every call, so no earlier call's text carries over.
     */
    private void change(Activity screen, String old, String fresh, String confirm) throws Exception {
        ((TextView) screen.findViewById(R.id.old_pwd_tv)).setText(old);
        ((TextView) screen.findViewById(R.id.new_pwd_tv)).setText(fresh);
        ((TextView) screen.findViewById(R.id.confirm_pwd_tv)).setText(confirm);
        screen.findViewById(R.id.user_button_set_pwd).performClick();
        host.settle();
    }
}
