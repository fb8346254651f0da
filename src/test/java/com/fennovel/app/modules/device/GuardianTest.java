/*
 * Checks the guardian screens reached from the Me tab: the administrator name and guardian list,
 * adding a guardian through AddGuardianActivity with each input check reported as a toast, and
 * deleting a guardian behind a confirm dialog. openGuardians starts and logs in a fresh AppHost,
 * waits for the Me tab, then opens GuardianActivity; every test calls it first and tearDown stops
 * the host. fill and save type into the add form and return the latest toast, and accounts reads
 * the account text from each laid-out list row.
 */
package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.modules.AddGuardianActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Guardians: the list, adding one (with its checks) and deleting one, reached from the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class GuardianTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    private GuardianActivity openGuardians() throws Exception {
        host = AppHost.start();
        host.login("demo", "demo123");
        MainActivity main = host.current(MainActivity.class);
        main.findViewById(R.id.main_rb_me).performClick();
        // The Me tab's logout button becoming shown is taken as the sign that the tab is laid out
        // before its guardian entry is tapped.
        host.settle(() -> main.findViewById(R.id.user_button_exit_login).isShown(), 1500);
        main.findViewById(R.id.mine_guardian_layout).performClick();
        host.settle();
        return host.current(GuardianActivity.class);
    }

    private static List<String> accounts(GuardianActivity guardians) {
        ListView list = guardians.findViewById(R.id.guardian_list);
        List<String> out = new ArrayList<>();
        // Only child views the ListView has laid out are read, so an empty list yields an empty
        // result.
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.guardian)).getText().toString());
        }
        return out;
    }

    private AddGuardianActivity fill(String phone, String email, String password) {
        // Expects the add screen to be current already; the name is always Gus and only phone,
        // email and password differ between calls.
        AddGuardianActivity add = host.current(AddGuardianActivity.class);
        ((TextView) add.findViewById(R.id.guardian_name_et)).setText("Gus");
        ((TextView) add.findViewById(R.id.guardian_phone_et)).setText(phone);
        ((TextView) add.findViewById(R.id.guardian_email_et)).setText(email);
        ((TextView) add.findViewById(R.id.guardian_pwd_et)).setText(password);
        return add;
    }

    private String save(String phone, String email, String password) throws Exception {
        // Clearing toasts first keeps a message from an earlier save from being returned for this
        // one.
        ShadowToast.reset();
        fill(phone, email, password).findViewById(R.id.user_button_add_guardian).performClick();
        host.settle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(String key) {
        // Expected messages are fetched by key through LanguageUtil, so the asserts match whatever
        // text the app shows for that key.
        return LanguageUtil.getInstance().getString(key);
    }

    @Test
    public void listsGuardiansAndAddsOne() throws Exception {
        GuardianActivity guardians = openGuardians();
        assertEquals("Dana Demo", ((TextView) guardians.findViewById(R.id.administrator_name)).getText().toString());
        assertEquals(List.of("grace@example.com"), accounts(guardians));

        guardians.findViewById(R.id.user_button_add_guardian).performClick();
        host.settle();
        // The toast is ignored here; success is judged by landing back on GuardianActivity with
        // the new account appended after the existing one.
        save("351910000500", "gus@example.com", "gus123");
        host.current(GuardianActivity.class);
        assertEquals(List.of("grace@example.com", "gus@example.com"), accounts(guardians));
    }

    @Test
    public void addChecksPhoneEmailAndPasswordAndRefusesAnExistingAccount() throws Exception {
        openGuardians().findViewById(R.id.user_button_add_guardian).performClick();
        host.settle();
        // Each call breaks one field of an otherwise valid set and expects that field's message:
        // empty phone, an email without @, empty password, a five-character password, then gusgus,
        // which is refused as too simple.
        assertEquals(text("user_phone_numb_not_null"), save("", "gus@example.com", "gus123"));
        assertEquals(text("please_enter_right_mailbox_code"), save("351910000500", "gus.example.com", "gus123"));
        assertEquals(text("common_input_pwd"), save("351910000500", "gus@example.com", ""));
        assertEquals(text("common_password_length_hint"), save("351910000500", "gus@example.com", "gus12"));
        assertEquals(text("too_simple_password"), save("351910000500", "gus@example.com", "gusgus"));
        // An account already listed is refused with a server message, and the form stays open for
        // another try.
        assertEquals("This account already exists", save("351910000500", "grace@example.com", "gus123"));
        host.current(AddGuardianActivity.class);
    }

    @Test
    public void deletesAGuardianOnlyAfterConfirmation() throws Exception {
        GuardianActivity guardians = openGuardians();
        // The same row view is tapped twice, so the cancelled first delete must leave that row in
        // place.
        View row = ((ListView) guardians.findViewById(R.id.guardian_list)).getChildAt(0);
        row.findViewById(R.id.delete).performClick();
        host.settle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The left button of the confirm dialog cancels, so the single account is still listed.
        confirm.findViewById(R.id.views_wb_left).performClick();
        host.settle();
        assertEquals(List.of("grace@example.com"), accounts(guardians));

        row.findViewById(R.id.delete).performClick();
        host.settle();
        // Read again so the check is on the dialog this second tap opened, not the dismissed one.
        confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // The right button confirms, after which no guardian rows remain.
        confirm.findViewById(R.id.views_wb_right).performClick();
        host.settle();
        assertEquals(List.of(), accounts(guardians));
    }
}
