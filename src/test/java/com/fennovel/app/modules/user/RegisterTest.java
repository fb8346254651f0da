/*
 * Drives the register and forgotten-password screens through an AppHost that has its own server,
 * and checks the toast after each step. Each test starts the host itself, and tearDown stops it.
 * The helpers open a screen from the login screen, fill its account, code and password fields,
 * click a view and then let the host settle, so every assertion reads the state after the click's
 * work has run. The verification code is read back from the host's server by account, so no test
 * has to know it in advance.
 */
package com.fennovel.app.modules.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennovel.app.AppHost;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.views.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register and reset a password by verification code; the region is picked in CountryActivity (page 1). */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Starts with 351, matching the +351 the first test expects to see once Portugal is picked as
     * the region.
     */
    private static final String PHONE = "351910000999";

    /**
     * Assigned inside each test rather than in a setUp method, and used by every helper.
     */
    private AppHost host;

    @After
    public void tearDown() {
        // Stops the host the test started, so its server and screens do not carry into the next
        // test.
        host.stop();
    }

    @Test
    public void registersByPhoneWithARegionThenLogsIn() throws Exception {
        host = AppHost.start();
        Activity register = open(R.id.user_register_password);
        // The first fill sets only the account; code and password are null, so those fields are
        // left alone until the code has been sent.
        fill(register, PHONE, null, null);
        click(register, R.id.register_get_code);
        assertEquals("The code has been sent", ShadowToast.getTextOfLatestToast());
        // The code is whatever the host's server recorded for this phone, and the one password
        // goes into both password fields.
        fill(register, PHONE, host.server.lastCode(PHONE), "pass123");
        click(register, R.id.register_submit); // no region yet: the region list opens
        pick("Portugal");
        assertEquals("Portugal | +351", text(register, R.id.register_region));
        click(register, R.id.register_submit);
        assertEquals("Registered. Please log in.", ShadowToast.getTextOfLatestToast());
        // Used as a check that the login screen is in front after registering; the returned
        // activity is not needed.
        host.current(LoginActivity.class);

        // Logging in with the new password must fill GlobalData's user with this account and with
        // the region picked above.
        host.login(PHONE, "pass123");
        assertEquals(PHONE, GlobalData.getUser().account);
        assertEquals("620", GlobalData.getUser().countryId);
    }

    @Test
    public void resetsAForgottenPasswordByEmailCode() throws Exception {
        host = AppHost.start();
        Activity reset = open(R.id.user_forget_password);
        // The reset screen takes an e-mail address in the same account field a phone number goes
        // into.
        fill(reset, "grace@example.com", null, null);
        click(reset, R.id.register_get_code);
        fill(reset, "grace@example.com", host.server.lastCode("grace@example.com"), "grace456");
        click(reset, R.id.register_submit);
        assertEquals("Changes saved", ShadowToast.getTextOfLatestToast());
        host.login("grace@example.com", "grace456");
        // After a reset, logging in leads straight to the main screen.
        host.current(MainActivity.class);
    }

    @Test
    public void regionSearchAndCancelThenRefusedAccountsAndCodes() throws Exception {
        host = AppHost.start();
        Activity register = open(R.id.user_register_password);
        click(register, R.id.register_region);
        CountryActivity countries = host.current(CountryActivity.class);
        NavigationView nav = countries.findViewById(R.id.nav_bar);
        assertFalse(nav.getRightButton().isEnabled()); // Done only after a pick
        TextView search = countries.findViewById(R.id.country_search);
        // The search runs through the editor's search action, and the test expects exactly two
        // countries to match "uni".
        search.setText("uni");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.settle();
        assertEquals(2, ((RecyclerView) countries.findViewById(R.id.country_list)).getAdapter().getItemCount());
        // Leaving the list without a pick asks for confirmation in a dialog; its OK closes the
        // list, and the region label keeps its placeholder text.
        nav.getLeftView().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.views_ok).performClick();
        host.settle();
        host.current(RegisterActivity.class);
        assertEquals("Region", text(register, R.id.register_region));

        // An empty account is refused before a code is requested, with its own message.
        click(register, R.id.register_get_code);
        assertEquals("The account cannot be empty", ShadowToast.getTextOfLatestToast());
        fill(register, "351910000100", null, null); // demo's phone
        click(register, R.id.register_get_code);
        assertEquals("This account is already registered", ShadowToast.getTextOfLatestToast());
        // Back closes the register screen, so open can find the login screen again for the reset.
        register.onBackPressed();
        host.settle();

        Activity reset = open(R.id.user_forget_password);
        fill(reset, "351910000888", null, null);
        click(reset, R.id.register_get_code);
        // The reset screen refuses an account the server does not know, the reverse of the
        // register screen's refusal.
        assertEquals("Account not found", ShadowToast.getTextOfLatestToast());
        fill(reset, "351910000100", null, null);
        click(reset, R.id.register_get_code);
        String code = host.server.lastCode("351910000100");
        assertNotNull(code);
        // An empty code is refused with its own message before any wrong-code check.
        fill(reset, "351910000100", "", "demo456");
        click(reset, R.id.register_submit);
        assertEquals("Please enter the verification code", ShadowToast.getTextOfLatestToast());
        // Picks a six-digit code that differs from the real one: 000001 when the server sent
        // 000000, otherwise 000000.
        fill(reset, "351910000100", code.equals("000000") ? "000001" : "000000", "demo456");
        click(reset, R.id.register_submit);
        assertEquals("Wrong or expired verification code", ShadowToast.getTextOfLatestToast());
        // A refused submit leaves the user on the same screen.
        host.current(RegisterActivity.class);
    }

    /** Opens the register or forgotten-password screen from the login screen. */
    private Activity open(int link) throws Exception {
        // Both links sit on the login screen, and each of them leads to RegisterActivity.
        click(host.current(LoginActivity.class), link);
        return host.current(RegisterActivity.class);
    }

    /** Picks a country in the region list and confirms it. */
    private void pick(String name) throws Exception {
        CountryActivity countries = host.current(CountryActivity.class);
        RecyclerView list = countries.findViewById(R.id.country_list);
        // getChildCount counts only the rows the RecyclerView has laid out, so the list is laid
        // out 4000 px tall to bring the wanted row into view before searching.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(text(row, R.id.country_name))) {
                row.performClick();
            }
        }
        ((NavigationView) countries.findViewById(R.id.nav_bar)).getRightButton().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.views_ok).performClick();
        host.settle();
    }

    /**
     * A null code or password leaves that field untouched; the password goes into both the
     * password and its confirmation, so a mismatch never arises here.
     */
    private void fill(Activity screen, String account, String code, String password) {
        ((TextView) screen.findViewById(R.id.register_account)).setText(account);
        if (code != null) {
            ((TextView) screen.findViewById(R.id.register_code)).setText(code);
        }
        if (password != null) {
            ((TextView) screen.findViewById(R.id.register_pwd)).setText(password);
            ((TextView) screen.findViewById(R.id.register_confirm_pwd)).setText(password);
        }
    }

    /**
     * Every click is followed by settle, so toasts and screen changes caused by the click are in
     * place before the next assertion.
     */
    private void click(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        host.settle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The View overload reads a field inside a list row instead of a whole screen.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
